/*
 * Provides a drag-connector handle drawn as a 16×16 "add" icon centred on a point in diagram
 * coordinates. The constructor fills the inherited handle fields: owner element, handle type,
 * position, pixel size and tooltip. display maps the position to screen coordinates and centres
 * the icon there. getBounds converts the fixed 16-pixel size back into diagram units, so the
 * handle keeps the same size on screen at any zoom.
 */
package com.calveria.autosar.diagram.topology30.utils;

import com.calveria.swt.SwtResources;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

public class DragConnectorFeedback extends Handle.Stub implements Handle, Displayable
{
	/**
	 * Handle type value that identifies this feedback.
	 */
	public static final int DRAG_CONNECTOR = 300;

	/**
	 * Transformation matrix (in screen coordinates) used by drag connector feedback.
	 */
	public final float[] deltaTransfo = new float[]{5, 0, 0, 5, 0, 0};

	/**
	 * Transformation matrix (in screen coordinates) used by image drawn by drag connector feedback.
	 */
	public final float[] imageSizeTransfo = new float[]{16, 0, 0, 16, 0, 0};

	/**
	 * The {@link SwtResources} instance.
	 */
	protected SwtResources resources;

	/**
	 * Constructor.
	 * 
	 * @param element
	 *            The source element.
	 * @param point
	 *            The position of the feedback.
	 */
	public DragConnectorFeedback(Element element, float[] point)
	{
		super();
		// The point array must hold at least two values: x at index 0 and y at index 1.
		this.element = element;
		type = DRAG_CONNECTOR;
		index = 0;
		x = point[0];
		y = point[1];
		// Takes the shared resource instance keyed by MySwtResources, which supplies the icon
		// image.
		resources = SwtResources.getSharedInstance(MySwtResources.class);
		screenWidth = 16;
		screenHeight = 16;
		// The offsets are one less than the size, so both are 15.
		screenOffsetX = screenWidth - 1;
		screenOffsetY = screenHeight - 1;
		toolTipText = "Drag a connector from this element";
	}

	public void display(GC gc, DisplayingContext displayingContext)
	{
		float sx = Transformation.transformX(displayingContext.getTransformationMatrix(), x, y);
		float sy = Transformation.transformY(displayingContext.getTransformationMatrix(), x, y);
		// Moves the image back by half its size so it is centred. For example, a point that maps
		// to screen (100, 50) draws the image at (92, 42).
		gc.drawImage(resources.getImage("/icons/add.png"), Math.round(sx - screenWidth / 2), Math.round(sy -
				screenHeight / 2));
	}

	public void getBounds(float[] boundingRectangle, DisplayingContext displayingContext)
	{
		float[] transformationMatrix = displayingContext.getTransformationMatrix();
		// Turns the 16-pixel size into diagram units; at a scale of 2 this gives 8, so the
		// rectangle spans x − 4 to x + 4.
		float width = Transformation.vectorInverseTransformX(transformationMatrix, screenWidth, 0);
		float height = Transformation.vectorInverseTransformY(transformationMatrix, 0, screenHeight);
		// Fills the array as left, top, right, bottom.
		boundingRectangle[0] = x - width / 2;
		boundingRectangle[1] = y - height / 2;
		boundingRectangle[2] = boundingRectangle[0] + width;
		boundingRectangle[3] = boundingRectangle[1] + height;
	}

}
