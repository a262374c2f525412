/*
 * Opens a software component type diagram editor for the current explorer selection, and decides
 * when that action is offered. run builds an ABDiagramEditorInput either for a whole ARPackage,
 * opened in the editor whose id ends in ".all", or for one ComponentType, opened in the one ending
 * in ".one", and hands it the active part's undo context. When there is no model selection but a
 * raw one exists, run instead asks a ProjectAtomicComponentsCategory node for its package.
 * isActivable first requires the software explorer layout, then accepts a non-composition
 * component type, an "Atomic Components" entry on an AUTOSAR 3.x project, or an ARPackage shown as
 * the "Atomic Components" category.
 */
package com.calveria.autosar.diagram.swcomponent30.actions;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.composition.CompositionType;
import autosar3x.util.Autosar3xReleaseDescriptor;

import com.calveria.ab.aat30.project.ui.mainBrowser.software.ProjectAtomicComponentsCategory;
import com.calveria.ab.common.ui.IABPageLayout;
import com.calveria.ab.common30.utils.IdentifiableUtil30;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScript;
import com.calveria.emf.extras.treeviewer.ContextItemProvider;

import org.artop.aal.common.metamodel.AutosarReleaseDescriptor;
import org.artop.aal.workspace.natures.AutosarNature;
import org.artop.aal.workspace.preferences.AutosarPreferenceUtil;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenComponentTypeEditor30 implements IActionScript {

	/**
	 * Runs this action script
	 */
	public boolean run(ActionScriptContext sc) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// The model branch is taken when a model selection exists or when there is no raw
			// selection at all, so the category branch runs only for a null model selection with a
			// non-null raw one; if both are null, run returns true without opening anything.
			if (sc.getSelection() != null || sc.getRawSelection() == null) {
				if (sc.getSelection() instanceof ARPackage) {
					ARPackage arPackage = (ARPackage) sc.getSelection();
					// The description names the project of the workspace file holding the package
					// and the package's fully qualified name.
					ABDiagramEditorInput<ARPackage> compositionEditorInput = new ABDiagramEditorInput<ARPackage>(
							arPackage, 
							arPackage.getShortName(), 
							"SwComponentType Diagram of project: " +  WorkspaceSynchronizer.getFile(arPackage.eResource()).getProject().getName() + ".\n" +
							"View from: " + IdentifiableUtil30.getFullyQualifiedName(arPackage));
					// The new editor gets the active part's undo context, so its edits share that
					// part's undo history.
					compositionEditorInput.undoContext = (IUndoContext) page.getActivePart().getAdapter(IUndoContext.class);
					page.openEditor(compositionEditorInput,"com.calveria.autosar.diagram.swcomponent30.all");
					return true;
				} else if (sc.getSelection() instanceof ComponentType) {
					ComponentType componentType = (ComponentType) sc.getSelection();
					// Drops the "platform:/resource/" prefix and turns each "%20" into a space,
					// e.g. "platform:/resource/Proj/my%20comp.arxml" becomes "Proj/my comp.arxml".
					String componentTypeFilePath = componentType.eResource().getURI().toString().substring("platform:/resource/".length()).replaceAll("\\%20", " ");
					ABDiagramEditorInput<ComponentType> diagramEditorInput = new ABDiagramEditorInput<ComponentType>(componentType,
							componentType.getShortName(), componentTypeFilePath + ": SwComponentType Diagram on " + componentType.getShortName());
					diagramEditorInput.undoContext = (IUndoContext) page.getActivePart().getAdapter(IUndoContext.class);
					page.openEditor(diagramEditorInput, "com.calveria.autosar.diagram.swcomponent30.one");
				}
				// Also reached for a selection that is neither type, which reports success without
				// opening an editor.
				return true;
			} else {
				Object firstElement = sc.getRawSelection().getFirstElement();
				// A first element of any other kind falls through to the final return true.
				if (firstElement != null && firstElement instanceof ProjectAtomicComponentsCategory) {
					ARPackage arPackage = ((ProjectAtomicComponentsCategory) firstElement).getPackageFromProject();
					if (arPackage != null) {
						// The package editor opens only when the first selected element is a
						// project; otherwise run still returns true with nothing opened.
						if (sc.getSelectedElements()[0] instanceof IProject) {
							ABDiagramEditorInput<ARPackage> compositionEditorInput = new ABDiagramEditorInput<ARPackage>(
									arPackage, 
									arPackage.getShortName(), 
									"SwComponentType Diagram of project: " +  WorkspaceSynchronizer.getFile(arPackage.eResource()).getProject().getName() + ".\n" +
									"View from: " + IdentifiableUtil30.getFullyQualifiedName(arPackage));
							compositionEditorInput.undoContext = (IUndoContext) page.getActivePart().getAdapter(IUndoContext.class);
							page.openEditor(compositionEditorInput,"com.calveria.autosar.diagram.swcomponent30.all");
						}
						return true;
					} else{
						// A project with no package yields an information dialog and a false
						// result.
						MessageDialog.openInformation(null, "Software Component Diagram", "Project is empty. Please create new ARPackage and try again!");
						return false;
					}
				}
				return true;
			}
		} catch (PartInitException e) {
			// A failure to open the editor is printed and reported as false.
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

		if(!isAATSoftwareExplorer()){
			return false;
		}

		// Compositions are excluded even though they are component types.
		if (sc.getSelection() instanceof ComponentType && !(sc.getSelection() instanceof CompositionType)) {
			return true;
		}
		// A project node is recognised here only by its displayed text, "Atomic Components", with
		// no model selection behind it.
		if (sc.getSelection() == null && "Atomic Components".equals(sc.getSelectionText())) {
			if (sc.getSelectedElements()[0] instanceof IProject) {
				IProject proj = (IProject)sc.getSelectedElements()[0];
				try {
					if (proj.hasNature(AutosarNature.ID)) {
						AutosarReleaseDescriptor prefs = AutosarPreferenceUtil.getAutosarRelease(proj);
						// An identity check against the 3.x release singleton limits the action to
						// AUTOSAR 3.x projects.
						if (prefs == Autosar3xReleaseDescriptor.INSTANCE)
							return true;
					}
				} catch (CoreException e) {
					// If the nature lookup fails, control falls through, and because the selection
					// is null here, the ARPackage test below returns false.
					e.printStackTrace();
				}
			}
		}
		if (!(sc.getSelection() instanceof ARPackage)) {
			return false;
		}
		// The cast assumes the raw selection is always an IStructuredSelection whenever an
		// ARPackage is selected.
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
	 * A node counts as a category when its parent provider wraps the very same value object,
	 * compared by identity.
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
