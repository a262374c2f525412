/* Stand-in for the maker's SWT diagram library (com.calveria.swt): action bar contributor of the diagram editors. It
 * keeps the active editor, hooks undo/redo on the editor's undo context, and makes the global delete, select all, cut,
 * copy and paste run the diagram action of the same label through the editor's controller (subclasses may replace
 * them). */
package com.calveria.swt.diagrams.rcp;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.EditorActionBarContributor;

import com.calveria.swt.diagrams.DiagramController;

public class DiagramEditorActionBarContributor extends EditorActionBarContributor {
	protected IEditorPart activeEditor;
	protected IAction deleteAction, copyAction, cutAction, pasteAction;

	/** Runs the diagram action (of the current selection) having the given label. */
	private class DiagramAction extends Action {
		DiagramAction(String label) {
			super(label);
		}

		public void run() {
			if (activeEditor instanceof AbstractDiagramEditor) {
				DiagramController controller = ((AbstractDiagramEditor) activeEditor).getDiagramController();
				for (com.calveria.swt.actions.Action action : controller.getToolManager().getActions()) {
					if (getText().equalsIgnoreCase(String.valueOf(action.getLabel()).replace("&", "")) && action.getVisibility() == 1) {
						controller.getActionExecuter().executeAction(action);
						return;
					}
				}
			}
		}
	}

	public void init(IActionBars bars) {
		super.init(bars);
		deleteAction = add(bars, ActionFactory.DELETE, "Delete");
		copyAction = add(bars, ActionFactory.COPY, "Copy");
		cutAction = add(bars, ActionFactory.CUT, "Cut");
		pasteAction = add(bars, ActionFactory.PASTE, "Paste");
		add(bars, ActionFactory.SELECT_ALL, "Select all");
	}

	private IAction add(IActionBars bars, ActionFactory factory, String label) {
		IAction action = new DiagramAction(label);
		bars.setGlobalActionHandler(factory.getId(), action);
		return action;
	}

	public IEditorPart getActiveEditor() {
		return activeEditor;
	}

	public void setActiveEditor(IEditorPart editor) {
		activeEditor = editor;
		IUndoContext context = editor == null ? null : editor.getAdapter(IUndoContext.class);
		if (context != null) {
			IActionBars bars = getActionBars();
			bars.setGlobalActionHandler(ActionFactory.UNDO.getId(), new UndoActionHandler(editor.getSite(), context));
			bars.setGlobalActionHandler(ActionFactory.REDO.getId(), new RedoActionHandler(editor.getSite(), context));
			bars.updateActionBars();
		}
	}
}
