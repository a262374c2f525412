/*
 * Draws a small square selection mark centred on a model point of an element, filled when that
 * element is the context's primary selection and outlined otherwise. The point stays in model
 * coordinates and is moved to screen pixels on each display, while the square keeps a fixed size
 * of 7 by 7 pixels at every zoom. getBounds turns that pixel size back into model units.
 * createRectangleFeedbacks places one mark at each corner of a rectangle.
 */
package com.calveria.autosar.diagram.runnable21.utils;

import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

import java.util.List;

/**
 * Feedback element indicating the selected element
 */
public class SimpleFeedback implements Displayable {

    /**
     * Element the mark belongs to; it is compared by reference with the primary selection to
     * choose filled or outlined drawing.
     */
    protected Element element;

    /** Coordinate of the feedback mark */
    protected float x;
    protected float y;

    /**
     * Pixel shift applied after the point is transformed; the constructor sets it to zero.
     */
    protected float screenOffsetX;
    protected float screenOffsetY;
    /**
     * Size of the square in screen pixels, independent of zoom.
     */
    protected float screenWidth;
    protected float screenHeight;

    public SimpleFeedback( Element element, float x, float y ) {
        this.element = element;
        this.x = x;
        this.y = y;
        screenWidth = 7;
        screenHeight = 7;
        screenOffsetX = 0;
        screenOffsetY = 0;
    }

    @Override
    public void display( GC gc, DisplayingContext context ) {
        float px = Transformation.transformX( context.getTransformationMatrix(), x, y ) + screenOffsetX;
        float py = Transformation.transformY( context.getTransformationMatrix(), x, y ) + screenOffsetY;
        // Identity comparison: only the very same object as the primary selection gets the filled
        // square.
        boolean primary = element == context.getPrimarySelection();
        if( primary ) {
            gc.setBackground( context.getResources().handleColor );
            // The top-left corner is half the size back from the centre, e.g. a centre at pixel
            // (20, 30) rounds 16.5 and 26.5 to a corner of (17, 27).
            gc.fillRectangle( Math.round( px - screenWidth / 2 ), Math.round( py - screenHeight / 2 ),
                Math.round( screenWidth ), Math.round( screenHeight ) );
        } else {
            gc.setForeground( context.getResources().handleColor );
            gc.setLineWidth( 1 );
            gc.drawRectangle( Math.round( px - screenWidth / 2 ), Math.round( py - screenHeight / 2 ),
                Math.round( screenWidth ) - 1, Math.round( screenWidth ) - 1 );
        }
    }

    @Override
    public void getBounds( float[] rect, DisplayingContext context ) {
        float[] m = context.getTransformationMatrix();
        // Pixel size and offset are converted to model units, so the hit area matches the drawn
        // square at the current zoom, centred on (x, y).
        float pixelWidth = Transformation.vectorInverseTransformX( m, screenWidth, 0 );
        float pixelHeight = Transformation.vectorInverseTransformY( m, 0, screenHeight );
        rect[0] = (float)x + Transformation.vectorInverseTransformX( m, screenOffsetX, 0 ) - pixelWidth / 2;
        rect[1] = (float)y + Transformation.vectorInverseTransformX( m, screenOffsetY, 0 ) - pixelHeight / 2;
        rect[2] = rect[0] + pixelWidth;
        rect[3] = rect[1] + pixelHeight;
    }

    /**
     * Adds a feedback mark at each corner of the rectangle.
     * @param element the element the feedbacks belong to
     * @param rectangle the context rectangle of the element
     * @param feedbacks the list receiving the feedbacks
     */
    public static void createRectangleFeedbacks( Element element, float[] rectangle, List< ? super Displayable> feedbacks ) {
        // Reading rectangle as {x1, y1, x2, y2}, corners are added in the order (x2, y1), (x2,
        // y2), (x1, y2), (x1, y1); e.g. {0, 0, 10, 20} gives marks at (10, 0), (10, 20), (0, 20)
        // and (0, 0).
        feedbacks.add( new SimpleFeedback( element, rectangle[2], rectangle[1] ) );
        feedbacks.add( new SimpleFeedback( element, rectangle[2], rectangle[3] ) );
        feedbacks.add( new SimpleFeedback( element, rectangle[0], rectangle[3] ) );
        feedbacks.add( new SimpleFeedback( element, rectangle[0], rectangle[1] ) );
    }
}
