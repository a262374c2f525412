package com.calveria.autosar.diagram.composition30.preferences;

/**
 * Constants for the composition diagram preference page: its id, the two tab folder values, and a
 * store key with its default.
 */
public interface Composition30DiagramPreferenceConstants {
	/** 
	 * Preference pageIds
	 */
	public static final String COMPOSITION30_DIAGRAM_PREFERENCE_PAGE_ID = "com.calveria.autosar.diagram.composition30.preferencePage"; //$NON-NLS-1$
	
	/** 
	 * Values related to the diagram tab folder
	 */
	public static final int COMMON_TABFOLDER = 0;

	
	public static final int SPECIFIC_TABFOLDER = 1;
	
	/**
	 * Preference store keys
	 */
	public static final String INHERIT_COMMON = "inherit_common";

	/**
	 * Preference store keys initialization values
	 */
	public static final boolean INHERIT_COMMON_DEFAULT_VALUE = true;
}
