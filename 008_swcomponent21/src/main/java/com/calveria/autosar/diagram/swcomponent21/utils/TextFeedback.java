/*
 * A dashed outline drawn around a rectangle given in diagram coordinates as {x1, y1, x2, y2}.
 * display maps both corners to the screen on every call, and getBounds returns the rectangle
 * unchanged.
 */
package com.calveria.autosar.diagram.swcomponent21.utils;

import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

public class TextFeedback implements Displayable{
	protected float[] rectangle;
	protected float screenOffsetX;
	protected float screenOffsetY;
	protected float screenWidth;
	protected float screenHeight;

	public TextFeedback(float[] boundRect) {
		// Keeps the caller's array itself, so later changes to that array move the outline.
		rectangle = boundRect;
		this.screenWidth = 7;
		this.screenHeight = 7;
		this.screenOffsetX = 0;
		this.screenOffsetY = 0;
	}
	/* (non-Javadoc)
	 * @see com.calveria.swt.diagrams.Displayable#display(com.calveria.swt.graphics.GC, com.calveria.swt.diagrams.DisplayingContext)
	 */
	public void display(GC gc, DisplayingContext context) {
		float sx1 = Transformation.transformX(context.getTransformationMatrix(), rectangle[0], rectangle[1]) + screenOffsetX;
		float sy1 = Transformation.transformY(context.getTransformationMatrix(), rectangle[0], rectangle[1]) + screenOffsetY;
		float sx2 = Transformation.transformX(context.getTransformationMatrix(), rectangle[2], rectangle[3]) + screenOffsetX;
		float sy2 = Transformation.transformY(context.getTransformationMatrix(), rectangle[2], rectangle[3]) + screenOffsetY;
		gc.setLineWidth(1);
		gc.setLineDash(new int[]{ 5, 3 });
		// The int casts truncate: sx1 = 10.7 and sx2 = 50.2 give x 10 and width 39.
		gc.drawRectangle((int)sx1, (int)sy1, (int)(sx2-sx1), (int)(sy2-sy1));
		// Resets the dash so later drawing with the same gc is solid.
		gc.setLineDash(null);
	}

	/* (non-Javadoc)
	 * @see com.calveria.swt.diagrams.Displayable#getBounds(float[], com.calveria.swt.diagrams.DisplayingContext)
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		Geometry.copyPoints(rectangle, boundingRectangle);	
	}
}
