/*
 * Drives a state machine diagram and lets runnables selected in the mode managers control be
 * dragged onto a state. The drop listener turns each drag position into diagram coordinates and
 * finds the state under it. It also captures the runnable selection once per drag. A move is
 * allowed only when at least one selected runnable is new to that state and no new one is fully
 * disabled in the state's mode. The drop itself runs as an undoable action that hands the
 * remaining runnables to the diagram. Element moves are likewise wrapped in an action labelled by
 * what is being dragged.
 */
package com.calveria.autosar.diagram.modemanagers30.statemachine;

import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.ModeSwitchEvent;

import autosarStateMachine3x.ABStateMachineAction;

import com.calveria.autosar.diagram.commons.ABDiagramController;
import com.calveria.autosar.diagram.modemanagers30.editor.ModeManagersControl;
import com.calveria.autosar.diagram.modemanagers30.editor.ModeManagersControl.ModeManagersTreeElement;
import com.calveria.autosar.diagram.modemanagers30.editor.ModeManagersControl.RunnableDisablingLevelEnum;
import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.ABStateElement;
import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.DragConnectorFeedback;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public class StateMachineDiagramController extends ABDiagramController {

	public StateMachineDiagramController(Diagram diagram, int destinationKind, float scale, Control control) {
		super(diagram,  destinationKind, scale, control);
		DropTarget dropTarget = new DropTarget(control, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
		// Only text transfers are accepted, but the dropped runnables are read from the mode
		// managers selection, not from the transferred data.
		dropTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		dropTarget.addDropListener(new DropTargetAdapter() { 

			// Drag-session state, where null means the selection has not been captured yet;
			// dragLeave and drop reset it so the next drag reads the selection afresh.
			List<RunnableEntity> initialSelection =  null;
			List<RunnableEntity> validSelection =  new ArrayList<RunnableEntity>();
			List<RunnableEntity> alreadyInside =  new ArrayList<RunnableEntity>();
			@Override
			public void dragOver(final DropTargetEvent event) {
				// The conversion runs from display to control coordinates, then through the
				// inverse of the diagram transform into model coordinates, so hit-testing works at
				// any zoom or scroll.
				Point p = getControl().toControl(event.x, event.y);
				float[] pc = Geometry.fromSWTPoint(p);
				Transformation.inverseTransform(getTransformationMatrix(), pc);
				ABStateElement stateElement = ((StateMachineDiagram30)getDiagram()).getABStateElementFromPoint(pc[0], pc[1]);
				boolean drop = false;
				if (stateElement != null) {
					ModeManagersControl modeControl = ((StateMachineDiagram30)getDiagram()).getEditor().getModeManagersControl();
					if (initialSelection == null) {
						validSelection.clear();
						List<ModeManagersTreeElement> selection = modeControl.getSelectedRunnablesTreeElements();
						List<RunnableEntity> runs = modeControl.getSelectedRunnables();
						// With an empty selection, initialSelection stays null and capture is
						// retried on the next dragOver.
						if (!runs.isEmpty()) {
							initialSelection = runs;
							for (ModeManagersTreeElement ele : selection) {
								if (modeControl.runnableCouldBeDropped(ele)) {
									validSelection.add((RunnableEntity) ele.getItem());
								}
							}
						}
					}
					if ((initialSelection != null) && (!validSelection.isEmpty()))  {
						boolean runnablesAreGood = true;
						alreadyInside.clear();
						for (RunnableEntity run : validSelection) {
							for (ABStateMachineAction action : stateElement.getModel().getActions()) {
								// Only actions not triggered by a ModeSwitchEvent count as the
								// runnable already being inside this state.
								if (!(action.getTrigger()  instanceof ModeSwitchEvent)) {
									if (action.getTask() == run) {
										if (!alreadyInside.contains(run)) {
											alreadyInside.add(run);
										}
									}
								}
							}
							if (!alreadyInside.contains(run)) {
								// The verdict is overwritten for each new runnable, and the loop
								// stops at the first fully disabled one, so a single such runnable
								// rejects the whole drop.
								runnablesAreGood =  modeControl.runnableDisablingLevel(run, stateElement.getModel().getModeDeclaration()) != RunnableDisablingLevelEnum.FullyDisabled;
							}
							if (!runnablesAreGood) {
								break;
							}
						}
						// Rejects the drop when nothing new would be added. For example, 2 valid
						// runnables with both already in the state gives 2 >= 2, so the drop is
						// refused.
						if (alreadyInside.size() >= validSelection.size()) {
							runnablesAreGood = false;
						}
						drop = runnablesAreGood;
					}
				}
				if (drop) {
	                event.detail = DND.DROP_MOVE;
	            }
				else {
					event.detail = DND.DROP_NONE;	
				}
			}

			@Override
			public void dragLeave(DropTargetEvent event) {
				initialSelection = null;
				super.dragLeave(event);
			}

			@Override
			public void drop(final DropTargetEvent event) {
				// validSelection is trimmed to the runnables not already in the state before the
				// action uses it.
				initialSelection = null;
				validSelection.removeAll(alreadyInside);
				System.out.println(validSelection);
				getActionExecuter().executeAction(new Action.Stub("Drop") { 

					public void run() {
						// The drop point is converted the same way as in dragOver, so the diagram
						// places the runnables where the pointer was released.
						Point p = getControl().toControl(event.x, event.y); 
						float[] pc = Geometry.fromSWTPoint(p);
						Transformation.inverseTransform(getTransformationMatrix(), pc);
						 ((StateMachineDiagram30)getDiagram()).drop(event, validSelection, pc[0], pc[1]);
					}
				});
			}
		});
	}

	@Override
	protected void movingSelectedElements(boolean execInAction) {
		// Runs the move inside an executed action, which calls back with false to do the actual
		// move.
		if (execInAction) {
			Action.Stub action = new Action.Stub(computeMovingActionLabel()) {
				public void run() {
					movingSelectedElements(false);
				}
			};
			getActionExecuter().executeAction(action);
		}
		else {
			super.movingSelectedElements(false);
		}
	}

	private String computeMovingActionLabel() {
		String label = "Move";
		
		// The label is "Create Transition" only when the sole handle being moved is a connector
		// drag from a state; every other case uses "Move".
		if (movingElementHandles.size() == 1) {
			Object ele = movingElementHandles.get(0);
			if (ele instanceof DragConnectorFeedback) {
				if (((DragConnectorFeedback) ele).getElement() instanceof ABStateElement) {
					label = "Create Transition";
				}
			}
		}
	
		return label;
	}
}
