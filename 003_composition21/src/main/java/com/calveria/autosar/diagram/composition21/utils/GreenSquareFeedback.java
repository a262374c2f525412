/*
 * Draws green square feedback around a port or an in/out element and reports the screen area that
 * feedback covers. Each constructor sets only one of the two targets, and display checks the port
 * first. A split in/out element with connectors gets one square per visible connector, centred on
 * that connector's split target point. Any other in/out element gets its port rectangle grown by 3
 * on each side.
 */
package com.calveria.autosar.diagram.composition21.utils;

import com.calveria.autosar.diagram.composition21.elements.ConnectorElement;
import com.calveria.autosar.diagram.composition21.elements.InOutElement;
import com.calveria.autosar.diagram.composition21.elements.PortElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABGreenSquareFeedback;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.GC;

/**
 * 
 *When we overlap in/out port over part or component
 * 
 */
public class GreenSquareFeedback extends ABGreenSquareFeedback {

	private PortElement portElement = null;
	private InOutElement inOutElement = null;
	
	/**
	 * @param portElement
	 */
	public GreenSquareFeedback(PortElement portElement) {
		this.portElement = portElement;
	}
	
	/**
	 * @param element
	 */
	public GreenSquareFeedback(InOutElement element){
		this.inOutElement = element;
	}

	public void display(GC gc, DisplayingContext context) {
		float[] rect = new float[4];
		if(portElement!=null){
			portElement.computePortRectangle(rect);
			drawFeedbackObjects(gc, context, rect);
		}else if(inOutElement!=null){
			if(inOutElement.isSplit()&&inOutElement.getConnectionsElements().size()!=0){
				for(ConnectorElement con:inOutElement.getConnectionsElements()){
					if(con.isVisible()){
						//draw two rectangles around left and right splited point
						float[] splitPoint = con.getSplitTargetPoint();
						// The square is stored as corner coordinates [left, top, right, bottom].
						// For a split point (100, 50) it spans 100 ± INOUTELEMENT_SPLIT_HALF_WIDTH
						// horizontally and 50 ± INOUTELEMENT_SPLIT_HALF_HEIGHT vertically.
						float[] splitRect = new float[]{
								splitPoint[0] - ConfigSetting21.INOUTELEMENT_SPLIT_HALF_WIDTH,
								splitPoint[1] - ConfigSetting21.INOUTELEMENT_SPLIT_HALF_HEIGHT,
								splitPoint[0] + ConfigSetting21.INOUTELEMENT_SPLIT_HALF_WIDTH,
								splitPoint[1] + ConfigSetting21.INOUTELEMENT_SPLIT_HALF_HEIGHT};
						drawFeedbackObjects(gc, context, splitRect);
					}
				}
			}else{
				inOutElement.computePortRectangle(rect);
				Geometry.expandRectangle(rect, 3.0f, 3.0f);
				drawFeedbackObjects(gc, context, rect);
			}
		}else{
			return;
		}
	}

	/**
	 * The bounds grow by 4, beyond the 3 used when drawing, so the painted squares fit inside the
	 * reported area.
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		if(portElement!=null){
			portElement.getBounds(boundingRectangle,context);
		}
		if(inOutElement!=null){
			if(inOutElement.isSplit()&&inOutElement.getConnectionsElements().size()!=0){
				for(ConnectorElement con:inOutElement.getConnectionsElements()){
					if(con.isVisible()){
						float [] splitPoint = con.getSplitTargetPoint();
						float[] splitRect = new float[]{
								splitPoint[0] - ConfigSetting21.INOUTELEMENT_SPLIT_HALF_WIDTH,
								splitPoint[1] - ConfigSetting21.INOUTELEMENT_SPLIT_HALF_HEIGHT,
								splitPoint[0] + ConfigSetting21.INOUTELEMENT_SPLIT_HALF_WIDTH,
								splitPoint[1] + ConfigSetting21.INOUTELEMENT_SPLIT_HALF_HEIGHT
						};
						// The square is merged into whatever rectangle the caller passed in, and
						// the 4-unit expansion repeats once per visible connector. With two
						// visible connectors, for example, the margin builds up to 8 on each side.
						Geometry.rectangleMergeWithRectangle(boundingRectangle, splitRect);
						Geometry.expandRectangle(boundingRectangle, 4.0f, 4.0f);
					}
				}
			}else{
				inOutElement.getBounds(boundingRectangle,context);
				Geometry.expandRectangle(boundingRectangle, 4.0f, 4.0f);	
			}	
		}	 
	}
}
