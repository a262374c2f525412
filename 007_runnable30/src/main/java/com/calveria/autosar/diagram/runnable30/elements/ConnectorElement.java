/*
 * Draws and edits one connector from an access point to a sub-element as an orthogonal polyline
 * stored as flat x,y pairs. routeConnection builds the route between both ends' connection points,
 * and move lets handle drags bend it, snapshotting the route first so the pre-drag route shows
 * dashed while dragging. display strokes the route in the source's colour and caps the target end
 * with a half disc. refreshDisplay and updateAdminData copy route, colour and visibility between
 * this element and its stored SConnector.
 */
package com.calveria.autosar.diagram.runnable30.elements;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;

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

public class ConnectorElement extends ABElement<SConnector> implements Element
{
	private float [] polyline; // pair x-coord,y-coord, 1st element of polyline = same as source. last element = same as target

	/**
	 * Snapshot of polyline taken when a drag starts; display draws it dashed during the drag and
	 * restoreSavedPolyline copies it back.
	 */
	private float [] savedPolyline;

	protected RGB color;

	private AccessPointElement source;

	private SubElement target;

	/**
	 * True from the first drag step until the step -1 call of move.
	 */
	private boolean moving = false;

	public ConnectorElement(AccessPointElement src, SubElement dst)
	{
		source = src;
		target = dst;
		// Starts as the source's icon colour; display falls back to it again whenever color is
		// null.
		color = source.getIconColor();
	}

	@Override
	public Identifiable getModel()
	{
		return source.getModel();
	}
	
	@Override
	public void setModel(Object obj)
	{
	}
	
	@Override
	public Identifiable getModel2() {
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
	 * Copies polyline into savedPolyline, reusing the array when lengths match, so later in-place
	 * edits by move leave the snapshot alone; a null polyline clears the snapshot.
	 */
	public void savePolyline() {
		if (polyline == null) {
			savedPolyline = null;
		}
		else {
			if ((savedPolyline == null) || (savedPolyline.length != polyline.length)) { savedPolyline = new float [polyline.length]; }
			System.arraycopy(polyline, 0, savedPolyline, 0, polyline.length);
		}
	}

	/**
	 * Copies the snapshot back into polyline, reallocating only on a length mismatch; without a
	 * snapshot the current route is kept.
	 */
	public void restoreSavedPolyline() {
		if (savedPolyline != null) {
			if ((polyline == null) || (savedPolyline.length != polyline.length)) { polyline = new float [savedPolyline.length]; }
			System.arraycopy(savedPolyline, 0, polyline, 0, savedPolyline.length);
		}
	}

	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		// Le rectangle englobant le ConnectorElement plus un chouillat
		Geometry.computeBoundingRectangle(getPolyline(), boundingRectangle);
		Geometry.expandRectangle(boundingRectangle, 2.0f, 2.0f);
	}

	@Override
	public List<Action> getActions(EditingContext context)
	{
		List<Action> actions = super.getActions(context);
		return actions;
	}

	/**
	 * Discards any manual bends and reroutes between the two connection points with 15 units of
	 * clearance from each end's constraint rectangle, then repaints and hands the connector to the
	 * diagram's update list.
	 */
	public void routeConnection(EditingContext context){
		final int offset = 15;
		float[] sourcePoint = getSource().getConnectionPoint();
		polyline = Manhattan.routeFor2Rects(
				sourcePoint, source.constraintRectangle(), offset,
				getTarget().getConnectionPoint(), target.constraintRectangle(), offset);
		context.invalidate(this);
		((ABDiagram)context.getDiagram()).addElementToUpdate(this);
	}

	public void setSource(AccessPointElement source) {
		this.source = source;
	}

	public AccessPointElement getSource() {
		return source;
	}

	public SubElement getTarget() {
		return target;
	}

	public RGB getColor() {
		return color;
	}
	
	/**
	 * Fills half of a 6x6 disc centred on point, turned 45 degrees per direction step: direction 0
	 * starts at -90 and sweeps to 90, direction 2 starts at -180.
	 */
	private void drawHalfArc(GC gc, int direction, float [] point) {
		int startAngle = (-90 - (direction * 45));
		int arcAngle = 180;
		gc.fillArc((int) (point[0] - 3.0f), (int) (point[1] - 3.0f), 6, 6, startAngle, arcAngle);
	}

	public void display(GC gc, DisplayingContext context) {
		if (isVisible())
		{
			Color oldColor = gc.getForeground();
			// During a drag with only this connector selected, the route saved at drag start is
			// drawn red and dashed under the live one.
			if( moving && context.getSelectedElements().size() == 1){
				gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_RED));
				gc.setLineStyle(SWT.LINE_DASH);
				DrawingKit.displayRoundedConnection(gc, savedPolyline, 5.0f);
				gc.setLineStyle(SWT.LINE_SOLID);
			}
			if (color == null)
			{
				color = source.getIconColor();
			}
			gc.setForeground(context.getResources().getColor(color));
			DrawingKit.displayRoundedConnection(gc, polyline, 5.0f);
			gc.setForeground(oldColor);
			// Index length/2 - 1 is the last point: 8 floats hold 4 points, so index 3.
			float [] lastPoint = Polyline.getPoint(getPolyline(), (getPolyline().length / 2) - 1);
			// The end point's side of the target rectangle sets which way the half disc faces.
			int direction = Geometry.positionOfPointRelativeToRectangle(lastPoint, target.constraintRectangle());
			Color oldBackgroundColor = gc.getBackground();
			gc.setBackground(context.getResources().getColor(color));
			drawHalfArc(gc, direction, lastPoint);
			gc.setBackground(oldBackgroundColor);
		}
	}

	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
		if (isVisible())
		{
			return Polyline.intersectsRectangle(getPolyline(), detectionRectangle);
		}
		return false;
	}

	@Override
	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		ABSimpleHandle.createPolylineHandles(this, getPolyline(), false, true, result);
		result.add(new ConnectorPointHighlight(source.getRectangle(), context.getResources().handleColor.getRGB(),4, 4));
		result.add(new ConnectorPointHighlight(target.getRectangle(), context.getResources().handleColor.getRGB(),4, 0));
	}

	/**
	 * Handles one step of a handle drag: step 1 snapshots the route, and moving stays true for
	 * every step except -1. Without a handle only the moving flag and snapshot change.
	 */
	public void move(Handle handle, float[] point, int step, EditingContext context) {
		// step: 1 = drag start, -1 = drag finish
		moving = (step != -1);
		if (step == 1){
			savePolyline();
		}
		if (handle!=null) {
			int numPoint = Polyline.numPoints(getPolyline());
			int lastPointIndex = numPoint - 1;
			// The dragged point is snapped to the half grid before either handle type uses it.
			context.applyHalfGrid(point);
			// 101: move a point of the connector
			if (handle.getType() == 101)
			{
				context.invalidate(this);
				Manhattan.movePointTo(getPolyline(), point, handle.getIndex());
				float[] sourcePoint = getSource().getConnectionPoint();
				// After moving the dragged point, both end points are pinned back onto the current
				// connection points so the route stays attached to its elements.
				Manhattan.movePointTo(getPolyline(), sourcePoint,0);
				Manhattan.movePointTo(getPolyline(), getTarget().getConnectionPoint(), lastPointIndex);
				if (step == -1){
					// On drop, segments shorter than 10 units are discarded from the result.
					setPolyline(Manhattan.discardSmallSegments(getPoints(), 10.0f));
				}
				context.invalidate(this);
			}
			// 200: split a segment of the connector
			if (handle.getType() == 200)
			{
				// Splitting inserts a point pair on segment handle.getIndex(); the handle is
				// renumbered (0 to 2, otherwise index + 1) and becomes type 101, so the new point
				// moves from the next drag step on, since the 101 branch already ran.
				setPolyline(Manhattan.createPointPairOnSegment(getPolyline(), handle.getIndex()));
				if (handle.getIndex() == 0)
				{
					handle.setIndex(2);
				}
				else
				{
					handle.setIndex(handle.getIndex() + 1);
				}
				handle.setType(101);
			}
		}
	}

	public void setPolyline(float[] polyline) {
		this.polyline = polyline;
	}

	public float[] getPolyline() {
		return polyline;
	}

	@Override
	public boolean toolTipRequest(float[] point, EditingContext context) {
		return false;
	}

	@Override
	public float [] getReferencePoint() {
		// Middle point of the route: 5 points give index 2, 4 points give index 1.
		int n = Geometry.numPoints(polyline);
		return Geometry.getPoint(polyline, (n - 1) / 2);
	}

	public boolean canBeCopied()
	{
		return false;
	}

	@Override
	public SConnector createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSConnector();
	}

	public List<String> getModelDescription() {
		return Arrays.asList(new String[] {
				AutosarURIFactory.getAbsoluteQualifiedName(source.getModel()),
				AutosarURIFactory.getAbsoluteQualifiedName(target.getModel())}
		);
	}

	@Override
	public void refreshDisplay(SConnector element) {
		// Overwrites the route, colour and visibility with the stored values.
		polyline = Utils.readPosition(element.getLocation());
		color = Utils.RGBOfString(element.getColor());
		visible = element.isVisible();
	}

	@Override
	public void updateAdminData(SConnector element) {
		// Each field is written back only when it differs from the stored value, except that a
		// null colour string is written on every call.
		String newPosition = Utils.writePosition(polyline);
		if (!newPosition.equals(element.getLocation()))	{
			element.setLocation(newPosition);
		}
		String newColor = Utils.stringOfRGB(color);
		if (newColor == null || !newColor.equals(element.getColor()))	{
			element.setColor(newColor);
		}
		if(visible != element.isVisible())
		{
			element.setVisible(visible);
		}
	}
	
	@Override
	public void setVisibleOfGroupRelatedItems(EditingContext context, boolean visible) {
		super.setVisibleOfGroupRelatedItems(context, visible);
		// Masquer la target uniquement s'il n'y a plus de connexions visibles vers la target
		if( !context.getSelectedElements().contains(getTarget())
		    &&  getTarget().isVisible() != visible)
		{
			if( !visible)
			{
				// Scans every connector of the target, including this one, and stops at the first
				// visible one.
				boolean has = false;
				for( ConnectorElement con : getTarget().getConnectionElements())
				{
					if( con.isVisible())
					{
						has = true;
						break;
					}
				}
				if( ! has)
				{
					getTarget().setVisibleOfGroupRelatedItems(context, visible);
				}
			}
			else
			{
				getTarget().setVisibleOfGroupRelatedItems(context, visible);
			}
		}
		// Afficher la source si elle n'est pas selectionnee
		if( visible && !context.getSelectedElements().contains(getSource())
		    && getSource().isVisible() != visible)
		{
			// The source is only ever shown here, never hidden.
			getSource().setVisibleOfGroupRelatedItems(context, visible);
		}
	}
}
