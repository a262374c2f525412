package com.calveria.autosar.diagram.topology21.element;

import autosar21.system.topology.CANBus;
import autosar21.system.topology.Connector;
import autosar21.system.topology.ECUCommunicationPortInstance;
import autosar21.system.topology.ECUInstance;
import autosar21.system.topology.FlexrayCluster;
import autosar21.system.topology.LINSubBus;
import autosar21.system.topology.PhysicalChannel;
import autosar21.system.topology.PhysicalMediumSegment;
import autosar21.system.topology.TopologyFactory;

import com.calveria.ab.aat21.ui.extendedapi.system.EcuInstance_ExtendedApi;
import com.calveria.ab.aat21.ui.mainBrowser.system.ECUInstanceECUinstancesItem;
import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common21.utils.IdentifiableUtil21;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.ConnectorHighlight;
import com.calveria.autosar.diagram.commons.ConnectorPointHighlight;
import com.calveria.autosar.diagram.commons.NoteElement;
import com.calveria.autosar.diagram.commons.Noteable;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABTextDrawingKit;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.topology21.editors.TopologyDiagram21;
import com.calveria.autosar.diagram.topology21.utils.ConfigSetting21;
import com.calveria.autosar.diagram.topology21.utils.DragConnectorFeedback;
import com.calveria.autosar.diagram.topology21.utils.GreenSquareFeedback;
import com.calveria.autosar.diagram.topology21.utils.PreferenceValueUtils;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.diagrams.displayable.FeedbackLine;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;
import com.calveria.swt.geometry.Polyline;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public class EcuInstanceElement extends ABElement<SElement> implements Element, BoxElement, Noteable
{
	
	protected ECUInstance model;
	protected float[] rectangle;
	private Image image = null;
	private boolean canBeRePosite = false;
	private List<ConnectorElement> connectionsElements = new ArrayList<ConnectorElement>();
	private List<ConnectorElement> northList = new ArrayList<ConnectorElement>();
	private List<Displayable> feedbacks = null;

	public Image getImage()
	{
		return image;
	}

	public boolean isCanBeRePosite()
	{
		return canBeRePosite;
	}

	public void setCanBeRePosite(boolean canBeRePosite)
	{
		this.canBeRePosite = canBeRePosite;
	}

	public void setRectangle(float[] rectangle)
	{
		this.rectangle = rectangle;
	}

	public List<ConnectorElement> getConnectionsElements()
	{
		return connectionsElements;
	}

	public void setConnectionsElements(List<ConnectorElement> connectionsElements)
	{
		this.connectionsElements = connectionsElements;
	}

	public EcuInstanceElement(ECUInstance model)
	{
		this.model = model;
		properties = getDefaultProperties();
	}

	public float[] getRectangle()
	{
		return rectangle;
	}

	public ECUInstance getModel()
	{
		return model;
	}
	
	public void setModel(Object model)
	{
		if (model instanceof ECUInstance)
			this.model = (ECUInstance) model;
		else
			super.setModel(model);
	}

	
	/**
	 * Default actions of a ECU element
	 */
	@Override
	public List<Action> getActions(final EditingContext context)
	{
		List<Action> actions = super.getActions(context);
		actions.add(0, new Action.Stub("Show only this Ecu", null, 19) {
			@Override
			public String getLabel()
			{
				StringBuilder label = new StringBuilder();
				if (context.getSelectedElements().size() == 1)
					label.append("Show only this Ecu");
				else if (context.getSelectedElements().size() > 1)
					label.append("Show only these Ecus");
				return label.toString();
			}
			
			@Override
			public void run()
			{
				// clear the diagram before show its Ecus
				List<NoteElement> existedNotes = new ArrayList<NoteElement>();
				List<Noteable> selectedNoteables = new ArrayList<Noteable>();
				for(Element element : context.getDiagram().getElements()){
					((ABElement<?>)element).setVisible(false);
					if(!(element instanceof PortElement))
						((TopologyDiagram21)context.getDiagram()).addElementToUpdate((ABElement<?>)element);
					if(element instanceof NoteElement){
						existedNotes.add((NoteElement)element);
					}
				}
				for (Element el : context.getSelectedElements()) {
					if (el instanceof EcuInstanceElement) {
						EcuInstanceElement eie = (EcuInstanceElement) el;
						selectedNoteables.add(eie);
						eie.setVisible(true);
						((TopologyDiagram21)context.getDiagram()).addElementToUpdate(eie);
						for (ConnectorElement conn : eie.getConnectionsElements()) {
							PhysicalChannelElement physicalChannelElement = (PhysicalChannelElement) conn
									.getSource();
							selectedNoteables.add(physicalChannelElement);
							if(physicalChannelElement instanceof MultiPhysicalChannelElement)
								continue;
							if(!physicalChannelElement.getMultiPhysicalChannelElement().isRepack())
								physicalChannelElement.setVisible(context.getDiagram());
							else
								physicalChannelElement.getMultiPhysicalChannelElement().setVisible(context.getDiagram());
						}
					}
				}
				for(NoteElement note : existedNotes){
					if(selectedNoteables.contains(note.getConnectedElement())){
						note.setVisible(true);			
					}
				}
			}
		});
		if (context.getSelectedElements().size() == 1) {
			actions.add(0, new Action.Stub("Create CAN Communication Port", null,
					3) {
				public void run() {

					new ECUInstanceECUinstancesItem()
							.createCANCommunicationPort(model);
				}
			});
			actions.add(1, new Action.Stub("Create ECU Communication Port",
					null, 3) {
				public void run() {

					new ECUInstanceECUinstancesItem()
							.createECUCommunicationPort(model);
				}
			});
			actions.add(2, new Action.Stub("Create Flexray Communication Port",
					null, 3) {
				public void run() {

					new ECUInstanceECUinstancesItem()
							.createFlexrayCommunicationPort(model);
				}
			});
			actions.add(3, new Action.Stub("Create LIN Communication Port",
					null, 3) {
				public void run() {

					new ECUInstanceECUinstancesItem()
							.createLINCommunicationPort(model);
				}
			});
			actions.add(4, new Action.Stub(131));
		}

		return actions;
	}
	
	public boolean canBeHidden() {
		return true;
	}

	/**
	 * The default font used for the components in the topology (ECUs, Connector,
	 * CAN_Cluster...)
	 */
	public static final FontData componentFont = new FontData("Times New Roman", 14, SWT.NORMAL);

	/**
	 * Element interface method implementation.
	 * 
	 * @see com.calveria.swt.diagrams.Element#getPoints()
	 */
	public float[] getPoints()
	{
		return rectangle;
	}

	/**
	 * Element interface method implementation.
	 * 
	 * @see com.calveria.swt.diagrams.Element#getBounds(float[], DisplayingContext)
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context)
	{
		Geometry.copyPoints(getRectangle(), boundingRectangle);
		Geometry.expandRectangle(boundingRectangle, 4f, 4f);
	}

	/**
	 * Displayable interface method implementation.
	 * 
	 * @see com.calveria.swt.diagrams.Displayable#display(org.eclipse.swt.graphics.GC,
	 *      com.calveria.swt.diagrams.DisplayingContext)
	 */
	public void display(GC gc, DisplayingContext context)
	{
		if (image == null)
			image = context.getResources().getImage("/icons/ECUInstance.gif");

		if (isVisible()) {

			// We keep the color to set the background.
			Color oldBackground = gc.getBackground();
			if (properties.getBgColor() != null)
				gc.setBackground(context.getResources().getColor(properties.getBgColor()));
			else
				gc.setBackground(context.getResources().getColor(ConfigSetting21.ECU_BKCOLOR));

			gc.setLineWidth(1);

			// The rectangle is displayed first, then the text.
			DrawingKit.drawRectangle(gc, getRectangle(), false);

			// rectangle for the clipping of the text
			Rectangle clipping = Geometry.toSWTRectangle(rectangle);

			// display of the short name of the element, centered in the rectangle
			String[] texts = new String[] { model.getShortName() };
			int width = (int) (rectangle[2] - rectangle[0]) - 20;

			ABTextDrawingKit.drawText(gc, texts,
					(int) ((rectangle[0] + rectangle[2]) / 2), (int) ((rectangle[1] + rectangle[3]) / 2),
					clipping, context.getResources(), properties, -1, width, false);

			gc.setBackground(oldBackground);
		}
	}

	private static int DELTA_HIT = 2;

	/**
	 * Element interface method implementation. Look if the given rectangle or point hits this element.
	 * 
	 * @see com.calveria.swt.diagrams.Element#hitTesting(float[], float[],
	 *      com.calveria.swt.diagrams.EditingContext)
	 */
	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context)
	{
		if (isVisible())
			if (Geometry.rectangleIntersectsRectangle(rectangle, detectionRectangle))
				return true;
		return false;
	}

	/**
	 * Element interface method implementation. Tests whether this element is hit or connected to by the given point
	 * (detection point as a 2D point) or by the given rectangle (detection rectangle) (include this element in
	 * resultList in case of hit). The test type indicates what kind of test is needed. In case of hit test (type 0)
	 * the visible element which contains or intersects the detection point or detection rectangle is added to
	 * resultList. In case of leaving or gluing test (types 1 and 2) the element is added when the detection point
	 * lies on its border.
	 * 
	 * @see com.calveria.swt.diagrams.Element#hitTesting(float[], float[], int, java.util.List,
	 *      com.calveria.swt.diagrams.EditingContext)
	 */
	public void hitTesting(float[] detectionPoint, float[] detectionRectangle, int test_type,
			List<Element> resultList, EditingContext context)
	{
		if (test_type == 0 && isVisible())
		{
			if(detectionPoint!=null){
				float[] rect = (float[])getRectangle().clone();
				Geometry.expandRectangle(rect,DELTA_HIT,DELTA_HIT);
				if (Geometry.rectangleContainsPoint(rect,detectionPoint))
					resultList.add(this);
				return;
			}
			if(detectionRectangle!=null){
				if(Geometry.rectangleIntersectsRectangle(getRectangle(),detectionRectangle))
					resultList.add(this);
				return;
			}
		}
		else if(isVisible() && (test_type == 2 || test_type == 1)&&detectionPoint!=null)
		{
			float[] rect = (float[])getRectangle().clone();
			Geometry.expandRectangle(rect,DELTA_HIT,DELTA_HIT);
			float[] rect2 = (float[])getRectangle().clone();
			Geometry.expandRectangle(rect2,-DELTA_HIT,-DELTA_HIT);
			if (Geometry.rectangleContainsPoint(rect,detectionPoint) && !Geometry.rectangleContainsPoint(rect2,detectionPoint))
				resultList.add(this);
			return;
		}
	}

	/**
	 * Element interface method implementation. Move this element if needed. Set the new position given by point : if the handle
	 * was not null, only the cornerPoint is set with the given point, else the rectangle is translated with the move of cornerPoint.
	 * Then verify if some connections adjustment are needed.
	 * @see com.calveria.swt.diagrams.Element#move(com.calveria.swt.diagrams.Handle, float[], int,
	 *      com.calveria.swt.diagrams.EditingContext)
	 */
	public void move(Handle handle, float[] point, int step, EditingContext context)
	{
		if(!(handle instanceof DragConnectorFeedback)){
			context.applyHalfGrid(point);
			super.move(handle, point, step, context);
			float old_rectangle[] = Geometry.copyPoints(getRectangle());
			context.invalidate(this);

			if (handle == null)
				Geometry.translatePointsBy(getRectangle(), point[0] - getRectangle()[0], point[1]
						- getRectangle()[1]);
			else
				Geometry.moveRectanglePointTo(getRectangle(), point[0], point[1], handle.getIndex(),
						30.0F, 20.0F);

			// We compute the delta transformation induced by the move.
			float[] transformation = Transformation.newTransformation(old_rectangle, getRectangle());
			// We indicate the element and its connections must be refreshed
			context.getTouchedElements().add(this);
			context.invalidate(this);
			
			if(!getConnectionsElements().isEmpty()){
				((TopologyDiagram21)context.getDiagram()).adjustConnections(getConnectionsElements(), transformation, this, context);
				context.getTouchedElements().addAll(getConnectionsElements());
			}
			context.invalidate(this);
		}else{
			dragConnection(step, context);	
		}
		
	}
	
	private void initializeFeedbackLine(FeedbackLine fbConnection, EditingContext context){
		fbConnection.lineDash = new int[] { 3, 4 }; 
		fbConnection.color = context.getResources().getSystemColor(SWT.COLOR_BLACK);
		startPoint = context.getMousePoint();
		Geometry.projectPointOnRectangle(startPoint, getRectangle());
		Geometry.copyPoints(startPoint, fbConnection.sourcePoint);
		
		feedbacks = new ArrayList<Displayable>();
		feedbacks.add(fbConnection);
		getAllCompatibleObjects(feedbacks, context);
		context.getFeedbackObjects().addAll(feedbacks);
	}
	
	private float[] startPoint;
	
	protected void dragConnection(int step, EditingContext context){
		
		if(context.getSelectedElements().size() > 0)
		{
			((DiagramController)context).invalidateSelectionFeedback();
			((DiagramController)context).setSelectedElements(new ArrayList<Element>());
			((DiagramController)context).updateSelectionFeedback();
		}
			// Depending on the context and the mode step
			FeedbackLine fbConnection;
			// -- We check if a FeedbackConnection already exists (only still in
			// graphics).
				if(feedbacks==null)
				{
					// -- We create a new FeedbackConnection object if necessary.
					fbConnection = new FeedbackLine();
					initializeFeedbackLine(fbConnection, context);
				}
				else fbConnection = (FeedbackLine)context.getFeedbackObject(FeedbackLine.class);

			if (null == fbConnection)
			{
				if(step==1)				
				{
					fbConnection = new FeedbackLine();
					initializeFeedbackLine(fbConnection, context);
				}
				else if(step==-1)
				{
					context.getControl().setCursor(null);
					context.getFeedbackObjects().clear();
					for(Displayable displayable : feedbacks)
						context.invalidate(displayable);
					feedbacks = null;
					return;
				}
				
				else return;
			}

			// -- Once the FeedbackConnection exists, we use it to manage all the cases.
			fbConnection.manageMoveOfTargetPoint(context.getMousePoint(), step, context);

			// Got the element under the mouse to see if it responds to a
			// connection
			Element targetElt = context.findElementUnder(context.getMousePoint());

			boolean isCompatible = false;
			if (targetElt != null)
			{
				if (targetElt instanceof PhysicalChannelElement)
					isCompatible = !isAlreadyConnected((PhysicalChannelElement) targetElt);
			}

			// On drop, communication ports and connectors are created between the EcuInstance
			// and the target physical channels.
			if (step == -1)
			{
				// Cancel the execution if the drop target is not compatible.
				context.getControl().setCursor(null);
				context.getFeedbackObjects().clear();
				for(Displayable displayable : feedbacks){
					context.invalidate(displayable);
				}
				feedbacks = null;
				if (isCompatible == false)
					throw new OperationCanceledException();

				if (model.getEcu() == null)
				{
					new DialogToolkit() {
					}.error("No Ecu associated to: " + model.getShortName() + ". Operation is canceled.");
					throw new OperationCanceledException();
				}

				// Here we need to handle at same time 1 to N conns.
				List<PhysicalChannelElement> targetList = new ArrayList<PhysicalChannelElement>();
				
				TopologyDiagram21 dgrm = (TopologyDiagram21) context.getDiagram();
				
				if(  targetElt instanceof MultiPhysicalChannelElement)
					targetList.addAll(((MultiPhysicalChannelElement)targetElt).getPhysicalChannelElements());
				else
					targetList.add((PhysicalChannelElement) targetElt);
				
				// defensive programming; remove connections between ecuInstance and physicalChannel, which are existed in topology
				for(ConnectorElement existConn : getConnectionsElements()){
					BoxElement connSource = existConn.getSource();
					BoxElement connTarget = existConn.getTarget();
					if(targetList.contains(connSource))
						targetList.remove(connSource);
					else if(targetList.contains(connTarget))
						targetList.remove(connTarget);
				}
				
				for(PhysicalChannelElement pce : targetList ){
				PhysicalChannel physicalChannel = (PhysicalChannel)pce.getModel();
				
				// create a physical medium segment if the channel has none
				if(physicalChannel.getPhysicalSegments().isEmpty()){
					PhysicalMediumSegment newPMS = TopologyFactory.eINSTANCE
							.createPhysicalMediumSegment();
						newPMS.setPhysicalChannel(physicalChannel);
				}
				PhysicalChannel channel = (PhysicalChannel) pce.getModel();

				// create communication port and connector objects 
				ECUCommunicationPortInstance portInst = null;
				Object commPort;
				if (channel.getCommunicationCluster() instanceof CANBus)
				{
					commPort = new ECUInstanceECUinstancesItem().createCANCommunicationPort(model);
				}
				else if (channel.getCommunicationCluster() instanceof LINSubBus)
				{
					commPort = new ECUInstanceECUinstancesItem().createLINCommunicationPort(model);
				}
				else if (channel.getCommunicationCluster() instanceof FlexrayCluster)
				{
					commPort = new ECUInstanceECUinstancesItem().createFlexrayCommunicationPort(model);
				}
				else
				{
					commPort = new ECUInstanceECUinstancesItem().createECUCommunicationPort(model);
				}
	
				Connector connector = EcuInstance_ExtendedApi.getConnector(getModel(),
						(ECUCommunicationPortInstance) commPort);
				

					// add connected ECU (connector) to the physical medium segment between ecuInstance and PhysicalChannel
					PhysicalMediumSegment segment = (PhysicalMediumSegment)channel.getPhysicalSegments().get(0);
					segment.getConnectedEcus().add(connector);
				
				// create the new element
				ConnectorElement newConnectorElt = new ConnectorElement(model, channel, segment, this, pce);
					
				// compute end point in objects (target)
				float[] targetPoint = context.getMousePoint();
				Geometry.projectPointOnRectangle(targetPoint, pce.getRectangle());
				float[] polyline = Manhattan.routeFor2Rects(targetPoint, pce.getRectangle(),
						15.0F, startPoint, getRectangle(),
						15.0F);

				newConnectorElt.setPolyline(polyline);
				dgrm.addElementToAdd(newConnectorElt);
				dgrm.addElement(0, newConnectorElt);
				}	
				
			
			}
			// -- Otherwise we change the cursor style to provide information on the context.
			else
			{
				context.getControl().setCursor(
						context.getResources().getSystemCursor(
								isCompatible ? SWT.CURSOR_HAND : SWT.CURSOR_NO));
			}
	}
	
	public void getAllCompatibleObjects(List<Displayable> feedbacks, EditingContext context)
	{
		Diagram diagram = context.getDiagram();
		for (Element ele :  diagram.getElements())
		{
			if(ele instanceof PhysicalChannelElement && ((PhysicalChannelElement) ele).isVisible() &&
					!isAlreadyConnected((PhysicalChannelElement)ele))
			{
				GreenSquareFeedback greenSquareFeedback = new GreenSquareFeedback((PhysicalChannelElement) ele);
				context.invalidate(greenSquareFeedback);
				feedbacks.add(greenSquareFeedback);
			}
		}
	}
	
	private boolean isAlreadyConnected(PhysicalChannelElement pce){
		
		 for (ConnectorElement ce : pce.getConnectionsElements()) {
			if (equals(ce.getSource()) || equals(ce.getTarget())) {
				return ce.isFullConnection();
			}
		 }
		 return false;
	}

	/**
	 * Moves the element when a key is pressed.
	 */
	public void moveByKeyPressed(float[] point, int step, EditingContext context)
	{
		super.moveByKeyPressed(point, step, context);
		move(null, point, step, context);
	}

	/**
	 * Element interface method implementation.
	 * 
	 * @see com.calveria.swt.diagrams.Element#getHandles(com.calveria.swt.diagrams.EditingContext)
	 */
	public List<Handle> getHandles(EditingContext context)
	{
		List<Handle> handles = ABSimpleHandle.createRectangleHandles(this, getRectangle(), true, true);
		return handles;
	}

	/**
	 * Element interface method implementation.
	 * 
	 * @see com.calveria.swt.diagrams.Element#getSelectionFeedback(List,
	 *      com.calveria.swt.diagrams.EditingContext)
	 */
	public void getSelectionFeedback(List<Displayable> result, EditingContext context)
	{
		super.getSelectionFeedback(result, context);

		if (!isVisible())
			return;
		if (context.getSelectedElements().size() == 1)
		{
			// ECU element
			for (ConnectorElement con : getConnectionsElements()) {
				
				if (con.isVisible())
				{
					//Set the color to the connector lines
					result.add(new ConnectorHighlight(con.getHighlightPolyline( con.getPolyline()), ConfigSetting21.CONNECTION_COLOR));
					// set the color of the port element (small square)
					result.add(0, new ConnectorPointHighlight(con.getSource().getRectangle(), ABSimpleHandle.handleRGB, 3));
				}
			}
			
		}
	}

	/**
	 * Element interface method implementation.
	 * 
	 * @see com.calveria.swt.diagrams.Element#getSelectionFeedback(int, List,
	 *      com.calveria.swt.diagrams.EditingContext)
	 */
	public void getSelectionFeedback(int type, List<Displayable> result, EditingContext context)
	{
		// User can create a new connection from one element to another starting from the body of one of the elements
		if (type == 1)
		{
			float[] point = context.getMousePoint();
			Geometry.projectPointOnRectangle(point, getRectangle());

			boolean doAdd = true;
			if (context.getSelectedElements().contains(this))

			{ // test whether a plus hat is not selected : then the click is not in
				// the body of this element. Note that, as the test is only there
				// for replacing the corner selection rectangle per a line selection rectangle, it consists of
				// comparing the current point with all the points defining the handles.
				Handle handle;
				for (Iterator iter = getHandles(context).iterator(); iter.hasNext();)
				{
					handle = (Handle) iter.next();
					float p[] = handle.getPoint(context);
					if (Geometry.distanceSquared(point, p) < 5) // the point is close to a handle
					{
						doAdd = false;
						break;
					}
				}
			}
			// Nothing need to appear if the drag occurs on a connector port
			if (doAdd)
			{
				List<Connector> connectores = getModel().getConnectors();
				for (Connector connector : connectores)
				{
					List<PhysicalChannel> connectedPhysicalChannels = EcuInstance_ExtendedApi
							.getConnectedPhysicalChannelsOnConnector(getModel(), connector);
					for (PhysicalChannel channel : connectedPhysicalChannels)
					{
						ConnectorElement connectorElt = (ConnectorElement) context.getDiagram().findElement(
								ConnectorElement.class, connector.getECUInstance(), channel);

						// if the connectorElement is null, the physicalChannel is not visible
						if (connectorElt != null)
						{
						
							float[] portRectangle = connectorElt.getPortElement().portRectangle();
							if (Geometry.rectangleContainsPoint(portRectangle, point))
							{
								doAdd = false;
								break;
							}
						}
					}

				}
			}

			// Finally, if the rubber band must be added we add it. which will create a
			// connection feedback with the object that are really compatible with the source.
			if (doAdd)
				if (context.getDestinationKind() == 0)
					result.add(new DragConnectorFeedback(this, point));

		}
		else
		{
			super.getSelectionFeedback(type, result, context);
		}
	}
	
	public void rePositPort(Diagram diagram)
	{
		// initialize north connection list and count.
		northList.clear();

		for (ConnectorElement con : getConnectionsElements()) {
			if (con.isVisible()
					&& con.getPoints()[con.getPoints().length - 1] == con.getTarget()
							.getRectangle()[1]) {

				northList.add(con);
			}
		}

		int northCount = northList.size();
		int visibleQuantity = 0;
		for (ConnectorElement con : getConnectionsElements()) {
			if (con.isVisible()) {
				visibleQuantity++;
			}
		}
		int southCount = visibleQuantity - northCount;

		// adjust position of all Port which connect with physicalChannel in north
		int northIndex = 0;
		// adjust position of all Port which connect with physicalChannel in south
		int southIndex = 0;

		for (ConnectorElement con : getConnectionsElements()) {
			if (con.isVisible()) {

				BoxElement dest = con.getTarget();

				int numPoint = Polyline.numPoints(con.getPolyline());
				// index of last point
				int lastPointIndex = numPoint - 1;

				float[] targetPoint = Polyline.getPoint(con.getPolyline(), lastPointIndex);

				if (northList.contains(con)) {

					northIndex++;
					targetPoint[0] = dest.getRectangle()[0]
							+ (dest.getRectangle()[2] - dest.getRectangle()[0])
							/ (northCount + 1) * northIndex;
				} else {
					southIndex++;
					targetPoint[0] = dest.getRectangle()[0]
							+ (dest.getRectangle()[2] - dest.getRectangle()[0])
							/ (southCount + 1) * southIndex;
				}

				Manhattan.movePointTo(con.getPolyline(), targetPoint, lastPointIndex);
				con.getPortElement().setPoint(targetPoint);
				((ABDiagram) diagram).addElementToUpdate(con);

			}

		}

		
	}

	/**
	 * Element interface method implementation.
	 * 
	 * @see com.calveria.autosar.diagram.emf.diagram.SemanticReference#createEmptySElement()
	 */
	public SElement createEmptySElement()
	{
		return DiagramFactory.eINSTANCE.createSElement();
	}

	/**
	 * Element interface method implementation.
	 * 
	 * @see com.calveria.autosar.diagram.emf.diagram.SemanticReference#getModelDescription()
	 */
	public List<String> getModelDescription()
	{
		return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(model));
	}

	/**
	 * Element interface method implementation.
	 * 
	 * @see com.calveria.autosar.diagram.emf.diagram.SemanticReference#refreshDisplay(com.calveria.autosar.diagram.emf.diagram.SElement)
	 */
	public void refreshDisplay(SElement modelElement)
	{
		// --- Geometrics ---
		rectangle = Utils.readPosition(modelElement.getLocation());

		// --- Properties ---
		properties.setBkColor(Utils.RGBOfString(modelElement.getColor()));
		visible = modelElement.isVisible();

		properties.refreshDisplay_Text(modelElement);

	}

	/**
	 * Element interface method implementation.
	 * 
	 * @see com.calveria.autosar.diagram.emf.diagram.SemanticReference#updateAdminData(com.calveria.autosar.diagram.emf.diagram.SElement)
	 */
	public void updateAdminData(SElement modelElement)
	{
		// --- Geometrics ---
		modelElement.setLocation(Utils.writePosition(rectangle));

		// --- Properties ---
		modelElement.setColor(Utils.stringOfRGB(properties.getBgColor()));
		modelElement.setVisible(visible);
		properties.updateAdminData_Text(modelElement);

	}

	
	/**
	 * gives the tool tip that shows the description of element
	 */
	public boolean toolTipRequest(float[] point, EditingContext context)
	{
		String display = "Address: ";
		if(model.getEcuAddress()!=null)
			display+=model.getEcuAddress();
		else display+="<null>";
		if(model.getEcu()!=null)
		display +="\nECU: "+IdentifiableUtil21.getNameAndPath(model.getEcu());
		else display+="\nECU: <null>";
		context.showBalloon(display);
		return true;
	}

	public boolean canBeDeleted()
	{
		return true;
	}




	public void setVisible(Diagram diagram)
	{
		setVisible(true);
		for (ConnectorElement connectorElement : getConnectionsElements())
		{
			if (((ABElement<?>) connectorElement.getSource()).isVisible())
			{
				connectorElement.setVisible(true);
				connectorElement.getPortElement().setVisible(true);
				((TopologyDiagram21) diagram).addElementToUpdate(connectorElement);
			}
		}
		((TopologyDiagram21) diagram).addElementToUpdate(this);
	}

	public void setVisibleOfGroupRelatedItems(EditingContext context, boolean isVisible)
	{
		super.setVisibleOfGroupRelatedItems(context, isVisible);
		if (isVisible == false)
		{
			for (ConnectorElement connectorElement : getConnectionsElements())
			{
				connectorElement.setVisible(false);
				connectorElement.getPortElement().setVisible(false);
				((TopologyDiagram21) context.getDiagram()).addElementToUpdate(connectorElement);
				((TopologyDiagram21) context.getDiagram()).addElementToUpdate(connectorElement
						.getPortElement());
			}
		}
	}

	public ABElementProperties getDefaultProperties()
	{
		ABElementProperties abp = new ABElementProperties("ECUInstance elements", true,
				PreferenceValueUtils.eINSTANCE.getBkColor(model),
				PreferenceValueUtils.eINSTANCE.getFontData(model),
				PreferenceValueUtils.eINSTANCE.getTextColor(model));

		return abp;
	}

	public void setPoints(float[] point)
	{
		rectangle = point;
	}

	/**
	 * Overrides {@link ABElement#getParentModelType()}
	 */
	@Override
	public Class<?> getParentModelType()
	{
		if ((model != null) && (model.eContainer() != null))
		{
			return model.eContainer().getClass();
		}

		return super.getParentModelType();
	}
	
	/**
	 * Overrides {@link ABElement#clone()}
	 */
	@Override
	public ABElement<?> clone() {
		ABElement<?> clone = super.clone();
		List<ConnectorElement> connections = new ArrayList<ConnectorElement>();
		for(ConnectorElement connector : getConnectionsElements()){
			ConnectorElement connectorClone = (ConnectorElement) connector.clone();
			if(connectorClone.getSource().equals(this)){
				connectorClone.setSource((EcuInstanceElement)clone);
			}else
				connectorClone.setTarget((EcuInstanceElement)clone);
			connections.add(connectorClone);
		}
		((EcuInstanceElement)clone).setConnectionsElements(connections);
		return clone;
	}
}
