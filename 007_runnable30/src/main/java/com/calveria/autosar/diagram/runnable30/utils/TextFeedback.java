/*
 * Dashed rectangle drawn around a text area given in model coordinates. Display maps the two
 * corners to screen space and draws a one-pixel line with a 5-on, 3-off dash, then clears the
 * dash. The bounds reported are the model rectangle itself.
 */
package com.calveria.autosar.diagram.runnable30.utils;

import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

/**
 * Text feedback element.
 */
public class TextFeedback implements Displayable {

	protected float[] rectangle;
	
	
	/** in screen pixels */
	protected float screenOffsetX;
	/** in screen pixels */
	protected float screenOffsetY;
	/** in screen pixels */
	protected float screenWidth;
	/** in screen pixels */
	protected float screenHeight;
	
	/**
	 * Constructor
	 */
	public TextFeedback(float[] boundRect) {
		// The caller's array is kept, not copied, so later changes to it move the feedback.
		this.rectangle = boundRect;
		this.screenWidth = 7;
		this.screenHeight = 7;
		this.screenOffsetX = 0;
		this.screenOffsetY = 0;
	}
	
	public void display(GC gc, DisplayingContext context) {
		// Corners are mapped separately, so width and height are the screen-space differences
		// after zoom; the int casts truncate.
		float sX = Transformation.transformX(context.getTransformationMatrix(),
				rectangle[0], rectangle[1]) + screenOffsetX;
		float sY = Transformation.transformY(context.getTransformationMatrix(),
				rectangle[0], rectangle[1]) + screenOffsetY;
		float eX = Transformation.transformX(context.getTransformationMatrix(),
				rectangle[2], rectangle[3]) + screenOffsetX;
		float eY = Transformation.transformY(context.getTransformationMatrix(),
				rectangle[2], rectangle[3]) + screenOffsetY;

		gc.setLineWidth(1);
		gc.setLineDash(new int[]{5,3});
		gc.drawRectangle((int)sX, (int)sY, (int)(eX - sX), (int)(eY - sY));
		// Clearing the dash stops later drawing on the same GC from inheriting it.
		gc.setLineDash(null);
	}

	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		// Copies minX, minY, maxX, maxY into the caller's array without any screen-pixel margin.
		Geometry.copyPoints(rectangle, boundingRectangle);
	}
}
