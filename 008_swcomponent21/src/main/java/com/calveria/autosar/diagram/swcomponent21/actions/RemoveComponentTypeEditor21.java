/*
 * Action script that removes the saved component type diagram of a selected ARPackage or
 * ComponentType. It first closes any open editor found for an input built from the selected
 * object. It then deletes the 'componenttype.diagram' entry from the object's extensions inside a
 * CodeBlock.execRW block. Once that entry is gone, ComponentTypeDiagram21.init starts from a new,
 * empty SDiagram the next time the diagram is opened.
 */
package com.calveria.autosar.diagram.swcomponent21.actions;

import autosar21.genericstructure.infrastructure.autosar.ARPackage;
import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.components.ComponentType;

import com.calveria.ab.common21.utils.IdentifiableUtil21;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScript;

import org.artop.ecl.emf.util.CodeBlock;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class RemoveComponentTypeEditor21 implements IActionScript {

	/**
	 * Runs this action script
	 */
	public boolean run(ActionScriptContext sc) {
		IEditorPart architectureViewEditor;
		try{
			if (sc.getSelection() instanceof ARPackage) {
				ARPackage arPackage = (ARPackage) sc.getSelection();
				// findEditor looks up an open editor by its input, so for packages the input is
				// built with the same name and description text as in the opening script.
				ABDiagramEditorInput<ARPackage> archViewEditorInput = 
						new ABDiagramEditorInput<ARPackage>(arPackage, arPackage.getShortName(), "SwComponentType Diagram of project: " +  WorkspaceSynchronizer.getFile(arPackage.eResource()).getProject().getName() + ".\n" +
					"View from: " + IdentifiableUtil21.getFullyQualifiedName(arPackage));
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				architectureViewEditor = page.findEditor(archViewEditorInput);
				// Closing passes false for saving, so changes in the open diagram are not saved
				// before its stored data is removed.
				if(architectureViewEditor!=null)
					page.closeEditor(architectureViewEditor, false);
				// The object is copied into a final local because the anonymous CodeBlock subclass
				// can only capture final locals.
				final Identifiable removed = arPackage;
				new CodeBlock.ReturnVoid(removed) {
					public void block() {
						removed.getExtensions().remove("componenttype.diagram");
					}
				}.execRW("");
			}else if (sc.getSelection() instanceof ComponentType) {
				ComponentType componentType = (ComponentType) sc.getSelection();
				ABDiagramEditorInput<ComponentType> architectureViewEditorInput = new ABDiagramEditorInput<ComponentType>(componentType,
						componentType.getShortName(), "SwComponentType Diagram : " + componentType.getShortName());
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				architectureViewEditor = page.findEditor(architectureViewEditorInput);
				if(architectureViewEditor!=null)
					page.closeEditor(architectureViewEditor, false);
				final Identifiable removed = componentType;
				new CodeBlock.ReturnVoid(removed) {
					public void block() {
						removed.getExtensions().remove("componenttype.diagram");
					}
				}.execRW("");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Initializes this action script
	 */
	public void initialize(ActionScriptContext sc) {		
		sc.setCategory("Diagrams");
		sc.setLabel("Remove Software Component Type Diagram");
	}

	/**
	 * Releases this action script
	 */
	public void release(ActionScriptContext sc) {
	}

	/**
	 * Tests if this action script is applicable: same selections as the opening script
	 */
	public boolean isActivable(ActionScriptContext sc) {
		return new OpenComponentTypeEditor21().isActivable(sc);
	}

}
