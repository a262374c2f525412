/*
 * Holds the localized texts for the topology preference page in public static fields. Eclipse NLS
 * fills these fields from the properties bundle named by BUNDLE_NAME when the class is
 * initialized. The three element labels serve both as the row names in the default preference
 * table and as the keys of elementMap. A field with no matching key in the bundle gets an NLS
 * placeholder text instead of staying null.
 */
package com.calveria.autosar.diagram.topology30.preferences;

import org.eclipse.osgi.util.NLS;

public class PreferenceMessages extends NLS
{
	private static final String BUNDLE_NAME = "com.calveria.autosar.diagram.topology30.preferences.PreferenceMessages"; //$NON-NLS-1$

	// shared
	public static String Element_EcuInstance_label;
	public static String Element_PhysicalChannel_label;
	public static String Element_Connection_label;

	// Common tab
	public static String Page_description;
	public static String CommonTab_label;
	public static String CustomizeCommonSetting_label;
	public static String InheritCommonSetting_label;
	public static String SpecificTab_label;
	public static String SpecificTab_description;
	public static String ElementProperties_label;
	public static String Control_FontField_label;
	public static String Control_FontStyleField_label;
	public static String Control_FontSizeField_label;
	public static String Control_TextColorField_label;
	public static String Control_ForeGrColorField_label;
	public static String Control_BkColorField_label;
	public static String Control_ChangeColor_hint;
	public static String Control_FirstDirectionSize_label;
	public static String Control_SecondDirectionSize_label;
	public static String Diaglog_ChangeColor_title;
    
	/**
	 * Has to run before any field is read; the field values come from the bundle only after this
	 * runs.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, PreferenceMessages.class);
	}
}
