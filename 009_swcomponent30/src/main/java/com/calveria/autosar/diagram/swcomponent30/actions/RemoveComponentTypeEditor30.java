/*
 * Closes any open component type diagram for the selected ARPackage or non-composition
 * ComponentType and deletes that element's "componenttype.diagram" extension entry. run builds an
 * editor input for the element, asks page.findEditor for an editor open on it, closes that editor
 * without saving, then removes the extension entry. isActivable repeats the opener's checks except
 * for the "Atomic Components" project-node case.
 */
package com.calveria.autosar.diagram.swcomponent30.actions;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.composition.CompositionType;

import com.calveria.ab.common.ui.IABPageLayout;
import com.calveria.ab.common30.utils.IdentifiableUtil30;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScript;
import com.calveria.emf.extras.treeviewer.ContextItemProvider;

import org.artop.ecl.emf.util.CodeBlock;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class RemoveComponentTypeEditor30 implements IActionScript {

	/**
	 * Runs this action script
	 */
	public boolean run(ActionScriptContext sc) {
		IEditorPart architectureViewEditor;
		try{
			if (sc.getSelection() instanceof ARPackage) {
				ARPackage arPackage = (ARPackage) sc.getSelection();
				ABDiagramEditorInput<ARPackage> archViewEditorInput = 
						new ABDiagramEditorInput<ARPackage>(arPackage, arPackage.getShortName(), "SwComponentType Diagram of project: " +  WorkspaceSynchronizer.getFile(arPackage.eResource()).getProject().getName() + ".\n" +
					"View from: " + IdentifiableUtil30.getFullyQualifiedName(arPackage));
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				architectureViewEditor = page.findEditor(archViewEditorInput);
				// Passing false closes the editor without saving, so unsaved diagram changes are
				// discarded before the extension entry goes.
				if(architectureViewEditor!=null)
					page.closeEditor(architectureViewEditor, false);
				// A final local is needed so that the anonymous CodeBlock can reach the element.
				final Identifiable removed = arPackage;
				// The removal runs in block(), invoked through execRW, instead of directly; the
				// element is also passed to the CodeBlock constructor.
				new CodeBlock.ReturnVoid(removed) {
					public void block() {
						removed.getExtensions().remove("componenttype.diagram");
					}
				}.execRW("");
			}else if (sc.getSelection() instanceof ComponentType) {
				ComponentType componentType = (ComponentType) sc.getSelection();
				// The description here differs from the opener's, which begins with the resource
				// path, so finding the editor depends on how ABDiagramEditorInput compares inputs.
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
			// Any exception, including one raised during removal, is only printed; run returns
			// true regardless.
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
	 * Tests if this action script is applicable
	 */
	public boolean isActivable(ActionScriptContext sc) {
		// Outside the software explorer layout the action is never offered.
		if(!isAATSoftwareExplorer()){
			return false;
		}

		if (sc.getSelection() instanceof ComponentType && !(sc.getSelection() instanceof CompositionType)) {
			return true;
		}
		// Apart from non-composition component types, only an ARPackage selection can pass.
		if (!(sc.getSelection() instanceof ARPackage)) {
			return false;
		}
		// The cast assumes the raw selection is an IStructuredSelection whenever an ARPackage is
		// selected.
		IStructuredSelection sel = (IStructuredSelection) sc.getRawSelection();
		if (sel.getFirstElement() instanceof ContextItemProvider) {
			ContextItemProvider cip = (ContextItemProvider) sel.getFirstElement();
			if (isCategory(cip)) {
				if (cip.getItem().getLabel().equals("Atomic Components")) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isAATSoftwareExplorer(){
		return IABPageLayout.isAATSoftwareExplorer();
	}
	
	/**
	 * A node is treated as a category when its parent provider holds the identical value object.
	 */
	private boolean isCategory(ContextItemProvider contextItemProvider) {
		boolean isCategory = false;
		Object parent = contextItemProvider.getParent(null);
		if (parent instanceof ContextItemProvider) {
			ContextItemProvider parentContextItemProvider = (ContextItemProvider) parent;
			if (parentContextItemProvider.getValue() == contextItemProvider.getValue()) {
				isCategory = true;
			}
		}
		return isCategory;
	}

}
