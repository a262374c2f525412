/*
 * Registers default values for the diagram's show-grid, snap-to-grid and zoom preferences. The
 * runtime calls initializeDefaultPreferences, which fetches the plug-in activator's store and
 * passes it to initValues, where the default constants are written as store defaults.
 */
package com.calveria.autosar.diagram.preferences;

import com.calveria.autosar.diagram.internal.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class DiagramPreferenceInitializer extends AbstractPreferenceInitializer {

    public void initializeDefaultPreferences() {
        IPreferenceStore store = getPreferenceStore();
        initValues(store);
    }

    protected void initValues(IPreferenceStore store) {
        store.setDefault(DiagramPreferenceConstants.PREF_SHOW_GRID,
                DiagramPreferenceConstants.PREF_SHOW_GRID_DEFAULT_VALUE);

        store.setDefault(DiagramPreferenceConstants.PREF_SNAP_TO_GRID,
                DiagramPreferenceConstants.PREF_SNAP_TO_GRID_DEFAULT_VALUE);

        store.setDefault(DiagramPreferenceConstants.PREF_ZOOM,
                DiagramPreferenceConstants.PREF_ZOOM_DEFAULT_VALUE);
    }

    /**
     * Returns the same activator store that DiagramPreferencePage edits, so these defaults are the
     * values the page falls back to.
     */
    protected IPreferenceStore getPreferenceStore() {
        return Activator.getDefault().getPreferenceStore();
    }
}
