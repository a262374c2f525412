/*
 * Draws a note's connection as a dark gray, dashed, 2-pixel-wide rounded polyline, mapping the
 * stored points through the context's transformation matrix before each draw.
 */
package com.calveria.autosar.diagram.commons;

import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import org.eclipse.swt.SWT;

public class NoteConnection extends ConnectorHighlight {
	public NoteConnection(float[] polyline) {
		super(polyline, null);
	}
	
	@Override
	public void display(GC gc, DisplayingContext context) {
		gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_DARK_GRAY));
		gc.setLineStyle(SWT.LINE_DASH);
		gc.setLineWidth(2);
		float[] transformedPolyline = Geometry.copyPoints(polyline);
		// The stored points are transformed before drawing, so they are mapped into display
		// coordinates with the current matrix on every call.
		Transformation.transform(context.getTransformationMatrix(), transformedPolyline);
		DrawingKit.displayRoundedConnection(gc, transformedPolyline, 5);
		// Only the dash style is restored here; the foreground color and line width stay as set
		// above for later drawing on this GC.
		gc.setLineStyle(SWT.LINE_SOLID);
	}
}
