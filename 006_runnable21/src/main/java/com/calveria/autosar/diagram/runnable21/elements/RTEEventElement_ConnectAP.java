/*
 * Draws and edits one diagram element for two kinds of RTE event: a data-send-completed event and
 * an asynchronous-server-call-returns event. It gives each kind its own label, icon and event
 * source, and returns null for any other model. An event with no reference connector attached is
 * shown in the error color and drawn with a 2-pixel line. When the element is moved, its attached
 * connector is reshaped by the same transformation as the element and then kept inside the parent
 * runnable's rectangle.
 */
package com.calveria.autosar.diagram.runnable21.elements;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.internalbehavior.rteevents.AsynchronousServerCallReturnsEvent;
import autosar21.swcomponent.internalbehavior.rteevents.DataSendCompletedEvent;

import com.calveria.autosar.diagram.runnable21.editors.RunnableDiagram21;
import com.calveria.autosar.diagram.runnable21.utils.ConfigSetting21;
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

    public RTEEventElement_ConnectAP(RunnableElement parentEle, Identifiable model, Identifiable secondModel, boolean exclusingMode_text) {
        super(parentEle, model, secondModel, exclusingMode_text);
    }

    @Override
    protected String getText() {
        // The label is the short name of the data element prototype. Each link in the chain is
        // checked for null, and any missing link gives a null label.
        if (model instanceof DataSendCompletedEvent) {
            DataSendCompletedEvent evt = (DataSendCompletedEvent) model;
            if (evt.getEventSource() != null && evt.getEventSource().getDataElement() != null
                    && evt.getEventSource().getDataElement().getDataElementPrototype() != null) {
                return evt.getEventSource().getDataElement().getDataElementPrototype().getShortName();
            } else {
                return null;
            }
        } else if (model instanceof AsynchronousServerCallReturnsEvent) {
            AsynchronousServerCallReturnsEvent evt = (AsynchronousServerCallReturnsEvent) model;
            // For server-call-returns events, the label is the short name of the event source
            // itself.
            if (evt.getEventSource() != null) {
                return evt.getEventSource().getShortName();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    protected String getIconPath() {
        if (model instanceof DataSendCompletedEvent) {
            return "/icons/DataSendCompletedEvent.gif";
        } else if (model instanceof AsynchronousServerCallReturnsEvent) {
            return "/icons/AsynchronousServerCallReturnsEvent.gif";
        } else {
            return null;
        }
    }

    @Override
    public RGB getColor() {
        // A missing reference connector selects the error color, so unconnected events stand out.
        if (getRteReferenceConnectionElement() == null)
            return ConfigSetting21.DEFAULT_ERROR_COLOR;
        return ConfigSetting21.DEFAULT_FOREGROUND_COLOR;
    }

    public Identifiable getEventSource() {
        Identifiable evtSource = null;
        // For any other model type, the null initial value is returned.
        if (model instanceof DataSendCompletedEvent) {
            return ((DataSendCompletedEvent) model).getEventSource();
        } else if (model instanceof AsynchronousServerCallReturnsEvent) {
            return ((AsynchronousServerCallReturnsEvent) model).getEventSource();
        }
        return evtSource;
    }

    @Override
    public void move(Handle handle, float[] newPoint, int step, EditingContext context) {
        // The copy is taken before super.move changes the points, so the transformation maps the
        // old rectangle onto the new one.
        float[] oldRectangle = Geometry.copyPoints(this.getPoints());
        super.move(handle, newPoint, step, context);
        if (this.referenceConnectionElement != null) {
            float[] transformation = Transformation.newTransformation(oldRectangle, this.getPoints());
            // The single connector is wrapped in a one-element list because the diagram's adjust
            // and limit methods take lists.
            List<RTEEventReferenceConnectorElement> newList = new ArrayList<RTEEventReferenceConnectorElement>();
            newList.add(this.referenceConnectionElement);
            ((RunnableDiagram21)context.getDiagram()).adjustRteReferenceConnections(newList, transformation, this, step, context);
            RunnableElement runEl = this.getParentElement();
            ((RunnableDiagram21)context.getDiagram()).limitScopeOfConnection(newList, runEl.getRectangle());
            // Segments shorter than 10.0 are removed from the polyline only when step is -1, not
            // on other step values.
            if (step == -1) {
                this.referenceConnectionElement.setPolyline(Manhattan.discardSmallSegments(this.referenceConnectionElement.getPolyline(), 10.0f));
            }
            // Adding the connector to the touched elements records that it changed along with this
            // element.
            context.getTouchedElements().add(this.referenceConnectionElement);
        }
    }

    @Override
    public void display(GC gc, DisplayingContext context) {
        // The width is saved and restored after super.display, so the thicker line used for
        // unconnected events does not carry over to later drawing on the same GC.
        int lineWidth = gc.getLineWidth();
        if (getRteReferenceConnectionElement() == null) {
            gc.setLineWidth(2);
        }
        super.display(gc, context);
        gc.setLineWidth(lineWidth);
    }

}
