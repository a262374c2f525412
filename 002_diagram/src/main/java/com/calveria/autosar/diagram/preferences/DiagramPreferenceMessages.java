/*
 * Holds the localized texts for the diagram preference page, loaded by Eclipse NLS into public
 * static fields when the class loads.
 */
package com.calveria.autosar.diagram.preferences;

import org.eclipse.osgi.util.NLS;

public class DiagramPreferenceMessages extends NLS {

    /**
     * NLS.initializeMessages uses this base name to find the properties bundle, then fills each
     * public static String field whose name matches a key.
     */
    private static final String BUNDLE_NAME = "com.calveria.autosar.diagram.preferences.DiagramPreferenceMessages"; //$NON-NLS-1$

    public static String DiagramPreferencePage_description;

    public static String DiagramPreferencePage_startUpPartText;

    public static String DiagramPreferencePage_showGridText;

    public static String DiagramPreferencePage_snapToGridText;

    public static String DiagramPreferencePage_zoomText;

    public static String DiagramPreferencePage_fitToPageText;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, DiagramPreferenceMessages.class);
    }

}
