/*
 * Action bar contributor that routes the workbench's global Delete, Rename, Select All, Paste,
 * Copy and Cut commands to the component type diagram editor. init lets the base class set up
 * first and then registers a handler for each of these command ids. Each handler is always
 * enabled. When the active editor is a ComponentTypeEditor21, the handler asks that editor's
 * ComponentTypeDiagram21 for the matching diagram action and runs it through the editor's diagram
 * controller. For any other active editor the handlers do nothing.
 */
package com.calveria.autosar.diagram.swcomponent21.editors;

import com.calveria.swt.diagrams.rcp.DiagramEditorActionBarContributor;

import org.eclipse.emf.edit.ui.action.DeleteAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

public class AutosarDiagramEditorActionBarContributor extends DiagramEditorActionBarContributor {
	/**
	 * Cut, copy and paste handlers are kept in fields, delete reuses the inherited deleteAction
	 * field, and rename and select-all stay local to init.
	 */
	private Action diagramCutAction = null;
	private Action diagramCopyAction = null;
	private Action diagramPasteAction = null;

	public void init(IActionBars actionBars) {
		// The handlers are registered after the base init, so for these command ids the handlers
		// set below are the last ones registered on the action bars.
		super.init(actionBars);
		deleteAction = new DeleteAction() {
			// Enabled regardless of selection or active editor; the instanceof test in
			// runWithEvent is what limits the effect.
			public boolean isEnabled() {
				return true;
			}

			public void runWithEvent(Event event) {
				// activeEditor is inherited from the base contributor; the cast of getDiagram to
				// ComponentTypeDiagram21 expects every ComponentTypeEditor21 to hold that diagram
				// type.
				if (activeEditor instanceof ComponentTypeEditor21) {
					ComponentTypeEditor21 editor = (ComponentTypeEditor21) activeEditor;
					ComponentTypeDiagram21 diagram = (ComponentTypeDiagram21) editor.getDiagram();
					// A diagram action is requested from the diagram on each run and handed to the
					// controller's action executer instead of being run directly.
					editor.getDiagramController().getActionExecuter().executeAction(diagram.getDeleteAction(editor.getDiagramController()));
				}
			}
		};
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
		IAction renameAction = new Action() {
			public boolean isEnabled() {
				return true;
			}

			public void runWithEvent(Event event) {
				if (activeEditor instanceof ComponentTypeEditor21) {
					ComponentTypeEditor21 editor = (ComponentTypeEditor21) activeEditor;
					ComponentTypeDiagram21 diagram = (ComponentTypeDiagram21) editor.getDiagram();
					editor.getDiagramController().getActionExecuter().executeAction(diagram.getRenameAction(editor.getDiagramController()));
				}
			}
		};
		actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(), renameAction);
		IAction selectAllAction = new Action() {
			public boolean isEnabled() {
				return true;
			}

			public void runWithEvent(Event event) {
				if (activeEditor instanceof ComponentTypeEditor21) {
					ComponentTypeEditor21 editor = (ComponentTypeEditor21) activeEditor;
					ComponentTypeDiagram21 diagram = (ComponentTypeDiagram21) editor.getDiagram();
					editor.getDiagramController().getActionExecuter().executeAction(diagram.getSelectAllAction(editor.getDiagramController()));
				}
			}
		};
		actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), selectAllAction);
		// getDiagramPasteAction creates its handler once and returns the cached one afterwards, so
		// each paste runs the same handler, built with the context of the first call.
		diagramPasteAction = new Action() {
			public boolean isEnabled() {
				return true;
			}

			public void runWithEvent(Event event) {
				if (activeEditor instanceof ComponentTypeEditor21) {
					ComponentTypeEditor21 editor = (ComponentTypeEditor21) activeEditor;
					ComponentTypeDiagram21 diagram = (ComponentTypeDiagram21) editor.getDiagram();
					editor.getDiagramController().getActionExecuter().executeAction(diagram.getDiagramPasteAction(editor.getDiagramController()));
				}
			}
		};
		actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), diagramPasteAction);
		diagramCopyAction = new Action() {
			public boolean isEnabled() {
				return true;
			}

			public void runWithEvent(Event event) {
				if (activeEditor instanceof ComponentTypeEditor21) {
					ComponentTypeEditor21 editor = (ComponentTypeEditor21) activeEditor;
					ComponentTypeDiagram21 diagram = (ComponentTypeDiagram21) editor.getDiagram();
					editor.getDiagramController().getActionExecuter().executeAction(diagram.getDiagramCopyAction(editor.getDiagramController()));
				}
			}
		};
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), diagramCopyAction);
		diagramCutAction = new Action() {
			public boolean isEnabled() {
				return true;
			}

			public void runWithEvent(Event event) {
				if (activeEditor instanceof ComponentTypeEditor21) {
					ComponentTypeEditor21 editor = (ComponentTypeEditor21) activeEditor;
					ComponentTypeDiagram21 diagram = (ComponentTypeDiagram21) editor.getDiagram();
					editor.getDiagramController().getActionExecuter().executeAction(diagram.getDiagramCutAction(editor.getDiagramController()));
				}
			}
		};
		actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), diagramCutAction);
	}
}
