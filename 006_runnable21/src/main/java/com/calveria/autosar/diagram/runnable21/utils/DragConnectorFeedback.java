/*
 * Draws a 12-by-12 pixel icon at a fixed model point as the handle from which a new connection is
 * dragged. The icon and tooltip depend on the owning element: a runnable offers a write variable,
 * and any other element offers a read variable. getBounds turns the fixed pixel size back into
 * model units, so the hit area keeps the same screen size at every zoom. display centres the icon
 * on the transformed point.
 */
package com.calveria.autosar.diagram.runnable21.utils;

import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.runnable21.elements.RunnableElement;
import com.calveria.swt.SwtResources;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

/**
 * The Connector used to drag/drop the create connection 
 */
public class DragConnectorFeedback extends Handle.Stub implements Handle, Displayable {

    /** The handle type */
    public static final int DRAG_CONNECTOR = 300;

    /** The image file name */
    private String imageSrc = "/icons/IRV_Written.gif"; //$NON-NLS-1$

    /**
     * Shared resource instance from which display fetches the icon image.
     */
    protected SwtResources resources;

    /**
     * The constructor
     * @param element the element owning this handle
     * @param point the position of the handle
     */
    public DragConnectorFeedback( ABElement<?> element, float[] point ) {
        resources = SwtResources.getSharedInstance( MySwtResources.class );
        this.element = element;
        /** The type of this element is going to be drag */
        type = DRAG_CONNECTOR;
        index = 0;
        // Only the first two entries of point are read, as model x and y.
        x = point[0];
        y = point[1];
        screenWidth = 12;
        screenHeight = 12;
        screenOffsetX = 11;
        screenOffsetY = 11;
        // The branch picks the drag direction: from a runnable the user drags into an IRV to
        // create a write, and from anything else into a runnable to create a read.
        if( element instanceof RunnableElement ) {
            toolTipText = "Drag this into IRV to create Write Variable";
        } else {
            imageSrc = "/icons/IRV_Read.gif";
            toolTipText = "Drag this into Runnable to create Read Variable";
        }
    }

    /** 
     * Get the bounding rectangle
     */
    @Override
    public void getBounds( float[] rect, DisplayingContext context ) {
        float[] m = context.getTransformationMatrix();
        // Converts the fixed pixel size into model units. For example, at a zoom where one model
        // unit spans two pixels, the 12-pixel icon covers 6 units, so with x = 100 the bounds run
        // from 97 to 103.
        float pixelWidth = Transformation.vectorInverseTransformX( m, screenWidth, 0 );
        float pixelHeight = Transformation.vectorInverseTransformY( m, 0, screenHeight );
        rect[0] = (float)x - pixelWidth / 2;
        rect[1] = (float)y - pixelHeight / 2;
        rect[2] = rect[0] + pixelWidth;
        rect[3] = rect[1] + pixelHeight;
    }

    @Override
    public void display( GC gc, DisplayingContext context ) {
        // Moves the model point to screen pixels; subtracting half the size places the top-left
        // corner so the icon's centre lands on the point, e.g. a point at pixel (50, 40) draws
        // from (44, 34).
        float px = Transformation.transformX( context.getTransformationMatrix(), x, y );
        float py = Transformation.transformY( context.getTransformationMatrix(), x, y );

        gc.drawImage( resources.getImage( imageSrc ), Math.round( px - screenWidth / 2 ),
            Math.round( py - screenHeight / 2 ) );
    }
}
