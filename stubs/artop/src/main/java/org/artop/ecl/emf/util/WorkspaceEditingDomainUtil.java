/*
 * Stand-in for Artop's WorkspaceEditingDomainUtil (Artop is not to be had): one TransactionalEditingDomain per model
 * (workspace project and AUTOSAR release), created on first request, loading the project's model files of that
 * release from their IFiles (platform:/resource URIs) with the resource factory the release's metamodel registers
 * under the release identifier as content type (XMI otherwise). Committed changes update the model's dirty state.
 */
package org.artop.ecl.emf.util;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.artop.aal.common.metamodel.AutosarReleaseDescriptor;
import org.artop.aal.workspace.preferences.AutosarPreferenceUtil;
import org.artop.ecl.emf.metamodel.IMetaModelDescriptor;
import org.artop.ecl.emf.model.IModelDescriptor;
import org.artop.ecl.emf.workspace.saving.ModelSaveManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;

public final class WorkspaceEditingDomainUtil {

	private record Model(IProject getProject, IMetaModelDescriptor getMetaModelDescriptor,
			TransactionalEditingDomain getEditingDomain) implements IModelDescriptor {
	}

	private static final Map<List<Object>, Model> MODELS = new HashMap<>();

	private WorkspaceEditingDomainUtil() {
	}

	public static TransactionalEditingDomain getEditingDomain(IProject project, IMetaModelDescriptor release) {
		if (project == null || release == null) {
			return null;
		}
		synchronized (MODELS) {
			List<Object> key = Arrays.asList(project, release);
			Model model = MODELS.get(key);
			if (model == null) {
				MODELS.put(key, model = load(project, release));
			}
			return model.getEditingDomain();
		}
	}

	/** The domain of the model holding a platform:/resource URI's file. */
	public static TransactionalEditingDomain getEditingDomain(URI uri) {
		return uri != null && uri.isPlatformResource()
				? getEditingDomain(ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true))))
				: null;
	}

	/** The domain of a loaded EObject or Resource, or of the model of an IFile, or of an IProject's release. */
	public static TransactionalEditingDomain getEditingDomain(Object object) {
		if (object instanceof IFile file) {
			return getEditingDomain(file.getProject(), AutosarReleaseDescriptor.getRelease(file));
		}
		if (object instanceof IProject project) {
			return getEditingDomain(project, AutosarPreferenceUtil.getAutosarRelease(project));
		}
		return TransactionUtil.getEditingDomain(object);
	}

	/** The loaded model of an IFile, EObject or Resource, null if there is none. */
	public static IModelDescriptor getModelDescriptor(Object object) {
		synchronized (MODELS) {
			if (object instanceof IFile file) {
				return MODELS.get(Arrays.asList(file.getProject(), AutosarReleaseDescriptor.getRelease(file)));
			}
			TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(object);
			return MODELS.values().stream().filter(model -> model.getEditingDomain() == domain).findFirst().orElse(null);
		}
	}

	private static Model load(IProject project, IMetaModelDescriptor release) {
		Model model = new Model(project, release, new TransactionalEditingDomain());
		List<Resource> resources = model.getEditingDomain().getResourceSet().getResources();
		Object factory = Resource.Factory.Registry.INSTANCE.getContentTypeToFactoryMap().get(release.getIdentifier());
		if (factory instanceof Resource.Factory.Descriptor descriptor) {
			factory = descriptor.createFactory();
		}
		for (IFile file : AutosarReleaseDescriptor.getFiles(project, release)) {
			URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
			Resource resource = factory instanceof Resource.Factory f ? f.createResource(uri) : new XMIResourceImpl(uri);
			resources.add(resource);
			try {
				resource.load(null);
				resource.setTrackingModification(true);
			} catch (IOException e) {
				resources.remove(resource);
				Platform.getLog(WorkspaceEditingDomainUtil.class).error("Cannot load " + file, e);
			}
		}
		model.getEditingDomain().addResourceSetListener(new ResourceSetListenerImpl() {
			@Override
			public void resourceSetChanged(ResourceSetChangeEvent event) {
				ModelSaveManager.INSTANCE.setDirty(model, resources.stream().anyMatch(Resource::isModified));
			}

			@Override
			public boolean isPostcommitOnly() {
				return true;
			}
		});
		return model;
	}
}
