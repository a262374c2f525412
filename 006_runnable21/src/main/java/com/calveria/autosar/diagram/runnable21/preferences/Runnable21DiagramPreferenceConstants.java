package com.calveria.autosar.diagram.runnable21.preferences;

/**
 * Defines constants which are used to identify Runnable21Diagram preference store keys
 */
public interface Runnable21DiagramPreferenceConstants {

	/**
	 * ID of the preference page associated to Runnable diagram
	 */
	public static final String RUNNABLE21_DIAGRAM_PREFERENCE_PAGE_ID = "com.calveria.autosar.diagram.runnable21.preferencePage";

	public final static int COMMON_TABFOLDER				= 0;
	public final static int SPECIFIC_TABFOLDER			= 1;
	
	public static final String INHERIT_COMMON ="inherit_common";
	public static final boolean INHERIT_COMMON_DEFAULT_VALUE = true;
	
	
}
