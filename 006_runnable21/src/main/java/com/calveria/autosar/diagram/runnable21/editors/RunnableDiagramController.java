/*
 * Diagram controller for runnable diagrams that wraps element moves in a labelled action. When a
 * move should be recorded, it submits a stub action to the action executer. The stub's run
 * re-enters movingSelectedElements with false, which calls the base implementation. The label
 * depends on what single handle is being dragged.
 */
package com.calveria.autosar.diagram.runnable21.editors;

import com.calveria.autosar.diagram.commons.ABDiagramController;
import com.calveria.autosar.diagram.runnable21.elements.InterRunnableVariableElement;
import com.calveria.autosar.diagram.runnable21.elements.RunnableElement;
import com.calveria.autosar.diagram.runnable21.utils.DragConnectorFeedback;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;

import org.eclipse.swt.widgets.Control;

public class RunnableDiagramController extends ABDiagramController {

	
	public RunnableDiagramController(Diagram diagram,int destinationKind,float scale,Control control) {
		super(diagram,destinationKind,scale,control);
	}
		
	
	
	@Override
	protected void movingSelectedElements(boolean execInAction) {
		if (execInAction) {
			// The label is computed when the stub is created, before it runs.
			getActionExecuter().executeAction(new Action.Stub(computeMovingActionLabel()) {
				public void run() {
					// Re-entering with false sends the second pass to super, so the move is
					// carried out once inside the action with no further recursion.
					movingSelectedElements(false);
				}
			});			
		} else {
			super.movingSelectedElements(false);
		}
	}
		

	
	/**
	 * Example: one DragConnectorFeedback handle over a RunnableElement gives "Create Write
	 * Variable", and over an InterRunnableVariableElement gives "Create Read Variable". Several
	 * handles, or any other single handle, give "Move".
	 */
	private String computeMovingActionLabel() {
		String label = "Move";
		
		if (movingElementHandles.size() == 1) {
			Object ele = movingElementHandles.get(0);
			
			if (ele instanceof DragConnectorFeedback) {
				if (((DragConnectorFeedback)ele).getElement() instanceof RunnableElement) {					
					label = "Create Write Variable";
				} else if (((DragConnectorFeedback)ele).getElement() instanceof InterRunnableVariableElement) {
					label = "Create Read Variable";
				}
			} 
		}
		
		return label;
	}
	
	
}
