/*
 * Registers the default preference values for the SWC component diagram in the plug-in's store. It
 * registers the inherit-common flag first, then the shared defaults from
 * DiagramPreferenceInitializer.initValues, then a single string that holds every element's default
 * properties.
 */
package com.calveria.autosar.diagram.swcomponent30.preferences;

import com.calveria.autosar.diagram.preferences.DiagramPreferenceInitializer;
import com.calveria.autosar.diagram.swcomponent30.internal.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initialize SWC Component Diagram preference values
 * 
 */
public class PreferenceInitializer extends DiagramPreferenceInitializer {
    /*
     * (non-Java doc)
     * @see com.calveria.autosar.diagram.preferences.DiagramPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences() {
        IPreferenceStore store = getPreferenceStore();
        // setDefault changes only the default values, so any value the user has already stored is
        // kept.
        store.setDefault(PreferenceConstants.INHERIT_COMMON, PreferenceConstants.INHERIT_COMMON_DEFAULT_VALUE);
        
        // Calls the base implementation directly, so the override below is not involved here; that
        // override only delegates to the base class anyway.
        super.initValues(store);
        /**************************************************************************************************
         * Set default value for tab specific preference pages
         *************************************************************************************************/
        
        store.setDefault(PreferenceConstants.SWC_ELEMENT_PROPERTIES, computeDefaultPrefValues());
    }

    @Override
    protected void initValues(IPreferenceStore store) {
        super.initValues(store);
    }

    /**
     * Compute default preference values
     * 
     * @return the default element properties, serialized with the property and element separators
     */
    private String computeDefaultPrefValues() {
        // Each item is followed by PROPERTY_SEPARATOR and each row by ELEMENT_SEPARATOR, so both
        // separators trail. For example, a row {"A","B"} becomes A#@prop@#B#@prop@##@swc_ele@#.
        StringBuffer itemList = new StringBuffer(""); //$NON-NLS-1$
        for (String[] row : PreferenceConstants.SWCDIAGRAM_DEFAULT_PREFS) {
            for (String item : row) {
                itemList.append(item);
                itemList.append(PreferenceConstants.PROPERTY_SEPARATOR);
            }
            itemList.append(PreferenceConstants.ELEMENT_SEPARATOR);
        }
        return itemList.toString();
    }

    protected IPreferenceStore getPreferenceStore() {
        return Activator.getDefault().getPreferenceStore();
    }
}
