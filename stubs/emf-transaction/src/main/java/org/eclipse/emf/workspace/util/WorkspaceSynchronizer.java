/* Stand-in for EMF Workspace's WorkspaceSynchronizer: maps a resource to its workspace file. */
package org.eclipse.emf.workspace.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.resource.Resource;

public final class WorkspaceSynchronizer {

	private WorkspaceSynchronizer() {
	}

	/** The IFile of a platform:/resource resource, null for any other resource. */
	public static IFile getFile(Resource resource) {
		if (resource == null || !resource.getURI().isPlatformResource()) {
			return null;
		}
		return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(resource.getURI().toPlatformString(true)));
	}
}
