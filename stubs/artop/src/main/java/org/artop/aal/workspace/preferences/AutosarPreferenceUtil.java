/* Stand-in for Artop's AutosarPreferenceUtil: the AUTOSAR release of a project, that of its (first) model file. */
package org.artop.aal.workspace.preferences;

import java.util.List;

import org.artop.aal.common.metamodel.AutosarReleaseDescriptor;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public final class AutosarPreferenceUtil {

	private AutosarPreferenceUtil() {
	}

	public static AutosarReleaseDescriptor getAutosarRelease(IProject project) {
		List<IFile> files = AutosarReleaseDescriptor.getFiles(project, null);
		return files.isEmpty() ? null : AutosarReleaseDescriptor.getRelease(files.get(0));
	}
}
