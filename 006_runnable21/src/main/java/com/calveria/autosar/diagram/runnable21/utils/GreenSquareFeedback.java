/*
 * Marks the runnable or inter-runnable variable it was built for with the green squares drawn by
 * the inherited drawFeedbackObjects. Each constructor sets only one of the two element fields, and
 * display and getBounds branch on which one is set. A runnable gets one rectangle pulled 8 units
 * inside its bounds. A split IRV gets one rectangle per visible connector's split rectangle, and
 * an unsplit IRV gets its own rectangle.
 */
package com.calveria.autosar.diagram.runnable21.utils;

import com.calveria.autosar.diagram.emf.diagram.util.ABGreenSquareFeedback;
import com.calveria.autosar.diagram.runnable21.elements.InterRunnableVariableElement;
import com.calveria.autosar.diagram.runnable21.elements.OneWayConnectorElement;
import com.calveria.autosar.diagram.runnable21.elements.RunnableElement;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.GC;

/**
 * This class is used to draw the green square marks around a runnable or IRV element.
 */
public class GreenSquareFeedback extends ABGreenSquareFeedback {

    /**
     * Set only by the runnable constructor; when non-null it takes precedence over the IRV in
     * display.
     */
    private RunnableElement runnableElement = null;

    /**
     * Set only by the IRV constructor.
     */
    private InterRunnableVariableElement irvElement = null;

    public GreenSquareFeedback( RunnableElement runnableElement ) {
        this.runnableElement = runnableElement;
    }

    public GreenSquareFeedback( InterRunnableVariableElement irvElement ) {
        this.irvElement = irvElement;
    }

    @Override
    public void display( GC gc, DisplayingContext context ) {
        float[] rect = new float[4];
        if( runnableElement != null ) {
            runnableElement.getBounds( rect, context );
            // The negative expansion shrinks the box by 8 on each axis, so the marks sit inside
            // the runnable's outline.
            Geometry.expandRectangle( rect, -8, -8 );
            drawFeedbackObjects( gc, context, rect );
        } else if( irvElement == null ) {
            return;
        } else if( irvElement.isSplit() ) {
            // A split IRV is drawn once per connection: each visible connector gets its own set of
            // marks around its split rectangle, and hidden connectors are skipped.
            for( OneWayConnectorElement con : irvElement.getConnectionsElements() ) {
                if( con.isVisible() ) {
                    drawFeedbackObjects( gc, context, con.getSplitIRVRectangle() );
                }
            }
        } else {
            Geometry.copyPoints( irvElement.getRectangle(), rect );
            drawFeedbackObjects( gc, context, rect );
        }
    }

    /**
     * Fills rect with the area the marks cover; both IRV paths grow the result by 4 on each axis.
     */
    @Override
    public void getBounds( float[] rect, DisplayingContext context ) {
        if( runnableElement != null ) {
            runnableElement.getBounds( rect, context );
        }
        if( irvElement != null ) {
            if( irvElement.isSplit() ) {
                for( OneWayConnectorElement con : irvElement.getConnectionsElements() ) {
                    if( con.isVisible() ) {
                        // Each visible connector's split rectangle is merged into rect, which then
                        // grows by 4 before the next connector is merged.
                        Geometry.rectangleMergeWithRectangle( rect, con.getSplitIRVRectangle() );
                        Geometry.expandRectangle( rect, 4f, 4f );
                    }
                }
            } else {
                irvElement.getBounds( rect, context );
                Geometry.expandRectangle( rect, 4f, 4f );
            }
        }
    }
}
