/*
 * Scripted workbench action that opens a topology diagram editor for the element chosen in an
 * explorer view. isActivable decides whether the action is shown, from the active explorer and the
 * selection: a System in the mapping explorer, or, in the system explorer, a "Topology" category
 * node under a package or a "Topology" node over a project that holds an AUTOSAR root. run then
 * builds an ABDiagramEditorInput for the selected ARPackage, the selected System, or the first
 * top-level package of the project's AUTOSAR root. It copies the active part's undo context into
 * that input and opens the matching editor. retrieveContext is used by both methods to find a
 * project's AUTOSAR root.
 */
package com.calveria.autosar.diagram.topology30.actions;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.genericstructure.infrastructure.autosar.AUTOSAR;
import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;

import com.calveria.ab.aat30.project.ui.mainBrowser.system.ProjectSystemTopologyCategory;
import com.calveria.ab.aat30.ui.mainBrowser.system.ARPackageSystemTopologyCategory;
import com.calveria.ab.common.ui.IABPageLayout;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.topology30.editors.TopologyEditor30;
import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScript;
import com.calveria.emf.extras.treeviewer.ContextItemProvider;

import java.util.Iterator;
import java.util.List;

import org.artop.aal.common.metamodel.AutosarReleaseDescriptor;
import org.artop.aal.workspace.preferences.AutosarPreferenceUtil;
import org.artop.ecl.emf.util.EcorePlatformUtil;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * This class is a simple example of Scripted Action. It just open a
 * <code>System Topology</code> Editor
 * 
 * 
 */
public class OpenTopologyEditor30 implements IActionScript {

	/**
	 * The <code>OpenTopologyEditor30</code> constructor
	 */
	public OpenTopologyEditor30() {
	}

	/**
	 * The <code>run</code> method open a <code>System Topology</code>
	 * Diagram Editor
	 * 
	 * @param sc
	 *            is the script context that is used to run the script.
	 */
	public boolean run(ActionScriptContext sc) {
		Object selection = sc.getSelection();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			if (selection instanceof ARPackage) {
				ARPackage arp = (ARPackage) selection;
				// Cuts the "platform:/resource/" prefix off the resource URI and turns "%20" back
				// into spaces, so "platform:/resource/My%20Proj/a.arxml" becomes "My Proj/a.arxml"
				// for the editor title; the cut is by length only, so the URI is expected to start
				// with that prefix.
				String project_filename = arp.eResource().getURI().toString().substring("platform:/resource/".length()).replaceAll("\\%20", " ");//$NON-NLS-1$ //$NON-NLS-2$
				ABDiagramEditorInput<ARPackage> input = new ABDiagramEditorInput<ARPackage>(arp, arp.getShortName(), project_filename
						+ ": Topology Diagram on " + arp.getShortName()); //$NON-NLS-1$
				// The undo context comes from whichever part is active when the action runs,
				// adapted to IUndoContext; a part that offers no such adapter yields null here.
				input.undoContext = (IUndoContext) page.getActivePart().getAdapter(
						IUndoContext.class);
				page.openEditor(input, TopologyEditor30.EDITOR_ID);
			} else if (selection instanceof autosar3x.system.System) {
				autosar3x.system.System system = (autosar3x.system.System) selection;
				String project_filename = system.eResource().getURI().toString().substring("platform:/resource/".length()).replaceAll("\\%20", " "); //$NON-NLS-1$ //$NON-NLS-2$
				ABDiagramEditorInput<autosar3x.system.System> input = new ABDiagramEditorInput<autosar3x.system.System>(system, system
						.getShortName(), project_filename + ": Topology Diagram on " + system.getShortName()); //$NON-NLS-1$
				input.undoContext = (IUndoContext) page.getActivePart().getAdapter(
						IUndoContext.class);
				// Systems open in a different editor, named by this literal id instead of
				// TopologyEditor30.EDITOR_ID.
				page.openEditor(input, "com.calveria.autosar.diagram.topologyforecu30"); //$NON-NLS-1$
			}

			else {

				// proj stays null when the first raw element is neither category kind, and
				// retrieveContext is then called with null.
				IProject proj = null;
				Object firstElement = sc.getRawSelection().getFirstElement();
				// A ContextItemProvider backed by an ARPackageSystemTopologyCategory is the
				// Topology node under a package; its project is found through the workspace file
				// of the wrapped element's resource.
				if ((firstElement instanceof ContextItemProvider) && (Object) ((ContextItemProvider) firstElement).getJavaItemProvider() instanceof ARPackageSystemTopologyCategory) {
					Identifiable ident = (Identifiable) ((ContextItemProvider) firstElement).getValue();	
					proj = WorkspaceSynchronizer.getFile(((EObject) ident).eResource()).getProject(); 
				} else if (firstElement instanceof ProjectSystemTopologyCategory){
					// A ProjectSystemTopologyCategory wraps the project itself.
					proj = (IProject)((ProjectSystemTopologyCategory)firstElement).getWrapped();
				}
				EObject context = retrieveContext(proj);
				if (context instanceof AUTOSAR) {
					AUTOSAR referednce = (AUTOSAR) context;
					EList<ARPackage> topLevelPackages = referednce.getTopLevelPackages();
					if (!topLevelPackages.isEmpty()) {
						// Only the first top-level package becomes the diagram owner; with no
						// packages nothing opens, yet run still returns true.
						ARPackage arp = topLevelPackages.get(0);
						// The title names the project, not the package, e.g. "Topology Diagram on
						// Demo project".
						ABDiagramEditorInput<ARPackage> input = new ABDiagramEditorInput<ARPackage>(arp, proj.getName(), "Topology Diagram on " + proj.getName() + " project"); //$NON-NLS-1$
						input.undoContext = (IUndoContext) page.getActivePart().getAdapter(
								IUndoContext.class);
						page.openEditor(input, TopologyEditor30.EDITOR_ID);
					}
				}
			}
			// true is returned whether or not an editor was opened; only a PartInitException from
			// openEditor leads to false.
			return true;
		} catch (PartInitException e) {
			e.printStackTrace();
			return false;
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
		sc.setLabel("Open Topology Diagram"); //$NON-NLS-1$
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

		// Past the mapping-explorer case, every remaining case requires the system explorer.
		if (!isAATSystemExplorer()) {
			return false;
		}
		if (sc.getSelection() instanceof ARPackage) {
			IStructuredSelection sel = (IStructuredSelection) sc.getRawSelection();
			if (sel.getFirstElement() instanceof ContextItemProvider) {
				ContextItemProvider cip = (ContextItemProvider) sel.getFirstElement();
				// The category test separates the Topology category node from the package node
				// itself, since both carry the same ARPackage; the node's label must also be
				// exactly "Topology".
				if (isCategory(cip) && cip.getItem().getLabel().equals("Topology")) {
					return true;
				}
			}

		}

		// No model object but the text "Topology" means a project-level node; if the first
		// selected element is a project, that project must hold an AUTOSAR root, and otherwise the
		// action is shown without that check.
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
	
	private boolean isAATSystemExplorer() {
		return IABPageLayout.isAATSystemExplorer();
	}
	private boolean isAATMappingExplorer() {
		return IABPageLayout.isAATMappingExplorer();
	}
	
	
	/**
	 * A node counts as a category when its parent node wraps the identical object (compared with
	 * ==); a parent that is not a ContextItemProvider gives false.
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
	 * Looks up the AUTOSAR release set for the project, lists the project's resources filtered by
	 * that release, and returns the first root object of the first resource whose first root is an
	 * AUTOSAR. The result is null when no resource matches, and resource order decides which root
	 * wins when several do.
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
