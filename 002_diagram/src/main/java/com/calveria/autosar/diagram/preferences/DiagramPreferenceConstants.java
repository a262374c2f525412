package com.calveria.autosar.diagram.preferences;

public interface DiagramPreferenceConstants {

    String DIAGRAM_PREFERENCE_PAGE_ID = "com.calveria.autosar.diagram.emf.preferencePages"; //$NON-NLS-1$

    String PREF_START_UP = "startup_part"; //$NON-NLS-1$

    String PREF_SHOW_GRID = "show_grid"; //$NON-NLS-1$

    boolean PREF_SHOW_GRID_DEFAULT_VALUE = false;

    String PREF_SNAP_TO_GRID = "snap_to_grid"; //$NON-NLS-1$

    boolean PREF_SNAP_TO_GRID_DEFAULT_VALUE = true;

    String PREF_ZOOM = "zoom"; //$NON-NLS-1$

    String PREF_ZOOM_DEFAULT_VALUE = "100"; //$NON-NLS-1$

    /**
     * Label/value pairs offered by the zoom combo.
     */
    String[][] ZOOM_VALUES = new String[][] { { "800%", "800" }, //$NON-NLS-2$ //$NON-NLS-1$
            { "400%", "400" }, //$NON-NLS-2$ //$NON-NLS-1$
            { "200%", "200" }, //$NON-NLS-2$ //$NON-NLS-1$
            { "150%", "150" }, //$NON-NLS-2$ //$NON-NLS-1$
            { "100%", "100" }, //$NON-NLS-2$ //$NON-NLS-1$
            { "80%", "80" }, //$NON-NLS-2$ //$NON-NLS-1$
            { "50%", "50" }, //$NON-NLS-2$ //$NON-NLS-1$
            { "25%", "25" }, //$NON-NLS-2$ //$NON-NLS-1$
            { "12.5%", "12.5" }, //$NON-NLS-2$ //$NON-NLS-1$
            { "8.3%", "8.3" }, //$NON-NLS-2$ //$NON-NLS-1$
            { DiagramPreferenceMessages.DiagramPreferencePage_fitToPageText,
                    DiagramPreferenceMessages.DiagramPreferencePage_fitToPageText }
    };

}
