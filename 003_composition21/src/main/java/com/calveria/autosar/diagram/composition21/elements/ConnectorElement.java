package com.calveria.autosar.diagram.composition21.elements;

import autosar21.swcomponent.communication.ClientComSpec;
import autosar21.swcomponent.communication.ModeSwitchComSpec;
import autosar21.swcomponent.communication.PPortComSpec;
import autosar21.swcomponent.communication.RPortComSpec;
import autosar21.swcomponent.communication.ReceiverComSpec;
import autosar21.swcomponent.communication.SenderComSpec;
import autosar21.swcomponent.communication.ServerComSpec;
import autosar21.swcomponent.components.PPortPrototype;
import autosar21.swcomponent.components.PortPrototype;
import autosar21.swcomponent.components.RPortPrototype;
import autosar21.swcomponent.composition.AssemblyConnectorPrototype;
import autosar21.swcomponent.composition.ComponentPrototype;
import autosar21.swcomponent.composition.ConnectorPrototype;
import autosar21.swcomponent.composition.DelegationConnectorPrototype;
import autosar21.swcomponent.composition.instanceref.AssemblyConnectorPrototypeProvider;
import autosar21.swcomponent.composition.instanceref.AssemblyConnectorPrototypeRequester;
import autosar21.swcomponent.portinterface.PortInterface;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.ConnectorPointHighlight;
import com.calveria.autosar.diagram.composition21.editor.CompositionDiagram21;
import com.calveria.autosar.diagram.composition21.utils.ConfigSetting21;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;
import com.calveria.swt.geometry.Polyline;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.Collections;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * General element that stands for connectors prototypes (assembly or delegation)
 * This element has source and target. One element is at a AutosarPort level
 * <br>Display this connector exploit the List of waypoints saved in element model
 * @see ConnectorPrototype
 */
public class ConnectorElement extends ABElement<SConnector> implements Element {
  protected ConnectorPrototype model;

  /**
   * List of way points that composed this connector
   */
  private float[] polyline;

  /**
   * List of way points that composed the split connector
   */
  private float[] split_polyline;

  /**
   * Copy of the way points saved when a move starts
   */
  private float[] savedPolyline;

  /**
   * Distance in Y of the split connection in case the split point is overlapped with another element
   */
  private final int Y_MODIFIED_DISTANCE = 5;

  /**
   * Distance in X of the split connection in case the split point is overlapped with another element
   */
  private final int X_MODIFIED_DISTANCE = 5;

  /**
   * Distance of the split point from the inOut
   */
  private final int SPLIT_DISTANCE = 30;

  /**
   * The source of the connector
   */
  private ConnectorPointElement sourcePoint;

  /**
   * The target of the connector
   */
  private ConnectorPointElement targetPoint;

  /**
   * Reference to the inOut if an inOut is the target of this connector
   */
  private InOutElement inOutElement;

  /**
   * The source box
   */
  private BoxElement sourceBox;

  /**
   * The target box
   */
  private BoxElement targetBox;

  /**
   * boolean that describe this connector visibility
   */
  private boolean visible = true;

  /**
   * is this connector is moving
   */
  private boolean moving = false;

  /**
   * image that describe this connector
   */
  private Image image = null;

  /**
   * Get the image of this element
   * @return Image is the image of this element
   */
  public Image getImage() {
    return image;
  }

  /**
   * Create a new connector based on Autosar model
   * @param model is the model of this connector
   */
  public ConnectorElement(ConnectorPrototype model) {
    this.model = model;
  }

  /**
   * Get the Autosar model of this element
   * @return ConnectorPrototype is the Autosar model of this connector
   */
  public ConnectorPrototype getModel() {
    return model;
  }

  /**
   * Check if this connection is an assembly connector
   * @return true if this connection is an assembly connector, false else
   */
  public boolean isAssemblyConnector(){
    if (inOutElement == null){
      return true;
    }
    return false;
  }

  /**
   * Get the polyline that composed this element
   */
  public float[] getPoints() {
    return getPolyline();
  }

  /**
   * Save the complete waypoint of the poline in a temporary polyline
   */
  public void savePolyline() {
    if (polyline == null){
      savedPolyline = null;
    } else {
      if (savedPolyline == null || savedPolyline.length != polyline.length){
        savedPolyline =  new float[polyline.length];
      }
      System.arraycopy(polyline, 0, savedPolyline, 0, polyline.length);
    }
  }

  /**
   * Restore the temporary polyline to the polyline
   */
  public void restoreSavedPolyline(){
    if (savedPolyline != null){
      if (polyline == null || savedPolyline.length != polyline.length){
        polyline =  new float[savedPolyline.length];
      }
      System.arraycopy(savedPolyline, 0, polyline, 0, savedPolyline.length);
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  public void getBounds(float[] boundingRectangle, DisplayingContext context) {
    if (isTargetSplit()){
      float[] splitTargetBounds = new float[4];
      inOutElement.getBounds(getSplitTargetPoint(), splitTargetBounds, context);
      Geometry.rectangleMergeWithRectangle(boundingRectangle, splitTargetBounds);
    }
    else{
      Geometry.computeBoundingRectangle(getPolyline(), boundingRectangle);
      Geometry.expandRectangle(boundingRectangle, 4, 4);
    }
  }

  /**
   *
   * Compute the way point to have a connection between the two boxes
   */
  public void routeConnection(EditingContext context) {
    polyline = Manhattan.routeFor2Rects(getSourcePoint().getConnectionPoint(this),
        getSourceBox().getRectangle(), 15,
        getTargetPoint().getConnectionPoint(this),
        getTargetBox().getRectangle(), 15);

    context.invalidate(this);
    ((ABDiagram)context.getDiagram()).addElementToUpdate(this);
  }

  /**
   * Get if this element is highlight
   * @return true if this element is highlight, false else
   */
  public boolean isHighlight() {
    if (targetPoint instanceof InOutElement){
      return sourcePoint.isHighlight();
    }
    else{
      if (((sourcePoint.isHighlight() || sourcePoint.isVisible()) && (targetPoint.isHighlight() || targetPoint.isVisible()))){
        return true;
      }
      return false;
    }
  }

  /**
   * Check if this connector have to draw a splited target
   * @return true if this connector have to draw a splited target, false else
   */
  public boolean isTargetSplit() {
    if (inOutElement != null && inOutElement.isSplit()){
      return true;
    }
    return false;
  }

  /**
   * The getSplitTargetPoint method.
   * Get the split target point x and y
   * @return the point for this connection
   */
  public float[] getSplitTargetPoint() {
    int index = 0;
    final int yDistanceOFTargets = 16;
    for (ConnectorElement con : getSourcePoint().getConnectionsElements()){
      if (con.getModel() instanceof DelegationConnectorPrototype){
        if (con == this){
          break;
        }
        index++;
      }
    }

    float deltaX = SPLIT_DISTANCE;
    boolean isIncreaseOrder = true;
    int deltaY = 0;

    if (getSourcePoint().getDirection() == 4)
      deltaX = -SPLIT_DISTANCE;
    if (getSourcePoint().getDirection() == 6){
      isIncreaseOrder = false;
      deltaY = -Y_MODIFIED_DISTANCE;
    }
    else if (getSourcePoint().getDirection() == 2){
      deltaY = Y_MODIFIED_DISTANCE;
    }
    return new float[]{getSourcePoint().getConnectionPoint(this)[0]+deltaX, getSourcePoint().getConnectionPoint(this)[1] +yDistanceOFTargets * index * (isIncreaseOrder ? 1 : -1) + deltaY};
  }

  /**
   * Get the source point element on this connector
   * @return ConnectorPointElement the source point
   */
  public ConnectorPointElement getSourcePoint() {
    return sourcePoint;
  }

  /**
   * set the source point element on the connector
   * @param source the source point
   */
  public void setSourcePoint(ConnectorPointElement source){
    sourcePoint = source;
  }

  /**
   * Get the target point element on this connector
   * @return ConnectorPointElement the target point
   */
  public ConnectorPointElement getTargetPoint() {
    return targetPoint;
  }

  /**
   * set the target point element on the connector
   * @param target the target point
   */
  public void setTargetPoint(ConnectorPointElement target){
    targetPoint = target;
    if (targetPoint instanceof InOutElement)
      inOutElement = (InOutElement)targetPoint;
  }

  /**
   * Get the source box for this connector
   * @return the source box
   */
  public BoxElement getSourceBox(){
    return sourceBox;
  }

  /**
   * set source box for this connector
   * @param source the new source box
   */
  public void setSourceBox(BoxElement source){
    sourceBox = source;
  }

  /**
   * Get the target box for this connector
   * @return the target box
   */
  public BoxElement getTargetBox(){
    return targetBox;
  }

  /**
   * set target box for this onnector
   * @param target the new target box
   */
  public void setTargetBox(BoxElement target){
    targetBox = target;
  }

  /**
   * This method display the connector
   * {@inheritDoc}
   */
  public void display(GC gc, DisplayingContext context) {
    if (!((ABElement<?>) targetBox).isVisible() || !((ABElement<?>) sourceBox).isVisible())
      return;
    if (image == null){
      if (model instanceof DelegationConnectorPrototype){
        image = context.getResources().getImage("/icons/status/connectionDeleg.gif");
      }
      else {
        image = context.getResources().getImage("/icons/status/connectionAssembly.gif");
      }
    }
    if (!isVisible() && !isHighlight()){
      return;
    }
    else if (!isVisible() && isHighlight()){
      gc.setAlpha(100);
    }
    if (isTargetSplit()){
      gc.setLineStyle(1);
      gc.setForeground(context.getResources().getColor(getColor()));
      float[] target = getSplitTargetPoint();
      float[] source = getSourcePoint().getConnectionPoint(this);
      float targetX_extremity = target[0] - 12;
      if (getSourcePoint().getDirection() == 4)
        targetX_extremity = target[0] + 12;
      if (source[1] == target[1]){
        split_polyline = new float[]{source[0], source[1], targetX_extremity, target[1]};
      }
      else{
        int offsetX = 0;
        int offsetY = 0;
        if (getSourcePoint().getDirection() == 6){
          offsetY = -Y_MODIFIED_DISTANCE;
        }
        else if (getSourcePoint().getDirection() == 2){
          offsetY = Y_MODIFIED_DISTANCE;
        }
        else{
          offsetX = X_MODIFIED_DISTANCE;
          if (source[0] > target[0]){
            offsetX = -offsetX;
          }
        }
        split_polyline = new float[6];
        if (((int)source[1] + offsetY != (int)target[1])){
          split_polyline = new float[8];
        }
        split_polyline[0] = source[0];
        split_polyline[1] = source[1];
        if (offsetY != 0){
          split_polyline[2] = source[0];
          split_polyline[3] = source[1] + offsetY;
        }
        else if (offsetX != 0){
          split_polyline[2] = source[0] + offsetX;
          split_polyline[3] = source[1];
        }
        if (((int)source[1] + offsetY != (int)target[1])){
          split_polyline[4] = source[0] + offsetX;
          split_polyline[5] = target[1];
          split_polyline[6] = targetX_extremity;
          split_polyline[7] = target[1];
        }
        else{
          split_polyline[4] = targetX_extremity;
          split_polyline[5] = target[1];
        }
      }
      DrawingKit.displayRoundedConnection(gc, split_polyline, 2);
      context.getDiagram().resetGc(gc, context);
      // The invisible inOUt have to know which connector is splited
      inOutElement.setIndexOfSplitedConnection(inOutElement.getConnectionsElements().indexOf(this));
      // The split InOut have to be redraw
      inOutElement.display(target, gc, context);
    }
    else {
      if (moving && context.getSelectedElements().size() == 1){
        gc.setForeground(context.getResources().getSystemColor(3));
        gc.setLineStyle(2);
        DrawingKit.displayRoundedConnection(gc, savedPolyline, 5);
      }
      gc.setLineStyle(1);
      gc.setForeground(context.getResources().getColor(getColor()));
      DrawingKit.displayRoundedConnection(gc, getPolyline(), 5);
    }
  }

  /**
   * Check if a hit testing catch element
   */
  public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
    if (!isVisible())
      return false;
    if (isTargetSplit()){
      if (split_polyline != null){
        return Polyline.intersectsRectangle(split_polyline, detectionRectangle);
      }
      return false;
    }
    else
      return Polyline.intersectsRectangle(getPolyline(), detectionRectangle);
  }

  /**
   * Get the feed back of selection for this element
   */
  public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
    if (!isTargetSplit()){
      ABSimpleHandle.createPolylineHandles(this, getPolyline(), false, true, result);
      result.add(new ConnectorPointHighlight(getSourcePoint().getRectangle(), context.getResources().handleColor.getRGB()));
      result.add(new ConnectorPointHighlight(getTargetPoint().getRectangle(), context.getResources().handleColor.getRGB()));
    }
    else {
      if (split_polyline != null){
        ABSimpleHandle.createPolylineHandles(this, split_polyline, true, false, result);
      }
    }
  }

  /**
   * Method that move the element
   */
  public void move(Handle handle, float[] newPoint, int step, EditingContext context) {
    float[] impactedRect = new float[4];
    Geometry.setNullRectangle(impactedRect);
    moving = (step != -1);// not an end step
    if (step == 1)
      savePolyline();
    if (handle != null){
      if (handle.getType() == 101){
        context.applyHalfGrid(newPoint);
        context.invalidate(this);
        Manhattan.movePointTo(getPolyline(), newPoint, handle.getIndex());
        if (step == -1){
          setPolyline(Manhattan.discardSmallSegments(getPoints(), 10, impactedRect));
        }
        Manhattan.movePointTo(getPolyline(), getSourcePoint().getConnectionPoint(this), 0, impactedRect);
        final Element endPort = getEndPort(context);
        if (endPort instanceof MultiPortElement){
          final MultiPortElement multiPortElement = (MultiPortElement)endPort;
          Manhattan.movePointTo(getPolyline(), multiPortElement.getPoints(), getPolyline().length/2 - 1, impactedRect);
        }
        else {
          Manhattan.movePointTo(getPolyline(), getTargetPoint().getConnectionPoint(this), getPolyline().length/2 - 1, impactedRect);
        }
      }
      if (handle.getType() == 200){
        setPolyline(Manhattan.createPointPairOnSegment(getPolyline(), handle.getIndex()));
        if (handle.getIndex() == 0){
          handle.setIndex(2);
        }
        else{
          handle.setIndex(handle.getIndex()+1);
        }
        handle.setType(101);
      }
    }
    else{
      if (context.getPrimarySelection() == this){
        float[] projectedPoint = Geometry.copyPoints(context.getClickedMousePoint());
        int segmentIndex = Polyline.projectPointOnPolyline(projectedPoint, polyline);
        Manhattan.movePointTo(getPolyline(), newPoint, segmentIndex + 1);
        ((CompositionDiagram21) context.getDiagram()).adjustConnections(Collections.singletonList((ConnectorElement)this), newPoint, step, context, false, impactedRect);
      }
      else {
        float[] refPoint = getReferencePoint();
        // save source and target points
        float[] firstPoint = Polyline.getPoint(polyline, 0);
        int lastIndex = Polyline.numPoints(polyline) - 1;
        float[] lastPoint = Polyline.getPoint(polyline, lastIndex);
        Geometry.translatePointsBy(getPolyline(), newPoint[0] - refPoint[0], newPoint[1] - refPoint[1], impactedRect);

        // restore source and target
        Manhattan.movePointTo(polyline, firstPoint, 0, impactedRect);
        Manhattan.movePointTo(polyline, lastPoint, lastIndex, impactedRect);
      }
    }

    Geometry.expandRectangle(impactedRect, 5, 5);
    context.invalidateRectangle(impactedRect);
  }

  /**
   * Get the start port element on this connector
   * @return ABElement<?> the start port element on this connector
   */
  public ABElement<?> getStartPort(EditingContext context) {
    CompositionDiagram21 diagram = (CompositionDiagram21)context.getDiagram();
    if (getModel() instanceof AssemblyConnectorPrototype){
      AssemblyConnectorPrototypeProvider requester = ((AssemblyConnectorPrototype)model).getProvider();
      PPortPrototype portPrototype = requester.getPPortPrototype();
      return (ABElement<?>) diagram.findPortElement(portPrototype, requester.getComponentPrototype());
    }
    else{
      return (ABElement<?>) diagram.findPortElement(((DelegationConnectorPrototype)model).getInnerPort().getPortPrototype(), ((DelegationConnectorPrototype)model).getInnerPort().getComponentPrototype());
    }
  }

  /**
   * Get the end port element on this connector
   * @return Element the end port element on this connector
   */
  public Element getEndPort(EditingContext context) {
    CompositionDiagram21 diagram = (CompositionDiagram21)context.getDiagram();
    if (getModel() instanceof AssemblyConnectorPrototype){
      AssemblyConnectorPrototypeRequester requester = ((AssemblyConnectorPrototype)model).getRequester();
      RPortPrototype portPrototype = requester.getRPortPrototype();
      return (Element) diagram.findPortElement(portPrototype, requester.getComponentPrototype());
    }
    else{
      return (Element) diagram.findElement(InOutElement.class, ((DelegationConnectorPrototype)model).getOuterPort());
    }
  }

  /**
   * Set the polyline
   */
  public void setPolyline(float[] polyline) {
    this.polyline = polyline;
  }

  /**
   * Get the polyline
   */
  public float[] getPolyline() {
    return polyline;
  }

  /**
   * Display all informations about this connector
   */
  public boolean toolTipRequest(float[] point, EditingContext context) {
    String tooltip = getModel().getShortName();
    if (getModel() instanceof AssemblyConnectorPrototype){
      AssemblyConnectorPrototype acp = (AssemblyConnectorPrototype)getModel();
      String providerInfo = "";
      String requesterInfo = "";
      if (acp.getProvider() != null && Utils.isValid(acp.getProvider().getPPortPrototype())){
        PPortPrototype pp = acp.getProvider().getPPortPrototype();
        PortInterface pi = pp.getProvidedInterface();
        List<PPortComSpec> comspecs = pp.getProvidedComSpecs();
        String ppShortName = pp.getShortName();
        String ppInterface = "";
        String ppComspecs = "";
        if (!Utils.isValid(pi)){
          ppInterface = "<null>";
        }
        else{
          ppInterface = pi.getShortName();
        }
        for (PPortComSpec ppcs : comspecs){
          if (ppcs instanceof ModeSwitchComSpec){
            ModeSwitchComSpec mscs = (ModeSwitchComSpec)ppcs;
            if (!Utils.isValid(mscs.getModeSwitchedAck())){
              ppComspecs += "<null>";
            }
            else{
              ppComspecs += mscs.getModeSwitchedAck().getTimeout();
            }
            ppComspecs += ", ";
          }
          else if (ppcs instanceof SenderComSpec){
            SenderComSpec scs = (SenderComSpec)ppcs;
            if (!Utils.isValid(scs.getDataElement().getDataElementPrototype())){
              ppComspecs += "<null>";
            }
            else{
              ppComspecs += scs.getDataElement().getDataElementPrototype().getShortName();
            }
            ppComspecs += ", ";
          }
          else if (ppcs instanceof ServerComSpec){
            ServerComSpec scs = (ServerComSpec)ppcs;
            if (!Utils.isValid(scs.getOperation().getOperationPrototype())){
              ppComspecs += "<null>";
            }
            else{
              ppComspecs += scs.getOperation().getOperationPrototype().getShortName();
            }
            ppComspecs += ", ";
          }
        }
        if (comspecs.size() == 0){
          ppComspecs = "No comspec";
        }
        else{
          ppComspecs = ppComspecs.substring(0, ppComspecs.length() - 2);
        }

        providerInfo = ppShortName + " [" + ppInterface + "] {" + ppComspecs + "}";
      }
      else{
        providerInfo = "<null>";
      }
      if (acp.getRequester() != null && Utils.isValid(acp.getRequester().getRPortPrototype())){
        RPortPrototype rp = acp.getRequester().getRPortPrototype();
        PortInterface pi = rp.getRequiredInterface();
        List<RPortComSpec> comspecs = rp.getRequiredComSpecs();
        String rpShortName = rp.getShortName();
        String rpInterface = "";
        String rpComspecs = "";
        if (!Utils.isValid(pi)){
          rpInterface = "<null>";
        }
        else{
          rpInterface = pi.getShortName();
        }
        for (RPortComSpec rpcs : comspecs){
          if (rpcs instanceof ClientComSpec){
            ClientComSpec ccs = (ClientComSpec)rpcs;
            if (!Utils.isValid(ccs.getOperation().getOperationPrototype())){
              rpComspecs += "<null>";
            }
            else{
              rpComspecs += ccs.getOperation().getOperationPrototype().getShortName();
            }
            rpComspecs += ", ";
          }
          else if (rpcs instanceof ReceiverComSpec){
            ReceiverComSpec rcs = (ReceiverComSpec)rpcs;
            if (!Utils.isValid(rcs.getDataElement().getDataElementPrototype())){
              rpComspecs += "<null>";
            }
            else{
              rpComspecs += rcs.getDataElement().getDataElementPrototype().getShortName();
            }
            rpComspecs += ", ";
          }
        }
        if (comspecs.size() == 0){
          rpComspecs = "No comspec";
        }
        else{
          rpComspecs = rpComspecs.substring(0, rpComspecs.length() - 2);
        }

        requesterInfo = rpShortName + " [" + rpInterface + "] {" + rpComspecs + "}";
      }
      else{
        requesterInfo = "<null>";
      }
      tooltip = providerInfo + "\n-> " + requesterInfo;
    }
    else if (getModel() instanceof DelegationConnectorPrototype){
      DelegationConnectorPrototype dcp = (DelegationConnectorPrototype)getModel();
      String innerInfo = "";
      String outterInfo = "";
      if (dcp.getInnerPort() != null && Utils.isValid(dcp.getInnerPort().getPortPrototype()) && Utils.isValid(dcp.getInnerPort().getComponentPrototype())){
        PortPrototype pp = dcp.getInnerPort().getPortPrototype();
        ComponentPrototype cp = dcp.getInnerPort().getComponentPrototype();
        innerInfo = pp.getShortName() + " [" + cp.getShortName() + "]";
      }
      else{
        innerInfo = "<null>";
      }
      if (!Utils.isValid(dcp.getOuterPort())){
        outterInfo = "<null>";
      }
      else{
        PortPrototype pp = dcp.getOuterPort();
        outterInfo = pp.getShortName();
      }
      tooltip = innerInfo + "\n-> " + outterInfo;
    }
    context.showBalloon(tooltip);
    return true;
  }

  /**
   *
   * @see com.calveria.swt.diagrams.Element#setVisible(boolean)
   */
  public void setVisible(boolean isVisible) {
    visible = isVisible;
  }

  /**
   *
   * @see com.calveria.swt.diagrams.Element#isVisible()
   */
  public boolean isVisible() {
    return visible;
  }

  /**
   * Get the reference point for this connector
   * @return float[] reference point
   */
  public float[] getReferencePoint(){
    int n = Geometry.numPoints(polyline);
    return Geometry.getPoint(polyline, (n - 1) / 2);
  }

  /**
   * Get Actions that can be perform on this connector
   * @return List<Action> the actions that can be perform
   */
  @Override
  public List<Action> getActions(EditingContext context){
    List<Action> listOfActions = super.getActions(context);
    return listOfActions;
  }

  /**
   * {@inheritDoc}
   */
  public SConnector createEmptySElement() {
    final SConnector element = DiagramFactory.eINSTANCE.createSConnector();
    return element;
  }

  /**
   * {@inheritDoc}
   */
  public List<String> getModelDescription() {
    return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(model));
  }

  /**
   * {@inheritDoc}
   */
  public void updateAdminData(SConnector element) {
    element.setLocation(Utils.writePosition(polyline));
    element.setVisible(visible);

  }

  /**
   * {@inheritDoc}
   */
  public void refreshDisplay(SConnector element) {
    polyline = Utils.readPosition(element.getLocation());
    visible = element.isVisible();
  }

  /**
   * Check if this connector can be deleted
   * @return boolean that indicate if this connector can be deleted
   */
  public boolean canBeDeleted(){
    return true;
  }

  /**
   * Get the color of this element
   * @return RGB the color
   */
  public RGB getColor(){
    RGB fgcolor;
    if (model instanceof DelegationConnectorPrototype) {
      fgcolor = ConfigSetting21.DELEGATION_CONNECTOR_PROTOTYPE_COLOR;
    }
    else {
      fgcolor = ConfigSetting21.ASSEMBLY_CONNECTOR_PROTOTYPE_COLOR;
    }
    return fgcolor;
  }

  /**
   * Delete this connector
   * @param ABDiagram current diagram
   */
  @Override
  public void delete(ABDiagram diagram){
    super.delete(diagram);
    getSourcePoint().getConnectionsElements().remove(this);
    getTargetPoint().getConnectionsElements().remove(this);
    getSourcePoint().recheckAllConnections();
    getTargetPoint().recheckAllConnections();
    if (diagram instanceof CompositionDiagram21) {
      ((CompositionDiagram21)diagram).updateOtherConnections(this);
    }
  }
}
