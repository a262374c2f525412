/* Stand-in for Artop's EcorePlatformUtil: the workspace files of model objects and the resources of a model. */
package org.artop.ecl.emf.util;

import java.util.ArrayList;
import java.util.List;

import org.artop.ecl.emf.metamodel.IMetaModelDescriptor;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;

public final class EcorePlatformUtil {

	private EcorePlatformUtil() {
	}

	/** The file of a Resource or of the resource of an EObject. */
	public static IFile getFile(Object object) {
		return WorkspaceSynchronizer.getFile(object instanceof EObject eObject ? eObject.eResource() : (Resource) object);
	}

	/** The loaded resources of the project's model of the given release that are files of the project. */
	public static List<Resource> getFilteredResources(IProject project, IMetaModelDescriptor release) {
		List<Resource> resources = new ArrayList<>();
		TransactionalEditingDomain domain = WorkspaceEditingDomainUtil.getEditingDomain(project, release);
		if (domain != null) {
			for (Resource resource : domain.getResourceSet().getResources()) {
				IFile file = WorkspaceSynchronizer.getFile(resource);
				if (file != null && project.equals(file.getProject())) {
					resources.add(resource);
				}
			}
		}
		return resources;
	}
}
