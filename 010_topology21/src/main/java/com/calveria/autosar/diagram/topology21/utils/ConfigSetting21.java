package com.calveria.autosar.diagram.topology21.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

/**
 * 
 * This class is used for initializing default values of the system diagram
 * You may change these default values to change appearance of the topology diagram
 *
 */

public class ConfigSetting21 {
	public static final String DIAGRAM_KEY = "topology.diagram";
		
	public static final RGB CONNECTION_COLOR = new RGB(57, 140, 202);
	
	public static final RGB PHC_COLOR_1 = new RGB(204, 255, 255);
	public static final RGB PHC_COLOR_2 = new RGB(204, 204, 255);
	public static final RGB PHC_COLOR_3 = new RGB(204, 255, 204);
	public static final RGB PHC_COLOR_4 = new RGB(255, 255, 204);
	public static final RGB PHC_COLOR_5 = new RGB(102, 204, 204);
	public static final RGB PHC_COLOR_6 = new RGB(204, 255, 102);
	public static final RGB PHC_COLOR_7 = new RGB(0, 255, 204);
	public static final RGB PHC_COLOR_8 = new RGB(204, 153, 153);
	public static final RGB PHC_COLOR_9 = new RGB(153, 204, 255);
	public static final RGB PHC_COLOR_10 = new RGB(255, 204, 204);
	public static final RGB PHC_COLOR_11 = new RGB(153, 255, 204);
	public static final RGB PHC_COLOR_12 = new RGB(204, 255, 153);
	public static final RGB[] PHC_COLOR_LIST = new RGB[] {PHC_COLOR_1,PHC_COLOR_2,PHC_COLOR_3,PHC_COLOR_4,PHC_COLOR_5,PHC_COLOR_6,PHC_COLOR_7,PHC_COLOR_8,PHC_COLOR_9,PHC_COLOR_10,PHC_COLOR_11,PHC_COLOR_12};
	
	public static final int PHC_X = 40;///Governs the X coordinate of ABs representing PHCs
	public static final int PHC_Y = 40;///Governs the Y coordinate of the first ABs representing PHCs
	public static final int PHC_HEIGHT = 15;///Governs the height of ABs representing PHCs
	public static final int PHC_HEIGHT_MIN = 4;///Governs the height of ABs representing PHCs in mini diagram.
	public static final int PHC_DISTANCE = 30;///Governs the distances between the ABs representing PHCs
	public static final int PHC_LABEL_DISTANCE_X = 15;
	public static final int PHC_LABEL_DISTANCE_Y = 3;
	
	public static final FontData PHC_FONTDATA = new FontData("Arial",10,SWT.ITALIC);

	public static final RGB PHC_FONTCOLOR = new RGB(0,0,0);
	
	public static final RGB PHC_BKCOLOR = PHC_COLOR_1;
	////Phc can be changed or not
	public static final  boolean PHC_CANBE_BKCOLOR_CHANGED = true;

	public static final int ECU_QUANTITY_PER_LINE = 6;
	public static final int DISTANCE_X_OF_ECU_PHC = 0;
	public static final int NUM_PHC_BEFORE_ECU = 5;
	public static final int INDENT_BETWEEN_LINES_OF_ECU = 100;///After ECU_QUANTITY_PER_LINE ECUs,the Y coordinate increase an amount equal to this indentation
	
	public static final int ECU_X = 40;///Governs the X coordinate of ABs representing ECUs
	
	public static final int ECU_WIDTH = 150;
	public static final int ECU_WIDTH_MIN = 30;///Governs the width of ABs of ECUs in mini-diagram
	public static final int ECU_HEIGHT = 60;
	public static final int ECU_HEIGHT_MIN = 20;///Governs the height of ABs of ECUs in mini-diagram
	public static final int ECU_DISTANCE_X = 165;
	public static final int ECU_DISTANCE_Y = 30;///Governs the distances between centre-lines of lines of ECUs
	
	public static final int PHC_WIDTH = 1075;///Governs the width of ABs representing PHCs
	public static final int PHC_WIDTH_MIN =5;
	public static final FontData ECU_FONTDATA = new FontData("Arial",11,SWT.BOLD);

	public static final RGB ECU_FONTCOLOR = new RGB(255,255,255);
	
	public static final RGB ECU_BKCOLOR = new RGB(109,109,109);
	////ECU can be changed or not
	public static final  boolean ECU_CANBE_BKCOLOR_CHANGED = true;

}
