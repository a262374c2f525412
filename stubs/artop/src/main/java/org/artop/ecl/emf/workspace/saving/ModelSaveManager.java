/*
 * Stand-in for Artop's ModelSaveManager (Artop is not to be had): the dirty state of each model (set after each
 * committed change, cleared by saving) and the saving of a model's modified resources.
 */
package org.artop.ecl.emf.workspace.saving;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.artop.ecl.emf.model.IModelDescriptor;
import org.artop.ecl.emf.util.WorkspaceEditingDomainUtil;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.resource.Resource;

public class ModelSaveManager {

	public static final ModelSaveManager INSTANCE = new ModelSaveManager();

	private final Set<IModelDescriptor> dirty = ConcurrentHashMap.newKeySet();
	private final List<IModelDirtyChangeListener> listeners = new CopyOnWriteArrayList<>();

	public void addModelDirtyChangedListener(IModelDirtyChangeListener listener) {
		listeners.add(listener);
	}

	public void removeModelDirtyChangedListener(IModelDirtyChangeListener listener) {
		listeners.remove(listener);
	}

	/** Whether the model of an IFile, Resource or EObject has unsaved changes. */
	public boolean isDirty(Object contextObject) {
		IModelDescriptor model = WorkspaceEditingDomainUtil.getModelDescriptor(contextObject);
		return model != null && dirty.contains(model);
	}

	public void setDirty(IModelDescriptor model, boolean isDirty) {
		if (isDirty ? dirty.add(model) : dirty.remove(model)) {
			for (IModelDirtyChangeListener listener : listeners) {
				listener.handleDirtyChangedEvent(model);
			}
		}
	}

	/** Saves the modified resources of the model of an IFile, Resource or EObject. */
	public void saveModel(Object contextObject, boolean displayDialog, IProgressMonitor monitor) {
		IModelDescriptor model = WorkspaceEditingDomainUtil.getModelDescriptor(contextObject);
		if (model == null) {
			return;
		}
		boolean failed = false;
		for (Resource resource : model.getEditingDomain().getResourceSet().getResources()) {
			try {
				if (resource.isModified()) {
					resource.save(null);
				}
			} catch (IOException e) {
				failed = true;
				Platform.getLog(ModelSaveManager.class).error("Cannot save " + resource.getURI(), e);
			}
		}
		setDirty(model, failed);
	}
}
