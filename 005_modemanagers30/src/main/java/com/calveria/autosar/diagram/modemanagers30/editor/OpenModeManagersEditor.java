/*
 * Workbench action script in the "Diagrams" category that opens the Mode Managers Editor for a
 * selected project. isActivable offers it only in the AAT software explorer layout, on an open
 * project that has an AUTOSAR root object. run finds that root again, refuses when it holds no
 * ComponentType, and then opens the editor on a new ModeManagersEditorInput. Both retrieveContext
 * overloads scan the project's resources filtered by its configured AUTOSAR release and return the
 * first resource whose first content object is an AUTOSAR root. The IFile overload also requires
 * that resource to come from the given file.
 */
package com.calveria.autosar.diagram.modemanagers30.editor;

import autosar3x.genericstructure.infrastructure.autosar.AUTOSAR;
import autosar3x.swcomponent.components.ComponentType;

import com.calveria.ab.common.ui.IABPageLayout;
import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common30.utils.ARPackageUtil;
import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScript;
import com.calveria.swt.diagrams.DiagramController;

import java.util.Iterator;
import java.util.List;

import org.artop.aal.common.metamodel.AutosarReleaseDescriptor;
import org.artop.aal.workspace.preferences.AutosarPreferenceUtil;
import org.artop.ecl.emf.util.EcorePlatformUtil;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenModeManagersEditor implements IActionScript {
	public OpenModeManagersEditor() {
	}

	@Override
	public boolean run(ActionScriptContext sc) {
		// Static flag, so this setting applies to every DiagramController.
		DiagramController.DEBUG_ELEMENT_BOUNDS = false;
		DialogToolkit dialogUtil = new DialogToolkit() {
		};
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		EObject eContext = null;
		EObject eTarget = null;
		IProject project = null;
		if (sc.getSelection() instanceof IProject) {
			project = (IProject) sc.getSelection();
			eContext = retrieveContext(project);
		}
		// A selection that is not a project leaves eContext null and ends here, which also keeps
		// project non-null for getName below.
		if (eContext == null)
			return false;
		if (ARPackageUtil.getAllElements(eContext, ComponentType.class).isEmpty()) {
			dialogUtil.info("No component has been defined in this project: cannot open");
			return false;
		}
		// For a project named "Demo", the tooltip becomes "Demo: Mode Managers Editor"; eTarget is
		// always null here.
		ModeManagersEditorInput x = new ModeManagersEditorInput(project, eTarget, eContext, "Mode Managers Editor",
				(new StringBuilder()).append(project.getName()).append(": Mode Managers Editor")
						.toString());
		// Takes the undo context from the part that was active at launch; getAdapter yields null
		// if that part offers none.
		x.undoContext = (IUndoContext) page.getActivePart().getAdapter(IUndoContext.class);
		try {
			// Because inputs compare equal by project, opening again for the same project gives
			// back the editor already open.
			page.openEditor(x, ModeManagersEditor.EDITOR_ID);
		} catch (PartInitException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void initialize(ActionScriptContext sc) {
		sc.setCategory("Diagrams");
		sc.setLabel("Mode Managers Editor");
	}

	@Override
	public boolean isActivable(ActionScriptContext sc) {
		// Restricted to the AAT software explorer page layout.
		if (!isAATSoftwareExplorer())
			return false;
		if (sc.selectionMatches(IProject.class)) {
			// Closed projects are rejected before any resources are scanned.
			if (!((IProject) sc.getSelection()).isOpen())
				return false;
			try {
				// A null result fails the instanceof test, and any exception from the scan also
				// counts as not activable.
				return retrieveContext((IProject) sc.getSelection()) instanceof AUTOSAR;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	@Override
	public void release(ActionScriptContext sc) {
	}

	private boolean isAATSoftwareExplorer() {
		return IABPageLayout.isAATSoftwareExplorer();
	}
	
	private EObject retrieveContext (IProject project) {
		// The project's configured release decides which resources getFilteredResources returns.
		AutosarReleaseDescriptor autosarRelease = AutosarPreferenceUtil.getAutosarRelease(project);
		List<Resource> resources = EcorePlatformUtil.getFilteredResources(project, autosarRelease);
		if (resources.size() > 0) {
			for (Iterator iterator = resources.iterator(); iterator.hasNext();) {
				Resource r = (Resource) iterator.next();
				// Only each resource's first top-level object is checked; empty resources are
				// skipped and the first match in iteration order is returned.
				if (r.getContents().size() > 0 && (r.getContents().get(0) instanceof AUTOSAR))
					return (EObject) r.getContents().get(0);
			}

		}
		return null;
	}
	
	private EObject retrieveContext (IFile file) {
		IProject project = file.getProject();
		AutosarReleaseDescriptor autosarRelease = AutosarPreferenceUtil.getAutosarRelease(project);
		List<Resource> resources = EcorePlatformUtil.getFilteredResources(project, autosarRelease);
		if (resources.size() > 0) {
			for (Iterator iterator = resources.iterator(); iterator.hasNext();) {
				Resource r = (Resource) iterator.next();
				// The extra file comparison picks the AUTOSAR root that comes from this particular
				// file, not from any file in the project.
				if (r.getContents().size() > 0 && (r.getContents().get(0) instanceof AUTOSAR)
						&& EcorePlatformUtil.getFile(r).equals(file))
					return (EObject) r.getContents().get(0);
			}

		}
		return null;
	
	}

}
