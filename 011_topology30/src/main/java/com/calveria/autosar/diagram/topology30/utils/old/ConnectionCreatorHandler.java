/*
 * Tracks mouse state on SWT controls so that a hover with no button held records the hovered
 * control and its position and passes them to connectionCreatorRequest. showConnectionCreator
 * later converts that stored screen position into diagram coordinates with the editing context's
 * transformation matrix and asks the registered owner to show its creator there.
 * hideCurrentConnectionCreator asks the owner to hide it and repaints the whole context. Both show
 * and hide skip the owner work while no owner is set, so setConnectionCreatorOwner must run first
 * for anything to appear.
 */
package com.calveria.autosar.diagram.topology30.utils.old;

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
  /**
   * Set on press and cleared on release by the shared listener; while it is true, hover events are
   * ignored.
   */
  protected boolean mouseDown = false;
  
  public ConnectionCreatorHandler(EditingContext pcontext)
  {
    context = pcontext;
  }
  
  public void listenControl(Control pControl)
  {
    // Each call builds a new listener, but every listener writes the same detected fields and flag
    // of this handler, so all listened controls share one last-hover state.
    Listener mouselistener = getConnectionCreatorListener();
    pControl.addListener(SWT.MouseHover, mouselistener);
    pControl.addListener(SWT.MouseDown, mouselistener);
    pControl.addListener(SWT.MouseUp, mouselistener);
  }
  
  public Listener getConnectionCreatorListener()
  {
    return new Listener() {
      public void handleEvent(Event ev)
      {
        switch (ev.type) {
          case SWT.MouseDown: 
            mouseDown = true;
            break;
          case SWT.MouseUp:
            mouseDown = false;
            break;
          case SWT.MouseHover: 
            if (! mouseDown)
            {
              detectedControl = (Control) ev.widget;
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
  
  public boolean connectionCreatorRequest(Control pControl, final int pDetectedPosX, final int pDetectedPosY)
  {
    // Always answers false here; the hover listener discards the result.
    return false;
  }

  public void showConnectionCreator(final Control pControl)
  {
    Listener mouseListener = new Listener() {
      public void handleEvent(Event event)
      {      
        // The first move, press or release removes all three registrations, so this listener runs
        // at most once for each call of showConnectionCreator.
        pControl.removeListener(SWT.MouseMove, this);
        pControl.removeListener(SWT.MouseUp, this);
        pControl.removeListener(SWT.MouseDown, this);
      }
    };
    pControl.addListener(SWT.MouseMove, mouseListener);
    pControl.addListener(SWT.MouseUp, mouseListener);
    pControl.addListener(SWT.MouseDown, mouseListener);
    
    if (conCreatorOwner != null)
    {      
      // converts to diagram coordinate system
      float[] detectionPoint = new float[] {
        detectedPosX,
        detectedPosY
      };
      // Uses the last hover position, so a hover must have been recorded first; before that both
      // coordinates are 0.
      Transformation.inverseTransform(context.getTransformationMatrix(), detectionPoint);

      // displays the connection creator
      conCreatorOwner.showCreator(detectionPoint);
    }
  }
  public void hideCurrentConnectionCreator()
  {
    if (conCreatorOwner != null)
    {
      // hides the connection creator
      conCreatorOwner.hideCreator();
      // repaints 
      context.invalidate(null);
    }
  }

  public void setConnectionCreatorOwner(ConnectionCreatorInterface pConCreatorOwner)
  {
    conCreatorOwner = pConCreatorOwner;
  }
  public ConnectionCreatorInterface getConnectionCreatorOwner()
  {
    return conCreatorOwner;
  }
}
