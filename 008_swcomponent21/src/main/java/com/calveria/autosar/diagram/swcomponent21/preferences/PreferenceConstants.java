/*
 * Defines the keys, separators, slot indices and default values for the software-component diagram
 * preferences. Each row of SWCDIAGRAM_DEFAULT_PREFS describes one diagram element type, and the
 * PREF_INDEX_* constants address its slots. PreferenceInitializer joins all rows with
 * PROPERTY_SEPARATOR and ELEMENT_SEPARATOR into the single SWC_ELEMENT_PROPERTIES default string.
 * The first slot of each row is a localized PreferenceMessages label, and the same labels key
 * elementMap, which links each row to the class it styles.
 */
package com.calveria.autosar.diagram.swcomponent21.preferences;

import autosar21.swcomponent.components.AtomicSoftwareComponentType;
import autosar21.swcomponent.components.CalprmComponentType;
import autosar21.swcomponent.components.PPortPrototype;
import autosar21.swcomponent.components.RPortPrototype;
import autosar21.swcomponent.components.SensorActuatorSoftwareComponentType;
import autosar21.swcomponent.components.ServiceComponentType;
import autosar21.swcomponent.internalbehavior.InternalBehavior;
import autosar21.swcomponent.measurementandcalibration.characteristic.CalprmInterface;
import autosar21.swcomponent.portinterface.ClientServerInterface;
import autosar21.swcomponent.portinterface.SenderReceiverInterface;

import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.swcomponent21.elements.ConnectorElement;
import com.calveria.autosar.diagram.swcomponent21.utils.ConfigSetting21;

import java.util.HashMap;

public interface PreferenceConstants {
	public static final String SWC_DIAGRAM_PREF_PAGE_ID = "com.calveria.autosar.diagram.swcomponent21.preferencePage";
	/**
	 * Zero-based positions of the common and diagram-specific tabs.
	 */
	public static final int COMMON_TAB = 0;
	public static final int SWC_TAB = 1;
	/**
	 * String: use common preference or not.
	 */
	public static final String INHERIT_COMMON = "inherit_common";
	/**
	 * A fresh store inherits the common settings until the user turns this off;
	 * PreferenceInitializer registers this value as the store default for INHERIT_COMMON.
	 */
	public static final boolean INHERIT_COMMON_DEFAULT_VALUE = true;
	/**
	 * Appended after every element row, including the last, so the serialized default string ends
	 * with this marker whenever the table has rows.
	 */
	public static final String ELEMENT_SEPARATOR = "#@swc_ele@#";
	/**
	 * Appended after every property of a row, including its last one, so each row's text ends with
	 * this marker followed directly by ELEMENT_SEPARATOR.
	 */
	public static final String PROPERTY_SEPARATOR = "#@prop@#";
	/**
	 * Fills slots that do not apply to an element; the connection row uses it for its font data
	 * and font color.
	 */
	public static final String PROPERTY_NONE = "NONE";
	/**
	 * String: font name, font data, text color, foreground color, background
	 * color, first size, second size.
	 */
	public static final String SWC_ELEMENT_PROPERTIES = "swc_element_properties";
	/**
	 * Slot positions inside one row of SWCDIAGRAM_DEFAULT_PREFS; slot 0 is the element label,
	 * which is also that element's elementMap key.
	 */
	public static final int PREF_INDEX_NAME = 0;
	public static final int PREF_INDEX_FONTDATA = 1;
	/** float color RGB */
	public static final int PREF_INDEX_FONTCOLOR = 2;
	public static final int PREF_INDEX_FOREGRCOLOR = 3;
	/**
	 * Rows differ in length: the interface, internal-behavior and port rows fill slots 0 to 9, the
	 * four component-type rows stop at slot 8 with no title height, and the connection row has
	 * only slots 0 to 3, so reading a higher index than a row holds throws
	 * ArrayIndexOutOfBoundsException. For an interface row, slots 5 to 9 hold 130, 60, 100, 70 and
	 * 20: first size 130 with minimum 60, second size 100 with minimum 70, and title height 20.
	 */
	public static final int PREF_INDEX_BKCOLOR = 4;
	/** float first direction size */
	public static final int PREF_INDEX_FIRSTSIZE = 5;
	/** float first direction size minimum */
	public static final int PREF_INDEX_FIRSTSIZE_MIN = 6;
	/** float second direction size */
	public static final int PREF_INDEX_SECONDSIZE = 7;
	/** float second direction size minimum */
	public static final int PREF_INDEX_SECONDSIZE_MIN = 8;
	/** float height of Title */
	public static final int PREF_INDEX_TITLE_HEIGHT = 9;

	/**
	 * Acording to ElementsType, the first dimension: semantic name of each
	 * element, the second: font, font date, text color, foreground color,
	 * background color, first size, second size.
	 */
	public static final String[][] SWCDIAGRAM_DEFAULT_PREFS = new String[][] {
			{
					PreferenceMessages.Element_SenderReceiverInterface_label,
					ConfigSetting21.FONTDATA_FOR_PORT_INTERFACE.toString(),
					Utils.stringOfRGB(ConfigSetting21.FONTCOLOR_FOR_PORT_INTERFACE),
					Utils.stringOfRGB(ConfigSetting21.BORDER_COLOR_FOR_PORT_INTERFACE),
					Utils.stringOfRGB(ConfigSetting21.BKCOLOR_FOR_PORT_INTERFACE),
					"130", "60", "100", "70", "20" },
			{
					PreferenceMessages.Element_ClientServerInterface_label,
					ConfigSetting21.FONTDATA_FOR_PORT_INTERFACE.toString(),
					Utils.stringOfRGB(ConfigSetting21.FONTCOLOR_FOR_PORT_INTERFACE),
					Utils.stringOfRGB(ConfigSetting21.BORDER_COLOR_FOR_PORT_INTERFACE),
					Utils.stringOfRGB(ConfigSetting21.BKCOLOR_FOR_PORT_INTERFACE),
					"130", "60", "100", "70", "20" },
			{
					PreferenceMessages.Element_CalpInterface_label,
					ConfigSetting21.FONTDATA_FOR_PORT_INTERFACE.toString(),
					Utils.stringOfRGB(ConfigSetting21.FONTCOLOR_FOR_PORT_INTERFACE),
					Utils.stringOfRGB(ConfigSetting21.BORDER_COLOR_FOR_PORT_INTERFACE),
					Utils.stringOfRGB(ConfigSetting21.BKCOLOR_FOR_PORT_INTERFACE),
					"130", "60", "100", "70", "20" },
			{
					PreferenceMessages.Element_ASCT_label,
					ConfigSetting21.FONTDATA_FOR_ASCT.toString(),
					Utils.stringOfRGB(ConfigSetting21.FONTCOLOR_FOR_ASCT),
					Utils.stringOfRGB(ConfigSetting21.BORDER_COLOR_FOR_ASCT),
					Utils.stringOfRGB(ConfigSetting21.BKCOLOR_FOR_ASCT), "400",
					"70", "400", "105" },
			{
					PreferenceMessages.Element_CALPCT_label,
					ConfigSetting21.FONTDATA_FOR_CALPCT.toString(),
					Utils.stringOfRGB(ConfigSetting21.FONTCOLOR_FOR_CALPCT),
					Utils.stringOfRGB(ConfigSetting21.BORDER_COLOR_FOR_CALPCT),
					Utils.stringOfRGB(ConfigSetting21.BKCOLOR_FOR_CALPCT), "400",
					"70", "400", "105" },
			{
					PreferenceMessages.Element_SASCT_label,
					ConfigSetting21.FONTDATA_FOR_SASCT.toString(),
					Utils.stringOfRGB(ConfigSetting21.FONTCOLOR_FOR_SASCT),
					Utils.stringOfRGB(ConfigSetting21.BORDER_COLOR_FOR_SASCT),
					Utils.stringOfRGB(ConfigSetting21.BKCOLOR_FOR_SASCT), "400",
					"70", "400", "105" },
			{
					PreferenceMessages.Element_SCT_label,
					ConfigSetting21.FONTDATA_FOR_SCT.toString(),
					Utils.stringOfRGB(ConfigSetting21.FONTCOLOR_FOR_SCT),
					Utils.stringOfRGB(ConfigSetting21.BORDER_COLOR_FOR_SCT),
					Utils.stringOfRGB(ConfigSetting21.BKCOLOR_FOR_SCT), "400",
					"70", "400", "105" },
			{
					PreferenceMessages.Element_IB_label,
					ConfigSetting21.FONTDATA_FOR_INTERNAL_BEHAVIOR.toString(),
					Utils.stringOfRGB(ConfigSetting21.FONTCOLOR_FOR_INTERNAL_BEHAVIOR),
					Utils.stringOfRGB(ConfigSetting21.BORDER_COLOR_FOR_INTERNAL_BEHAVIOR),
					Utils.stringOfRGB(ConfigSetting21.BKCOLOR_FOR_INTERNAL_BEHAVIOR),
					"120", "60", "60", "60", "30" },
			{
					PreferenceMessages.Element_Connection_label,
					PROPERTY_NONE,
					PROPERTY_NONE,
					Utils.stringOfRGB(ConfigSetting21.CONNECTOR_DEFAULT_FOREGROUND_COLOR) },
			{
					PreferenceMessages.Element_PPortPrototype_label,
					ConfigSetting21.FONTDATA_FOR_PORT_PROTOTYPE.toString(),
					Utils.stringOfRGB(ConfigSetting21.FONTCOLOR_FOR_PORT_PROTOTYPE),
					Utils.stringOfRGB(ConfigSetting21.BORDER_COLOR_FOR_PORT_PROTOTYPE),
					Utils.stringOfRGB(ConfigSetting21.BKCOLOR_FOR_PORT_PROTOTYPE),
					// port size
					"120", "54", "16", "16", "20" },
			{
					PreferenceMessages.Element_RPortPrototype_label,
					ConfigSetting21.FONTDATA_FOR_PORT_PROTOTYPE.toString(),
					Utils.stringOfRGB(ConfigSetting21.FONTCOLOR_FOR_PORT_PROTOTYPE),
					Utils.stringOfRGB(ConfigSetting21.BORDER_COLOR_FOR_PORT_PROTOTYPE),
					Utils.stringOfRGB(ConfigSetting21.BKCOLOR_FOR_PORT_PROTOTYPE),
					// port size
					"120", "54", "16", "16", "20" } };

	/**
	 * Maps each row label to the class it styles and is filled once by the anonymous subclass's
	 * instance initializer. Because the keys are localized texts, two labels translated to the
	 * same string would collapse into one entry, with the later put winning. HashMap keeps no
	 * insertion order, so this map cannot recover row positions in SWCDIAGRAM_DEFAULT_PREFS.
	 */
	public static HashMap<String, Class<?>> elementMap = new HashMap<String, Class<?>>() {
		private static final long serialVersionUID = 1L;

		{
			put(PreferenceMessages.Element_SenderReceiverInterface_label,
					SenderReceiverInterface.class);
			put(PreferenceMessages.Element_ClientServerInterface_label,
					ClientServerInterface.class);
			put(PreferenceMessages.Element_CalpInterface_label,
					CalprmInterface.class);
			put(PreferenceMessages.Element_ASCT_label,
					AtomicSoftwareComponentType.class);
			put(PreferenceMessages.Element_CALPCT_label,
					CalprmComponentType.class);
			put(PreferenceMessages.Element_SASCT_label,
					SensorActuatorSoftwareComponentType.class);
			put(PreferenceMessages.Element_SCT_label,
					ServiceComponentType.class);
			put(PreferenceMessages.Element_IB_label, InternalBehavior.class);
			put(PreferenceMessages.Element_PPortPrototype_label,
					PPortPrototype.class);
			put(PreferenceMessages.Element_RPortPrototype_label,
					RPortPrototype.class);
			// The connection label maps to ConnectorElement from the diagram's own elements
			// package, unlike the autosar21 types above.
			put(PreferenceMessages.Element_Connection_label,
					ConnectorElement.class);
		}
	};
}
