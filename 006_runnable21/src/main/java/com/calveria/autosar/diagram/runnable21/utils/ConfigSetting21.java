package com.calveria.autosar.diagram.runnable21.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

public class ConfigSetting21 {

    public static final String DIAGRAM_KEY = "runnable.diagram"; //$NON-NLS-1$

    /**
     * Name of the Runnable Layer 
     */
    public static final String RUNNABLE_LAYER = "runnable"; //$NON-NLS-1$

    /**
     * Name of the IRV Layer
     */
    public static final String IRV_LAYER = "irv"; //$NON-NLS-1$

    /**
     * Name of the Port Layer
     */
    public static final String PORT_LAYER = "port"; //$NON-NLS-1$

    /**
     * Name of the RUNNABLE - IRV Layer
     */
    public static final String RUNNABLE_IRV_LAYER = "runnable_irv"; //$NON-NLS-1$

    /**
     * Name of the AP - Dependent layer
     */
    public static final String AP_DEP_LAYER = "ap_dep"; //$NON-NLS-1$

    /**
     * The lighter percent value. For example, if color = {r, g, b}
     * the lighter color of color will be {r, g, b} * (100 + 30) / 100
     */
    public static final float LIGHTER_PERCENT = 30f;

    /**
     * The curve of rectangle
     */
    public static final float RECTANGLE_CURVE = 10f;

    /**
     * The curve of small rectangle
     */
    public static final float SMALL_RECT_CURVE = 4f;

    /**
     * The curve of all polyline
     */
    public static final float POLYLINE_CURVE = 5f;

    /**
     * The distance between 2 IRV/PP. This value will define the distance between this 2 IRV/PP if they are sorted to
     * left/right hand side of the runnable.
     */
    public static final int INTERVAL_SPACE_RUNNABLE_PORTPROTOTYPE = 75;

    /**
     * The default foreground color
     */
    public static final RGB DEFAULT_FOREGROUND_COLOR = new RGB( 57, 140, 202 );

    /**
     * The default background color
     */
    public static final RGB DEFAULT_BACKGROUND_COLOR = new RGB( 255, 255, 255 );

    /**
     * The default font
     */
    public static final FontData DEFAULT_FONT = new FontData( "Times New Roman", 7, SWT.NORMAL );

    /**
     * The default text color
     */
    public static final RGB DEFAULT_TEXT_COLOR = new RGB( 0, 0, 0 );

    /**
     * The default error color
     */
    public static final RGB DEFAULT_ERROR_COLOR = new RGB( 255, 0, 0 );

    /**
     * The space between each line in text
     */
    public static final int SPACE_TEXTLINES = 3;

    /**
     * The default IN FG color
     */
    public static final RGB DEFAULT_IN_FG_COLOR = new RGB( 0, 128, 0 );

    /**
     * The default IN BG color
     */
    public static final RGB DEFAULT_IN_BG_COLOR = new RGB( 255, 255, 255 );

    /**
     * The default OUT FG color
     */
    public static final RGB DEFAULT_OUT_FG_COLOR = new RGB( 0, 0, 0 );

    /**
     * The default OUT BG color
     */
    public static final RGB DEFAULT_OUT_BG_COLOR = new RGB( 255, 255, 255 );

    /**
     * The default font of Runnable Element
     */
    public static final FontData RUNNABLE_FONT = new FontData( "Times New Roman", 12, SWT.BOLD );

    public static final boolean RUNNABLE_BG_COLOR_CHANGED = true;

    public static final RGB RUNNABLE_BG_COLOR = null;

    /**
     * The default text color of Runnable Element
     */
    public static final RGB RUNNABLE_TEXT_COLOR = new RGB( 0, 0, 255 );

    /**
     * The vertical distance between IRV Element and Runnable Element
     */
    public static final int RUNNABLE_IRV_Y_DISTANCE = 70;

    /**
     * The position of an brand-new created Runnable Element
     */
    public static final int RUNNABLE_LEFT_INDENT = 320;

    /**
     * The vertical distance between Runnable Element and Runnable Element
     */
    public static final int RUNNABLE_DISTANCE = 50;

    /**
     * The default width of RunnableElement
     */
    public static final int RUNNABLE_WIDTH_DEFAULT = 350;

    /**
     * The default height of RunnableElement
     */
    public static final int RUNNABLE_HEIGHT_DEFAULT = 200;

    /**
     * The default AP Element font
     */
    public static final FontData AP_ELEMENT_FONT = new FontData( "Tahoma", 7, SWT.NORMAL );

    /**
     * The default Sub Element font, for example Variable Elements, Mode Elements
     */
    public static final FontData SUB_ELEMENT_FONT = new FontData( "Times New Roman", 7, SWT.NORMAL );

    /**
     * The default background color flag of Sub Element,
     * 
     * true: using from set background color
     * false: using background color of its parent Runnable Element
     */
    public static final boolean SUB_ELEMENT_BG_COLOR_CHANGED = false;

    /**
     * The default background color of Sub Element.
     */
    public static final RGB SUB_ELEMENT_BG_COLOR = null;

    /**
     * The default text color of Sub Element
     */
    public static final RGB SUB_ELEMENT_TEXT_COLOR = new RGB( 0, 0, 0 );

    /**
     * The default Sub Element width
     */
    public static final float SUB_ELEMENT_DEFAULT_WIDTH = 150f;

    /**
     * The half of the default Sub Element height
     */
    public static final float SUB_ELEMENT_DEFAULT_HALF_HEIGHT = 8f;

    /**
     * The indent between:
     * - the border of Runnable Element and the border of the Sub Element
     * - the border of the AP Element and the border of the Sub Element
     */
    public static final int SUB_ELEMENT_INDENT = 2;

    /**
     * The default Font for irv label
     */
    public static final FontData IRV_FONT = new FontData( "Arial", 7, SWT.NORMAL );

    /**
     * Default IRV Foreground color
     */
    public static final RGB IRV_FG_COLOR = new RGB( 255, 125, 65 );

    /**
     * Default IRV Background color change flag.
     * If this flag = false -> the background color of IRV Element will be automatically set the color of its parent
     */
    public static final boolean IRV_BG_COLOR_CHANGED = true;

    /**
     * Default IRV Background color.
     */
    public static final RGB IRV_BG_COLOR = null;

    /**
     * Default IRV Text color in
     * - IRV Label
     * - IRV connection
     */
    public static final RGB IRV_TEXT_COLOR = new RGB( 57, 140, 202 );

    /**
     * The position of an brand-new created IRV Element
     */
    public static final int IRV_LEFT_INDENT = 150;

    /**
     * The position of an brand-new created IRV Element
     */
    public static final int IRV_TOP_INDENT = 100;

    /**
     * The default horizontal distance between 2 IRV Element
     */
    public static final int IRV_DISTANCE = 50;

    /**
     * The default width of IRV element
     */
    public static final int IRV_WIDTH_DEFAULT = 170;

    /**
     * The default height of IRV element 
     */
    public static final int IRV_HEIGHT_DEFAULT = 40;


    /**
     * The minimum width of IRV element
     */
    public static final int IRV_MIN_WIDTH = 60;

    /**
     * The minimum height of IRV element
     */
    public static final int IRV_MIN_HEIGHT = 35;

    /**
     * The width of The splitted IRV Element
     */
    public static final int IRV_SPLITTED_WIDTH = 28;

    /**
     * The height of The splitted IRV Element
     */
    public static final int IRV_SPLITTED_HEIGHT = 22;

    /**
     * The default Font for mode label
     */
    public static final FontData MODE_FONT = new FontData( "Arial", 5, SWT.NORMAL );

    /**
     * The half of MODE ELEMENT height
     */
    public static final float MODE_DEFAULT_HALF_HEIGHT = 4f;

    /**
     * The indent between the border of RunnableElement and the border of the ModeElement
     */
    public static final float MODE_INDENT = 2f;

    /**
     * The default Font for RTEEvent label
     */
    public static final FontData RTEEVENT_FONT = new FontData( "Arial", 7, SWT.NORMAL );

    /**
     * The default width for when width of Text of RTEEvent label < default width
     */
    public static final float RTEEVENT_DEFAULT_WIDTH = 50f;

    /**
     * The default height of RTEEvent Element
     */
    public static final float RTEEVENT_DEFAULT_HEIGHT = 40f;

    /**
     * The default minimum width of RTEEvent Element
     */
    public static final int RTEEVENT_MIN_WIDTH = 30;

    /**
     * THe default Font for Port Prototype
     */
    public static final FontData PORTPROTOTYPE_FONT = new FontData( "Times New Roman", 8, SWT.BOLD );

    /**
     * The default width of Port Prototype
     */
    public static final float PORTPROTOTYPE_DEFAULT_WIDTH = 200f;

    /**
     * The default height of Port Prototype
     */
    public static final float PORTPROTOTYPE_DEFAULT_HEIGHT = 50f;

    /**
     * The default minimum width of Port Prototype
     */
    public static final int PORTPROTOTYPE_MIN_WIDTH = 40;
}
