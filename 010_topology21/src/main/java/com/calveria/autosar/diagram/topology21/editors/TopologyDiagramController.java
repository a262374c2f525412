/*
 * Diagram controller for the topology editors that changes how selected elements are moved and how
 * a move is recorded. prepareMoveElement lets a clicked port or connector hand the move to another
 * selected element. findElementUnder hit-tests the diagram's top-level elements, starting with the
 * last one in the list. movingSelectedElements runs the superclass move inside an Action, whose
 * label computeMovingActionLabel derives from the moving elements, their handles and the hits left
 * in workElementList. updatePropertyView passes the clicked element's model to the embedding
 * TopologyEditor21 as its selection.
 */
package com.calveria.autosar.diagram.topology21.editors;

import autosar21.system.topology.CANBus;
import autosar21.system.topology.FlexrayCluster;
import autosar21.system.topology.LINSubBus;
import autosar21.system.topology.PhysicalChannel;

import com.calveria.autosar.diagram.commons.ABDiagramController;
import com.calveria.autosar.diagram.commons.CreateLinkElement;
import com.calveria.autosar.diagram.topology21.element.ConnectorElement;
import com.calveria.autosar.diagram.topology21.element.EcuInstanceElement;
import com.calveria.autosar.diagram.topology21.element.PortElement;
import com.calveria.autosar.diagram.topology21.utils.DragConnectorFeedback;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.Element;

import java.util.Collections;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Control;

/**
 * Controller class of a topology diagram, adapts the moving of selected elements.
 */
public class TopologyDiagramController extends ABDiagramController {

	public TopologyDiagramController(Diagram diagram, int destinationKind,
			float scale, Control control) {
		super(diagram, destinationKind, scale, control);
	}

	/**
	 * With exactly one selected element, the superclass first prepares the clicked element. A
	 * clicked port or connector then also prepares the first selected element that is neither a
	 * port nor a connector. For example, with an ECU, a port and a connector selected, clicking
	 * the port prepares only the ECU; if only ports and connectors are selected, nothing is
	 * prepared.
	 */
	@SuppressWarnings("unchecked")
	protected void prepareMoveElement(Element clickedElement) {
		if (selectedElementList.size() == 1) {
			super.prepareMoveElement(clickedElement);
		}
		
		if (clickedElement instanceof PortElement
				|| clickedElement instanceof ConnectorElement) {
			// ports and connectors move along with the first other selected element
			for (Element eachElement : selectedElementList) {
				if (eachElement instanceof PortElement
						|| eachElement instanceof ConnectorElement) {
					continue;
				}
				super.prepareMoveElement(eachElement);
				return;
			}
		} else if (selectedElementList.size() != 1) {
			super.prepareMoveElement(clickedElement);
		}
	}
	
	/**
	 * Starts from the last top-level element and returns the first hit of the expected type that
	 * is not exclude, or null. Each pass clears and refills the shared workElementList, which
	 * computeMovingActionLabel reads later.
	 */
	public <T> T findElementUnder(float[] proportionalPoint, float[] rectangle, Class<T> expectedClass, Element exclude) {
		for (int i = diagram.getElements().size() - 1; i >= 0; i--) {
			Element element = diagram.getElements().get(i);
			this.workElementList.clear();
			element.hitTesting(proportionalPoint, rectangle, 0, workElementList, this);
			for (Element each : workElementList) {
				if (expectedClass.isInstance(each) && each != exclude) {
					return expectedClass.cast(each);
				}
			}
		}
		return null;
	}

	public Element findElementUnder(float[] proportionalPoint, Element exclude) {
		// Hit-tests inside the detection rectangle around the point and accepts a hit of any
		// Element type.
		return findElementUnder(proportionalPoint, detectionRectangle(proportionalPoint), Element.class, exclude);
	}

	/**
	 * The embedding editor must be a TopologyEditor21, or the cast fails. The selection holds the
	 * element's model object, not the diagram element.
	 */
	public void updatePropertyView(Element clickedElement) {
		((TopologyEditor21) getEmbeddingEditor())
				.setSelection(new StructuredSelection(Collections
						.singletonList(clickedElement.getModel()), null));
	}

	protected void movingSelectedElements(boolean execInAction) {
		if (execInAction) {
			// When execInAction is true, the move is wrapped in an Action whose run calls this
			// method again with false, so the superclass move runs once, inside the executed
			// action; the label is computed before execution.
			Action.Stub action = new Action.Stub(computeMovingActionLabel()) {
				public void run() {
					movingSelectedElements(false);
				}
			};
			getActionExecuter().executeAction(action);
		} else {
			super.movingSelectedElements(false);
		}
	}
	
	/**
	 * A single moving ECU instance whose only handle is a DragConnectorFeedback gets a
	 * connector-creation label. When workElementList holds exactly one hit whose model is a
	 * PhysicalChannel, the label is refined by the channel's container, e.g. a channel inside a
	 * CANBus gives "Create Connector, CANCommPort".
	 */
	private String computeMovingActionLabel () {
		String label = "Move";
		// Several moving elements, or none, keep the plain "Move" label.
		if (super.movingElements.size() == 1) {
			Element movingEle = super.movingElements.get(0);
			if (movingEle instanceof EcuInstanceElement) {
				if (super.movingElementHandles.size() == 1&& super.movingElementHandles.get(0) instanceof DragConnectorFeedback) {
					label = "Create Connector, ECUCommPort";
					if (super.workElementList.size() == 1) {
						Object model = super.workElementList.get(0).getModel();
						if (model instanceof PhysicalChannel) {
							EObject modelContainer = ((PhysicalChannel)model).eContainer();
							if (modelContainer instanceof CANBus) {
								label = "Create Connector, CANCommPort";
							} else if (modelContainer instanceof LINSubBus) {
								label = "Create Connector, LINCommPort";
							} else if (modelContainer instanceof FlexrayCluster) {
								label = "Create Connector,FlexrayCommPort";
							}
						}
					}
				}
			} else if (movingEle instanceof CreateLinkElement) {
				// A single moving CreateLinkElement gets the note-linking label.
				label = "Connect Note to Element";
			}
		}
		return label;
	}
}
