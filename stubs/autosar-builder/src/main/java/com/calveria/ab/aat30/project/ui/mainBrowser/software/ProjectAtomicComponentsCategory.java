/* Stand-in for the host product's (AUTOSAR Builder) software explorer: the project-level "Atomic Components" category item. */
package com.calveria.ab.aat30.project.ui.mainBrowser.software;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;

import com.calveria.commons.treeviewer.DelegateItemProvider;

import org.artop.aal.workspace.preferences.AutosarPreferenceUtil;
import org.artop.ecl.emf.util.EcorePlatformUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

public class ProjectAtomicComponentsCategory extends DelegateItemProvider {
	public ProjectAtomicComponentsCategory(Object parent, IProject project) {
		super(parent, project, "Atomic Components");
	}

	/** The project's first top-level ARPackage, null when the project has none. */
	public ARPackage getPackageFromProject() {
		IProject project = (IProject) getWrapped();
		for (Resource r : EcorePlatformUtil.getFilteredResources(project, AutosarPreferenceUtil.getAutosarRelease(project))) {
			for (EObject root : r.getContents()) {
				for (EObject o : root.eContents()) {
					if (o instanceof ARPackage) {
						return (ARPackage) o;
					}
				}
			}
		}
		return null;
	}
}
