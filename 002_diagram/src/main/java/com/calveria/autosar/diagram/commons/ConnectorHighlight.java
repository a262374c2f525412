/*
 * Draws a connector path as a 4-pixel rounded line in a given color, as a diagram highlight. The
 * stored points are copied and mapped through the context's transformation before drawing, so the
 * caller's array is left unchanged. getBounds works on the stored, untransformed points and widens
 * them by 4 on each axis to cover the thick line.
 */
package com.calveria.autosar.diagram.commons;

import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import org.eclipse.swt.graphics.RGB;

public class ConnectorHighlight implements Displayable{

	protected float [] polyline;
	protected RGB color;
	
	
	/**
	 * Create a connectorHighlight
	 * @param polyline
	 * @param color
	 */
	public ConnectorHighlight(float[] polyline, RGB color) {
		this.polyline = polyline;
		this.color = color;
    }

public void display( GC gc, DisplayingContext displayingContext ) {
	gc.setForeground(displayingContext.getResources().getColor(color));
	gc.setLineWidth(4);
	//
	float transformedPolyline[]=Geometry.copyPoints(polyline);
	Transformation.transform( displayingContext.getTransformationMatrix() , transformedPolyline);
	// 5 is the corner rounding passed for each bend of the path.
	DrawingKit.displayRoundedConnection(gc, transformedPolyline,5f);
} // end of method display

	 public void getBounds(float[] boundingRectangle,
			DisplayingContext displayingContext) {
		 Geometry.computeBoundingRectangle(polyline, boundingRectangle);
		 //
		 Geometry.expandRectangle(boundingRectangle,4f,4f);;
	}

	

}
