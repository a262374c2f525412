/*
 * Replaces the workbench Delete and Select All handlers with actions that forward to the diagram
 * of the active ModeManagersEditor. Each action asks that editor's StateMachineDiagram30 for the
 * matching diagram action, built for the editor's diagram controller, and runs it through the
 * controller's action executer. When any other editor is active, both actions do nothing.
 */
package com.calveria.autosar.diagram.modemanagers30.editor;

import com.calveria.autosar.diagram.modemanagers30.statemachine.StateMachineDiagram30;
import com.calveria.swt.diagrams.rcp.DiagramEditorActionBarContributor;

import org.eclipse.emf.edit.ui.action.DeleteAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

public class AutosarDiagramEditorActionBarContributor extends DiagramEditorActionBarContributor {
	@Override
	public void init(IActionBars bars) {
		super.init(bars);
		// This assignment comes after super.init, so this anonymous action is what the field holds
		// once init returns.
		deleteAction = new DeleteAction() {

			@Override
			public boolean isEnabled() {
				// Always enabled, so the menu entry is never greyed out; the editor-type check
				// happens in runWithEvent instead.
				return true;
			}

			@Override
			public void runWithEvent(Event event) {
				if (activeEditor instanceof ModeManagersEditor) {
					ModeManagersEditor ssdEditor = (ModeManagersEditor) activeEditor;
					StateMachineDiagram30 stateMachineDiagram = ssdEditor.getDiagram();
					ssdEditor.getDiagramController().getActionExecuter()
							.executeAction(stateMachineDiagram.getDeleteAction(ssdEditor.getDiagramController()));
				}
			}
		};
		// Registering under the DELETE id routes the workbench Delete command to this action while
		// this contributor is active.
		bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
		IAction	select_all_action = new Action() {

			@Override
			public boolean isEnabled() {
				return true;
			}

			@Override
			public void runWithEvent(Event event) {
				if (activeEditor instanceof ModeManagersEditor) {
					ModeManagersEditor ssdEditor = (ModeManagersEditor) activeEditor;
					StateMachineDiagram30 stateMachineDiagram = ssdEditor.getDiagram();
					ssdEditor.getDiagramController().getActionExecuter()
							.executeAction(stateMachineDiagram.getSelectAllAction(ssdEditor.getDiagramController()));
				}
			}
		};
		bars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), select_all_action);
	}

}
