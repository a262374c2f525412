package com.calveria.autosar.diagram.modemanagers30.statemachine.elements;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.modedeclaration.ModeDeclaration;
import autosar3x.swcomponent.portinterface.DataElementPrototype;
import autosar3x.swcomponent.swcinternalbehavior.interrunnablecommunication.InterRunnableVariable;

import autosarStateMachine3x.ABStateMachineAction;

import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.modemanagers30.utils.ConfigSetting30;
import com.calveria.autosar.diagram.modemanagers30.utils.GeometryAdvanced;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Font;

/*
 * This element handles a label for a transition of the Mode Authorities model
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class TransitionLabelElement extends ABStateMachineElement<SElement,ABStateMachineAction> implements Element
{
   // The parent transition element
   protected TransitionElement parent;
   // The parent containing relative point (referenced in parent coordinates space)
   protected float[] point;
   // Verbose computed label rectangle
   private float[] computedRect;

   /* Constructor
    * Note: a transitionLabel is internal to a transition and then doesn't has to manage IdentifiableModelElement attributes. */
   public TransitionLabelElement(ABStateMachineAction model, TransitionElement parent) {
      this.model = model;
      this.parent = parent;
   }

   /* ===========================================================================
    * Ab Specifics Implementation
    */
   @Override
   public ABStateMachineAction getModel() {
      return model;
   }

   /* ===========================================================================
    * Specific Implementation
    */
   
   public TransitionElement getParent() {
      return parent;
   }

   public float[] getPoints() {
      return computedRect;
   }
   
   public float[] getPoint() {
      return point;
   }
   
   public void setPoint(float[] pt) {
      point = pt;
   }

   /* ===========================================================================
    * Implementation of Element interface
    */
   
   public void getBounds(float[] boundingRectangle, DisplayingContext context) {
      computedRect = computeRect(context.getServiceGc(), context);
      Geometry.copyPoints(computedRect, boundingRectangle);
      Geometry.rectangleMergeWithPoint(boundingRectangle, parent.getMiddlePoint());
      Geometry.expandRectangle(boundingRectangle, 4.0f, 4.0f);
   }
   
   @SuppressWarnings("restriction")
   private float[] computeRect(GC gc, DisplayingContext context) {

      float[] rect = new float[4];
      Font oldFont = gc.getFont(); // Get old font before changing it
      gc.setFont(context.getResources().getFont(ConfigSetting30.SWC_FONTDATA_7));
      // Alignment 5: the point is the top-left corner of the text
      GeometryAdvanced.getTextAlignedRectangle(gc, getTextLabel(), point[0], point[1],
                                               5, rect);
      gc.setFont(oldFont); // Restore old font

      return rect;
   }

   public void display(GC gc, DisplayingContext context) {
      if (isVisible()) {
         // Display text label with its top-left corner at the point
         Font font = gc.getFont(); // Get old font before changing it
         gc.setFont(context.getResources().getFont(ConfigSetting30.SWC_FONTDATA_7));
         gc.drawText(getTextLabel(), (int)point[0], (int)point[1], 7);
         gc.setFont(font);   // Restore old font
         
         if (context.getSelectedElements().contains(this)) {
            computedRect = computeRect(gc, context);
            // draw a line between this element and its parent transition
            float[] middlePoint = parent.getMiddlePoint();
            gc.setAlpha(100);
            gc.setLineStyle(2);
            gc.drawLine((int)(computedRect[0]+computedRect[2])/2,
                        (int)(computedRect[1]+computedRect[3])/2,
                        (int)middlePoint[0], (int)middlePoint[1]);
            gc.setAlpha(255);
            gc.setLineStyle(1);
         }
      }
   }
   
   private String getTextLabel() {
      // New line for each items : condition?, trigger, runnable context
      String txt = "";
      if((model.getGuard()!=null) && (model.getGuard().getCode()!=null)
                                  && (model.getGuard().getCode().length()>0))
         txt = model.getGuard().getCode() + " ?";
      if(model.getTrigger()!=null) {
         if(txt.length()>0)
            txt += "\n";
         txt = txt + model.getTrigger().getShortName() + " (" +
                     (model.getTrigger().getStartOnEvent()==null ? "?" :
                           model.getTrigger().getStartOnEvent().getShortName()) + ")";
      }
      if(model.getTask()!=null) {
         if(txt.length()>0)
            txt += "\n";
         txt += "context: " + model.getTask().getShortName() + "()";
      }
   
      return txt;
   }

   public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
      if (!isVisible())
         return false;
      
      computedRect = computeRect(context.getServiceGc(), context);
      if (detectionRectangle != null) {
         return Geometry.rectangleIntersectsRectangle(computedRect, detectionRectangle);
      } else if (detectionPoint != null) {
         return Geometry.rectangleContainsPoint(computedRect, detectionPoint);
      }
      return false;
   }
   
   public void move(Handle handle, float[] newPoint, int step, EditingContext context) {
      Geometry.translatePointsBy(point, newPoint[0]-point[0], newPoint[1]-point[1]);
      context.invalidate(this);
      context.getTouchedElements().add(this);
   }

   public boolean toolTipRequest(float[] point, EditingContext context) {
      String tooltip = "";
      tooltip = tooltip + "triggered by:\n\t";
      if (model.getTrigger() != null) {
         tooltip = tooltip + model.getTrigger().getShortName() + " (" +
                     (model.getTrigger().getStartOnEvent()==null ? "?" :
                        model.getTrigger().getStartOnEvent().getShortName()) + ")\n";
      }
      tooltip = tooltip + "\n" + "runnable context:\n\t";
      if (model.getTask() != null) tooltip = tooltip + model.getTask().getShortName() + "()\n";
      tooltip = tooltip + "\n" + "condition:\n\t";
      if((model.getGuard()!=null) && (model.getGuard().getCode()!=null)
            && (model.getGuard().getCode().length()>0))
         tooltip = tooltip + model.getGuard().getCode()+ "\n";
      List<ARObject> contextObjects = new ArrayList<ARObject>();
      if ((parent.getABTransition().getAction() != null) &&
          (parent.getABTransition().getAction().getGuard() != null) &&
          (!parent.getABTransition().getAction().getGuard().getContext().isEmpty())) {
         contextObjects.addAll(parent.getABTransition().getAction().getGuard().getContext());
      }
      tooltip = tooltip + "\n" + "condition - involved data: ";
      for (ARObject obj : contextObjects) {
         if (obj instanceof DataElementPrototype) {
            tooltip = tooltip + "\n\t" + ((DataElementPrototype)obj).getShortName();
         }
      }
      tooltip = tooltip + "\n\n" + "condition - involved InterRunnableVariables: ";
      for (ARObject obj : contextObjects) {
         if (obj instanceof InterRunnableVariable) {
            tooltip = tooltip + "\n\t" + ((InterRunnableVariable)obj).getShortName();
         }
      }
      tooltip = tooltip + "\n\n" + "condition - involved states: ";
      for (ARObject obj : contextObjects) {
         if (obj instanceof ModeDeclaration) {
            tooltip = tooltip + "\n\t" + ((ModeDeclaration)obj).getShortName();
         }
      }
      // Request to show a tooltip
      context.showBalloon(tooltip);
      return true;
   }

   public List<Handle> getHandles(EditingContext context) {
      // Manage selection feedback for this element
      List<Handle> handles;
      if (computedRect == null) {
         computedRect = computeRect(context.getServiceGc(), context);
      }
      handles = ABSimpleHandle.createRectangleHandles(this, computedRect, true, false);
      return handles;
   }

   public List<Action> getActions(EditingContext context) {
      List<Action> actions = new ArrayList<Action>();
      
      actions.add(parent.editAction(context, true));
      actions.add(parent.relocateAction(context));
      actions.add(parent.deleteAction(context));
      return actions;
   }

   /**
    * Create the SElement information to be stored in the main Diagram File
    * @return A newly SEleement instance
    */
   @Override
   public SElement createEmptySElement(){
      return  DiagramFactory.eINSTANCE.createSElement();
   }
   
   /**
    * Update the SElement information to be stored in the main Diagram File
    * @param elt The SElement entry
    */
   public void updateAdminData(SElement elt) {
      // Note: location attribute of the saved SElement is considered as a relative position
      //       from the element parent, so here we store a relative position.
      elt.setLocation(Utils.writePosition(point));
      elt.setVisible(visible);
   }

   /**
    * Update the element information from the SElement stored in the Diagram file
    * @param elt The SEleement entry
    */
   public void refreshDisplay(SElement elt) {
      // Note: location attribute of the saved SElement is considered as a relative position
      //       from the element parent, so here we restore a relative position.
      point = Utils.readPosition(elt.getLocation());
      visible = elt.isVisible();
   }
}
