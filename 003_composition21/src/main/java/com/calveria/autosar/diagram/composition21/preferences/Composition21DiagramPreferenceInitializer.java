/*
 * Sets the defaults for this diagram's preference store, the same store the preference page reads.
 * The inherit-common flag defaults to true, and the shared diagram defaults are then written into
 * the same store by the parent initializer.
 */
package com.calveria.autosar.diagram.composition21.preferences;

import com.calveria.autosar.diagram.composition21.internal.Activator;
import com.calveria.autosar.diagram.preferences.DiagramPreferenceInitializer;

import org.eclipse.jface.preference.IPreferenceStore;

public class Composition21DiagramPreferenceInitializer extends DiagramPreferenceInitializer {

	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = getPreferenceStore();

		//inherit common setting
		store.setDefault(Composition21DiagramPreferenceConstants.INHERIT_COMMON,  true);
		
		// This calls the parent's initValues directly, so the override below is not involved in
		// this path; it only delegates anyway.
		super.initValues(store);
		
	}
	
	@Override
	protected void initValues(IPreferenceStore store) {
		super.initValues(store);
	
	}
	
	protected IPreferenceStore getPreferenceStore(){
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		return store;
	}

	
}
