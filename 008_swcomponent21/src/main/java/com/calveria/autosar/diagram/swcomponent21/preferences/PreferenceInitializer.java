/*
 * Registers the plugin's preference defaults in the Activator's store: the inherit-common flag,
 * the common values set up by the base initializer, and one string that serializes every row of
 * SWCDIAGRAM_DEFAULT_PREFS.
 */
package com.calveria.autosar.diagram.swcomponent21.preferences;

import com.calveria.autosar.diagram.preferences.DiagramPreferenceInitializer;
import com.calveria.autosar.diagram.swcomponent21.internal.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends DiagramPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store = getPreferenceStore();

		store.setDefault(PreferenceConstants.INHERIT_COMMON,
				PreferenceConstants.INHERIT_COMMON_DEFAULT_VALUE);
		super.initValues(store);
		store.setDefault(PreferenceConstants.SWC_ELEMENT_PROPERTIES,
				computeDefaultPrefValues());
	}

	@Override
	protected void initValues(IPreferenceStore store) {
		super.initValues(store);
	}

	/**
	 * Rows are written in table order. For example, the connection row contributes its label,
	 * NONE, NONE and its color, each followed by PROPERTY_SEPARATOR, and then one
	 * ELEMENT_SEPARATOR.
	 */
	private String computeDefaultPrefValues() {
		StringBuffer itemList = new StringBuffer(""); //$NON-NLS-1$
		for (String[] element : PreferenceConstants.SWCDIAGRAM_DEFAULT_PREFS) {
			for (String prop : element) {
				itemList.append(prop);
				itemList.append(PreferenceConstants.PROPERTY_SEPARATOR);
			}
			itemList.append(PreferenceConstants.ELEMENT_SEPARATOR);
		}
		String ret = itemList.toString();
		return ret;
	}

	protected IPreferenceStore getPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}
}
