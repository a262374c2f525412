package com.calveria.autosar.diagram.swcomponent30.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized Messages : definitions for all texts used for displaying in
 * preference page
 * 
 * 
 */
public class PreferenceMessages extends NLS {
    private static final String BUNDLE_NAME = "com.calveria.autosar.diagram.swcomponent30.preferences.PreferenceMessages"; //$NON-NLS-1$

    /**
     * names of Autosar element
     */
    public static String Element_ASCT_label; // Application

    // Software
    // Component Type
    public static String Element_CALPCT_label; // Calibration Parameter

    // Component Type
    public static String Element_CDDCT_label; // Cdd Component Type

    public static String Element_EACT_label; // Ecu Abstraction Component
    // Type

    public static String Element_SASCT_label; // Sensor/Actuator Component
    // Type

    public static String Element_SCT_label; // Service Component Type

    public static String Element_IB_label; // Internal Behavior

    public static String Element_SenderReceiverInterface_label; // Sender

    // Receiver
    // Interface

    public static String Element_ClientServerInterface_label; // Client

    // Server Interface

    public static String Element_CalpInterface_label; // Calibration

    // Parameter Interface

    public static String Element_Connection_label; // Connector

    public static String Element_RPortPrototype_label; // Port Prototype

    public static String Element_PPortPrototype_label; // Port Prototype

    /**
     * Introduces the preference page
     */
    public static String Page_description;

    public static String CommonTab_label;

    public static String CustomizeCommonSetting_label;

    public static String InheritCommonSetting_label;

    public static String SpecificTab_label;

    public static String SpecificTab_description;

    /**
     * the customized elements
     */
    public static String ElementProperties_label;

    /**
     * label of font field in specific tab
     */
    public static String Control_FontField_label;

    /**
     * label of font style field to control field in specific tab
     */
    public static String Control_FontStyleField_label;

    /**
     * label of font size field to control field in specific tab
     */
    public static String Control_FontSizeField_label;

    /**
     * label of text color field to control field in specific tab
     */
    public static String Control_TextColorField_label;

    /**
     * label of Foreground color field to control field in specific tab
     */
    public static String Control_ForeGrColorField_label;

    /**
     * label of Background color field to control field in specific tab
     */
    public static String Control_BkColorField_label;

    /**
     * hint of change color button to control field in specific tab
     * 
     */
    public static String Control_ChangeColor_hint;

    /**
     * First direction size's label to control field in specific tab
     */
    public static String Control_FirstDirectionSize_label;

    /**
     * Second direction size's label to control field in specific tab
     * 
     */
    public static String Control_SecondDirectionSize_label;

    /**
     * title of change color's dialog
     */
    public static String Diaglog_ChangeColor_title;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, PreferenceMessages.class);
    }

}
