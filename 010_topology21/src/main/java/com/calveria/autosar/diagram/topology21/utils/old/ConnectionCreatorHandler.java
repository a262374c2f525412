/*
 * Tracks mouse state on the controls passed to listenControl. A hover while no button is pressed
 * records the hovered control and position, then calls connectionCreatorRequest, which returns
 * false here. showConnectionCreator maps the last recorded hover position through the inverse of
 * the context transformation and asks the owner to show its creator there.
 * hideCurrentConnectionCreator hides it and invalidates the context. With no owner set, both do
 * nothing beyond listener work.
 */
package com.calveria.autosar.diagram.topology21.utils.old;

import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.geometry.Transformation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ConnectionCreatorHandler {
	protected ConnectionCreatorInterface conCreatorOwner = null;
	protected EditingContext context = null;
	protected Control detectedControl = null;
	protected int detectedPosX;
	protected int detectedPosY;
	protected boolean mouseDown = false;

	public ConnectionCreatorHandler(EditingContext context){
		this.context = context;
	}

	public void listenControl(Control control) {
		// Each call builds a new listener, but every listener writes the same mouseDown and
		// detected fields, so state is shared across all listened controls.
		Listener mouselistener = this.getConnectionCreatorListener();
		control.addListener(SWT.MouseHover, mouselistener);
		control.addListener(SWT.MouseDown, mouselistener);
		control.addListener(SWT.MouseUp, mouselistener);
	}

	public Listener getConnectionCreatorListener() {
		return new Listener() {
			@Override
			public void handleEvent(Event ev) {
				switch (ev.type) {
				case SWT.MouseDown:
					mouseDown = true;
					break;
				case SWT.MouseUp:
					mouseDown = false;
					break;
				case SWT.MouseHover:
					// Hovers while a button is held are ignored, so a drag in progress never
					// triggers a request.
					if (!mouseDown){
						detectedControl = (Control)ev.widget;
						detectedPosX = ev.x;
						detectedPosY = ev.y;
						connectionCreatorRequest(detectedControl, detectedPosX, detectedPosY);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	public boolean connectionCreatorRequest(Control control, int x, int y) {
		return false;
	}

	public void showConnectionCreator(final Control control) {
		// One-shot listener: detaches itself on the first mouse move or click
		final Listener mouseListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				control.removeListener(SWT.MouseMove, this);
				control.removeListener(SWT.MouseUp, this);
				control.removeListener(SWT.MouseDown, this);
			}};

		// The one-shot listener only unregisters itself; it does not hide the creator.
		control.addListener(SWT.MouseMove, mouseListener);
		control.addListener(SWT.MouseUp, mouseListener);
		control.addListener(SWT.MouseDown, mouseListener);
		if (this.conCreatorOwner != null){
			// These are the last hover coordinates; they stay 0 if no hover has been recorded yet.
			float [] detectionPoint = new float[] {detectedPosX, detectedPosY};
			Transformation.inverseTransform(this.context.getTransformationMatrix(), detectionPoint);
			this.conCreatorOwner.showCreator(detectionPoint);
		}

	}

	public void hideCurrentConnectionCreator() {
		if (this.conCreatorOwner != null){
			this.conCreatorOwner.hideCreator();
			this.context.invalidate(null);
		}
	}

	public void setConnectionCreatorOwner(ConnectionCreatorInterface owner){
		this.conCreatorOwner = owner;
	}
	
	public ConnectionCreatorInterface getConnectionCreatorOwner(){
		return this.conCreatorOwner;
	}

}
