/*
 * Diagram controller for the topology editor that changes how a drag picks the element to move
 * when ports or connectors are clicked. It also finds the topmost element of a given type under a
 * point, pushes a clicked element's model into the editor selection, and wraps the end of a move
 * in a labelled action run through the action executer.
 */
package com.calveria.autosar.diagram.topology30.editors;

import com.calveria.autosar.diagram.commons.ABDiagramController;
import com.calveria.autosar.diagram.commons.CreateLinkElement;
import com.calveria.autosar.diagram.topology30.element.ConnectorElement;
import com.calveria.autosar.diagram.topology30.element.EcuInstanceElement;
import com.calveria.autosar.diagram.topology30.element.PortElement;
import com.calveria.autosar.diagram.topology30.utils.DragConnectorFeedback;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.Element;

import java.util.Collections;
import java.util.Iterator;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Control;

public class TopologyDiagramController extends ABDiagramController {

	public TopologyDiagramController(Diagram diagram, int gridSize,
			float resolution, Control embeddedControl) {
		super(diagram,gridSize,resolution,embeddedControl);
	}

	@Override
	protected void prepareMoveElement(Element clickedEllement) {
		// With a single selection the clicked element is always prepared first, even if it is a
		// port or connector.
		if (selectedElementList.size() == 1) {
			super.prepareMoveElement(clickedEllement);

		}
		// For a port or connector click, the move is prepared instead on the first selected
		// element that is neither; if every selected element is one, nothing more is prepared.
		if (clickedEllement instanceof PortElement
				|| clickedEllement instanceof ConnectorElement) {

			for (Iterator iterator = selectedElementList.iterator(); iterator
					.hasNext();) {
				Element e = (Element) iterator.next();
				// The empty statement skips ports and connectors.
				if (e instanceof PortElement || e instanceof ConnectorElement)
					;
				else {
					super.prepareMoveElement(e);
					break;
				}
			}
		}
		else if (selectedElementList.size() != 1) {
			super.prepareMoveElement(clickedEllement);
		}
	}

	public <T> T findElementUnder(float[] point, float[] approxval,
			Class<T> filter, Element exception) {
		// Walks elements from last to first, so the element latest in the diagram's list wins;
		// workElementList is a shared field cleared before each hit test.
		for (int i = diagram.getElements().size() - 1; i >= 0; --i) {
			Element element = (Element) diagram.getElements().get(i);
			workElementList.clear();
			element.hitTesting(point, approxval, 0, workElementList, this);
			for (Iterator iterator = workElementList.iterator(); iterator
					.hasNext();) {
				Element e = (Element) iterator.next();
				if (filter.isInstance(e) && e != exception) {
					// Returns the first hit that is an instance of filter and is not exception;
					// null when no element qualifies.
					return filter.cast(e);
				}

			}
		}
		return null;
	}

	public Element findElementUnder(float[] point, Element exception) {
		// Uses detectionRectangle(point) as the hit tolerance and accepts any Element type.
		return findElementUnder(point, detectionRectangle(point),
				Element.class, exception);
	}

	/**
	 * clickedEllement must be non-null, since its model becomes the single selected object.
	 */
	public void updatePropertyView(Element clickedEllement) {
		((TopologyEditor30) this.getEmbeddingEditor())
				.setSelection(new StructuredSelection(Collections
						.singletonList(clickedEllement.getModel()),null));

	}

	@Override
	/**
	 * overriding to make sure ctrl-z can undo the creation of the connector
	 * between the controller and the ecu instance
	 */
	protected void movingSelectedElements(boolean execute) {

		if (execute) {

			// The label is computed now, while movingElements and movingElementHandles still
			// describe the current drag.
			Action.Stub stub = new Action.Stub(computeMovingActionLabel()) {

				@Override
				public void run() {
					// run passes false, so the second call reaches super instead of wrapping
					// again.
					movingSelectedElements(false);
				}
			};

			this.getActionExecuter().executeAction(stub);
			return;
		}

		super.movingSelectedElements(false);

	}

	private String computeMovingActionLabel() {
		String label = "Move";
		// Only a single moving element can change the label; for example one EcuInstanceElement
		// with exactly one DragConnectorFeedback handle gives the connector label, and anything
		// else stays "Move".
		if (super.movingElements.size() == 1) {
		    Element movingEle = (Element) super.movingElements.get(0);
			if (movingEle instanceof EcuInstanceElement) {
				if (super.movingElementHandles.size() == 1
						&& super.movingElementHandles.get(0) instanceof DragConnectorFeedback) {
					label = "Create Connector, Controller";
				}
			} else if (movingEle instanceof CreateLinkElement) {
				label = "Connect Note to Element";
			}
		}
		return label;
	}

}
