/* Stand-in for the host product's (AUTOSAR Builder) system explorer: the project-level "Topology" category item. */
package com.calveria.ab.aat30.project.ui.mainBrowser.system;

import com.calveria.commons.treeviewer.DelegateItemProvider;

import org.eclipse.core.resources.IProject;

public class ProjectSystemTopologyCategory extends DelegateItemProvider {
	public ProjectSystemTopologyCategory(Object parent, IProject project) {
		super(parent, project, "Topology");
	}
}
