/*
 * Models a diagram connector between a physical channel box and an ECU box as a flat polyline of
 * x,y pairs. display draws it, solid or dashed depending on isFullConnection. While a drag is in
 * progress it also draws, in red, the route that savePolyline captured on step 1. move handles
 * three kinds of drag: point handles (type 101), segment handles (type 200, turned into point
 * handles) and whole-line drags (null handle). Each keeps the end points attached through
 * Manhattan routing. rerouteConnection rebuilds the route from the bus orientation and moves the
 * attached port element, updateAdminData and refreshDisplay copy the polyline and visibility to
 * and from the stored SConnector, and delete detaches the ECU from the channel's segment.
 */
package com.calveria.autosar.diagram.topology21.element;

import autosar21.system.topology.Connector;
import autosar21.system.topology.ECUInstance;
import autosar21.system.topology.PhysicalChannel;
import autosar21.system.topology.PhysicalMediumSegment;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.ConnectorPointHighlight;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.topology21.editors.TopologyDiagram21;
import com.calveria.autosar.diagram.topology21.utils.PreferenceValueUtils;
import com.calveria.autosar.diagram.topology21.utils.TopologyUtils;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;
import com.calveria.swt.geometry.Polyline;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.Arrays;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

public class ConnectorElement extends ABElement<SConnector> implements Element {
	/**
	 * Flat coordinate array x0,y0,x1,y1,...; getPolyline hands out this same array, so the
	 * Manhattan and Geometry calls in move change it in place.
	 */
	private float[] polyline;
	private PhysicalChannel model2;
	private ECUInstance model;
	private PhysicalMediumSegment segment;
	protected BoxElement source;
	protected BoxElement target;
	private PortElement portElement;
	/**
	 * Side of the source rectangle the start point was on before the latest movePoint; -1 until
	 * the first call.
	 */
	private int directionPortElementold = -1;
	/**
	 * Snapshot taken on the first move step and drawn as a red dashed ghost while dragging.
	 */
	private float[] savedPolyline;
	/**
	 * True from the first move step until a step of -1 ends the drag.
	 */
	private boolean moving = false;

	public PortElement getPortElement() {
		return portElement;
	}

	public void setPortElement(PortElement portElement) {
		this.portElement = portElement;
	}

	public ConnectorElement() {

	}

	public ConnectorElement(ECUInstance model, PhysicalChannel model2, PhysicalMediumSegment segment, BoxElement source,
			BoxElement target) {
		this.model = model;
		this.model2 = model2;
		this.source = source;
		this.target = target;
		this.segment = segment;
	}

	public Object getModel() {
		return model;
	}

	public Object getModel2() {
		return model2;
	}

	/***
	 * setModel2 sets the PhysicalChannel of the connection
	 */
	public void setModel2(Object value) {
		// Only a PhysicalChannel is kept here; any other value is passed to the superclass.
		if (value instanceof PhysicalChannel) {
			model2 = (PhysicalChannel) value;
		} else
			super.setModel2(value);
	}

	/***
	 * setModel sets model to the Ecu
	 */
	public void setModel(Object value) {
		if (value instanceof ECUInstance) {
			model = (ECUInstance) value;
		} else
			super.setModel(value);
	}

	/***
	 * implementation of Abstract method
	 */
	public float[] getPoints() {
		return getPolyline();
	}

	/***
	 * implementation of Abstract method getBounds
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		// The 4-unit margin on each side keeps the rounded corners and the end oval inside the
		// bounds used for repainting.
		Geometry.computeBoundingRectangle(getPolyline(),boundingRectangle);
		Geometry.expandRectangle(boundingRectangle, 4, 4);
	}

	/***
	 * implementation of Abstract methodcanBeDeleted
	 */
	public boolean canBeDeleted() {
		return true;
	}

	public BoxElement getSource() {
		return source;
	}

	public BoxElement getTarget() {
		return target;
	}

	public void setSource(BoxElement source) {
		this.source = source;
	}

	public void setTarget(BoxElement target) {
		this.target = target;
	}


	public void display(GC gc, DisplayingContext context) {
		if (isVisible()) {
			// The ghost of the route before the drag is drawn only when this is the single
			// selected element.
			if (moving && context.getSelectedElements().size() == 1) {
				gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_RED));
				gc.setLineStyle(SWT.LINE_DASH);
				DrawingKit.displayRoundedConnection(gc, savedPolyline, 5);

			}
			gc.setLineStyle(SWT.LINE_SOLID);
			gc.setLineWidth(1);
			RGB connectionColor = PreferenceValueUtils.eINSTANCE.getForeGrColor(this);
			gc.setForeground(context.getResources().getColor(connectionColor));

			if (isFullConnection()) {
				DrawingKit.displayRoundedConnection(gc, getPolyline(), 5);
			} else {
				int oldLineStyle;
				oldLineStyle = gc.getLineStyle();
				gc.setLineStyle(SWT.LINE_DASH);
				// When Physicalchannel <-> ECU connection is incomplete, the
				// connection has to be dashed :
				DrawingKit.displayRoundedConnection(gc, getPolyline(), 5);
				gc.setLineStyle(oldLineStyle);

			}
			gc.setLineWidth(2);
			// A flat oval, 6 wide and 2 high and centred on the first point, marks the source end.
			gc.drawOval((int) getPolyline()[0] - 3, (int) getPolyline()[1] - 1, 6, 2);

		}
	}

	/*
	 * By default, all connections between PhysicalChannel <-> ECU are full. Only
	 * MultiConnections (MultiPhysicalChannelElement <-> EcuInstanceElement or
	 * EcuInstanceElement <-> MultiPhysicalChannelElement) may be not full.
	 */
	protected boolean isFullConnection() {
			return true;
	}

	/**
	 * Returns a copy whose last segment is shortened by 7 toward the previous point when that
	 * segment is axis-aligned. For example, last points (10,50) then (10,20): the target y 20 is
	 * below 50, so it becomes 27. A diagonal last segment is left as is. The polyline needs at
	 * least two points.
	 */
	public float[] getHighlightPolyline(float[] polyline) {
		float[] polyline2 = new float[polyline.length];
		for (int i = 0; i < polyline.length; i++) {
			polyline2[i] = polyline[i];
		}
		int numPoint = Polyline.numPoints(polyline2);
		int lastPointIndex = numPoint - 1;
		float[] targetPoint = Polyline.getPoint(polyline2, lastPointIndex);// last
																			// point
		float[] nearTargetPoint = Polyline.getPoint(polyline2, lastPointIndex - 1);// near
																					// targetPoint
																					// point
		if (targetPoint[0] == nearTargetPoint[0]) {
			if (targetPoint[1] > nearTargetPoint[1])
				polyline2[polyline2.length - 1] -= 7;
			else
				polyline2[polyline2.length - 1] += 7;
		} else if (targetPoint[1] == nearTargetPoint[1]) {
			if (targetPoint[0] > nearTargetPoint[0])
				polyline2[polyline2.length - 2] -= 7;
			else
				polyline2[polyline2.length - 2] += 7;
		}
		return polyline2;
	}
	/***
	 * implementaion of Abstract method hitTesting
	 */
	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {

		// Only the detection rectangle is tested against the polyline; hidden connectors never
		// hit.
		if (isVisible() && Polyline.intersectsRectangle(getPolyline(), detectionRectangle))
			return true;
		else
			return false;
	}

	/*
	 * Creates the polyline handles, a reference handle on the first point and
	 * highlights of the source and target rectangles.
	 */
	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		ABSimpleHandle.createPolylineHandles(this, getPolyline(), false, true, result);
		// The extra type-101 handle on index 0 is the one move sends to movePoint, letting the
		// source end slide along the source box.
		result.add(new ABSimpleHandle(this, 101, 0, polyline[0], polyline[1]));
		// Inserting at index 0 puts the highlights before the handles; the target highlight is
		// inserted last, so it ends up first.
		result.add(0, new ConnectorPointHighlight(getSource().getRectangle(), ABSimpleHandle.handleRGB, 3));
		result.add(0, new ConnectorPointHighlight(getTarget().getRectangle(), ABSimpleHandle.handleRGB, 3));
	}

	/**
	 * Reuses the saved buffer when the length matches; a null polyline clears the snapshot.
	 */
	public void savePolyline() {
		if (polyline == null)
			savedPolyline = null;
		else {
			if (savedPolyline == null || savedPolyline.length != polyline.length)
				savedPolyline = new float[polyline.length];
			System.arraycopy(polyline, 0, savedPolyline, 0, polyline.length);
		}
	}

	public void move(Handle handle, float[] point, int step, EditingContext context) {
		// A step of -1 ends the drag and clears the ghost; step 1 starts it and takes the
		// snapshot.
		moving = (step != -1);
		if (step == 1)
			savePolyline();
		if (handle != null) {
			int numPoint = Polyline.numPoints(getPolyline());
			int lastPointIndex = numPoint - 1;
			if (handle.getType() == 101) {
				context.invalidate(this);
				// Dragging the last point handle changes nothing; index 0 goes through movePoint,
				// and inner points go through Manhattan.
				if (handle.getIndex() != lastPointIndex) {
					if (handle.getIndex() == 0) {
						movePoint(point, context);

					} else {
						// The first and last points are re-applied after an inner point moves, so
						// reshaping the middle never detaches either end.
						float[] sourcePoint = Polyline.getPoint(getPolyline(), 0);
						float[] targetPoint = Polyline.getPoint(getPolyline(), lastPointIndex);
						Manhattan.movePointTo(getPolyline(), point, handle.getIndex());
						Manhattan.movePointTo(getPolyline(), sourcePoint, 0);
						Manhattan.movePointTo(getPolyline(), targetPoint, lastPointIndex);
					}
				}
				// Segments shorter than 10 are removed only on the final step, so points don't
				// vanish under the pointer mid-drag.
				if (step == -1)
					setPolyline(
							Manhattan.discardSmallSegments(getPoints(), 10));
				context.invalidate(this);

			}
			// segment handle: split the segment and continue as a point handle
			if (handle.getType() == 200) {
				setPolyline(Manhattan.createPointPairOnSegment(getPolyline(), handle.getIndex()));
				// Splitting segment 0 makes the handle point 2; splitting segment 3 makes it point
				// 4. After the type changes to 101, later steps of the same drag move that new
				// point.
				if (handle.getIndex() == 0)
					handle.setIndex(2);
				else
					handle.setIndex(handle.getIndex() + 1);
				handle.setType(101);
			}
			context.invalidate(this);
		}

		// Whole-line drag: every point shifts by the gap between the pointer and the middle
		// reference point, then both ends are put back. For example, with reference (100,50) and
		// pointer (110,60), the shift is (10,10). The grid is applied only on the final step.
		if (handle == null) {
			float[] refPoint = getReferencePoint();
			float[] p1 = Polyline.getPoint(polyline, 0);
			int lastPointIndex = Polyline.numPoints(polyline) - 1;
			float[] p2 = Polyline.getPoint(polyline, lastPointIndex);
			context.invalidate(this);
			Geometry.translatePointsBy(getPolyline(), point[0] - refPoint[0], point[1] - refPoint[1]);
			if (step == -1)
				context.applyGrid(polyline);
			Manhattan.movePointTo(polyline, p1, 0);
			Manhattan.movePointTo(polyline, p2, lastPointIndex);
			context.invalidate(this);

		}

	}

	/**
	 * Projects the dragged start point onto the source rectangle's border. When that moves it to
	 * another side, for example from the top edge to the left edge, TopologyUtils adds bend
	 * segments, and the whole route is rebuilt with 15 units of clearance if it then needs
	 * rerouting.
	 */
	private void movePoint(float[] newPoint, EditingContext context) {
		int offset = 15;
		float[] constraintRectangle = source.getRectangle();
		context.invalidate(this);
		float[] startPoint = Polyline.getPoint(getPolyline(), 0);
		float[] endPoint = Polyline.getPoint(getPolyline(), Polyline.numPoints(getPolyline()) - 1);
		this.directionPortElementold = Geometry.positionOfPointRelativeToRectangle(startPoint, source.getRectangle());
		startPoint[0] = newPoint[0];
		startPoint[1] = newPoint[1];
		Geometry.projectPointOnRectangle(startPoint, constraintRectangle);
		int directionPortElementnew = Geometry.positionOfPointRelativeToRectangle(startPoint, source.getRectangle());
		context.invalidate(this);
		Manhattan.movePointTo(getPolyline(), startPoint, 0);
		if (directionPortElementnew != directionPortElementold) {
			new TopologyUtils().addsegmentOnConnection(this, directionPortElementnew, context, true);
			setPolyline(Manhattan.discardSmallSegments(getPoints(), 10));
			new TopologyUtils().addsegmentOnConnection(this, directionPortElementnew, context, false);
			if (new TopologyUtils().isNeedToReroute(getPolyline(), constraintRectangle)) {
				float[] srcPoint = Polyline.getPoint(getPolyline(), 0);
				endPoint = Polyline.getPoint(getPolyline(), Polyline.numPoints(getPolyline()) - 1);
				setPolyline(Manhattan.routeFor2Rects(srcPoint, getSource().getRectangle(), offset, endPoint, getTarget().getRectangle(), offset));
			}
			context.invalidate(this);
		}
		setPolyline(Manhattan.discardSmallSegments(getPoints(), 10));
		// Marks the connector as touched in the editing context.
		context.getTouchedElements().add(this);
	}

	public void setPolyline(float[] polyline) {
		this.polyline = polyline;
	}

	public float[] getPolyline() {
		return polyline;
	}

	/***
	 * Reroutes the connection from its PhysicalChannelElement source to its target
	 * according to the orientation of the bus, then moves the port element to the
	 * new target point.
	 */
	public void rerouteConnection(Diagram diagram) {
		int offset = 15;
		int lastPointIndex = Polyline.numPoints(getPolyline()) - 1;
		float[] sourcePoint = Polyline.getPoint(getPolyline(), 0);
		float[] targetPoint = Polyline.getPoint(getPolyline(), lastPointIndex);
		float[] sourceRect = source.getRectangle();
		float[] targetRect = target.getRectangle();
		// The source must be a PhysicalChannelElement, or this cast throws.
		PhysicalChannelElement bus = (PhysicalChannelElement) getSource();

		int refIndex = 0;// isHorizontal
		if (!bus.isHorizontal()) // vertical bus
			refIndex = 1;
		// Horizontal bus: 2, or 6 when the target lies above the bus top. Vertical bus: 0, or 4
		// when the target lies left of the bus.
		int direction = -1;
		if (refIndex == 0) {

			direction = 2;
			if (targetPoint[1] < sourceRect[1])
				direction = 6;
			// Clamps the source x into the bus's x range; for a bus spanning x 100..400, a source
			// x of 50 becomes 100.
			if (sourcePoint[0] < sourceRect[0])
				sourcePoint[0] = sourceRect[0];
			else if (sourcePoint[0] > sourceRect[2])
				sourcePoint[0] = sourceRect[2];

			// Target above: start on the bus top edge, and end on the target's bottom edge if the
			// target box lies wholly above. Otherwise start on the bus bottom edge when the target
			// is below it, and end on the target's top edge.
			if (direction == 6) {
				sourcePoint[1] = sourceRect[1];
				if (targetRect[3] < sourceRect[1])
					targetPoint[1] = targetRect[3];
			} else {
				if (targetPoint[1] > sourceRect[3])
					sourcePoint[1] = sourceRect[3];
				targetPoint[1] = targetRect[1];
			}
			/*
			 * if target.X lies within the source rectangle X range
			 */
			if (targetPoint[0] > sourceRect[0] && targetPoint[0] < sourceRect[2]) {
				// if source.Y lies within the target rectangle Y range
				if (sourcePoint[1] < targetRect[3] && sourcePoint[1] > targetRect[1]) {
					// source point inside the target rectangle: move it beside
					if (sourcePoint[0] > targetRect[0] && sourcePoint[0] < targetRect[2])
						if (sourceRect[2] > targetRect[2] + 20)
							sourcePoint[0] = targetRect[2] + 20;
						else
							sourcePoint[0] = targetRect[0] - 20;
				}
				// otherwise align source.X on target.X
				else
					sourcePoint[0] = targetPoint[0];
			}

		} else {
			// Same rules as the horizontal case with the axes swapped: start on the left or right
			// bus edge, end on the target's facing edge.
			direction = 0;
			if (targetPoint[0] < sourceRect[0])
				direction = 4;
			if (direction == 4) {
				sourcePoint[0] = sourceRect[0];
				if (targetRect[2] < sourceRect[0])
					targetPoint[0] = targetRect[2];
			} else {
				if (targetPoint[0] > sourceRect[2])
					sourcePoint[0] = sourceRect[2];
				targetPoint[0] = targetRect[0];
			}

			// When the target y lies within the bus's y range, the source y is aligned with it. If
			// the source point would fall inside the target box, it is instead set 20 units past
			// the target's top or bottom.
			if (targetPoint[1] > sourceRect[1] && targetPoint[1] < sourceRect[3]) {
				if (sourcePoint[0] < targetRect[2] && sourcePoint[0] > targetRect[0]) {
					if (sourcePoint[1] > targetRect[1] && sourcePoint[1] < targetRect[3]) {
						if (sourceRect[3] > targetRect[3] + 20)
							sourcePoint[1] = targetRect[3] + 20;
						else
							sourcePoint[1] = targetRect[1] - 20;
					}
				} else
					sourcePoint[1] = targetPoint[1];
			}
		}
		// Routes between both rectangles with 15 units of clearance at each end.
		float[] route = Manhattan.routeFor2Rects(sourcePoint, sourceRect, offset, targetPoint, targetRect, offset);
		setPolyline(route);
		// A port element must be attached; it moves to the new target point, and the diagram must
		// be a TopologyDiagram21.
		getPortElement().setPoint(targetPoint);
		((TopologyDiagram21) diagram).addElementToUpdate(this);

	}

	/***
	 * implementation of Abstract getReferencePoint according to the polyline
	 * returns mid point
	 */
	public float[] getReferencePoint() {
		// Middle point by index (n-1)/2; 5 points give index 2, and 4 points give index 1.
		int n = Geometry.numPoints(polyline);
		return Geometry.getPoint(polyline, (n - 1) / 2);
	}

	/***
	 * getDirectionPortElement according to PortElement points returns location of
	 * the rectangle
	 */
	public int getDirectionPortElement(float[] points) {
		return Geometry.positionOfPointRelativeToRectangle(getPoints(), points);
	}

	/***
	 * copyPoints to another according start offset 2
	 */
	public void copyPoints(float[] sourcePoints, float[] destinationPoints) {
		// The destination must be at least two longer than the source, because writing starts at
		// index 2 and leaves the first pair untouched. A source of length 4 fills destination
		// indices 2..5.
		for ( int i = 0; i < sourcePoints.length; i++ ) {
			destinationPoints[i + 2] = sourcePoints[i];
		}
	}

	@Override
	public SConnector createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSConnector();
	}

	@Override
	public List<String> getModelDescription() {
		return Arrays.asList(AutosarURIFactory.getAbsoluteQualifiedName(model), AutosarURIFactory.getAbsoluteQualifiedName(model2));
	}

	@Override
	public void updateAdminData(SConnector element) {
		// Saves the polyline and visibility into the SConnector; refreshDisplay reads them back.
		element.setLocation(Utils.writePosition(polyline));
		element.setVisible(visible);
	}

	@Override
	public void refreshDisplay(SConnector element) {
		polyline = Utils.readPosition(element.getLocation());
		visible = element.isVisible();
	}
	@Override
	public void delete(ABDiagram diagram) {
		// Acts only when the segment belongs to the channel. It removes every connector entry on
		// the segment whose ECU is this connector's ECU, and decrements i after each removal so
		// the entry that shifts into slot i is still checked.
		ECUInstance ecuins = model;
		PhysicalChannel phc = model2;
		if (phc.getPhysicalSegments().contains(segment)) {
			for (int i = 0; i < segment.getConnectedEcus().size(); i++) {
				if (((Connector) segment.getConnectedEcus().get(i)).getECUInstance() == ecuins) {
					segment.getConnectedEcus().remove(i);
					i--;
				}
			}
		}
	}
}
