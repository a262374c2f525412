/*
 * Draggable handle of fixed screen size, drawn as an icon, that starts a variable-access drag
 * between a runnable and an IRV. The constructor chooses the icon and tooltip from the owning
 * element's type. Bounds are converted from screen pixels into model units with the context's
 * inverse transform, so the handle keeps the same on-screen size at any zoom. Drawing maps the
 * model position to the screen and centres the image there.
 */
package com.calveria.autosar.diagram.runnable30.utils;

import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.runnable30.elements.RunnableElement;
import com.calveria.swt.SwtResources;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

/**
 * DragConnectorFeedback
 * Used to represent a handle which is dragged between a Runnable and an IRV to create a variable access
 */
public class DragConnectorFeedback extends Handle.Stub implements Handle, Displayable {
	
	/**
	 * Handle type code stored in type, so handle handlers can recognise this handle.
	 */
	public static final int DRAG_CONNECTOR = 300;
	
	protected SwtResources resources;

	private String imageSrc = "/icons/IRV_Written.gif"; 
	
	/**
	 * Constructs a new <code>DragConnectorFeedback</code> which belongs to
	 * <code>element</code> and is located at <code>point</code>.
	 */
	public DragConnectorFeedback(ABElement<?> element, float[] point) {
		// Images come from the shared MySwtResources instance, which loads them from this plugin
		// first.
		resources = SwtResources.getSharedInstance (MySwtResources.class);
		
		this.element = element;
		this.type = DRAG_CONNECTOR;
		this.index = 0;
		this.x = point[0];
		this.y = point[1];
		// Size in screen pixels; the bounds and drawing code both centre on x and y using half of
		// it.
		this.screenWidth = 12;
		this.screenHeight = 12;
		this.screenOffsetX = 11f;
		this.screenOffsetY = 11f;
		// Runnables get the write icon and tooltip, which are the defaults; any other element gets
		// the read icon.
		if(element instanceof RunnableElement){
			this.toolTipText = "Drag this into IRV to create Write Variable"; //$NON-NLS-1$
		}else{
			this.imageSrc = "/icons/IRV_Read.gif"; //$NON-NLS-1$
			this.toolTipText = "Drag this into Runnable to create Read Variable"; //$NON-NLS-1$
		}
	}
	
	/**
	 * Fills boundingRectangle as minX, minY, maxX, maxY in model units. With a zoom of 2, the
	 * 12-pixel width becomes 6 units, so x = 100 gives 97 to 103.
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		float[] transformation = context.getTransformationMatrix();

		float width = Transformation.vectorInverseTransformX(
				transformation, screenWidth, 0);
		float height = Transformation.vectorInverseTransformY(
				transformation, 0, screenHeight);

		boundingRectangle[0] = x - width / 2;
		boundingRectangle[1] = y - height / 2;
		boundingRectangle[2] = boundingRectangle[0] + width;
		boundingRectangle[3] = boundingRectangle[1] + height;
	}
	
	public void display(GC gc, DisplayingContext context) {
		float sx = Transformation.transformX(context.getTransformationMatrix(),
				x, y);
		float sy = Transformation.transformY(context.getTransformationMatrix(),
				x, y);
		// Offsetting by half the screen size centres the image on the transformed point.
		gc.drawImage(resources.getImage(imageSrc),
				Math.round(sx - screenWidth / 2), Math.round(sy - screenHeight / 2));
	}
}
