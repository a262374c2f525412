/*
 * Routes moves of the selected elements through the action executer, so each move runs as one
 * action under a label that depends on what is being dragged.
 */
package com.calveria.autosar.diagram.swcomponent21.editors;

import com.calveria.autosar.diagram.commons.ABDiagramController;
import com.calveria.autosar.diagram.swcomponent21.elements.ComponentTypeElement;
import com.calveria.autosar.diagram.swcomponent21.elements.PortInterfaceElement;
import com.calveria.autosar.diagram.swcomponent21.utils.DragConnectorFeedback;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;

import org.eclipse.swt.widgets.Control;

/**
 * This class provides diagram controller for the base ComponentTypeEditor
 * 
 */
public class ComponentTypeDiagramController extends ABDiagramController {

	public ComponentTypeDiagramController(Diagram diagram, int cntrlSize, float scale, Control srcControl) {
		super(diagram, cntrlSize, scale, srcControl);
	}

	/**
	 * Overrides ABDiagramController.movingSelectedElements, just to create action managment for undo/redo
	 */
	protected void movingSelectedElements(boolean executeAsAction) {
		if (executeAsAction) {
			// With executeAsAction true, the stub's run calls back with false. The executer
			// therefore runs the real move once, under the label computed here. Passing true again
			// would re-enter this branch forever.
			Action.Stub nestedAction = new Action.Stub(computeMovingActionLabel()) {
				public void run() {
					ComponentTypeDiagramController.this.movingSelectedElements(false);
				}
			};
			getActionExecuter().executeAction(nestedAction);
		}else {
			super.movingSelectedElements(false);
		}
	}

	/**
	 * @return the label to use to identify current ports movement
	 */
	private String computeMovingActionLabel() {
		String actionLabel = "Move";
		// Only a single dragged handle changes the label. A connector drag from a port interface
		// element reads as a required port. One from a component type element reads as a provided
		// port. Anything else stays "Move".
		if (movingElementHandles.size() == 1) {
			Object handle = movingElementHandles.get(0);
			if (handle instanceof DragConnectorFeedback) {
				if (((DragConnectorFeedback)handle).getElement() instanceof PortInterfaceElement)
					actionLabel = "Create Required Port Prototype";
				else if (((DragConnectorFeedback)handle).getElement() instanceof ComponentTypeElement) {
					actionLabel = "Create Provided Port Prototype";
				}
			}
		}
		return actionLabel;
	}

}
