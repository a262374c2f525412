package com.calveria.autosar.diagram.modemanagers30.statemachine.elements;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.components.AtomicSoftwareComponentType;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.composition.CompositionType;
import autosar3x.swcomponent.modedeclaration.ModeDeclaration;
import autosar3x.swcomponent.portinterface.DataElementPrototype;
import autosar3x.swcomponent.portinterface.ModeDeclarationGroupPrototype;
import autosar3x.swcomponent.portinterface.SenderReceiverInterface;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataReadAccess;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataReceivePoint;
import autosar3x.swcomponent.swcinternalbehavior.interrunnablecommunication.InterRunnableVariable;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.RTEEvent;

import autosarStateMachine3x.ABTransition;
import autosarStateMachine3x.AutosarStateMachine3xFactory;

import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common.ui.dialogs.fields.DynamicChoiceField;
import com.calveria.ab.common.ui.dialogs.fields.DynamicListField;
import com.calveria.ab.common.ui.dialogs.fields.ListFieldStandardActions;
import com.calveria.ab.common30.print.PrintService;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.AtomicSoftwareComponentType_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.RunnableEntity_ExtendedApi;
import com.calveria.ab.common30.utils.IdentifiableUtil30;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.modemanagers30.bezier.Bezier;
import com.calveria.autosar.diagram.modemanagers30.editor.ModeManagersControl;
import com.calveria.autosar.diagram.modemanagers30.statemachine.StateMachineDiagram30;
import com.calveria.autosar.diagram.modemanagers30.utils.ABStateMachineEntityManager;
import com.calveria.autosar.diagram.modemanagers30.utils.ConfigSetting30;
import com.calveria.autosar.diagram.modemanagers30.utils.GeometryAdvanced;
import com.calveria.eclipse.dialogs.ChoiceField;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.eclipse.dialogs.ListField;
import com.calveria.eclipse.dialogs.TextField;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.diagrams.displayable.SimpleHandle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Polyline;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * Transition between two mode boxes in a state machine.
 */
public class TransitionElement extends ABStateMachineElement<SConnector, ABTransition> implements Element {

	/**
	 * Static and not final, so one value is shared by all transitions. The curve end is also
	 * shortened by ARROW_WIDTH less 1, so changing it moves both the arrow and the curve end.
	 */
	protected static float ARROW_WIDTH = 10f;
	protected static float ARROW_HEIGHT = 6f;

	/** Bezier curve helper used to draw, detect and move the transition. */
	public Bezier bezier = new Bezier();

	/** Points. */
	protected float[] bezierPoints;
	/** Saved points. */
	protected float[] savedBezierPoints;
	/** Saved middle point. */
	protected float[] savedMiddlePoint;

	/** Arrow points. */
	protected float[] arrowPoints;
	/**
	 * Set by display and read by hitTesting and click.
	 */
	protected int arrowDirection;

	/** The box where this transition leaves. */
	protected ABStateElement sourceBox;

	/** The box where this transition arrives. */
	protected ABStateElement targetBox;
	
	/** Visible status. */
	protected boolean visible = true;
	/** Highlight status. */
	protected boolean highlight = true;
	/** True if the line is currently dragged. */
	protected boolean moving = false;


	/** Image displayed if not null. */
	protected Image image = null;
	/** Image of the transition*/
	public Image getImage(){
		return image;
	}

	/**
	 * Create a new transition.
	 */
	public TransitionElement() {
		// nothing
	}

	/**
	 * Create a new transition.
	 * @param model A transition link.
	 */
	public TransitionElement(ABTransition model) {
		this.model = model;
	}

	/**
	 * The corresponding EObject.
	 */
	@Override
	public EObject getModel() {
		return model;
	}

	/**
	 * The corresponding ABTransition model.
	 */
	public ABTransition getABTransition() {
		return model;
	}

	/**
	 * The bezierPoints array.
	 * @return The bezierPoints array.
	 */
	public float[] getPoints() {
		return getBezierPoints();
	}

	/**
	 * Save bezierPoints locally.
	 */
	public void saveBezierPoints() {
		if (bezierPoints == null) {
			savedBezierPoints = null;
			savedMiddlePoint = null;
		} else {
			// Reuses the saved buffer when the length matches. Values are copied, so later edits
			// to bezierPoints leave the saved curve unchanged.
			if (savedBezierPoints == null || savedBezierPoints.length != bezierPoints.length) {
				savedBezierPoints = new float[bezierPoints.length];
			}
			System.arraycopy(bezierPoints, 0, savedBezierPoints, 0, bezierPoints.length);
			// getMiddlePoint reads the target box, so saving needs one.
			savedMiddlePoint = getMiddlePoint();
		}
	}

	/**
	 * Compute the middle point of the bezier curve and store it (saved middle point).
	 * This method must be called before any call to restoreSavedBezierPoints,
	 * in order to be able to relocate attached label(s).
	 */
	public void saveMiddlePoint() {
		savedMiddlePoint = getMiddlePoint();
	}

	/**
	 * Restore Bezier points using the previously saved ones. 
	 */
	public void restoreSavedBezierPoints() {
		// Without a prior save nothing is restored. Only the array changes; savedMiddlePoint keeps
		// its value.
		if (savedBezierPoints != null) {
			if (bezierPoints == null || savedBezierPoints.length != bezierPoints.length) {
				bezierPoints = new float[savedBezierPoints.length];
			}
			System.arraycopy(savedBezierPoints, 0, bezierPoints, 0, savedBezierPoints.length);
		}
	}

	/**
	 * Compute the rectangle which bounds the element, including the saved points.
	 * @param boundingRectangle The final result (must be allocated).
	 * @param context The displaying context for this display call.
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		Geometry.computeBoundingRectangle(getBezierPoints(), boundingRectangle);
		// Saved points are merged so the ghost curve drawn while moving falls inside the bounds.
		// Values are read as x,y pairs, and a trailing odd value is ignored.
		if (savedBezierPoints != null) {
			for (int i = 0, ii = 1; ii < savedBezierPoints.length; i += 2, ii += 2) {
				Geometry.rectangleMergeWithPoint(boundingRectangle, savedBezierPoints[i], savedBezierPoints[ii]);
			}
		}
		Geometry.expandRectangle(boundingRectangle, 4f, 4f);
	}

	/**
	 * @return True if the element is highlighted for this display call.
	 */
	public boolean isHighlight() {
		return highlight;
	}

	/**
	 * Set the element as highlighted for some display calls.
	 * @param bool when true, the element is highlighted.
	 */
	public void setHighlight(boolean bool) {
		highlight = bool;
	}

	/**
	 * Return the point of the link translated at the source of the link.
	 *
	 * @return the source point of the link.
	 */
	public float[] getSourcePoint() {
		return getP0();
	}

	/**
	 * Return the point of the link translated at the target of the link.
	 *
	 * @return the target point of the link.
	 */
	public float[] getTargetPoint() {
		return getP3();
	}

	public ABStateElement getSourceBox() {
		return sourceBox;
	}

	public void setSourceBox(ABStateElement source) {
		sourceBox = source;
	}

	public ABStateElement getTargetBox() {
		return targetBox;
	}

	public void setTargetBox(ABStateElement target) {
		targetBox = target;
	}

	/**
	 * Draw element with same appearance as in the diagram.
	 * @param gc The graphic context to use.
	 */
	public void display(GC gc, DisplayingContext context) {
		
		// Position and arrow both depend on the target rectangle, so nothing is drawn without a
		// target box.
		if (getTargetBox() == null) {
			return;
		}
		if (isVisible() || isHighlight()) {
			// A hidden but highlighted transition is drawn at reduced alpha.
			if (!isVisible() && isHighlight()) {
				gc.setAlpha(100);
			}
			float p3[] = getP3();
			int position = Geometry.positionOfPointRelativeToRectangle(p3, getTargetBox().getRectangle());
			// Draw saved Bezier when moving
			if (moving && (context.getSelectedElements().size() == 1)) {
				gc.setLineStyle(2);
				gc.setAlpha(80);
				gc.setForeground(context.getResources().getSystemColor(3));
				bezier.drawBezier(gc, getCorrectedBezierPoints(savedBezierPoints, position));
				gc.setAlpha(255);
			}
			gc.setLineStyle(1);
			gc.setForeground(context.getResources().getColor(getColor()));
			bezier.drawBezierSaveCurve(gc, getCorrectedBezierPoints(bezierPoints, position));
			
			// Stored for hitTesting and click, which take the opposite again to rebuild the
			// corrected curve. They therefore rely on display having run before.
			arrowDirection = Geometry.oppositeDirection(position);
			if (position == 4) {
				// The arrow box spans ARROW_WIDTH below p3 in x and ARROW_HEIGHT centred on p3 in
				// y. For p3 (100, 50) it is {90, 47, 100, 53}. The same box is later used for hit
				// testing.
				arrowPoints = new float[] {p3[0]-ARROW_WIDTH,p3[1]-ARROW_HEIGHT/2, p3[0],p3[1]+ARROW_HEIGHT/2};
				DrawingKit.drawTriangle(gc, arrowPoints, arrowDirection, false);
			}
			if (position == 0) {
				// For p3 (100, 50) the box is {100, 47, 110, 53}.
				arrowPoints = new float[] {p3[0],p3[1]-ARROW_HEIGHT/2, p3[0]+ARROW_WIDTH,p3[1]+ARROW_HEIGHT/2};
				DrawingKit.drawTriangle(gc, arrowPoints, arrowDirection, false);
			}
			if (position == 6) {
				// For p3 (100, 50) the box is {97, 40, 103, 50}.
				arrowPoints = new float[] {p3[0]-ARROW_HEIGHT/2,p3[1]-ARROW_WIDTH, p3[0]+ARROW_HEIGHT/2,p3[1]};
				DrawingKit.drawTriangle(gc, arrowPoints, arrowDirection, false);
			}
			if (position == 2) {
				// For p3 (100, 50) the box is {97, 50, 103, 60}.
				arrowPoints = new float[] {p3[0]-ARROW_HEIGHT/2,p3[1], p3[0]+ARROW_HEIGHT/2,p3[1]+ARROW_WIDTH};
				DrawingKit.drawTriangle(gc, arrowPoints, arrowDirection, false);
			}
		}
	}

	/**
	 * Return the middle Point of the bezier curve.
	 * @return The middle Point of the bezier curve.
	 */
	public float[] getMiddlePoint(){
		int position = Geometry.positionOfPointRelativeToRectangle(getP3(), getTargetBox().getRectangle());
		return bezier.getBezierPointAt(0.5, getCorrectedBezierPoints(bezierPoints, position));
	}

	/**
	 * Return true if the point hits the arrow or the curve of the transition.
	 *
	 * @param detectionPoint the point coordinates.
	 * @param detectionRectangle the detection rectangle coordinates.
	 * @param context the editing context for this call.
	 * @return True if hit testing detects the element at the given point.
	 */
	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
		
		// A hidden line is not selectable
		if (!this.isVisible()){
			return false;
		}
		if (detectionPoint == null) {
			return false;
		}
		
		// Make arrow selectable
		if (arrowPoints != null) {
			// The arrow box is cloned before being grown by 2 units, so arrowPoints keeps its
			// drawn size while clicks near the arrow still count.
			float[] expArrowPoints = arrowPoints.clone();
			Geometry.expandRectangle(expArrowPoints, 2, 2);
			if (Geometry.rectangleContainsPoint(expArrowPoints, detectionPoint)) {
				return true;
			}
		}
		
		// Bezier
		float[] correctedBezierPoints = getCorrectedBezierPoints(bezierPoints, Geometry.oppositeDirection(arrowDirection));
		// detectBezier returns -1 when the point is off the curve.
		double t = bezier.detectBezier(detectionPoint, correctedBezierPoints);
		if (t != -1) {
			return true;
		}
		
		return false;
	}

	/**
	 * Record that the user has clicked on the handle.
	 *
	 * @param handle the handle.
	 * @param point the coordinates of the click.
	 * @param context the editing context for this call.
	 */
	public void click(Handle handle, float[] point, EditingContext context) {
		if (arrowPoints != null) {
			float[] expArrowPoints = arrowPoints.clone();
			Geometry.expandRectangle(expArrowPoints, 2, 2);
			if (Geometry.rectangleContainsPoint(expArrowPoints, point)) {
				// A click on the arrow grabs the curve at its end point P3, at a parameter just
				// below 1.
				bezier.initClick(bezierPoints[6], bezierPoints[7], 1 - Bezier.PRECISION);
				return;
			}
		}
		float[] correctedBezierPoints = getCorrectedBezierPoints(bezierPoints, Geometry.oppositeDirection(arrowDirection));
		double t = bezier.detectBezier(point, correctedBezierPoints);
		if (t != -1) {
			bezier.initClick(point[0], point[1], t);
		}
	}

	/**
	 * Return all displayable objects to display as selection feedback.
	 *
	 * @param result the list where the method adds displayables objects.
	 * @param context the editing context for this call.
	 */
	@Override
	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		// Handles of type 101 with indices 0 and 3 sit on P0 and P3. move treats index 0 as the
		// source and the last point index as the target. bezierPoints must be set.
		result.add(new SimpleHandle(this, 101, 0, bezierPoints[0], bezierPoints[1]));
		result.add(new SimpleHandle(this, 101, 3, bezierPoints[6], bezierPoints[7]));
		super.getSelectionFeedback(result, context);
	}

	/**
	 * Move an anchor (selection handle) of the link.
	 *
	 * Step 1 marks the beginning of the move and step -1 its end.
	 *
	 * @param handle the handle selected to move the link.
	 * @param newPoint the new value of the corner.
	 * @param step mark the beginning, intermediary and end of the move.
	 * @param context the editing context or this move.
	 */
	public void move(Handle handle, float[] newPoint, int step, EditingContext context) {
		
		// Every step other than -1 keeps the ghost curve visible. Step 1 also saves the points it
		// shows.
		moving = (step != -1);
		
		if (step == 1) {
			saveBezierPoints();
		}
		
		// Move a particular handle
		if (handle != null) {
			// With 8 values (four points), lastPointIndex is 3, matching the target handle's
			// index.
			int numPoint = Polyline.numPoints(getBezierPoints());
			int lastPointIndex = numPoint - 1;	// depend on how the points are stored

			if (handle.getType() == 101) {
				context.invalidate(this);
				// Move source handle, it might require a recomputation of some "balancing" handles
				if (handle.getIndex() == 0) {
					float oldP0[] = getP0();
					int oldPosition = Geometry.positionOfPointRelativeToRectangle(oldP0, sourceBox.getRectangle());
					// newPoint is changed in place onto the source box rectangle before it is
					// stored as P0.
					Geometry.projectPointOnRectangle(newPoint, getSourceBox().getRectangle());
					bezierPoints[0] = newPoint[0];
					bezierPoints[1] = newPoint[1];
					int position = Geometry.positionOfPointRelativeToRectangle(getP0(), sourceBox.getRectangle());
					// On the same side of the box, P1 shifts by as much as P0 along one axis. For
					// position 6 or 2 that axis is x: P0 x moving from 40 to 55 moves P1 x by 15.
					// For other positions the axis is y.
					if (oldPosition == position) {
						if ((position == 6) || (position == 2)) {
							float dx = bezierPoints[0] - oldP0[0];
							bezierPoints[2] += dx;
						}
						else{
							float dy = bezierPoints[1] - oldP0[1];
							bezierPoints[3] += dy;
						}
					}
					else{
						// When the side changed, P1 is turned 90 degrees about the box corner
						// nearest the new P0. A difference of -6 or 2 (for example 6 to 0, or 0 to
						// 2) turns with flag true; any other difference uses false.
						int diff = position-oldPosition;
						float[] rotCenter = GeometryAdvanced.getClosestCorner(sourceBox.getRectangle(), getP0());
						float[] rotPoint;
						if ((diff==-6)||(diff==2)){
							rotPoint = GeometryAdvanced.rotate90(rotCenter, getP1(), true);
						}
						else{
							rotPoint = GeometryAdvanced.rotate90(rotCenter, getP1(), false);
						}
						bezierPoints[2] = rotPoint[0];
						bezierPoints[3] = rotPoint[1];
					}
				}

                // Move target handle, it might require a recomputation of some "balancing" handles
				else if (handle.getIndex() == lastPointIndex) {
					moveLastHandle(handle, newPoint);
				}
				
                // Simply move the point
				else {
					bezierPoints[handle.getIndex() * 2] = newPoint[0];
					bezierPoints[handle.getIndex() * 2 + 1] = newPoint[1];
				}
				// Passes the edited array again so the helper follows the new end and control
				// points.
				setBezierPoints(bezierPoints);
			}

			if (handle.getType() == 200) {
				System.out.println("CREATE_CONNECTION_VERTEX");
			}
		}

        // Move the whole element
		else {
			// Dragging the whole curve moves it toward the mouse point, truncated to whole units.
			// Only P1 and P2 are copied back; P0 and P3 stay where they were.
			float[] mousePoint = context.getMousePoint();
			context.invalidate(this);
			bezier.move((int) mousePoint[0], (int) mousePoint[1]);
			bezierPoints[2] = bezier.getX1();
			bezierPoints[3] = bezier.getY1();
			bezierPoints[4] = bezier.getX2();
			bezierPoints[5] = bezier.getY2();	
		}


        // At the end of the move, register this element and its label for update
		if (step == -1) {
			updateElements(context);
		}
	}

	/**
	 * If need to be updated in the diagram display, add it to the context.
	 * @param context The editing context.
	 */
	public void updateElements(EditingContext context) {
		context.invalidate(this);
		((ABDiagram)context.getDiagram()).addElementToUpdate(this);
		updateSubElements(context);
	}

	/**
	 * Update sub elements of this element, and add them to the update list in context if they 
	 * need update in diagram when editing context is terminated.
	 *
	 * @param context the editing context in progress
	 */
	private void updateSubElements(EditingContext context) {
		// Update attached condition label
		for (Element elt : context.getDiagram().getElements()) {
			if (elt instanceof TransitionLabelElement) {
				// Only the first label whose parent is this transition is handled.
				if (((TransitionLabelElement)elt).getParent() == this) {
					context.invalidate(elt);
					// Relocate relatively to middle point
					if (savedMiddlePoint != null) {
						// The label moves by as much as the middle point moved since the last
						// save. Saved (100, 50) and current (120, 45) shift it by (20, -5).
						// Without a saved middle point it stays put. It is invalidated before and
						// after, so both its old and new places are repainted.
						float refPoint[] = getMiddlePoint();
						float labelPoint[] = ((TransitionLabelElement)elt).getPoint();
						Geometry.translatePointsBy(labelPoint, refPoint[0] - savedMiddlePoint[0], refPoint[1] - savedMiddlePoint[1]);
					}
					context.invalidate(elt);
					((ABDiagram)context.getDiagram()).addElementToUpdate((TransitionLabelElement)elt);
					break;
				}
			}
		}
	}

	/**
	 * Move the target handle of the link, adjusting the neighbouring control point.
	 * @param handle Handle to move.
	 * @param newPoint Position of the point to move.
	 */
	protected void moveLastHandle(Handle handle, float[] newPoint) {
		float oldP3[] = getP3();
		int oldPosition = Geometry.positionOfPointRelativeToRectangle(oldP3, targetBox.getRectangle());
		
		// project the new point on the target box
		Geometry.projectPointOnRectangle(newPoint, getTargetBox().getRectangle());
		// For handle index 3, x goes to 6 and y to 7. The neighbouring control point P2 is at 4
		// and 5, hence index*2-2 and index*2-1 below.
		bezierPoints[handle.getIndex() * 2] = newPoint[0];
		bezierPoints[handle.getIndex() * 2 + 1] = newPoint[1];
		int position = Geometry.positionOfPointRelativeToRectangle(getP3(), targetBox.getRectangle());
		
		// Same side, move Shoulder
		if (oldPosition == position) {
			if ((position == 6) || (position == 2)) {
				float dx = bezierPoints[handle.getIndex() * 2] - oldP3[0];
				bezierPoints[handle.getIndex() * 2 - 2] += dx;
			}
			else{
				float dy = bezierPoints[handle.getIndex() * 2 + 1] - oldP3[1];
				bezierPoints[handle.getIndex() * 2 - 1] += dy;
			}
		}
		
		// Not same side, position the shoulder in the resulting corner
		else{
			// When the side changed, P2 is turned about the box corner nearest the new P3, with
			// the same flag rule as for the source.
			int diff = position-oldPosition;
			float[] rotCenter = GeometryAdvanced.getClosestCorner(targetBox.getRectangle(), getP3());
			float[] rotPoint;
			if ((diff==-6)||(diff==2)){
				rotPoint = GeometryAdvanced.rotate90(rotCenter, getP2(), true);
			}
			else{
				rotPoint = GeometryAdvanced.rotate90(rotCenter, getP2(), false);
			}
			bezierPoints[4] = rotPoint[0];
			bezierPoints[5] = rotPoint[1];
		}
	}

	/**
	 * Set the points defining the link.
	 * @param polyline The array of points coordinates.
	 */
	public void setBezierPoints(float[] polyline) {
		// Keeps the passed array itself, not a copy, so later writes to it change this transition.
		bezierPoints = polyline;
		bezier.initBezierPoints(polyline);
	}

	/**
	 * Return the points defining the link.
	 * @return The array of coordinates of points defining the link.
	 */
	public float[] getBezierPoints() {
		return bezierPoints;
	}

	/**
	 * Return the points taking into account a potential arrow.
	 * @return The array of coordinates of points defining the link.
	 */
	public float[] getCorrectedBezierPoints(float[] aPolyline, int direction) {
		// Works on a copy and leaves the passed array as is. The array must hold at least 8
		// values: x then y for P0 to P3. For direction 4 and an end x of 100, the copy ends at x
		// 91. That is ARROW_WIDTH less 1, so the curve reaches one unit into the arrow box.
		float[] correctedPolyline = aPolyline.clone();
		// Account for an arrow
		if (direction == 6) {
			correctedPolyline[7] = aPolyline[7] - ARROW_WIDTH + 1;
		}
		if (direction == 0) {
			correctedPolyline[6] = aPolyline[6] + ARROW_WIDTH - 1;
		}
		if (direction == 2) {
			correctedPolyline[7] = aPolyline[7] + ARROW_WIDTH - 1;
		}
		if (direction == 4) {
			correctedPolyline[6] = aPolyline[6] - ARROW_WIDTH + 1;
		}
		return correctedPolyline;
	}
 
	/**
	 * Return the source point of the curve.
	 * @return The source point, it cannot be null.
	 */
	public float[] getP0() {
		return Polyline.getPoint(bezierPoints, 0);
	}

	/**
	 * Return the point of the first handle.
	 * @return The first handle, it cannot be null.
	 */
	public float[] getP1() {
		return Polyline.getPoint(bezierPoints, 1);
	}

	/**
	 * Return the point of the second handle.
	 * @return The second handle, it cannot be null.
	 */
	public float[] getP2() {
		return Polyline.getPoint(bezierPoints, 2);
	}

	/**
	 * Return the point of the third handle.
	 * @return The third handle, it cannot be null.
	 */
	public float[] getP3() {
		return Polyline.getPoint(bezierPoints, 3);
	}

	/**
	 * Set the visibility of the element.
	 * @param isVisible True if the element is visible.
	 */
	@Override
	public void setVisible(boolean isVisible){
		visible = isVisible;
	}

	/**
	 * @return True if the element is visible.
	 */
	@Override
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Return the reference Point used to place the link label;
	 * @return the reference Point used to place the link label;
	 */
	public float[] getReferencePoint() {
		// For four points, (n-1)/2 is 1, so the reference point is the control point P1.
		int n = Geometry.numPoints(bezierPoints);
		return Geometry.getPoint(bezierPoints, (n-1)/2);
	}

	/**
	 * Get the actions proposed to the users on mouse right-clicks.
	 * @param context The editing context additional informations like the object currently selected.
	 * @return The actions.
	 */
	public List<Action> getActions(EditingContext context) {
		List<Action> actions = new ArrayList<Action>();
		actions.add(editAction(context, true));
		actions.add(relocateAction(context));
		actions.add(deleteAction(context));
		return actions;
	}

	/** 
	 * Action allowing user to set a condition, with formalization assistance integrated 
	 * @param context The editing context.
	 * @return The action.
	 */
	protected Action editAction(EditingContext context, boolean onLabel) {
		int styleMenu = (onLabel ? 11 : 3);
		return new Action.Stub("Edit", null, styleMenu) {

			public void run() {
				// Compute the middle point of this element for further relocation
				saveMiddlePoint();
				// Edit label
				editTransitionDialog(context);
				// Uses the middle point saved before the dialog to shift the label.
				updateElements(context);
			}
		};
	}

	/**
	 * Action recomputing the location of the transition.
	 * @param context The editing context.
	 * @return The action.
	 */
	protected Action relocateAction(EditingContext context) {
		return new Action.Stub("Relocate", null, 19) {

			public void run() {
				StateMachineDiagram30 smDgrm = (StateMachineDiagram30) context.getDiagram();
				// Compute the middle point of this element for further relocation
				saveMiddlePoint();
				// Bounds before relocation
				float[] rect1 = new float[]{0f, 0f, 0f, 0f};
				// Bounds before and after relocation are merged and invalidated, so both the old
				// and the new curve area are repainted.
				Geometry.computeBoundingRectangle(getBezierPoints(), rect1);
				// Relocate
				HashMap <String, List<ABTransition>> transitionsDictionaryByLinkedStates = smDgrm.getTransitionsDictionaryByLinkedStates();
				smDgrm.relocateTransition(getABTransition(), context, transitionsDictionaryByLinkedStates);
				// Rectangle containing both the old and the new location
				float[] rect2 = new float[]{0f, 0f, 0f, 0f};
				Geometry.computeBoundingRectangle(getBezierPoints(), rect2);
				Geometry.rectangleMergeWithRectangle(rect1, rect2);
				context.invalidateRectangle(rect1);
				updateElements(context);
			}
		};
	}

	/**
	 * Action for deletion of this feature.
	 * @param context The editing context.
	 * @return the action for deletion of features.
	 */
	protected Action deleteAction(EditingContext context) {
		return new Action.Stub("Delete", null, 19) {

			public void run() {
				ABDiagram diagram = (ABDiagram) context.getDiagram();
				// The model object is removed first. EcoreUtil.delete also removes references to
				// it within its resource set; the diagram element is then queued for removal.
				EcoreUtil.delete(getModel());
				diagram.addElementToRemove(TransitionElement.this);
			}
		};
	}

	/**
	 * Shared by every transition and every dialog. It holds the position in modeManagerIBs of the
	 * last chosen behaviour, or -1. Being an index, it names the same behaviour only while that
	 * list is built in the same order.
	 */
	static int internalBehaviorIndex = -1;

	protected void editTransitionDialog(final EditingContext context){
		DialogToolkit dialogUtil = new DialogToolkit(){
		};
		StateMachineDiagram30 dgrm = ((StateMachineDiagram30)context.getDiagram());
		ABStateMachineEntityManager smManager = dgrm.getEditor().getStateMachineManager(dgrm.getStateMachine());
		ModeManagersControl modeManagersControl = dgrm.getEditor().getModeManagersControl();

		// Events and runnables of the mode manager(s)
		List<RTEEvent> modeManagerEvents = new ArrayList<RTEEvent> ();
		List<RunnableEntity> modeManagerRunnables = new ArrayList<RunnableEntity> ();
		// Get the ModeManager if simple, or the atomic modeManagers if composition
		List<AtomicSoftwareComponentType> atomicModeManagers = new ArrayList<AtomicSoftwareComponentType> ();
		if (dgrm.getModeManager() instanceof CompositionType) {
			atomicModeManagers.addAll(modeManagersControl.getRelatedAtomicModeManagers((CompositionType)dgrm.getModeManager()));
		}
		else {
			atomicModeManagers.add((AtomicSoftwareComponentType)dgrm.getModeManager());
		}
		// With no atomic mode manager there is nothing to pick from, and the dialog is not opened.
		if (atomicModeManagers.isEmpty()) {
			return;
		}
		List<InternalBehavior> modeManagerIBs = new ArrayList<InternalBehavior>();
		for (AtomicSoftwareComponentType atomicMM:atomicModeManagers) {
			List<InternalBehavior> internalBehaviors = AtomicSoftwareComponentType_ExtendedApi.getInternalBehaviors(atomicMM);
			modeManagerIBs.addAll(internalBehaviors);
			for (InternalBehavior ib:internalBehaviors) {
				modeManagerEvents.addAll(ib.getEvents());
				modeManagerRunnables.addAll(ib.getRunnables());
			}
		}

		final ChoiceField<InternalBehavior> fModeManagerIB = new ChoiceField<InternalBehavior> ("Mode Manager filter", null, modeManagerIBs) {
			@Override
			public String getText(InternalBehavior element) {
				return (IdentifiableUtil30.getNameAndPath(element.getComponent())+" (IB: "+element.getShortName()+")");
			}
		};
		fModeManagerIB.setOptional(true);
		fModeManagerIB.setTooltip("If the ModeManager is a composition, can choose among its atomic components.\nNote: if several InternalBehaviors are assigned to the same atomic component, the atomic component\n"+
				"is presented several times with the different InternalBehaviors.");
		// The remembered behaviour is preselected only for a transition that already has an
		// action.
		if (model.getAction() != null) {
			if (internalBehaviorIndex >=0) {
				// An index beyond the current list makes get throw. The remembered choice is then
				// dropped instead of failing the dialog.
				try {
					fModeManagerIB.setValue(modeManagerIBs.get(internalBehaviorIndex));
				} catch (Exception e) {
					internalBehaviorIndex = -1;
				}
			}
		}

		final DynamicChoiceField<RTEEvent> fModeManagerEvent = new DynamicChoiceField<RTEEvent>("RTE Event filter") {
			@Override
			public String getText(RTEEvent element) {
				return PrintService.instance.print(element);
			}

			protected List<RTEEvent> getDynamicValueRange() {	
				List<RTEEvent> result = new ArrayList<RTEEvent>();
				if (fModeManagerIB.getValue() != null) {
					for (RTEEvent evt:modeManagerEvents) {
						if (evt.getInternalBehavior() == fModeManagerIB.getValue()) {
							result.add(evt);
						}
					}
					return result;
				}
				else{
					result.addAll(modeManagerEvents);
					return result;
				}
			}
		}.refreshFor(fModeManagerIB);
		fModeManagerEvent.setOptional(true);
		fModeManagerEvent.setTooltip("An event received by the ModeManager.\n" +
				"If precised, the runnable context is deduced, and the precised event\n"+
				"will be kept as an information in the diagram, but cannot be exploited\n"+
				"as the runnable cannot know it.");
		if (model.getAction() != null) {
			if (model.getAction().getTrigger() != null) {
				fModeManagerEvent.setValue(model.getAction().getTrigger());
			}
		}

		final DynamicChoiceField<RunnableEntity> fModeManagerRunnable = new DynamicChoiceField<RunnableEntity>("Runnable context") {
			@Override
			public String getText(RunnableEntity element) {
				return PrintService.instance.print(element);
			}

			protected List<RunnableEntity> getDynamicValueRange() {	
				List<RunnableEntity> result = new ArrayList<RunnableEntity>();
				// With an event chosen, the only choice is the runnable that event starts,
				// whatever behaviour is selected. With only a behaviour chosen, the choices are
				// its runnables. With neither, they are all runnables of the mode managers.
				if ((fModeManagerIB.getValue() != null) || (fModeManagerEvent.getValue() != null)) {
					if (fModeManagerEvent.getValue() == null) {
						for (RunnableEntity run:modeManagerRunnables) {
							if (run.getInternalBehavior() == fModeManagerIB.getValue()) {
								result.add(run);
							}
						}
						return result;
					} else {
						result.add(fModeManagerEvent.getValue().getStartOnEvent());
					}
				}
				else{
					result.addAll(modeManagerRunnables);
				}
				return result;
			}
		}.refreshFor(fModeManagerIB).refreshFor(fModeManagerEvent);
		fModeManagerRunnable.setOptional(true);
		fModeManagerRunnable.addAction(new Action.Stub("New...", null, 4) {
			@Override
			public int getVisibility() {
				// The new runnable is created in the selected behaviour, so the action is offered
				// only once one is chosen.
				if (fModeManagerIB.getValue() != null) {
					return 1;
				}
				else {
					return 3;
				}
			}
			public void run() {
				RunnableEntity newRunnableEntity = RunnableEntity_ExtendedApi.createRunnableEntity(fModeManagerIB.getValue());
				fModeManagerRunnable.setValue(newRunnableEntity);
			}
		});
		fModeManagerRunnable.setTooltip("The runnable of the current ModeManager (or of an atomic component under it if it is a composition ModeManager)\n" +
				"in which the condition code will be found");
		RunnableEntity initialRunnable = null;
		if (model.getAction() != null) {
			if (model.getAction().getTask() != null) {
				initialRunnable = model.getAction().getTask();
				fModeManagerRunnable.setValue(initialRunnable);
			}
		}

		String txt = "";
		if (model.getAction() != null) {
			if (model.getAction().getGuard() != null) {
				if (model.getAction().getGuard().getCode() != null) {
					if (model.getAction().getGuard().getCode().length() > 0) {
						txt = model.getAction().getGuard().getCode();
					}
				}
			}
		}
		TextField fGuard = new TextField("Condition (free text)", txt);
		fGuard.setMultiLine(true);
		fGuard.setTooltip("The condition text enriched with selected elements below will be generated as a comment in the RTE in the specified runnable (context of the transition)");

		// True only when the guard already has context entries. It gates loading of the three
		// condition lists.
		final boolean doInitialize = model.getAction() != null && model.getAction().getGuard() != null && !model.getAction().getGuard().getContext().isEmpty();

		final DynamicListField<DataElementPrototype> fConditionInvolvedData = new DynamicListField<DataElementPrototype>("Condition - involved data") {
			@Override
			public String getText(DataElementPrototype element) {
				return PrintService.instance.print(element);
			}

			// Runs when the runnable changes. Selections the new runnable cannot read are dropped,
			// and with no runnable the list empties.
			protected List<DataElementPrototype> getDynamicValue() {
				List<DataElementPrototype> result = new ArrayList<DataElementPrototype>();
				List<DataElementPrototype> oldValue = getValue();
				RunnableEntity runnable = fModeManagerRunnable.getValue();
				if (runnable != null && oldValue != null) {
					// Copy old value joined with elements defined in the selected runnable
					for (DataElementPrototype dep:getAvailableDataElementPrototypes(runnable)) {
						if (oldValue.contains(dep)) {
							result.add(dep);
						}
					}
					return result;
				}
				else{					
					// Not any runnable precised
					return result;
				}
			}
		}.refreshFor(fModeManagerRunnable);
		fConditionInvolvedData.setMultiple(true);
		fConditionInvolvedData.setTooltip("Select the DataElementPrototype(s) to be tested in the condition");	
		// Stored data elements are loaded only when the transition already has a runnable and a
		// non-empty guard context. Otherwise the list starts empty.
		if ((initialRunnable != null) && doInitialize) {
			List<DataElementPrototype> result = new ArrayList<DataElementPrototype>();
			for (ARObject obj:model.getAction().getGuard().getContext()) {
				if (obj instanceof DataElementPrototype) {
					result.add((DataElementPrototype)obj);
				}
			}
			fConditionInvolvedData.setValue(result);
		}

		new ListFieldStandardActions<DataElementPrototype>(fConditionInvolvedData) {
			public boolean canAdd() {
				if (fModeManagerRunnable.getValue() == null) {
					return false;
				}
				// Compares counts only: adding is allowed while fewer items are selected than the
				// runnable can read.
				if (fConditionInvolvedData.getValue().size() < getAvailableDataElementPrototypes(fModeManagerRunnable.getValue()).size()){
					return true;
				}
				return false;
			}
			public List<DataElementPrototype> addElements() {
				List<DataElementPrototype> eltsList = new ArrayList<DataElementPrototype>(getAvailableDataElementPrototypes(fModeManagerRunnable.getValue()));
				eltsList.removeAll(fConditionInvolvedData.getValue());
				ListField<DataElementPrototype> fListDialog = new ListField<DataElementPrototype>(null, eltsList) {
					@Override
					public String getText(DataElementPrototype element) {
						return PrintService.instance.print(element);
					}
				};
				fListDialog.setMultiple(true);
				// Cancel yields an empty list. Any other exception falls through and returns
				// whatever the selection dialog holds.
				try {
					dialogUtil.openDialog(2, "Select elements to add", new IField[]{fListDialog});
				} catch (Exception e) {
					if (e instanceof OperationCanceledException) {
						return Collections.emptyList();
					}
				}
				return fListDialog.getSelections();
			}
			public boolean canRemove() {
				if (fConditionInvolvedData.getValue().size() > 0) {
					return true;
				}
				return false;
			}
			public void execRemove() {
				List<DataElementPrototype> toRemove = fConditionInvolvedData.getSelections();
				// Removal reaches the guard context in the model at once, not when the dialog is
				// confirmed.
				fConditionInvolvedData.getValue().removeAll(toRemove);
				// Keep model up to date
				if (model.getAction() != null && model.getAction().getGuard() != null) {
					model.getAction().getGuard().getContext().removeAll(toRemove);
				}
				// Sets back the list that was changed in place above.
				fConditionInvolvedData.setValue(fConditionInvolvedData.getValue());
			}
		}.addAddButton().addRemoveButton();
		fConditionInvolvedData.addAction(new Action.Stub("Copy name", null, 4) {
			@Override
			public int getVisibility() {
				return (fConditionInvolvedData.getSelections().size() == 1 ? 1 : 3);
			}
			public void run() {
				String txt = fConditionInvolvedData.getSelection().getShortName();
				StringSelection sel = new StringSelection(txt);
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
			}
		});


		final DynamicListField<InterRunnableVariable> fConditionInvolvedIRVs = new DynamicListField<InterRunnableVariable>("Condition - involved InterRunnableVariable(s)") {
			@Override
			public String getText(InterRunnableVariable element) {
				return PrintService.instance.print(element);
			}

			protected List<InterRunnableVariable> getDynamicValue() {
				List<InterRunnableVariable> result = new ArrayList<InterRunnableVariable>();
				List<InterRunnableVariable> oldValue = getValue();
				RunnableEntity runnable = fModeManagerRunnable.getValue();
				if (runnable != null && oldValue != null) {
					// Copy old value joined with elements defined in the selected runnable
					for (InterRunnableVariable dep:getAvailableIRVs(runnable)) {
						if (oldValue.contains(dep)) {
							result.add(dep);
						}
					}
					return result;
				}
				else{					
					// Not any runnable precised
					return result;
				}
			}
		}.refreshFor(fModeManagerRunnable);
		fConditionInvolvedIRVs.setMultiple(true);
		fConditionInvolvedIRVs.setTooltip("Select the InterRunnableVariable(s) to be tested in the condition");	
		if ((initialRunnable != null) && doInitialize) {
			List<InterRunnableVariable> result = new ArrayList<InterRunnableVariable>();
			for (ARObject obj:model.getAction().getGuard().getContext()) {
				if (obj instanceof InterRunnableVariable) {
					result.add((InterRunnableVariable)obj);
				}
			}
			fConditionInvolvedIRVs.setValue(result);
		}

		new ListFieldStandardActions<InterRunnableVariable>(fConditionInvolvedIRVs) {
			public boolean canAdd() {
				if (fModeManagerRunnable.getValue() == null) {
					return false;
				}
				// Same count-only rule as for data elements, against the runnable's read
				// variables.
				if (fConditionInvolvedIRVs.getValue().size() < getAvailableIRVs(fModeManagerRunnable.getValue()).size()){
					return true;
				}
				return false;
			}
			public List<InterRunnableVariable> addElements() {
				List<InterRunnableVariable> eltsList = new ArrayList<InterRunnableVariable>(getAvailableIRVs(fModeManagerRunnable.getValue()));
				eltsList.removeAll(fConditionInvolvedIRVs.getValue());
				ListField<InterRunnableVariable> fListDialog = new ListField<InterRunnableVariable>(null, eltsList) {
					@Override
					public String getText(InterRunnableVariable element) {
						return PrintService.instance.print(element);
					}
				};
				fListDialog.setMultiple(true);
				try {
					dialogUtil.openDialog(2, "Select elements to add", new IField[]{fListDialog});
				} catch (Exception e) {
					if (e instanceof OperationCanceledException) {
						return Collections.emptyList();
					}
				}
				return fListDialog.getSelections();
			}
			public boolean canRemove() {
				if (fConditionInvolvedIRVs.getValue().size() > 0) {
					return true;
				}
				return false;
			}
			public void execRemove() {
				List<InterRunnableVariable> toRemove = fConditionInvolvedIRVs.getSelections();
				fConditionInvolvedIRVs.getValue().removeAll(toRemove);
				// Keep model up to date
				if (model.getAction() != null && model.getAction().getGuard() != null) {
					model.getAction().getGuard().getContext().removeAll(toRemove);
				}
				fConditionInvolvedIRVs.setValue(fConditionInvolvedIRVs.getValue());
			}
		}.addAddButton().addRemoveButton();
		fConditionInvolvedIRVs.addAction(new Action.Stub("Copy name", null, 4) {
			@Override
			public int getVisibility() {
				return (fConditionInvolvedIRVs.getSelections().size() == 1 ? 1 : 3);
			}
			public void run() {
				String txt = fConditionInvolvedIRVs.getSelection().getShortName();
				StringSelection sel = new StringSelection(txt);
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
			}
		});


		// Control enabling of elements
		fModeManagerRunnable.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Both condition lists take their range from the runnable, so they are enabled
				// only while one is chosen.
				if (fModeManagerRunnable.getValue() == null) {
					fConditionInvolvedData.setEnabled(false);
					fConditionInvolvedIRVs.setEnabled(false);
				}
				else{
					fConditionInvolvedData.setEnabled(true);					
					fConditionInvolvedIRVs.setEnabled(true);
				}
			}
		});

		List<ModeDeclaration> incomingModeInformation = new ArrayList<ModeDeclaration>();
		for(AtomicSoftwareComponentType atom:atomicModeManagers) {
			incomingModeInformation.addAll(getMasterModeDeclarations(atom));
		}
		ListField<ModeDeclaration> fConditionInvolvedStates = new ListField<ModeDeclaration>("Condition - involved states") {
			@Override
			public String getText(ModeDeclaration element) {
				return element.getModeDeclarationGroupForModeDeclarations().getShortName()+" - "+element.getShortName();
			}
		};
		fConditionInvolvedStates.setMultiple(true);
		fConditionInvolvedStates.setTooltip("Select the ModeDeclarations of master ModeManagers that are valid states to cross the transition");	
		List<ModeDeclaration> modesListInit = new ArrayList<ModeDeclaration>();
		// Mode declarations are loaded whenever the guard context is non-empty, whether or not a
		// runnable is set.
		if (doInitialize) {
			for (ARObject obj:model.getAction().getGuard().getContext()) {
				if (obj instanceof ModeDeclaration) {
					modesListInit.add((ModeDeclaration)obj);
				}
			}
		}
		fConditionInvolvedStates.setValue(modesListInit);
		
		new ListFieldStandardActions<ModeDeclaration>(fConditionInvolvedStates) {
			public boolean canAdd() {
				// Count-only rule against all master mode declarations, which may hold duplicates.
				if (fConditionInvolvedStates.getValue().size() < incomingModeInformation.size()) {
					return true;
				}
				return false;
			}
			public List<ModeDeclaration> addElements() {
				List<ModeDeclaration> eltsList = new ArrayList<ModeDeclaration>(incomingModeInformation);
				eltsList.removeAll(fConditionInvolvedStates.getValue());
				ListField<ModeDeclaration> fListDialog = new ListField<ModeDeclaration>(null, eltsList) {
					@Override
					public String getText(ModeDeclaration element) {
						return (element.getModeDeclarationGroupForModeDeclarations().getShortName()+" - "+element.getShortName());
					}
				};
				fListDialog.setMultiple(true);
				try {
					dialogUtil.openDialog(2, "Select elements to add", new IField[]{fListDialog});
				} catch (Exception e) {
					if (e instanceof OperationCanceledException) {
						return Collections.emptyList();
					}
				}
				return fListDialog.getSelections();
			}
			public boolean canRemove() {
				if (fConditionInvolvedStates.getValue().size() > 0) {
					return true;
				}
				return false;
			}
			public void execRemove() {
				List<ModeDeclaration> toRemove = fConditionInvolvedStates.getSelections();
				fConditionInvolvedStates.getValue().removeAll(toRemove);
				// Keep model up to date
				if (model.getAction() != null && model.getAction().getGuard() != null) {
					model.getAction().getGuard().getContext().removeAll(toRemove);
				}
				fConditionInvolvedStates.setValue(fConditionInvolvedStates.getValue());
			}
		}.addAddButton().addRemoveButton();


		// If openDialog throws, as the add dialogs below expect it to on cancel, none of the model
		// updates that follow run. Removals made with the Remove buttons have already reached the
		// model by then.
		dialogUtil.openDialog(0, "Edit Transition", new IField[]{fModeManagerIB, fModeManagerEvent, fModeManagerRunnable, 
				fGuard, fConditionInvolvedData, fConditionInvolvedIRVs, fConditionInvolvedStates});
		// An action is created even when every field is left empty, so confirming the dialog
		// always leaves the transition with an action.
		if(model.getAction()==null){
			model.setAction(smManager.createABStateMachineAction());
		}

		if (fModeManagerEvent.getValue() != null) {
			model.getAction().setTrigger(fModeManagerEvent.getValue());
		}
		else{
			model.getAction().setTrigger(null);
		}

		if (fModeManagerRunnable.getValue() != null) {
			model.getAction().setTask(fModeManagerRunnable.getValue());
		}
		else{
			model.getAction().setTask(null);
		}

		if (fModeManagerIB.getValue() != null) {
			internalBehaviorIndex = modeManagerIBs.indexOf(fModeManagerIB.getValue());
		}
		else{
			internalBehaviorIndex = -1;
		}

		// Empty condition text drops the whole guard, including its context list. The block below
		// then creates a fresh guard, with no code, if any involved element is still selected.
		if (fGuard.getValue() != null && fGuard.getValue().length() > 0) {
			if(model.getAction()==null){
				model.setAction(smManager.createABStateMachineAction());
			}
			if (model.getAction().getGuard()==null){
				model.getAction().setGuard(AutosarStateMachine3xFactory.eINSTANCE.createABActionCondition());
			}
			model.getAction().getGuard().setCode(fGuard.getValue());
		}
		else{
			if (model.getAction()!=null){
				model.getAction().setGuard(null);	
			}
		}
		if (!fConditionInvolvedData.getValue().isEmpty() || !fConditionInvolvedIRVs.getValue().isEmpty() || !fConditionInvolvedStates.getValue().isEmpty()) {
			if(model.getAction()==null){
				model.setAction(smManager.createABStateMachineAction());
			}
			if (model.getAction().getGuard()==null){
				model.getAction().setGuard(AutosarStateMachine3xFactory.eINSTANCE.createABActionCondition());
			}
			// The context list is rebuilt from scratch in a fixed order: data elements, then
			// inter-runnable variables, then mode declarations. On load each list picks its
			// entries back out by type, so this order carries no meaning.
			model.getAction().getGuard().getContext().clear();
			model.getAction().getGuard().getContext().addAll(fConditionInvolvedData.getValue());
			model.getAction().getGuard().getContext().addAll(fConditionInvolvedIRVs.getValue());
			model.getAction().getGuard().getContext().addAll(fConditionInvolvedStates.getValue());
		}
		else if (model.getAction() != null && model.getAction().getGuard() != null) {
			model.getAction().getGuard().getContext().clear();
		}
	}

	/**
	 * Collects mode declarations from every mode group on required sender-receiver ports. Groups
	 * without a type are skipped, and a declaration reached through several ports appears several
	 * times.
	 */
	private List<ModeDeclaration> getMasterModeDeclarations(AtomicSoftwareComponentType atom) {
		List<ModeDeclaration> result = new ArrayList<ModeDeclaration>();
		for (PortPrototype port:atom.getPorts()) {
			if (port instanceof RPortPrototype) {
				RPortPrototype rport = (RPortPrototype)port;
				if (rport.getRequiredInterface() instanceof SenderReceiverInterface) {
					SenderReceiverInterface sri = (SenderReceiverInterface)rport.getRequiredInterface();
					for (ModeDeclarationGroupPrototype mdgp:sri.getModeGroups()) {
						if (mdgp.getType() != null) {
							result.addAll(mdgp.getType().getModeDeclarations());
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public SConnector createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSConnector();
	}

	@Override
	public void updateAdminData(SConnector element) {
		// Only the points and visibility are written back. Highlight and the saved points are not
		// kept.
		element.setLocation(Utils.writePosition(bezierPoints));
		element.setVisible(visible);
	}

	@Override
	public void refreshDisplay(SConnector element) {
		bezierPoints = Utils.readPosition(element.getLocation());
		// Keeps the helper in step with the points just read.
		bezier.initBezierPoints(bezierPoints);
		visible = element.isVisible();
		// A hidden transition also loses its highlight, so display skips it until highlight is set
		// again.
		if (!visible) {
			highlight = false;
		}
	}

	/** 
	 * Transitions can always be deleted.
	 * @return true, because a transition can always be deleted. 
	 */
	public boolean canBeDeleted() {
		return true;
	}

	/**
	 * Color used for the bezier curve of the element.
	 * @return The color used for the bezier curve of the element.
	 */
	public RGB getColor(){
		return ConfigSetting30.BEZIER_COLOR;
	}

	private List<DataElementPrototype> getAvailableDataElementPrototypes(RunnableEntity runnable) {
		List<DataElementPrototype> result = new ArrayList<DataElementPrototype>();
		// From data reads
		for (DataReadAccess dra:runnable.getDataReadAccess()) {
			// Each prototype is listed once: data reads first, then receive points.
			DataElementPrototype dep = dra.getDataElement().getDataElementPrototype();
			if (!result.contains(dep)) {
				result.add(dep);
			}
		}
		// From data receive points
		for (DataReceivePoint drp:runnable.getDataReceivePoints()) {
			DataElementPrototype dep = drp.getDataElement().getDataElementPrototype();
			if (!result.contains(dep)) {
				result.add(dep);
			}
		}
		return result;
	}

	protected List<InterRunnableVariable> getAvailableIRVs(RunnableEntity runnable){
		// Returned as a new list, so callers can add or remove entries without touching the
		// runnable.
		return new ArrayList<InterRunnableVariable>(runnable.getReadVariables());
	}
}
