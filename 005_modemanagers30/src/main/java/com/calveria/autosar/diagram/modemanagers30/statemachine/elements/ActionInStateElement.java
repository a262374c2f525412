/*
 * Draws and edits one action of a state-machine state as a single-line text label inside its
 * parent state element. The label is built from the action's task, plus the task's component when
 * it differs from the diagram's mode manager, plus an entry or exit prefix for mode switch
 * triggers; its color also follows the trigger. The upper-left point comes from stored diagram
 * data or from moving, while the bottom-right point is measured from the label's text extent,
 * recomputed by getBounds and otherwise reused until setPoints clears it. Context menu actions
 * either remove a plain runnable action or delete a mode switch event together with its entry
 * transitions and then rebuild the state machine.
 */
package com.calveria.autosar.diagram.modemanagers30.statemachine.elements;

import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.modedeclaration.ModeActivationKind;
import autosar3x.swcomponent.portinterface.ModeDeclarationGroupPrototype;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.ModeSwitchEvent;

import autosarStateMachine3x.ABStateMachine;
import autosarStateMachine3x.ABStateMachineAction;
import autosarStateMachine3x.ABTransition;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.modemanagers30.statemachine.StateMachineDiagram30;
import com.calveria.autosar.diagram.modemanagers30.utils.ComponentMdgpCouple;
import com.calveria.autosar.diagram.modemanagers30.utils.ConfigSetting30;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class ActionInStateElement
	extends ABStateMachineElement<SElement,ABStateMachineAction>
	implements Element {

	/**
	 * Only the properties are initialised here; point stays null until setPoints or refreshDisplay
	 * supplies it, and every geometry and drawing method reads point, so one of those must run
	 * first.
	 */
	public ActionInStateElement(ABStateMachineAction model,ABStateElement parentElement) {
		this.model=model;
		this.parentElement=parentElement;
		properties = getDefaultProperties();
	}

	public Image getImage() {
		return image;
	}
	@Override
	public ABStateMachineAction getModel() {
		return model;
	}

	/**
	 * These are public and mutable; of them only Y_DELTA is read in this class, as the fallback
	 * label height in getRectangle.
	 */
	public static int X_MARGIN = 10;
	public static int Y_DELTA_TOP = 30;
	/** the vertical increment*/
	public static int Y_DELTA = 15;
	
    final protected ABStateElement parentElement;

    public ABStateElement getParentElement() {
		return parentElement;
	}

    private float[] point;					// upper-left corner
    private float[] point2;					// bottom-right corner
    private boolean highlight=false;
    private Image image=null;
    /**
     * Remembered by getBounds and display so that getRectangle, which takes no context, can still
     * measure the label later.
     */
    private DisplayingContext lastContext;
    
    public float[] getPoints() {
    	return getPoint();
    }

    /**
     * Always remeasures point2, so a changed font or label is picked up; the caller's array must
     * hold at least four slots and receives x1, y1, x2, y2.
     */
    public void getBounds(float[] boundingRectangle,DisplayingContext context) {
    	this.lastContext=context;
    	computePoint2(context);
    	boundingRectangle[0]=point[0];
    	boundingRectangle[1]=point[1];
    	boundingRectangle[2]=point2[0];
    	boundingRectangle[3]=point2[1];
    }

    
    /**
     * Example: task T1 whose component C2 is not the diagram's mode manager, triggered by an ENTRY
     * mode switch event, gives "entry: T1 (C2)"; a missing task gives "? (?)".
     */
    private String getLabel(DisplayingContext context) {
    	String label = getModel().getTask() == null ? "?" : getModel().getTask().getShortName();
    	StateMachineDiagram30 dgrm = (StateMachineDiagram30)context.getDiagram();
    	dgrm.getModeManager();
    	if (getModel().getTask() == null || getModel().getTask().getInternalBehavior() == null
    			|| getModel().getTask().getInternalBehavior().getComponent() == null)
    		label += " (?)";
    	else if (dgrm.getModeManager() != getModel().getTask().getInternalBehavior().getComponent())
    		label += " ("+getModel().getTask().getInternalBehavior().getComponent().getShortName()+")"; 
    	// Only mode switch triggers add a prefix, and an activation kind other than ENTRY or EXIT
    	// leaves the label unprefixed.
    	if (getModel().getTrigger() != null && getModel().getTrigger() instanceof ModeSwitchEvent) {
    		ModeSwitchEvent msevt = (ModeSwitchEvent)getModel().getTrigger();
    		if (msevt.getActivation() == ModeActivationKind.ENTRY) label = "entry: "+label;  
    		if (msevt.getActivation() == ModeActivationKind.EXIT) label = "exit: "+label;  
    	}
    	return label;
    	}

    /**
     * The text is measured on the shared service GC with this element's font, which is then
     * restored so other users of that GC see their old font; the padding of 4 matches the one used
     * by drawStringAligned in display, so the measured box fits the drawn text.
     */
    public float[] computePoint2(DisplayingContext context) {
    	float resultRect[] = new float[4];
    	GC gc = context.getServiceGc();
		Font oldFont = gc.getFont();
		if (properties.getFontData()!=null) gc.setFont(context.getResources().getFont(properties.getFontData()));
    	DrawingKit.getStringAlignedRectangle(context.getServiceGc(), getLabel(context),
    			point[0], point[1], 4, resultRect);
		gc.setFont(oldFont);
		point2 = new float[] { resultRect[2], resultRect[3] };
    	return point2;
    }

    public float[] getRectangle() {
		if (point2==null) {
			// Before any context has been seen, a 40 by Y_DELTA placeholder is returned, for
			// example point (100,50) gives (100,50,140,65); point2 stays null, so the real size is
			// measured once a context arrives.
			if (lastContext==null) return new float[] { point[0], point[1], point[0]+40, point[1]+Y_DELTA };
			computePoint2(lastContext);
		}
		return new float[] { point[0], point[1], point2[0], point2[1] };
	}

    public void display(GC gc,DisplayingContext context) {
    	lastContext = context;
		if (point2==null) {
			computePoint2(context);
			System.out.println("display: computePoint2");
		}
		
		// Font and both colors are saved so the shared GC is left as it was after the label is
		// drawn.
		Font oldFont=gc.getFont();
		Color oldColor=gc.getForeground();
		Color oldBackground=gc.getBackground();
		// The icon is loaded once and only returned by getImage; it is not drawn here.
		if (image==null) image=context.getResources().getImage("/icons/status/ComponentPrototype.gif");
		if (isMoving) gc.setAlpha(150);
		if (properties.getBgColor()!=null) gc.setBackground(context.getResources().getColor(properties.getBgColor()));
		gc.setForeground(context.getResources().getSystemColor(getActionColor()));
		if (properties.getFontData()!=null) gc.setFont(context.getResources().getFont(properties.getFontData()));
		DrawingKit.drawStringAligned(gc, getLabel(context), point[0], point[1], 4);
		gc.setFont(oldFont);
		gc.setForeground(oldColor);
		gc.setBackground(oldBackground);
    }

    /**
     * ENTRY mode switch triggers are dark green, every other mode switch activation is dark red,
     * and any other trigger, including none, is dark blue.
     */
    private int getActionColor() {
    	if (model.getTrigger() instanceof ModeSwitchEvent) {
    		ModeSwitchEvent msevt = (ModeSwitchEvent)model.getTrigger();
    		if (msevt.getActivation() == ModeActivationKind.ENTRY) return SWT.COLOR_DARK_GREEN;  
    		else return SWT.COLOR_DARK_RED;
    	} else return SWT.COLOR_DARK_BLUE;
    }
    
	public boolean hitTesting(float[] detectionPoint,
			float[] detectionRectangle, EditingContext context) {
		// Hidden elements never report a hit; the box is raised by 2 at the top and passed to
		// expandRectangle with 3 and 3, and a detection point, when given, is tested instead of
		// the detection rectangle.
		if (isVisible()) {
			float baseRect[]=Geometry.copyPoints(getRectangle());
			baseRect[1] -= 2;
			Geometry.expandRectangle( baseRect, 3, 3 );
			if (detectionPoint!=null) return Geometry.rectangleContainsPoint(baseRect,detectionPoint);
			if (detectionRectangle!=null) return Geometry.rectangleIntersectsRectangle(baseRect,detectionRectangle);
		}
		return false;
	}

	public List<Handle> getHandles(EditingContext context) {
		if (point2 == null) computePoint2(context);
		// The handle box grows by 3 to the left and right and by 2 upward but not downward, so
		// (100,50,140,65) becomes (97,48,143,65).
		float baseRect[]=Geometry.copyPoints(getRectangle());
		baseRect[0] -= 3;
		baseRect[1] -= 2;
		baseRect[2] += 3;
		List<Handle> handles= ABSimpleHandle.createRectangleHandles(this, baseRect, true, false);
		return handles;
	}

	public void move(Handle handle, float[] newPoint, int step,EditingContext context) {
		// A step of -1 ends the move and clears isMoving, which otherwise makes display draw
		// translucently.
		isMoving = step != -1;
		
		// Target points outside the parent state's rectangle are ignored, which keeps the action
		// inside its state.
		if (!Geometry.rectangleContainsPoint(
				parentElement.getRectangle(),newPoint[0],newPoint[1])) return;
		// Invalidating before and after the diagram updates the position repaints both the old and
		// the new area.
		context.invalidate(this);
		((StateMachineDiagram30)context.getDiagram()).moveActionInState(this, newPoint[0], newPoint[1]);
		context.invalidate(this);
	}
	
	
	public float[] getPoint() {
		return point;
	}

	public float[] getPoint2() {
		return point2;
	}

	public void setPoint2(float[] point) {
		this.point2 = point;
	}
	public void setPoints(float[] point) {
		this.point = point;
		// Clearing point2 forces the label size to be measured again at the new position.
		this.point2 = null;
	}
	
	 boolean isMoving=false;
    @Override
    public void moveByKeyPressed(float[] point, int orderByKeyPressed,EditingContext context) {
		super.moveByKeyPressed(point, orderByKeyPressed, context);
	}

	/**
	 * A balloon is shown only when a trigger exists and adds the trigger's name and its EMF class
	 * name; true is returned either way.
	 */
	public boolean toolTipRequest(float[] point, EditingContext context) {
		if (getModel().getTrigger() != null) {
			String text = getLabel(context);
			text += "\ntrigger: "+getModel().getTrigger().getShortName()+" ("+getModel().getTrigger().eClass().getName()+")";
			context.showBalloon(text);
		}
		return true;
	}

	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}

	public boolean isHighlight() {
		return highlight;
	}

	@Override
	public SElement createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSElement();
	}

	/**
	 * update administrative data of the internal element
	 * @param element
	 */
	public void updateAdminData(SElement element) {
		// Location, fill color, visibility, text color and font go into the stored element under
		// the same keys that refreshDisplay reads back; the font key is written only when a font
		// is set.
		element.setLocation(Utils.writePosition(this.point));
		element.setColor(Utils.stringOfRGB(this.properties.getBgColor()));
		element.setVisible(this.visible);
		Utils.setProperty(element, "text.color", Utils.stringOfRGB(this.properties.getTextColor()));
		if (this.properties.getFontData() != null) {
			Utils.setProperty(element, "font.data", this.properties.getFontData().toString());
		}
	}

	/** 
	 * refresh the display of this element
	 * @param element the object that will be used
	 */
	public void refreshDisplay(SElement element) {
		// A stored font replaces the current one only when the font.data property is present;
		// otherwise the default font from the constructor remains.
		this.point=Utils.readPosition(element.getLocation());
		this.properties.setBkColor(Utils.RGBOfString(element.getColor()));
		this.visible = element.isVisible();
		this.properties.setTextColor(Utils.RGBOfString(Utils.getProperty(element, "text.color")));
		if (Utils.getProperty(element, "font.data")!=null)
			this.properties.setFontData(new FontData(Utils.getProperty(element, "font.data")));
	}

	public boolean canBeDeleted() {
		return true;
	}

	/**
	 * Nothing is done here; removal happens through the actions returned by getActions.
	 */
	public void delete(ABDiagram diagram) {
	}

	public boolean canBeHidden() {
		return true;
	}

	@Override
	public void setVisibleOfGroupRelatedItems(EditingContext context,
			boolean visible) {
		super.setVisibleOfGroupRelatedItems(context, visible);
	}
	
	public ABElementProperties getDefaultProperties() {
		// Each element gets its own FontData rebuilt from the string form of the configured font,
		// with the SWC fill and text colors and visibility on.
		RGB bkcolor=ConfigSetting30.SWC_DEFAULT_FILL_COLOR;
		RGB textcolor=ConfigSetting30.SWC_FONTCOLOR;
		String text = "ActionInState";
		text+=" elements";
		ABElementProperties abp = new ABElementProperties(text, true, bkcolor,new FontData(ConfigSetting30.SWC_FONTDATA.toString()), textcolor);
		return abp;
	}

	public List<Action> getActions(final EditingContext context) {
		// The two actions are exclusive by trigger kind: each returns visibility 1 for its own
		// kind, which is a mode switch trigger for deletion and any other trigger for removal, and
		// 3 otherwise.
		List<Action> actions = new ArrayList<Action>();
		actions.add(new Action.Stub("Remove Runnable", null, 19) {
			@Override
			public int getVisibility() {
				return model.getTrigger() instanceof ModeSwitchEvent ? 3 : 1;
			}
				public void run() {
					ABDiagram diagram = (ABDiagram)context.getDiagram();
					// The trigger is checked again at run time so that Remove Runnable never acts
					// on a mode switch action.
					if (model.getTrigger() instanceof ModeSwitchEvent) return;
					parentElement.getModel().getActions().remove(model);
					diagram.addElementToRemove(ActionInStateElement.this);
				}
			});
		actions.add(new Action.Stub("Delete Mode Switch Event", null, 19) {
			@Override
			public int getVisibility() {
				return model.getTrigger() instanceof ModeSwitchEvent ? 1 : 3;
			}
			public void run() {
				StateMachineDiagram30 stateMachineDiagram = (StateMachineDiagram30)context.getDiagram();
				ModeSwitchEvent msevt = (ModeSwitchEvent)model.getTrigger();
				// For an ENTRY event, the transitions that enter this action's state,
				// model.eContainer(), with an action triggered by the same event go too; the
				// state's container is the state machine.
				if (msevt.getActivation() == ModeActivationKind.ENTRY) {
					List<ABTransition> transitionsToRemove = new ArrayList<ABTransition>(); 
					ABStateMachine stateMachine = (ABStateMachine)model.eContainer().eContainer();
					for (ABTransition trans : stateMachine.getTransitions()) {
						if (trans.getTarget() == model.eContainer() && trans.getAction() != null 
								&& trans.getAction().getTrigger() == msevt) {
							transitionsToRemove.add(trans);
							TransitionElement elt=(TransitionElement)stateMachineDiagram.findElement(TransitionElement.class, trans);
							if (elt!=null)  stateMachineDiagram.addElementToRemove(elt);
						}
					}
					// Transitions are collected during the loop and removed afterwards in one
					// call, so the list is not changed while it is being iterated.
					stateMachine.getTransitions().removeAll(transitionsToRemove);
				}
				// The element and the action are removed first, then the event is dropped from the
				// editor's event list for this component and mode group and deleted from the model
				// before the state machine is rebuilt and the whole diagram is repainted.
				stateMachineDiagram.addElementToRemove(ActionInStateElement.this);
				parentElement.getModel().getActions().remove(model);
				ComponentType component = stateMachineDiagram.getModel();
				ModeDeclarationGroupPrototype mdgp = stateMachineDiagram.getModeDeclarationGroupPrototype();
				ComponentMdgpCouple refCouple=ComponentMdgpCouple.find(component,mdgp);
				@SuppressWarnings("unchecked")
				List<ModeSwitchEvent> msevtsList = (List<ModeSwitchEvent>)stateMachineDiagram.getEditor().getModeManagersControl().getMapOfModeSwitchEvents().get(refCouple);
				if (msevtsList!=null) msevtsList.remove(msevt);
				EcoreUtil.delete(msevt);
				stateMachineDiagram.getEditor().updateStateMachine(
						stateMachineDiagram.getStateMachine(),
						component,
						mdgp);
				context.invalidate(null);
				stateMachineDiagram.refreshDiagram();
			}
			});
		return actions;
	}

}
