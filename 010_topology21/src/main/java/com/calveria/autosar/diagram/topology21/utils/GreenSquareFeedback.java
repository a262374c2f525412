/*
 * Feedback square tied to one ABElement, drawn from the element's points, with bounds that are the
 * element's bounds grown by 4 in each direction. With a null element nothing is drawn and the
 * bounds array is left as given.
 */
package com.calveria.autosar.diagram.topology21.utils;

import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABGreenSquareFeedback;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.GC;

public class GreenSquareFeedback extends ABGreenSquareFeedback {
	private ABElement<SElement> element = null;
	
	public GreenSquareFeedback(ABElement<SElement> ele)
	{
		element = ele;		
	}
	
	@Override
	public void display(GC gc, DisplayingContext context)
	{
		if(null != element)
		{
			// Four floats are filled from the element's points to give the rectangle handed to
			// drawFeedbackObjects.
			float[] rect = new float[4];
			Geometry.copyPoints(element.getPoints(), rect);
			drawFeedbackObjects(gc,context, rect);
		}
	}

	@Override
	public void getBounds(float[] boundingRectangle,
			DisplayingContext context) {
		if(null != element)		{
			element.getBounds(boundingRectangle, context);
			Geometry.expandRectangle(boundingRectangle, 4, 4);
		}	
	}

}
