/* Stand-in for Artop's AutosarNature: the project nature of AUTOSAR projects (declared in plugin.xml). */
package org.artop.aal.workspace.natures;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class AutosarNature implements IProjectNature {

	public static final String ID = "org.artop.autosarnature";

	private IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
