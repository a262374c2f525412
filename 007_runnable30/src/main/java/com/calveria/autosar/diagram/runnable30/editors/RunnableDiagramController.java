/*
 * Diagram controller for runnable diagrams that routes drags of selected elements through an
 * undoable action. movingSelectedElements(true) wraps a call to itself with false in an action run
 * by the action executer. That action's label comes from computeMovingActionLabel, which reads the
 * superclass's movingElementHandles. The false path performs the actual move in the superclass.
 */
package com.calveria.autosar.diagram.runnable30.editors;

import com.calveria.autosar.diagram.commons.ABDiagramController;
import com.calveria.autosar.diagram.runnable30.elements.InterRunnableVariableElement;
import com.calveria.autosar.diagram.runnable30.elements.RunnableElement;
import com.calveria.autosar.diagram.runnable30.utils.DragConnectorFeedback;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;

import org.eclipse.swt.widgets.Control;

public class RunnableDiagramController extends ABDiagramController {

	public RunnableDiagramController(Diagram diag, int dest_kind, float scale,
			Control common_zoomScalable) {
		super(diag, dest_kind, scale, common_zoomScalable);
	}

	/*
	 * When asked, wraps the move in an undoable action whose label
	 * depends on what is being dragged.
	 */
	protected void movingSelectedElements(boolean moveElementsOnly)
	{	if ( moveElementsOnly ) {
			getActionExecuter().executeAction(new Action.Stub(computeMovingActionLabel()) {
				public void run() {
					// Calling back with false makes the executed action perform the plain
					// superclass move without wrapping it a second time.
					RunnableDiagramController.this.movingSelectedElements(false);
				}
			});			
		} else {
			super.movingSelectedElements(false);
		}
	}

	private String computeMovingActionLabel() {
		String	label = "Move";
		
		// Only a single dragged connector handle gets a specific label. Dragging from a
		// RunnableElement reads "Create Write Variable", while two handles or any other element
		// keep "Move".
		if ( super.movingElementHandles.size() == 1 ) {
			Object	ele = super.movingElementHandles.get(0);
			
			if ( ele instanceof DragConnectorFeedback ) {
				if ( ((DragConnectorFeedback)ele).getElement() instanceof RunnableElement )
					label = "Create Write Variable";
				else if ( ((DragConnectorFeedback)ele).getElement() instanceof InterRunnableVariableElement )
					label = "Create Read Variable";
			}
		}
		return (label);
	}
}
