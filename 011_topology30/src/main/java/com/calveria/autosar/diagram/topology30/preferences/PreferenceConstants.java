/*
 * Holds the preference keys, default values and string encoding for how each topology diagram
 * element kind is displayed. All display properties are kept under one preference key as a single
 * string. In it, each row of TOPO3X_DIAGRAM_DEFAULT_PREFS describes one element kind, with its
 * values placed in the slot order given by the PREF_INDEX constants. PreferenceInitializer builds
 * the stored default by joining the rows with PROPERTY_SEPARATOR and ELEMENT_SEPARATOR. The first
 * slot of each row is a localized label from PreferenceMessages, and elementMap uses the same
 * labels to map each row to its model class.
 */
package com.calveria.autosar.diagram.topology30.preferences;

import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel;

import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.topology30.element.ConnectorElement;
import com.calveria.autosar.diagram.topology30.utils.ConfigSetting30;

import java.util.HashMap;

public interface PreferenceConstants
{
	String TOPOLOGY30_DIAGRAM_PREFERENCE_PAGE_ID = "com.calveria.autosar.diagram.topology30.preferencePage";

	/**
	 * Tab indices of the preference page: the common tab is 0 and the specific tab is 1.
	 */
	public static final int COMMON_TAB = 0;
	public static final int SPECIFIC_TAB = COMMON_TAB + 1;

	/**
	 * Key for the flag choosing whether the common settings are inherited; it defaults to false.
	 */
	String INHERIT_COMMON = "inherit_common";
	boolean INHERIT_COMMON_DEFAULT_VALUE = false;

	/**
	 * preference for topology visualization
	 */
	String PREF_ZOOM_DEFAULT_VALUE = "80";
	/**
	 * Key under which the encoded string of all element properties is stored.
	 */
	String TOPO3X_ELEMENT_PROPERTIES = "topo3x_element_properties";
	/**
	 * Both separators are appended after every property and every row, including the last, so a
	 * stored string ends with a property separator followed by an element separator.
	 */
	String ELEMENT_SEPARATOR = "#@topo3x_ele@#";
	String PROPERTY_SEPARATOR = "#@prop@#";
	/**
	 * Marks a slot that an element kind does not use, such as the ECU and physical channel
	 * foreground colour.
	 */
	String PROPERTY_NONE = "NONE";
	/**
	 * Joins several colours inside one slot: the physical channel background slot holds twelve
	 * colours, each followed by this separator, including the last.
	 */
	String COLOR_SEPARATOR = "#CS#";

	/**
	 * Slot positions inside a row: name 0, font 1, font colour 2, foreground 3, background 4,
	 * first size 5 and its minimum 6, second size 7 and its minimum 8, title height 9.
	 */
	int PREF_INDEX_NAME = 0;
	int PREF_INDEX_FONTDATA = PREF_INDEX_NAME + 1;
	int PREF_INDEX_FONTCOLOR = PREF_INDEX_FONTDATA + 1;
	int PREF_INDEX_FOREGRCOLOR = PREF_INDEX_FONTCOLOR + 1;
	int PREF_INDEX_BKCOLOR = PREF_INDEX_FOREGRCOLOR + 1;
	int PREF_INDEX_FIRSTSIZE = PREF_INDEX_BKCOLOR + 1;
	int PREF_INDEX_FIRSTSIZE_MIN = PREF_INDEX_FIRSTSIZE + 1;
	int PREF_INDEX_SECONDSIZE = PREF_INDEX_FIRSTSIZE_MIN + 1;
	int PREF_INDEX_SECONDSIZE_MIN= PREF_INDEX_SECONDSIZE + 1;
	int PREF_INDEX_TITLE_HEIGHT= PREF_INDEX_SECONDSIZE_MIN + 1;

	/**
	 * Rows differ in length: the ECU row has 9 slots with no title height, the physical channel
	 * row has 10, and the connection row has only 4, ending at the foreground colour. Code that
	 * reads a slot must check the row's length first. The sizes are literal strings equal to the
	 * ConfigSetting30 values named beside them, so changing those constants does not change these
	 * defaults.
	 */
	String[][] TOPO3X_DIAGRAM_DEFAULT_PREFS = new String[][]
	{
			// name	font-family-size-style,	fontcolor, forecolor, background, size1, min1,
			// size2, min2,	title-height
			new String[]{
					PreferenceMessages.Element_EcuInstance_label,
					ConfigSetting30.ECU_FONTDATA.toString(),
					Utils.stringOfRGB(ConfigSetting30.ECU_FONTCOLOR), PROPERTY_NONE,
					Utils.stringOfRGB(ConfigSetting30.ECU_BKCOLOR), "150" /* ConfigSetting30.ECU_WIDTH */, "30" /* ConfigSetting30.ECU_WIDTH_MIN */,
					"60" /* ConfigSetting30.ECU_HEIGHT */, "20" /* ConfigSetting30.ECU_HEIGHT_MIN */},

			new String[]{
					PreferenceMessages.Element_PhysicalChannel_label,
					ConfigSetting30.PHC_FONTDATA.toString(), Utils.stringOfRGB(ConfigSetting30.PHC_FONTCOLOR),
					PROPERTY_NONE,
					Utils.stringOfRGB(ConfigSetting30.PHC_COLOR_1) + COLOR_SEPARATOR +
					Utils.stringOfRGB(ConfigSetting30.PHC_COLOR_2) + COLOR_SEPARATOR +
					Utils.stringOfRGB(ConfigSetting30.PHC_COLOR_3) + COLOR_SEPARATOR +
					Utils.stringOfRGB(ConfigSetting30.PHC_COLOR_4) + COLOR_SEPARATOR +
					Utils.stringOfRGB(ConfigSetting30.PHC_COLOR_5) + COLOR_SEPARATOR +
					Utils.stringOfRGB(ConfigSetting30.PHC_COLOR_6) + COLOR_SEPARATOR +
					Utils.stringOfRGB(ConfigSetting30.PHC_COLOR_7) + COLOR_SEPARATOR +
					Utils.stringOfRGB(ConfigSetting30.PHC_COLOR_8) + COLOR_SEPARATOR +
					Utils.stringOfRGB(ConfigSetting30.PHC_COLOR_9) + COLOR_SEPARATOR +
					Utils.stringOfRGB(ConfigSetting30.PHC_COLOR_10) + COLOR_SEPARATOR +
					Utils.stringOfRGB(ConfigSetting30.PHC_COLOR_11) + COLOR_SEPARATOR +
					Utils.stringOfRGB(ConfigSetting30.PHC_COLOR_12) + COLOR_SEPARATOR,
					"1075" /* ConfigSetting30.PHC_WIDTH */, "5" /* ConfigSetting30.PHC_WIDTH_MIN */, "15" /* ConfigSetting30.PHC_HEIGHT */,
					"4" /* ConfigSetting30.PHC_HEIGHT_MIN */, "30"},

			new String[]{
					PreferenceMessages.Element_Connection_label,
					PROPERTY_NONE,
					PROPERTY_NONE,
					Utils.stringOfRGB(ConfigSetting30.CONNECTION_COLOR),
			},
	};

	/**
	 * Keys are the localized labels, so lookups only match strings taken from PreferenceMessages.
	 * The map is filled by the instance initializer of an anonymous HashMap subclass, which is why
	 * it declares a serialVersionUID.
	 */
	HashMap<String, Class<?>> elementMap = new HashMap<String, Class<?>>()
	{
		private static final long serialVersionUID = 1L;

		{
			put(PreferenceMessages.Element_EcuInstance_label, EcuInstance.class);
			put(PreferenceMessages.Element_PhysicalChannel_label, PhysicalChannel.class);
			put(PreferenceMessages.Element_Connection_label, ConnectorElement.class);
		}
	};
}
