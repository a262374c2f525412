/*
 * Draws a one-pixel dashed outline around a rectangle given in model coordinates, transforming its
 * two corners to screen pixels at each display. getBounds reports that same model rectangle
 * unchanged.
 */
package com.calveria.autosar.diagram.runnable21.utils;

import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

/**
 * Feedback drawing a dashed rectangle around the given bounds
 */
public class TextFeedback implements Displayable {

    /**
     * Holds the caller's own array, read as {x1, y1, x2, y2}, so later changes to that array move
     * the outline.
     */
    protected float[] rectangle;

    protected float screenOffsetX;
    protected float screenOffsetY;
    protected float screenWidth;
    protected float screenHeight;

    public TextFeedback( float[] boundRect ) {
        rectangle = boundRect;
        screenWidth = 7;
        screenHeight = 7;
        screenOffsetX = 0;
        screenOffsetY = 0;
    }

    @Override
    public void display( GC gc, DisplayingContext context ) {
        // Both corners go through the same transform and offset, so width and height are the plain
        // pixel differences.
        float px1 =
            Transformation.transformX( context.getTransformationMatrix(), rectangle[0], rectangle[1] ) + screenOffsetX;
        float py1 =
            Transformation.transformY( context.getTransformationMatrix(), rectangle[0], rectangle[1] ) + screenOffsetY;

        float px2 =
            Transformation.transformX( context.getTransformationMatrix(), rectangle[2], rectangle[3] ) + screenOffsetX;
        float py2 =
            Transformation.transformY( context.getTransformationMatrix(), rectangle[2], rectangle[3] ) + screenOffsetY;

        gc.setLineWidth( 1 );
        // The dash pattern is 5 pixels drawn, then 3 skipped.
        gc.setLineDash( new int[]{5, 3} );
        // Casting truncates toward zero rather than rounding, e.g. 10.8 becomes 10.
        gc.drawRectangle( (int)px1, (int)py1, (int)( px2 - px1 ), (int)( py2 - py1 ) );

        // Clears the dash so later drawing on the same GC is solid again.
        gc.setLineDash( null );

    }

    @Override
    public void getBounds( float[] rect, DisplayingContext context ) {
        // Copies the stored model rectangle into rect; the pixel offsets used when drawing are not
        // applied here.
        Geometry.copyPoints( rectangle, rect );
    }

}
