package com.calveria.autosar.diagram.composition21.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

public class ConfigSetting21 {

	// A constant saved diagram data by the extension bundle
	public static final String DIAGRAM_KEY = "composition.diagram";

	public static final String PORT_SHORTNAME_VISIBILITY = "port.shortname.visibility";


	//SWCElement

	//Component type,RGB 
	public final static RGB SWC_DEFAULT_COLOR =new RGB(57, 140, 202);
	public final static RGB SWC_DEFAULT_FILL_COLOR =
		new RGB(255, 255, 255);
	
	public final static RGB AtomicSoftwareComponentType_FILL_COLOR =
		new RGB(176, 176, 183);
	
	public final static RGB SensorActuatorSoftwareComponentType_FILL_COLOR =
		new RGB(148, 148, 73);
	
	public final static RGB ServiceComponentType_FILL_COLOR =
		new RGB(0, 111, 221);
	
	public final static RGB EcuAbstractionComponentType_FILL_COLOR =
		new RGB(0, 181, 0);
	
	public final static RGB ComplexDeviceDriverComponentType_FILL_COLOR =
		new RGB(0, 181, 0);
	
	public final static RGB CompositionType_FILL_COLOR =
		new RGB(148, 41, 255);

	//Font to use in the handled elements name display
	public final static FontData SWC_FONTDATA = 
		new FontData("Tahoma", 8, SWT.NORMAL);
	
	//Color of the text of the elements name
	public final static RGB SWC_FONTCOLOR = new RGB(0, 0, 0);

	//Minimum and maximum values of the font Size
	public final static int [] SWC_FONTRANGE = new int[]{7, 24};

	//If users can change the elements background Color.
	//True means it can.
	public final static boolean SWC_CANBE_BKCOLOR_CHANGED = true;

	public final static RGB DELEGATION_CONNECTOR_PROTOTYPE_COLOR =new RGB(0, 255, 0);
	public final static RGB ASSEMBLY_CONNECTOR_PROTOTYPE_COLOR =new RGB(57, 140, 202);

	// In put and out put element
	//Font Data
	public final static FontData INOUTELEMENT_FONTDATA = 
		new FontData("Tahoma", 7, SWT.NORMAL);

	//Minimum and maximum values if the font Size
	public final static int [] INOUTELEMENT_FONTRANGE = new int[]{5, 16};

	//If final users can change the elements properties (Name, FONT, ...)
	//True means it can
	public final static boolean INOUTELEMENT_CANBE_PROPERTIES_CHANGED = true;

	//If users can change the elements background Color
	//True means it can
	public final static boolean INOUTELEMENT_CANBE_BKCOLOR_CHANGED = false;

	//Color of the text of the elements name
	public final static RGB INOUTELEMENT_FONTCOLOR = new RGB(0, 0, 0);

	//Length of the side of the triangle to draw
	public static final int INOUTELEMENT_TRIANGLE_WIDTH = 4;	
	public static final int INOUTELEMENT_TRIANGLE_HEIGHT = 6;

	//two split rectangle half width and height
	public static final int INOUTELEMENT_SPLIT_HALF_WIDTH = 12;	
	public static final int INOUTELEMENT_SPLIT_HALF_HEIGHT = 7;

	//in port element
	//Font Data
	public final static FontData PORTELEMENT_FONTDATA = 
		new FontData("Tahoma", 7, SWT.NORMAL);

	//Minimum and maximum values if the font Size
	public final static int [] PORTELEMENT_FONTRANGE = new int[]{5, 16};

	//If final users can change the elements properties (Name, FONT, ...)
	//True means it can
	public final static boolean PORTELEMENT_CANBE_PROPERTIES_CHANGED = true;

	//If users can change the elements background Color
	//True means it can
	public final static boolean PORTELEMENT_CANBE_BKCOLOR_CHANGED = false;

	//Color of the text of the elements name
	public final static RGB PORTELEMENT_FONTCOLOR = new RGB(0, 0, 0);
}
