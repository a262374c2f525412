/*
 * Sets the default values of the mode managers diagram preferences in this plug-in's preference
 * store. The inherit-common flag gets its default first, then the superclass initValues fills in
 * the shared diagram defaults.
 */
package com.calveria.autosar.diagram.modemanagers30.preferences;

import com.calveria.autosar.diagram.modemanagers30.internal.Activator;
import com.calveria.autosar.diagram.preferences.DiagramPreferenceInitializer;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Modemanagers Preference Initializer.
 */
public class ModeManagers30DiagramPreferenceInitializer extends DiagramPreferenceInitializer {

    @Override
    public void initializeDefaultPreferences() {
        IPreferenceStore store = getPreferenceStore();

        // Default choice for inheriting common preferences
        store.setDefault(ModeManagers30DiagramPreferenceConstants.INHERIT_COMMON,
                ModeManagers30DiagramPreferenceConstants.INHERIT_COMMON_DEFAULT_VALUE);

        super.initValues(store);
    }

    @Override
    protected void initValues(IPreferenceStore store) {
        super.initValues(store);
    }

    /**
     * Both the defaults and the page read and write the Activator's store, so the two share one
     * set of values.
     */
    protected IPreferenceStore getPreferenceStore() {
        return Activator.getDefault().getPreferenceStore();
    }

}
