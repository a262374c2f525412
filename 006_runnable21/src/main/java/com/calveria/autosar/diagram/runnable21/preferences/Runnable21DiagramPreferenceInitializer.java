/*
 * Sets the default values for the runnable21 diagram preferences in the plug-in's own store: the
 * inherit-common flag defaults to true, and the base initializer then writes the shared diagram
 * defaults into the same store.
 */
package com.calveria.autosar.diagram.runnable21.preferences;

import com.calveria.autosar.diagram.preferences.DiagramPreferenceInitializer;
import com.calveria.autosar.diagram.runnable21.internal.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */

public class Runnable21DiagramPreferenceInitializer extends DiagramPreferenceInitializer {

	public void initializeDefaultPreferences() {

		IPreferenceStore preferenceStore = getPreferenceStore();

		preferenceStore.setDefault(Runnable21DiagramPreferenceConstants.INHERIT_COMMON, true);

		//Common preference defaults
		super.initValues(preferenceStore);
	}

	/**
	 * This override adds nothing of its own, and initializeDefaultPreferences calls
	 * super.initValues directly, so that path does not run through it.
	 */
	protected void initValues(IPreferenceStore preferenceStore) {
		super.initValues(preferenceStore);

	}

	protected IPreferenceStore getPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}

}
