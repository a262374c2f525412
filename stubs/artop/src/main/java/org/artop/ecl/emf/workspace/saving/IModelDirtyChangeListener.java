/* Stand-in for Artop's IModelDirtyChangeListener: told when a model becomes dirty or clean. */
package org.artop.ecl.emf.workspace.saving;

import org.artop.ecl.emf.model.IModelDescriptor;

public interface IModelDirtyChangeListener {

	void handleDirtyChangedEvent(IModelDescriptor modelDescriptor);
}
