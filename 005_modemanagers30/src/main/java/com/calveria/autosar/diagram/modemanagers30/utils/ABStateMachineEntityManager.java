package com.calveria.autosar.diagram.modemanagers30.utils;

import autosarStateMachine3x.ABState;
import autosarStateMachine3x.ABStateMachine;
import autosarStateMachine3x.ABStateMachineAction;
import autosarStateMachine3x.ABStateMachineEntity;
import autosarStateMachine3x.ABTransition;
import autosarStateMachine3x.AutosarStateMachine3xFactory;

import java.util.ArrayList;
import java.util.List;

/*
 * This class handles a global list of every ABStateMachineEntity Elements.
 * Main goal of this class is to handle unique internal identifiers of every
 * element of the statemachine.
 */
public class ABStateMachineEntityManager {
   // StateMachine to be managed
   private ABStateMachine stateMachine;
   
   // List of currently used identifiers
   private List<String> alreadyUsedIdentifiers = new ArrayList<String>();
   
   public ABStateMachineEntityManager(ABStateMachine stateMachine) {
      this.stateMachine = stateMachine;
      // Collect every already used identifiers
      List<ABStateMachineEntity> allEntities = getAllStateMachineEntities();
      for (ABStateMachineEntity entity : allEntities) {
         // Entities without an identifier are left for the second pass.
         if (entity.getInternalId() != null) {
            alreadyUsedIdentifiers.add(entity.getInternalId());
         }
      }
      // Second pass, so a generated identifier never takes a value that an entity later in the
      // list already holds.
      for (ABStateMachineEntity entity : allEntities) {
         if (entity.getInternalId() == null) {
            entity.setInternalId(computeValidIdentifier(entity));
            alreadyUsedIdentifiers.add(entity.getInternalId());
         }
      }
   }
   
   public ABStateMachine getStateMachine() {
      return stateMachine;
   }
   
   /**
    * Return a flattened list of every ABStateMachineAction present in the
    * statemachine except those of transitions.
    * @return A flattened list of every states action 
    */
   public List<ABStateMachineAction> getAllStatesActions() {
      List<ABStateMachineAction> allStatesActions = new ArrayList<ABStateMachineAction>();
      for (ABState state : stateMachine.getStates()) {
         // The initial action is a collection and may be null, so it is checked. The regular
         // actions are added unchecked.
         if (state.getInitialAction() != null) {
            allStatesActions.addAll(state.getInitialAction());
         }
         allStatesActions.addAll(state.getActions());
      }
      return allStatesActions;
   }

   /**
    * Return a flattened list of every ABStateMachineAction present in the
    * statemachine except those of states.
    * @return A flattened list of every transition action 
    */
   public List<ABStateMachineAction> getAllTransitionsActions() {
      List<ABStateMachineAction> allTransitionsActions = new ArrayList<ABStateMachineAction>();
      for (ABTransition trans : stateMachine.getTransitions()) {
         // Each transition holds at most one action. A null action is skipped.
         if (trans.getAction() != null) {
            allTransitionsActions.add(trans.getAction());
         }
      }
      return allTransitionsActions;
   }

   /**
    * Return a flattened list of every ABStateMachineAction present in the hole
    * statemachine object.
    * @return A flattened list of every states and every transitions action
    */
   public List<ABStateMachineAction> getAllActions() {
      List<ABStateMachineAction> allActions = new ArrayList<ABStateMachineAction>();
      allActions.addAll(getAllStatesActions());
      allActions.addAll(getAllTransitionsActions());
      return allActions;
   }

   /**
    * Return a flattened list of every ABStateMachineEntity objects present in a
    * specified statemachine.
    * @return A flattened list of every ABStateMachineEntity objects including 
    * states, transitions and actions
    */
   public List<ABStateMachineEntity> getAllStateMachineEntities() {
      List<ABStateMachineEntity> allEntities = new ArrayList<ABStateMachineEntity>();
      // Order is states, transitions, then actions. The constructor numbers entities lacking an
      // identifier in this order.
      allEntities.addAll(stateMachine.getStates());
      allEntities.addAll(stateMachine.getTransitions());
      allEntities.addAll(getAllActions());
      return allEntities;
   }
   
   /**
    * Does not record the result. The caller must add it to alreadyUsedIdentifiers, or the next
    * call can return the same value.
    */
   public String computeValidIdentifier(ABStateMachineEntity entity) {
      String identBase = entity.getClass().getSimpleName() + "_";
      String ident = "";
      Integer index = 0;
      // The suffix starts at 1 and takes the lowest free number for the runtime class name. For
      // example, if "ABState_1" and "ABState_2" are used, "ABState_3" is returned.
      do {
         index++;
         ident = identBase + index.toString();
      } while (alreadyUsedIdentifiers.contains(ident));
      return ident;
   }

   /**
    * Create a new ABState instance with a unique internal identifier.
    */
   public ABState createABState() {
      ABState state = AutosarStateMachine3xFactory.eINSTANCE.createABState();
      state.setInternalId(computeValidIdentifier(state));
      // Registered right away so the next create call gets a different identifier.
      alreadyUsedIdentifiers.add(state.getInternalId());
      return state;
   }

   /**
    * Create a new ABTransition instance with a unique internal identifier.
    */
   public ABTransition createABTransition() {
      ABTransition trans = AutosarStateMachine3xFactory.eINSTANCE.createABTransition();
      trans.setInternalId(computeValidIdentifier(trans));
      // Registered right away so the next create call gets a different identifier.
      alreadyUsedIdentifiers.add(trans.getInternalId());
      return trans;
   }

   /**
    * Create a new ABStateMachineAction instance with a unique internal identifier.
    */
   public ABStateMachineAction createABStateMachineAction() {
      ABStateMachineAction action = AutosarStateMachine3xFactory.eINSTANCE.createABStateMachineAction();
      action.setInternalId(computeValidIdentifier(action));
      // Registered right away so the next create call gets a different identifier.
      alreadyUsedIdentifiers.add(action.getInternalId());
      return action;
   }
}
