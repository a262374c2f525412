/*
 * Draws, edits and persists one connector line between two box elements of a topology diagram,
 * backed by a communication connector model. The line lives in a flat float array of x,y pairs:
 * the first point sits on the source box and the last point on the target box. Dragging goes
 * through move, which either edits one point, splits a segment, or shifts the whole line while
 * keeping both ends pinned. rerouteConnection rebuilds the route from the box rectangles, while
 * updateAdminData and refreshDisplay copy the polyline and visibility to and from the stored
 * SConnector.
 */
package com.calveria.autosar.diagram.topology30.element;

import autosar3x.system.fibex.fibexcore.coretopology.CommunicationConnector;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;

import com.calveria.ab.aat30.ui.mainBrowser.system.PhysicalChannelItem;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.ConnectorPointHighlight;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.topology30.editors.TopologyDiagram30;
import com.calveria.autosar.diagram.topology30.simulation.ISimulationBridge;
import com.calveria.autosar.diagram.topology30.utils.PreferenceValueUtils;
import com.calveria.autosar.diagram.topology30.utils.TopologyUtils;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DiagramController;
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

import java.util.Collections;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

public class ConnectorElement
	extends ABElement<SConnector>
	implements Element {

	/**
	 * Flat x,y pairs. Index 0 is attached to the source box and the last pair to the target box.
	 */
	private float[] polyline;

	private CommunicationConnector model;

	protected BoxElement source;

	protected BoxElement target;

	private PortElement portElement;

	/**
	 * Side of the source rectangle that the start point was on before the latest start-point drag,
	 * used to notice when a drag crosses to another side.
	 */
	private int directionPortElementold = -1;

	/**
	 * Copy of the polyline taken when a drag starts, drawn dashed as a ghost while the drag runs.
	 */
	private float[] savedPolyline;

	/**
	 * True between the first and last step of a drag; a step of -1 clears it.
	 */
	private boolean moving = false;

	public ConnectorElement() {
	}

	public ConnectorElement(final CommunicationConnector model, final BoxElement source, final BoxElement target) {
		this.model = model;
		this.source = source;
		this.target = target;
	}

	@Override
	public Object getModel() {
		return model;
	}

	@Override
	public float[] getPoints() {
		return getPolyline();
	}

	@Override
	public void getBounds(final float[] boundingRectangle, final DisplayingContext context) {
		// The 4-unit margin on each side keeps a perfectly horizontal or vertical line from
		// getting a zero-height or zero-width box.
		Geometry.computeBoundingRectangle(getPolyline(), boundingRectangle);
		Geometry.expandRectangle(boundingRectangle, 4, 4);
	}

	public boolean canBeDeleted() {
		return true;
	}

	public BoxElement getSource() {
		return source;
	}

	public BoxElement getTarget() {
		return target;
	}

	public void setSource(final BoxElement source) {
		this.source = source;
	}

	public void setTarget(final BoxElement target) {
		this.target = target;
	}

	public void display(final GC gc, final DisplayingContext context) {
		if (isVisible()) {
			// The ghost of the pre-drag route is shown only when this connector is the single
			// selection.
			if (moving && (context.getSelectedElements().size() == 1)) {
				gc.setForeground(context.getResources().getSystemColor(3));
				gc.setLineStyle(SWT.LINE_DASH);
				DrawingKit.displayRoundedConnection(gc, savedPolyline, 5);
			}

			gc.setLineStyle(SWT.LINE_SOLID);
			gc.setLineWidth(1);
			final RGB connectionColor = PreferenceValueUtils.eINSTANCE.getForeGrColor(this);
			gc.setForeground(context.getResources().getColor(connectionColor));
			// Subclasses return false to draw an incomplete connection dashed; the previous line
			// style is restored afterwards.
			if (isFullConnection())	{
				DrawingKit.displayRoundedConnection(gc, getPolyline(), 5);
			} else {
				final int oldLineStyle = gc.getLineStyle();
				gc.setLineStyle(SWT.LINE_DASH);
				DrawingKit.displayRoundedConnection(gc, getPolyline(), 5);
				gc.setLineStyle(oldLineStyle);
			}

			gc.setLineWidth(2);
			// Small 6x2 ellipse centred on the first point marks the source end. A start at
			// (40,100) draws the oval at x 37..43, y 99..101.
			gc.drawOval((int) getPolyline()[0] - 3, (int) getPolyline()[1] - 1, 6, 2);
		}
	}

	protected boolean isFullConnection() {
		return true;
	}

	// let's get the previous point and move only the last point
	public float[] getHighlightPolyline(final float[] polyline) {
		final float[] polyline2 = new float[polyline.length];

		for (int i = 0; i < polyline.length; i++) {
			polyline2[i] = polyline[i];

		}
		final int numPoint = Polyline.numPoints(polyline2);
		final int lastPointIndex = numPoint - 1;

		final float[] targetPoint = Polyline.getPoint(polyline2, lastPointIndex);
		final float[] nearTargetPoint = Polyline.getPoint(polyline2, lastPointIndex - 1);

		if (targetPoint[0] == nearTargetPoint[0]) {
			if (targetPoint[1] > nearTargetPoint[1]) {
				polyline2[polyline2.length - 1] = polyline2[polyline2.length - 1] - 7;
			} else {
				polyline2[polyline2.length - 1] = polyline2[polyline2.length - 1] + 7;
			}
		} else if (targetPoint[1] == nearTargetPoint[1]) {
			if (targetPoint[0] > nearTargetPoint[0]) {
				polyline2[polyline2.length - 2] = polyline2[polyline2.length - 2] - 7;
			} else {
				polyline2[polyline2.length - 2] = polyline2[polyline2.length - 2] + 7;
			}
		}
		return polyline2;
	}

	public boolean hitTesting(final float[] detectionPoint, final float[] detectionRectangle, final EditingContext context) {
		if (isVisible()) {
			// Only the rectangle is tested against the line; the detection point is not used.
			if (Polyline.intersectsRectangle(getPolyline(), detectionRectangle))
				return true;
		}
		return false;
	}

	@Override
	public void getSelectionFeedback(final List<Displayable> result, final EditingContext context) {
		ABSimpleHandle.createPolylineHandles(this, getPolyline(), false, true, result);
		// Extra type-101 handle on the first point, index 0, lets move drag the source end along
		// the source box.
		result.add(new ABSimpleHandle(this, 101, 0, polyline[0], polyline[1]));
		// The highlights are inserted at the front of the list, so they come before the point
		// handles.
		result.add(0, new ConnectorPointHighlight(getSource().getRectangle(),
			ABSimpleHandle.handleRGB, 3));
		result.add(0, new ConnectorPointHighlight(getTarget().getRectangle(),
			ABSimpleHandle.handleRGB, 3));

	}

	/**
	 * Reuses the saved array when the sizes match. A null polyline also clears the copy.
	 */
	public void savePolyline() {
		if (polyline == null) {
			savedPolyline = null;
		} else {
			if ((savedPolyline == null) || (savedPolyline.length != polyline.length)) {
				savedPolyline = new float[polyline.length];
			}
			System.arraycopy(polyline, 0, savedPolyline, 0, polyline.length);
		}
	}

	@Override
	public void move(final Handle handle, final float[] point, final int step, final EditingContext context) {

		//on passe si diagramme d'immulation
		if (context instanceof DiagramController) {
			final DiagramController controller = (DiagramController) context;
			final ISimulationBridge data = (ISimulationBridge) controller.getData(ISimulationBridge.class);
			if (data != null)
				return;
		}

		// Step 1 starts a drag, -1 ends it, and other values are intermediate steps.
		moving = step != -1;

		if (step == 1) {
			savePolyline();
		}
		final int numPoint = Polyline.numPoints(getPolyline());
		final int lastPointIndex = numPoint - 1;

		if (handle != null) {
			// Type 101 is a point handle. The last point (target end) is never moved here, and
			// index 0 is constrained to the source box by movePoint.
			if (handle.getType() == 101) {
				context.invalidate(this);
				if (handle.getIndex() != lastPointIndex) {
					if (handle.getIndex() == 0) {
						movePoint(point, context);
					} else {
						// Inner points move with Manhattan rules, which can shift neighbours. Both
						// ends are therefore re-applied afterwards so the line stays attached to
						// its boxes.
						final float[] sourcePoint = Polyline.getPoint(getPolyline(), 0);
						final float[] targetPoint = Polyline.getPoint(getPolyline(), lastPointIndex);
						Manhattan.movePointTo(getPolyline(), point, handle.getIndex());
						Manhattan.movePointTo(getPolyline(), sourcePoint, 0);
						Manhattan.movePointTo(getPolyline(), targetPoint, lastPointIndex);
					}
				}
				if (step == -1) {
					// At the end of a drag, segments shorter than 10 units are merged away.
					setPolyline(Manhattan.discardSmallSegments(getPoints(), 10.0F));
				}
				context.invalidate(this);
			}
			// Type 200 is a segment handle. It inserts a pair of points on that segment, then
			// turns into a point handle for the new point, index 2 for segment 0 and index + 1
			// otherwise. The type change happens after the 101 check, so the new point is dragged
			// from the next call on.
			if (handle.getType() == 200) {

				setPolyline(Manhattan.createPointPairOnSegment(getPolyline(),
					handle.getIndex()));
				if (handle.getIndex() == 0) {
					handle.setIndex(2);
				} else {
					handle.setIndex(handle.getIndex() + 1);
				}
				handle.setType(101);
			}
			context.invalidate(this);
		}
		if (handle == null) {
			// Move the whole
			final float[] refPoint = getReferencePoint();
			final float[] p1 = Polyline.getPoint(polyline, 0);
			final int lastIndex = Polyline.numPoints(polyline) - 1;
			final float[] p2 = Polyline.getPoint(polyline, lastIndex);
			context.invalidate(this);
			Geometry.translatePointsBy(getPolyline(), point[0] - refPoint[0],
				point[1] - refPoint[1]);
			// Avoid the roundings issues
			if (step == -1) {
				// Snapping to the grid happens only on the final step, which avoids rounding drift
				// during the drag.
				context.applyGrid(polyline);
			}
			// The ends captured before the shift are restored, so only the inner route moves and
			// the line stays attached to both boxes.
			Manhattan.movePointTo(polyline, p1, 0);
			Manhattan.movePointTo(polyline, p2, lastIndex);
			context.invalidate(this);
		}
	}

	/**
	 * Projects the dragged start point onto the source rectangle. If the point lands on a
	 * different side than before, segments are added for the new exit direction in two passes
	 * around a cleanup of short segments. The line is fully rerouted with a 15-unit clearance when
	 * TopologyUtils reports the route needs it.
	 */
	private void movePoint(final float[] newPoint, final EditingContext context) {
		final int offset = 15;
		final float[] constraintRectangle = source.getRectangle();
		context.invalidate(this);
		final float[] startPoint = Polyline.getPoint(getPolyline(), 0);
		final float[] endPoint = Polyline.getPoint(getPolyline(), Polyline.numPoints(getPolyline()) - 1);
		directionPortElementold = Geometry.positionOfPointRelativeToRectangle(startPoint, source.getRectangle());
		startPoint[0] = newPoint[0];
		startPoint[1] = newPoint[1];
		Geometry.projectPointOnRectangle(startPoint, constraintRectangle);
		final int directionPortElementnew = Geometry.positionOfPointRelativeToRectangle(startPoint, source.getRectangle());
		context.invalidate(this);
		Manhattan.movePointTo(getPolyline(), startPoint, 0);

		if (directionPortElementnew != directionPortElementold) {
			new TopologyUtils().addsegmentOnConnection(this, directionPortElementnew, context, true);

			setPolyline(Manhattan.discardSmallSegments(getPoints(), 10.0F));
			new TopologyUtils().addsegmentOnConnection(this, directionPortElementnew, context, false);
			if (new TopologyUtils().isNeedToReroute(getPolyline(), constraintRectangle)) {
				final float[] srcPoint = Polyline.getPoint(getPolyline(), 0);
				final float[] tgtPoint = Polyline.getPoint(getPolyline(), Polyline.numPoints(getPolyline()) - 1);
				setPolyline(Manhattan.routeFor2Rects(srcPoint, getSource().getRectangle(), offset, tgtPoint, getTarget().getRectangle(), offset));
			}
			context.invalidate(this);
		}
		setPolyline(Manhattan.discardSmallSegments(getPoints(), 10.0F));
		// Marks this connector as changed for the editing context.
		context.getTouchedElements().add(this);
	}

	public void setPolyline(final float[] polyline) {
		this.polyline = polyline;
	}

	public float[] getPolyline() {
		return polyline;
	}

	public PortElement getPortElement() {
		return portElement;
	}

	public void setPortElement(final PortElement portElement) {
		this.portElement = portElement;
	}

	/**
	 * Rebuilds the route from the source channel box to the target box. Rectangles are read as
	 * [minX, minY, maxX, maxY]. A horizontal channel leaves from its top or bottom edge, and a
	 * vertical one from its left or right edge. The target end is placed on the facing edge of the
	 * target box, and the port element and diagram are updated.
	 */
	public void rerouteConnection(final Diagram diagram) {
		final int offset = 15;
		final int lastPointIndex = Polyline.numPoints(getPolyline()) - 1;

		final float[] sourcePoint = Polyline.getPoint(getPolyline(), 0);
		final float[] targetPoint = Polyline.getPoint(getPolyline(), lastPointIndex);

		final float[] sourceRect = source.getRectangle();
		final float[] targetRect = target.getRectangle();

		int refIndex = 0;
		// Source must be a PhysicalChannelElement. refIndex 0 means the horizontal case.
		if (!((PhysicalChannelElement) getSource()).isHorizontal()) {
			refIndex = 1;
		}

		int direction = -1;

		if (refIndex == 0) {

			direction = 2;
			// Target above the channel: the route leaves from the top edge, y = sourceRect[1].
			// With the channel at y 100..110 and the target at y 50, the source y becomes 100. If
			// the target box ends above 100, the target y becomes its bottom edge.
			if ((targetPoint[1] < sourceRect[1])) {
				direction = 6;
			}

			if (direction == 6) {
				sourcePoint[1] = sourceRect[1];
				if (targetRect[3] < sourceRect[1]) {
					targetPoint[1] = targetRect[3];
				}
			} else {
				if ((targetPoint[1] > sourceRect[3])) {
					sourcePoint[1] = sourceRect[3];
				}
				targetPoint[1] = targetRect[1];
			}

			// Target x within the channel's width: the source x is aligned with the target x for a
			// straight drop. If the source point falls inside the target box, it is moved 20 units
			// past the target's right edge, or 20 before its left edge when the channel does not
			// reach that far.
			if ((targetPoint[0] > sourceRect[0]) && (targetPoint[0] < sourceRect[2])) {
				if ((sourcePoint[1] < targetRect[3]) && (sourcePoint[1] > targetRect[1])) {
					if ((sourcePoint[0] > targetRect[0]) && (sourcePoint[0] < targetRect[2])) {
						if (sourceRect[2] > (targetRect[2] + 20)) {
							sourcePoint[0] = targetRect[2] + 20;
						} else {
							sourcePoint[0] = targetRect[0] - 20;
						}
					}
				} else {
					sourcePoint[0] = targetPoint[0];
				}
			}

		} else {

			// Mirror of the horizontal case with the axes swapped: left or right exit, then y
			// alignment.
			direction = 0;
			if ((targetPoint[0] < sourceRect[0])) {
				direction = 4;
			}
			if (direction == 4) {
				sourcePoint[0] = sourceRect[0];
				if (targetRect[2] < sourceRect[0]) {
					targetPoint[0] = targetRect[2];
				}
			} else {
				if ((targetPoint[0] > sourceRect[2])) {
					sourcePoint[0] = sourceRect[2];
				}
				targetPoint[0] = targetRect[0];
			}

			if ((targetPoint[1] > sourceRect[1]) && (targetPoint[1] < sourceRect[3])) {
				if ((sourcePoint[0] < targetRect[2]) && (sourcePoint[0] > targetRect[0])) {
					if ((sourcePoint[1] > targetRect[1]) && (sourcePoint[1] < targetRect[3])) {
						if (sourceRect[3] > (targetRect[3] + 20)) {
							sourcePoint[1] = targetRect[3] + 20;
						} else {
							sourcePoint[1] = targetRect[1] - 20;
						}
					}
				} else {
					sourcePoint[1] = targetPoint[1];
				}
			}
		}
		// Both ends get a 15-unit clearance from their boxes.
		final float[] route = Manhattan.routeFor2Rects(sourcePoint, sourceRect, offset, targetPoint, targetRect, offset);
		setPolyline(route);
		getPortElement().setPoint(targetPoint);
		((TopologyDiagram30) diagram).addElementToUpdate(this);

	}

	public float[] getReferencePoint() {
		final int n = Geometry.numPoints(polyline);
		// Middle point index (n-1)/2: 5 points gives index 2, 4 points gives index 1.
		return Geometry.getPoint(polyline, (n - 1) / 2);

	}

	public int getDirectionPortElement(final float[] points) {
		return Geometry.positionOfPointRelativeToRectangle(this.getPoints(), points);
	}

	@Override
	public SConnector createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSConnector();
	}

	@Override
	public List<String> getModelDescription() {
		return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(model));
	}

	@Override
	public void updateAdminData(final SConnector element) {
		element.setLocation(Utils.writePosition(polyline));
		element.setVisible(visible);
	}

	@Override
	public void refreshDisplay(final SConnector element) {
		polyline = Utils.readPosition(element.getLocation());
		visible = element.isVisible();
	}

	@Override
	public void delete(final ABDiagram diagram) {
		// detach the connector from its ECU instance before deleting the element
		final Object model = getTarget().getModel();
		if (model instanceof EcuInstance) {
			final EcuInstance ecuInstance = (EcuInstance) model;
			if (ecuInstance.getConnectors().contains(getModel())) {
				ecuInstance.getConnectors().remove(getModel());

				final PhysicalChannelItem physicalChannelItem = new PhysicalChannelItem();
				physicalChannelItem.refreshContainer(getSource().getModel());
			}
		}

		super.delete(diagram);
	}

}
