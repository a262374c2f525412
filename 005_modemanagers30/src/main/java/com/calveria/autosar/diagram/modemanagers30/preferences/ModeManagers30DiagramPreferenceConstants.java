package com.calveria.autosar.diagram.modemanagers30.preferences;

/**
 * ModeManagers Constants Preferences.
 */
public interface ModeManagers30DiagramPreferenceConstants {

	/**
	 * ID of the {@link ModeManagers30DiagramPreferencePage}.
	 */
	public static final String MODEMANAGER_DIAGRAM_PREFERENCE_PAGE_ID = "com.calveria.autosar.diagram.runnable30.preferencePage";

    // *******************************************************************
    // Preference pages tab folders

    /**
     * To know which tab folder was chosen.
     */
    public static final int COMMON_TABFOLDER = 0;

    /**
     * To know which tab folder was chosen.
     */
    public static final int SPECIFIC_TABFOLDER = 1;

    // *******************************************************************
    // Preference general labels

    /**
     * The key used to retrieve the current state of common settings choice.
     */
    public static final String INHERIT_COMMON = "inherit_common";

    /**
     * The default value of the common settings choice.
     */
    public static final boolean INHERIT_COMMON_DEFAULT_VALUE = true;

}
