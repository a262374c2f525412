/*
 * A hidden port marker drawn at one point, from which the user drags a dashed connection line.
 * isOFEcu selects the direction. From an ECU instance, the targets are visible channels that the
 * ECU is not yet connected to. From a physical channel, the targets are visible ECUs that are not
 * yet linked to it. move decides when a drag becomes a connector drag. The drag methods then build
 * feedback on the first step, track the mouse on later steps, and at step -1 clear everything and
 * create segments. The feedbacks field and the two connectable lists carry state between those
 * steps.
 */
package com.calveria.autosar.diagram.topology21.utils.old;

import autosar21.system.topology.PhysicalChannel;

import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.emf.diagram.SPort;
import com.calveria.autosar.diagram.emf.diagram.util.GreenSquareNoteFeedback;
import com.calveria.autosar.diagram.topology21.element.ConnectorElement;
import com.calveria.autosar.diagram.topology21.element.EcuInstanceElement;
import com.calveria.autosar.diagram.topology21.element.MultiPhysicalChannelElement;
import com.calveria.autosar.diagram.topology21.element.PhysicalChannelElement;
import com.calveria.autosar.diagram.topology21.utils.PhysicalChannelSegmentsCategoryForTopologyDiagram21;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.diagrams.displayable.FeedbackLine;
import com.calveria.swt.diagrams.displayable.SimpleHandle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class PortTempElement extends ABElement<SPort> implements Element {
  protected Object model;


  /**
   * Stored by reference in setPoint, not copied; move's step 1 snapshots it into oldPoint.
   */
  private float[] point;

 
  /**
   * Reused buffer filled by portRectangle, so every call returns this same array and overwrites
   * its earlier contents.
   */
  float[] rectRectangle = new float[4];
  /**
   * Half the side of the port square; 8 gives a 16-unit square centred on the point.
   */
  public static final int taille = 8;

  private ConnectorElement connectorElement;


  private EcuInstanceElement ecuInstanceElement;

  private PhysicalChannelElement physicalChannelElement;

  

  /**
   * True when the port belongs to an ECU instance; this picks the icon in display and the drag
   * direction in move.
   */
  private boolean isOFEcu;

  /**
   * Null while no connector drag is in progress; built on the first non-final drag step and reset
   * to null at step -1.
   */
  private List<Displayable> feedbacks = null;

  /**
   * Cleared and refilled at the start of each drag from an ECU; consulted at release to accept a
   * channel target.
   */
  private List<PhysicalChannelElement> connectableChannelList = new ArrayList<PhysicalChannelElement>();
  
  /**
   * Cleared and refilled at the start of each drag from a channel; consulted at release to accept
   * an ECU target.
   */
  private List<EcuInstanceElement> connectableEcuList = new ArrayList<EcuInstanceElement>();

  public void setPhysicalChannelElement(
      PhysicalChannelElement physicalChannelElement) {

    this.physicalChannelElement = physicalChannelElement;
  }

  public boolean isOFEcu() {

    return isOFEcu;
  }

  public void setOFEcu(boolean isOFEcu) {

    this.isOFEcu = isOFEcu;
  }

  public EcuInstanceElement getEcuInstanceElement() {

    return ecuInstanceElement;
  }

  public void setEcuInstanceElement(EcuInstanceElement ecuInstanceElement) {

    this.ecuInstanceElement = ecuInstanceElement;
  }

  /**
   * The port starts hidden, so it neither draws nor hits until made visible.
   */
  public PortTempElement(Object model, float[] point) {

    this.setPoint(point);
    this.setVisible(false);
    this.model = model;
  }

  public Object getModel() {

    return this.model;
  }

  public float[] getPoints() {
      return  getPoint();
  }

  /**
   * For point (100,50) the port square [92,42,108,58] is widened by 4 in both directions through
   * Geometry.expandRectangle.
   */
  public void getBounds(float[] boundingRectangle, DisplayingContext context) {

    computePortRectangle(boundingRectangle);
    Geometry.expandRectangle(boundingRectangle, 4, 4);
  }

  private void computePortRectangle(float[] boundingRectangle) {

  
      // The values are copied into the caller's array so the caller never holds the shared
      // rectRectangle buffer.
      float[] rect = portRectangle();
      boundingRectangle[0] = rect[0];
      boundingRectangle[1] = rect[1];
      boundingRectangle[2] = rect[2];
      boundingRectangle[3] = rect[3];
  
  }

  public void display(GC gc, DisplayingContext context) {
    if (isVisible()) {
      gc.setBackground(context.getResources().getColor(new RGB(0, 0, 0)));
      Image image = null;
      // The ECU icon and the channel icon differ; if the resource lookup yields null, nothing is
      // drawn.
      if (isOFEcu()) {
        image = context.getResources().getImage("/icons/UnconnectedPort.gif");
      } else {
        image = context.getResources().getImage(
            "/icons/UnconnectedPortForChannel.gif");
      }

      if (image != null) {
        DrawingKit.drawImageAligned(gc, image, this.getPoint()[0], this
            .getPoint()[1], -1);
      }
    }

  }

  public boolean hitTesting(float[] detectionPoint,
      float[] detectionRectangle, EditingContext context) {

    if (this.isVisible()) {
      // A point test uses the port square, while a rectangle test (point null) checks whether the
      // port's own point lies inside that rectangle.
      if (detectionPoint != null) {
        return Geometry.rectangleContainsPoint(portRectangle(),
            detectionPoint);
      }
      return Geometry.rectangleContainsPoint(detectionRectangle, getPoints());
    }
    return false;
  }

  @SuppressWarnings("unchecked")
  public void getSelectionFeedback(List<Displayable> result,
      EditingContext context) {

    for (Handle handle : getHandles(context)) {

      result.add(handle);
    }
    // After the handles are added, index -1 is set on every entry of result, including entries
    // present before the call.
    SimpleHandle.createRectangleHandles(this, portRectangle(), true, false, result);
    for (Displayable handle : result) {
      ((Handle)handle).setIndex(-1);
    }
  }

 
  /**
   * Snapshot of point taken at step 1 and restored once connector dragging starts.
   */
  private float[] oldPoint;
  private boolean draggingConnector;

  public void move(Handle handle, float[] newPoint, int step,
      EditingContext context) {

    // Step 1 begins a gesture and resets the dragging flag; step -1 ends it.
    if (step == 1) {
      draggingConnector = false;
      oldPoint = Geometry.copyPoints(point);
    }

    // Switch to connector dragging when ALT is held or the move exceeds the threshold
    if (step != -1) {
      // 50 control units are converted to diagram units; at a scale of 2 the threshold becomes 25,
      // compared as squared distances to avoid a square root.
      float threshold = Transformation.vectorInverseTransformX(context
          .getTransformationMatrix(), 50, 0);
      if ((context.getLastMouseDownStateMask() & SWT.ALT) != 0
          || Geometry.distanceSquared(point, newPoint) >= threshold
              * threshold) {

        // Puts point back to its step-1 value so the port stays where the drag began; once set,
        // draggingConnector holds until the next step 1.
        Geometry.copyPoints(oldPoint, point);
        draggingConnector = true;
      }
    }
    if (this.draggingConnector) {
    	
    	if (this.isOFEcu){
          dragConnectorFromEcuInstance(step, context);
        } else {
          dragConnectorFromPhysicalChannel(step, context);
        }
     
    }
  }

 


  /**
   * For point (100,50) this yields [92,42,108,58] in the shared buffer.
   */
  public float[] portRectangle() {

    rectRectangle[0] = getPoint()[0] - PortTempElement.taille;
    rectRectangle[1] = getPoint()[1] - PortTempElement.taille;
    rectRectangle[2] = getPoint()[0] + PortTempElement.taille;
    rectRectangle[3] = getPoint()[1] + PortTempElement.taille;
    return rectRectangle;
  }


  public float[] connectionPoint(Diagram diagram) {

    // Returns the live point array, not a copy; the diagram argument is unused.
    float[] p = this.getPoint();
    return p;
  }

  public void setPoint(float[] point) {
    this.point = point;
  }

  public float[] getPoint() {

    return point;
  }

  public ConnectorElement getConnectorElement() {

    return connectorElement;
  }

  public void setConnectorElement(ConnectorElement connectorElement) {

    this.connectorElement = connectorElement;
  }

  /**
   * Always shows the balloon and reports the request as handled.
   */
  public boolean toolTipRequest(float[] point, EditingContext context) {

    context.showBalloon("add new connection");
    return true;
  }

  protected void dragConnectorFromEcuInstance(int step,
      EditingContext context) {

    FeedbackLine fbConnection;
    // On the first non-final step, the dashed black line starts at the port point. It is added to
    // the context before the markers and appended to feedbacks afterward, so release invalidates
    // it with them.
    if (feedbacks == null && step != -1) {
      fbConnection = new FeedbackLine();
      feedbacks = new ArrayList<Displayable>();

      fbConnection.color = context.getResources().getSystemColor(
          SWT.COLOR_BLACK);
      fbConnection.lineDash = new int[] {4};
      Geometry.copyPoints(this.connectionPoint(context.getDiagram()),
          fbConnection.sourcePoint);
      context.getFeedbackObjects().add(fbConnection);

      getAllAvailablePhysicalChannel(feedbacks, context, connectableChannelList);
      context.getFeedbackObjects().addAll(feedbacks);
      feedbacks.add(fbConnection);

    } else {
      // Later steps, including step -1, fetch the line back from the context's feedback objects.
      fbConnection = (FeedbackLine) context
          .getFeedbackObject(FeedbackLine.class);
    }
    // With no line found, step -1 still resets the cursor and clears feedback; any other step just
    // returns.
    if (fbConnection == null) {
      if (step == -1) {
        context.getControl().setCursor(null);
        context.getFeedbackObjects().clear();
        if (feedbacks == null) {
          return;
        }
        for (Displayable displayable : feedbacks) {
          context.invalidate(displayable);
        }
        feedbacks = null;

      }
      return;
    }
    fbConnection.manageMoveOfTargetPoint(context.getMousePoint(), step,
        context);

    Element targetElt = context.findElementUnder(context.getMousePoint());
    // Only a channel marked during this drag counts; anything else under the mouse, including
    // empty space, does not.
    boolean isConnectable = targetElt != null
        && targetElt instanceof PhysicalChannelElement
        && connectableChannelList.contains(targetElt);
    if (step == -1) {
      context.getControl().setCursor(null);
      context.getFeedbackObjects().clear();
      for (Displayable displayable : feedbacks) {
        context.invalidate(displayable);
      }
      feedbacks = null;
      if (isConnectable) {
        PhysicalChannelElement targetPhysicalChannelElt=(PhysicalChannelElement) targetElt;
        // A multi-channel element gets one segment per contained channel, each to this port's ECU.
        if (targetPhysicalChannelElt instanceof MultiPhysicalChannelElement) {
        	for(PhysicalChannelElement pce: ((MultiPhysicalChannelElement)targetPhysicalChannelElt)
        			.getPhysicalChannelElements()){
        		creatConnection(pce,
        				getEcuInstanceElement(),context);
        	}

	    }else{
	    	creatConnection(targetPhysicalChannelElt,
        	  	getEcuInstanceElement(),context);
	    }
      } else {
        // Releasing over a non-connectable spot cancels the operation after the feedback has been
        // cleared.
        throw new OperationCanceledException();
      }
      return;
    }

    // Cross over a valid target, no-entry over any other element, default cursor over empty space.
    Cursor cursor = null;
    if (targetElt != null) {
      cursor = context.getResources().getSystemCursor(isConnectable ? SWT.CURSOR_CROSS : SWT.CURSOR_NO);
    }
    context.getControl().setCursor(cursor);
  }

  /**
   * Mirrors the ECU variant with roles swapped: the source is this port's physicalChannelElement
   * and the target must be an ECU marked during this drag.
   */
  protected void dragConnectorFromPhysicalChannel(int step,
      EditingContext context) {
    FeedbackLine fbConnection;

    if (feedbacks == null && step != -1) {
      fbConnection = new FeedbackLine();
      feedbacks = new ArrayList<Displayable>();

      fbConnection.color = context.getResources().getSystemColor(
          SWT.COLOR_BLACK);
      fbConnection.lineDash = new int[] {4};
      Geometry.copyPoints(this.connectionPoint(context.getDiagram()),
          fbConnection.sourcePoint);
      context.getFeedbackObjects().add(fbConnection);

      getAllAvailableEcuInstance(feedbacks, context, connectableEcuList);

      context.getFeedbackObjects().addAll(feedbacks);
      feedbacks.add(fbConnection);

    } else {
      fbConnection = (FeedbackLine) context
          .getFeedbackObject(FeedbackLine.class);
    }
    if (fbConnection == null) {
      if (step == -1) {
        context.getControl().setCursor(null);
        context.getFeedbackObjects().clear();
        if (feedbacks == null) {
          return;
        }
        for (Displayable displayable : feedbacks) {
          context.invalidate(displayable);
        }
        feedbacks = null;

      }
      return;
    }
    fbConnection.manageMoveOfTargetPoint(context.getMousePoint(), step,
        context);

    Element targetElt = context.findElementUnder(context.getMousePoint());
    boolean isConnectable = targetElt != null
        && targetElt instanceof EcuInstanceElement
        && connectableEcuList.contains(targetElt);
    if (step == -1) {
      context.getControl().setCursor(null);
      context.getFeedbackObjects().clear();
      for (Displayable displayable : feedbacks) {
        context.invalidate(displayable);
      }
      feedbacks = null;
      if (isConnectable) {
    	  EcuInstanceElement targetEcuElt = (EcuInstanceElement) targetElt;
	      // When the port's own channel is a multi-channel element, each contained channel is
	      // connected to the target ECU.
	      if (physicalChannelElement instanceof MultiPhysicalChannelElement) {
	      	for(PhysicalChannelElement pce: ((MultiPhysicalChannelElement)physicalChannelElement)
	      			.getPhysicalChannelElements()){
	      		creatConnection(pce,
	      				targetEcuElt,context);
	      	}
	
	    	}else{
	    		creatConnection(physicalChannelElement,targetEcuElt,context);
	    	}
      } else {
        // Any release not over a marked ECU cancels the operation.
        throw new OperationCanceledException();
      }
      return;
    }

    Cursor cursor = null;
    if (targetElt != null) {
      cursor = context.getResources().getSystemCursor(isConnectable ? SWT.CURSOR_CROSS : SWT.CURSOR_NO);
    }
    context.getControl().setCursor(cursor);
  }
  
  private void creatConnection(PhysicalChannelElement src,
	      EcuInstanceElement dest, EditingContext context){
	// A fresh helper is built for every connection; it creates a physical medium segment between
	// the channel's model and the ECU's model.
	PhysicalChannelSegmentsCategoryForTopologyDiagram21 segementCatemgr = new PhysicalChannelSegmentsCategoryForTopologyDiagram21();
	segementCatemgr.createPhysicalMediumSegment((PhysicalChannel)src.getModel(), dest.getModel());
  }

  /**
   * Needs ecuInstanceElement set. The sources of that ECU's connectors are the channels it already
   * reaches, and those are excluded. Each remaining visible channel is recorded as connectable and
   * gets a green square marker. The marker sits at the channel's first point, mapped through the
   * context transformation matrix.
   */
  private void getAllAvailablePhysicalChannel(List<Displayable> result,
      EditingContext context, List<PhysicalChannelElement> channelList) {
	  channelList.clear();
    Diagram diagram = context.getDiagram();
    List<BoxElement> physicalChannels = new ArrayList<BoxElement>();
    for (ConnectorElement connectorElement : getEcuInstanceElement()
        .getConnectionsElements()) {
      physicalChannels.add(connectorElement.getSource());
    }
    for (Element element : diagram.getElements()) {
      if (element instanceof PhysicalChannelElement
          && !physicalChannels.contains(element)
          && ((PhysicalChannelElement) element).isVisible()) {
    	  channelList.add((PhysicalChannelElement) element);
        float[] fl = new float[2];
        fl[0] = ((PhysicalChannelElement) element).getPoints()[0];
        fl[1] = ((PhysicalChannelElement) element).getPoints()[1];
        Transformation.transform(context.getTransformationMatrix(), fl);
        GreenSquareNoteFeedback greenSquareFeedback = new GreenSquareNoteFeedback(
            fl, (PhysicalChannelElement) element);
        result.add(greenSquareFeedback);
        context.invalidate(greenSquareFeedback);
      }
    }
  }
  
  /**
   * Needs physicalChannelElement set, as isContained compares against it; visible ECUs not yet
   * linked to that channel are recorded once each and marked with a green square.
   */
  private void getAllAvailableEcuInstance(List<Displayable> result,
      EditingContext context,List<EcuInstanceElement> EcuList) {

	  EcuList.clear();
	  Diagram diagram = context.getDiagram();
      for (Element element : diagram.getElements()) {
        float[] fl;
        GreenSquareNoteFeedback greenSquareFeedback;
        if (element instanceof EcuInstanceElement
            && ((EcuInstanceElement) element).isVisible()
            && (!isContained((EcuInstanceElement) element,
                physicalChannelElement))
            && !EcuList.contains(element)) {
        	EcuList.add((EcuInstanceElement) element);
          fl = new float[2];
          fl[0] = ((EcuInstanceElement) element).getPoints()[0];
          fl[1] = ((EcuInstanceElement) element).getPoints()[1];
          Transformation.transform(context.getTransformationMatrix(), fl);
          greenSquareFeedback = new GreenSquareNoteFeedback(fl,
              (EcuInstanceElement) element);
          result.add(greenSquareFeedback);
          context.invalidate(greenSquareFeedback);

        }

      }
 
  }

  private boolean isContained(EcuInstanceElement ecuel,
      PhysicalChannelElement pchel) {

    // Compares by identity: true only if one of the ECU's connectors has exactly this element as
    // its source.
    for (ConnectorElement conn : ecuel.getConnectionsElements()) {
      if (conn.getSource() == pchel) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null; no empty model element is created for this temporary port.
   */
  public SPort createEmptySElement() {

    return null;
  }

  public List<String> getModelDescription() {

    // A single-entry list holding the absolute qualified name of the model object.
    return Collections.singletonList(AutosarURIFactory
        .getAbsoluteQualifiedName(model));
  }

  public void refreshDisplay(SPort element) {

    
  }

  public void updateAdminData(SPort element) {

    
  }

}
