/*
 * Handle of type DRAG_CONNECTOR, drawn as a 16x16 "add" icon centred on a model point. Its bounds
 * are worked out from that screen size, so the icon keeps the same pixel size at any zoom. The
 * tooltip invites dragging a connector from the owning element.
 */
package com.calveria.autosar.diagram.topology21.utils;

import com.calveria.swt.SwtResources;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

public class DragConnectorFeedback extends Handle.Stub implements Handle, Displayable{
	public static final int DRAG_CONNECTOR = 300;
	
	public final float[] deltaTransfo = {5,0,0,5,0,0};
	public final float[] imageSizeTransfo = {16,0,0,16,0,0};
	protected SwtResources resources = SwtResources.getSharedInstance(MySwtResources.class);
	
	/**
	 * point must hold at least two values, read as model x and y; the icon is offset 15 pixels on
	 * each axis.
	 */
	public DragConnectorFeedback(Element element, float[] point)
	{
		this.element = element;	
		this.type = DRAG_CONNECTOR;
		this.index = 0;
		this.x = point[0];
		this.y = point[1];
		this.screenWidth = 16;
		this.screenHeight = 16;
		this.screenOffsetX = 15;
		this.screenOffsetY = 15;
		this.toolTipText = "Drag a connector from this element";
	}

	@Override
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		// Converts the fixed pixel size into model units; e.g. at zoom 2, 16 pixels become 8
		// units, so the rectangle spans x-4 to x+4.
		float[] mat = context.getTransformationMatrix();
		float width = Transformation.vectorInverseTransformX(mat, screenWidth, 0f);
		float height= Transformation.vectorInverseTransformY(mat, 0f, screenHeight);
		boundingRectangle[0] = x - width/2f;
		boundingRectangle[1] = y - height/2f;
		boundingRectangle[2] = boundingRectangle[0]+width;
		boundingRectangle[3] = boundingRectangle[1]+height;		

	}

	@Override
	public void display(GC gc, DisplayingContext context) {
		// The centre is mapped to screen space, then the image is placed half its size up and left
		// so it sits centred.
		float sx = Transformation.transformX(context.getTransformationMatrix(), x, y);
		float sy = Transformation.transformY(context.getTransformationMatrix(), x, y);
		gc.drawImage(resources.getImage("/icons/add.png"), Math.round(sx-screenWidth/2f), Math.round(sy-screenHeight/2f));
	}

}
