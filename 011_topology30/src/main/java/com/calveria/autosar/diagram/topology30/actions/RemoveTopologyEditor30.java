/*
 * Scripted workbench action that closes an open topology diagram editor and deletes the stored
 * diagram from its owning element. isActivable applies the same visibility rules as the open
 * action. run picks the owner in the same three ways: a selected ARPackage, a selected System, or
 * the first top-level package of the project's AUTOSAR root. It rebuilds an editor input for that
 * owner, closes any matching open editor without saving, then calls removeDiagram. removeDiagram
 * deletes the "topology.diagram" extension inside a read-write CodeBlock execution.
 */
package com.calveria.autosar.diagram.topology30.actions;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.genericstructure.infrastructure.autosar.AUTOSAR;
import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;

import com.calveria.ab.aat30.project.ui.mainBrowser.system.ProjectSystemTopologyCategory;
import com.calveria.ab.aat30.ui.mainBrowser.system.ARPackageSystemTopologyCategory;
import com.calveria.ab.common.ui.IABPageLayout;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScript;
import com.calveria.emf.extras.treeviewer.ContextItemProvider;

import java.util.Iterator;
import java.util.List;

import org.artop.aal.common.metamodel.AutosarReleaseDescriptor;
import org.artop.aal.workspace.preferences.AutosarPreferenceUtil;
import org.artop.ecl.emf.util.CodeBlock;
import org.artop.ecl.emf.util.EcorePlatformUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * This class is a simple example of Scripted Action. It removes a
 * <code>System Topology</code> Diagram
 * 
 * 
 */
public class RemoveTopologyEditor30 implements IActionScript {

	/**
	 * The <code>RemoveTopologyEditor30</code> constructor
	 */
	public RemoveTopologyEditor30() {
	}

	/**
	 * The <code>run</code> method closes the <code>System Topology</code>
	 * Diagram Editor and removes the diagram extension
	 * 
	 * @param sc
	 *            is the script context that is used to run the script.
	 */
	public boolean run(ActionScriptContext sc) {
		Object selection = sc.getSelection();

		try {
			if (selection instanceof ARPackage) {
				ARPackage arp = (ARPackage) selection;
				// This input serves only to find an open editor; findEditor compares inputs by
				// equality, so it must equal the input the editor was opened with.
				ABDiagramEditorInput<ARPackage> input = new ABDiagramEditorInput<ARPackage>(arp, arp.getShortName(),
						"Topology Diagram on " + arp.getShortName()); //$NON-NLS-1$
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IEditorPart editor = page.findEditor(input);
				if (editor != null) {
					// Passing false closes without saving, so unsaved diagram edits are dropped
					// before the diagram itself is removed.
					page.closeEditor(editor, false);
				}
				// The diagram is removed whether or not an open editor was found.
				removeDiagram(arp);
				return true;
			}
			
			if (selection instanceof autosar3x.system.System) {
				autosar3x.system.System system = (autosar3x.system.System) selection;
				// The title here carries no file-path prefix, unlike the title the open action
				// builds for a System.
				ABDiagramEditorInput<autosar3x.system.System> input = new ABDiagramEditorInput<autosar3x.system.System>(system, system
						.getShortName(), "Topology Diagram on " + system.getShortName()); //$NON-NLS-1$
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IEditorPart editor = page.findEditor(input);
				if (editor != null) {
					page.closeEditor(editor, false);
				}
				removeDiagram(system);
				return true;
			}

			else {

				// proj stays null when the first raw element is neither category kind;
				// retrieveContext then receives null.
				IProject proj = null;
				Object firstElement = sc.getRawSelection().getFirstElement();
				if ((firstElement instanceof ContextItemProvider) && (Object) ((ContextItemProvider) firstElement).getJavaItemProvider() instanceof ARPackageSystemTopologyCategory) {
					Identifiable ident = (Identifiable) ((ContextItemProvider) firstElement).getValue();	
					proj = WorkspaceSynchronizer.getFile(((EObject) ident).eResource()).getProject(); 
				} else if (firstElement instanceof ProjectSystemTopologyCategory){
					proj = (IProject)((ProjectSystemTopologyCategory)firstElement).getWrapped();
				}
				EObject context = retrieveContext(proj);
				if (context instanceof AUTOSAR) {
					AUTOSAR referednce = (AUTOSAR) context;
					EList<ARPackage> topLevelPackages = referednce.getTopLevelPackages();
					if (!topLevelPackages.isEmpty()) {
						// As in the open action, the first top-level package is taken as the
						// owner; with none, nothing is closed or removed.
						ARPackage arp = topLevelPackages.get(0);
						ABDiagramEditorInput<ARPackage> input = new ABDiagramEditorInput<ARPackage>(arp, proj.getName(), "Topology Diagram on " + proj.getName()); //$NON-NLS-1$
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						IEditorPart editor = page.findEditor(input);
						if (editor != null) {
							page.closeEditor(editor, false);
						}
						removeDiagram(arp);
					}
				}
			}
			// true is returned even when no owner was found and nothing changed.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception is only printed, and the result is still true, so callers cannot tell
			// a failure from success.
			return true;
		}
	}

	/**
	 * The <code>initialize</code> method sets the context category and label.
	 * 
	 * @param sc
	 *            is the script context that is used to run the script.
	 */
	public void initialize(ActionScriptContext sc) {
		sc.setCategory("Diagrams"); //$NON-NLS-1$
		sc.setLabel("Remove Topology Diagram"); //$NON-NLS-1$
	}

	/**
	 * The <code>isActivable</code> method expose this actions only when the
	 * selection is a <code>System</code> in the mapping explorer or the
	 * <code>Topology</code> category in the system explorer.
	 * 
	 * @param sc
	 *            is the script context that is used to run the script.
	 */
	public boolean isActivable(ActionScriptContext sc) {
		if (isAATMappingExplorer() && sc.getSelection() instanceof autosar3x.system.System) {
			return true;
		}

		// Outside the mapping-explorer System case, only the system explorer can show this action.
		if (!isAATSystemExplorer()) {
			return false;
		}

		if (sc.getSelection() instanceof ARPackage) {
			IStructuredSelection sel = (IStructuredSelection) sc.getRawSelection();
			if (sel.getFirstElement() instanceof ContextItemProvider) {
				ContextItemProvider cip = (ContextItemProvider) sel.getFirstElement();
				// The node must be a category (same value as its parent) and must be labelled
				// exactly "Topology".
				if (isCategory(cip) && cip.getItem().getLabel().equals("Topology")) {
					return true;
				}
			}

		}

		// A "Topology" text with no model object stands for a project-level node; when the first
		// selected element is a project, it is accepted only if retrieveContext finds an AUTOSAR
		// root in it.
		if ((sc.getSelection() == null) && ("Topology".equals(sc.getSelectionText()))) { //$NON-NLS-1$
			if ((sc.getSelectedElements().length >= 1) && (sc.getSelectedElements()[0] instanceof IProject)){
				IProject proj = (IProject)sc.getSelectedElements()[0];
				if (!(retrieveContext(proj) instanceof AUTOSAR)) {
					return false;
				} 		
			}
			return true;

		}
		return false;
	}

	/**
	 * The <code>release</code> method do nothing.
	 * 
	 * @param sc
	 *            is the script context that is used to run the script.
	 */
	public void release(ActionScriptContext sc) {
	}

	
	/**
	 * Runs the removal through CodeBlock's read-write execution under the label "Remove Topology
	 * Diagram", handing the owner to CodeBlock. Inside, it removes "topology.diagram" from the
	 * owner's extensions, and removing it when absent changes nothing.
	 */
	private void removeDiagram(final Identifiable owner) {
		new CodeBlock.ReturnVoid(owner) {
			public void block() {
				owner.getExtensions().remove("topology.diagram"); //$NON-NLS-1$
			}
		}.execRW("Remove Topology Diagram"); //$NON-NLS-1$
	}

	private boolean isAATSystemExplorer() {
		return IABPageLayout.isAATSystemExplorer();
	}
	private boolean isAATMappingExplorer() {
		return IABPageLayout.isAATMappingExplorer();
	}

	/**
	 * The parent node is fetched with a null argument, and the node is a category only when that
	 * parent wraps the identical object.
	 */
	private boolean isCategory(ContextItemProvider contextItemProvider) {
		Object parent = contextItemProvider.getParent(null);
		boolean isCategory = false;
		if (parent instanceof ContextItemProvider) {
			ContextItemProvider parentContextItemProvider = (ContextItemProvider) parent;
			if (parentContextItemProvider.getValue() == contextItemProvider.getValue()) {
				isCategory = true;
			}
		}
		return isCategory;
	}
	/**
	 * Scans the project's resources, filtered by the project's configured AUTOSAR release, and
	 * returns the first one whose first root object is an AUTOSAR; null means no such resource
	 * exists.
	 */
	private EObject retrieveContext(IProject project) {
		AutosarReleaseDescriptor autosarRelease = AutosarPreferenceUtil.getAutosarRelease(project);
		List<Resource> resources =  EcorePlatformUtil.getFilteredResources(project, autosarRelease);
		if (resources.size()>0) {
			for (Iterator<?> iterator = resources.iterator(); iterator.hasNext();) {
				Resource resource = (Resource) iterator.next();
				if (resource.getContents().size()>0&&resource.getContents().get(0) instanceof AUTOSAR) {
					return resource.getContents().get(0);
				}
			}
		}
		return null;		
		
	}
}
