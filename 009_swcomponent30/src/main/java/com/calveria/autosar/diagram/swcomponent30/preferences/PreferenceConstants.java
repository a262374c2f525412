/*
 * Holds the keys, separators and default values for the SWC diagram's preference settings. Each
 * row of SWCDIAGRAM_DEFAULT_PREFS gives one diagram element's defaults, starting with its display
 * label, in the column order named by the PREF_INDEX_* constants. PreferenceInitializer joins all
 * rows into one string with PROPERTY_SEPARATOR and ELEMENT_SEPARATOR, and registers it as the
 * default under SWC_ELEMENT_PROPERTIES. elementMap uses the same labels as its keys and maps each
 * one to the class it describes, so the label at index 0 of a row can be resolved to a type. All
 * values are built once, when the interface is initialized, including the labels read from
 * PreferenceMessages and the colors turned into strings by Utils.stringOfRGB.
 */
package com.calveria.autosar.diagram.swcomponent30.preferences;

import autosar3x.swcomponent.components.ApplicationSoftwareComponentType;
import autosar3x.swcomponent.components.CalprmComponentType;
import autosar3x.swcomponent.components.ComplexDeviceDriverComponentType;
import autosar3x.swcomponent.components.EcuAbstractionComponentType;
import autosar3x.swcomponent.components.PPortPrototype;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.components.SensorActuatorSoftwareComponentType;
import autosar3x.swcomponent.components.ServiceComponentType;
import autosar3x.swcomponent.measurementandcalibration.characteristic.CalprmInterface;
import autosar3x.swcomponent.portinterface.ClientServerInterface;
import autosar3x.swcomponent.portinterface.SenderReceiverInterface;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;

import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.swcomponent30.elements.ConnectorElement;
import com.calveria.autosar.diagram.swcomponent30.utils.ConfigSetting30;

import java.util.HashMap;

/**
 * Constant definitions for plug-in preferences
 */
public interface PreferenceConstants {

    public static final String SWC_DIAGRAM_PREF_PAGE_ID = "com.calveria.autosar.diagram.swcomponent30.preferencePage";  //$NON-NLS-1$

    public static final int COMMON_TAB = 0;

    public static final int SWC_TAB = 1;

    /**
     * Preference store key: a boolean indicating whether or not common settings
     * are applied to swc
     */
    public static final String INHERIT_COMMON = "inherit_common"; //$NON-NLS-1$

    /**
     * Default for INHERIT_COMMON; PreferenceInitializer registers it before any other default.
     */
    public static final boolean INHERIT_COMMON_DEFAULT_VALUE = true;

    /**
     * Written after every row of defaults, including the last, so the joined string always ends
     * with this token; no property value may contain it, or the element boundaries could not be
     * found.
     */
    public static final String ELEMENT_SEPARATOR = "#@swc_ele@#"; //$NON-NLS-1$

    /**
     * Written after every single value in a row, including the row's last one, so it always
     * appears just before ELEMENT_SEPARATOR.
     */
    public static final String PROPERTY_SEPARATOR = "#@prop@#"; //$NON-NLS-1$

    /**
     * Fills a column that does not apply to an element; the connection row uses it for both font
     * data and font color.
     */
    public static final String PROPERTY_NONE = "NONE"; //$NON-NLS-1$

    /**
     * The rows stored under this key differ in length. Interface, internal behavior and port
     * prototype rows fill indexes 0 to 9. Component type rows stop at index 8 and have no title
     * height. The connection row has only indexes 0 to 3. Reading PREF_INDEX_TITLE_HEIGHT from a
     * component row, or PREF_INDEX_BKCOLOR from the connection row, therefore runs past the end of
     * that row.
     */
    public static final String SWC_ELEMENT_PROPERTIES = "swc_element_properties"; //$NON-NLS-1$

    /**
     * index to get element's name in prefStore
     */
    public static final int PREF_INDEX_NAME = 0;

    /**
     * index to get font data in prefStore
     */
    public static final int PREF_INDEX_FONTDATA = 1;

    /**
     * index to get font color in prefStore
     */
    public static final int PREF_INDEX_FONTCOLOR = 2;

    /**
     * index to get foreground color in prefStore
     */
    public static final int PREF_INDEX_FOREGRCOLOR = 3;

    /**
     * index to get background color in prefStore
     */
    public static final int PREF_INDEX_BKCOLOR = 4;

    /**
     * index to get first size in prefStore
     */
    public static final int PREF_INDEX_FIRSTSIZE = 5;

    /**
     * index to get minimal first size in prefStore
     */
    public static final int PREF_INDEX_FIRSTSIZE_MIN = 6;

    /**
     * index to get second size in prefStore
     */
    public static final int PREF_INDEX_SECONDSIZE = 7;

    /**
     * index to get minimal second size in prefStore
     */
    public static final int PREF_INDEX_SECONDSIZE_MIN = 8;

    /**
     * index to get title height in prefStore
     */
    public static final int PREF_INDEX_TITLE_HEIGHT = 9;

    /**
     * lines contain default values for preferences
     * 
     */
    public static final String[][] SWCDIAGRAM_DEFAULT_PREFS = {
            // sender receiver interface
            { PreferenceMessages.Element_SenderReceiverInterface_label, ConfigSetting30.FONTDATA_FOR_PORT_INTERFACE.toString(),
                    Utils.stringOfRGB(ConfigSetting30.FONTCOLOR_FOR_PORT_INTERFACE),
                    Utils.stringOfRGB(ConfigSetting30.BORDER_COLOR_FOR_PORT_INTERFACE),
                    Utils.stringOfRGB(ConfigSetting30.BKCOLOR_FOR_PORT_INTERFACE), "130", "60", "100", "70", "20" },

            // client server interface
            { PreferenceMessages.Element_ClientServerInterface_label, ConfigSetting30.FONTDATA_FOR_PORT_INTERFACE.toString(),
                    Utils.stringOfRGB(ConfigSetting30.FONTCOLOR_FOR_PORT_INTERFACE),
                    Utils.stringOfRGB(ConfigSetting30.BORDER_COLOR_FOR_PORT_INTERFACE),
                    Utils.stringOfRGB(ConfigSetting30.BKCOLOR_FOR_PORT_INTERFACE), "130", "60", "100", "70", "20" },

            // calibration parameter interface
            { PreferenceMessages.Element_CalpInterface_label, ConfigSetting30.FONTDATA_FOR_PORT_INTERFACE.toString(),
                    Utils.stringOfRGB(ConfigSetting30.FONTCOLOR_FOR_PORT_INTERFACE),
                    Utils.stringOfRGB(ConfigSetting30.BORDER_COLOR_FOR_PORT_INTERFACE),
                    Utils.stringOfRGB(ConfigSetting30.BKCOLOR_FOR_PORT_INTERFACE), "130", "60", "100", "70", "20" },

            // ASCT
            { PreferenceMessages.Element_ASCT_label, ConfigSetting30.FONTDATA_FOR_ASCT.toString(),
                    Utils.stringOfRGB(ConfigSetting30.FONTCOLOR_FOR_ASCT),
                    Utils.stringOfRGB(ConfigSetting30.BORDER_COLOR_FOR_ASCT),
                    Utils.stringOfRGB(ConfigSetting30.BKCOLOR_FOR_ASCT), "400", "70", "400", "105" },
            // CalPcT
            { PreferenceMessages.Element_CALPCT_label, ConfigSetting30.FONTDATA_FOR_CALPCT.toString(),
                    Utils.stringOfRGB(ConfigSetting30.FONTCOLOR_FOR_CALPCT),
                    Utils.stringOfRGB(ConfigSetting30.BORDER_COLOR_FOR_CALPCT),
                    Utils.stringOfRGB(ConfigSetting30.BKCOLOR_FOR_CALPCT), "400", "70", "400", "105" },

            // CddCT
            { PreferenceMessages.Element_CDDCT_label, ConfigSetting30.FONTDATA_FOR_CDDCT.toString(),
                    Utils.stringOfRGB(ConfigSetting30.FONTCOLOR_FOR_CDDCT),
                    Utils.stringOfRGB(ConfigSetting30.BORDER_COLOR_FOR_CDDCT),
                    Utils.stringOfRGB(ConfigSetting30.BKCOLOR_FOR_CDDCT), "400", "70", "400", "105" },

            // EACT
            { PreferenceMessages.Element_EACT_label, ConfigSetting30.FONTDATA_FOR_EACT.toString(),
                    Utils.stringOfRGB(ConfigSetting30.FONTCOLOR_FOR_EACT),
                    Utils.stringOfRGB(ConfigSetting30.BORDER_COLOR_FOR_EACT),
                    Utils.stringOfRGB(ConfigSetting30.BKCOLOR_FOR_EACT), "400", "70", "400", "105" },

            // SASCT
            { PreferenceMessages.Element_SASCT_label, ConfigSetting30.FONTDATA_FOR_SASCT.toString(),
                    Utils.stringOfRGB(ConfigSetting30.FONTCOLOR_FOR_SASCT),
                    Utils.stringOfRGB(ConfigSetting30.BORDER_COLOR_FOR_SASCT),
                    Utils.stringOfRGB(ConfigSetting30.BKCOLOR_FOR_SASCT), "400", "70", "400", "105" },

            // SCT
            { PreferenceMessages.Element_SCT_label, ConfigSetting30.FONTDATA_FOR_SCT.toString(),
                    Utils.stringOfRGB(ConfigSetting30.FONTCOLOR_FOR_SCT),
                    Utils.stringOfRGB(ConfigSetting30.BORDER_COLOR_FOR_SCT),
                    Utils.stringOfRGB(ConfigSetting30.BKCOLOR_FOR_SCT), "400", "70", "400", "105" },

            // IB
            { PreferenceMessages.Element_IB_label, ConfigSetting30.FONTDATA_FOR_INTERNAL_BEHAVIOR.toString(),
                    Utils.stringOfRGB(ConfigSetting30.FONTCOLOR_FOR_INTERNAL_BEHAVIOR),
                    Utils.stringOfRGB(ConfigSetting30.BORDER_COLOR_FOR_INTERNAL_BEHAVIOR),
                    Utils.stringOfRGB(ConfigSetting30.BKCOLOR_FOR_INTERNAL_BEHAVIOR), "120", "60", "60", "60", "30" },

            // Connection
            { PreferenceMessages.Element_Connection_label, PROPERTY_NONE, PROPERTY_NONE,
                    Utils.stringOfRGB(ConfigSetting30.CONNECTOR_DEFAULT_FOREGROUND_COLOR) },

            //  Port Prototype
            { PreferenceMessages.Element_PPortPrototype_label, ConfigSetting30.FONTDATA_FOR_PORT_PROTOTYPE.toString(),
                    Utils.stringOfRGB(ConfigSetting30.FONTCOLOR_FOR_PORT_PROTOTYPE),
                    Utils.stringOfRGB(ConfigSetting30.BORDER_COLOR_FOR_PORT_PROTOTYPE),
                    Utils.stringOfRGB(ConfigSetting30.BKCOLOR_FOR_PORT_PROTOTYPE), "120", "54", "16", "16", "20" },

            //  Port Prototype
            { PreferenceMessages.Element_RPortPrototype_label, ConfigSetting30.FONTDATA_FOR_PORT_PROTOTYPE.toString(),
                    Utils.stringOfRGB(ConfigSetting30.FONTCOLOR_FOR_PORT_PROTOTYPE),
                    Utils.stringOfRGB(ConfigSetting30.BORDER_COLOR_FOR_PORT_PROTOTYPE),
                    Utils.stringOfRGB(ConfigSetting30.BKCOLOR_FOR_PORT_PROTOTYPE), "120", "54", "16", "16", "20" } };

    /**
     * the names of available swc's element
     */

    public static HashMap<String, Class<?>> elementMap = new HashMap<String, Class<?>>() {

        // HashMap is Serializable, so this anonymous subclass declares its own serialVersionUID.
        private static final long serialVersionUID = 1L;

        {
            // This instance initializer fills the map when the interface is initialized. Its 13
            // keys are the labels at index 0 of the 13 default rows. Because HashMap keeps no
            // order, the map cannot be used to recover the order of the rows. The field itself is
            // implicitly final, being declared in an interface, but its contents can still be
            // changed with put.
            this.put(PreferenceMessages.Element_SenderReceiverInterface_label, SenderReceiverInterface.class);
            this.put(PreferenceMessages.Element_ClientServerInterface_label, ClientServerInterface.class);
            // The calibration parameter interface class comes from the measurement-and-calibration
            // package, unlike the two port interfaces above.
            this.put(PreferenceMessages.Element_CalpInterface_label, CalprmInterface.class);
            // Each of the six component type labels maps to its own model class, even though their
            // default rows share the same sizes.
            this.put(PreferenceMessages.Element_ASCT_label, ApplicationSoftwareComponentType.class);
            this.put(PreferenceMessages.Element_CALPCT_label, CalprmComponentType.class);
            this.put(PreferenceMessages.Element_CDDCT_label, ComplexDeviceDriverComponentType.class);
            this.put(PreferenceMessages.Element_EACT_label, EcuAbstractionComponentType.class);
            this.put(PreferenceMessages.Element_SASCT_label, SensorActuatorSoftwareComponentType.class);
            this.put(PreferenceMessages.Element_SCT_label, ServiceComponentType.class);
            this.put(PreferenceMessages.Element_IB_label, InternalBehavior.class);
            // The P and R port prototype labels map to different classes, although their default
            // rows are identical apart from the label.
            this.put(PreferenceMessages.Element_PPortPrototype_label, PPortPrototype.class);
            this.put(PreferenceMessages.Element_RPortPrototype_label, RPortPrototype.class);
            // The connection label maps to the diagram's own ConnectorElement rather than to a
            // model class, which matches its short default row with no font settings.
            this.put(PreferenceMessages.Element_Connection_label, ConnectorElement.class);
        }
    };

}
