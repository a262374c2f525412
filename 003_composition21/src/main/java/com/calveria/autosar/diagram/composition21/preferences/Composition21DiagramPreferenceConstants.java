package com.calveria.autosar.diagram.composition21.preferences;

public interface Composition21DiagramPreferenceConstants {


	public static final String COMPOSITION21_DIAGRAM_PREFERENCE_PAGE_ID = "com.calveria.autosar.diagram.composition21.preferencePage";

	//the tabfolder id
	public static final int COMMON_TABFOLDER = 0;
	public static final int SPECIFIC_TABFOLDER = 1;

	//inherit common setting
	public static final String INHERIT_COMMON ="inherit_common";
	

	//Default value
	//inherit common setting
	public static final  boolean INHERIT_COMMON_DEFAULT_VALUE = true;

}
