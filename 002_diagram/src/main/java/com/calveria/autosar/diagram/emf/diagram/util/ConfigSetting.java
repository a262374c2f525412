/*
 * Shared drawing constants: integer sizes and indents, a pure red error color, and a bold 10-point
 * Arial font with pure blue color for headers.
 */
package com.calveria.autosar.diagram.emf.diagram.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

public class ConfigSetting
{
    public static final int PREVIEW = 10;
    public static final int OFFSET = 15;
    public static final int ICON_SIZE = 16;
    /**
     * Four units larger than ICON_SIZE (20 versus 16).
     */
    public static final int ICON_BOUND_SIZE = 20;
    public static final int INDENT = 4;
    public static final int SMALL_INDENT = 2;
    public static final RGB ERROR_COLOR = new RGB(255, 0, 0);
    /**
     * FontData only describes the font, so a Font must be built from it before drawing.
     */
    public static final FontData HEADER_FONT = new FontData("Arial",10, SWT.BOLD);
    public static final RGB HEADER_COLOR = new RGB(0, 0, 255);
    public static final int[] HEADER_MARGIN = new int[]{20, 10};

}
