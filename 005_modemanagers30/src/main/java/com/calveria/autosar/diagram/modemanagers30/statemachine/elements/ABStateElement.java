/*
 * Draws one state of a mode state machine as a rounded box labelled with its mode declaration's
 * short name, and lets the user move it, resize it and connect it to other states. Its rectangle
 * array {left, top, right, bottom} is the shared state. Display, hit testing, handles and bounds
 * all read it, and move rewrites it in place. Move then shifts the action elements inside the
 * state, the initial transition and the transition ends so they follow the box. Dragging from the
 * border is handled by dragTransition instead, which creates a transition on release. Context-menu
 * actions edit the underlying mode declarations, and updateAdminData and refreshDisplay copy
 * layout and look to and from the persisted SElement.
 */
package com.calveria.autosar.diagram.modemanagers30.statemachine.elements;

import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.modedeclaration.ModeActivationKind;
import autosar3x.swcomponent.modedeclaration.ModeDeclaration;
import autosar3x.swcomponent.portinterface.ModeDeclarationGroupPrototype;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.ModeSwitchEvent;

import autosarStateMachine3x.ABState;
import autosarStateMachine3x.ABStateMachine;
import autosarStateMachine3x.ABStateMachineAction;
import autosarStateMachine3x.ABTransition;
import autosarStateMachine3x.AutosarStateMachine3xFactory;

import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common30.ui.treeitems.UiUtil;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.modemanagers30.bezier.Bezier;
import com.calveria.autosar.diagram.modemanagers30.editor.ModeManagersControl;
import com.calveria.autosar.diagram.modemanagers30.statemachine.StateMachineDiagram30;
import com.calveria.autosar.diagram.modemanagers30.utils.ConfigSetting30;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.eclipse.dialogs.TextField;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.diagrams.displayable.FeedbackLine;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;
import com.calveria.swt.graphics.TextFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public class ABStateElement extends
	ABStateMachineElement<SElement, ABState> implements Element,
	BoxElement {
    /**
     * Tolerance for hit tests: the rectangle is grown by this amount, or shrunk by it for the
     * inner test. With 2, a point up to 2 units outside an edge still hits.
     */
    private static int DELTA_HIT = 2;
    /**
     * Held by reference: setRectangle and setPoints store the given array itself, and move mutates
     * it in place, so anyone holding the same array sees every change.
     */
    private float[] rectangle;
    /**
     * When true, display draws the state even if it is hidden, and adds a thick outline around it.
     */
    private boolean highlight = false;

    /**
     * Loaded lazily on the first display call and kept afterwards.
     */
    private Image image = null;

    public Image getImage() {
	return image;
    }

    /**
     * Creates the element for the given state.
     * 
     * @param modelElt
     */
    public ABStateElement(ABState modelElt) {
	// The rectangle stays null until setRectangle, setPoints or refreshDisplay supplies one, and
	// most methods dereference it.
	this.model = modelElt;
	properties = getDefaultProperties();
    }

    @Override
    public ABState getModel() {
	return model;
    };

    public float[] getPoints() {
	return getRectangle();
    }

    public void getBounds(float[] boundingRectangle,
	    DisplayingContext context) {
	// The bounds are the box plus a margin of 4 on each axis. For example, {10,10,110,60} becomes
	// {6,6,114,64}.
	Geometry.copyPoints(getRectangle(), boundingRectangle);
	Geometry.expandRectangle(boundingRectangle, 4, 4);
    }

    public void display(GC gc, DisplayingContext context) {
	// Font and colours are captured so the end of the method can restore them whether or not
	// anything was drawn.
	Font oldFont = gc.getFont();
	Color oldColor = gc.getForeground();
	Color oldBackground = gc.getBackground();

	if (image == null) {
	    image = context.getResources().getImage(
		    "/icons/status/ComponentPrototype.gif");
	}
	// A state that is neither visible nor highlighted draws nothing. A hidden but highlighted one
	// is drawn with alpha 100 so it shows faintly.
	if (isVisible() || isHighlight()) {

	    if (!isVisible() && isHighlight()) {
		gc.setAlpha(100);
	    }
	    gc.setBackground(context.getResources().getColor(
		    ConfigSetting30.SWC_STATE_BKG_COLOR));
	    // Corner arcs are 20 by 20 and use the state background colour set just above.
	    DrawingKit.drawRoundRectangle(gc, getRectangle(), 20, 20, false);

	    gc.setForeground(context.getResources().getSystemColor(9));
	    gc.getLineWidth();

	    // Text and the title line are clipped to the box so long names cannot spill out. The saved
	    // clipping is restored before the highlight outline, so that outline is not cut by the box
	    // edges.
	    Rectangle clipping = gc.getClipping();
	    Utils.modifyCliping(gc, new Rectangle(Math.round(rectangle[0]), //
		    Math.round(rectangle[1]), //
		    Math.round(rectangle[2] - rectangle[0]), //
		    Math.round(rectangle[3] - rectangle[1]))); //

	    if (properties.getFontData() != null)
		gc.setFont(context.getResources().getFont(
			properties.getFontData()));
	    if (properties.getTextColor() != null)
		gc.setForeground(context.getResources().getColor(
			properties.getTextColor()));
	    // The text width leaves 20 units of padding and never goes negative. For example, a box
	    // from x=10 to x=110 gives 80.
	    float width = Math.max(rectangle[2] - rectangle[0] - 20, 0);
	    String shortName = model.getModeDeclaration().getShortName();
	    // A mode declaration without a short name is still labelled, with "?".
	    if (shortName == null) {
		shortName = "?";
	    }
	    List<DrawingKit.TextLine> paragraph = new TextFormatter(gc).formatText(
		    shortName, (int) width);
	    // Lines are centred on the box's horizontal middle, start 5 below the top edge and are
	    // spaced one font height plus 3 apart.
	    DrawingKit.drawParagraph(gc, paragraph,
		    (rectangle[0] + rectangle[2]) / 2,
		    rectangle[1] + 5,
		    6,
		    properties.getFontData().height + 3,
		    true);
	    // The title separator spans the full width, 20 units below the top edge.
	    float[] titleLine = { rectangle[0], rectangle[1] + 20, rectangle[2],
		    rectangle[1] + 20 };
	    DrawingKit.displayPolyline(gc, titleLine);
	    gc.setClipping(clipping);

	    if (isHighlight()) {
		gc.setForeground(context.getResources().handleColor);
		gc.setLineWidth(5);
		DrawingKit.drawRectangle(gc, getRectangle(), true);
	    }
	}
	gc.setFont(oldFont);
	gc.setForeground(oldColor);
	gc.setBackground(oldBackground);
    }

    /**
     * At level 0 a point hits anywhere inside the box grown by DELTA_HIT, and a rectangle hits if
     * it overlaps the box. At levels 1 and 2 only the border band hits: inside the grown box but
     * not inside the box shrunk by DELTA_HIT. For box {0,0,100,50}, point (50,1) lies outside the
     * inner box {2,2,98,48} and hits, while (50,25) does not. Other levels, and a rectangle at
     * levels 1 or 2, add nothing.
     */
    public void hitTesting(float[] detectionPoint,
	    float[] detectionRectangle, int confidenceLevel,
	    List<Element> resultList, EditingContext context) {

	if (confidenceLevel == 0) {
	    if (detectionPoint != null) {
		float[] rect = getRectangle().clone();
		Geometry.expandRectangle(rect, DELTA_HIT, DELTA_HIT);
		if (Geometry.rectangleContainsPoint(rect, detectionPoint)) {
		    resultList.add(this);
		}
	    } else if (detectionRectangle != null) {
		if (Geometry.rectangleIntersectsRectangle(this.getRectangle(),
			detectionRectangle)) {
		    resultList.add(this);
		}
	    }

	} else if ((confidenceLevel == 2 || //
		confidenceLevel == 1)) {
	    if (detectionPoint != null) {
		float[] rect = getRectangle().clone();
		Geometry.expandRectangle(rect, DELTA_HIT, DELTA_HIT);
		float[] smallRectangle = getRectangle().clone();
		Geometry.expandRectangle(smallRectangle, -DELTA_HIT, -DELTA_HIT);
		if (Geometry.rectangleContainsPoint(rect, detectionPoint) //
			&& !Geometry.rectangleContainsPoint(smallRectangle,
				detectionPoint)) {

		    resultList.add(this);
		}
	    }
	}
    }

    public boolean hitTesting(float[] detectionPoint,
	    float[] detectionRectangle, EditingContext context) {
	// Same test as confidence level 0 of the list-filling variant, but it returns the answer
	// instead of adding to a list.
	if (detectionPoint != null) {
	    float[] rect = getRectangle().clone();
	    Geometry.expandRectangle(rect, DELTA_HIT, DELTA_HIT);
	    return Geometry.rectangleContainsPoint(rect, detectionPoint);
	} else if (detectionRectangle != null) {
	    return Geometry.rectangleIntersectsRectangle(this.getRectangle(),
		    detectionRectangle);
	}
	return false;
    }

    /**
     * Display a dragging feedback when the mouse hovers the element border,
     * unless a handle of the selected element lies there.
     * 
     * @see Element#getSelectionFeedback(int,
     *      java.util.List, EditingContext)
     */
    @Override
    public void getSelectionFeedback(int confidenceLevel,
	    List<Displayable> result, EditingContext context) {
	// Level 1 is the border band found by hitTesting. The projected point becomes the start of a
	// drag connector unless it lies within squared distance 5 (about 2.2 units) of a handle of
	// this element while the element is selected. Feedback is only added when the context reports
	// destination kind 0. Other levels use the superclass behaviour.
	if (confidenceLevel == 1) {
	    float[] point = context.getMousePoint();
	    // Project point on the nearest rectangle edge
	    Geometry.projectPointOnRectangle(point, getRectangle());

	    // Avoid covering a handle
	    boolean doAdd = true;
	    if (context.getSelectedElements().contains(this)) {
		for (Handle handle : getHandles(context)) {
		    float[] point2 = handle.getPoint(context);
		    if (Geometry.distanceSquared(point, point2) < 5) {
			doAdd = false;
			break;
		    }
		}
	    }

	    if (doAdd && context.getDestinationKind() == 0) {
		result.add(new DragConnectorFeedback(this, point));
	    }
	} else {
	    super.getSelectionFeedback(confidenceLevel, result, context);
	}
    }

    public List<Handle> getHandles(EditingContext context) {
	// Handles are rebuilt from the current rectangle on each call. Their indices are what move
	// later passes to moveRectanglePointTo.
	List<Handle> handles = ABSimpleHandle.createRectangleHandles(this,
		getRectangle(), true, true);
	return handles;
    }

    public void move(Handle handle, float[] newPoint, int movingStage,
	    EditingContext context) {
	// A DragConnectorFeedback handle means the user is dragging out a new transition from the
	// border. A null handle means a whole-body move, and any other handle means a resize.
	if (!(handle instanceof DragConnectorFeedback)) {

	    // The grid is applied to newPoint before use. The old rectangle copy is needed afterwards
	    // for every delta and scale factor below.
	    context.applyGrid(newPoint);
	    float[] oldRectangle = Geometry.copyPoints(rectangle);

	    // Invalidating before and after the change repaints both the old area and the new area.
	    context.invalidate(this);
	    if (handle == null) {
		// The translation puts the top-left corner on newPoint. For example, {10,10,110,60} with
		// newPoint (30,40) gives dx 20, dy 30 and becomes {30,40,130,90}.
		Geometry.translatePointsBy(rectangle, newPoint[0]
			- rectangle[0], newPoint[1] - rectangle[1]);
	    } else {
		// A resize moves the handle's corner or edge to the point, but never below the minimum
		// size that keeps the inner actions covered.
		float[] minimum = getMinimumSize(context);
		Geometry.moveRectanglePointTo(rectangle, newPoint[0],
			newPoint[1], handle.getIndex(), minimum[0],
			minimum[1]);
	    }
	    context.invalidate(this);

	    // moving action in state
	    List<ActionInStateElement> actionElts = new ArrayList<ActionInStateElement>();
	    ABStateMachineAction action;
	    ActionInStateElement actionElement;
	    for (Iterator iterator = getModel()
		    .getActions().iterator(); iterator.hasNext();) {
		action = (ABStateMachineAction) iterator.next();
		actionElement = (ActionInStateElement) context
			.getDiagram().findElement(
				ActionInStateElement.class,
				action);
		if (actionElement != null) {
		    actionElts.add(actionElement);
		}
	    }

	    for (Iterator<ActionInStateElement> actionElt2 = actionElts
		    .iterator(); actionElt2
		    .hasNext();) {
		actionElement = actionElt2.next();
		context.invalidate(actionElement);
		// Both points follow the top-left shift only. Resizing with a bottom or right handle gives
		// a zero delta, so the actions stay put, and each moved action is recorded as touched.
		Geometry.translatePointsBy(actionElement.getPoint(),
			getRectangle()[0] - oldRectangle[0], getRectangle()[1]
				- oldRectangle[1]);
		Geometry.translatePointsBy(actionElement.getPoint2(),
			getRectangle()[0] - oldRectangle[0], getRectangle()[1]
				- oldRectangle[1]);
		context.invalidate(actionElement);
		context.getTouchedElements().add(actionElement);
	    }

	    // translate start transitions
	    if ((getModel().getInitialAction() != null)
		    && (!getModel().getInitialAction().isEmpty())) {
		// Only the first initial action's element is adjusted. Its end p3, classified against the
		// old rectangle, picks the driving corner: position codes 6 and 4 follow the top-left
		// shift, and any other code follows the bottom-right shift. A pure move shifts both
		// corners equally, so the choice matters only on resize.
		InitialTransitionElement initialTransElement;
		action = (ABStateMachineAction) (getModel().getInitialAction()
			.get(0));
		initialTransElement = (InitialTransitionElement) context
			.getDiagram().findElement(
				InitialTransitionElement.class,
				action);
		context.invalidate(initialTransElement);
		initialTransElement.getBezierPoints();
		float[] p0 = initialTransElement.getP0();
		float[] p1 = initialTransElement.getP1();
		float[] p2 = initialTransElement.getP2();
		float[] p3 = initialTransElement.getP3();
		int position = Geometry.positionOfPointRelativeToRectangle(p3,
			oldRectangle);
		if ((position != 6)
			&& (position != 4)) {
		    float dx = getRectangle()[2] - oldRectangle[2];
		    float dy = getRectangle()[3] - oldRectangle[3];
		    Geometry.translatePointsBy(p3, dx, dy);
		    Geometry.translatePointsBy(p2, dx, dy);
		    Geometry.translatePointsBy(p1, dx, dy);
		    Geometry.translatePointsBy(p0, dx, dy);
		} else {
		    float dx = getRectangle()[0] - oldRectangle[0];
		    float dy = getRectangle()[1] - oldRectangle[1];
		    Geometry.translatePointsBy(p3, dx, dy);
		    Geometry.translatePointsBy(p2, dx, dy);
		    Geometry.translatePointsBy(p1, dx, dy);
		    Geometry.translatePointsBy(p0, dx, dy);
		}
		// The four moved control points are packed back as x,y pairs in order p0 to p3.
		initialTransElement
			.setBezierPoints(new float[] { p0[0], p0[1],
				p1[0], p1[1], p2[0], p2[1], p3[0], p3[1] });
		context.invalidate(initialTransElement);
		context.getTouchedElements().add(initialTransElement);
	    }

	    // This transform keeps x as is and scales y by the new height over the old height, mapping
	    // rectangle point 5 of the old box onto point 5 of the new one. For example, a height
	    // going from 50 to 100 gives factor 2.
	    float[] transformationNS = Transformation
		    .newTransformation(
			    1,
			    (rectangle[3] - rectangle[1])
				    / (oldRectangle[3] - oldRectangle[1]),
			    Geometry.getRectanglePoint(oldRectangle,
				    5), Geometry
				    .getRectanglePoint(rectangle,
					    5));
	    // The same construction as above, but scaling only x by the width ratio.
	    float[] transformationWE = Transformation
		    .newTransformation(
			    (rectangle[2] - rectangle[0])
				    / (oldRectangle[2] - oldRectangle[0]),
			    1,
			    Geometry.getRectanglePoint(oldRectangle,
				    5), Geometry
				    .getRectanglePoint(rectangle,
					    5));

	    moveTransitions(oldRectangle, transformationNS,
		    transformationWE, context);

	} else {
	    dragTransition(movingStage, context);
	}
    }

    /**
     * @param oldRectangle
     * @param transformationNS
     * @param transformationWE
     * @param context
     */
    public void moveTransitions(float[] oldRectangle,
	    float[] transformationNS, float[] transformationWE,
	    EditingContext context) {
	// For incoming transitions the end p3 and its control point p2 are transformed, and for
	// outgoing ones p0 and p1. Position codes 6 and 2 of that end relative to the old rectangle
	// use the NS transform, and all other codes use WE.
	List<TransitionElement> incomingTransitionElts = getIncomingTransitionElts(context);
	List<TransitionElement> outgoingTransitionElts = getOutgoingTransitionElts(context);

	// A transition from this state to itself is in both lists. The outgoing loop re-reads the
	// Bezier points after the incoming loop stored them, so both ends keep their moves.
	for (TransitionElement transElement : incomingTransitionElts) {
	    context.invalidate(transElement);
	    float[] polyline = transElement.getBezierPoints();
	    float[] p3 = transElement.getP3();
	    float[] p2 = transElement.getP2();
	    int position = Geometry.positionOfPointRelativeToRectangle(p3,
		    oldRectangle);
	    if ((position != 6)
		    && (position != 2)) {
		Transformation.transform(transformationWE, p3);
		Transformation.transform(transformationWE, p2);
	    } else {
		Transformation.transform(transformationNS, p3);
		Transformation.transform(transformationNS, p2);
	    }
	    // saveMiddlePoint runs while the element still holds its old points, before
	    // setBezierPoints replaces them and updateElements refreshes the element.
	    transElement.saveMiddlePoint();
	    transElement.setBezierPoints(new float[] { polyline[0],
		    polyline[1], polyline[2], polyline[3], p2[0], p2[1],
		    p3[0], p3[1] });
	    transElement.updateElements(context);
	}

	for (TransitionElement transElement : outgoingTransitionElts) {
	    context.invalidate(transElement);
	    float[] polyline = transElement.getBezierPoints();
	    float[] p0 = transElement.getP0();
	    float[] p1 = transElement.getP1();
	    int position = Geometry.positionOfPointRelativeToRectangle(p0,
		    oldRectangle);
	    if ((position != 6)
		    && (position != 2)) {
		Transformation.transform(transformationWE, p0);
		Transformation.transform(transformationWE, p1);
	    } else {
		Transformation.transform(transformationNS, p0);
		Transformation.transform(transformationNS, p1);
	    }
	    transElement.saveMiddlePoint();
	    transElement.setBezierPoints(new float[] { p0[0], p0[1],
		    p1[0], p1[1], polyline[4], polyline[5],
		    polyline[6], polyline[7] });
	    transElement.updateElements(context);
	}

    }

    /**
     * @param movingStage
     * @param context
     */
    protected void dragTransition(int movingStage, EditingContext context) {
	// Feedback line for transition construction
	FeedbackLine fbConnection;
	// Stage 1 creates the feedback line, starting from the mouse point projected onto this box's
	// border. Later stages fetch that same line from the context by class, and every stage moves
	// its target end to the mouse.
	if (movingStage == 1) {
	    // Start creation
	    fbConnection = new FeedbackLine();
	    fbConnection.color = context.getResources().getSystemColor(2);
	    float[] mousePoint = context.getMousePoint();
	    Geometry.projectPointOnRectangle(mousePoint, getRectangle());
	    Geometry.copyPoints(mousePoint, fbConnection.sourcePoint);
	} else {
	    fbConnection = (FeedbackLine) context
		    .getFeedbackObject(FeedbackLine.class);
	}
	fbConnection.manageMoveOfTargetPoint(context.getMousePoint(),
		movingStage, context);
	Element targetElt = context.findElementUnder(context.getMousePoint());
	// Stage -1 is the release. Dropping on any state element, this one included, creates a
	// transition whose model is added to the machine and whose Bezier curve runs between the
	// projected border points of both boxes. The new element is registered for adding and inserted
	// at index 0 of the diagram's elements. The cursor is reset in every release case.
	if (movingStage == -1) {
	    if (targetElt instanceof ABStateElement) {
		ABStateMachine stateMachine = (ABStateMachine) getModel()
			.eContainer();
		StateMachineDiagram30 dgrm = (StateMachineDiagram30) context
			.getDiagram();
		ABStateElement targetStateElt = (ABStateElement) targetElt;
		ABTransition newTransition = dgrm.getEditor()
			.getStateMachineManager(stateMachine)
			.createABTransition();
		newTransition.setSource(getModel());
		newTransition.setTarget(targetStateElt.getModel());
		stateMachine.getTransitions().add(newTransition);
		TransitionElement newTransElt = new TransitionElement(
			newTransition);
		float[] targetPoint = context.getMousePoint();
		Geometry.projectPointOnRectangle(targetPoint,
			targetStateElt.getRectangle());
		float[] pointsOfBezier = Bezier
			.computePointsOfBezier(getRectangle(),
				fbConnection.sourcePoint,
				targetStateElt.getRectangle(), targetPoint);
		newTransElt.setBezierPoints(pointsOfBezier);
		dgrm.addElementToAdd(newTransElt);
		dgrm.addElement(0, newTransElt);
	    }
	    context.getControl().setCursor(null);
	} else {
	    if (targetElt instanceof ABStateElement) {
		// While dragging, the cursor reflects compatibleForConnectionWith, picking between two
		// system cursors, and is reset when no state is under the mouse.
		boolean compatible = compatibleForConnectionWith((ABStateElement) targetElt);
		context.getControl()
			.setCursor(
				context.getResources()
					.getSystemCursor(
						compatible ? 21
							: 20));
	    } else {
		context.getControl().setCursor(null);
	    }
	}
    }

    /**
     * @param stateElement
     * @return boolean
     */
    private boolean compatibleForConnectionWith(
	    ABStateElement stateElement) {
	// Compares model identity, so another element showing the same state also counts as not
	// compatible.
	if (this.getModel() != stateElement.getModel())
	    return true;
	else
	    return false;
    }

    /**
     * Return the minimum size of this element, taking into account the
     * actions residing in it.
     * 
     * @param context
     * @return
     */
    protected float[] getMinimumSize(EditingContext context) {
	// The search starts at the box's top-left corner and grows to the farthest lower-right corner
	// of any action element whose parent is this element. Every diagram element is scanned on each
	// call.
	float[] max = new float[2];
	max[0] = getRectangle()[0];
	max[1] = getRectangle()[1];
	StateMachineDiagram30 stateDgrm = (StateMachineDiagram30) context
		.getDiagram();
	for (Element element : stateDgrm.getElements()) {
	    if (element instanceof ActionInStateElement) {
		ActionInStateElement actionInState = (ActionInStateElement) element;
		if (actionInState.getParentElement() == this) {
		    float[] point2 = actionInState.computePoint2(context);
		    max[0] = Math.max(max[0], point2[0]);
		    max[1] = Math.max(max[1], point2[1]);
		}
	    }
	}

	// A margin of 5 is added and each axis is floored at 50. For example, top-left (100,100) and
	// farthest action corner (230,140) give {135,45}, then {135,50}.
	float[] min = new float[] { max[0] + 5 - getRectangle()[0],
		max[1] + 5 - getRectangle()[1] };
	for (int i = 0; i < min.length; i++) {
	    min[i] = Math.max(50, min[i]);
	}

	return min;
    }

    /**
     * 
     * @param rectangle
     *            The rectangle to set.
     */
    public void setRectangle(float[] rectangle) {
	this.rectangle = rectangle;
    }

    /**
     * 
     * @return The rectangle.
     */
    @Override
    public float[] getRectangle() {
	return rectangle;
    }

    public void setPoints(float[] point) {
	// Same effect as setRectangle: the array is stored without copying.
	this.rectangle = point;
    }

    @Override
    public void moveByKeyPressed(float[] newPoint, int movingStage,
	    EditingContext context) {
	super.moveByKeyPressed(newPoint, movingStage, context);
    }

    public boolean toolTipRequest(float[] position, EditingContext context) {
	return true;
    }

    public void setHighlight(boolean hightlight) {
	highlight = hightlight;
    }

    public boolean isHighlight() {
	return highlight;
    }

    @Override
    public SElement createEmptySElement() {
	return DiagramFactory.eINSTANCE.createSElement();
    }

    public void updateAdminData(SElement element) {
	// The keys "text.color" and "font.data" must match those read in refreshDisplay. The font
	// property is written only when font data exists.
	element.setLocation(Utils.writePosition(rectangle));
	element.setColor(Utils.stringOfRGB(properties.getBgColor()));
	element.setVisible(this.visible);
	Utils.setProperty(element, "text.color",
		Utils.stringOfRGB(properties.getTextColor()));
	if (properties.getFontData() != null)
	    Utils.setProperty(element, "font.data", properties.getFontData().toString());
    }

    public void refreshDisplay(SElement element) {

	// The rectangle is replaced by a freshly read array, so references to the previous array stop
	// following this element. The font is only overwritten when the property is present, otherwise
	// the current font data is kept.
	this.rectangle = Utils.readPosition(element.getLocation());
	properties.setBkColor(Utils.RGBOfString(element.getColor()));
	this.visible = element.isVisible();
	this.properties.setTextColor(Utils.RGBOfString(Utils.getProperty(
		element, "text.color")));

	if (Utils.getProperty(element, "font.data")!=null)
	this.properties
		.setFontData(new FontData(Utils.getProperty(element,
			"font.data")));
    }

    public boolean canBeDeleted() {
	return true;
    }

    public void delete(ABDiagram diagram) {
    }

    public boolean canBeHidden() {
	return true;
    }

    @Override
    public void setVisibleOfGroupRelatedItems(EditingContext context,
	    boolean visibility) {
	super.setVisibleOfGroupRelatedItems(context, visibility);
    }

    public ABElementProperties getDefaultProperties() {
	// Builds a new properties object on each call. The FontData is parsed from the configured
	// font's string form, so each element gets its own instance.
	RGB bkcolor = ConfigSetting30.SWC_DEFAULT_FILL_COLOR;
	RGB textcolor = ConfigSetting30.SWC_FONTCOLOR;
	String text = "ABState";
	text += " elements";
	ABElementProperties abp = new ABElementProperties(text, true, bkcolor,
		new FontData(ConfigSetting30.SWC_FONTDATA.toString()),
		textcolor);
	return abp;
    }

    public List<Action> getActions(final EditingContext context) {
	// Four actions are built fresh on each call and close over the given context: create a mode
	// switch event, set as initial mode, rename, and delete.
	List<Action> actions = new ArrayList<Action>();

	//ModeSwitch
	actions.add(new Action.Stub("Create ModeSwitchEvent", null,
		3) {
	    @Override
	    public void run() {

		StateMachineDiagram30 dgrm = (StateMachineDiagram30) context
			.getDiagram();
		ComponentType component = dgrm.getModel();
		ModeDeclarationGroupPrototype mdgp = dgrm
			.getModeDeclarationGroupPrototype();
		// The runnables come from the set mapped to this diagram's component. Arrays.asList gives
		// a fixed-size list, which Collections.sort can still reorder in place.
		@SuppressWarnings("unchecked")
		List<RunnableEntity> runnables = Arrays
		.asList((RunnableEntity[]) ((Set) dgrm
			.getEditor()
			.getModeManagersControl()
			.getMapOfRunnablesByModeManager().get(
				component)).
				toArray(new RunnableEntity[0]));
		final ModeManagersControl modeManagersControl = dgrm.getEditor()
			.getModeManagersControl();
		/*
		 * Sorts the runnables by their printed name
		 */
		Collections.sort(runnables, new Comparator<RunnableEntity>() {

		    @Override
		    public int compare(RunnableEntity o1, RunnableEntity o2) {
			return modeManagersControl.printRunnable(o1).compareTo(
				modeManagersControl.printRunnable(o2));

		    }
		});

		ModeSwitchEvent newModeSwitchEvent = dgrm.createModeSwitchEvent(runnables, mdgp,
			ABStateElement.this.getModel().
			getModeDeclaration(),
			dgrm.getStateMachine(), true);
		// A null event leaves the state unchanged. Otherwise a new action goes to the front of the
		// state's actions for ENTRY activation and to the end for any other kind. Its task is the
		// event's start-on-event runnable and its trigger is the event.
		if (newModeSwitchEvent != null) {
		    ABState state = ABStateElement.this.getModel();
		    ABStateMachineAction action = dgrm.getEditor().getStateMachineManager(dgrm.getStateMachine())
			    .createABStateMachineAction();
		    if(newModeSwitchEvent.getActivation() == ModeActivationKind.ENTRY)
		    {
			state.getActions().add(0, action);
		    }else
		    {
			state.getActions().add(action);
		    }
		    action.setTask(newModeSwitchEvent.getStartOnEvent());
		    action.setTrigger(newModeSwitchEvent);
		}

	    }
	});
	    actions.add(new Action.Stub("Set as Initial Mode", null,
	    3) {

	@Override
	public int getVisibility() {
	    // Returns 3 when this state already holds an initial action, and 1 otherwise.
	    if ((ABStateElement.this.getModel().getInitialAction() != null) &&
		    (!(ABStateElement.this.getModel().getInitialAction()
		    .isEmpty()))) {
		return 3;
	    } else {
		return 1;
	    }
	};

	// Clearing every state's initial actions before adding one here keeps at most one state of the
	// machine with an initial action. The mode group's initial mode is updated to match, then the
	// whole diagram is repainted and refreshed, and each initial transition element is relocated
	// afterwards.
	@Override
	public void run() {

	    StateMachineDiagram30 stateMachineDiagram = (StateMachineDiagram30) context.getDiagram();

	    ABStateMachine stateMachine = (ABStateMachine) ABStateElement.this.getModel().eContainer();

	    for (Iterator state = stateMachine.getStates().iterator(); state.hasNext();) {
		ABState state2 = (ABState) state.next();
		if ((state2.getInitialAction() != null)) {
		    state2.getInitialAction().clear();
		}
	    }

	    ABStateMachineAction initialAction = AutosarStateMachine3xFactory.eINSTANCE.
		    createABStateMachineAction();
	    ABStateElement.this.getModel().getInitialAction().add(initialAction);
	    ModeDeclaration modeDeclaration = ABStateElement.this.getModel().
		    getModeDeclaration();
	    modeDeclaration.getModeDeclarationGroupForModeDeclarations().setInitialMode(modeDeclaration);


	    context.invalidate(null);
	    stateMachineDiagram.refreshDiagram();
	    // relocate the initial transitions

	    
	    for (Element elt : context.getDiagram().getElements())
	    {
		if(elt instanceof InitialTransitionElement)
		{
		   InitialTransitionElement initialTransitionElement = (InitialTransitionElement) elt;
		   initialTransitionElement.relocate(context);
		}
	    }
	}
    });
    
	    actions.add(new Action.Stub("Rename", null,
	    3) {
    
	// Transition elements touching this state are collected before the dialog so they can be
	// updated afterwards. The short-name field gets the group's other declarations, with this one
	// removed so its own current name is not among them.
	@Override
	public void run() {
    
	    StateMachineDiagram30 stateMachineDiagram = (StateMachineDiagram30) context.getDiagram();
    
	    // list the updated elements of the diagram
	    List<TransitionElement> touchedTransElts = new ArrayList<TransitionElement>();
	    for (ABTransition trans : stateMachineDiagram.getStateMachine().getTransitions()) {
		if ((trans.getSource() == ABStateElement.this.model)
			|| (trans.getTarget() == ABStateElement.this.model)) {
		    TransitionElement transElt = (TransitionElement) stateMachineDiagram
			    .findElement(TransitionElement.class, trans);
		    if (transElt != null)
			touchedTransElts.add(transElt);
		}
	    }
	    
	    DialogToolkit dialogUtil = new DialogToolkit() {
	    };
	    
	    List<ModeDeclaration> otherModeDecls = new ArrayList<ModeDeclaration>(stateMachineDiagram
		    .getModeDeclarationGroupPrototype().getType()
		    .getModeDeclarations());
	    
	    ModeDeclaration modeDeclaration = ABStateElement.this.getModel().
		    	    getModeDeclaration();
	    otherModeDecls.remove(modeDeclaration);
	    
	    TextField fShortname = UiUtil.createShortNameTextField(modeDeclaration.getShortName(),
			otherModeDecls);
	    dialogUtil.openDialog(0, "Rename ModeDeclaration",
		    new IField[] { fShortname });

	    // After the rename, each touched transition runs saveMiddlePoint then updateElements.
	    // Admin data is synchronised before the final refresh.
	    modeDeclaration.setShortName(fShortname.getValue());

	    context.invalidate(ABStateElement.this);

	    for (TransitionElement elt : touchedTransElts) {
		    elt.saveMiddlePoint();
		    elt.updateElements(context);
	    }
	    
	    stateMachineDiagram.synchroniseAdminData();
	    stateMachineDiagram.refreshDiagram();
	}
    });
	    
	    // add the delete action
	    Action.Stub deleteAction = getDeleteAction(context);
	    actions.add(deleteAction);

	    return actions;
	}

	/**
	 * @param context
	 */
	public Action.Stub getDeleteAction(final EditingContext context) {
	    // Create a delete action by hand
	    Action.Stub deleteAction = new Action.Stub("Delete", null,
		    19) {
		// Nothing changes unless the user confirms. The mode declaration is removed from the group
		// type and the state's reference cleared before updateStateMachine runs, so the update
		// works from the reduced declaration list. A full repaint and refresh follow.
		@Override
		public void run() {
		    final DialogToolkit dlgtool = new DialogToolkit() {
		    };

		    final StateMachineDiagram30 stateMachineDiagram = (StateMachineDiagram30) context
			    .getDiagram();
		    if (dlgtool
			    .confirm("Do you want to delete "
				    + ABStateElement.this.getModel()
					    .getModeDeclaration().getShortName()
				    + " ?")) {
			ABStateMachine stateMachine = stateMachineDiagram.getStateMachine();
			ModeDeclarationGroupPrototype modeDeclarationGroupPrototype = stateMachineDiagram.getModeDeclarationGroupPrototype();
			modeDeclarationGroupPrototype.getType()
				.getModeDeclarations().remove(
					ABStateElement.this.getModel()
						.getModeDeclaration());
			ABStateElement.this.getModel().setModeDeclaration(null);
			stateMachineDiagram.getEditor().updateStateMachine(stateMachine, stateMachineDiagram.getModel(), modeDeclarationGroupPrototype);
			// elements will be deleted here
			context.invalidate(null);
			stateMachineDiagram.refreshDiagram();
		    }
		}
	    };
	    return deleteAction;
	}

    /**
     * Scans every transition of the containing machine and keeps those targeting this state that
     * also have a diagram element. Transitions without an element are skipped.
     */
    private List<TransitionElement> getIncomingTransitionElts(final EditingContext context) {
	List<TransitionElement> incomingTransitionElts = new ArrayList<TransitionElement>();
	ABStateMachine stateMachine = (ABStateMachine) this.getModel().eContainer();
	for (ABTransition trans : stateMachine.getTransitions()) {
	    if ((trans.getSource() == this.getModel()) || //
		    (trans.getTarget() == this.getModel())) {
		TransitionElement transElt = (TransitionElement) context.getDiagram()
			.findElement(TransitionElement.class, trans);
		if (transElt != null) {
		    if (trans.getTarget() == this.getModel()) {
			incomingTransitionElts.add(transElt);
		    }
		}
	    }
	}
	return incomingTransitionElts;
    }

    /**
     * Mirrors the incoming search but keeps transitions whose source is this state, so a
     * transition to itself appears in both lists.
     */
    private List<TransitionElement> getOutgoingTransitionElts(final EditingContext context) {
	List<TransitionElement> outgoingTransitionElts = new ArrayList<TransitionElement>();
	ABStateMachine stateMachine = (ABStateMachine) this.getModel().eContainer();
	for (ABTransition trans : stateMachine.getTransitions()) {
	    if ((trans.getSource() == this.getModel()) || //
		    (trans.getTarget() == this.getModel())) {
		TransitionElement transElt = (TransitionElement) context.getDiagram()
			.findElement(TransitionElement.class, trans);
		if (transElt != null) {
		    if (trans.getSource() == this.getModel()) {
			outgoingTransitionElts.add(transElt);
		    }
		}
	    }
	}
	return outgoingTransitionElts;
    }
}
