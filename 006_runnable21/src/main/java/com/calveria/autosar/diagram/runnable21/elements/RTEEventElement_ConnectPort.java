/*
 * Represents, on a runnable diagram, an RTE event that is tied to a port: a mode switch, an
 * operation invoked, a data received or a data receive error event. Its label is the short name of
 * the mode declaration, operation or data element the event references. Its icon depends on the
 * event kind, and getPortPrototype follows the same reference to reach the port. When
 * getRteReferenceConnectionElement returns null, the element uses the error color and a two-pixel
 * line. When the element is moved, its reference connector is passed to the diagram so the
 * connector can be reshaped with the same transformation.
 */
package com.calveria.autosar.diagram.runnable21.elements;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.components.PortPrototype;
import autosar21.swcomponent.internalbehavior.rteevents.DataReceiveErrorEvent;
import autosar21.swcomponent.internalbehavior.rteevents.DataReceivedEvent;
import autosar21.swcomponent.internalbehavior.rteevents.ModeSwitchEvent;
import autosar21.swcomponent.internalbehavior.rteevents.OperationInvokedEvent;

import com.calveria.autosar.diagram.runnable21.editors.RunnableDiagram21;
import com.calveria.autosar.diagram.runnable21.utils.ConfigSetting21;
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

    public RTEEventElement_ConnectPort(RunnableElement parentEle, Identifiable model, Identifiable secondModel, boolean exclusingMode_text) {
        super(parentEle, model, secondModel, exclusingMode_text);
    }

    @Override
    public String getText() {
        // Only these four event kinds produce a label. Any other model returns null, and so does
        // any null link in the reference chain, for example a ModeSwitchEvent whose mode has no
        // mode declaration.
        if (model instanceof ModeSwitchEvent) {
            ModeSwitchEvent evt = (ModeSwitchEvent) model;
            if (evt.getMode() != null && evt.getMode().getModeDeclaration() != null) {
                return evt.getMode().getModeDeclaration().getShortName();
            } else {
                return null;
            }
        } else if (model instanceof OperationInvokedEvent) {
            OperationInvokedEvent evt = (OperationInvokedEvent)model;
            if (evt.getOperation() != null && evt.getOperation().getOperationPrototype() != null) {
                return evt.getOperation().getOperationPrototype().getShortName();
            } else {
                return null;
            }
        } else if (model instanceof DataReceivedEvent) {
            DataReceivedEvent evt = (DataReceivedEvent)model;
            if (evt.getData() != null && evt.getData().getDataElementPrototype() != null) {
                return evt.getData().getDataElementPrototype().getShortName();
            } else {
                return null;
            }
        } else if (model instanceof DataReceiveErrorEvent) {
            DataReceiveErrorEvent evt = (DataReceiveErrorEvent)model;
            if (evt.getData() != null && evt.getData().getDataElementPrototype() != null) {
                return evt.getData().getDataElementPrototype().getShortName();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    protected String getIconPath() {
        // Each of the four event kinds has its own icon resource; any other model gets null.
        if (model instanceof ModeSwitchEvent) {
            return "/icons/ModeSwitchEvent.gif";
        } else if (model instanceof OperationInvokedEvent) {
            return "/icons/OperationInvokedEvent.gif";
        } else if (model instanceof DataReceivedEvent) {
            return "/icons/DataReceivedEvent.gif";
        } else if (model instanceof DataReceiveErrorEvent) {
            return "/icons/DataReceiveErrorEvent.gif";
        } else {
            return null;
        }
    }

    @Override
    public RGB getColor() {
        // A null reference connection element is shown in the error color, which matches the
        // thicker outline drawn in display.
        if (getRteReferenceConnectionElement() == null)
            return ConfigSetting21.DEFAULT_ERROR_COLOR;
        return ConfigSetting21.DEFAULT_FOREGROUND_COLOR;
    }

    public PortPrototype getPortPrototype() {
        // OperationInvokedEvent takes the P-port of its operation reference, while the other three
        // kinds take the R-port of their mode or data reference. The result is null if the model
        // is none of the four kinds or its reference is missing.
        PortPrototype pp = null;
        if (model instanceof ModeSwitchEvent) {
            ModeSwitchEvent evt = (ModeSwitchEvent) model;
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
        // The points are copied before super.move runs so the pre-move shape survives. The
        // transformation from the old points to the new points can then be built and passed on to
        // the connector.
        float[] oldRectangle = Geometry.copyPoints(this.getPoints());
        super.move(handle, newPoint, step, context);
        float[] transformation = Transformation.newTransformation(oldRectangle, this.getPoints());
        // Only an existing connector is adjusted. It is wrapped in a one-item list because the
        // diagram method takes a list of connectors.
        if (this.referenceConnectionElement != null) {
            List<RTEEventReferenceConnectorElement> newList = new ArrayList<RTEEventReferenceConnectorElement>();
            newList.add(this.referenceConnectionElement);
            ((RunnableDiagram21)context.getDiagram()).adjustRteReferenceConnections(newList, transformation, this, step, context);
            // The connector is added to the context's touched elements because it was changed by
            // this move too.
            context.getTouchedElements().add(this.referenceConnectionElement);
        }
    }

    @Override
    public void display(GC gc, DisplayingContext context) {
        // The current width is saved and restored after super.display, so the thicker line does
        // not carry over to later drawing on the same GC.
        int lineWidth = gc.getLineWidth();
        if (getRteReferenceConnectionElement() == null) {
            // A missing reference connection gets a width of 2 for the duration of super.display.
            gc.setLineWidth(2);
        }
        super.display(gc, context);
        gc.setLineWidth(lineWidth);
    }
}
