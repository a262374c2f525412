/*
 * Green-square selection feedback for one element. display draws the inherited feedback markers
 * over the element's points. getBounds reports the element's bounds grown by 4 in x and y, so the
 * markers lie inside the repainted area. With a null element both methods do nothing and leave
 * boundingRectangle as it was passed.
 */
package com.calveria.autosar.diagram.swcomponent21.utils;

import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABGreenSquareFeedback;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.GC;

public class GreenSquareFeedback extends ABGreenSquareFeedback {
	private ABElement<SElement> element = null;

	public GreenSquareFeedback(ABElement<SElement> ele) {
		this.element = ele;
	}

	public void display(GC gc, DisplayingContext context) {
		if (this.element != null) {
			float[] rect = new float[4];
			Geometry.copyPoints(this.element.getPoints(), rect);
			drawFeedbackObjects(gc, context, rect);
		}
	}

	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		if (this.element != null) {
			this.element.getBounds(boundingRectangle, context);
			Geometry.expandRectangle(boundingRectangle, 4.0F, 4.0F);
		}
	}
}
