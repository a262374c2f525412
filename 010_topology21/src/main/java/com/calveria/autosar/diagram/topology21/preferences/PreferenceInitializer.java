package com.calveria.autosar.diagram.topology21.preferences;

import com.calveria.autosar.diagram.preferences.DiagramPreferenceInitializer;
import com.calveria.autosar.diagram.topology21.internal.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initializes default preference values.
 * 
 */
public class PreferenceInitializer extends DiagramPreferenceInitializer
{
		
	public PreferenceInitializer()
	{
		super();
	}

	/**
	* Initialized default common setting, including default zoom and default layout setting
	* When initialized layout setting values, user can set other default values what its setting different from common setting
	* such as elementList / then initialize default element properties.
	*/
	public void initializeDefaultPreferences()
	{
		IPreferenceStore store = getPreferenceStore();

		//by default the common setting is not inherited
		store.setDefault(PreferenceConstants.INHERIT_COMMON, PreferenceConstants.INHERIT_COMMON_DEFAULT_VALUE);
		
		initValues(store);		
		
		//property of each element saved as a list, for example element one is ECU instance, properties are saved in part of list 
		store.setDefault(PreferenceConstants.TOPO21_ELEMENT_PROPERTIES, computeDefaultPrefValues());				
	}
	
	private String computeDefaultPrefValues()
	{
		StringBuffer itemList = new StringBuffer(""); 
		for(String[] element:PreferenceConstants.TOPO21_DIAGRAM_DEFAULT_PREFS)
		{
			for(String prop:element)
			{
				itemList.append(prop).append(PreferenceConstants.PROPERTY_SEPARATOR);
			}
			itemList.append(PreferenceConstants.ELEMENT_SEPARATOR);
		}
		return itemList.toString();
	}
	
	@Override
	protected void initValues(IPreferenceStore store)
	{
		super.initValues(store);
		
		//set more default setting for topology diagram
		//set default zoom
		store.setDefault("zoom", PreferenceConstants.PREF_ZOOM_DEFAULT_VALUE);		
	}

	protected IPreferenceStore getPreferenceStore()
	{
		return Activator.getDefault().getPreferenceStore();
	}
}
