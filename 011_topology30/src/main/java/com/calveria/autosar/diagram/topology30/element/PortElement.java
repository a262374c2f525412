/*
 * Draws and edits the end of a connector on its target box, shown as the connected-port icon at a
 * single point with a square of half-width taille around it. Moving the port snaps the point to
 * the grid and projects it onto the target's rectangle. The move then keeps the connector
 * straight, adjusts its end, or adds a segment and reroutes when the port changes side. A port has
 * no SElement of its own: refresh and update do nothing, and deleting a port deletes its
 * connector. Tooltips come from a simulation bridge when one is present.
 */
package com.calveria.autosar.diagram.topology30.element;

import autosar3x.genericstructure.infrastructure.ARObject;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.ConnectorHighlight;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.SPort;
import com.calveria.autosar.diagram.topology30.editors.TopologyDiagram30;
import com.calveria.autosar.diagram.topology30.simulation.ISimulationBridge;
import com.calveria.autosar.diagram.topology30.utils.ConfigSetting30;
import com.calveria.autosar.diagram.topology30.utils.TopologyUtils;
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

public class PortElement extends ABElement<SElement> implements Element {

	public PortElement(Object model, ConnectorElement connectorElement,
			float point[], boolean isSelected) {
		this.connectorElement = connectorElement;
		// The array is stored by reference, so move later writes the new position into the
		// caller's array in place.
		setPoint(point);
		this.model = model;
	}

	public void delete(ABDiagram abdiagram) {
		// Deleting a port removes its whole connector; the port has no separate deletion.
		getConnectorElement().delete(abdiagram);
	}

	public EcuInstanceElement getEcuInstanceElement() {
		return ecuInstanceElement;
	}

	public void setEcuInstanceElement(EcuInstanceElement ecuInstanceElement) {
		this.ecuInstanceElement = ecuInstanceElement;
	}

	public Object getModel() {
		return model;
	}

	public float[] getPoints() {
		return getPoint();
	}

	/**
	 * Bounds are the port square, copied into the first four slots of apoint.
	 */
	public void getBounds(float apoint[], DisplayingContext displayingcontext) {
		computePortRectangle(apoint);
	}

	private void computePortRectangle(float apoint[]) {
		float rectange[] = portRectangle();
		apoint[0] = rectange[0];
		apoint[1] = rectange[1];
		apoint[2] = rectange[2];
		apoint[3] = rectange[3];
	}

	public void display(GC gc, DisplayingContext context) {
		// Invisible ports draw nothing; a visible one draws the port icon at its point only when
		// the image resource is found.
		if (isVisible()) {
			gc.setBackground(context.getResources()
						.getColor(new RGB(0,0,0)));
			Image image = null;
			image = context.getResources().getImage("/icons/ConnectedPort.gif");

			if (image != null) {
				DrawingKit.drawImageAligned(gc, image, getPoint()[0], getPoint()[1],
						-1);
			}
		}
	}

	/**
	 * Returns the side code that Geometry gives for the port point against the passed rectangle;
	 * move compares the code before and after projection to detect a change of side.
	 */
	public int getDirectionPortElement(float point[]) {
		return Geometry.positionOfPointRelativeToRectangle(getPoints(), point);
	}

	public boolean hitTesting(float point[], float rect[],
			EditingContext context) {
		// Hidden ports never hit. With a point, the test is whether that point falls in the port
		// square; without one, it is an area test of whether rect contains the port point.
		if(isVisible()){
		if (point != null) {
			return Geometry.rectangleContainsPoint(portRectangle(), point);
		} else {
			return Geometry.rectangleContainsPoint(rect, getPoints());
		}}
		return false;
	}

	public void move(Handle handle, float pos[], int moveIndex,
			EditingContext diagramcontroller) {
		// The grid is applied to pos before it becomes the port point; the old area is invalidated
		// first so that the previous position is repainted.
		diagramcontroller.applyGrid(pos);
		diagramcontroller.invalidate(this);
		TopologyDiagram30	topologyDiagram30 = (TopologyDiagram30) diagramcontroller.getDiagram();
		int SEG_STRAIGHT_LENGTH = 15;
		int directionPortElementnew;
		BoxElement dest = (BoxElement) getConnectorElement().getTarget();

		float rectangle[] = dest.getRectangle();
		// The side code before the move is kept in a field; the point is then overwritten in place
		// and projected onto the target rectangle so the port stays on the box outline.
		directionPortElementold = getDirectionPortElement(dest.getRectangle());
		getPoint()[0] = pos[0];
		getPoint()[1] = pos[1];
		Geometry.projectPointOnRectangle(getPoint(), rectangle);
		directionPortElementnew = getDirectionPortElement(dest.getRectangle());
		diagramcontroller.invalidate(this);
		boolean flag = true;

		float polyPoint[] = getConnectorElement().getPolyline();

		boolean hor = true;

		// Side codes 0 and 4 clear hor, which makes the straightening below work on y coordinates
		// instead of x.
		if ((directionPortElementold == 0)|| (directionPortElementold == 4)) {
			hor = false;
		}

		boolean aligned = false;

		PhysicalChannelElement bus = (PhysicalChannelElement) getConnectorElement()
				.getSource();

		// aligned means the port still lies within the bus's span: x between its left and right
		// edges when both are horizontal, otherwise y between its top and bottom.
		if(hor && bus.isHorizontal()){
			aligned = ((getPoint()[0] >= bus.getRectangle()[0])
					&& (getPoint()[0] <= bus.getRectangle()[2]));
		}
		else{
		aligned = ((getPoint()[1] >= bus.getRectangle()[1])
				&& (getPoint()[1] <= bus.getRectangle()[3]));
		}


		// keep the connection straight when all its points share the port's coordinate
		if (aligned &&
				(moveIndex == 1 || canKeepAligned)
				&& directionPortElementnew == directionPortElementold) {
			// Example with hor true: polyline x values 100, 102 and 103 all lie within 5 of the
			// first, so each is set to a port x of 110 and the run stays vertical; an x of 106
			// would fail the check.
			float value;
			aligned = true;
			int num = 0;
			if (!hor) {
				num = 1;
			}

			value = polyPoint[num];
			for (int i = num; i < polyPoint.length; i = i + 2) {
				if (Math.abs(polyPoint[i] - value) > 5) {
					aligned = false;
					break;
				}

			}


			if (aligned) {
				value = getPoint()[num];
				for (int i = num; i < polyPoint.length; i = i + 2) {
					polyPoint[i] = value;
				}

			}
			// flag is cleared only when the points were straightened; otherwise
			// adjustEndOfConnection below fits the connector end to the new port point.
			flag = !aligned;
			// A call with moveIndex 1 records whether straightening worked; calls with other
			// indexes straighten only while canKeepAligned is still true.
			if (moveIndex == 1) {
				canKeepAligned = aligned;
			}
		}
		if (flag) {
			topologyDiagram30.adjustEndOfConnection(polyPoint, getPoint(),
					getConnectorElement().getTarget(), diagramcontroller);

		}


		// On a change of side, a segment is added for the new side. If TopologyUtils reports that
		// rerouting is needed, the whole route is rebuilt from its first point around the source
		// and target rectangles, with a straight length of 15 at each end.
		if (directionPortElementnew != directionPortElementold) {
			new TopologyUtils().addsegmentOnConnection(
					getConnectorElement(), directionPortElementnew,
					diagramcontroller, false);

			if(new TopologyUtils().isNeedToReroute(getConnectorElement().getPolyline(), rectangle)){
				float endPoint[] = Polyline.getPoint(
						getConnectorElement().getPolyline(), 0);
				getConnectorElement().setPolyline(
						Manhattan.routeFor2Rects(endPoint,
								getConnectorElement().getSource().getRectangle(), SEG_STRAIGHT_LENGTH,
								getPoint(),
								getConnectorElement().getTarget().getRectangle(), SEG_STRAIGHT_LENGTH));
			}


			diagramcontroller.invalidate(getConnectorElement());
		}

		// Every move ends by discarding segments under the threshold of 10 and adding the
		// connector to the controller's touched elements.
		getConnectorElement().setPolyline(Manhattan.discardSmallSegments(getConnectorElement().getPoints(), 10));
		diagramcontroller.getTouchedElements().add(getConnectorElement());
		diagramcontroller.invalidate(this);


	}

	/**
	 * Reuses one shared array, so each call overwrites the last result; a point at (100, 50) gives
	 * [92, 42, 108, 58].
	 */
	public float[] portRectangle() {
		rectRectangle[0] = getPoint()[0] - taille;
		rectRectangle[1] = getPoint()[1] - taille;
		rectRectangle[2] = getPoint()[0] + taille;
		rectRectangle[3] = getPoint()[1] + taille;
		return rectRectangle;
	}

	public void setPoint(float point[]) {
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

	public void getSelectionFeedback(List<Displayable> list,
			EditingContext editingcontext) {
		// Hidden ports show no feedback. Otherwise handles with index -1 are placed around the
		// port square, and the connector is highlighted as well when exactly one element is
		// selected.
		if(!isVisible())
			return;
		super.getSelectionFeedback(list, editingcontext);
		List<Handle> simpleHandles = ABSimpleHandle.createRectangleHandles(
				this, portRectangle(), true, false);
		if (editingcontext.getSelectedElements().size() == 1)
			list.add(new ConnectorHighlight(getConnectorElement().getHighlightPolyline(getConnectorElement().getPolyline()), ConfigSetting30.CONNECTION_COLOR));
		for (Handle handle : simpleHandles) {
			handle.setIndex(-1);
			((List) list).add((Object) handle);
		}

	}

	public void refreshDisplay(SElement selement) {

	}

	public void updateAdminData(SElement selement) {

	}

	public boolean canBeDeleted() {
		return true;
	}

	@Override
	public SPort createEmptySElement() {
		return null;
	}

	@Override
	public List<String> getModelDescription() {
		return Collections.singletonList(AutosarURIFactory
				.getAbsoluteQualifiedName(model));
	}

	@Override
	public boolean toolTipRequest(float apoint[], EditingContext editingcontext) {
		// With a simulation bridge present, the tooltip text comes from it, keyed by the
		// connector's model cast to ARObject; otherwise the superclass handles the request.
		ISimulationBridge data = (ISimulationBridge) editingcontext
				.getData(ISimulationBridge.class);
		if (data != null) {
			String tooltip = data.getToolTip((ARObject) this.connectorElement
					.getModel());
			editingcontext.showBalloon(tooltip);
			return true;
		}
		return super.toolTipRequest(apoint, editingcontext);
	}

	protected Object model;
	/**
	 * Half-width of the port square, used by portRectangle and therefore by bounds, hit testing
	 * and handles.
	 */
	public final static int taille = 8;
	private float point[];
	private ConnectorElement connectorElement;
	private EcuInstanceElement ecuInstanceElement;
	/**
	 * Side code recorded at the latest move; -1 until the first move.
	 */
	private int directionPortElementold = -1;
	float rectRectangle[] = new float[4];
	/**
	 * Whether straightening held at the last move with moveIndex 1; starts true so the first moves
	 * may straighten.
	 */
	boolean canKeepAligned = true;

}
