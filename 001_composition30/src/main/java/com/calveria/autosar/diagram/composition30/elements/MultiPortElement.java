/*
 * Shows several ports of one component as a single element on the border of its parent component's
 * rectangle, which toggles between a closed square and an open strip. While closed, connectors end
 * at this element. Opening builds one SubPortElement per grouped PortPrototype, spaced along the
 * border, adds them to the diagram and hands the connectors over to them. Closing removes the
 * sub-ports and hands the connectors back. Moving shifts the anchor, projects it onto the parent's
 * rectangle, and reroutes either this element's connectors or each sub-port's. Position and
 * visibility are stored in an SMultiPort record through updateAdminData and refreshDisplay, and an
 * "UnGroup" action gives each grouped port its own PortElement.
 */
package com.calveria.autosar.diagram.composition30.elements;

import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;

import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.composition30.editor.CompositionDiagram30;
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
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * points starts null, so refreshDisplay must run before any geometry, drawing or moving.
 */
public class MultiPortElement extends ABElement<SMultiPort> implements Element, ConnectorPointElement {
	/**
	 * Selects the square or the strip in computePortRectangle, and whether connectors sit on this
	 * element or on its sub-ports.
	 */
	private boolean isOpen = false;
	/**
	 * Holds sub-ports in the order of model, only while open; closing clears it.
	 */
	private final ArrayList<SubPortElement> subPortElements = new ArrayList<SubPortElement>();
	private float[] points;
	private final String category;
	/**
	 * Half the side of one port slot, so the closed square is 16 by 16.
	 */
	private final int taille = 8;
	/**
	 * Stays null until the first addModel, so tooltips, opening, ungrouping and
	 * computePortRectangle while open need at least one port added.
	 */
	private EList<PortPrototype> model = null;
	private ComponentPrototype model2;
	private final ComponentElement parentElement;
	/**
	 * Connectors attached while closed; returned live, so callers and reconnect change it in
	 * place.
	 */
	private final List<ConnectorElement> connectionsElements = new ArrayList<>();
	
	public MultiPortElement(ComponentElement parentElement, String category) {
		this.parentElement = parentElement;
		this.category = category;
	}
	
	@Override
	public List<ConnectorElement> getConnectionsElements() {
		return connectionsElements;
	}

	@Override
	public void move(Handle handle, float[] newPoint, final int step, final EditingContext context) {
		final float[] impactedRect = new float[4];
		Geometry.setNullRectangle(impactedRect);
		context.getFeedbackObjects().clear();
		// The deltas are taken before the anchor is overwritten and are applied to each sub-port;
		// anchor (100,50) dragged to (100,70) gives yDelta 20.
		float xDelta = newPoint[0] - getPoints()[0];
		float yDelta = newPoint[1] - getPoints()[1];
		getPoints()[0] = newPoint[0];
		getPoints()[1] = newPoint[1];
		final float[] constraintRectangle = constraintRectangle();
		// The anchor and, below, each sub-port point are projected onto the parent component's
		// rectangle.
		Geometry.projectPointOnRectangle(getPoints(), constraintRectangle);
		
		final ComponentElement componentElement = (ComponentElement) context.getDiagram().findElement(ComponentElement.class,model2);
		// Open: each sub-port is shifted, projected and its connectors rerouted by the diagram;
		// closed: only this element's own connectors are rerouted.
		if (getIsOpen()) {
			List<SubPortElement> subPortElements2 = (List<SubPortElement>) getSubPortElements();
			for (SubPortElement subPortElement : subPortElements2) {
				
				// Invalidates the sub-port's old area before its point changes, so its previous
				// drawing is repainted.
				context.invalidate(subPortElement);
				subPortElement.getPoints()[0] += xDelta; 
				subPortElement.getPoints()[1] += yDelta;
				Geometry.projectPointOnRectangle(subPortElement.getPoints(), constraintRectangle);
				List<ConnectorElement> connectionsElements = subPortElement.getConnectionsElements();
				ComponentElement subPortComponentElement = (ComponentElement) context.getDiagram().findElement(ComponentElement.class,model2);
				if (!connectionsElements.isEmpty()) {
					for (ConnectorElement connectorElement : subPortElement.getConnectionsElements()) {
						((CompositionDiagram30)context.getDiagram()).
						adjustConnections(subPortElement.getConnectionsElements(), newPoint, step, context, false, impactedRect);	
						context.getTouchedElements().addAll(subPortElement.getConnectionsElements());
					}
				}
			}
		} else if (!getConnectionsElements().isEmpty()) {
			adjustConnections(impactedRect);
			context.getTouchedElements().addAll(getConnectionsElements());
		}
		// impactedRect starts as the null rectangle and collects the areas the rerouting reports,
		// so only those are repainted.
		context.invalidateRectangle(impactedRect);
	}

	/** As at a port, the connectors at this closed multiport come from outside the component, on this side of it. */
	private void adjustConnections(float[] impactedRect) {
		for (ConnectorElement connectorElement : getConnectionsElements()) {
			// Reroutes only the end at this element, passing 15 and whether this element is the
			// connector's source.
			connectorElement.setPolyline(Manhattan.adjustOneEnd(connectorElement.getPolyline(), getPoints(), constraintRectangle(), 15, connectorElement.getSourcePoint() == this, impactedRect));
		}
	}

	public List<SubPortElement> getSubPortElements() {
		return subPortElements;
	}

	@Override
	public float[] getPoints() {
		return points;
	}

	@Override
	public void display(GC gc, DisplayingContext context) {
		// isOpen is passed to the rounded outline so both states draw differently; the triangle
		// points by the border side.
		float[] rectangle = getRectangle();
		DrawingKit.drawRoundRectangle(gc, rectangle, 10, 10, isOpen);
		DrawingKit.drawTriangle(gc, rectangle, getDirection(), false);
	}

	@Override
	public float[] getRectangle() {
		// A new array on each call, so callers may change it freely.
		float[] r = new float[4];
		computePortRectangle(r);
		return r;
	}

	@Override
	public float[] getConnectionPoint(ConnectorElement connector) {
		// Every connector attaches at the anchor, whichever one asks.
		return getPoints();
	}

	public int getDirection(Diagram diagram) {
		return Geometry.positionOfPointRelativeToRectangle(getPoints(), constraintRectangle());
	}

	
	public void computePortRectangle(float [] resultRectangle) {
			// Closed: a square of half-side taille around the anchor; anchor (100,50) gives
			// (92,42,108,58).
			if (!isOpen) {
				resultRectangle[0] = getPoints()[0] - taille;
				resultRectangle[1] = getPoints()[1] - taille;
				resultRectangle[2] = getPoints()[0] + taille;
				resultRectangle[3] = getPoints()[1] + taille;
			} else {
				int horizontalCount = 1;
				int verticalCount = 1;
				int horizontalOffset = 0;
				int verticalOffset = 0;
				int positionOfPointRelativeToRectangle = Geometry.positionOfPointRelativeToRectangle(getPoints(), constraintRectangle());
				// Open: a strip of model.size()+1 slots along the border, 4 units wider across it;
				// a direction that is a multiple of 4 makes it vertical. With 3 ports on a
				// horizontal side, anchor (100,50) gives (68,38,132,62).
				if (positionOfPointRelativeToRectangle % 4 == 0) {
					verticalCount = getModel().size() + 1;
					horizontalOffset = 4;
				} else {
					horizontalCount = getModel().size() + 1;
					verticalOffset = 4;
				}
				resultRectangle[0] = getPoints()[0] - horizontalCount * taille - horizontalOffset;
				resultRectangle[1] = getPoints()[1] - verticalCount * taille - verticalOffset;
				resultRectangle[2] = getPoints()[0] + horizontalCount * taille + horizontalOffset;
				resultRectangle[3] = getPoints()[1] + verticalCount * taille + verticalOffset;
			}
	}
	
	
	public String getCategory() {
		return category;
	}

	@Override
	public boolean toolTipRequest(float[] point, EditingContext context) {
		// The balloon lists the category, then one short name per grouped port.
		String text = getCategory() + ":\n";
		for (PortPrototype portPrototype : model) {
			text = text.concat(portPrototype.getShortName()).concat("\n");
		}
		context.showBalloon(text);
		return true;
	}

	@Override
	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
		 // Only a visible element with a detection point can be hit; a rectangle-only detection
		 // returns false.
		 if(isVisible()) {
			 if(detectionPoint != null) {
				 return Geometry.rectangleContainsPoint(getRectangle(),detectionPoint);
			 }
		 }
		 return false;
	}


	@Override
	public List<Handle> getHandles(EditingContext context) {
		return ABSimpleHandle.createRectangleHandles(this, getRectangle(), true,false);
	}

	@Override
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		computePortRectangle(boundingRectangle);
		Geometry.expandRectangle(boundingRectangle, 4, 4);
	}
	
	@Override
	public int getDirection() {
		// The side of the parent rectangle the anchor lies on; it orients the triangle, the strip
		// and the sub-port offsets.
		return Geometry.positionOfPointRelativeToRectangle(getPoints(),	constraintRectangle());
	}

	public void addModel(PortPrototype portPrototype) {
		// Creates the list on first use; duplicates are not checked, so a port added twice shows
		// twice.
		if (model == null) {
			model = (EList<PortPrototype>) new BasicEList();
		}
		model.add(portPrototype);
	}
	
	public EList<PortPrototype> getModel() {
		return model;
	}

	
	protected float[] constraintRectangle() {
		// The parent component's points serve as the rectangle the anchor and sub-ports are
		// projected onto.
		return parentElement.getPoints();
	}
	

	public ComponentPrototype getModel2() {
		return model2;
	}

	public void setModel2(ComponentPrototype componentPrototype) {
		model2 = componentPrototype;
	}

	@Override
	public List<Action> getActions(final EditingContext context) {
		// Adds "Open", which flips between open and closed on each run, and "UnGroup" to the
		// inherited actions.
		final List<Action> actions = super.getActions(context);
		
		Action.Stub stub = new Action.Stub("Open") {
			
			@Override
			public void run() {
				toogleIsOpen(context);
			}
		};
		stub.setStyle(8);
		actions.add(stub);
		
		actions.add(new Action.Stub("UnGroup") {
			@Override
			public void run() {
				ungroupAction(context);
			}
		});
		
		return actions;
	}

	protected void ungroupAction(EditingContext context) {
		// Drops the saved routes of the connectors shown here, so that the rebuild routes them to their single ports
		List<ConnectorElement> connectors = new ArrayList<ConnectorElement>(getConnectionsElements());
		// Connectors at sub-ports are collected too, so an open group loses all its routes.
		for (SubPortElement subPortElement : getSubPortElements()) {
			connectors.addAll(subPortElement.getConnectionsElements());
		}
		for (ConnectorElement connectorElement : connectors) {
			((CompositionDiagram30) context.getDiagram()).addElementToRemove(connectorElement);
		}
		float[] position = getPoints();
		position = null;
		// Each grouped port gets its category set to the empty string and its own PortElement on
		// the same parent, and updatePosition moves position 20 along x after each one.
		for (PortPrototype portPrototype : getModel()) {
			portPrototype.setCategory("");
			if (position == null) {
				position = getPoints();
			}
			
			PortElement portElement = new PortElement(parentElement, portPrototype,getModel2());
			portElement.setPoints(position); 
			updatePosition(position, true);
			context.getDiagram().addElement(portElement);
		}		
	}

	private void updatePosition(float[] position,boolean direction) {
			// Changes the array passed in, in place; the direction flag is not read.
			position[0] += 20;
			position[1] = position[1];
	}

	protected void toogleIsOpen(EditingContext context) {
		final float[] impactedRect = new float[4];
		Geometry.setNullRectangle(impactedRect);
		// isOpen is flipped first because building the sub-ports and the rectangle follow the new
		// state.
		isOpen = !isOpen;
		CompositionDiagram30 compositionDiagram = (CompositionDiagram30)context.getDiagram();
		final ComponentElement componentElement = (ComponentElement) context.getDiagram().findElement(ComponentElement.class, getModel2());
		// Opening builds the sub-ports, moves this element's connectors to them, then lets the
		// diagram reroute each sub-port's connectors.
		if (isOpen) {
			getOrCreateSubPortElement(compositionDiagram);
			reconnect(getConnectionsElements(), compositionDiagram);
			for (SubPortElement subPortElement : getSubPortElements()) {
				for (ConnectorElement connectorElement : subPortElement.getConnectionsElements()) {
					compositionDiagram.adjustConnections(subPortElement.getConnectionsElements(), null, 1, context, false, impactedRect);	
				}
			}
		} else {
			// Closing removes the sub-ports from the diagram and hands their connectors back
			// before rerouting them here; the list is cleared last because those loops still read
			// it.
			compositionDiagram.getElements().removeAll(getSubPortElements());
			for (SubPortElement subPortElement : getSubPortElements()) {
				reconnect(subPortElement.getConnectionsElements(), compositionDiagram);
				for (ConnectorElement connectorElement : subPortElement.getConnectionsElements()) {
				}
			}
			adjustConnections(impactedRect);
			getSubPortElements().clear();
		}
		context.invalidateRectangle(impactedRect);
	}

	/**
	 * Builds new sub-ports on every call; a saved SPort record, if the diagram has one, is applied
	 * through refreshDisplay before computeposition sets the point.
	 */
	private void getOrCreateSubPortElement(CompositionDiagram30 compositionDiagram) {
		int i = 0;
		for (PortPrototype portword : getModel()) {
			SubPortElement subPortElement = new SubPortElement(parentElement,portword, getModel2());
			SPort subPortAdmin = (SPort)compositionDiagram.getSElement(SPort.class,subPortElement);
			if (subPortAdmin != null) {
				subPortElement.refreshDisplay(subPortAdmin);
			}
			subPortElement.setPoints(computeposition(i));
			addSubPortElement(subPortElement);
			compositionDiagram.addElement(subPortElement);
			i++;
		}
	}

	/** Hands the connectors over to the element that now shows their port: the sub-port while open, else this multiport. */
	private void reconnect(List<ConnectorElement> connectors, CompositionDiagram30 compositionDiagram) {
		// Iterates over a copy, since the removals below can change the very list passed in.
		for (ConnectorElement connectorElement : new ArrayList<ConnectorElement>(connectors)) {
			connectorElement.getSourcePoint().getConnectionsElements().remove(connectorElement);
			connectorElement.getTargetPoint().getConnectionsElements().remove(connectorElement);
			// With the connector detached from both ends, the diagram picks its new source and
			// target and queues it for update.
			compositionDiagram.updateSourceAndTargetElements(connectorElement);
			compositionDiagram.addElementToUpdate(connectorElement);
		}
	}

	private float[] computeposition(int i) {
		// Centers the slots on the anchor, 2*taille apart: with 3 ports, i = 0, 1, 2 give offsets
		// -16, 0, 16, along y when the direction is a multiple of 4, else along x.
		float offset = (2 * i + 1 - getModel().size()) * taille;
		if (getDirection() % 4 == 0) {
			return new float[] {getPoints()[0], getPoints()[1] + offset};
		}
		return new float[] {getPoints()[0] + offset, getPoints()[1]};
	}

	public boolean getIsOpen() {
		return isOpen;
	}

	public void addSubPortElement(SubPortElement subPortElement) {
		if (subPortElements != null) {
			subPortElements.add(subPortElement);
		}
	}
	
	@Override
	public boolean isHighlight() {
		// Highlighting follows the parent component.
		return parentElement.isHighlight();
	}

	@Override
	public SMultiPort createEmptySElement() {
		SMultiPort result = DiagramFactory.eINSTANCE.createSMultiPort();
		return result;
	}

	@Override
	public List<String> getModelDescription() {
		List<String> description = new ArrayList<String>();
		for (PortPrototype oneModel : getModel()) {
			description.add(AutosarURIFactory.getAbsoluteQualifiedName(oneModel));	
		} 
		description.add(AutosarURIFactory.getAbsoluteQualifiedName(model2));	
		return description;
	}

	@Override
	public void updateAdminData(SMultiPort element) {
		// Only the anchor and visibility are stored; the open state and sub-ports are not part of
		// this record.
		element.setLocation(Utils.writePosition(points));
		element.setVisible(isVisible());
	}

	@Override
	public void refreshDisplay(SMultiPort element) {
		// Replaces the anchor array with the stored location and sets the inherited visible flag.
		points =  Utils.readPosition(element.getLocation());
		visible = element.isVisible();
	}

	@Override
	public boolean isUpdateConnection() {
		// Always reports no pending update; the setter and recheck below ignore their calls.
		return false;
	}

	@Override
	public void setUpdateConnection(boolean b) {
	}

	@Override
	public void recheckAllConnections() {	
	}

}
