/*
 * Central store of fixed diagram settings: layer keys, rounding radii, default colours and fonts,
 * and the default or minimum sizes and spacings for runnables, IRVs, modes, RTE events and port
 * prototypes. Every member is a public static final read directly by other classes, so the class
 * keeps no state and needs no instance. The int, float, boolean and String values are compile-time
 * constants, so changing one means recompiling the classes that read it.
 */
package com.calveria.autosar.diagram.runnable30.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

public class ConfigSetting30 {

	//String used to identify the element in editor.
	public static final String DIAGRAM_KEY = "runnable.diagram"; //$NON-NLS-1$

	/**
	 * Layer keys are plain strings, so two layers given the same text could not be told apart by
	 * that text.
	 */
	public static final String RUNNABLE_LAYER = "runnable"; //$NON-NLS-1$
	
	public static final String IRV_LAYER = "irv"; //$NON-NLS-1$

	public static final String PORT_LAYER = "port"; //$NON-NLS-1$
	
	public static final String RUNNABLE_IRV_LAYER = "runnable_irv"; //$NON-NLS-1$
	
	public static final String AP_DEP_LAYER = "ap_dep"; //$NON-NLS-1$
	
	//value used to lighter the color of normal element
	public static final float LIGHTER_PERCENT = 30;
	
	//the value used to draw the curve of rectangles
	public static final float RECTANGLE_CURVE = 10;
	
	//the value used to draw the curve of small rectangles
	public static final float SMALL_RECT_CURVE = 4;
	
	//the value used to draw the curve of polylines
	public static final float POLYLINE_CURVE = 5;
	
	/**
	 * An int, unlike the float curve and size values around it, so it can be used in integer
	 * arithmetic without a cast.
	 */
	public static final int INTERVAL_SPACE_RUNNABLE_PORTPROTOTYPE = 75;
	
	//color and font common settings
	public static final RGB DEFAULT_FOREGROUND_COLOR = new RGB(57, 140, 202);
	public static final RGB DEFAULT_BACKGROUND_COLOR = new RGB(255, 255, 255);
	/**
	 * SWT FontData has setters, so changing this shared instance would change it for every element
	 * that uses it.
	 */
	public static final FontData DEFAULT_FONT = new FontData("Times New Roman", 7, SWT.NORMAL); //$NON-NLS-1$
	public static final RGB DEFAULT_TEXT_COLOR = new RGB(0, 0, 0);

	
	public static final RGB DEFAULT_ERROR_COLOR = new RGB(255, 0, 0);

	public static final int SPACE_TEXTLINES = 3;
	
	public static final RGB DEFAULT_IN_FG_COLOR = new RGB(0, 128, 0);
	public static final RGB DEFAULT_IN_BG_COLOR = new RGB(255, 255, 255);
	public static final RGB DEFAULT_OUT_FG_COLOR = new RGB(0, 0, 0);
	public static final RGB DEFAULT_OUT_BG_COLOR = new RGB(255, 255, 255);
	
	//Runnables
	public static final FontData RUNNABLE_FONT = new FontData("Times New Roman", 12, SWT.BOLD); //$NON-NLS-1$
	/**
	 * The flag and the null colour below are kept as a pair; the same pattern repeats for
	 * sub-elements and IRVs.
	 */
	public static final boolean RUNNABLE_BG_COLOR_CHANGED = true;
	public static final RGB RUNNABLE_BG_COLOR = null;
	public static final RGB RUNNABLE_TEXT_COLOR = new RGB(0, 0, 255);
	/**
	 * Pixel-style distances and sizes for runnables are ints, while several sub-element, mode, RTE
	 * event and port sizes are floats, so callers mixing them get float arithmetic.
	 */
	public static final int RUNNABLE_IRV_Y_DISTANCE = 70;
	public static final int RUNNABLE_LEFT_INDENT = 320;
	public static final int RUNNABLE_DISTANCE = 50;
	public static final int RUNNABLE_WIDTH_DEFAULT = 350;
	public static final int RUNNABLE_HEIGHT_DEFAULT = 200;
	
	public static final FontData AP_ELEMENT_FONT = new FontData("Tahoma", 7, SWT.NORMAL); //$NON-NLS-1$
	
	public static final FontData SUB_ELEMENT_FONT = new FontData("Times New Roman", 7, SWT.NORMAL); //$NON-NLS-1$
	public static final boolean SUB_ELEMENT_BG_COLOR_CHANGED = false;
	public static final RGB SUB_ELEMENT_BG_COLOR = null;
	public static final RGB SUB_ELEMENT_TEXT_COLOR = new RGB(0, 0, 0);
	public static final float SUB_ELEMENT_DEFAULT_WIDTH = 150;
	/**
	 * A half height of 8 would give a full height of 16 if the caller doubles it.
	 */
	public static final float SUB_ELEMENT_DEFAULT_HALF_HEIGHT = 8;
	public static final int SUB_ELEMENT_INDENT = 2;
	
	//RunnableInterRunnableVariable
	public static final FontData IRV_FONT = new FontData("Arial", 7, SWT.NORMAL); //$NON-NLS-1$
	public static final RGB IRV_FG_COLOR = new RGB(255, 125, 65);
	public static final boolean IRV_BG_COLOR_CHANGED = true;
	public static final RGB IRV_BG_COLOR = null;
	public static final RGB IRV_TEXT_COLOR = new RGB(57, 140, 202);
	public static final int IRV_LEFT_INDENT = 150;
	public static final int IRV_TOP_INDENT = 100;
	public static final int IRV_DISTANCE = 50;
	public static final int IRV_WIDTH_DEFAULT = 170;
	public static final int IRV_HEIGHT_DEFAULT = 40;
	
	/**
	 * Minimum IRV size, alongside the smaller size constants that follow for split IRVs.
	 */
	public static final int IRV_MIN_WIDTH = 60;
	public static final int IRV_MIN_HEIGHT = 35;
	public static final int IRV_SPLITTED_WIDTH = 28;
	public static final int IRV_SPLITTED_HEIGHT = 22;
	
	//Mode
	public static final FontData MODE_FONT = new FontData("Arial", 5, SWT.NORMAL); //$NON-NLS-1$
	/**
	 * Mode sizing is given as a half height plus an indent, as for sub-elements.
	 */
	public static final float MODE_DEFAULT_HALF_HEIGHT = 4;
	public static final float MODE_INDENT = 2;
	
	//RteEvent
	public static final FontData RTEEVENT_FONT = new FontData("Arial", 7, SWT.NORMAL); //$NON-NLS-1$
	public static final float RTEEVENT_DEFAULT_WIDTH = 50;
	public static final float RTEEVENT_DEFAULT_HEIGHT = 40;
	/**
	 * Minimum width for RTE events as an int, next to the float default sizes.
	 */
	public static final int RTEEVENT_MIN_WIDTH = 30;

	//PortPrototype
	public static final FontData PORTPROTOTYPE_FONT = new FontData("Times New Roman", 8, SWT.BOLD); //$NON-NLS-1$
	public static final float PORTPROTOTYPE_DEFAULT_WIDTH = 200;
	public static final float PORTPROTOTYPE_DEFAULT_HEIGHT = 50;
	/**
	 * Minimum port prototype width, five times smaller than the default width of 200.
	 */
	public static final int PORTPROTOTYPE_MIN_WIDTH = 40;
}
