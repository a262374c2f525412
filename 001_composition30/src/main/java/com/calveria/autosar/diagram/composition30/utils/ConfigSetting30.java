/*
 * Gathers constants for the composition diagram: preference keys, default and per-component-type
 * colors, fonts, and sizes for in-out and port elements. Nothing computes these values; other
 * classes read them directly.
 */
package com.calveria.autosar.diagram.composition30.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

/**
 * The literal keys and font names are not meant to be translated, so NLS warnings are suppressed
 * for the whole class.
 */
@SuppressWarnings("nls")
public class ConfigSetting30 {

	/**
	 * Preference key strings, used as stored names, so changing them orphans existing stored
	 * values.
	 */
	public static final String DIAGRAM_KEY ="composition.diagram";
	public static final String PORT_SHORTNAME_VISIBILITY = "port.shortname.visibility";
	// SwComponentPrototype : Color, font and configuration
	public static final RGB      SWC_DEFAULT_COLOR                       = new RGB(57, 140, 202);
	public static final RGB      SWC_DEFAULT_FILL_COLOR                  = new RGB(255, 255, 255);
	
	/**
	 * Fill colors for each component type; the ECU abstraction and complex device driver types
	 * share the same green.
	 */
	public static final RGB  AtomicSoftwareComponentType_FILL_COLOR = new RGB(176, 176, 183);
	public static final RGB  SensorActuatorSoftwareComponentType_FILL_COLOR = new RGB(148, 148, 73);
	public static final RGB  ServiceComponentType_FILL_COLOR = new RGB(0, 111, 221);
	public static final RGB  EcuAbstractionComponentType_FILL_COLOR = new RGB(0, 181, 0);
	public static final RGB  ComplexDeviceDriverComponentType_FILL_COLOR = new RGB(0, 181, 0);
	public static final RGB  CalibrationComponentType_FILL_COLOR = new RGB(255, 0, 0);
	public static final RGB  CompositionType_FILL_COLOR = new RGB(148, 41, 255);
	/**
	 * FontData takes the face name, the height in points and the style, here 8 points with no bold
	 * or italic.
	 */
	public static final FontData SWC_FONTDATA                            = new FontData("Tahoma", 8, SWT.NONE);
	public static final RGB      SWC_FONTCOLOR                           = new RGB(0, 0, 0);
	public static final boolean  SWC_CANBE_PROPERTIES_CHANGED            = true;
	public static final boolean  SWC_CANBE_BKCOLOR_CHANGED               = true;

	// DelegationConnector:   Color and configuration
	public static final RGB      DELEGATION_CONNECTOR_PROTOTYPE_COLOR = new RGB(0, 255, 0);

	// AssemblyConnector:   Color and configuration
	public static final RGB ASSEMBLY_CONNECTOR_PROTOTYPE_COLOR = new RGB(57, 140, 202);

	// InOutElement : font and configuration
	public static final FontData INOUTELEMENT_FONTDATA           = new FontData("Tahoma", 7, SWT.NONE);
	public static final boolean  INOUTELEMENT_CANBE_PROPERTIES_CHANGED = true;
	/**
	 * In-out elements and ports may not have their background color changed, unlike software
	 * components.
	 */
	public static final boolean  INOUTELEMENT_CANBE_BKCOLOR_CHANGED    = false;
	public static final RGB      INOUTELEMENT_FONTCOLOR                = new RGB(0, 0, 0); 
	public static final int  INOUTELEMENT_TRIANGLE_WIDTH    = 4; 
	public static final int  INOUTELEMENT_TRIANGLE_HEIGHT   = 6; 
	/**
	 * Half sizes of the split marker: 12 and 7 are the same offsets GreenSquareFeedback uses,
	 * giving a 24 by 14 box around each split point.
	 */
	public static final int  INOUTELEMENT_SPLIT_HALF_WIDTH  = 12;
	public static final int  INOUTELEMENT_SPLIT_HALF_HEIGHT = 7;
	
	// PortElement : font and configuration
	public static final FontData PORTELEMENT_FONTDATA           = new FontData("Tahoma", 7, SWT.NONE);
	public static final boolean  PORTELEMENT_CANBE_PROPERTIES_CHANGED = true;
	public static final boolean  PORTELEMENT_CANBE_BKCOLOR_CHANGED    = false;
	public static final RGB      PORTELEMENT_FONTCOLOR                = new RGB(0, 0, 0); 
}
