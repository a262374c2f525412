/*
 * Diagram element for an RTE event that is bound to a port, covering mode switch, operation
 * invoked, data received and data receive error events. The label, icon and port are read from the
 * event model by checking its type. Color and outline width depend on whether the element has an
 * RTE reference connection. When the element is moved, that reference connector's polyline is
 * adjusted in the same edit step.
 */
package com.calveria.autosar.diagram.runnable30.elements;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.DataReceiveErrorEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.DataReceivedEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.ModeSwitchEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.OperationInvokedEvent;

import com.calveria.autosar.diagram.runnable30.editors.RunnableDiagram30;
import com.calveria.autosar.diagram.runnable30.utils.ConfigSetting30;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.RGB;

public class RTEEventElement_ConnectPort extends RTEEventElement {
	
	/**
	 * Constructor, build new RTEEventElement with models
	 * @param parentEle
	 * @param model
	 * @param model2
	 * @param exclusingMode_text : provide both of exclusing and text mode
	 */
	public RTEEventElement_ConnectPort(RunnableElement parentEle, Identifiable model, Identifiable model2, boolean exclusingMode_text) {
		super(parentEle,model,model2,exclusingMode_text);
	}
	
	@Override
	public String getText() {
		// Returns the short name of the declaration the event points to, following the event's
		// reference and then its prototype. Returns null if either link is missing, or if the
		// model is none of the four handled event types.
		if (model instanceof ModeSwitchEvent) {
			ModeSwitchEvent evt = (ModeSwitchEvent)model;
			if (evt.getMode() != null && evt.getMode().getModeDeclaration() != null) {
				return evt.getMode().getModeDeclaration().getShortName();
			}
			else {
				return null;
			}
		}
		else if (model instanceof OperationInvokedEvent) {
			OperationInvokedEvent evt = (OperationInvokedEvent)model;
			if (evt.getOperation() != null && evt.getOperation().getOperationPrototype() != null) {
				return evt.getOperation().getOperationPrototype().getShortName();
			}
			else {
				return null;
			}
		}
		else if (model instanceof DataReceivedEvent) {
			DataReceivedEvent evt = (DataReceivedEvent)model;
			if (evt.getData() != null && evt.getData().getDataElementPrototype() != null) {
				return evt.getData().getDataElementPrototype().getShortName();
			}
			else {
				return null;
			}
		}
		else if (model instanceof DataReceiveErrorEvent) {
			DataReceiveErrorEvent evt = (DataReceiveErrorEvent)model;
			if (evt.getData() != null && evt.getData().getDataElementPrototype() != null) {
				return evt.getData().getDataElementPrototype().getShortName();
			}
			else {
				return null;
			}
		}
		return null;
	}
	@Override
	protected String getIconPath() {
		// Each of the four handled event types has its own icon; any other model gets null.
		if (model instanceof ModeSwitchEvent) {
			return "/icons/ModeSwitchEvent.gif";
		}
		else if (model instanceof OperationInvokedEvent) {
			return "/icons/OperationInvokedEvent.gif";
		}
		else if (model instanceof DataReceivedEvent) {
			return "/icons/DataReceivedEvent.gif";
		}
		else if (model instanceof DataReceiveErrorEvent) {
			return "/icons/DataReceiveErrorEvent.gif";
		}
		return null;
	}
	
	@Override
	public RGB getColor() {
		// An event without an RTE reference connection is drawn in the error color, so an unbound
		// event stands out.
		if (getRteReferenceConnectionElement() == null) {
			return ConfigSetting30.DEFAULT_ERROR_COLOR;
		}
		return ConfigSetting30.DEFAULT_FOREGROUND_COLOR;
	}
	
	public PortPrototype getPortPrototype() {
		PortPrototype pp = null;
		// Operation invoked events give the provider (P) port; the other three event types give
		// the receiver (R) port. The result stays null if the event's reference is missing or the
		// model is none of these types.
		if (model instanceof ModeSwitchEvent) {
			ModeSwitchEvent evt = (ModeSwitchEvent)model;
			if (evt.getMode() != null) {
				pp = evt.getMode().getRPortPrototype();
			}
		}
		if (model instanceof OperationInvokedEvent) {
			OperationInvokedEvent evt = (OperationInvokedEvent)model;
			if (evt.getOperation() != null) {
				pp = evt.getOperation().getPPortPrototype();
			}
		}
		if (model instanceof DataReceivedEvent) {
			DataReceivedEvent evt = (DataReceivedEvent)model;
			if (evt.getData() != null) {
				pp = evt.getData().getRPortPrototype();
			}
		}
		if (model instanceof DataReceiveErrorEvent) {
			DataReceiveErrorEvent evt = (DataReceiveErrorEvent)model;
			if (evt.getData() != null) {
				pp = evt.getData().getRPortPrototype();
			}
		}		
		return pp;
	}
	
	@Override
	public void move(Handle handle, float[] newPoint, int step, EditingContext context) {
		//1. move this element first
		 float[] oldRectangle = Geometry.copyPoints(getPoints());
		 super.move(handle, newPoint, step, context);
		 // Maps the rectangle before the move onto the rectangle after it, so the connector's
		 // polyline can follow the same shift or resize.
		 float[] transformation = Transformation.newTransformation(oldRectangle, getPoints());
		 // 2. adjust polyline of RTE Reference connections
		 if (referenceConnectionElement != null) {
			 // The diagram's adjust method takes a list, so the single connector is wrapped in
			 // one.
			 List<RTEEventReferenceConnectorElement> newList = new ArrayList<RTEEventReferenceConnectorElement>();
			 newList.add(referenceConnectionElement);
			 ((RunnableDiagram30)context.getDiagram()).adjustRteReferenceConnections(newList, transformation, this, step, context);
			 // add to touched elements
			 context.getTouchedElements().add(referenceConnectionElement);
		 }
	}
	
	@Override
	public void display(GC gc, DisplayingContext context) {
		// The current width is saved so it can be restored after drawing; without the restore, the
		// thicker line used for unbound events would carry over to later drawing with the same GC.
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
