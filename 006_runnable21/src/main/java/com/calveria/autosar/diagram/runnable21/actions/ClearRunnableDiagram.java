/*
 * Removes the stored runnable diagram of an internal behavior. Both script actions reduce to that
 * behavior; a runnable that has none returns false. Any open editor whose input matches is then
 * closed, and the "runnable.diagram" entry is dropped from the behavior's extensions inside a
 * labelled read-write code block.
 */
package com.calveria.autosar.diagram.runnable21.actions;

import autosar21.swcomponent.internalbehavior.InternalBehavior;
import autosar21.swcomponent.internalbehavior.RunnableEntity;

import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.ecl.pluglet.scripting.iscript.Action;
import com.calveria.ecl.pluglet.scripting.iscript.IScript;

import org.artop.ecl.emf.util.CodeBlock;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ClearRunnableDiagram implements IScript {

	@Action(category="Diagrams",label="Clear Runnable Diagram")
	public boolean action(RunnableEntity runnable) {
		InternalBehavior beh = runnable.getInternalBehavior();
		if (beh == null) {
			return false;
		}
		
		return clearRunnableDiagram(beh);		
	}

	@Action(category="Diagrams",label="Clear Runnable Diagram")
	public boolean action(InternalBehavior beh) {
		return clearRunnableDiagram(beh);		
	}	
	
	
	
	private boolean clearRunnableDiagram(InternalBehavior ib) {
		// The input is built only as the key for findEditor and is never opened.
		ABDiagramEditorInput input = new ABDiagramEditorInput(ib,ib.getShortName(),"");
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				
		IEditorPart editor = page.findEditor(input);
		
		if (editor != null) {
			// Passing false closes without saving, so unsaved diagram edits are thrown away rather
			// than prompted for.
			page.closeEditor(editor, false);
		}		
		
		// The extension is removed through execRW under a label, so the model change runs inside a
		// write context.
		new CodeBlock.ReturnVoid(ib) {
			public void block() {
				ib.getExtensions().remove("runnable.diagram");
			}
		}.execRW("Clear Runnable Diagram");
		return true;
	}
	

}
