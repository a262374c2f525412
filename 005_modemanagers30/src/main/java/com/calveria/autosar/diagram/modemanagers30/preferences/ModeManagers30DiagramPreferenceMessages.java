/*
 * Holds the localized label strings for the mode manager diagram preference page as public static
 * fields, which Eclipse NLS fills from a properties bundle when the class loads.
 */
package com.calveria.autosar.diagram.modemanagers30.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for {@link ModeManagers30DiagramPreferencePage}.
 */
public class ModeManagers30DiagramPreferenceMessages extends NLS {
	/**
	 * Base name of the properties bundle; NLS looks up locale variants of this name.
	 */
	private static final String BUNDLE_NAME = "com.calveria.autosar.diagram.modemanagers30.preferences.ModeManagers30DiagramPreferenceMessages";

    // *******************************************************************
    // Preference pages labels
    public static String Page_description;

    public static String CommonTab_label;

    // *******************************************************************
    // Preference general labels
    /**
     * Customize Selected category setting.
     */
    public static String CustomizeCommonSetting_label;

    /**
     * Inherit common setting label
     */
    public static String InheritCommonSetting_label;

    static {
        // Assigns each public static String field the bundle value whose key equals the field's
        // name, so renaming a field needs a matching key change.
        NLS.initializeMessages(BUNDLE_NAME, ModeManagers30DiagramPreferenceMessages.class);
    }

}
