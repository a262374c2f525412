/*
 * Marks the point where a connector ends on its target box, drawn as an icon centred on that
 * point. The hit and selection area is a square of ±taille around the point. Dragging goes through
 * movePort, which edits the shared point array in place and snaps it onto the border of the target
 * box. When the connector lines up with its bus, movePort keeps it straight; otherwise it re-fits
 * the connector's end and adds a segment or reroutes when the port moves to another side of the
 * box. The fields directionPortElementold and canKeepAligned carry state between successive move
 * steps of one drag.
 */
package com.calveria.autosar.diagram.topology21.element;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.ConnectorHighlight;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.SPort;
import com.calveria.autosar.diagram.topology21.editors.TopologyDiagram21;
import com.calveria.autosar.diagram.topology21.utils.ConfigSetting21;
import com.calveria.autosar.diagram.topology21.utils.TopologyUtils;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * PortElement class is the graphical representation for the connexion point
 * between a connectorElement and a box. This point allow the reorganisation
 * of the links, depending of the planning of the boxes.
 */
public class PortElement extends ABElement<SElement> implements Element {
	protected Object model;

	private float[] point;

	/**
	 * Half the side of the port square; with 8 the square is 16 units wide.
	 */
	public static final int taille = 8;

	private ConnectorElement connectorElement;

	private EcuInstanceElement ecuInstanceElement;

	/**
	 * The port's side relative to the target box, recorded at the start of each movePort call.
	 */
	private int directionPortElementold = -1;

	public EcuInstanceElement getEcuInstanceElement() {
		return ecuInstanceElement;
	}

	public void delete(ABDiagram diagram) {
		// Deleting a port deletes its whole connector.
		getConnectorElement().delete(diagram);
	}

	public void setEcuInstanceElement(EcuInstanceElement ecuInstanceElement) {
		this.ecuInstanceElement = ecuInstanceElement;
	}

	/**
	 * Creates a new instance of PortElement.
	 * 
	 * @param model
	 *            object representing the PortElement.
	 */
	public PortElement(Object model, ConnectorElement connectorElement, float[] point) {

		this.connectorElement = connectorElement;
		// The array is stored, not copied, so movePort's in-place edits reach whoever also holds
		// it.
		setPoint(point);

		this.model = model;
	}

	public Object getModel() {
		return model;
	}

	public float[] getPoints() {
		return getPoint();
	}

	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		computePortRectangle(boundingRectangle);
	}

	/**
	 * Computes this PortElement's bounding rectangle.
	 * 
	 * @param boundingRectangle
	 *            the resulting bounding rectangle.
	 */
	private void computePortRectangle(float[] boundingRectangle) {

		float[] rect = portRectangle();
		boundingRectangle[0] = rect[0];
		boundingRectangle[1] = rect[1];
		boundingRectangle[2] = rect[2];
		boundingRectangle[3] = rect[3];
	}

	public void display(GC gc, DisplayingContext context) {

		if (isVisible()) {
			gc.setBackground(context.getResources().getColor(new RGB(0, 0, 0)));

			Image image = null;
			image = context.getResources().getImage("/icons/ConnectedPort.gif");

			if (image != null)
				DrawingKit.drawImageAligned(gc, image, getPoint()[0], getPoint()[1], -1);

		}
	}

	public int getDirectionPortElement(float points[]) {
		// Compares the port point with the given rectangle, and movePort uses this to tell whether
		// the port changed sides.
		return Geometry.positionOfPointRelativeToRectangle(getPoints(), points);
	}

	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle,
			EditingContext context) {
		if (isVisible()) {
			// A point query tests the port square, while a rectangle (marquee) query tests only
			// the port's centre point.
			if (detectionPoint != null)
				return Geometry.rectangleContainsPoint(portRectangle(), detectionPoint);

			return Geometry.rectangleContainsPoint(detectionRectangle, getPoints());
		}
		return false;
	}

	public void move(Handle handle, float[] newPoint, int step, EditingContext context) {
		movePort(newPoint, step, context);
	}

	public float[] portRectangle() {
		float[] rectRectangle = new float[4];
		// For example, the point (50, 20) gives [42, 12, 58, 28].
		rectRectangle[0] = getPoint()[0] - taille;
		rectRectangle[1] = getPoint()[1] - taille;
		rectRectangle[2] = getPoint()[0] + taille;
		rectRectangle[3] = getPoint()[1] + taille;
		return rectRectangle;
	}

	public void setPoint(float[] point) {
		this.point = point;
	}

	public float[] getPoint() {
		return point;
	}

	public ConnectorElement getConnectorElement() {
		return connectorElement;
	}

	public void setConnectorElement(ConnectorElement connectorElement) {
		this.connectorElement = connectorElement;
	}

	/**
	 * Decided on the first step of a drag and reused by later steps, so a connector that was not
	 * straight when the drag began is not snapped straight later.
	 */
	boolean canKeepAligned = true;

	/**
	 * move the port.
	 *
	 * @param newPoint     the acurate new use's coords
	 * @param step
	 * @param context
	 */
	private void movePort(float[] newPoint, int step, EditingContext context) {
		
		TopologyDiagram21 diagram = (TopologyDiagram21) context.getDiagram();
		
		int offset = 15; 
		
		// Assumes the connector's target is a BoxElement and, further below, that its source is a
		// PhysicalChannelElement; any other type throws ClassCastException.
		BoxElement dest = (BoxElement) getConnectorElement().getTarget();
		float[] constraintRectangle = dest.getRectangle();

		context.invalidate(this);

		// Taken before the point moves, so it is the side the port was on.
		directionPortElementold = getDirectionPortElement(dest.getRectangle());

		// initialize the port position
		getPoint()[0] = newPoint[0];
		getPoint()[1] = newPoint[1];

		// Keep the port on the border of the target box
		Geometry.projectPointOnRectangle(getPoint(), constraintRectangle);

		int directionPortElementnew = getDirectionPortElement(dest.getRectangle());

		boolean notAligned = true;
		float[] polyline = getConnectorElement().getPolyline();
		
		boolean verticalFromPort = true;
		// Only the direction codes 0 and 4 mark the connection as not vertical; every other code
		// counts as vertical.
		if (directionPortElementold == 0 || directionPortElementold == 4) {
			verticalFromPort = false;
		}
		
		
		boolean canBeAligned = false;
		PhysicalChannelElement bus = (PhysicalChannelElement) getConnectorElement().getSource();
		// The port can line up with the bus only if its coordinate across the connector falls
		// within the bus extent: x within the bus's left and right edges for a vertical connector
		// on a horizontal bus, otherwise y within its top and bottom edges.
		if ( verticalFromPort && bus.isHorizontal()){
			canBeAligned = (getPoint()[0] >= bus.getRectangle()[0]) && (getPoint()[0] <= bus.getRectangle()[2]);
		} else {
			canBeAligned = (getPoint()[1] >= bus.getRectangle()[1]) && (getPoint()[1] <= bus.getRectangle()[3]);
		}

		if (canBeAligned && (step == 1 || canKeepAligned) && (directionPortElementnew == directionPortElementold)) {
			boolean aligned = true;

			// Index 0 walks the x coordinates of the polyline and index 1 the y coordinates,
			// because the points are stored as interleaved x,y pairs.
			int startIndex = 0;
			if ( !verticalFromPort) {
				startIndex =1;
			}

			float refCoord = polyline[startIndex];

			for (int i = startIndex; i < polyline.length; i+=2) {
				// Tolerance of 5: x values 100, 103 and 104 count as aligned, and all of them are
				// then set to the port's x; a value of 106 breaks the alignment.
				if (Math.abs(polyline[i] - refCoord) > 5.0F) {
					aligned = false;
					break;
				}
			}
			if (aligned) {
				refCoord = getPoint()[startIndex];
				for (int i = startIndex; i < polyline.length; i+=2) {
					polyline[i] = refCoord;
				}
			}
			
			notAligned = !aligned;
			
			if(step == 1){
				canKeepAligned=aligned;
			}
		}

		// A connector that could not be kept straight has its end re-fitted to the new port point
		// by the diagram.
		if (notAligned) {
			diagram.adjustEndOfConnection(polyline, getPoint(),
					getConnectorElement().getTarget(), context);
		}
		// After a side change, a segment is added so the connector leaves the new side; if that
		// path still needs rerouting, it is rebuilt as a Manhattan route between the two
		// rectangles with 15-unit margins.
		if (directionPortElementnew != directionPortElementold) {
			new TopologyUtils().addsegmentOnConnection(getConnectorElement(), directionPortElementnew, context, false);
			//Reroute the connector if it's needed
			if(new TopologyUtils().isNeedToReroute(getConnectorElement().getPolyline(), constraintRectangle)){
				float[]  srcPoint= Polyline.getPoint(getConnectorElement().getPolyline(), 0);
				getConnectorElement().setPolyline(Manhattan.routeFor2Rects(srcPoint, getConnectorElement().getSource().getRectangle(), offset, getPoint(), getConnectorElement().getTarget().getRectangle(), offset));
			}
			context.invalidate(getConnectorElement());
		}

		// Segments shorter than 10 units, left over from the snapping, are merged away.
		getConnectorElement().setPolyline(Manhattan.discardSmallSegments(
				getConnectorElement().getPoints(), 10.0f));

		// Marks the connector as changed by this move, so the editing context knows to handle it.
		context.getTouchedElements().add(getConnectorElement());
		context.invalidate(this);

	}

	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		if (!isVisible()) {
			return;
		}
		List<Handle> simpleHandles = ABSimpleHandle.createRectangleHandles(this, portRectangle(),
				true, false);
		// The connector is highlighted only when the port is the sole selected element.
		if (context.getSelectedElements().size() == 1){
			result.add(new ConnectorHighlight(getConnectorElement().getHighlightPolyline(
			getConnectorElement().getPolyline()),ConfigSetting21.CONNECTION_COLOR));
		}

		for (Handle handle : simpleHandles) {
			// The handles get index -1, and move ignores the handle anyway, so dragging any handle
			// moves the port itself.
			handle.setIndex(-1);
			((List) result).add(handle);
		}
	}

	/**
	 * A port element has no SPort of its own.
	 * 
	 * @return null
	 */
	public SPort createEmptySElement() {
		return null;
	}

	public List<String> getModelDescription() {
		return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(model));
	}

	/**
	 * The port keeps no state in the SElement, so both refreshDisplay and updateAdminData leave it
	 * untouched.
	 */
	public void refreshDisplay(SElement element) {

	}

	public void updateAdminData(SElement element) {

	}

	public boolean canBeDeleted() {
		return true;
	}

}
