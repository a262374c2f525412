/*
 * Shows a green-square selection feedback for one ABElement. display copies the element's points
 * into a four-value array and passes it to the inherited drawFeedbackObjects. getBounds starts
 * from the element's bounds and enlarges them.
 */
package com.calveria.autosar.diagram.topology30.utils;

import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABGreenSquareFeedback;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.GC;

public class GreenSquareFeedback extends ABGreenSquareFeedback
{
	private ABElement<SElement> element = null;
	
	public GreenSquareFeedback(ABElement<SElement> ele)
	{
		super();
		element = ele;
	}
	public void display(GC gc, DisplayingContext displayingContext)
	{
		// With a null element nothing is drawn, and getBounds leaves the caller's array unchanged.
		if(element != null)
		{
			float[] rect = new float[4];
			Geometry.copyPoints(element.getPoints(), rect);
			drawFeedbackObjects(gc, displayingContext, rect);
		}
	}

	public void getBounds(float[] boundingRectangle, DisplayingContext displayingContext)
	{
		if(element != null)
		{
			element.getBounds(boundingRectangle, displayingContext);
			// Enlarges the rectangle by 4 and 4 so the reported area reaches beyond the element's
			// own bounds.
			Geometry.expandRectangle(boundingRectangle, 4, 4);
		}
	}

}
