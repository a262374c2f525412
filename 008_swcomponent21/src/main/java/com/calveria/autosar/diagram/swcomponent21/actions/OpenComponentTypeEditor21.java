/*
 * Workbench action script that opens a software component type diagram for the current selection:
 * a package-wide diagram when the selection is an ARPackage, and a single-component diagram when
 * it is a ComponentType. initialize gives the action its category and label, and isActivable
 * decides whether it is offered. run wraps the selected object in an ABDiagramEditorInput and
 * opens the editor id that matches the object's kind. The undo context of the part active at that
 * moment is copied onto the input before the editor opens.
 */
package com.calveria.autosar.diagram.swcomponent21.actions;

import autosar21.genericstructure.infrastructure.autosar.ARPackage;
import autosar21.swcomponent.components.ComponentType;
import autosar21.swcomponent.composition.CompositionType;

import com.calveria.ab.common.ui.IABPageLayout;
import com.calveria.ab.common21.utils.IdentifiableUtil21;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScript;
import com.calveria.emf.extras.treeviewer.ContextItemProvider;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenComponentTypeEditor21 implements IActionScript {

	/**
	 * Runs this action script
	 */
	public boolean run(ActionScriptContext sc) {
		// The page comes from the active workbench window, so run expects to be called on the UI
		// thread while a window is active.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// A package opens the editor registered under the '.all' id, with description text
			// built from the project name and the package's fully qualified name.
			if (sc.getSelection() instanceof ARPackage) {
				ARPackage arPackage = (ARPackage) sc.getSelection();
				ABDiagramEditorInput<ARPackage> compositionEditorInput = new ABDiagramEditorInput<ARPackage>(
						arPackage, 
						arPackage.getShortName(), 
						"SwComponentType Diagram of project: " +  WorkspaceSynchronizer.getFile(arPackage.eResource()).getProject().getName() + ".\n" +
						"View from: " + IdentifiableUtil21.getFullyQualifiedName(arPackage));
				// The undo context is taken from whichever part is active when the action runs; if
				// that part has no IUndoContext adapter, null is stored.
				compositionEditorInput.undoContext = (IUndoContext) page.getActivePart().getAdapter(IUndoContext.class);
				page.openEditor(compositionEditorInput,"com.calveria.autosar.diagram.swcomponent21.all");
			} else if (sc.getSelection() instanceof ComponentType) {
				ComponentType componentType = (ComponentType) sc.getSelection();
				// Derives a workspace-relative path by stripping the 'platform:/resource/' prefix
				// from the resource URI and turning each '%20' back into a space, e.g.
				// 'platform:/resource/My%20Proj/a.arxml' becomes 'My Proj/a.arxml'. Only that one
				// escape is decoded, and the substring expects the URI to start with the prefix.
				String componentTypeFilePath = componentType.eResource().getURI().toString().substring("platform:/resource/".length()).replaceAll("\\%20", " ");
				ABDiagramEditorInput<ComponentType> diagramEditorInput = new ABDiagramEditorInput<ComponentType>(componentType,
						componentType.getShortName(), componentTypeFilePath + ": SwComponentType Diagram on " + componentType.getShortName());
				diagramEditorInput.undoContext = (IUndoContext) page.getActivePart().getAdapter(IUndoContext.class);
				page.openEditor(diagramEditorInput, "com.calveria.autosar.diagram.swcomponent21.one");
			}
			// True is returned for any selection, including one that is neither a package nor a
			// component type and so opens nothing; false only when the editor fails to open.
			return true;
		} catch (PartInitException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Initializes this action script
	 */
	public void initialize(ActionScriptContext sc) {		
		sc.setCategory("Diagrams");
		sc.setLabel("Open Software Component Type Diagram");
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

		// Outside the view for which isAATSoftwareExplorer answers true, the action is never
		// offered.
		if(!isAATSoftwareExplorer()){
			return false;
		}

		// Any ComponentType qualifies directly except a CompositionType, which is also a
		// ComponentType but is excluded here.
		if (sc.getSelection() instanceof ComponentType && !(sc.getSelection() instanceof CompositionType)) {
			return true;
		}
		if (!(sc.getSelection() instanceof ARPackage)) {
			return false;
		}
		// A package qualifies only when the first item of the raw tree selection is a category
		// node labelled 'Atomic Components'; the cast expects the raw selection to be an
		// IStructuredSelection.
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
	 * A tree node counts as a category when its parent node wraps the very same model object,
	 * compared by identity rather than equals; getParent is called with a null argument.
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
