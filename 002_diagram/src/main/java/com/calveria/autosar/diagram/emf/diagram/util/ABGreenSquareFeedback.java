/*
 * Draws four green 7x7 squares centred on the corners of a bounds rectangle, as selection feedback
 * for subclasses that implement Displayable. feedbackBounds is read as x1, y1, x2, y2, so it needs
 * at least four entries. Each corner is mapped through the context's transformation matrix into
 * device coordinates before it is filled.
 */
package com.calveria.autosar.diagram.emf.diagram.util;

import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

import org.eclipse.swt.SWT;

public abstract class ABGreenSquareFeedback implements Displayable {

	/**
	 * Draw the feedback, use transform context to transform point.
	 * @param gc
	 * @param context
	 * @param feedbackBounds
	 */
	protected void drawFeedbackObjects(GC gc, DisplayingContext context, float[] feedbackBounds) {
		// Selection points
		float[] newpt = new float[2];

		/** Top left point. */
		newpt[0] = feedbackBounds[0];
		newpt[1] = feedbackBounds[1];
		// Both model coordinates go into each transform call, because the device x and y can each
		// depend on both of them.
		float x = Transformation.transformX(context.getTransformationMatrix(), newpt[0], newpt[1]);
		float y = Transformation.transformY(context.getTransformationMatrix(), newpt[0], newpt[1]);
		// The colours are set once here, and the three later fills reuse them.
		gc.setBackground(context.getResources().getSystemColor(SWT.COLOR_GREEN));
		gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_GREEN));
		// Subtracting half the size centres the square on the corner. For example, x = 10 gives
		// round(6.5) = 7, so pixels 7 to 13 are covered around 10.
		gc.fillRectangle(Math.round(x - 3.5f), Math.round(y - 3.5f), Math.round(7.0f), Math.round(7.0f));

		/** Left bottom point. */
		newpt[0] = feedbackBounds[0];
		newpt[1] = feedbackBounds[3];
		x = Transformation.transformX(context.getTransformationMatrix(), newpt[0], newpt[1]);
		y = Transformation.transformY(context.getTransformationMatrix(), newpt[0], newpt[1]);
		gc.fillRectangle(Math.round(x - 3.5f), Math.round(y - 3.5f), Math.round(7.0f), Math.round(7.0f));

		/** Right top point. */
		newpt[0] = feedbackBounds[2];
		newpt[1] = feedbackBounds[1];
		x = Transformation.transformX(context.getTransformationMatrix(), newpt[0], newpt[1]);
		y = Transformation.transformY(context.getTransformationMatrix(), newpt[0], newpt[1]);
		gc.fillRectangle(Math.round(x - 3.5f), Math.round(y - 3.5f), Math.round(7.0f), Math.round(7.0f));

		/** Right bottom point. */
		newpt[0] = feedbackBounds[2];
		newpt[1] = feedbackBounds[3];
		x = Transformation.transformX(context.getTransformationMatrix(), newpt[0], newpt[1]);
		y = Transformation.transformY(context.getTransformationMatrix(), newpt[0], newpt[1]);
		gc.fillRectangle(Math.round(x - 3.5f), Math.round(y - 3.5f), Math.round(7.0f), Math.round(7.0f));
	}
}
