/*
 * A small square marker of fixed screen size (7 pixels) at a diagram point. It is filled with the
 * context's handle colour when its element is the primary selection, and only outlined otherwise.
 * createRectangleFeedbacks puts one marker at each corner of a rectangle. getBounds turns the
 * screen size and offset back into diagram units, so the hit and repaint area keeps the same
 * on-screen size at any zoom.
 */
package com.calveria.autosar.diagram.swcomponent21.utils;

import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

import java.util.List;

public class SimpleFeedback implements Displayable{
	protected Element element;
	protected float x;
	protected float y;
	/**
	 * Offsets are screen pixels added after the point is transformed; both are 0 here.
	 */
	protected float screenOffsetX;
	protected float screenOffsetY;
	protected float screenWidth;
	protected float screenHeight;

	public SimpleFeedback(Element element, float x, float y) {
		this.element = element;
		this.x = x;
		this.y = y;
		this.screenWidth = 7;
		this.screenHeight = 7;
		this.screenOffsetX = 0;
		this.screenOffsetY = 0;
	}

	public void display(GC gc, DisplayingContext context) {
		float sx = Transformation.transformX(context.getTransformationMatrix(), x, y) + screenOffsetX;
		float sy = Transformation.transformY(context.getTransformationMatrix(), x, y) + screenOffsetY;
		// Identity comparison: only this exact element object counts as the primary selection.
		boolean primary = (element == context.getPrimarySelection());
		if (primary) {
			// Example: sx = 100.2 and size 7 give a left edge of round(96.7) = 97 and a 7-pixel
			// square.
			gc.setBackground(context.getResources().handleColor);
			gc.fillRectangle(
				Math.round(sx - 0.5f * screenWidth),
				Math.round(sy - 0.5f * screenHeight),
				Math.round(screenWidth),
				Math.round(screenHeight));
		} else {
			gc.setForeground(context.getResources().handleColor);
			gc.setLineWidth(1);
			gc.drawRectangle(
				Math.round(sx - 0.5f * screenWidth),
				Math.round(sy - 0.5f * screenHeight),
				Math.round(screenWidth)-1, Math.round(screenWidth)-1);
		}
	}

	/** get the bounding rectangle of this feedback on the diagram canvas */
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		float[] transformation = context.getTransformationMatrix();
		float width = Transformation.vectorInverseTransformX(transformation, screenWidth, 0);
		float height = Transformation.vectorInverseTransformY(transformation, 0, screenHeight);
		boundingRectangle[0] = x + Transformation.vectorInverseTransformX(transformation, screenOffsetX, 0) - 0.5f * width;
		boundingRectangle[1] = y + Transformation.vectorInverseTransformX(transformation, screenOffsetY, 0) - 0.5f * height;
		boundingRectangle[2] = boundingRectangle[0] + width;
		boundingRectangle[3] = boundingRectangle[1] + height;
	}

	/**
	 * rectangle is {x1, y1, x2, y2}. Markers are added in the order (x2, y1), (x2, y2), (x1, y2),
	 * (x1, y1), all tied to the same element.
	 */
	public static void createRectangleFeedbacks(Element element, float[] rectangle,List<? super Displayable> feedbacks) {
		feedbacks.add(new SimpleFeedback(element, rectangle[2], rectangle[1]));
		feedbacks.add(new SimpleFeedback(element, rectangle[2], rectangle[3]));
		feedbacks.add(new SimpleFeedback(element, rectangle[0], rectangle[3]));
		feedbacks.add(new SimpleFeedback(element, rectangle[0], rectangle[1]));
	}

}
