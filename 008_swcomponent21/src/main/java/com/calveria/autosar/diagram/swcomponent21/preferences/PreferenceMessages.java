/*
 * Holds the localized texts for the diagram's preference page and its element labels. The static
 * block has NLS fill each public static String field from the resource bundle named by
 * BUNDLE_NAME, matching property keys to field names. The Element_*_label fields become the first
 * slot of the default rows and the elementMap keys in PreferenceConstants. Reading one of these
 * fields from there triggers this class's initialization, so the fields are loaded before those
 * tables are built.
 */
package com.calveria.autosar.diagram.swcomponent21.preferences;

import org.eclipse.osgi.util.NLS;

public class PreferenceMessages extends NLS {
	private static final String BUNDLE_NAME = "com.calveria.autosar.diagram.swcomponent21.preferences.PreferenceMessages";
	public static String Element_ASCT_label;
	public static String Element_CALPCT_label;
	public static String Element_SASCT_label;
	public static String Element_SCT_label;
	public static String Element_IB_label;
	public static String Element_SenderReceiverInterface_label;
	public static String Element_ClientServerInterface_label;
	public static String Element_CalpInterface_label;
	public static String Element_Connection_label;
	public static String Element_RPortPrototype_label;
	public static String Element_PPortPrototype_label;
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
	/**
	 * Field names must match the bundle keys exactly, so renaming a field also requires renaming
	 * its key in the bundle.
	 */
	public static String Diaglog_ChangeColor_title;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, PreferenceMessages.class);
	}
}
