/*
 * Draws the feedback squares around a port or an in-out element and reports the area they need.
 * Each constructor sets only one of the two element fields, and display and getBounds branch on
 * whichever is non-null. A split in-out element with connectors gets one box per visible
 * connector, centred on its split target point; otherwise the element's own rectangle is used.
 */
package com.calveria.autosar.diagram.composition30.utils;

import com.calveria.autosar.diagram.composition30.elements.ConnectorElement;
import com.calveria.autosar.diagram.composition30.elements.InOutElement;
import com.calveria.autosar.diagram.composition30.elements.PortElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABGreenSquareFeedback;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.GC;

public class GreenSquareFeedback extends ABGreenSquareFeedback {

	private PortElement portElement = null;

	private InOutElement inOutElement = null;

	public GreenSquareFeedback(PortElement portElement) {
		this.portElement = portElement;
	}

	public GreenSquareFeedback(InOutElement element) {
		this.inOutElement = element;
	}

	/**
	 * Fills rect from the port, or builds boxes for the in-out element, and draws feedback for
	 * each; with neither element set it draws nothing.
	 */
	public void display(GC gc, DisplayingContext context) {
		float[] rect = new float[4];
		if (portElement != null) {
			portElement.computePortRectangle(rect);
			drawFeedbackObjects(gc, context, rect);
		} else if (inOutElement != null) {
			if (inOutElement.isSplit() && (inOutElement.getConnectionsElements().size() != 0)) {
				for (ConnectorElement con : inOutElement.getConnectionsElements()) {
					if (con.isVisible()) {
						float[] splitPoint = con.getSplitTargetPoint();
						// Box corners are the point plus or minus 12 and 7; for a split point of
						// (100, 50) this gives {88, 43, 112, 57}.
						float[] splitRect =
								new float[] { splitPoint[0] - 12, splitPoint[1] - 7, splitPoint[0] + 12,
										splitPoint[1] + 7 };
						drawFeedbackObjects(gc, context, splitRect);
					}
				}
			} else {
				inOutElement.computePortRectangle(rect);
				// Grows the in-out rectangle by 3 on each side so the squares sit just outside the
				// element.
				Geometry.expandRectangle(rect, 3, 3);
				drawFeedbackObjects(gc, context, rect);
			}
		}else{
			return;
		}
	}

	/**
	 * Fills boundingRectangle with the area the feedback covers, growing it by 4 on each side, one
	 * more than display uses. Only one field is ever set by a constructor, so only one of the two
	 * branches does work.
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		if (portElement != null) {
			portElement.getBounds(boundingRectangle, context);
		} if (inOutElement != null) {
			if (inOutElement.isSplit() && (inOutElement.getConnectionsElements().size() != 0)) {
				for (ConnectorElement con : inOutElement.getConnectionsElements()) {
					if (con.isVisible()) {
						float[] splitPoint = con.getSplitTargetPoint();
						float[] splitRect =
								new float[] { splitPoint[0] - 12, splitPoint[1] - 7, splitPoint[0] + 12,
										splitPoint[1] + 7 };
						Geometry.rectangleMergeWithRectangle(boundingRectangle, splitRect);
						// The expansion sits inside the loop, so it adds up: with two visible
						// connectors, the area merged on the first pass grows by 8 on each side.
						Geometry.expandRectangle(boundingRectangle, 4, 4);
					}
				}
			} else {
				inOutElement.getBounds(boundingRectangle, context);
				Geometry.expandRectangle(boundingRectangle, 4, 4);
			}

		}
	}
}
