/*
 * Draws an array of strings as stacked lines around the anchor point (x, y), with one TextLayout
 * for each string. An optional clip rectangle is applied first. The font and colour fall back to
 * defaults when unset. The placement code then sets each line's alignment and its horizontal and
 * vertical offset from the anchor. The block height is measured before the offsets are computed,
 * and the layouts are drawn, disposed and the old clip restored last.
 */
package com.calveria.autosar.diagram.emf.diagram.util;

import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.swt.SwtResources;
import com.calveria.swt.graphics.GC;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Text rendering util class.
 * <p>
 * This class contains only static resources and logic.
 * 
 * @see com.calveria.swt.SwtResources
 */
public class ABTextDrawingKit {

	public static void drawText(GC gc, String[] textArray, int x, int y, Rectangle clipping, SwtResources resource, ABElementProperties props, int placement, int wrapSize, boolean displayValueDots) {
		Rectangle oldClip = gc.getClipping();
		if (clipping != null) {
			// When the clip leaves nothing visible, the method returns before it creates any
			// layout.
			boolean visible = Utils.modifyCliping(gc, clipping);
			if (!visible)
				return;
		}

		// If no font is found for the element's font data, the resources' standard font is used.
		Font font = resource.getFont(props.getFontData());
		if (font == null)
			font = resource.standardFont;
		gc.setFont(font);

		Color color = null;
		if (props.getTextColor() != null)
			color = resource.getColor(props.getTextColor());
		// When no text colour is set or none resolves, the text is drawn in black.
		if (color == null)
			color = resource.getSystemColor(SWT.COLOR_BLACK);

		TextLayout[] textLayoutArray = new TextLayout[textArray.length];
		for (int i = 0; i < textArray.length; i++) {
			Color textColor = color;
			TextLayout textLayout = new TextLayout(gc.getDevice());

			// -1 centres the text, 0/1/7 align it right, and 3/4/5 and all other codes align it
			// left.
			switch (placement) {
			case -1:
				textLayout.setAlignment(SWT.CENTER);
				break;
			case 0:
			case 1:
			case 7:
				textLayout.setAlignment(SWT.RIGHT);
				break;
			case 3:
			case 4:
			case 5:
				textLayout.setAlignment(SWT.LEFT);
				break;
			default:
				textLayout.setAlignment(SWT.LEFT);
				break;
			}

			if (wrapSize > 0)
				textLayout.setWidth(wrapSize);

			// A null entry is replaced inside the caller's array, so the marker text is drawn and
			// later length calls see a string.
			if (textArray[i] == null)
				textArray[i] = "<null>";
			// Lines that contain either marker are drawn in the error colour instead of the
			// element colour.
			if (textArray[i].indexOf("<null>") != -1 || textArray[i].indexOf("<unresolved>") != -1)
				// Set "error" color to text.
				textColor = resource.getColor(ConfigSetting.ERROR_COLOR);
			// The text is shortened to the clip width only when a clip is given, wrapping is off
			// (-1) and dots are requested.
			if (clipping != null && wrapSize == -1 && displayValueDots == true) {
				textArray[i] = Utils.getDisplayText(gc, textArray[i], clipping.width);
			}
			TextStyle textStyle = new TextStyle(font, textColor, null);
			textStyle.underline = props.isUnderline();
			textStyle.strikeout = props.isStrikeout();

			textLayout.setText(textArray[i]);
			textLayout.setStyle(textStyle, 0, textArray[i].length() - 1);
			textLayoutArray[i] = textLayout;
		}

		int total_width = 0;
		// The total height is the sum of the line heights plus the spacing between lines, with
		// none after the last line. Two lines of height 15 with spacing 2 give 32.
		int total_height = 0;
		for (int i = 0; i < textLayoutArray.length; i++) {
			Rectangle textLayoutBounds = textLayoutArray[i].getBounds();
			total_width = Math.max(total_width, textLayoutBounds.width);
			total_height += textLayoutBounds.height;
			if (i != textLayoutArray.length - 1) {
				total_height += textLayoutArray[i].getSpacing();
			}
		}

		Point[] midPoint = new Point[textArray.length];
		int cummalativeHeight = 0;
		for (int i = 0; i < textLayoutArray.length; i++) {
			Point extent = new Point(0, 0);

			// Horizontal offset of the line relative to the anchor point
			switch (placement) {
			case -1:
			case 2:
			case 6:
				extent.x = -textLayoutArray[i].getBounds().width / 2;
				break;
			case 0:
			case 1:
			case 7:
				extent.x = -textLayoutArray[i].getBounds().width;
				break;
			case 3:
			case 4:
			case 5:
				extent.x = 0;
				break;
			default:
				extent.x = 0;
				break;
			}

			// Vertical offset of the line relative to the anchor point
			switch (placement) {
			case -1:
			case 0:
			case 4:
				extent.y = -total_height / 2 + cummalativeHeight;
				break;
			case 1:
			case 2:
			case 3:
				extent.y = -total_height + cummalativeHeight;
				break;
			case 5:
			case 6:
			case 7:
				extent.y += cummalativeHeight;
				break;
			default:
				extent.y += cummalativeHeight;
				break;
			}
			// The running height includes each line's spacing, so the next line starts below the
			// gap.
			cummalativeHeight += (textLayoutArray[i].getBounds().height + textLayoutArray[i].getSpacing());
			midPoint[i] = extent;
		}

		for (int i = 0; i < textLayoutArray.length; i++)
			gc.drawText(textLayoutArray[i], x + midPoint[i].x, y + midPoint[i].y);

		// TextLayout holds device resources, so every layout is disposed once it has been drawn.
		for (TextLayout textLayout : textLayoutArray) {
			textLayout.dispose();
		}

		// The previous clip is restored only on the path that changed it.
		if (clipping != null) {
			gc.setClipping(oldClip);
		}
	}
}
