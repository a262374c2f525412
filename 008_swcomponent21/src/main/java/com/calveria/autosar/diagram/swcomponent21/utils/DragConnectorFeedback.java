/*
 * A 12-by-12-pixel drag handle drawn as an icon centred on a diagram point. An owner that is a
 * ComponentTypeElement gets the PPort image and its tooltip, and any other owner gets the RPort
 * image and the other tooltip. The size is fixed in screen pixels. getBounds therefore maps it
 * back into diagram units through the context's transformation on every call, and display maps the
 * point to the screen before centring the image on it.
 */
package com.calveria.autosar.diagram.swcomponent21.utils;

import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.swcomponent21.elements.ComponentTypeElement;
import com.calveria.swt.SwtResources;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

public class DragConnectorFeedback extends Handle.Stub implements Handle,
		Displayable {
	/**
	 * Handle type id; the constructor writes the same value, 300, into type.
	 */
	public static final int DRAG_CONNECTOR = 300;
	protected SwtResources resources;
	private String imageSrc = "/icons/PPort.gif";

	public DragConnectorFeedback(ABElement<?> element, float[] point) {
		this.resources = SwtResources
				.getSharedInstance(MySwtResources.class);

		this.element = element;
		this.type = 300;
		this.index = 0;

		// point must hold at least two entries, the diagram x and y.
		this.x = point[0];
		this.y = point[1];

		this.screenWidth = 12.0F;
		this.screenHeight = 12.0F;
		this.screenOffsetX = 11.0F;
		this.screenOffsetY = 11.0F;
		if ((element instanceof ComponentTypeElement))
			this.toolTipText = "Drag this into PortInterface element to make Provided Port";
		else {
			this.imageSrc = "/icons/RPort.gif";
			this.toolTipText = "Drag this into ComponentType element to make Required Port";
		}
	}

	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		float[] transformation = context.getTransformationMatrix();
		float width = Transformation.vectorInverseTransformX(transformation,
				this.screenWidth, 0.0F);
		float height = Transformation.vectorInverseTransformY(transformation,
				0.0F, this.screenHeight);

		// Centres the box on (x, y): with x = 100 and a 12-pixel width that maps to 6 diagram
		// units, the box spans 97 to 103.
		boundingRectangle[0] = (this.x - width / 2.0F);
		boundingRectangle[1] = (this.y - height / 2.0F);
		boundingRectangle[2] = (boundingRectangle[0] + width);
		boundingRectangle[3] = (boundingRectangle[1] + height);
	}

	public void display(GC gc, DisplayingContext context) {
		float sx = Transformation.transformX(context.getTransformationMatrix(),
				this.x, this.y);
		float sy = Transformation.transformY(context.getTransformationMatrix(),
				this.x, this.y);

		// The image's top-left corner sits half the screen size up and left of the point; for
		// example sx = 50.4 gives 44.4, which is drawn at 44.
		gc.drawImage(this.resources.getImage(this.imageSrc), Math.round(sx
				- this.screenWidth / 2.0F), Math.round(sy
				- this.screenHeight / 2.0F));
	}
}
