/*
 * Registers the default values in this plug-in's preference store. These are the inherit-common
 * flag, the zoom and base values set through initValues, and the encoded element-properties string
 * built from the default table.
 */
package com.calveria.autosar.diagram.topology30.preferences;

import com.calveria.autosar.diagram.preferences.DiagramPreferenceInitializer;
import com.calveria.autosar.diagram.topology30.internal.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends DiagramPreferenceInitializer
{
	public void initializeDefaultPreferences()
	{
		IPreferenceStore store = getPreferenceStore();
		store.setDefault(PreferenceConstants.INHERIT_COMMON, PreferenceConstants.INHERIT_COMMON_DEFAULT_VALUE);
		// zoom:
		initValues(store);
		store.setDefault(PreferenceConstants.TOPO3X_ELEMENT_PROPERTIES, computeDefaultPrefValues());
	}

	private String computeDefaultPrefValues()
	{
		StringBuffer itemList = new StringBuffer("");
		for(String[] ele : PreferenceConstants.TOPO3X_DIAGRAM_DEFAULT_PREFS)
		{
			for(String prop : ele)
			{
				itemList.append(prop);
				itemList.append(PreferenceConstants.PROPERTY_SEPARATOR);
			}
			itemList.append(PreferenceConstants.ELEMENT_SEPARATOR);
		}
		return itemList.toString();
	}

	/**
	 * Runs the base initialization first and then sets the zoom default to "80".
	 */
	@Override
	protected void initValues(IPreferenceStore pref)
	{
		super.initValues(pref);
		pref.setDefault("zoom", PreferenceConstants.PREF_ZOOM_DEFAULT_VALUE);
	}

	/**
	 * Uses the store of this plug-in's Activator, not the store of the base class's plug-in.
	 */
	protected IPreferenceStore getPreferenceStore()
	{
		return Activator.getDefault().getPreferenceStore();
	}
}
