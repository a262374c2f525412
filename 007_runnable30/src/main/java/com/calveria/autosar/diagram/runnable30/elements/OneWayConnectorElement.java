/*
 * Draws and edits a dashed connector from a ReadWrittenVarElement's connection point to an
 * InterRunnableVariableElement, and has two modes. When the target is split, it draws only a short
 * stub out of the source, with the target painted in a small box at the stub's end. Otherwise it
 * draws a Manhattan-routed polyline that ends on the target's rectangle. The polyline array is the
 * shared state: move snapshots it into savedPolyline on step 1, handle drags edit it in place, and
 * moveEndPoint re-projects the end onto the target and may add a bend or reroute. refreshDisplay
 * and updateAdminData copy the polyline, colour and visibility to and from the persisted
 * SConnector.
 */
package com.calveria.autosar.diagram.runnable30.elements;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.ConnectorPointHighlight;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.swt.actions.Action;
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
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class OneWayConnectorElement extends ABElement<SConnector> implements Element {

	/**
	 * Flat x,y coordinate pairs, from the source end to the target end; many methods dereference
	 * it without a null check, so it must be set before display, routing or moving.
	 */
	private float[] polyline;
	/**
	 * Snapshot taken when a move starts; while moving it is drawn dashed as the pre-move path and
	 * it can be put back with restoreSavedPolyline.
	 */
	private float[] savedPolyline;
	/**
	 * True for every move step except -1, which marks the end of a drag.
	 */
	private boolean moving = false;
	private ReadWrittenVarElement source;
	private InterRunnableVariableElement target;
	/**
	 * Reassigned from the source's icon colour on every display, so a colour read by
	 * refreshDisplay lasts only until the next paint.
	 */
	protected RGB color;

	public OneWayConnectorElement(ReadWrittenVarElement src, InterRunnableVariableElement dst) {
		super();
		source = src;
		target = dst;
		this.color = source.getIconColor();
	}

	public void setPolyline(float[] polyline) {
		this.polyline = polyline;
	}

	public float[] getPolyline() {
		return polyline;
	}

	/**
	 * Builds a 28 by 22 box for drawing a split target, placed so that the split point sits at the
	 * middle of one edge: the left edge for direction 0, the top (smaller y) for 2, the right for
	 * 4 and the bottom (larger y) for 6. Any other direction returns all zeros. Example: split
	 * point (100,50) with direction 0 gives (100,39,128,61).
	 */
	public float[] getSplitIRVRectangle() {
		int direction = source.getDirection();
		float[] splittedPoint = getSplitIRVPoint();
		float[] splittedRect = new float[4];

		switch (direction) {
		case 0:
			splittedRect[0] = splittedPoint[0];
			splittedRect[1] = splittedPoint[1] - 11;
			splittedRect[2] = splittedRect[0] + 28f;
			splittedRect[3] = splittedRect[1] + 22f;
			break;
		case 2:
			splittedRect[1] = splittedPoint[1];
			splittedRect[3] = splittedRect[1] + 22f;
			splittedRect[0] = splittedPoint[0] - 14f;
			splittedRect[2] = splittedRect[0] + 28f;
			break;
		case 4:
			splittedRect[2] = splittedPoint[0];
			splittedRect[0] = splittedRect[2] - 28f;
			splittedRect[1] = splittedPoint[1] - 11;
			splittedRect[3] = splittedRect[1] + 22f;
			break;
		case 6:
			splittedRect[3] = splittedPoint[1];
			splittedRect[1] = splittedRect[3] - 22f;
			splittedRect[0] = splittedPoint[0] - 14f;
			splittedRect[2] = splittedRect[0] + 28f;
			break;
		}

		return splittedRect;
	}

	/**
	 * Steps 20 units out of the source connection point along the source direction's x and y
	 * deltas; for example, with deltas 1 and 0 and a connection point of (80,50), the result is
	 * (100,50).
	 */
	public float[] getSplitIRVPoint() {
		int direction = source.getDirection();
		return (new float[] { source.getConnectionPoint()[0] + Geometry.xDelta(direction) * 20f,
				source.getConnectionPoint()[1] + Geometry.yDelta(direction) * 20f });
	}

	/**
	 * A null target counts as not split.
	 */
	public boolean isTargetSplit() {
		if (target != null && target.isSplit()) {
			return true;
		}
		return false;
	}

	public ReadWrittenVarElement getSource() {
		return source;
	}

	public InterRunnableVariableElement getTarget() {
		return target;
	}

	public RGB getColor() {
		return color;
	}
	
	@Override
	public Object getModel() {
		// Identity comes from the endpoints: getModel is the source's model and getModel2 the
		// target's, so setModel has nothing to store.
		return source.getModel();
	}
	
	@Override
	public void setModel(Object obj) {
	}
	
	@Override
	public Object getModel2() {
		return target.getModel();
	}
	
	@Override
	public float[] getPoints() {
		return getPolyline();
	}

	public void setPoints(float[] point) {
		setPolyline(point);
	}


	/**
	 * Reuses the snapshot buffer when the lengths match; a null polyline clears the snapshot.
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

	/**
	 * Copies values rather than sharing the array, so later edits to the polyline leave the
	 * snapshot intact; with no snapshot, the polyline is left unchanged.
	 */
	public void restoreSavedPolyline() {
		if (savedPolyline != null) {
			if (polyline == null || savedPolyline.length != polyline.length)
				polyline = new float[savedPolyline.length];
			System.arraycopy(savedPolyline, 0, polyline, 0, savedPolyline.length);
		}
	}

	/**
	 * For a split target, the bounds are the target's bounds inside the split box merged with the
	 * source rectangle; otherwise they are the polyline's bounding box. Either way they grow by 2
	 * on each side to cover line width and the end dot. boundingRectangle must hold 4 values.
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		if (isTargetSplit()) {
			float[] splitTargetBounds = new float[4];
			target.getBounds(getSplitIRVRectangle(), source.getDirection(), splitTargetBounds, context);
			Geometry.copyPoints(splitTargetBounds, boundingRectangle);
			Geometry.rectangleMergeWithRectangle(boundingRectangle, source.getRectangle());
		} else
			Geometry.computeBoundingRectangle(getPolyline(), boundingRectangle);
		Geometry.expandRectangle(boundingRectangle, 2, 2);
	}

	@Override
	public List<Action> getActions(EditingContext context) {
		List<Action> actions = super.getActions(context);
		return actions;
	}

	public void routeConnection(EditingContext context) {

		int offset = 15;

		// length/2 - 1 is the index of the last point, so the current target end is kept and only
		// the path to it is rebuilt.
		float[] targetPoint = Polyline.getPoint(getPolyline(), getPolyline().length / 2 - 1);

		// Routes from the source connection point, kept outside the source's constraint rectangle,
		// to the kept end on the target rectangle, with a 15-unit clearance at both ends.
		polyline = Manhattan.routeFor2Rects(getSource().getConnectionPoint(), source.constraintRectangle(), offset, targetPoint,
				target.getRectangle(), offset);
		// Repaint the area, then queue the element so that its new points reach the persisted
		// SConnector.
		context.invalidate(this);
		((ABDiagram) (context.getDiagram())).addElementToUpdate(this);
	}

	public void display(GC gc, DisplayingContext context) {
		if (!isVisible())
			return;
		
		// Re-read on every paint so that the connector follows the source's current icon colour.
		color = source.getIconColor();

		if (this.isTargetSplit()) {
			float[] targetPoint = getSplitIRVPoint();
			float[] sourcePoint = source.getConnectionPoint();
			gc.setForeground(context.getResources().getColor(color));
			gc.setLineStyle(SWT.LINE_DASH);
			gc.drawLine((int) sourcePoint[0], (int) sourcePoint[1], (int) targetPoint[0],
					(int) targetPoint[1]);
			// Restore the solid style and the old background after drawing so that later elements
			// drawn on the same GC are not affected.
			gc.setLineStyle(SWT.LINE_SOLID);
			Color oldBackgroundColor = gc.getBackground();
			gc.setBackground(context.getResources().getColor(color));
			gc.fillOval((int) (targetPoint[0] - 3f), (int) (targetPoint[1] - 3f), 6, 6);
			gc.setBackground(oldBackgroundColor);
			// The split target is painted by the connector into its split box, on the side given
			// by the source's direction.
			target.display(getSplitIRVRectangle(), source.getDirection(), gc, context);
		} else {
			// While a sole selected connector is being dragged, the pre-move path is drawn first
			// in a system colour, so the new path appears over it.
			if (moving && context.getSelectedElements().size() == 1) {
			gc.setForeground(context.getResources().getSystemColor(3));
			gc.setLineStyle(SWT.LINE_DASH);
			DrawingKit.displayRoundedConnection(gc, savedPolyline, 5);
			gc.setLineStyle(SWT.LINE_SOLID);
			}
			gc.setForeground(context.getResources().getColor(color));
			gc.setLineStyle(SWT.LINE_DASH);
			DrawingKit.displayRoundedConnection(gc, getPolyline(), 5);
			gc.setLineStyle(SWT.LINE_SOLID);
			// The filled 6 by 6 dot marks the target end, centred on the last polyline point.
			float[] irvPoint = Geometry.getPoint(getPolyline(), Geometry.numPoints(getPolyline()) - 1);
			Color oldBackgroundColor = gc.getBackground();
			gc.setBackground(context.getResources().getColor(color));
			gc.fillOval((int) (irvPoint[0] - 3f), (int) (irvPoint[1] - 3f), 6, 6);
			gc.setBackground(oldBackgroundColor);
		}
	}

	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
		if (!isVisible())
			return false;
		// A split connector cannot be picked; otherwise only the detection rectangle is tested and
		// detectionPoint is ignored.
		if (isTargetSplit())
			return false;
		return Polyline.intersectsRectangle(this.getPolyline(), detectionRectangle);
	}

	@Override
	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		// Split connectors get no handles. Normal ones get handles from createPolylineHandles,
		// plus a type-101 handle on the last point, which move sends to moveEndPoint.
		if (!isTargetSplit()) {

			// add points
			ABSimpleHandle.createPolylineHandles(this, getPolyline(), false, true, result);
			// add end point handle
			int lastIndex = Polyline.numPoints(this.getPolyline()) - 1;
			float[] lastPoint = Polyline.getPoint(this.getPolyline(), lastIndex);

			result.add(new ABSimpleHandle(this, 101, lastIndex, lastPoint[0],
					lastPoint[1]));

			// add "highlights"
			result.add(new ConnectorPointHighlight(source.getRectangle(), context.getResources().handleColor.getRGB(), 4, 4));
			result.add(new ConnectorPointHighlight(target.getRectangle(), context.getResources().handleColor.getRGB(), 4, 10));
		}
	}

	// step 1 starts a move, -1 ends it
	public void move(Handle handle, float[] point, int step, EditingContext context) {

		// Cleared only on the final step, which stops the dashed preview in display.
		moving = (step != -1);
		if (step == 1)
			savePolyline();

		if (handle != null) {
			int numPoint = Polyline.numPoints(getPolyline());
			int lastPointIndex = numPoint - 1;
			context.applyHalfGrid(point);

			// Type 101 moves an existing point. The last index moves the target end; any other
			// index moves that bend, then pins point 0 back on the source connection point and the
			// last point back where it was, so both ends stay attached.
			if (handle.getType() == 101) {
				context.invalidate(this);

				if (handle.getIndex() == lastPointIndex) {
					moveEndPoint(handle, point, context);
				} else {
					float[] srcPoint = (float[]) null;
					float[] targetPoint = (float[]) null;
					srcPoint = source.getConnectionPoint();
					targetPoint = Polyline.getPoint(getPolyline(), lastPointIndex);
					Manhattan.movePointTo(getPolyline(), point, handle.getIndex());
					Manhattan.movePointTo(getPolyline(), srcPoint, 0);
					Manhattan.movePointTo(getPolyline(), targetPoint, lastPointIndex);
				}

				if (step == -1)
					this.setPolyline(Manhattan.discardSmallSegments(this.getPoints(), 10.0f));
				context.invalidate(this);
			}

			// If the handle adds a point, split the segment containing the real handle location
			if (handle.getType() == 200) {
				// The point pair is inserted and the handle retyped after the type-101 branch has
				// already run, so the new point only follows the cursor from the next move step.
				this.setPolyline(Manhattan.createPointPairOnSegment(this.getPolyline(), handle.getIndex()));
				// update the handle so that it can access the right point in the polyline
				if (handle.getIndex() == 0) {
					handle.setIndex(2);
				} else {
					handle.setIndex(handle.getIndex() + 1);
				}
				// now that the point is included in the polyline it can be moved as a "moveIntermediatePoint"
				handle.setType(101);
			}

		}

		// move the connector "as it is" if both source and target are moved
		if ((handle == null) && context.getMovingElements().contains(this.getSource())
				&& context.getMovingElements().contains(this.getTarget())) {
			// point is the new absolute position of the middle reference point, so every point
			// shifts by the difference; for example, reference (100,40) and point (110,40) shift
			// the whole path by 10 in x.
			float[] refPoint = getReferencePoint();
			context.invalidate(this);
			Geometry.translatePointsBy(getPolyline(), point[0] - refPoint[0], point[1] - refPoint[1]);
			context.invalidate(this);
			return;
		}
	}

	/**
	 * Drags the target end. start is always false, so only the target side is adjusted. The end is
	 * projected onto the target outline, and the side it touches is compared before and after. A
	 * change of side inserts a bend, and a long path that doubles back is rerouted. A short path
	 * is rerouted if the first point moved. Each time the polyline is rebuilt, a non-zero handle
	 * index is reset to the new last point.
	 */
	protected void moveEndPoint(Handle handle, float[] point, EditingContext context) {
		int point_index = handle.getIndex();
		float[] changePoint = Polyline.getPoint(this.getPolyline(), point_index);
		int numPoints = Polyline.numPoints(getPolyline());
		boolean start = false;
		float[] bound;
		float[] otherPoint = Polyline.getPoint(this.getPolyline(), 0);

		bound = this.getTarget().getPoints();

		// Side code of the end before moving, compared with the new side further down.
		int directionPortElementOld = Geometry.positionOfPointRelativeToRectangle(changePoint, bound);
		context.invalidate(this);
		changePoint[0] = point[0];
		changePoint[1] = point[1];
		// Keeps the dragged end on the target rectangle's outline wherever the cursor is.
		Geometry.projectPointOnRectangle(changePoint, bound);
		
		context.invalidate(this);

		float[] impactedRect = new float[4];
		Geometry.setNullRectangle(impactedRect);
		// Re-fits the end segments to the projected point with a 20-unit step out from the target.
		this.setPolyline(Manhattan.adjustOneEnd(this.getPolyline(), changePoint, bound, 20.0f, start, impactedRect));
		int directionPortElementNew = Geometry.positionOfPointRelativeToRectangle(changePoint, bound);

		// if the connection end moves to another side, a segment is added
		if (directionPortElementNew != directionPortElementOld) {
			this.addsegmentOnConnection(this, directionPortElementNew, context, start);
			this.setPolyline(Manhattan.discardSmallSegments(this.getPolyline(), 10.0f));
			// correction handle index
			if (handle.getIndex() != 0)
				handle.setIndex(Polyline.numPoints(this.getPolyline()) - 1);
		}

		// simplification if the connection is moved a lot
		numPoints = Polyline.numPoints(this.getPolyline());
		// With 5 or more points, p1 is the end point and p2 and p3 are the fourth- and fifth-last
		// points.
		if (numPoints >= 5) {
			float[] p1, p2, p3;
			boolean optimize = false;
			if (start) {
				p1 = new float[] { this.getPolyline()[0], this.getPolyline()[1] };
				p2 = new float[] { this.getPolyline()[6], this.getPolyline()[7] };
				p3 = new float[] { this.getPolyline()[8], this.getPolyline()[9] };
			} else {
				int tmp = (numPoints - 1) * 2;
				p1 = new float[] { this.getPolyline()[tmp], this.getPolyline()[tmp + 1] };
				p2 = new float[] { this.getPolyline()[tmp - 6], this.getPolyline()[tmp - 5] };
				p3 = new float[] { this.getPolyline()[tmp - 8], this.getPolyline()[tmp - 7] };
			}

			//can be simplified if the segment p2_p3 is on the same plane level as the other segment
			//p1_p2
			if (directionPortElementNew == 2 || directionPortElementNew == 6) {
				// A negative product means that p1's coordinate lies strictly between p2's and
				// p3's, so the path doubles back; for example, x values of 50, 40 and 70 give 10 *
				// -20 < 0, and a fresh route is built between the two ends.
				if ((p1[0] - p2[0]) * (p1[0] - p3[0]) < 0)
					optimize = true;
			} else {
				if ((p1[1] - p2[1]) * (p1[1] - p3[1]) < 0)
					optimize = true;
			}

			if (optimize) {
				this.setPolyline(Manhattan.routeFor2Rects(new float[] { this.getPolyline()[0], this.getPolyline()[1] },
						this.source.constraintRectangle(), 15, new float[] {
								this.getPolyline()[(numPoints - 1) * 2], this.getPolyline()[(numPoints - 1) * 2 + 1] },
								this.getTarget().getPoints(), 15));
				// correction handle index
				if (handle.getIndex() != 0)
					handle.setIndex(Polyline.numPoints(this.getPolyline()) - 1);
			}

		}
		// reroute if the other end point has changed
		else {
			// With start false this reads point 0, which is compared with the source end captured
			// before adjustOneEnd.
			float[] newPoint = Polyline.getPoint(getPolyline(), start ? (numPoints - 1) : 0);
			if (otherPoint[0] != newPoint[0] || otherPoint[1] != newPoint[1]) {

				this.setPolyline(Manhattan.routeFor2Rects(
						start ? changePoint : otherPoint, this.getSource().getPoints(), 15.0f,
						start ? otherPoint : changePoint, this.getTarget().getPoints(), 15.0f));

				// correction handle index
				if (handle.getIndex() != 0)
					handle.setIndex(Polyline.numPoints(this.getPolyline()) - 1);
			}
		}
		context.invalidate(this);
	}

	@Override
	public boolean toolTipRequest(float[] point, EditingContext context) {
		return false;
	}

	@Override
	public float[] getReferencePoint() {
		// Middle point: 5 points give index 2, and 4 points give index 1.
		int n = Geometry.numPoints(polyline);
		return Geometry.getPoint(this.polyline, (n - 1) / 2);
	}

	/**
	 * Adds one point at the chosen end when that end segment is perpendicular to the new side. The
	 * segment counts as horizontal (direction 0) when its y values differ by less than 10, and
	 * vertical (6) otherwise. A new penultimate point is placed 15 units off the end, and the old
	 * penultimate point is aligned with it. Example: an end of (0,0),(100,0) with newDirection 6
	 * becomes (0,-15),(100,-15),(100,0).
	 */
	protected void addsegmentOnConnection(OneWayConnectorElement connectionElement, int newDirection, EditingContext context,
			boolean start) {
		float[] p1 = { 0.0f, 0.0f };
		float[] p2 = { 0.0f, 0.0f };
		float[] points = connectionElement.getPoints();
		if (start) {
			p1[0] = points[0];
			p1[1] = points[1];
			p2[0] = points[2];
			p2[1] = points[3];
		} else {
			p1[0] = points[points.length - 4];
			p1[1] = points[points.length - 3];
			p2[0] = points[points.length - 2];
			p2[1] = points[points.length - 1];
		}
		boolean isHorizontal = false;
		if (Math.abs(p1[1] - p2[1]) < 10)
			isHorizontal = true;

		int direction;
		if (isHorizontal)
			direction = 0;
		else
			direction = 6;

		int delta = 15;
		boolean perpendicularTo = Geometry.isPerpendicularTo(direction, newDirection);
		if (perpendicularTo) {
			float[] fs = new float[points.length + 2];
			Geometry.copyPoints(points, fs);
			if (isHorizontal) {
				int j = 1;
				if (newDirection == 6)
					j = -1;
				if (start) {
					float pm1 = points[0];
					float pm2 = points[1] + j * delta;
					for (int i = 2; i < fs.length; i += 2) {
						float tmp1 = fs[i];
						float tmp2 = fs[i + 1];
						fs[i] = pm1;
						fs[i + 1] = pm2;
						pm1 = tmp1;
						pm2 = tmp2;
					}
					fs[5] = points[1] + j * delta;
				} else {
					float pm1 = points[points.length - 2];
					float pm2 = points[points.length - 1] + j * delta;
					// The loop shifts the last point one slot later and writes the offset point
					// into its old place.
					for (int i = fs.length - 4; i < fs.length; i += 2) {
						float tmp1 = fs[i];
						float tmp2 = fs[i + 1];
						fs[i] = pm1;
						fs[i + 1] = pm2;
						pm1 = tmp1;
						pm2 = tmp2;
					}
					// Aligns the old penultimate point's y with the offset, so that the segment
					// into the new bend stays horizontal.
					fs[fs.length - 5] = points[points.length - 1] + j * delta;
				}
			} else {
				int j = 1;
				if (newDirection == 4)
					j = -1;
				if (start) {
					float pm1 = points[0] + j * delta;
					float pm2 = points[1];
					for (int i = 2; i < fs.length; i += 2) {
						float tmp1 = fs[i];
						float tmp2 = fs[i + 1];
						fs[i] = pm1;
						fs[i + 1] = pm2;
						pm1 = tmp1;
						pm2 = tmp2;
					}
					fs[4] = points[0] + j * delta;
				} else {
					float pm1 = points[points.length - 2] + j * delta;
					float pm2 = points[points.length - 1];
					for (int i = fs.length - 4; i < fs.length; i += 2) {
						float tmp1 = fs[i];
						float tmp2 = fs[i + 1];
						fs[i] = pm1;
						fs[i + 1] = pm2;
						pm1 = tmp1;
						pm2 = tmp2;
					}
					// Aligns the old penultimate point's x with the offset, so that the segment
					// into the new bend stays vertical.
					fs[fs.length - 6] = points[points.length - 2] + j * delta;
				}
			}
			connectionElement.setPolyline(fs);
		}
	}

	public boolean canBeCopied() {
		return false;
	}

	/********************************************************************************
	 * Persistent management of simple elements
	 ********************************************************************************/
	@Override
	public SConnector createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSConnector();
	}

	public List<String> getModelDescription() {
		// The description is the qualified names of the source and target models, plus the source
		// type followed by "Connection".
		return Arrays.asList(AutosarURIFactory.getAbsoluteQualifiedName(source.getModel()),
				AutosarURIFactory.getAbsoluteQualifiedName(target.getModel()), source.getType() + "Connection");
	}

	@Override
	public void refreshDisplay(SConnector element) {
		this.polyline = Utils.readPosition(element.getLocation());
		this.color = Utils.RGBOfString(element.getColor());
		this.visible = element.isVisible();
	}

	@Override
	public void updateAdminData(SConnector element) {
		// Each field is written back only when it differs; a null colour string is always written.
		String newPosition = Utils.writePosition(polyline);
		if (!newPosition.equals(element.getLocation()))
			element.setLocation(newPosition);
		String newColor = Utils.stringOfRGB(color);
		if (newColor == null || !newColor.equals(element.getColor()))
			element.setColor(newColor);
		if (this.visible != element.isVisible())
			element.setVisible(this.visible);
	}
	
	@Override
	public void setVisibleOfGroupRelatedItems(EditingContext context, boolean visibility) {
		super.setVisibleOfGroupRelatedItems(context, visibility);

		// shows source and target if necessary
		if (visibility) {

			if (!context.getSelectedElements().contains(this.getSource()) && this.getSource().isVisible() != visibility) {
				this.getSource().setVisibleOfGroupRelatedItems(context, visibility);
			}

			if (!context.getSelectedElements().contains(this.getTarget()) && this.getTarget().isVisible() != visibility) {
				this.getTarget().setVisibleOfGroupRelatedItems(context, visibility);
			}
		}
	}

}
