/*
 * Opens the composition diagram editor for a composition type chosen from the scripting action
 * menu. The editor title uses a workspace-relative file name taken from the model's resource URI,
 * and the editor shares the active part's undo context.
 */
package com.calveria.autosar.diagram.composition21.actions;

import autosar21.swcomponent.composition.CompositionType;

import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.composition21.editor.CompositionEditor;
import com.calveria.ecl.pluglet.scripting.iscript.Action;
import com.calveria.ecl.pluglet.scripting.iscript.IScript;
import com.calveria.swt.diagrams.DiagramController;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenCompositionEditor implements IScript {
	public OpenCompositionEditor() {
	}

	@Action(category = "Diagrams", label = "Open Composition Diagram...")
	public boolean action(CompositionType model) {
		DiagramController.DEBUG_ELEMENT_BOUNDS = false;

		final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		String resource_uri = model.eResource().getURI().toString();
		// Expects a "platform:/resource/" URI: it cuts that prefix off and turns each encoded
		// space back into a space.
		String project_filename = resource_uri.substring("platform:/resource/".length()).replaceAll("\\%20", " ");

		ABDiagramEditorInput<CompositionType> input = new ABDiagramEditorInput<CompositionType>(
				model,
				model.getShortName(),
				project_filename + ": Composition Diagram on " + model.getShortName());
		input.undoContext = (IUndoContext) activePage.getActivePart().getAdapter(IUndoContext.class);
		try {
			activePage.openEditor(input, CompositionEditor.EDITOR_ID);
		} catch (PartInitException e) {
			// A failure to open is only printed, and the action still returns true.
			e.printStackTrace();
		}

	
		return true;
	}
}
