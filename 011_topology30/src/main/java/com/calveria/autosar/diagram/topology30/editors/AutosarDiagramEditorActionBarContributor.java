/*
 * Installs diagram-specific handlers for the workbench Delete, Select All, Paste, Copy and Cut
 * commands. Each handler first checks that the active editor is a TopologyEditor30. It then asks
 * that editor's diagram for the matching action, built for the editor's diagram controller, and
 * hands it to the controller's action executer. When a simulation bridge is attached to the
 * controller's data, init returns before doing anything, so neither the base setup nor these
 * handlers are installed.
 */
package com.calveria.autosar.diagram.topology30.editors;

import com.calveria.autosar.diagram.topology30.simulation.ISimulationBridge;
import com.calveria.swt.diagrams.rcp.DiagramEditorActionBarContributor;

import org.eclipse.emf.edit.ui.action.DeleteAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

public class AutosarDiagramEditorActionBarContributor extends
		DiagramEditorActionBarContributor {

	private Action diagramCutAction = null;
	private Action diagramCopyAction = null;
	private Action diagramPasteAction = null;

	@Override
	public void init(IActionBars bars) {
		//does nothing if simulation running
		if (activeEditor instanceof TopologyEditor30) {
			TopologyEditor30 editor = (TopologyEditor30)activeEditor;
			// A non-null bridge from the controller's data store marks a running simulation;
			// returning here also skips super.init.
			ISimulationBridge data = (ISimulationBridge)editor.getDiagramController().getData(ISimulationBridge.class);
			if(data != null){				
				return;
			}
		}
		
		super.init(bars);
		
		// deleteAction is not declared in this class; it is assigned after super.init so the
		// handler registered for DELETE is this diagram version.
		deleteAction = new DeleteAction() {
			// Always enabled, so the command is never greyed out; when the active editor is not a
			// TopologyEditor30, runWithEvent simply does nothing.
			public boolean isEnabled() {
				return true;
			}

			@Override
			public void runWithEvent(Event event) {
				if (activeEditor instanceof TopologyEditor30) {
					TopologyEditor30 diagramEditor = (TopologyEditor30) activeEditor;
					TopologyDiagram30 diagram = diagramEditor.getDiagram();
					// The diagram action is run through the controller's action executer rather
					// than directly, the same path the controller uses for moves.
					diagramEditor
							.getDiagramController()
							.getActionExecuter()
							.executeAction(
									diagram.getDeleteAction(diagramEditor
											.getDiagramController()));
				}
			}
		};
		bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);

		// Unlike paste, copy and cut, this handler is kept only in a local variable and is
		// reachable afterwards only through the action bars.
		IAction am_SelectAll = new Action() {
			public boolean isEnabled() {
				return true;
			}

			@Override
			public void runWithEvent(Event event) {
				if (activeEditor instanceof TopologyEditor30) {
					TopologyEditor30 diagramEditor = (TopologyEditor30) activeEditor;
					TopologyDiagram30 diagram = diagramEditor.getDiagram();
					diagramEditor
							.getDiagramController()
							.getActionExecuter()
							.executeAction(
									diagram.getSelectAllAction(diagramEditor
											.getDiagramController()));
				}
			}
		};
		bars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(),
				am_SelectAll);

		// Paste, copy and cut below follow the same pattern as delete, differing only in which
		// diagram action they fetch.
		diagramPasteAction = new Action() {

			public boolean isEnabled() {

				return true;
			}

			public void runWithEvent(Event event) {
				if (activeEditor instanceof TopologyEditor30) {
					TopologyEditor30 diagramEditor = (TopologyEditor30) activeEditor;
					TopologyDiagram30 diagram = diagramEditor.getDiagram();
					diagramEditor
							.getDiagramController()
							.getActionExecuter()
							.executeAction(
									diagram.getDiagramPasteAction(diagramEditor
											.getDiagramController()));
				}
			}

		};
		bars.setGlobalActionHandler(ActionFactory.PASTE.getId(),
				diagramPasteAction);
		diagramCopyAction = new Action() {
			public boolean isEnabled() {
				return true;
			}

			public void runWithEvent(Event event) {
				if (activeEditor instanceof TopologyEditor30) {
					TopologyEditor30 diagramEditor = (TopologyEditor30) activeEditor;
					TopologyDiagram30 diagram = diagramEditor.getDiagram();
					diagramEditor
							.getDiagramController()
							.getActionExecuter()
							.executeAction(
									diagram.getDiagramCopyAction(diagramEditor
											.getDiagramController()));
				}
			}

		};
		bars.setGlobalActionHandler(ActionFactory.COPY.getId(),
				diagramCopyAction);
		diagramCutAction = new Action() {

			public boolean isEnabled() {
				return true;
			}

			public void runWithEvent(Event event) {
				if (activeEditor instanceof TopologyEditor30) {
					TopologyEditor30 diagramEditor = (TopologyEditor30) activeEditor;
					TopologyDiagram30 diagram = diagramEditor.getDiagram();
					diagramEditor.getDiagramController().getActionExecuter()
							.executeAction(
									diagram.getDiagramCutAction(diagramEditor
											.getDiagramController()));
				}
			}

		};
		// Cut is registered last; the order of registration does not affect which handler each
		// command id gets.
		bars.setGlobalActionHandler(ActionFactory.CUT.getId(), diagramCutAction);
	}

}
