/*
 * Outlines a rectangle in a given color as a diagram highlight, with a line width and corner curve
 * that default to 4 and 3. The two shorter constructors forward to the full one with those
 * defaults. display copies the rectangle, maps it through the context's transformation and draws
 * it square when curve is 0 or rounded otherwise. getBounds takes the untransformed rectangle and
 * widens it by the line width so the thick outline is covered.
 */
package com.calveria.autosar.diagram.commons;

import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import org.eclipse.swt.graphics.RGB;

public class ConnectorPointHighlight implements Displayable{
	
	protected float [] rectangle;
	protected RGB color;
	protected int lineWidth;
	protected float curve;
	
	
	
	
	/**
	 * @param rectangle
	 * @param color
	 */
	public ConnectorPointHighlight(float[] rectangle, RGB color) {
		// Defaults: 4-pixel line and curve 3, which gives rounded corners.
		this(rectangle,color,4,3f);
		
	}
	
	/**
	 * @param rectangle
	 * @param color
	 * @param lineWidth 
	 */
	public ConnectorPointHighlight(float[] rectangle, RGB color,int lineWidth) {
		this(rectangle,color,lineWidth,3f);
		
	}

	
	
	/**
	 * Create a ConnectorPointHighlight
	 * @param rectangle
	 * @param color
	 */
	public ConnectorPointHighlight(float[] rectangle, RGB color, int lineWidth, float curve) {
		this.rectangle = rectangle;
		this.color = color;
		this.lineWidth=lineWidth;
		this.curve=curve;
		
	}
	

	/* (non-Javadoc)
	 * @see com.calveria.swt.diagrams.Displayable#display(com.calveria.swt.graphics.GC, com.calveria.swt.diagrams.DisplayingContext)
	 */
	public void display( GC gc, DisplayingContext displayingContext ) {
		gc.setForeground(displayingContext.getResources().getColor(color));
		gc.setLineWidth(lineWidth);
		//
		float transformedRectangle[]=Geometry.copyPoints(rectangle);
		Transformation.transform( displayingContext.getTransformationMatrix() , transformedRectangle);
		// Only an exact 0 curve draws square corners; any other value, including negatives, takes
		// the rounded branch.
		if (curve==0f){
			DrawingKit.drawRectangle(gc, transformedRectangle, true);
		}else{
		// ROUND RECTANGLE
			DrawingKit.drawRoundRectangle(gc, transformedRectangle,curve,curve,true);
		}
			
	} // end of method display

	public void getBounds(float[] boundingRectangle,
			DisplayingContext displayingContext) {
		 Geometry.computeBoundingRectangle(rectangle, boundingRectangle);
		 //
		 Geometry.expandRectangle(boundingRectangle,lineWidth,lineWidth);;

	}

}


// END OF FILE
