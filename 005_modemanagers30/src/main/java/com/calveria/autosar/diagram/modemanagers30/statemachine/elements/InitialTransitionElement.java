/*
 * Diagram element for the initial transition of a state machine: a Bezier curve with no source
 * state, ending on a target state and starting at a filled dot. The action model2 takes the place
 * of the inherited model, so getModel, getModelDescription and Delete all go through it.
 * initPosition derives the curve from the target state's rectangle. move changes bezierPoints
 * through point handles or by dragging the curve itself. relocate recomputes the position and
 * queues the element for a diagram update.
 */
package com.calveria.autosar.diagram.modemanagers30.statemachine.elements;

import autosarStateMachine3x.ABStateMachineAction;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.modemanagers30.bezier.Bezier;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Polyline;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * Element representing the initial transition of a state machine diagram.
 */ 
public class InitialTransitionElement
	extends TransitionElement
	implements Element {

    protected ABStateMachineAction model2;

    /** Constructor. */
    public InitialTransitionElement() {
    }
    
    /** Constructor. */
    public InitialTransitionElement(ABStateMachineAction model2) {
    	this.model2=model2;
    }
    
    @Override
    public EObject getModel() {
        return model2;
    }

	/**
	 * An initial transition has no source state, so this always returns null.
	 */
	@Override
	@Deprecated
	public ABStateElement getSourceBox() {
		return null;
	}

	@Override
	@Deprecated
	public void setSourceBox(ABStateElement source) {
		// Ignores the argument and clears sourceBox, so the transition keeps no source.
		sourceBox=null;
	}

	public void initPosition() {
		ABStateElement targetABStateElement=getTargetBox();
		// The rectangle is cloned so that changing its bottom edge below leaves the state's own
		// rectangle untouched.
		float[] tRect = ((float[])targetABStateElement.getRectangle().clone());
		float[] sourcePoint = Geometry.getRectanglePoint(tRect, 5);
		// The start point is set 50 units left of and 5 units above that rectangle point. The
		// source box is then a 2x2 square around it.
		sourcePoint[0] = sourcePoint[0] -50;
		sourcePoint[1] = sourcePoint[1] -5;
		float[] sRect = new float[] { sourcePoint[0] -1, sourcePoint[1]-1, sourcePoint[0] + 1, sourcePoint[1] + 1 };
		// The bottom of the target box is set 25 below the start point. For example, a start y of
		// 95 gives a bottom of 120.
		tRect[3] = sourcePoint[1] + 25;
		this.setBezierPoints(Bezier.computePointsOfBezier(sRect, tRect));
	}


    @Override
	public void display( GC gc, DisplayingContext context ) {
		if (this.isVisible()) {
			super.display(gc, context);
	
			gc.setLineStyle(SWT.LINE_SOLID);
			Color background = gc.getBackground();
			gc.setBackground(context.getResources().getColor(this.getColor()));
			// Fills a 10-unit dot in the element colour, centred on the first curve point. The
			// previous background colour is restored afterwards.
			gc.fillOval((int)this.bezierPoints[0] - 5, (int)this.bezierPoints[1] - 5, 10, 10);
			gc.setBackground(background);		
		}
    }
	@Override
	public void move(Handle handle, float[] newPoint, int step,EditingContext context) {
		// moving is true for every step except -1. On step 1 the current points are saved before
		// anything changes.
		moving = step != -1;
		if (step == 1) saveBezierPoints();
		if (handle != null) {
			final int numPoint = Polyline.numPoints(this.getBezierPoints());
			final int lastPointIndex = numPoint - 1;
			
			// Handles of type 101 move one curve point. Index 0 sets the start point, and the last
			// index goes through moveLastHandle. Any other index overwrites the pair at index*2,
			// so index 2 writes entries 4 and 5.
			if (handle.getType() == 101) {
				// The element is invalidated both before and after the edit so that its old and
				// new areas are repainted.
				context.invalidate(this);
				if (handle.getIndex() == 0) 	{
					bezierPoints[0] = newPoint[0];
					bezierPoints[1] = newPoint[1];
				}
				else if (handle.getIndex() == lastPointIndex) moveLastHandle(handle,newPoint);
				else {
					bezierPoints[handle.getIndex() * 2] = newPoint[0];
					bezierPoints[handle.getIndex() * 2 + 1] = newPoint[1];
				}
				this.setBezierPoints(bezierPoints);
				context.invalidate(this);
			} 
			if (handle.getType() == 200) {
				System.out.println("CREATE_CONNECTION_VERTEX");
			}
		} else {
			// With no handle, the curve follows the mouse through bezier. Only the two control
			// points in entries 2 to 5 are copied back, so the end points stay where they are.
			float[] mousePoint = context.getMousePoint();
			context.invalidate(this);
			bezier.move((int)mousePoint[0],(int)mousePoint[1]);
			bezierPoints[2] = bezier.getX1();
			bezierPoints[3] = bezier.getY1();
			bezierPoints[4] = bezier.getX2();
			bezierPoints[5] = bezier.getY2();
			context.invalidate(this);
		}
	}

	/**
	 * reset position of this transition element
	 * @param context
	 */
	public void relocate(EditingContext context) {
		// The bounding box is computed and invalidated both before and after initPosition, so the
		// old area and the new area are both redrawn.
		float[] rect1 = new float[] {0,0,0,0};
		Geometry.computeBoundingRectangle(this.getBezierPoints(), rect1);
		context.invalidateRectangle(rect1);
		context.invalidate(this);
		initPosition();
		Geometry.computeBoundingRectangle(this.getBezierPoints(), rect1);
		context.invalidateRectangle(rect1);
		context.invalidate(this);
		((ABDiagram)context.getDiagram()).addElementToUpdate(this);
	}
	
    @Override
    public List<Action> getActions(final EditingContext context) {
       	List<Action> actions = new ArrayList<Action>();
		actions.add(new Action.Stub("Relocate", null, 3) {
			public void run() {
				relocate(context);	// find a new position	
				}
			});

    	// Delete removes model2 through EcoreUtil.delete, which also removes references to it from
    	// the rest of the EMF model.
    	actions.add(new Action.Stub( "Delete", null, 3 ) { 
			
    		public void run() {
    			EcoreUtil.delete(InitialTransitionElement.this.getModel());
    		}

			@Override
			public int getVisibility() {
				return 3;
			}
		});
		return actions;
    }

	@Override
	public List<String> getModelDescription() {
		// Reads the id from model2 rather than from the inherited model field.
		String stringDesc=model2.getInternalId();
		return Collections.singletonList(stringDesc);
	}


}
