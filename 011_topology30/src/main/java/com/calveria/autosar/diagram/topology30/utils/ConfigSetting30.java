/*
 * Collects the fixed layout and style constants of the topology diagram. These cover positions,
 * distances, sizes and their minimums, fonts, and the colours of ECU instances, physical channels
 * and connections. The preference defaults read the fonts and colours from here and convert them
 * to strings. ECU and physical channel size defaults repeat these numbers as literal strings.
 */
package com.calveria.autosar.diagram.topology30.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

public class ConfigSetting30
{
	public static final String DIAGRAM_KEY = "topology.diagram";
	
    /**
     * Default foreground colour of connections, stored in the connection row of the preference
     * defaults.
     */
    public static final RGB CONNECTION_COLOR = new RGB(57, 140, 202);

    /**PHC & Cluster*/
    
    public static final RGB PHC_COLOR_1 = new RGB(0xCC, 0xFF, 0xFF);
    public static final RGB PHC_COLOR_2 = new RGB(0xCC, 0xCC, 0xFF);
    public static final RGB PHC_COLOR_3 = new RGB(0xCC, 0xFF, 0xCC);
    public static final RGB PHC_COLOR_4 = new RGB(0xFF, 0xFF, 0xCC);
    
    public static final RGB PHC_COLOR_5 = new RGB(0x66 , 0xCC, 0xCC);
    public static final RGB PHC_COLOR_6 = new RGB(0xCC, 0xFF, 0x66 );
    public static final RGB PHC_COLOR_7 = new RGB(0x00 , 0xFF, 0xCC);
    public static final RGB PHC_COLOR_8 = new RGB(0xCC, 0x99, 0x99);
    public static final RGB PHC_COLOR_9 = new RGB(0x99, 0xCC, 0xFF);
    public static final RGB PHC_COLOR_10 = new RGB(0xFF , 0xCC, 0xCC);
    public static final RGB PHC_COLOR_11 = new RGB(0x99, 0xFF, 0xCC);
    public static final RGB PHC_COLOR_12 = new RGB(0xCC , 0xFF, 0x99);
	
	/**
	 * The twelve channel colours in the same order as the background list in the preference
	 * defaults.
	 */
	public static final RGB[] PHC_COLOR_LIST = 
	{PHC_COLOR_1, PHC_COLOR_2, PHC_COLOR_3, PHC_COLOR_4, PHC_COLOR_5, PHC_COLOR_6,
				PHC_COLOR_7, PHC_COLOR_8, PHC_COLOR_9, PHC_COLOR_10, PHC_COLOR_11, PHC_COLOR_12};
	
    
    /**
     * Position, height, spacing and label offsets of physical channels, in diagram units.
     */
    public static final int PHC_X = 40;
    public static final int PHC_Y = 40;
    public static final int PHC_HEIGHT = 15;
    public static final int PHC_HEIGHT_MIN = 4;
    public static final int PHC_DISTANCE = 30;
	public static final int PHC_LABEL_DISTANCE_X = 15;
    public static final int PHC_LABEL_DISTANCE_Y = 3;
	
    /**ECU*/
    public static final int ECU_QUANTITY_PER_LINE = 6;  
	public static final int DISTANCE_X_OF_ECU_PHC = 0;
	public static final int NUM_PHC_BEFORE_ECU = 5;
    public static final int INDENT_BETWEEN_LINES_OF_ECU = 100;
    public static final int ECU_X = 40;
    public static final int ECU_WIDTH = 150;
    public static final int ECU_WIDTH_MIN = 30;
    public static final int ECU_HEIGHT = 60;
    public static final int ECU_HEIGHT_MIN = 20;

    public static final int ECU_DISTANCE_X = 165;
    
    /**
     * Default and minimum channel width, repeated as the strings "1075" and "5" in the preference
     * defaults.
     */
    public static final int PHC_WIDTH = 1075;
    public static final int PHC_WIDTH_MIN = 5;
	// font
	public static final FontData PHC_FONTDATA = new FontData("Arial", 10, SWT.ITALIC);
	// default font and background colors for physical channels
	public static final RGB PHC_FONTCOLOR = new RGB(0, 0, 0);
	/**
	 * The default channel background is the first entry of PHC_COLOR_LIST.
	 */
	public static final RGB PHC_BKCOLOR = PHC_COLOR_1;
	public static final boolean PHC_CANBE_BKCOLOR_CHANGED = true;

    /**
     * for ECU Instances
     */
    // font
    public static final FontData ECU_FONTDATA = new FontData("Arial", 11, SWT.BOLD);
	// default font and background colors for ECU instances
	public static final RGB ECU_FONTCOLOR = new RGB(255, 255, 255);
	public static final RGB ECU_BKCOLOR = new RGB(109, 109, 109);
	public static final boolean ECU_CANBE_BKCOLOR_CHANGED = true;
}
