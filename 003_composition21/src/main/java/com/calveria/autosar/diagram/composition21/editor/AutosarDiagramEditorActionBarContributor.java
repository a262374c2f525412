/*
 * Replaces the workbench's global Delete, Select All, Paste, Copy and Cut handlers with actions
 * that run the matching action of the active composition diagram. Each handler reports itself as
 * always enabled. When it runs, it checks that the active editor is a CompositionEditor, asks that
 * editor's CompositionDiagram21 for the action tied to the editor's diagram controller, and hands
 * it to the controller's action executer. With any other editor active, a handler does nothing.
 */
package com.calveria.autosar.diagram.composition21.editor;

import com.calveria.swt.diagrams.rcp.DiagramEditorActionBarContributor;

import org.eclipse.emf.edit.ui.action.DeleteAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class AutosarDiagramEditorActionBarContributor extends DiagramEditorActionBarContributor {
	public AutosarDiagramEditorActionBarContributor() {
		super();
	}

	private Action diagramCutAction = null;

	private Action diagramCopyAction = null;

	private Action diagramPasteAction = null;

	/**
	 * Runs the base init first, then registers one handler per global action id; each registration
	 * replaces the handler previously set for that id on these action bars.
	 */
	public void init(IActionBars actionBars) {
		super.init(actionBars);
		PlatformUI.getWorkbench().getSharedImages();
		// Assigns the inherited deleteAction field, so the base contributor refers to this
		// diagram-aware delete rather than the plain EMF one.
		deleteAction = new DeleteAction() {
			public boolean isEnabled() {
				return true;
			};

			public void runWithEvent(Event event) {
				// Reads the inherited activeEditor when the handler runs, not when it is created,
				// so the handler follows editor switches without being registered again.
				final Object activeEditor = AutosarDiagramEditorActionBarContributor.this.activeEditor;
				if (activeEditor instanceof CompositionEditor) {
					CompositionEditor autosarEditor = (CompositionEditor) activeEditor;
					CompositionDiagram21 diagram = (CompositionDiagram21) autosarEditor.getDiagram();
					// The diagram action is fetched anew on every run, bound to the current
					// editor's controller, and executed through that controller's action executer.
					autosarEditor.getDiagramController().getActionExecuter()
							.executeAction(diagram.getDeleteAction(autosarEditor.getDiagramController()));
				}
			};
		};
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);

		// Kept only in a local variable; the action bars hold the reference once it is registered.
		IAction selectAllAction = new Action() {
			public boolean isEnabled() {
				return true;
			};

			public void runWithEvent(Event event) {
				final Object activeEditor = AutosarDiagramEditorActionBarContributor.this.activeEditor;
				if (activeEditor instanceof CompositionEditor) {
					CompositionEditor autosarEditor = (CompositionEditor) activeEditor;
					CompositionDiagram21 diagram = (CompositionDiagram21) autosarEditor.getDiagram();
					autosarEditor
							.getDiagramController()
							.getActionExecuter()
							.executeAction(
									diagram.getSelectAllAction(autosarEditor
											.getDiagramController()));
				}
			};
		};
		actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), selectAllAction);

		// Paste, Copy and Cut follow the same pattern as Delete and are also kept in fields of
		// this contributor.
		diagramPasteAction = new Action() {
			public boolean isEnabled() {
				return true;
			};

			public void runWithEvent(Event event) {
				final Object activeEditor = AutosarDiagramEditorActionBarContributor.this.activeEditor;
				if (activeEditor instanceof CompositionEditor) {
					CompositionEditor autosarEditor = (CompositionEditor) activeEditor;
					CompositionDiagram21 diagram = (CompositionDiagram21) autosarEditor.getDiagram();
					autosarEditor.getDiagramController().getActionExecuter()
							.executeAction(diagram.getDiagramPasteAction(autosarEditor.getDiagramController()));
				}
			};
		};
		actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), diagramPasteAction);

		diagramCopyAction = new Action() {
			public boolean isEnabled() {
				return true;
			};

			public void runWithEvent(Event event) {
				final Object activeEditor = AutosarDiagramEditorActionBarContributor.this.activeEditor;
				if (activeEditor instanceof CompositionEditor) {
					CompositionEditor autosarEditor = (CompositionEditor) activeEditor;
					CompositionDiagram21 diagram = (CompositionDiagram21) autosarEditor.getDiagram();
					autosarEditor.getDiagramController().getActionExecuter()
							.executeAction(diagram.getDiagramCopyAction(autosarEditor.getDiagramController()));
				}
			};
		};
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), diagramCopyAction);

		diagramCutAction = new Action() {
			public boolean isEnabled() {
				return true;
			};

			public void runWithEvent(Event event) {
				final Object activeEditor = AutosarDiagramEditorActionBarContributor.this.activeEditor;
				if (activeEditor instanceof CompositionEditor) {
					CompositionEditor autosarEditor = (CompositionEditor) activeEditor;
					CompositionDiagram21 diagram = (CompositionDiagram21) autosarEditor.getDiagram();
					autosarEditor.getDiagramController().getActionExecuter()
							.executeAction(diagram.getDiagramCutAction(autosarEditor.getDiagramController()));
				}
			};
		};
		actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), diagramCutAction);
	}

}
