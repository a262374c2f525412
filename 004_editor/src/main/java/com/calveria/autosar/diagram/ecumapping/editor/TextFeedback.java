/*
 * Draws its text in red, half transparent and rotated by 30, centred on the diagram control. The
 * font is Times New Roman at 64 points, and getBounds leaves the array as passed. Drawing needs
 * the context to be a DiagramController, because display casts it to read the control size.
 */
package com.calveria.autosar.diagram.ecumapping.editor;

import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;

public class TextFeedback implements Displayable {
	private final FontData experimentalFont = new FontData("Times New Roman", 64, SWT.NORMAL);

	private final String text;

	public TextFeedback(String text) {
		this.text = text;
	}

	public void display(GC gc, DisplayingContext context) {
		// Alpha 120 of 255 leaves the diagram behind the text visible.
		gc.setAlpha(120);
		Point size = ((DiagramController) context).getControl().getSize();

		gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_RED));

		gc.setFont(context.getResources().getFont(experimentalFont));
		// Example: a control of 800 by 600 places the text at point (400, 300).
		DrawingKit.drawStringRotatedAligned(gc, text, size.x / 2, size.y / 2, 30.0F, -1);
	}

	public void getBounds(float[] bounds, DisplayingContext context) {
	}

}
