/*
 * Keeps a shared registry of component and mode declaration group prototype pairs. Each new couple
 * adds itself to one static list, find looks a pair up by reference identity, and clear empties
 * the list.
 */
package com.calveria.autosar.diagram.modemanagers30.utils;

import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.portinterface.ModeDeclarationGroupPrototype;

import java.util.ArrayList;
import java.util.List;

/*
 * This class manages a cache of couples of a component and a mode declaration
 * group prototype.
 */
public class ComponentMdgpCouple
{
   ComponentType component;
   ModeDeclarationGroupPrototype mdgp;

   static public List<ComponentMdgpCouple> componentMdgpCouples = new ArrayList<ComponentMdgpCouple>();
   
   public ComponentMdgpCouple(ComponentType atomic, ModeDeclarationGroupPrototype mdgp) {
      super();
      this.component = atomic;
      this.mdgp = mdgp;
      componentMdgpCouples.add(this);
   }
   
   public boolean equals(ComponentMdgpCouple couple) {
      if((this.component == couple.component) &&
         (this.mdgp == couple.mdgp))
         return true;
      else
         return false;
   }
   
   /**
    * Scans the list in order and returns the first couple whose members are the same objects as
    * the arguments, or null if none match. The constructor never checks for duplicates, so the
    * earliest registered pair wins.
    */
   static public ComponentMdgpCouple find(ComponentType comp, ModeDeclarationGroupPrototype mdgp) {
      for (ComponentMdgpCouple couple : componentMdgpCouples) {
         if ((couple.component == comp) && (couple.mdgp == mdgp)) {
            return couple;
         }
      }
      return null;      
   }
   
   static public void clear() {
      componentMdgpCouples.clear();
   }
}
