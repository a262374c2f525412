/*
 * Opens the runnable diagram editor for an internal behavior, given directly or through a
 * runnable's owning behavior. The editor input carries the behavior, its short name, a title built
 * from the workspace-relative resource path, and the undo context of the part active at call time.
 * A PartInitException is printed and reported as false.
 */
package com.calveria.autosar.diagram.runnable21.actions;

import autosar21.swcomponent.internalbehavior.InternalBehavior;
import autosar21.swcomponent.internalbehavior.RunnableEntity;

import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.runnable21.editors.RunnableEditor;
import com.calveria.ecl.pluglet.scripting.iscript.Action;
import com.calveria.ecl.pluglet.scripting.iscript.IScript;
import com.calveria.swt.diagrams.DiagramController;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenRunnableEditor implements IScript {

	@Action(category="Diagrams",label="Open Runnable Diagram")
	public boolean action(RunnableEntity runnable) {
		InternalBehavior ib = runnable.getInternalBehavior();
		if (ib == null) {
			return false;
		}
		
		return openRunnableDiagram(ib);
	}

	
	@Action(category="Diagrams",label="Open Runnable Diagram")
	public boolean action(InternalBehavior internalBeh) {
		return this.openRunnableDiagram(internalBeh);
	}
		
	
	private boolean openRunnableDiagram(InternalBehavior ib) {
		// Clears a static debug flag on the controller class before each open, which affects every
		// diagram controller.
		DiagramController.DEBUG_ELEMENT_BOUNDS = false;
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		String resource_uri = ib.eResource().getURI().toString();
		// Example: "platform:/resource/Proj/My%20File.arxml" becomes "Proj/My File.arxml". The URI
		// must begin with that prefix or the substring cuts the wrong characters, and only %20 is
		// decoded.
		String project_filename = resource_uri.substring("platform:/resource/".length()).replaceAll("\\%20", " ");				
				
		ABDiagramEditorInput input = new ABDiagramEditorInput(ib,ib.getShortName(),project_filename+": Runnable Diagram on "+ib.getShortName());
		// Hands the active part's undo context to the editor input; if the part adapts to none,
		// the field is null.
		input.undoContext = (IUndoContext) page.getActivePart().getAdapter(IUndoContext.class);
		
		try {
			page.openEditor(input, RunnableEditor.EDITOR_ID);
			return true;
		} catch (PartInitException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
}
