package com.calveria.autosar.diagram.modemanagers30.statemachine;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.components.AtomicSoftwareComponentType;
import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.modedeclaration.ModeActivationKind;
import autosar3x.swcomponent.modedeclaration.ModeDeclaration;
import autosar3x.swcomponent.modedeclaration.ModeDeclarationGroup;
import autosar3x.swcomponent.portinterface.ModeDeclarationGroupPrototype;
import autosar3x.swcomponent.portinterface.SenderReceiverInterface;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.ModeSwitchEvent;
import autosar3x.util.Autosar3xFactory;

import autosarStateMachine3x.ABState;
import autosarStateMachine3x.ABStateMachine;
import autosarStateMachine3x.ABStateMachineAction;
import autosarStateMachine3x.ABTransition;

import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common.ui.dialogs.fields.DynamicChoiceField;
import com.calveria.ab.common.ui.dialogs.fields.DynamicListField;
import com.calveria.ab.common30.print.PrintService;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.AtomicSoftwareComponentType_ExtendedApi;
import com.calveria.ab.common30.ui.treeitems.UiUtil;
import com.calveria.ab.common30.utils.ARPackageUtil;
import com.calveria.ab.common30.utils.IdentifiableUtil30;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.NoteElement;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.SDiagram;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.SNote;
import com.calveria.autosar.diagram.modemanagers30.bezier.Bezier;
import com.calveria.autosar.diagram.modemanagers30.editor.ModeManagersControl;
import com.calveria.autosar.diagram.modemanagers30.editor.ModeManagersEditor;
import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.ABStateElement;
import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.ActionInStateElement;
import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.InitialTransitionElement;
import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.TransitionElement;
import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.TransitionLabelElement;
import com.calveria.autosar.diagram.modemanagers30.utils.ABStateMachineEntityManager;
import com.calveria.autosar.diagram.modemanagers30.utils.MySwtResources;
import com.calveria.eclipse.dialogs.CheckBoxField;
import com.calveria.eclipse.dialogs.ChoiceField;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.eclipse.dialogs.ListField;
import com.calveria.eclipse.dialogs.RadioButtonRowField;
import com.calveria.eclipse.dialogs.StaticText;
import com.calveria.eclipse.dialogs.TextField;
import com.calveria.eclipse.dialogs.validators.NotNullValidator;
import com.calveria.eclipse.dialogs.validators.RegexValidator;
import com.calveria.swt.SwtResources;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.graphics.GC;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.artop.ecl.emf.util.WorkspaceEditingDomainUtil;
import org.artop.ecl.emf.util.WorkspaceTransactionUtil;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Image;

/**
 * Diagram representing the state machine for a ModeDeclarationGroup tied up to a ModeManager.
 *
 */
public class StateMachineDiagram30 extends ABDiagram {

	
	
    /**
     * NONE is for actions whose trigger is not a ModeSwitchEvent.
     */
    enum ActionInStateKind {
        NONE, ENTRY, EXIT
    }
    
    
    /** the editor that contains this diagram */
    private final ModeManagersEditor editor;

    /** top level root of element displayed inside this diagram, can be null */
    private ComponentType model;
    
    /** Mode Group shown */
    private ModeDeclarationGroupPrototype modeDeclarationGroupPrototype;
    
    /** State machine represented by this diagram */
    private ABStateMachine stateMachine;
    
    /* Flag to choose the display transitions or not 	 */
    private boolean showAllTransitions = true;

    /** Toolkit used to show information and confirmation dialogs */
    private DialogToolkit dialogUtil = new DialogToolkit() {};

    /**
     * Constructor
     *
     * @param editor            the editor that contains this diagram
     * @param model             the model associated to this diagram
     * @param mdgp              the displayed ModeDeclarationGroupPrototype
     */
    public StateMachineDiagram30(ModeManagersEditor editor, ComponentType model, ModeDeclarationGroupPrototype mdgp) {
        this.editor = editor;
        this.model = model;
        this.modeDeclarationGroupPrototype = mdgp;
    }

    
    public ModeManagersEditor getEditor() {
		return editor;
	}
    

	public void setModel(ComponentType model, ModeDeclarationGroupPrototype mdgp) {
        // Only the references change. The diagram is not rebuilt here.
        this.model = model;
        this.modeDeclarationGroupPrototype = mdgp;
    }

    public ABStateMachine getStateMachine() {
		return stateMachine;
	}

	public void setStateMachine(ABStateMachine stateMachine) {
		this.stateMachine = stateMachine;
	}

	/**
     * @return A USED (and not A DISPLAYED) id based on mdgp (modedeclgroup prototype) short name
     * to identify this Diagram
     */
    private String getDiagramID() {
        // The ID follows the prototype's fully qualified name. Renaming or moving the prototype
        // means the stored diagram is no longer found, and init creates a blank one.
        return new StringBuilder().append("ab_statemachine.diagram").append(IdentifiableUtil30.getFullyQualifiedName(modeDeclarationGroupPrototype)).toString();
    }

    public ComponentType getModeManager() {
        return model;
    }
    
    /**
     * @return the displayed ModeDeclarationGroupPrototype
     */
    public ModeDeclarationGroupPrototype getModeDeclarationGroupPrototype() {
		return modeDeclarationGroupPrototype;
	}
    
    public String getDiagramTitle() {
        return getModel().getShortName();
    }

    @Override
    protected List<Element> getSameTypeElements(Element element) {
        return super.getSameTypeElements(element);
    }

    
    /**
     * State the color attributes of the GC
     * @param gc
     * @param context
     */
    public void resetGc(GC gc, DisplayingContext context) {
        // The colours come from the context's resources; width 1 and alpha 255 give a thin, opaque
        // line.
        gc.setForeground(context.getResources().drawColor);
        gc.setBackground(context.getResources().paperColor);
        gc.setLineWidth(1);
        gc.setAlpha(255);
    }


    public void synchroniseAdminData() {        
        if (model == null)
            return;
        
        // Verify the validity of the ID based on MDPGP NAME..
        if (model.getExtensions().get(getDiagramID()) == null) {
            // Stored only when absent, so an existing entry is never replaced here.
            model.getExtensions().put(getDiagramID(), savedDiagram);
        }

        // Sync the StateMachine with the module
        if ((stateMachine != null) && (model.getExtensions().get(editor.getStateMachineID(modeDeclarationGroupPrototype)) == null)) {
            model.getExtensions().put(editor.getStateMachineID(modeDeclarationGroupPrototype), stateMachine);
        }

        // Sync the remaining elements
        super.synchroniseAdminData();
    }

    public String getHeaderText() {
        // The header is empty when the prototype or its type is missing.
        if (modeDeclarationGroupPrototype == null || modeDeclarationGroupPrototype.getType() == null) {
            return "";
        }

        return new StringBuilder().append("State Machine on : ").append(model == null ? "?" : IdentifiableUtil30.getNameAndPath(model)).append(" - Mode Declaration Group Prototype: ")
                .append(modeDeclarationGroupPrototype.getShortName()).toString();
    }
    
    

    //------------------------------------------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------
    // Zone for diagram elements definition
    // -------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------

    
    
    @Override
    public void build() {
        
        HashSet<SElement> usedSElements = new HashSet<SElement>();
    	// Elements are cleared before the null check, so a diagram with no state machine is left
    	// empty rather than stale.
    	clearElements();
        if (stateMachine == null) {
            return;
        }
        
        /* State addition process - create a proper state element and add it to the result.
         * We must be sure that for each state recorded in ASStateMachine model,
         * the diagram have a ASStateElement and the associated SArrow.
         */
        
        int positionIndex = 0;
        List<ABStateElement> stateElements = new ArrayList<ABStateElement>();
        // Holds one x,y pair per state, indexed by stateNumber. Already drawn states fill the
        // first slots and new states continue the numbering in the second loop, so the index never
        // passes the state count. For example, 3 states give 6 floats.
        float[] usedStatesCoordinates = new float[stateMachine.getStates().size()*2];
        List<ABStateElement> unlocatedStateElements = new ArrayList<ABStateElement>();
        // Starts at -1 so that the first increment gives slot 0.
        int stateNumber = -1;
        for (ABState state : stateMachine.getStates()) {
            ABStateElement stateElement = new ABStateElement(state);
            
            // We check if the state state is already a part of the diagram or not
            SElement stateAdmin = getSElement(SElement.class, stateElement);
            
            // case where the state is already drawn
            if (stateAdmin != null) {
            	stateNumber ++;
                stateElement.refreshDisplay(stateAdmin);
                // set the used states coordinates (one x and one y each)
                usedStatesCoordinates[stateNumber*2] = stateElement.getRectangle()[0];
                usedStatesCoordinates[stateNumber*2+1] = stateElement.getRectangle()[1];
                usedSElements.add(stateAdmin);
            } 
            
            // case where the state is a new one
            else {
                addElementToAdd(stateElement);
                // We set the position of the new state
                stateElement.setRectangle(algorithmHorizontalStacking(positionIndex++));
                unlocatedStateElements.add(stateElement);
            }
            addElement(stateElement);
            stateElements.add(stateElement);
        }
        
        // Nudges each newly placed state away from earlier entries. A 10-unit shift moves both
        // corners of an axis, so width and height stay the same. For example, {300,200,400,300}
        // becomes {310,200,410,300}.
        for(ABStateElement stateElement: unlocatedStateElements){
        	stateNumber ++;
        	float[] rect = stateElement.getRectangle();
        	for(int i = 0; i < stateNumber; i++){
        		// Within 5 units counts as the same position on that axis.
        		if(Math.abs(rect[0] - usedStatesCoordinates[i*2])<5){
        			// avoid the superposition of two states (pretty unaesthetic)
        			rect[0] += 10;
        			rect[2] += 10;
        			i = 0; // in case the new coordinates are superimposed with an already checked state
        		}
        		if(Math.abs(rect[1] - usedStatesCoordinates[i*2+1])<5){
        			// avoid the superposition of two states (pretty unaesthetic)
        			rect[1] += 10;
        			rect[3] += 10;
        			i = 0; // in case the new coordinates are superimposed with an already checked state
        		}
        	}
        }

        // Now include Actions into the metadata
        for (ABStateElement stateElement : stateElements) {
        	int x0 = (int)stateElement.getRectangle()[0];
        	int y0 = (int)stateElement.getRectangle()[1];
        	int x1 = (int)stateElement.getRectangle()[2];
        	int y1 = (int)stateElement.getRectangle()[3];
            // Actions are stacked downwards, starting Y_DELTA_TOP below the state's top edge, each
            // one Y_DELTA below the previous.
            int yp = y0 + ActionInStateElement.Y_DELTA_TOP;
            // Top action...
            for (ABStateMachineAction action : stateElement.getModel().getActions()) {
                ActionInStateElement actionElement = new ActionInStateElement(action, stateElement);
                SElement actionAdmin = getSElement(SElement.class, actionElement);
                float[] actionDisplayPosition = new float[]{x0 + ActionInStateElement.X_MARGIN, yp};
                
                yp += ActionInStateElement.Y_DELTA;
                
                if (actionAdmin != null) {
                    actionElement.refreshDisplay(actionAdmin);
                    usedSElements.add(actionAdmin);
                } else {
                    // Here is the algorithm to position the action.
                    addElementToAdd(actionElement);
                }
                // The position is set for existing actions as well as new ones. Stored action
                // positions are therefore always replaced by the stacking layout on each build.
                actionElement.setPoints(actionDisplayPosition);
                addElement(actionElement);
            }
            // Now, see how much we have drawn, and make sure that the State Rect. is valid (we should widden it a little)
            if (y1 < yp) {
            	// this modification of state elt size can generate a "note behind" in refreshDisplay().
            	// So that it can lose the refresh to SArrow and the consistency is broken.
            	// So all states must be refresh AFTER all actions.
            	float[] newRect = new float[]{x0, y0, x1, yp};
                stateElement.setRectangle(newRect);
            }
            // Initial transition...
            if (stateElement.getModel().getInitialAction() != null && !stateElement.getModel().getInitialAction().isEmpty()) {
                // Only the first initial action of a state is drawn as an initial transition.
                ABStateMachineAction initialAction = stateElement.getModel().getInitialAction().get(0);
                InitialTransitionElement initialTransElement = new InitialTransitionElement(initialAction);
                SConnector initialTransAdmin = getSElement(SConnector.class, initialTransElement);
                // Set the Source AND the Target
                for (Element elt : getElements()) {
                    if (elt instanceof ABStateElement) {
                        ABStateElement stateElt = (ABStateElement)elt;
                        // The target is the state element whose model directly contains the
                        // initial action.
                        if (initialAction.eContainer() == stateElt.getModel()) {
                            initialTransElement.setTargetBox(stateElt);
                        }
                    }
                }
                if (initialTransAdmin != null) {
                    initialTransElement.refreshDisplay(initialTransAdmin);
                    usedSElements.add(initialTransAdmin);
                } else {
                    addElementToAdd(initialTransElement);
                    initialTransElement.initPosition();
                }
                addElement(initialTransElement);
            }
        }

        // Now we deal with the transitions : TransitionElement and TransitionLabelElement
        HashMap<String, List<ABTransition>> dictionaryByLinkedStates = getTransitionsDictionaryByLinkedStates();
        for (ABTransition transition : stateMachine.getTransitions()) {
            
            TransitionElement transElt = new TransitionElement(transition);
            SConnector transAdmin = getSElement(SConnector.class, transElt);
            // Look for the source and target
            ABStateElement sourceABStateElement = null;
            ABStateElement targetABStateElement = null;
            for (Element elt : getElements()) {
                if (elt instanceof ABStateElement) {
                    ABStateElement stateElt = (ABStateElement) elt;
                    if (transition.getSource() == stateElt.getModel()) {
                        transElt.setSourceBox(stateElt);
                        sourceABStateElement = stateElt;
                    }
                    if (transition.getTarget() == stateElt.getModel()) {
                        transElt.setTargetBox(stateElt);
                        targetABStateElement = stateElt;
                    }
                }
            }

            if (transAdmin != null) {
                transElt.refreshDisplay(transAdmin);
                usedSElements.add(transAdmin);
            } else {
                addElementToAdd(transElt);
                setTransitionLocation(transition, transElt, sourceABStateElement, targetABStateElement, dictionaryByLinkedStates);
            }

            // Transitions go to the head of the element list instead of being appended, and their
            // labels go at index 1, right after them.
            addElement(0, transElt);

            // Label for the transitions, if present...
            ABStateMachineAction transAction = transition.getAction();
            
            // A label is created only when the action has at least one of trigger, guard or task.
            if (transAction != null && (transAction.getTrigger() != null || transAction.getGuard() != null || transAction.getTask() != null)) {

                TransitionLabelElement transLabelElt = new TransitionLabelElement(transAction, transElt);
                SElement transLabelAdmin = getSElement(SElement.class, transLabelElt);
                if (transLabelAdmin != null) {
                    transLabelElt.refreshDisplay(transLabelAdmin);
                    usedSElements.add(transLabelAdmin);
                } else {
                    addElementToAdd(transLabelElt);
                    setTransitionLabelLocation(transElt, transLabelElt);
                }
                addElement(1, transLabelElt);
            }
        
        }
       

        // ---------------------------------------------------------------
        for (SNote noteAdmin : getAllSElements(SNote.class)) {
            NoteElement noteDisplay = new NoteElement();
            usedSElements.add(noteAdmin);
            noteDisplay.refreshDisplay(noteAdmin);
            addElement(noteDisplay);
        }

        // ---------------------------------------------------------------
        // We must remove from the administrative section all the unused admin
        // elements...
        List<SElement> unsusedObject = getAllSElements(SElement.class);
        // Anything in the saved admin data that this build did not reuse is scheduled for removal.
        // Every branch that reuses an admin element must add it to usedSElements, or that
        // element's stored layout is deleted.
        unsusedObject.removeAll(usedSElements);
        addSElementsToRemove(unsusedObject);

        invalidateBounds();
    }


    /**
     * This method is dedicated to set the initial location of the label of the transition
     */
    public void setTransitionLabelLocation (TransitionElement transElt, TransitionLabelElement transLabelElt) {
        // The label is placed 50 left of and 10 above the arrow's middle point. For example, a
        // middle of (400,250) gives (350,240).
        float[] refPoint = transElt.getMiddlePoint();
        float[] pt = new float[] {refPoint[0] - 50, refPoint[1] - 10};
        transLabelElt.setPoint(pt);
    }
    
    /**
     * This method is dedicated to set the location of the arrow of the transition.
     * It is called at first generation of the statemachine representation and each time the whole diagram is relocated.
     */
    private void setTransitionLocation(ABTransition transition, TransitionElement transElt, ABStateElement sourceABStateElement, ABStateElement targetABStateElement,  HashMap<String, List<ABTransition>> dictionaryByLinkedStates){
    	float[] sRect = sourceABStateElement.getRectangle();
    	float[] tRect = targetABStateElement.getRectangle();
    	
    	// The dictionary is keyed by mode declaration short name, so states whose declarations
    	// share a short name share one anchor list.
    	String keySource = transition.getSource().getModeDeclaration().getShortName();
    	String keyTarget = transition.getTarget().getModeDeclaration().getShortName();
    	// A state missing from the dictionary gets a single anchor at index 0. For example, a
    	// source with 3 linked transitions, this one being the third, gets index 2 of 3.
    	int sPointsNumber = dictionaryByLinkedStates.get(keySource)==null ? 1 : dictionaryByLinkedStates.get(keySource).size();
    	int sPointIndex = dictionaryByLinkedStates.get(keySource)==null ? 0 : dictionaryByLinkedStates.get(keySource).indexOf(transition);
    	int tPointsNumber = dictionaryByLinkedStates.get(keyTarget)==null ? 1 : dictionaryByLinkedStates.get(keyTarget).size();
    	int tPointIndex = dictionaryByLinkedStates.get(keyTarget)==null ? 0 : dictionaryByLinkedStates.get(keyTarget).indexOf(transition);
    	// Each transition gets its own anchor point index on the source and target states
    	transElt.setBezierPoints(Bezier.computePointsOfBezier(sRect, tRect, sPointIndex, sPointsNumber, tPointIndex, tPointsNumber)); 	    	
    }
    
    
	/**
	 * Returns a dictionary of list of transitions.
	 * Each entry is a ModeDeclaration short name and the list of the transitions that starts or ends on this mode.
	 */
    public HashMap<String, List<ABTransition>> getTransitionsDictionaryByLinkedStates(){
    	// obtaining the dictionary of lists of transitions by state
    	
    	HashMap<String, List<ABTransition>> dictionaryByLinkedStates = new HashMap<String, List<ABTransition>>();
    	for(ABState stateSource : stateMachine.getStates()){
    		for(ABTransition transition : stateMachine.getTransitions()){
    			if(transition.getSource()==stateSource){
    				// new entry in the dictionary becomes useful : the source ABState is used for at least one transition
    				String key = stateSource.getModeDeclaration().getShortName();
    				if(!dictionaryByLinkedStates.containsKey(key)){
    					List<ABTransition> newList = new ArrayList<ABTransition>();
    					dictionaryByLinkedStates.put(key, newList);
    				}
    				// Without this check, a transition from a state to itself would be added
    				// twice, once as source and once as target.
    				if(!dictionaryByLinkedStates.get(key).contains(transition))  // for trivial arrows transition that source and end in the same state
    					// add the new transition at the end of the list corresponding to the source state
    					dictionaryByLinkedStates.get(key).add(transition);
    				for(ABState stateTarget : stateMachine.getStates()){
    					// completing the dictionary for the target ABStates 
    					for(ABTransition transition2 : stateMachine.getTransitions()){
    						if((transition2.getSource()==stateSource) && (transition2.getTarget()==stateTarget)){
    							String key2 = stateTarget.getModeDeclaration().getShortName();
    							// new entry in the dictionary becomes useful : the target ABState is used for at least one transition
    							if(!dictionaryByLinkedStates.containsKey(key2)){
    								List<ABTransition> newList = new ArrayList<ABTransition>();
    								dictionaryByLinkedStates.put(key2, newList);
    							}
    							if(!dictionaryByLinkedStates.get(key2).contains(transition2)) // done for trivial arrows transition that source and end in the same state
    								// add the new transition at the end of the list corresponding to the target state 
        							dictionaryByLinkedStates.get(key2).add(transition2);
    							
    						}
    					}    				
    				}
    			}
    		}
    	}
		return dictionaryByLinkedStates;	
    }
    
    /**
     * An element counts as overlapping when the centre of the given rectangle lies inside another
     * visible box of the given type, edges included. The element itself is ignored.
     */
    boolean isOverlapedElement (Element element, float[] rectangle, Class<? extends BoxElement> type) {
        // CenterPoint of the rectangle
        float[] centrePoint = new float[]{rectangle[0] + (rectangle[2] - rectangle[0]) / 2, rectangle[1] + (rectangle[3] - rectangle[1]) / 2};
        boolean result = false;
        for (Element el : getElements()) {
            if(type.isInstance(el) && el != element && ((ABElement<?>)el).isVisible()) {
                float[] rect = ((BoxElement)el).getRectangle();
                if(centrePoint[0] >= rect[0] && centrePoint[0] <= rect[2] && centrePoint[1] >= rect[1] && centrePoint[1] <= rect[3])
                    return true;
            }
        }
        return result;
    }
    
    
    /**
     * Algorithm to position stacked state automatically 
     */
    private float[] algorithmHorizontalStacking(int index) {
    	// Boxes are 100 by 100 and start 150 apart, leaving a 50-unit gap. Index 0 spans x
    	// 300..400 and index 1 spans x 450..550, all at y 200..300.
    	return new float[]{300+150*index,200,400+150*index,300};
    }
    
    
    
    public ComponentType getModel() {
        return model;
    }


    public void resourceSetChanged(ResourceSetChangeEvent event) {
    }


    //==========================================================

    @Override
    public Action getDeleteAction(EditingContext context) {
        // The first selected state element provides the delete action. With none selected, the
        // diagram default is used.
        Iterator iterator = editor.getDiagramController().getSelectedElements().iterator();
        Element elt;
        do {
            if (!iterator.hasNext())
                return super.getDeleteAction(context);
            elt = (Element)iterator.next();        	
        } while (!(elt instanceof ABStateElement));
        return ((ABStateElement)elt).getDeleteAction(context);
    }

    public List<Action> getActions(EditingContext context) {

        List<Action> actions = super.getActions(context);
        
        // Creating a new Mode declaration, once the user has confirmed the modification of the ModeDeclarationGroup
        actions.add(new Action.Stub("Create Mode Declaration", getStateImage(), 5) {

            public void run() {
                
                // The user must confirm first, because the group may be shared with other mode
                // managers.
                if (validateModeDeclarationGroupModification()){
                	ModeDeclarationGroup modeDeclarationGroup = stateMachine.getModeDeclarationGroupPrototype().getType();
                	ModeDeclaration newModDecl = Autosar3xFactory.eINSTANCE.createModeDeclaration();
                    EList<ModeDeclaration> modeDeclarations = modeDeclarationGroup.getModeDeclarations();
                    // The new short name starts from "mode" and is made unique among the group's
                    // existing declarations.
                    newModDecl.setShortName(IdentifiableUtil30.computeValidShortname("mode", modeDeclarations));
                    modeDeclarations.add(newModDecl);
                    // The state machine is updated from the changed group so that the new
                    // declaration gets its state.
                    editor.updateStateMachine(stateMachine, model, modeDeclarationGroupPrototype);
                }
            }
        });

        
        actions.add(new Action.Stub("Relocate all Transitions", null, 3) {
            public int getVisibility() {
                if (stateMachine == null)
                    return 3;
                return super.getVisibility();
            }

            public void run() {
                // Works on the diagram taken from the context. The local stateMachine hides the
                // field.
                StateMachineDiagram30 dgrm = (StateMachineDiagram30)context.getDiagram();
                ABStateMachine stateMachine = dgrm.getStateMachine();
                HashMap<String, List<ABTransition>> transitionsDictionaryByLinkedStates = getTransitionsDictionaryByLinkedStates();
                for (ABTransition trans : stateMachine.getTransitions()) 
                	relocateTransition(trans,context,transitionsDictionaryByLinkedStates);
                // set InitialTransitionElement new location
                for (Element elt : getElements()) {
                	if (elt instanceof InitialTransitionElement ) {
                		((InitialTransitionElement)elt).relocate(context);
                	}
                }
                //Finally, invalidate the diagram - get better visual effects
                context.invalidateRectangle(null);
            }
        });


        // Toggle button Hiding/Showing the transitions
        actions.add(new Action.Stub("Hide all Transitions", null, 3) {
            public String getLabel() {
                if (showAllTransitions)
                    return "Hide all Transitions";
                else
                    return "Show all Transitions";
            }

            public void run() {
            	// The flag is flipped first and then applied to transitions, initial transitions
            	// and labels. Labels change only their visibility, not their highlight.
            	showAllTransitions = !showAllTransitions;
            	
                for (Element element : getElements()) {
                    if (element instanceof TransitionElement) {
                        TransitionElement transElement = (TransitionElement) element;
                        transElement.setVisible(showAllTransitions);
                        transElement.setHighlight(showAllTransitions);
                        addElementToUpdate(transElement);
                    }
                    if (element instanceof InitialTransitionElement) {
                    	InitialTransitionElement initTransElement = (InitialTransitionElement) element;
                    	initTransElement.setVisible(showAllTransitions);
                    	initTransElement.setHighlight(showAllTransitions);
                        addElementToUpdate(initTransElement);
                    }
                    if (element instanceof TransitionLabelElement) {
                        TransitionLabelElement transLabElement = (TransitionLabelElement) element;
                        transLabElement.setVisible(showAllTransitions);
                        addElementToUpdate(transLabElement);
                    }
                }
            }

        });

        
        addExportAndPrintingActions(actions, context);
    
        return actions;
    }


    private Image getStateImage() {
        return editor.getSwtResources().getImage("/icons/State.gif");
    }


    protected void showAll() {
        for (Element element : getElements()) {
            if (element instanceof ABElement<?>) {
                ABElement<?> abElement = (ABElement<?>) element;
                if (abElement.isVisible() == false) {
                    abElement.setVisible(true);
                    addElementToUpdate(abElement);
                }
            }
        }
    }


    /**
     * Util to convert a float[] to a space separated string...
     * @param values
     * @return
     */
    public static String convertFloatToString(float[] values) {
        // Each value is followed by a space, trailing one included. For example, {1.0, 2.5} gives
        // "1.0 2.5 ", and an empty array gives "".
        StringBuffer sb = new StringBuffer();
        for (float f : values) {
            sb.append(f);
            sb.append(" ");
        }
        return sb.toString();
    }

    
    // =========================================================================================================
    // ModeSwitchEvent Drop & Move support
    // =========================================================================================================

    
    @Override
    public void move(int step, EditingContext context) {
        super.move(step, context);
    }
    
    
    @Override
    public void init() {
        super.init();
        // Reset first, so a null model leaves no earlier saved diagram in place.
        savedDiagram = null;
        if (model != null) {
            Object obj = model.getExtensions().get(getDiagramID());
            if (obj == null) {
                savedDiagram = DiagramFactory.eINSTANCE.createSDiagram();
            } else {
                if (obj instanceof SDiagram) {
                    savedDiagram = (SDiagram) obj;
                } else {
                    // Stored diagram of an unsupported kind: it is dropped and replaced by a new one
                    DialogToolkit dialogToolkit = new DialogToolkit() {
                    };
                    dialogToolkit.info("Your diagram seems out to date, we don't support it anymore.\nPlease try our new diagram.");
                    // The unsupported entry is removed, so the fresh diagram is stored under the
                    // same ID by synchroniseAdminData.
                    model.getExtensions().remove(getDiagramID());
                    savedDiagram = DiagramFactory.eINSTANCE.createSDiagram();
                }
            }
        }
        build();
    }

    //******************************************************************
    //  Method called by the editor
    //******************************************************************

    
    /**
     * Rebuild the diagram and refresh the selection, zoom and display of the controller.
     */
    public void refreshDiagram() {
        build();
        editor.getDiagramController().verifyAndUpdateSelection();
        editor.getDiagramController().updateSelectionFeedback();
        editor.getDiagramController().updateZoomScrollIndicators();
        editor.getDiagramController().invalidateRectangle(null);
    }

    public Class<? extends SwtResources> getSwtResourcesClass() {
        // The double cast goes through the raw Class type to reach the generic return type.
        return (Class<? extends SwtResources>) (Class) MySwtResources.class;
    }
    
    /**
     * Look for the stateMachineElement where the mouse is on.
     */
    public ABStateElement getABStateElementFromPoint(float x, float y) {
        // The first hit in element order wins, and null is returned when none matches.
        ABStateElement stateElement = null;
        for (Element elt : getElements()) {
            if (!(elt instanceof ABStateElement)) {
                continue;
            }
            ABStateElement stElt = (ABStateElement) elt;
            if (stElt.hitTesting(new float[]{x, y}, null, editor.getDiagramController())) {
                stateElement = stElt;
                break;
            }
        }
        return stateElement;
    }
        
    /**
     * Look for the action where the mouse is on to deduce the place where the
     * drop occur.
     */
    public ActionInStateElement getActionInStateElementFromPoint(float x, float y) {
        // The first hit in element order wins, and null is returned when none matches.
        ActionInStateElement actionElement = null;
        for (Element elt : getElements()) {
            if (!(elt instanceof ActionInStateElement)) {
                continue;
            }
            ActionInStateElement stElt = (ActionInStateElement) elt;
            if (stElt.hitTesting(new float[]{x, y}, null, editor.getDiagramController())) {
                actionElement = stElt;
                break;
            }
        }
        return actionElement;
    }
    
    /**
     * Called when user has dropped something in selection view on the current diagram. 
     * Currently can drop one or more RunnableEntity on the diagram to create related 
     * action
     * TODO : allow drop of other elements.
     */
    public void drop(DropTargetEvent event, List<RunnableEntity> selections, float x, float y) {
        
        // for the moment, only handle RunnableEntity
        if (selections == null || selections.isEmpty()) 
            return;
        	
        ABStateMachineEntityManager smManager = editor.getStateMachineManager(stateMachine);
        // Nothing happens when the drop point is not over a state.
        ABStateElement stateElement = getABStateElementFromPoint(x, y);
        if (stateElement == null)
            return;
       
        // remove the runnables already used
        List<RunnableEntity> alreadyInside = new ArrayList<RunnableEntity>();
        // Runnables already run by a non-mode-switch action of the target state are dropped. The
        // caller's selections list is modified in place.
        for (RunnableEntity runnable : selections) { //types are right
        	for (ABStateMachineAction act : stateElement.getModel().getActions()) {
        		if (! (act.getTrigger() instanceof ModeSwitchEvent)) {
                    if (act.getTask() == runnable) {
                    	if (!(alreadyInside.contains(runnable))) alreadyInside.add(runnable);
                    }	
               }
        	}
        }
        selections.removeAll(alreadyInside); 
        
        // now create as many actions as remaining runnables, but do not add them yet
        List<ABStateMachineAction> newActions = new ArrayList<ABStateMachineAction>();
        for (RunnableEntity runnable : selections) { //types are right
                // Actions are created first and attached only after the insertion index is known.
                ABStateMachineAction newAction = smManager.createABStateMachineAction();

                newAction.setTask(runnable);

                newActions.add(newAction);
                
        }
        
        // finally we add them at the right place in the list of action elements, 
        // on deduces the insertion index we want
        
        Object[] locateAndTouched = getLocationStyleAndTouchedElement(x, y);
        ActionLocation locate = (ActionLocation) locateAndTouched[0];
        ABStateMachineAction touchedAction = (ABStateMachineAction) locateAndTouched[1];
        ABState state = stateElement.getModel();
        // As used here, indexes[0] is the last entry index, indexes[1] the first exit index and
        // indexes[2] the index of the touched action.
        int[] indexes = editor.getIndexes(state,touchedAction);
        int lastEntryIndex = indexes[0];
        int firstExitIndex = indexes[1];
        int selectionIndex = indexes[2];

        // Only one branch runs, because locate holds a single value. When lastEntryIndex is -1,
        // AfterEntry inserts at the head of the list.
        if (locate == ActionLocation.AfterEntry) {
            state.getActions().addAll(lastEntryIndex + 1, newActions);
        }
        if (locate == ActionLocation.BeforeExit) {
            state.getActions().addAll(firstExitIndex, newActions);
        }
        if (locate == ActionLocation.AfterSelection) {
            state.getActions().addAll(selectionIndex + 1, newActions);
        }
        if (locate == ActionLocation.BeforeSelection) {
            state.getActions().addAll(selectionIndex, newActions);
        }

        refreshDiagram();
    }
    
    
	private enum ActionLocation {
		AfterEntry, BeforeExit, AfterSelection,BeforeSelection
	};

	/*
	 * Find the place in the action list where dropped actions go, and the
	 * action under the mouse (may be null).
	 */
	private Object[] getLocationStyleAndTouchedElement(float x, float y) {
		// AfterEntry is the default when no action is under the pointer, and also when the pointer
		// is over a mode-switch action whose activation is not EXIT.
		ActionLocation locate = ActionLocation.AfterEntry;
		ABStateMachineAction touchedAction = null;
		ActionInStateElement actionElement = getActionInStateElementFromPoint(x, y);

		if (actionElement != null) {
			touchedAction = actionElement.getModel();
			if(actionElement.getModel().getTrigger() instanceof ModeSwitchEvent){
	            ModeSwitchEvent msevt = (ModeSwitchEvent)actionElement.getModel().getTrigger();
	            if (msevt.getActivation() == ModeActivationKind.EXIT) {
	                locate = ActionLocation.BeforeExit;
	            }
			} else { //the action tested is not related to modeSwitchEvent
				float[] rectangle = actionElement.getRectangle();
				// For a plain action, the upper half means insert before it and the lower half
				// means insert after it. For example, with y 100..120, a drop at y 105 gives 5 <
				// 15, so it goes before.
				if (y - rectangle[1] < rectangle[3] - y) {
					locate = ActionLocation.BeforeSelection;
				} else {
					locate = ActionLocation.AfterSelection;
				}
			}
		}

		return new Object[] { locate, touchedAction };
	}
    
    /**
     * Called by the editor, when the user drag-and-drop actions to move them around.
     * 
     * Supported move: Entry Action on Entry Action
     *                 Entry Action on another action
     *                 Exit  Action on Exit Action
     *                 Exit  Action on another action
     *                 Action on Entry or Exit Action
     * 
     *                 NO MOVE ACROSS BOTH THE ENTRY AND EXIT SECTION IS ALLOWED !
     *                 NO MOVE ON ANY INVALID CASE (WHEN DESTINATION IS NULL FOR EXAMPLE)
     */
    public void moveActionInState(ActionInStateElement selectedActionElement, float x, float y) {
        
        if (selectedActionElement == null) 
            return;

        // Detect only one item selected...
        if (editor.getDiagramController().getSelectedElements().size() > 1) 
            return;
        
        // Get the stateElement....
        ABStateElement stateElement = getABStateElementFromPoint(x, y);
        if (stateElement == null) 
            return;
        
        // Deducing a ActionInStateKind ? ModeSwitchEvent got one popriety, but for entry & exit actions only
        ActionInStateKind selectedActionInStateKind = null;
        if(selectedActionElement.getModel().getTrigger() instanceof ModeSwitchEvent){
            ModeSwitchEvent msevt = (ModeSwitchEvent)selectedActionElement.getModel().getTrigger();
            if(msevt.getActivation() == ModeActivationKind.ENTRY){
                // Entry Action
                selectedActionInStateKind = ActionInStateKind.ENTRY;
            } else {
                // Exit Action
                if(msevt.getActivation() == ModeActivationKind.EXIT){
                    selectedActionInStateKind = ActionInStateKind.EXIT;
                }
            }
        } else { 
            selectedActionInStateKind = ActionInStateKind.NONE;
        }

        // Scan all the actions in the same state... and search the closest action from here (Yes, the search is based on the vertical distance)
        ABState state = stateElement.getModel();
        // -10000 marks that no candidate has been seen yet.
        float dy = -10000;
        ActionInStateElement closestActionElt = null;
        for (Element elt : getElements()) {
            if (elt instanceof ActionInStateElement) {
                if (((ActionInStateElement) elt).getParentElement() == stateElement) {
                    ActionInStateElement stElt = (ActionInStateElement) elt;
                    // The vertical middle of the action element.
                    float actionMiddleY = (stElt.getPoint()[1] + stElt.getPoint2()[1]) / 2;
                    if (dy == -10000 || Math.abs(dy) > Math.abs(y - actionMiddleY)) {
                        dy = y - actionMiddleY;
                        closestActionElt = stElt;
                    }
                }
            }
        }
        if (closestActionElt != null) {
            // Both indices are positions in the state's action list, which is the list the moves
            // reorder.
            int closestActionIndex = state.getActions().indexOf(closestActionElt.getModel());
            int selectedActionElementIndex = state.getActions().indexOf(selectedActionElement.getModel());
            // no move to do ?
            if (closestActionIndex == selectedActionElementIndex) {
                return;
            }
            // Over or below ?
            boolean above = dy < 0;
            
            int[] indexes = editor.getIndexes(state,closestActionElt.getModel());
            int lastEntryIndex = indexes[0];
            int firstExitIndex = indexes[1];          
            if (selectedActionInStateKind == ActionInStateKind.ENTRY) {
                if(closestActionIndex <= lastEntryIndex){
                    if (above) {
                        // EList.move takes the new position first and the old position second.
                        state.getActions().move(closestActionIndex, selectedActionElementIndex);    
                    } else {
                        state.getActions().move(closestActionIndex+1, selectedActionElementIndex);
                    }
                } else {
                    // An entry action dropped outside the entry block is clamped to the last entry
                    // slot, so entry actions stay in the entry block.
                    state.getActions().move(lastEntryIndex, selectedActionElementIndex);
                }
            }
            if (selectedActionInStateKind == ActionInStateKind.EXIT) {
                if(closestActionIndex >= firstExitIndex){
                    if (above) {
                        state.getActions().move(closestActionIndex, selectedActionElementIndex);    
                    } else {
                        state.getActions().move(closestActionIndex+1, selectedActionElementIndex);
                    }
                } else {
                    // An exit action dropped outside the exit block is clamped to the first exit
                    // slot.
                    state.getActions().move(firstExitIndex, selectedActionElementIndex);
                }
             }
            if (selectedActionInStateKind == ActionInStateKind.NONE) {
                int bottomIndex;
                // Plain actions sit between the blocks. When both blocks exist, their last slot is
                // just before the first exit action; otherwise it is the end of the list. For
                // example, lastEntry=1 and firstExit=5 give plain slots 2..4.
                if (lastEntryIndex != -1 && firstExitIndex != -1) {
                    bottomIndex = firstExitIndex - 1;
                } else {
                    bottomIndex = state.getActions().size() - 1;
                }
                if (closestActionIndex > lastEntryIndex && closestActionIndex <= bottomIndex) {
                    if (above) {
                        state.getActions().move(closestActionIndex, selectedActionElementIndex);
                    } else {
                        state.getActions().move(closestActionIndex+1, selectedActionElementIndex);
                    }
                } else {
                    // Drops below the plain range go to its last slot, and drops above it go to
                    // the first slot after the entry block.
                    if (closestActionIndex > bottomIndex){
                        state.getActions().move(bottomIndex, selectedActionElementIndex);
                    }else{          
                        state.getActions().move(lastEntryIndex+1, selectedActionElementIndex);
                    }
                }
            }
         }
    }
 
    
    //==============================================
	//
	//                VALIDATION
	//
	//==============================================  
    
    /**
     * This method pop up a dialog informing user that a modifcation on the model will also
     * done in the stateflow. The method called the user to confirm its modification, including
     * the creation of a new mode in the mode declaration group invoked.
     * 
     * @return true if the user allows the creation of a new mode declaration.
     */
    public boolean validateModeDeclarationGroupModification() {
        // Without a referenced group type no declaration can be added, so the user is told and
        // false is returned.
        if (getModeDeclarationGroupPrototype() == null || getModeDeclarationGroupPrototype().getType() == null) {
        	String sdata = 
			"The current ModeDeclarationGroupPrototype has problem (probably no referenced type):\n"+
			"cannot create a ModeDeclaration.\n"+
			"If you fix this problem, use Refresh menu item in Mode Managers tab to continue.";
			dialogUtil.info(sdata) ;
        	return false;
    	} else {
	        
	        ModeDeclarationGroup modeDeclarationGroup = getModeDeclarationGroupPrototype().getType();
	        List<String> report = new ArrayList<String>();
	        
	        // Collects every other use of the same group type. This prototype on this mode manager
	        // is excluded, but the same prototype on another manager, or another prototype here,
	        // is listed.
	        for (ModeManagersControl.ModeManagersTreeElement obj : editor.getModeManagersControl().getModeManagersTree()) {
	
	            if (obj.getItem() instanceof ComponentType) {
	                ComponentType comp = (ComponentType)obj.getItem();
	                List<ModeDeclarationGroupPrototype> mdgps = (List<ModeDeclarationGroupPrototype>)obj.getContext();
	                for (ModeDeclarationGroupPrototype mdgp : mdgps) {
	                	if (mdgp.getType() != null) {
		                	if (mdgp.getType() == modeDeclarationGroup
		                			&& (comp != getModeManager() || (comp == getModeManager() && mdgp != modeDeclarationGroupPrototype)) ){
		                	
		                		report.add(new StringBuilder().append(IdentifiableUtil30.getNameAndPath(comp)).append(": ").append(mdgp.getType().getShortName()).append(".").append(IdentifiableUtil30.getNameAndPath(mdgp)).toString());
		                	}
	                	}
	                }
	            }
	        }
	        // With no other users, true is returned without asking.
	        if (report.size() > 0) {
	            ListField<String> list = new ListField<String>("Mode Managers", report);

	        	StaticText header = new StaticText(new StringBuilder().append("The following Mode Managers also use the ModeDeclarationGroup '").append(IdentifiableUtil30.getNameAndPath(modeDeclarationGroup)).append("':\n").toString());
	        	StaticText trailer = new StaticText("\nAdding a new ModeDeclaration here will also add it in the stateflows of these Mode Managers.\nDo you confirm the creation of a new ModeDeclaration ?\n");
	        	
	            try {
		            // A cancelled dialog surfaces as OperationCanceledException, which is treated
		            // as a refusal.
		            dialogUtil.openDialog(1, "Confirmation needed", new IField[]{header, list, trailer});
			    } catch (OperationCanceledException e) {
			    	// Cancel button pushed, we consider the answer is NO.
			    	return false;
			    }
	        }
	        //OK
	        return true;
    	}
    }
    
    
    //==============================================
	//
	//           OTHER HELPER METHODS
	//
	//==============================================
    
    
    /**
     * If the RunnableEntity is removed from InternalBehavior, 
     * the StateMachine will not be able to trigger it. 
     * As the triggering RTEEvent is a <<mode declaration event>>, the RTEEvent must be disabled 
     * for one or several ModeDeclaration, which will cause of the removal of the 
     * ABStateMachineAction (if the ModeDeclaration linked to the action is disabled).
     * Only the first state of the ModeDeclaration is handled.
     * @param runnable
     * @param modedecl
     */
    public void removeRunnableInState(RunnableEntity runnable, ModeDeclaration modedecl) {
        for(ABState state : stateMachine.getStates()) {           
            List<ABStateMachineAction> actionsToRemove = new ArrayList<ABStateMachineAction>();
            if(state.getModeDeclaration() == modedecl){
                for(ABStateMachineAction action : state.getActions()) {
                    if(action.getTask() == runnable) {
                        actionsToRemove.add(action);
                    }
                }
                // The user is informed only when at least one action was actually removed.
                if(!actionsToRemove.isEmpty()) {
                    state.getActions().removeAll(actionsToRemove);
    
                    dialogUtil.info(new StringBuilder()
                            .append("As RTEEvents related to RunnableEntity '").append(runnable.getShortName())
                            .append("' are all disabled for ModeDeclaration '").append(modedecl.getShortName())
                            .append("',\n").append("it is going to be removed from this ModeDeclaration.").toString());
                }
                // Only the first state bound to the declaration is examined. The method returns
                // there even when nothing was removed.
                return;
            }
        }
    }

    
    

    // =========================================================================================================
    // UTIL : create mode switch event
    // =========================================================================================================
    boolean symbolSameAsShortnameState = true;

    public ModeSwitchEvent createModeSwitchEvent(final List<RunnableEntity> runnables, final ModeDeclarationGroupPrototype mdgp, final ModeDeclaration mode, final ABStateMachine stateMachine, boolean withTransitionsList) throws OperationCanceledException {
        ABStateMachineEntityManager smManager = editor.getStateMachineManager(stateMachine);
        // ----------------------------------------------------
        // Pop-up to create a new Mode Switch Event
        DialogToolkit dialogUtil = new DialogToolkit() {

            public String print(Object o) {
                return PrintService.instance.print(o);
            }

        };
        // The event is built before any dialog opens but is attached to a behavior only at the
        // end. If the main dialog is cancelled, it throws before the event is attached or any
        // transition is added.
        final ModeSwitchEvent newModeSwitchEvent = Autosar3xFactory.eINSTANCE.createModeSwitchEvent();
        newModeSwitchEvent.setMode(Autosar3xFactory.eINSTANCE.createModeSwitchEventMode());
        newModeSwitchEvent.getMode().setModeDeclarationGroupPrototype(mdgp);
        newModeSwitchEvent.getMode().setModeDeclaration(mode);

        // 1- Short name of the event
        // 2- Choose an internal behavior (or create one) or can AtomicSoftwareComponent contain only one behavior
        // 3- Select a RunnableEntity (remove all in 2 that is not
		// corresponding) GetAll RunnableEntity used in all mode
        // 4- Select a required ModeDeclarationGroupPrototype
        // (All Required port passing this conditions ModeDeclarationGroupPrototype)
        // GetAllPossible ModeDeclarationGroupPrototype ??? in the context of atomic software component (IB, Required Port)
        // 5- Entry or exit depending on the mode selected (TODO)
        // 6? Select a mode ((TODO) Already selected !)

        List<InternalBehavior> involvedInternalBehaviors = new ArrayList<InternalBehavior>();
        for (RunnableEntity run : runnables) {
            if (!involvedInternalBehaviors.contains(run.getInternalBehavior()))
                involvedInternalBehaviors.add(run.getInternalBehavior());
        }
        // The short name is checked against every identifiable in all behaviors owning the offered
        // runnables.
        List<Identifiable> identifiablesInIBs = new ArrayList<Identifiable>();
        for (InternalBehavior ib : involvedInternalBehaviors) {
            identifiablesInIBs.addAll(IdentifiableUtil30.getIdentifiables(ib));
        }
        TextField fShortName = UiUtil.createShortNameTextField(null, identifiablesInIBs);

        final ChoiceField<RunnableEntity> fRunnable = new ChoiceField<RunnableEntity>("Runnable", null, runnables) {
            @Override
            public String getText(RunnableEntity element) {
                return editor.getModeManagersControl().printRunnable(element);
            }
        };
        fRunnable.setOptional(false);
        fRunnable.setValidator(new NotNullValidator("Type is mandatory", 3));
        fRunnable.addAction(new Action.Stub("New...", null, 4) {

            public void run() {
                final RunnableEntity newRunnableEntity = Autosar3xFactory.eINSTANCE.createRunnableEntity();

                final TextField symbolField = new TextField("Runnable symbol");
                symbolField.setEnabled(false);
                // Accepts only letters, digits and underscore; the empty string also matches.
                symbolField.setValidator(new RegexValidator("[a-zA-Z0-9_]*", "Symbol must be a valid C name.", 3));
                
                final TextField fShortname = new TextField("Runnable short name") {
                	public void setValue(String value) {
                		// Keep the symbol in line with the short name when requested
                		if (symbolSameAsShortnameState) {
                			symbolField.setValue(value);
                		}
                		super.setValue(value);
                	}
				};

                final CheckBoxField symbolSameAsShortnameField = new CheckBoxField("Symbol same as shortname", true) {
                	public void setValue(boolean value) {
                		super.setValue(value);
                		symbolSameAsShortnameState = value;
                		if (value) {
                			symbolField.setValue(fShortname.getValue());
                			symbolField.setEnabled(false);
                		} else {
                			symbolField.setEnabled(true);
                		}
                	}
                };
                
                List<AtomicSoftwareComponentType> atomics = new ArrayList<AtomicSoftwareComponentType>();
                // Only atomic components with at least one internal behavior are offered, since
                // the new runnable needs one.
                for (AtomicSoftwareComponentType atom : ARPackageUtil.getAllIdentifiablesSorted(mdgp, AtomicSoftwareComponentType.class)) {
                    if (!AtomicSoftwareComponentType_ExtendedApi.getInternalBehaviors(atom).isEmpty()) {
                        atomics.add(atom);
                    }
                }
                final ChoiceField<AtomicSoftwareComponentType> fAtomics = new ChoiceField<AtomicSoftwareComponentType>("Atomic Component", null, atomics) {
                    @Override
                    public String getText(AtomicSoftwareComponentType element) {
                        return IdentifiableUtil30.getNameAndPath(element);
                    }
                };
                fAtomics.setOptional(false);
                fAtomics.setValidator(new NotNullValidator("field is mandatory", 3));

                final DynamicChoiceField<InternalBehavior> fIB = new DynamicChoiceField<InternalBehavior>("Internal Behavior") {
                    @Override
                    public String getText(InternalBehavior element) {
                        return IdentifiableUtil30.getNameAndPath(element);
                    }
                    @SuppressWarnings("synthetic-access")
                    @Override
                    protected List<InternalBehavior> getDynamicValueRange() {
                        List<InternalBehavior> result = new ArrayList<InternalBehavior>();
                        AtomicSoftwareComponentType atom = fAtomics.getValue();
                        if (atom != null) {
                            result.addAll(AtomicSoftwareComponentType_ExtendedApi.getInternalBehaviors(atom));
                        }
                        return result;
                    }
                    @Override
                    public void setValue(InternalBehavior value) {
                    	if (value != null) {
                    		// The short name is validated against the chosen behavior's
                    		// identifiables. The validator is cleared when no behavior is chosen.
                    		UiUtil.setShortNameTextFieldValidator(fShortname, IdentifiableUtil30.getIdentifiables(value));
                    	} else {
                    		fShortname.setValidator(null);
                    	}
                    	super.setValue(value);
                    }
                }.refreshFor(fAtomics);
                fIB.setOptional(false);
                fIB.setValidator(new NotNullValidator("field is mandatory", 3));
                
                // The editing domain is resolved from the mode, and the runnable is created inside
                // an undoable operation on that domain.
                TransactionalEditingDomain editingDomain = WorkspaceEditingDomainUtil.getEditingDomain(mode);
				AbstractEMFOperation operation = new AbstractEMFOperation(editingDomain, "Create RunnableEntity",
						WorkspaceTransactionUtil.getDefaultTransactionOptions()) {

					@Override
					protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
						    dialogUtil.openDialog(1, "Create RunnableEntity",
						            new IField[] { fAtomics, fIB, fShortname, symbolSameAsShortnameField, symbolField });
		                    newRunnableEntity.setShortName(fShortname.getValue());
		                    newRunnableEntity.setInternalBehavior(fIB.getValue());
		                    newRunnableEntity.setSymbol(symbolField.getValue());
		                    // Selecting the new runnable in the outer field also refreshes the
		                    // port choices, which depend on fRunnable.
		                    fRunnable.setValue(newRunnableEntity);
						return Status.OK_STATUS;
					}

					public boolean canUndo() {
						return true;
					}
				};

				try {
					WorkspaceTransactionUtil.getOperationHistory(editingDomain).execute(operation, new NullProgressMonitor(), null);
				} catch (ExecutionException e) {
					// ignore for the moment
				}
                return;
            }
        });

        final DynamicChoiceField<RPortPrototype> frport = new DynamicChoiceField<RPortPrototype>("required port") {
            @Override
            public String getText(RPortPrototype p) {
                return dialogUtil.print(p);
            }

            @Override
            protected List<RPortPrototype> getDynamicValueRange() {
                List<RPortPrototype> rports = new ArrayList<RPortPrototype>();
                if (fRunnable.getValue() != null) {
                    for (PortPrototype port : fRunnable.getValue().getInternalBehavior().getComponent().getPorts()) {
                        if (port instanceof RPortPrototype) {
                            RPortPrototype rport = (RPortPrototype) port;
                            if (rport.getRequiredInterface() instanceof SenderReceiverInterface) {
                                SenderReceiverInterface sri = (SenderReceiverInterface) rport.getRequiredInterface();
                                // Only required ports with a sender-receiver interface whose mode
                                // groups contain this diagram's prototype are offered. The
                                // comparison uses the field, not the mdgp argument.
                                if (!sri.getModeGroups().isEmpty() && sri.getModeGroups().contains(modeDeclarationGroupPrototype)) {
                                    rports.add(rport);
                                }
                            }
                        }
                    }
                    return rports;
                } else {
                    return rports;
                }
            }
        }.refreshFor(fRunnable);
        frport.setOptional(false);
        frport.setValidator(new NotNullValidator("Type is mandatory", 3));

        final RadioButtonRowField<ModeActivationKind> fModeActivationKind = new RadioButtonRowField<ModeActivationKind>("mode activation kind", ModeActivationKind.VALUES);
        fModeActivationKind.setSelection(ModeActivationKind.ENTRY);

        // ---- Begin add -----
        if (withTransitionsList) {
            final CheckBoxField selectAllTransitions = new CheckBoxField("select all");
            final List<ABTransition> transitionsList = new ArrayList<ABTransition>();
            final DynamicListField<ABTransition> fTransitions = new DynamicListField<ABTransition>("Select transitions to create") {
                @Override
                public String getText(ABTransition element) {
                    return new StringBuilder().append(element.getSource().getModeDeclaration().getShortName()).append(" -> ")
                            .append(element.getTarget().getModeDeclaration().getShortName()).toString();
                }

                @Override
                protected List<ABTransition> getDynamicValue() {
                    if (fModeActivationKind.getSelection() == ModeActivationKind.ENTRY) {
                        transitionsList.addAll(computePossibleTransitionsForMode(mode, mdgp, stateMachine));
                    } else
                        transitionsList.clear();
                    return transitionsList;
                }
                
                @Override
                public void setSelections(List<ABTransition> value) {
                    if (transitionsList.size() > 0) {
                        // Picking fewer transitions than offered unchecks "select all".
                        if (value.size() < transitionsList.size()) {
                            selectAllTransitions.setValue(false);
                        }
                    }
                    super.setSelections(value);
                }
            }.refreshFor(fModeActivationKind);
            fTransitions.setMultiple(true);

            // Checking "select all" selects every offered transition.
            selectAllTransitions.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent event) {
                    if (selectAllTransitions.getValue()) {
                        fTransitions.setSelections(fTransitions.getValue());
                    }
                    fTransitions.setValue(fTransitions.getValue());
                }
            });
            selectAllTransitions.setValue(false);

            dialogUtil.openDialog(1, "Create Mode Switch Event", new IField[] { fShortName, fRunnable, frport, fModeActivationKind, fTransitions, selectAllTransitions });

            if (newModeSwitchEvent.getActivation() == ModeActivationKind.ENTRY) {
                for (ABTransition trans : fTransitions.getSelections()) {
                    trans.setAction(smManager.createABStateMachineAction());
                    trans.getAction().setTask(fRunnable.getValue());
                    trans.getAction().setTrigger(newModeSwitchEvent);
                    stateMachine.getTransitions().add(trans);
                }
            }
            newModeSwitchEvent.setActivation(fModeActivationKind.getSelection());

        } else {
            dialogUtil.openDialog(1, "Create Entry Mode Switch Event", new IField[] { fShortName, fRunnable, frport });
        }
        newModeSwitchEvent.setShortName(fShortName.getValue());
        newModeSwitchEvent.getMode().setRPortPrototype(frport.getValue());

        // ---- End add -----
        final RunnableEntity runnable = fRunnable.getValue();
        // The validator makes the runnable mandatory. The event is added to that runnable's own
        // internal behavior.
        newModeSwitchEvent.setStartOnEvent(runnable);
        InternalBehavior currentInternalBehavior = runnable.getInternalBehavior();
        currentInternalBehavior.getEvents().add(newModeSwitchEvent);
        return newModeSwitchEvent;
    }

    /**
     * Builds one new transition into the mode's state from each other declaration in the group.
     * These transitions are not added to the machine here; the caller adds only the selected ones.
     */
    private List<ABTransition> computePossibleTransitionsForMode(ModeDeclaration mode, ModeDeclarationGroupPrototype mdgp, ABStateMachine stateMachine) {
        ABStateMachineEntityManager smManager = editor.getStateMachineManager(stateMachine);

        List<ABTransition> result = new ArrayList<ABTransition>();
        ABState targetState = null;
        for (ABState state : stateMachine.getStates()) {
            if (state.getModeDeclaration() == mode) {
                targetState = state;
                break;
            }
        }
        // Returns an empty list when no state is bound to the mode.
        if (targetState != null) {
            for (ModeDeclaration modedecl : mdgp.getType().getModeDeclarations()) {
                if (modedecl != mode) {
                    ABState sourceState = null;
                    ABTransition newTrans = smManager.createABTransition();
                    for (ABState state : stateMachine.getStates()) {
                        if (state.getModeDeclaration() == modedecl) {
                            sourceState = state;
                            // A declaration without a state leaves the source null.
                            break;
                        }
                    }
                    newTrans.setSource(sourceState);
                    newTrans.setTarget(targetState);
                    result.add(newTrans);
                }
            }
            return result;
        } else
            return result;
    }
    
    /**
     * This methods allow the relocation for a transition
     */
	public void relocateTransition(ABTransition trans, EditingContext context, HashMap<String, List<ABTransition>> transitionsDictionaryByLinkedStates) {
		
	    StateMachineDiagram30 dgrm = (StateMachineDiagram30)context.getDiagram();
        TransitionElement transElt = (TransitionElement) dgrm.findElement(TransitionElement.class, trans);	            			
		ABStateElement sourceABStateElement = (ABStateElement) dgrm.findElement(ABStateElement.class, trans.getSource());
        ABStateElement targetABStateElement = (ABStateElement) dgrm.findElement(ABStateElement.class, trans.getTarget());
            
        // The transition is skipped when its element or either state element is not shown.
        if(transElt!=null && sourceABStateElement!=null && targetABStateElement!=null){
        	// The middle point is saved before the Bezier points are replaced.
        	transElt.saveMiddlePoint();
            // relocate the arrow
        	setTransitionLocation(trans, transElt, sourceABStateElement, targetABStateElement, transitionsDictionaryByLinkedStates);
            // then relocate the Label
            if(trans.getAction()!= null) {
                // Labels are found by the transition's action, the same model object they are
                // built from in build().
                TransitionLabelElement transLabelElt = (TransitionLabelElement) dgrm.findElement(TransitionLabelElement.class, trans.getAction());
                if (transLabelElt != null) {
                    setTransitionLabelLocation(transElt, transLabelElt);
                }
            }
            // then update the TransitionElement location according to the new arrow's points
    		transElt.updateElements(context);
        }
	}
	
}
