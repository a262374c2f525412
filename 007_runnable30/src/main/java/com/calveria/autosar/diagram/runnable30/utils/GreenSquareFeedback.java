/*
 * Green highlight shown around one runnable or one IRV, whichever was passed to the constructor.
 * For a runnable, the feedback uses the runnable's bounds expanded by -8. For an IRV drawn as
 * split pieces, one square is drawn for each visible connector's split rectangle, and the reported
 * bounds merge those rectangles. Otherwise the IRV's own rectangle or bounds are used.
 */
package com.calveria.autosar.diagram.runnable30.utils;

import com.calveria.autosar.diagram.emf.diagram.util.ABGreenSquareFeedback;
import com.calveria.autosar.diagram.runnable30.elements.InterRunnableVariableElement;
import com.calveria.autosar.diagram.runnable30.elements.OneWayConnectorElement;
import com.calveria.autosar.diagram.runnable30.elements.RunnableElement;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.GC;

/**
 * Green square feedback drawn around a runnable or an IRV.
 */
public class GreenSquareFeedback extends ABGreenSquareFeedback {

	/**
	 * Each constructor sets only one of these two fields, so at most one is non-null; display and
	 * getBounds check the runnable first.
	 */
	private RunnableElement runnableElement = null;
	private InterRunnableVariableElement irvElement = null;

	
	public GreenSquareFeedback(RunnableElement runnableElement) {
		super();
		this.runnableElement = runnableElement;
	}

	public GreenSquareFeedback(InterRunnableVariableElement irvElement) {
		super();
		this.irvElement = irvElement;
	}
	
	@Override
	public void display(GC gc, DisplayingContext context) {
		float[] rect = new float[4];
		
		if(runnableElement != null){
			
			runnableElement.getBounds(rect, context);
			// Negative amounts passed to expandRectangle, so the feedback does not use the
			// runnable's full bounds.
			Geometry.expandRectangle(rect, -8, -8);
			drawFeedbackObjects(gc, context, rect);
			
		}else if(irvElement != null){
			
			// A split IRV has no single rectangle; each visible connector supplies its own piece,
			// and hidden connectors get no square.
			if(irvElement.isSplit()){
				for(OneWayConnectorElement con : irvElement.getConnectionsElements()){
					if(con.isVisible()){
						drawFeedbackObjects(gc, context, con.getSplitIRVRectangle());
					}
				}
				return;
			}else{
				// Works on a copy in the local array instead of handing the element's own
				// rectangle array to the drawing code.
				Geometry.copyPoints(irvElement.getRectangle(), rect);
				drawFeedbackObjects(gc, context, rect);
			}
		}
	}

	@Override
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		// For a runnable, no margin is added to its bounds here, unlike the IRV cases.
		if(runnableElement != null){
			runnableElement.getBounds(boundingRectangle, context);
		}
		
		if(irvElement != null){
			if(irvElement.isSplit()){
				// Merging starts from whatever boundingRectangle already holds, and the 4-unit
				// expansion runs once per visible connector. With two visible connectors, the
				// earlier part is therefore widened twice.
				for(OneWayConnectorElement con : irvElement.getConnectionsElements()){
					if(con.isVisible()){
						Geometry.rectangleMergeWithRectangle(boundingRectangle, con.getSplitIRVRectangle());
						Geometry.expandRectangle(boundingRectangle, 4, 4);
					}
				}
			}else{
				irvElement.getBounds(boundingRectangle, context);
				Geometry.expandRectangle(boundingRectangle, 4, 4);
			}
		}
	}
	
}
