package com.calveria.autosar.diagram.composition21.elements;

import autosar21.swcomponent.components.PortPrototype;
import autosar21.swcomponent.composition.ComponentPrototype;

import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.composition21.editor.CompositionDiagram21;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SMultiPort;
import com.calveria.autosar.diagram.emf.diagram.SPort;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.diagrams.displayable.SimpleHandle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class MultiPortElement extends ABElement<SMultiPort> implements Element, ConnectorPointElement {
	private boolean isOpen = false;
	private final ArrayList<SubPortElement> subPortElements = new ArrayList<SubPortElement>();
	private float points[];
	private final String category;
	private final int taille = 8;
	private EList<PortPrototype> model = null;
	private ComponentPrototype model2;

	private final ComponentElement parentElement;
	private final List<ConnectorElement> connectionsElements = new ArrayList<ConnectorElement>();

	/**
	 * Create a MultiPortElement with a parent component element and a category
	 *
	 * @param pParentElement Component element owning the port
	 * @param category       Category of the port
	 */
	public MultiPortElement(final ComponentElement pParentElement, final String category) {
		super();
		parentElement = pParentElement;
		this.category = category;
	}

	public void move(Handle hdl, float[] newPoint, int keyCode, EditingContext ec) {
		// rectangle collecting the area to repaint
		final float[] ir = new float[4];
		Geometry.setNullRectangle(ir);

		ec.getFeedbackObjects().clear();
		float dx, dy;
		dx = newPoint[0] - getPoints()[0];
		dy = newPoint[1] - getPoints()[1];

		// now move the from point for later display
		getPoints()[0] = newPoint[0];
		getPoints()[1] = newPoint[1];

		float[] ptr;

		// get the surrounding node
		ptr = constraintRectangle();
		// project the current point on to to the rectangle

		Geometry.projectPointOnRectangle(getPoints(), ptr);

		// if the port is open then move all the subPortConnections
		ComponentElement componentElement = (ComponentElement) ec.getDiagram().findElement(ComponentElement.class,
				getModel2());
		CompositionDiagram21 diagram = null;
		List<ConnectorElement> conList = null;

		if (getIsOpen()) {
			List<SubPortElement> subPortList = getSubPortElements();

			// get all the subportElement
			for (SubPortElement subPortElement : subPortList) {

				ec.invalidate(subPortElement);
				// move the point
				subPortElement.getPoints()[0] += dx;
				subPortElement.getPoints()[1] += dy;

				// now project the point
				Geometry.projectPointOnRectangle(subPortElement.getPoints(), ptr);

				List<ConnectorElement> tmpList = subPortElement.getConnectionsElements();
				componentElement = (ComponentElement) ec.getDiagram().findElement(ComponentElement.class, getModel2());
				if (!tmpList.isEmpty()) {
					// adjust connection lines
					for (ConnectorElement con : subPortElement.getConnectionsElements()) {

						diagram = (CompositionDiagram21) ec.getDiagram();
						diagram.adjustConnections(subPortElement.getConnectionsElements(), newPoint, keyCode, ec, false,
								ir);
						ec.getTouchedElements().addAll(subPortElement.getConnectionsElements());
					}
				}
			}
		} else {
			conList = getConnectionsElements();
			if (!conList.isEmpty()) {

				diagram = (CompositionDiagram21) ec.getDiagram();
				diagram.adjustMultiportConnections(connectionsElements, this, componentElement, ec);
				ec.getTouchedElements().addAll(getConnectionsElements());
			}
		}
		ec.invalidateRectangle(ir);
	}

	/**
	 * @return the subPortElements
	 */
	public List<SubPortElement> getSubPortElements() {
		return subPortElements;
	}

	/**
	 * @return the points
	 */
	@Override
	public float[] getPoints() {
		return points;
	}

	public void display(GC gc, DisplayingContext displayingContext) {
		float[] rect = getRectangle();
		DrawingKit.drawRoundRectangle(gc, rect, 10, 10, isOpen);
		DrawingKit.drawTriangle(gc, rect, getDirection(), false);
	}

	/**
	 * Get the Bounding rectangle
	 */
	@Override
	public float[] getRectangle() {
		float[] r = new float[4];
		computePortRectangle(r);
		return r;
	}

	@Override
	public float[] getConnectionPoint(ConnectorElement connector) {
		return getPoints();
	}

	public int getDirection(Diagram diagram) {
		return Geometry.positionOfPointRelativeToRectangle(getPoints(), constraintRectangle());
	}

	/**
	 * Compute the rectangle from which the port is or not open The resulting
	 * rectangle is stored in a passed parameter.
	 * 
	 * @param rec the array receiving the rectangle
	 */
	public void computePortRectangle(float[] rec) {
		int axisXScale = 0;
		int axisYScale = 0;
		int axisXOffset = 0;
		int axisYOffset = 0;

		int direction;
		if (!isOpen) {
			rec[0] = getPoints()[0] - taille;
			rec[1] = getPoints()[1] - taille;
			rec[2] = getPoints()[0] + taille;
			rec[3] = getPoints()[1] + taille;
		} else {
			axisXScale = axisYScale = 1;
			direction = Geometry.positionOfPointRelativeToRectangle(getPoints(), constraintRectangle());
			if ((direction % 4) == 0) {
				axisYScale = getModel().size() + 1;
				axisXOffset = 8 - 4;
			} else {
				axisXScale = getModel().size() + 1;
				axisYOffset = 8 - 4;
			}
			rec[0] = getPoints()[0] - axisXScale * taille - axisXOffset;
			rec[1] = getPoints()[1] - axisYScale * taille - axisYOffset;
			rec[2] = getPoints()[0] + axisXScale * taille + axisXOffset;
			rec[3] = getPoints()[1] + axisYScale * taille + axisYOffset;
		}
	}

	@Override
	public boolean isHighlight() {

		return parentElement.isHighlight();
	}

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	public boolean toolTipRequest(float[] p, EditingContext ec) {
		StringBuilder sBuf = new StringBuilder("");
		sBuf.append(getCategory()).append(":\n");
		for (PortPrototype pt : model) {
			sBuf.append(pt.getShortName()).append("\n");
		}
		ec.showBalloon(sBuf.toString());
		return true;
	}

	public boolean hitTesting(float[] detectP, float[] size, EditingContext ec) {
		if (!isVisible() || detectP == null)
			return false;

		return Geometry.rectangleContainsPoint(getRectangle(), detectP);
	}

	public List<Handle> getHandles(EditingContext Ec) {
		return SimpleHandle.createRectangleHandles(this, getRectangle(), true, false);
	}

	public void getBounds(float[] rectangle, DisplayingContext displayingContext) {
		computePortRectangle(rectangle);
		Geometry.expandRectangle(rectangle, 4, 4);
	}

	@Override
	public int getDirection() {
		return Geometry.positionOfPointRelativeToRectangle(getPoints(), constraintRectangle());
	}

	/**
	 * @param port the port prototype to add to this multiport
	 */
	public void addModel(PortPrototype port) {
		if (model == null) {
			model = new BasicEList<PortPrototype>();
		}
		model.add(port);

	}

	/**
	 * @return the model
	 */
	@Override
	public EList<PortPrototype> getModel() {
		return model;
	}

	protected float[] constraintRectangle() {
		return parentElement.getPoints();
	}

	/**
	 * @return the model2
	 */
	@Override
	public ComponentPrototype getModel2() {
		return model2;
	}

	/**
	 * @param model2 the model2 to set
	 */
	public void setModel2(ComponentPrototype model2) {
		this.model2 = model2;
	}

	@Override
	public List<Action> getActions(final EditingContext ec) {
		List<Action> resList = super.getActions(ec);

		Action.Stub actionMultiport = new Action.Stub("Open") {
			public void run() {
				toogleIsOpen(ec);
			}
		};
		// check box style
		actionMultiport.setStyle(8);

		resList.add(actionMultiport);
		Action.Stub actionUngroup = new Action.Stub("UnGroup") {
			public void run() {
				ungroupAction(ec);
			}
		};
		resList.add(actionUngroup);
		return resList;
	}

	protected void ungroupAction(EditingContext ec) {
		// drops the saved routes of the connectors shown here, so that the rebuild routes them to their single ports
		List<ConnectorElement> connectors = new ArrayList<ConnectorElement>(getConnectionsElements());
		for (SubPortElement subPortElement : getSubPortElements()) {
			connectors.addAll(subPortElement.getConnectionsElements());
		}
		for (ConnectorElement connectorElement : connectors) {
			((CompositionDiagram21) ec.getDiagram()).addElementToRemove(connectorElement);
		}
		float[] points = getPoints();
		float[] pos = null;
		for (PortPrototype model : getModel()) {
			model.setCategory("");
			if (pos == null) {
				pos = getPoints();
			}
			PortElement pe = new PortElement(parentElement, model, getModel2());
			pe.setPoints(pos);
			updatePosition(pos, true);
			ec.getDiagram().addElement(pe);
		}
	}

	private void updatePosition(float[] pos, boolean increment) {
		pos[0] = pos[0] + 20;
		pos[1] = +pos[1];

	}

	/**
	 * Method toogleIsOpen. toggle the isOpen state to open or close state of the
	 * current port. will manage the clean up and refresh of connected sub port
	 * connections. Each connections of the subPortElement is processed and
	 * refreshed based on the new port state (if port is opened, update multiportLine
	 * to subportLine, otherwise update subportline to port multiportLine).
	 * 
	 * @param ec
	 */
	protected void toogleIsOpen(EditingContext ec) {
		final float[] rectangle = new float[4];
		
		// extend the selection to cover the moving subport elements
		Geometry.setNullRectangle(rectangle);
		

		// toogle the Open state
		boolean op = isOpen;
		isOpen = !op;

		CompositionDiagram21 diagram = ((CompositionDiagram21) ec.getDiagram());
		ComponentElement componentElement = (ComponentElement) ec.getDiagram().findElement(ComponentElement.class,
				getModel2());
		if (isOpen) {
			// now get or create the subportElement related to our new portPrototype list
			getOrCreateSubPortElement(diagram);
			reconnect(getConnectionsElements(), diagram);

			// each subportelement attached connections will be refreshed for visual
			// representation.
			for (Iterator iSubPortElement = getSubPortElements().iterator(); iSubPortElement.hasNext();) {
				SubPortElement subPortElement = (SubPortElement) iSubPortElement.next();
				
				CompositionDiagram21.invalidateList(subPortElement.getConnectionsElements(), ec);

				for (Iterator iCon = subPortElement.getConnectionsElements().iterator(); iCon.hasNext();) {
					ConnectorElement connector = (ConnectorElement) iCon.next();
					diagram.adjustConnections(subPortElement.getConnectionsElements(), null, 1, ec, false,rectangle);
				}

				CompositionDiagram21.invalidateList(subPortElement.getConnectionsElements(), ec);
			}
		} else {
			// close the port
			diagram.getElements().removeAll(getSubPortElements());

			for (Iterator iSubPortElement = getSubPortElements().iterator(); iSubPortElement.hasNext();) {
				SubPortElement subPortElement = (SubPortElement) iSubPortElement.next();

				for (Iterator iCon = subPortElement.getConnectionsElements().iterator(); iCon.hasNext();) {
					ConnectorElement connector = (ConnectorElement) iCon.next();
					diagram.adjustMultiportConnections(subPortElement.getConnectionsElements(), this, componentElement,
							ec);
				}
				reconnect(subPortElement.getConnectionsElements(), diagram);
			}

			getSubPortElements().clear();

		}
		// update the view to the extend rectangle
		ec.invalidateRectangle(rectangle);
	}

	private void getOrCreateSubPortElement(CompositionDiagram21 diagram) {
		// create a sub port for each port of the model
		int i = 0;
		for (PortPrototype currentPort : getModel()) {
			SubPortElement subElement = new SubPortElement(parentElement, currentPort, getModel2());
			SPort subAdmin = (SPort) diagram.getSElement(SPort.class, subElement);
			if (subAdmin != null) {
				subElement.refreshDisplay(subAdmin);
			}
			subElement.setPoints(computeposition(i++));
			addSubPortElement(subElement);
			diagram.addElement(subElement);
		}
	}

	/**
	 * Hands the connectors over to the element that now shows their port: the sub port while open, else this multiport.
	 */
	private void reconnect(List<ConnectorElement> connectors, CompositionDiagram21 diagram) {
		for (ConnectorElement con : new ArrayList<ConnectorElement>(connectors)) {
			con.getSourcePoint().getConnectionsElements().remove(con);
			con.getTargetPoint().getConnectionsElements().remove(con);
			diagram.updateSourceAndTargetElements(con);
			diagram.addElementToUpdate(con);
		}
	}

	private float[] computeposition(int i) {
		float offset = (2 * i + 1 - getModel().size()) * taille;
		if ((getDirection() % 4) == 0) {
			return new float[] { getPoints()[0], getPoints()[1] + offset };
		}
		return new float[] { getPoints()[0] + offset, getPoints()[1] };
	}

	/**
	 * @return the isOpen
	 */
	public boolean getIsOpen() {
		return isOpen;
	}

	public void addSubPortElement(SubPortElement subPortElement) {
		if (subPortElements != null)
			subPortElements.add(subPortElement);

	}

	@Override
	public List<ConnectorElement> getConnectionsElements() {
		return connectionsElements;
	}

	// Methods to override for serialization proceeduress
	/** @see ABElement#createEmptySElement() */
	@Override
	public SMultiPort createEmptySElement() {
		SMultiPort result = DiagramFactory.eINSTANCE.createSMultiPort();
		return result;
	}

	public List<String> getModelDescription() {
		List<String> res = new ArrayList<String>();
		for (PortPrototype portModel : getModel()) {
			res.add(AutosarURIFactory.getAbsoluteQualifiedName(portModel));
		}
		res.add(AutosarURIFactory.getAbsoluteQualifiedName(model2));
		return res;
	}

	@Override
	public void updateAdminData(SMultiPort sAdminData) {
		sAdminData.setLocation(Utils.writePosition(points));
		sAdminData.setVisible(isVisible());

	}

	@Override
	public void refreshDisplay(SMultiPort sAdminData) {
		points = Utils.readPosition(sAdminData.getLocation());
		visible = sAdminData.isVisible();
	}

	/**
	 * Always return false
	 * 
	 */
	@Override
	public boolean isUpdateConnection() {
		return false;
	}

	@Override
	public void recheckAllConnections() {

	}

	@Override
	public void setUpdateConnection(boolean updateConnection) {
		// method do nothing
		return;

	}

}
