package com.calveria.autosar.diagram.composition30.preferences;

import com.calveria.autosar.diagram.composition30.internal.Activator;
import com.calveria.autosar.diagram.preferences.DiagramPreferenceInitializer;

import org.eclipse.jface.preference.IPreferenceStore;

public class Composition30DiagramPreferenceInitializer extends DiagramPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * @see
	 * com.calveria.autosar.diagram.preferences.DiagramPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = getPreferenceStore();
		store.setDefault(Composition30DiagramPreferenceConstants.INHERIT_COMMON, Composition30DiagramPreferenceConstants.INHERIT_COMMON_DEFAULT_VALUE);
		super.initValues(store);
	}

	/**
	 * Initializes default preferences for the given preference store for composition diagram preference.
	 * 
	 * @param store The preference store to/from which to access/set preference values
	 */
	protected void initValues(IPreferenceStore store) {
		super.initValues(store);
	}
	
	/**
	 * Returns the preference store to load the preferences from.
	 * @return the preference store to load the preferences from
	 */
	protected IPreferenceStore getPreferenceStore(){
		return Activator.getDefault().getPreferenceStore();
	}

}
