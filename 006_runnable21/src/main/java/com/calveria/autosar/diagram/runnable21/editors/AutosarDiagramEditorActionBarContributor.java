package com.calveria.autosar.diagram.runnable21.editors;

import com.calveria.swt.diagrams.rcp.DiagramEditorActionBarContributor;

import org.eclipse.emf.edit.ui.action.DeleteAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class AutosarDiagramEditorActionBarContributor extends DiagramEditorActionBarContributor {

	private Action	diagramCutAction	= null;
	private Action	diagramCopyAction	= null;
	private Action	diagramPasteAction	= null;

	/**
	 * This creates an instance of the contributor.
	 */
	public AutosarDiagramEditorActionBarContributor() {
		super();
	}

	@Override
	public void init(IActionBars actionBars) {

		super.init(actionBars);

		// Create the delete action.
		deleteAction = new DeleteAction() {
			@Override
			public boolean isEnabled() {
				// Always enabled, so the menu entry stays active even with nothing selected; the
				// diagram's own action decides what happens.
				return true;
			}

			@Override
			public void runWithEvent(Event event) {
				// This handler and those below do nothing unless the active editor is a
				// RunnableEditor.
				if (activeEditor instanceof RunnableEditor) {
					RunnableEditor editor = (RunnableEditor) activeEditor;
					// Assumes every RunnableEditor shows a RunnableDiagram21; any other diagram
					// type would throw ClassCastException here.
					RunnableDiagram21 diagram = (RunnableDiagram21) editor.getDiagram();
					// The action is built against this editor's controller and run through its
					// action executer, not invoked directly.
					editor.getDiagramController().getActionExecuter().executeAction(diagram.getDeleteAction(editor.getDiagramController()));
				}
			}
		};

		// Registering under the standard ActionFactory ids makes the workbench Edit menu and its
		// key bindings call these handlers while this contributor is active.
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);

		// Create the select all action.
		IAction selectAllAction = new Action() {
			@Override
			public boolean isEnabled() {
				return true;
			}

			@Override
			public void runWithEvent(Event event) {
				if (activeEditor instanceof RunnableEditor) {
					RunnableEditor editor = (RunnableEditor) activeEditor;
					RunnableDiagram21 diagram = (RunnableDiagram21) editor.getDiagram();
					editor.getDiagramController().getActionExecuter().executeAction(diagram.getSelectAllAction(editor.getDiagramController()));
				}
			}
		};
		actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), selectAllAction);

		// Create the rename action.
		IAction renameAction = new Action() {
			@Override
			public boolean isEnabled() {
				return true;
			}

			@Override
			public void runWithEvent(Event event) {
				if (activeEditor instanceof RunnableEditor) {
					RunnableEditor editor = (RunnableEditor) activeEditor;
					RunnableDiagram21 diagram = (RunnableDiagram21) editor.getDiagram();
					editor.getDiagramController().getActionExecuter().executeAction(diagram.getRenameAction(editor.getDiagramController()));
				}
			}
		};
		actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(), renameAction);

		final IWorkbench workBench = PlatformUI.getWorkbench();
		ISharedImages sharedImages = workBench.getSharedImages();

		// Paste, copy and cut follow the same forwarding pattern but are kept in fields, which
		// stay null until init runs.
		diagramPasteAction = new Action() {
			@Override
			public boolean isEnabled() {
				return true;
			}

			@Override
			public void runWithEvent(Event event) {
				if (activeEditor instanceof RunnableEditor) {
					RunnableEditor editor = (RunnableEditor) activeEditor;
					RunnableDiagram21 diagram = (RunnableDiagram21) editor.getDiagram();
					editor.getDiagramController().getActionExecuter().executeAction(diagram.getDiagramPasteAction(editor.getDiagramController()));
				}
			}
		};
		actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), diagramPasteAction);

		diagramCopyAction = new Action() {
			@Override
			public boolean isEnabled() {
				return true;
			}

			@Override
			public void runWithEvent(Event event) {
				if (activeEditor instanceof RunnableEditor) {
					RunnableEditor editor = (RunnableEditor) activeEditor;
					RunnableDiagram21 diagram = (RunnableDiagram21) editor.getDiagram();
					editor.getDiagramController().getActionExecuter().executeAction(diagram.getDiagramCopyAction(editor.getDiagramController()));
				}
			}
		};
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), diagramCopyAction);

		diagramCutAction = new Action() {
			@Override
			public boolean isEnabled() {
				return true;
			}

			@Override
			public void runWithEvent(Event event) {
				if (activeEditor instanceof RunnableEditor) {
					RunnableEditor editor = (RunnableEditor) activeEditor;
					RunnableDiagram21 diagram = (RunnableDiagram21) editor.getDiagram();
					editor.getDiagramController().getActionExecuter().executeAction(diagram.getDiagramCutAction(editor.getDiagramController()));
				}
			}
		};
		actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), diagramCutAction);

	}

}
