/*
 * Holds the fixed layout, font and color settings for the component-type diagram as public static
 * constants; the class has nothing else. Most sizes are multiples of OFFSET, so changing OFFSET
 * rescales them together, while literal sizes such as the title heights and sub indents stay as
 * they are. FontData and RGB are plain descriptions rather than SWT resources, so an SWT Font or
 * Color has to be built from them before drawing.
 */
package com.calveria.autosar.diagram.swcomponent21.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

public class ConfigSetting21 {

	/**
	 * Same literal that DiagramUtils.findVisibleInterface uses as the extension key under which a
	 * component type keeps its SDiagram, so the two must change together.
	 */
	public static final String DIAGRAM_KEY = "componenttype.diagram"; //$NON-NLS-1$
	public static final String DIAGRAM_TITLE = "SWComponentType Diagram"; //$NON-NLS-1$

	/**
	 * Base unit of 30 for the derived sizes below; for example the internal behavior default box
	 * comes to 30 * 4 = 120 by 30 * 2 = 60.
	 */
	public static final int OFFSET = 30;

	public static final int ICON_SIZE = 16;

	public static final int SIZE = 16;

	public static final float RECTANGLE_CURVE = 10.0f;

	public static final float SMALL_RECT_CURVE = 4.0f;

	public static final float POLYLINE_CURVE = 5.0f;

	public static final FontData FONTDATA_FOR_INTERNAL_BEHAVIOR = new FontData("Times New Roman", 8, SWT.BOLD);

	public static final RGB FONTCOLOR_FOR_INTERNAL_BEHAVIOR = new RGB(0, 128, 0);

	public static final RGB BORDER_COLOR_FOR_INTERNAL_BEHAVIOR = new RGB(0, 128, 0);

	public static final RGB BKCOLOR_FOR_INTERNAL_BEHAVIOR = new RGB(255, 255, 255);

	public static final boolean INTERNAL_BEHAVIOR_CANBE_BKCOLOR_CHANGED = true;

	public static final int INTERNAL_BEHAVIOR_WIDTH_DEFAULT = OFFSET * 4;

	public static final int INTERNAL_BEHAVIOR_HEIGHT_DEFAULT = OFFSET * 2;

	public static final int INTERNAL_BEHAVIOR_MIN_WIDTH = OFFSET * 2;
	
	public static final int INTERNAL_BEHAVIOR_MIN_HEIGHT = OFFSET * 2;

	/**
	 * Fixed at 30 rather than derived from OFFSET, so it does not follow OFFSET when OFFSET
	 * changes.
	 */
	public static final int INTERNAL_BEHAVIOR_TITLE_HEIGHT = 30;

	public static final int INTERNAL_BEHAVIOR_SUB_INDENT = 10;

	public static final FontData FONTDATA_FOR_ASCT = new FontData("Times New Roman", 12, SWT.BOLD);

	public static final RGB FONTCOLOR_FOR_ASCT = new RGB(0, 0, 0);

	public static final RGB BORDER_COLOR_FOR_ASCT = new RGB(0, 0, 0);

	public static final RGB BKCOLOR_FOR_ASCT = new RGB(176, 176, 183);
	
	public static final FontData FONTDATA_FOR_CALPCT = new FontData("Times New Roman", 12, SWT.BOLD);

	public static final RGB FONTCOLOR_FOR_CALPCT = new RGB(0, 0, 0);

	public static final RGB BORDER_COLOR_FOR_CALPCT = new RGB(0, 0, 0);

	public static final RGB BKCOLOR_FOR_CALPCT = new RGB(255, 255, 255);

	public static final FontData FONTDATA_FOR_SASCT = new FontData("Times New Roman", 12, SWT.BOLD);

	public static final RGB FONTCOLOR_FOR_SASCT = new RGB(0, 0, 0);

	public static final RGB BORDER_COLOR_FOR_SASCT = new RGB(0, 0, 0);

	public static final RGB BKCOLOR_FOR_SASCT = new RGB(148, 148, 73);
	
	public static final FontData FONTDATA_FOR_SCT = new FontData("Times New Roman", 12, SWT.BOLD);

	public static final RGB FONTCOLOR_FOR_SCT = new RGB(0, 0, 0);

	public static final RGB BORDER_COLOR_FOR_SCT = new RGB(0, 0, 0);

	public static final RGB BKCOLOR_FOR_SCT = new RGB(0, 111, 221);
	
	public static final FontData FONTDATA_FOR_DEFAULT_COMPONENTTYPE = new FontData("Times New Roman", 12, SWT.BOLD);
	
	public static final RGB FONTCOLOR_FOR_DEFAULT_COMPONENTTYPE = new RGB(0, 0, 0);
	
	/**
	 * Differs from FONTCOLOR_FOR_DEFAULT_COMPONENTTYPE only in its red channel, which is 255
	 * instead of 0.
	 */
	public static final RGB FONTCOLOR_FOR_NULL_COMPONENTTYPE = new RGB(255, 0, 0);
	
	public static final RGB BORDER_COLOR_FOR_DEFAULT_COMPONENTTYPE = new RGB(0, 0, 0);

	public static final RGB BKCOLOR_FOR_DEFAULT_COMPONENTTYPE = new RGB(255, 255, 255);

	public static final boolean COMPONENT_TYPE_CANBE_BKCOLOR_CHANGED = true;

	/**
	 * Works out to 30 * 2 - 10 = 50, the same value as COMPONENT_TYPE_TOP_INDENT below.
	 */
	public static final int COMPONENT_TYPE_LEFT_INDENT = OFFSET * 2 - 10;

	public static final int COMPONENT_TYPE_TOP_INDENT = OFFSET * 2 - 10;

	public static final int COMPONENT_TYPE_SUB_INDENT = 5;

	public static final int COMPONENT_TYPE_TITLE_HEIGHT = 40;

	public static final int COMPONENT_TYPE_SUB_TOP_PORT_INDENT = 100;

	/**
	 * Comes to 30 * 3 = 90 horizontally, against 30 for the vertical distance that follows.
	 */
	public static final int COMPONENT_TYPE_X_DISTANCE = OFFSET * 3;

	public static final int COMPONENT_TYPE_Y_DISTANCE = OFFSET;

	/**
	 * 30 * 13 + 30 / 3 = 390 + 10 = 400; OFFSET / 3 uses integer division, so it only divides
	 * evenly while OFFSET is a multiple of 3. The default height uses the same formula, so the
	 * default box is square.
	 */
	public static final int COMPONENT_TYPE_WIDTH_DEFAULT = OFFSET * 13 + OFFSET / 3;

	/**
	 * Comes to 30 * 2 + 10 = 70.
	 */
	public static final int COMPONENT_TYPE_MIN_WIDTH = OFFSET * 2 + 10;

	public static final int COMPONENT_TYPE_HEIGHT_DEFAULT = OFFSET * 13 + OFFSET / 3;

	/**
	 * 30 * 4 - 20 + 5 = 105, so this minimum also moves with COMPONENT_TYPE_SUB_INDENT, not only
	 * with OFFSET.
	 */
	public static final int COMPONENT_TYPE_MIN_HEIGHT = OFFSET * 4 - 20 + COMPONENT_TYPE_SUB_INDENT;

	public static final RGB CONNECTOR_DEFAULT_FOREGROUND_COLOR = new RGB(0, 0, 202);
	
	
	
	public static final FontData FONTDATA_FOR_PORT_PROTOTYPE = new FontData("Times New Roman", 8, SWT.NORMAL);

	/**
	 * The only font in this class that is not Times New Roman.
	 */
	public static final FontData UNRESOLVED_MARK_FONT = new FontData("Tahoma", 12, SWT.BOLD);

	public static final RGB FONTCOLOR_FOR_PORT_PROTOTYPE = new RGB(0, 0, 202);

	public static final RGB BORDER_COLOR_FOR_PORT_PROTOTYPE = new RGB(0, 0, 202);

	public static final RGB BKCOLOR_FOR_PORT_PROTOTYPE = new RGB(255, 255, 255);

	public static final boolean PORT_PROTOTYPE_CANBE_BKCOLOR_CHANGED = true;

	public static final int PORT_PROTOTYPE_Y_INDENT = 5;

	/**
	 * 30 * 2 + 30 * 2 = 120, while the minimum width below is 30 * 2 - 6 = 54.
	 */
	public static final int PORT_PROTOTYPE_DETAIL_ELEMENT_WIDTH_DEFAULT = OFFSET * 2 + OFFSET * 2;

	public static final int PORT_PROTOTYPE_DETAIL_ELEMENT_MIN_WIDTH = OFFSET * 2 - 6;

	public static final int PORT_PROTOTYPE_DETAIL_ELEMENT_HEIGHT_DEFAULT = 16;

	public static final int PORT_PROTOTYPE_DETAIL_ELEMENT_SUB_INDENT = 10;
	
	public static final int PORT_PROTOTYPE_DETAIL_ELEMENT_TITLE_HEIGHT = 20;

	public static final int PORT_PROTOTYPE_DETAIL_ELEMENT_SUB_BOTTOM_INDENT = 5;
	
	
	
	public static final FontData FONTDATA_FOR_PORT_INTERFACE = new FontData("Times New Roman", 8, SWT.BOLD);

	public static final RGB FONTCOLOR_FOR_PORT_INTERFACE = new RGB(0, 0, 202);

	public static final RGB BORDER_COLOR_FOR_PORT_INTERFACE = new RGB(0, 0, 202);

	public static final RGB BKCOLOR_FOR_PORT_INTERFACE = new RGB(255, 255, 255);

	public static final boolean PORT_INTERFACE_CANBE_BKCOLOR_CHANGED = true;

	/**
	 * 30 * 4 + 10 = 130 wide by default; the default height below is 30 * 3 + 10 = 100 and the
	 * minimum height 30 * 2 + 10 = 70.
	 */
	public static final int PORT_INTERFACE_WIDTH_DEFAULT = OFFSET * 4 + OFFSET / 3;
	
	public static final int PORT_INTERFACE_MIN_WIDTH =  OFFSET * 2;

	public static final int PORT_INTERFACE_HEIGHT_DEFAULT = OFFSET * 3 + OFFSET / 3;
	
	public static final int PORT_INTERFACE_MIN_HEIGHT = OFFSET * 2 + OFFSET / 3;

	/**
	 * Left indent is 30 * 2 - 20 = 40, whereas the top indent and PORT_INTERFACE_DISTANCE both
	 * come to 30 * 2 - 10 = 50.
	 */
	public static final int PORT_INTERFACE_LEFT_INDENT = OFFSET * 2 - 20;
	
	public static final int PORT_INTERFACE_TOP_INDENT = OFFSET * 2 - 10;
	
	public static final int PORT_INTERFACE_DISTANCE = OFFSET * 2 - 10;
	
	public static final int PORT_INTERFACE_SUB_INDENT = 10;

	public static final int PORT_INTERFACE_TITLE_HEIGHT = 20;
	
	public static final int PORT_INTERFACE_X_DISTANCE = 20;
	
	public static final int PORT_INTERFACE_Y_DISTANCE = OFFSET;

	public static final FontData FONTDATA_FOR_SUB_ELEMENT = new FontData("Times New Roman", 7, SWT.NORMAL);

	public static final FontData FONTDATA_FOR_SUB_GROUP_ELEMENT = new FontData("Times New Roman", 8, SWT.NORMAL);

	public static final RGB FONTCOLOR_FOR_SUB_ELEMENT = new RGB(0, 0, 0);

	public static final RGB BORDER_COLOR_FOR_SUB_ELEMENT = new RGB(0, 0, 0);

	/**
	 * The only background color left null, and SUB_ELEMENT_CANBE_BKCOLOR_CHANGED below is the only
	 * one of the five CANBE flags set to false.
	 */
	public static final RGB BKCOLOR_FOR_SUB_ELEMENT = null;

	public static final boolean SUB_ELEMENT_CANBE_BKCOLOR_CHANGED = false;

	public static final FontData STATIC_TEXT_FONT = new FontData("Times New Roman", 12, SWT.BOLD);
}
