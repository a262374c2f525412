/*
 * Draws and edits an RTE event node in the runnable diagram for two event kinds,
 * data-send-completed and asynchronous-server-call-returns, and takes its label, icon and event
 * source from whichever kind the model is. A node with no RTE reference connection is drawn in the
 * error color with a thicker outline. When the node moves, its single reference connection is
 * reshaped to follow it. The diagram is then asked to limit that connection to the parent
 * runnable's rectangle.
 */
package com.calveria.autosar.diagram.runnable30.elements;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.AsynchronousServerCallReturnsEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.DataSendCompletedEvent;

import com.calveria.autosar.diagram.runnable30.editors.RunnableDiagram30;
import com.calveria.autosar.diagram.runnable30.utils.ConfigSetting30;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.RGB;

public class RTEEventElement_ConnectAP extends RTEEventElement {
	/**
	 * Constructor, build new RTEEventElement with models
	 * @param parentEle
	 * @param model
	 * @param model2
	 * @param exclusingMode_text : provide both of exclusing and text mode
	 */
	public RTEEventElement_ConnectAP(RunnableElement parentEle, Identifiable model, Identifiable model2, boolean exclusingMode_text) {
		super(parentEle,model,model2,exclusingMode_text);
	}
	
	@Override
	protected String getText() {
		// For a data-send-completed event, the label is the short name of the data element
		// prototype. Null is returned if any link of the chain from the event source down to the
		// prototype is missing.
		if (model instanceof DataSendCompletedEvent) {
			DataSendCompletedEvent evt = (DataSendCompletedEvent)model;
			if (evt.getEventSource() != null && evt.getEventSource().getDataElement() != null
					&& evt.getEventSource().getDataElement().getDataElementPrototype() != null) {
				return evt.getEventSource().getDataElement().getDataElementPrototype().getShortName();
			}
			else {
				return null;
			}
		}
		else if (model instanceof AsynchronousServerCallReturnsEvent) {
			// For an asynchronous-server-call-returns event, the label is the event source's own
			// short name, or null without a source.
			AsynchronousServerCallReturnsEvent evt = (AsynchronousServerCallReturnsEvent)model;
			
			if (evt.getEventSource() != null) {
				return evt.getEventSource().getShortName();
			}
			else {
				return null;
			}
		}
		// Models of any other type get no label.
		return null;
	}
	@Override
	protected String getIconPath() {
		if (model instanceof DataSendCompletedEvent) {
			return "/icons/DataSendCompletedEvent.gif";
		}
		else if (model instanceof AsynchronousServerCallReturnsEvent) {
			return "/icons/AsynchronousServerCallReturnsEvent.gif";
		}
		// Models of any other type get no icon.
		return null;
	}
	
	@Override
	public RGB getColor() {
		// An unconnected node is shown in the error color, matching the thicker outline drawn in
		// display.
		if (getRteReferenceConnectionElement() == null) {
			return ConfigSetting30.DEFAULT_ERROR_COLOR;
		}
		return ConfigSetting30.DEFAULT_FOREGROUND_COLOR;
	}
	
	public Identifiable getEventSource() {
		Identifiable evtSource = null;
		// Models of neither event type fall through and return null.
		if (model instanceof DataSendCompletedEvent) {
			return ((DataSendCompletedEvent)model).getEventSource();
		}
		else if (model instanceof AsynchronousServerCallReturnsEvent) {
			return ((AsynchronousServerCallReturnsEvent)model).getEventSource();
		}
		return evtSource;
	}
	
	@Override
	public void move(Handle handle, float[] newPoint, int step, EditingContext context) {
		//1. move this element first
		 float[] oldRectangle = Geometry.copyPoints(getPoints());
		 // The old points were copied before this call because super.move replaces them, and the
		 // transformation below needs both the old and the new shape.
		 super.move(handle, newPoint, step, context);
		 // adjust polyline of RTE Reference connections
		 if (referenceConnectionElement != null) {
			 // Maps the old rectangle onto the moved one, so the connection's polyline follows the
			 // node by the same shift and scaling.
			 float[] transformation = Transformation.newTransformation(oldRectangle, getPoints());
			 // The diagram's adjusting and limiting methods take a list, so the single connection
			 // is wrapped in one.
			 List<RTEEventReferenceConnectorElement> newList = new ArrayList<RTEEventReferenceConnectorElement>();
			 newList.add(referenceConnectionElement);
			 ((RunnableDiagram30)context.getDiagram()).adjustRteReferenceConnections(newList, transformation, this, step, context);
			 // limit the scope of Connection
			 RunnableElement runEl = this.getParentElement();
			 ((RunnableDiagram30)context.getDiagram()).limitScopeOfConnection(newList, runEl.getRectangle());
			 
			 // drop small segments once the move is finished
			 if (step == -1) {
				 // Only the final step, marked by -1, drops segments below the threshold of 10.
				 // Intermediate drag steps keep them.
				 referenceConnectionElement.setPolyline(Manhattan.discardSmallSegments(referenceConnectionElement.getPolyline(),10));
			 }
			 // add to touched elements
			 context.getTouchedElements().add(referenceConnectionElement);
		 }
	}
	
	@Override
	public void display(GC gc, DisplayingContext context) {
		// The caller's width is saved so that the thicker outline of an unconnected node does not
		// leak into later drawing.
		int lineWidth = gc.getLineWidth();
		// draw thicker if there is no RTE Connection
		if (this.getRteReferenceConnectionElement() == null) {
			// set line width to 2
			gc.setLineWidth(2);
		}
		// display in normal mode
		super.display(gc, context);
		// restore line width
		gc.setLineWidth(lineWidth);
	}
	
}
