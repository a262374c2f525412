/*
 * A handle shown on a state element that lets the user drag a new connector from that state. It
 * keeps a point in diagram coordinates and draws a 16x16 icon centred on it. Its bounds are that
 * same screen size converted into diagram units through the context's transformation, so the icon
 * and its hit area line up at any zoom.
 */
package com.calveria.autosar.diagram.modemanagers30.statemachine.elements;

import com.calveria.autosar.diagram.modemanagers30.utils.MySwtResources;
import com.calveria.swt.SwtResources;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

public class DragConnectorFeedback
	extends Handle.Stub
	implements Handle,Displayable {
	/** the handle type of create connector handle */
	public static final int DRAG_CONNECTOR=300;
	/** a local cache for a linear transformation scaling by 5 screen units */
	public final float[] deltaTransfo = new float[] { 5, 0, 0, 5, 0, 0 };
	/** a local cache for linear transformation to get image size */
	public final float[] imageSizeTransfo = new float[] { 16, 0, 0, 16, 0, 0 };
	/** cache of the needed resources */
    protected SwtResources resources = SwtResources.getSharedInstance(MySwtResources.class);

	/**
	 * The first two entries of point give the handle's diagram coordinates. The handle type is
	 * DRAG_CONNECTOR and its index is 0.
	 */
	public DragConnectorFeedback(ABStateElement element,float[] point) {
		this.element = element;
		this.type = DRAG_CONNECTOR;
		this.index = 0;
		this.x=point[0];
		this.y=point[1];
		screenWidth = 16;
		screenHeight = 16;
		screenOffsetX = 15;
		screenOffsetY = 15;
		this.toolTipText = "Drag a connector from this state";
	}

	/**
	 * The cast holds because the constructor only accepts an ABStateElement.
	 */
	public ABStateElement getABStateElement() {
		return (ABStateElement)this.element;
	}
	
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		float transformation[] = context.getTransformationMatrix();
		// Converts the fixed 16-pixel screen size into diagram units with the inverse
		// transformation, so the box stays 16 pixels on screen. For example, with a matrix scaling
		// by 2, width becomes 8.
		float width = Transformation.vectorInverseTransformX(transformation, screenWidth, 0);
		float height = Transformation.vectorInverseTransformY(transformation, 0, screenHeight);
		// bounding box of points 
		boundingRectangle[0] = x-width/2;
		boundingRectangle[1] = y-height/2;
		boundingRectangle[2] = boundingRectangle[0] + width;
		boundingRectangle[3] = boundingRectangle[1] + height;
	}
	    
	public void display(GC gc, DisplayingContext context) {
		// Maps the diagram point to screen pixels. The image is then drawn from half its screen
		// size up and to the left of that point, which centres it.
		float sx = Transformation.transformX(context.getTransformationMatrix(), x, y);
		float sy = Transformation.transformY(context.getTransformationMatrix(), x, y);

		gc.drawImage(resources.getImage("/icons/add.png"),Math.round(sx-screenWidth/2),Math.round(sy-screenHeight/2));

	}



}
