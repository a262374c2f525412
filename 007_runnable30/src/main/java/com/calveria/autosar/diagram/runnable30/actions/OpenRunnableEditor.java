/*
 * Script actions that open the runnable diagram editor for an internal behavior, reached either
 * directly or through a runnable entity's owning behavior. Both actions lead into
 * openRunnableDiagram. It builds an editor input titled with the project-relative resource path
 * and hands it the active part's undo context before opening the editor.
 */
package com.calveria.autosar.diagram.runnable30.actions;

import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;

import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.runnable30.editors.RunnableEditor;
import com.calveria.ecl.pluglet.scripting.iscript.Action;
import com.calveria.ecl.pluglet.scripting.iscript.IScript;
import com.calveria.swt.diagrams.DiagramController;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenRunnableEditor implements IScript {

	@Action(category = "Diagrams", label = "Open Runnable Diagram")
	public boolean action(RunnableEntity runnable) {
		InternalBehavior ib;

		// A runnable without an owning internal behavior has nothing to draw, so the action
		// returns false and opens no editor.
		ib = runnable.getInternalBehavior();
		if (ib == null)
			return (false);
		return (openRunnableDiagram(ib));
	}


	@Action(category = "Diagrams", label="Open Runnable Diagram" )
	public boolean action(InternalBehavior internalBeh) {
		return (openRunnableDiagram(internalBeh));
	}

	private boolean openRunnableDiagram(InternalBehavior ib) {
		DiagramController.DEBUG_ELEMENT_BOUNDS = false;
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		String resource_uri = ib.eResource().getURI().toString();
		// The URI is expected to start with platform:/resource/, and only %20 is decoded. For
		// example, "platform:/resource/Proj/My%20File.arxml" becomes "Proj/My File.arxml".
		String project_filename =
				resource_uri.substring("platform:/resource/".length()).replaceAll("\\%20", " ");
		ABDiagramEditorInput<InternalBehavior> input = 
				new ABDiagramEditorInput<InternalBehavior>(ib, ib.getShortName(),
						project_filename + ": Runnable Diagram on " + ib.getShortName());
		
		// The editor input takes the undo context that the currently active part adapts to, so it
		// relies on there being an active part.
		input.undoContext = (IUndoContext) page.getActivePart().getAdapter(IUndoContext.class);
		try {
			page.openEditor(input, RunnableEditor.EDITOR_ID);
		} catch (PartInitException e) {
			e.printStackTrace();
			return (false);
		}	
		return (true);
	}
}
