/*
 * Shows a physical channel of an AUTOSAR 2.1 system topology as a rectangle on a topology diagram,
 * captioned "cluster [channel]", which the user can move, resize, rotate, hide, repack and delete.
 * Dragging from the channel's edge starts a connection gesture. dragConnection keeps a dashed
 * feedback line and green markers on reachable ECU instances, and on release creates ports,
 * connectors and ConnectorElements for this channel or for every channel of its multi-channel
 * group. The list of attached connector elements is shared by move, delete, visibility switching,
 * rotation and cloning, and each keeps it in step with the diagram. Position, colour, visibility
 * and caption text go back and forth to an SElement through refreshDisplay and updateAdminData.
 */
package com.calveria.autosar.diagram.topology21.element;

import autosar21.system.topology.CANBus;
import autosar21.system.topology.CommunicationCluster;
import autosar21.system.topology.Connector;
import autosar21.system.topology.ECUCommunicationPortInstance;
import autosar21.system.topology.ECUInstance;
import autosar21.system.topology.FlexrayCluster;
import autosar21.system.topology.LINSubBus;
import autosar21.system.topology.PhysicalChannel;
import autosar21.system.topology.PhysicalMediumSegment;
import autosar21.system.topology.TopologyFactory;

import com.calveria.ab.aat21.project.ui.mainBrowser.system.AbstractCommunicationClusterChannelsCategory;
import com.calveria.ab.aat21.ui.extendedapi.system.EcuInstance_ExtendedApi;
import com.calveria.ab.aat21.ui.mainBrowser.system.ECUInstanceECUinstancesItem;
import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.ConnectorHighlight;
import com.calveria.autosar.diagram.commons.ConnectorPointHighlight;
import com.calveria.autosar.diagram.commons.Noteable;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABTextDrawingKit;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.topology21.editors.TopologyDiagram21;
import com.calveria.autosar.diagram.topology21.editors.TopologyDiagramController;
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
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;

/**
 * Diagram element bound to one PhysicalChannel model object; its rectangle is stored as {x1, y1,
 * x2, y2}, so width is rectangle[2]-rectangle[0] and height is rectangle[3]-rectangle[1].
 */
public class PhysicalChannelElement extends ABElement<SElement> implements Element, BoxElement, Noteable {
	protected PhysicalChannel model;
	/**
	 * Bounding box {left, top, right, bottom}; setRectangle and setPoints store the caller's array
	 * itself, so later in-place edits (move, rotation) change that array.
	 */
	protected float[] rectangle; 
	/**
	 * Loaded on the first display call, even while the element is hidden, and returned by
	 * getImage.
	 */
	private Image image = null;
	/**
	 * Group element that repackAction shows in place of this channel; it must be set before Repack
	 * is run on a selection holding this element.
	 */
	private MultiPhysicalChannelElement multiPhysicalChannelElement;
	/**
	 * Connector elements attached to this channel; each one's target end is expected to be an
	 * EcuInstanceElement by delete and by the rotation action.
	 */
	private List<ConnectorElement> connectionsElements = new ArrayList<ConnectorElement>();
	/**
	 * Displayables of a running drag-connection gesture; null whenever no gesture is active, which
	 * is how dragConnection tells a first step from a later one.
	 */
	private List<Displayable> feedbacks = null;
	public static final FontData componentFont = new FontData("Times New Roman", 14, SWT.ITALIC);
	private int fgcolor = SWT.COLOR_BLACK;
	/**
	 * Tolerance in diagram units used to grow the hit area outward and shrink it inward when
	 * testing for the element or its border.
	 */
	private static int DELTA_HIT = 2;
	/**
	 * Mouse point projected onto the rectangle when the drag gesture starts; later used as the
	 * channel-side anchor of every connector created on release.
	 */
	private float[] startPoint;
	
	public Image getImage() {
		return image;
	}
	
	

	@Override
	public void delete(ABDiagram diagram) {
		// Each connector's model is taken out of its ECU's connector list before the element
		// itself is removed, so the model keeps no connector that points at a deleted channel.
		for( ConnectorElement connectorElement : getConnectionsElements())
		{
			// remove in the model:
			Object model = connectorElement.getTarget().getModel();
		
			// Only ECU targets are cleaned; targets of any other type leave their model untouched.
			if (model instanceof ECUInstance)
			{
				ECUInstance ecuInstance = (ECUInstance)  model;
				if (ecuInstance.getConnectors().contains(connectorElement.getModel()))
				{
					ecuInstance.getConnectors().remove(connectorElement.getModel());
				}
			}
		}
		
		super.delete(diagram);
		
	}



	/**
	 * @param rectangle the rectangle to set
	 */
	public void setRectangle(float[] rectangle) {
		this.rectangle = rectangle;
	}
	
	public RGB getBgcolor() {
		// Lazily falls back to the configured channel background colour, so the returned colour is
		// never the initial null once this runs.
		if (properties.getBgColor()==null)
		{
			properties.setBkColor(ConfigSetting21.PHC_BKCOLOR);
		}
		return properties.getBgColor();
	}

	public void setBgcolor(RGB bgcolor) {
		properties.setBkColor(bgcolor);
	}
	
	public int getFgcolor() {
		return fgcolor;
	}

	public void setFgcolor(int fgcolor) {
		this.fgcolor = fgcolor;
	}
	
	public List<ConnectorElement> getConnectionsElements() {
		return connectionsElements;
	}

	public void setConnectionsElements(List<ConnectorElement> connectionsElements) {
		this.connectionsElements = connectionsElements;
	}
	
	protected PhysicalChannelElement() {
	}
	
	/**
	 * Model is assigned before getDefaultProperties runs, because the preference lookups there key
	 * on getModel().
	 */
	public PhysicalChannelElement(PhysicalChannel model) {
		this.model = model;
		this.properties = getDefaultProperties();
	}

	public float[] getRectangle() {
		return this.rectangle;
	}


	public Object getModel() {
		return this.model;
	}

	
	/**
	 * Non-channel models go to the base class, leaving this.model unchanged.
	 */
	public void setModel(Object model) {
		if (model instanceof PhysicalChannel) {
			this.model = (PhysicalChannel) model;
		} else {
			super.setModel(model);
		}
	}

	public float[] getPoints() {
		return this.rectangle;
	}


	/**
	 * Returns without writing the output array when hidden, so callers keep whatever they passed
	 * in.
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		if (!isVisible()) {
			return;
		}
		Geometry.copyPoints(getRectangle(), boundingRectangle);
		GC gc = context.getServiceGc();
		if(properties.getFontData()!=null)
		{
			gc.setFont(context.getResources().getFont(properties.getFontData()));
		}
		// Measures the caption with the element's font, if one is set, so the box matches the
		// drawn text.
		Point p = gc.stringExtent(getDisplayText());
		float[] textBound = new float[4];
		// The caption box sits 15 units right of the left edge and ends 3 units above the top
		// edge; e.g. rectangle {100,50,300,60} with a 80x14 text gives {115,33,195,47}, which is
		// merged with the rectangle and then grown by 4 on each side.
		textBound[0] = getRectangle()[0] + 15;
		textBound[1] = getRectangle()[1] - p.y - 3;
		textBound[2] = textBound[0] + p.x ;
		textBound[3] = textBound[1] + p.y ;
		Geometry.rectangleMergeWithRectangle(boundingRectangle, textBound);		
		Geometry.expandRectangle(boundingRectangle, 4, 4);
	}

	public void display(GC gc, DisplayingContext context) {
		if (image==null)
		{
			image = context.getResources().getImage("/icons/PhysicalChannel.gif");
		}
		if (!isVisible()) {
			return;
		}

		Color oldBackground = gc.getBackground();
		gc.setBackground(context.getResources().getColor(getBgcolor()));
		gc.setLineWidth(1);
		// The fill colour is set for the rectangle call, and the previous background is restored
		// at the end so later drawing is not tinted.
		DrawingKit.drawRectangle(gc, getRectangle(), false);
		
		String symbolName = getDisplayText();
		String[] texts = new String[1];
		texts[0] = symbolName;
		
		// Same offsets as getBounds (x+15, just above the top edge), so the drawn text stays
		// inside the reported bounds.
		ABTextDrawingKit.drawText(gc, texts, (int)getRectangle()[0] + 15, (int)getRectangle()[1] - 3, null, context.getResources(), properties, 3, -1, false);
		
		gc.setBackground(oldBackground);
	}
	
	public String getDisplayText()
	{
		// Yields "clusterName [channelName]", or "<null> [channelName]" when the channel has no
		// cluster; an empty string only when no channel model is set.
		if( model instanceof PhysicalChannel )
		{
			CommunicationCluster commCluster= ((PhysicalChannel)model).getCommunicationCluster();
			String clusterName = commCluster!=null?commCluster.getShortName():"<null>";
			
			return  clusterName + " ["+ model.getShortName() +"]";
		}
		
		return "";
	}

	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
		if (!isVisible()) {
			return false;
		}

		return Geometry.rectangleIntersectsRectangle(this.rectangle, detectionRectangle);
	}

	/**
	 * Type 0 selects the whole element; types 1 and 2 hit only a 2-unit band around the border,
	 * which is where connection drags and handles start.
	 */
	public void hitTesting(float[] detectionPoint, float[] detectionRectangle, int type, List<Element> resultList, EditingContext context) {
		if (type == 0 && isVisible()) {
			if (detectionPoint != null) {
				float[] rect = (float[]) this.getRectangle().clone();
				/* To widen the selection area */
				Geometry.expandRectangle(rect, DELTA_HIT, DELTA_HIT);
				// Point hits are tested against the rectangle grown by DELTA_HIT, so a point up to
				// 2 units outside still counts.
				if (Geometry.rectangleContainsPoint(rect, detectionPoint)) {
					resultList.add(this);
				}
			} else if (detectionRectangle != null) {
				if (Geometry.rectangleIntersectsRectangle(this.getRectangle(), detectionRectangle)) {
					resultList.add(this);
				}
			}
		} else if (isVisible() && (type == 2 || type == 1)) {
			if (detectionPoint == null) {
				return;
			}
			float[] rect = (float[]) this.getRectangle().clone();
			/* To widen the handle area */
			Geometry.expandRectangle(rect, DELTA_HIT, DELTA_HIT);
			float[] rect2 = (float[]) this.getRectangle().clone();
			/* To retrieve the inner area */
			Geometry.expandRectangle(rect2, -DELTA_HIT, -DELTA_HIT);
			// Ring test: with rectangle {100,50,300,60}, the outer box is {98,48,302,62} and the
			// inner {102,52,298,58}; point (150,49) is added, while (150,55) lies inside the inner
			// box and is not.
			if (Geometry.rectangleContainsPoint(rect, detectionPoint) && !Geometry.rectangleContainsPoint(rect2, detectionPoint)) {
				resultList.add(this);
			}
		}
	}

	/**
	 * A DragConnectorFeedback handle means the user is dragging a new connection, not moving the
	 * channel, so control goes to dragConnection.
	 */
	public void move(Handle handle, float[] point, int step, EditingContext context) {	
		if (!(handle instanceof DragConnectorFeedback)) {
			context.applyGrid(point);
			super.move(handle, point, step, context);
			// The old rectangle is copied and invalidated before the change, so the old position
			// is repainted and a transformation from old to new can be built.
			float[] oldRectangle = Geometry.copyPoints(this.getRectangle());
			context.invalidate(this);
			
			if (handle == null) {
				// Without a handle the whole box is translated so its top-left corner lands on the
				// snapped point; with a handle only that handle's side or corner moves.
				Geometry.translatePointsBy(this.getRectangle(), point[0] - this.getRectangle()[0], point[1] - this.getRectangle()[1]);
			} else {
				Geometry.moveRectanglePointTo(this.getRectangle(), point[0], point[1], handle.getIndex(),5,4);
			}

			float[] transformation = Transformation.newTransformation(oldRectangle, this.getRectangle());

			// Attached connectors are reshaped with the same old-to-new transformation and marked
			// touched, so they follow the channel and are refreshed.
			if (!getConnectionsElements().isEmpty()) {
				((TopologyDiagram21) context.getDiagram()).adjustConnections(getConnectionsElements(), transformation, this, context);
				context.getTouchedElements().addAll(getConnectionsElements());
			}			
			context.invalidate(this);
		} else {
			dragConnection(step, context);
		}
	}
	
	private void initializeFeedbackLine(FeedbackLine fbConnection, EditingContext context) {		
		fbConnection.lineDash = new int[] { 3, 4 };
		fbConnection.color = context.getResources().getSystemColor(SWT.COLOR_BLACK);
		// Set the mouse point projected on the Channel Rectangle
		this.startPoint = context.getMousePoint();
		Geometry.projectPointOnRectangle(this.startPoint, getRectangle());
		Geometry.copyPoints(this.startPoint, fbConnection.sourcePoint);
		
		feedbacks = new ArrayList<Displayable>();
		feedbacks.add(fbConnection);		
		// Green markers for every visible ECU that may still be connected are added next to the
		// line, then all of them go to the context's feedback objects.
		getAllCompatibleObjects(feedbacks, context);
		context.getFeedbackObjects().addAll(feedbacks);
	}
	
	/**
	 * Called for each step of the gesture; step 1 starts it, -1 ends it, and other values track
	 * the mouse. Selection is cleared first so selection feedback does not mix with the connection
	 * feedback.
	 */
	protected void dragConnection(int step, EditingContext context) {		
		if (context.getSelectedElements().size() > 0) {
			((DiagramController) context).invalidateSelectionFeedback();
			((DiagramController) context).setSelectedElements(new ArrayList<Element>());
			((DiagramController) context).updateSelectionFeedback();
		}
		FeedbackLine fbConnection;
		// With no stored feedback a new line is built; otherwise the line already registered in
		// the context is reused.
		if (null == feedbacks) {
			fbConnection = new FeedbackLine();
			initializeFeedbackLine(fbConnection, context);
		} else {
			fbConnection = (FeedbackLine) context.getFeedbackObject(FeedbackLine.class);
		}
		// When no line can be found, only a start step (1) rebuilds it; an end step (-1) just
		// cleans up the stored feedback and returns without creating anything.
		if (null == fbConnection) {
			if (1 == step) {
				fbConnection = new FeedbackLine();
				initializeFeedbackLine(fbConnection, context);
			} else {
				if (-1 == step) {
					context.getControl().setCursor(null);
					context.getFeedbackObjects().clear();
					Iterator<Displayable> iter = feedbacks.iterator();
					while (iter.hasNext()) {
						Displayable displayable = iter.next();
						context.invalidate(displayable);
					}
					feedbacks = null;
				}
				return;
			}
		}
		
		fbConnection.manageMoveOfTargetPoint(context.getMousePoint(), step, context);
		Element targetElt = context.findElementUnder(context.getMousePoint());
		boolean isCompatible = false;
		// A target counts as compatible only if it is an ECU instance element and
		// isAlreadyConnected reports false for it.
		if (targetElt != null && targetElt instanceof EcuInstanceElement) {
			isCompatible = isAlreadyConnected((EcuInstanceElement)targetElt) == false;
		}
		// On release all feedback is removed and repainted, and feedbacks is reset to null so the
		// next drag starts a new gesture.
		if (-1 == step) {
			context.getControl().setCursor(null);
						
			context.getFeedbackObjects().clear();
			Iterator<Displayable> iter = feedbacks.iterator();
			while (iter.hasNext()) {
				Displayable displayable = iter.next();
				context.invalidate(displayable);
			}
			feedbacks = null;
		
		
			if (isCompatible) {
				// An ECU instance without an ECU gets an error dialog and the operation is aborted
				// by OperationCanceledException, before any model change.
				if( ((EcuInstanceElement)targetElt).getModel().getEcu() == null )
				{
					new DialogToolkit()
					{
					}.error("No Ecu associated to: " + ((EcuInstanceElement)targetElt).getModel().getShortName() + ". Operation is canceled." );
					throw new OperationCanceledException();
				}
				
				List<PhysicalChannelElement> targetList = new ArrayList<PhysicalChannelElement>();
				/*
				 * Add the connection into the list
				 */
				TopologyDiagram21 dgrm = (TopologyDiagram21) context.getDiagram();
				// A multi-channel element connects all of its member channels at once; a plain
				// element connects only itself.
				if ( this instanceof MultiPhysicalChannelElement )
				{
					MultiPhysicalChannelElement mpche = (MultiPhysicalChannelElement)this;
					targetList.addAll(mpche.getPhysicalChannelElements());
				}
				else
				{					
					targetList.add((PhysicalChannelElement) this);
				}
				
				/*
				 * remove the PhysicalChannel element which has already been connected originally
				 */
				for (ConnectorElement existConn: ((EcuInstanceElement)targetElt).getConnectionsElements()) {
					BoxElement connSource = existConn.getSource();
					BoxElement connTarget = existConn.getTarget();
					if (targetList.contains(connSource)) {
						targetList.remove(connSource);
						continue;
					}
					if (targetList.contains(connTarget)) {
						targetList.remove(connTarget);
						continue;
					}
				}
				
				/*
				 * Build all connnection of the same kind of connections 
				 * between the EcuInstanceElemnt and the target PhysicalChannelElement
				 */
				for( PhysicalChannelElement pce : targetList )	
				{
					/* Physical channel model: */
					PhysicalChannel physicalChannel=(PhysicalChannel) pce.getModel();

					//----------------------------------------
					// add a new PMS into the PhysicalChannel
					//----------------------------------------
					
					// if a new PhysicalChannel has been just created.
					if (  physicalChannel.getPhysicalSegments().isEmpty() )
					{
						PhysicalMediumSegment newPMS = TopologyFactory.eINSTANCE.createPhysicalMediumSegment(); 
						newPMS.setPhysicalChannel(physicalChannel);
					}
					
					//--------------------------------------
					// create a new connector on the ECUInstance
					//--------------------------------------
										
					/* 
					 * Find out the right type of connection . Look at the CommunicationCluster linked to the PhysicalChannel!
					 * Create a new CommunicationPort related to the connection:
					 */
					PhysicalChannel model2 = (PhysicalChannel) pce.getModel();
					ECUCommunicationPortInstance portInst = null;
					Object newPort;
					// The port type follows the cluster type: CAN, LIN, FlexRay, or a generic ECU
					// port for any other cluster.
					if (model2.getCommunicationCluster() instanceof CANBus) {
						/* Create Can Communication Port */
						newPort = new ECUInstanceECUinstancesItem().createCANCommunicationPort(((EcuInstanceElement)targetElt).getModel());
					} else if (model2.getCommunicationCluster() instanceof LINSubBus) {
						/* Create Lin Communication Port */
						newPort = new ECUInstanceECUinstancesItem().createLINCommunicationPort(((EcuInstanceElement)targetElt).getModel());
					} else if (model2.getCommunicationCluster() instanceof FlexrayCluster) {
						/* Create Flexray Communication Port */
						newPort = new ECUInstanceECUinstancesItem().createFlexrayCommunicationPort(((EcuInstanceElement)targetElt).getModel());
					} else {
						/* Create Ecu Communication Port:*/
						newPort = new ECUInstanceECUinstancesItem().createECUCommunicationPort(((EcuInstanceElement)targetElt).getModel());
					}
															
					/* Create the new Connection.*/
					Connector connector = EcuInstance_ExtendedApi.getConnector( ((EcuInstanceElement)targetElt).getModel(), (ECUCommunicationPortInstance) newPort );
				
					PhysicalMediumSegment segment = (PhysicalMediumSegment)physicalChannel.getPhysicalSegments().get(0);
					segment.getConnectedEcus().add(connector);
					
					ConnectorElement newConnectorElt = new ConnectorElement( ((EcuInstanceElement)targetElt).getModel(), (PhysicalChannel)pce.getModel(), segment, this, pce );
					/* Calculate the new Connection */
					float[] ecuPoint = context.getMousePoint();
					Geometry.projectPointOnRectangle(ecuPoint, ((EcuInstanceElement)targetElt).getRectangle());
					// The channel end starts from the drag start point projected onto each
					// member's rectangle; the ECU end is the release point projected onto the ECU
					// rectangle; the route keeps 15 units clear of both boxes.
					float[] channelPoint = new float[]{this.startPoint[0], this.startPoint[1]};
					Geometry.projectPointOnRectangle(channelPoint, pce.getRectangle());
					float[] polyline = Manhattan.routeFor2Rects(channelPoint, pce.getRectangle(), 15, ecuPoint, ((EcuInstanceElement)targetElt).getRectangle(), 15);
					newConnectorElt.setPolyline(polyline);
					// The new connector is queued as an element to add and also inserted at index
					// 0 of the diagram's element list.
					dgrm.addElementToAdd(newConnectorElt);
					
					/* Add into the diagram: */
					dgrm.addElement(0, newConnectorElt);

				} // end: target list
			} else {
				// Releasing over anything that is not a compatible ECU cancels the whole
				// operation.
				throw new OperationCanceledException();
			}
		} else {
			// While dragging, the cursor shows a hand over a compatible ECU and a no-entry sign
			// elsewhere.
			context.getControl().setCursor(context.getResources().getSystemCursor(isCompatible ? SWT.CURSOR_HAND : SWT.CURSOR_NO));
		}
	}

	/**
	 * Adds one GreenSquareFeedback for each visible ECU instance element for which
	 * isAlreadyConnected is false, invalidating each so it gets painted.
	 */
	public void getAllCompatibleObjects( List<Displayable> feedbacks, EditingContext context )
	{
		/*
		 * All candidate for source are Ecu.
		 */
		Diagram diagram = context.getDiagram();
		Collection ele = diagram.getElements();
		for (Iterator iterator = ele.iterator(); iterator.hasNext();) {
			Element element = (Element) iterator.next();
			if ( !(element instanceof EcuInstanceElement) || ((EcuInstanceElement)element).isVisible() == false )
			{
				continue;
			}
			if ( isAlreadyConnected(((EcuInstanceElement)element))) {
				continue;
			}
			GreenSquareFeedback greenSquareFeedback = new GreenSquareFeedback((EcuInstanceElement)element);
			context.invalidate(greenSquareFeedback);
			feedbacks.add(greenSquareFeedback);
		}
	}
	
	/**
	 * Only the first connector of the ECU that touches this element decides the result, via its
	 * isFullConnection flag; with no such connector the answer is false.
	 */
	private boolean isAlreadyConnected(EcuInstanceElement ecu) {
		for (ConnectorElement ce: ecu.getConnectionsElements()) {
			if(this.equals(ce.getSource()) || this.equals(ce.getTarget())) {
				return ce.isFullConnection();
			}
		}
		return false;
	}
	
	@Override
	public List<Handle> getHandles(EditingContext context) {
		List<Handle> handles = new ArrayList<Handle>();
		// Two handles on the long axis: left and right midpoints (indices 4 and 0) for a
		// horizontal bar, top and bottom midpoints (indices 6 and 2) for a vertical one.
		if (isHorizontal())
		{
			handles.add(new ABSimpleHandle(this, 100 , 4 , rectangle[0] , (rectangle[1] + rectangle[3])/2));
			handles.add(new ABSimpleHandle(this, 100 , 0 , rectangle[2] , (rectangle[1] + rectangle[3])/2));
		}
		else
		{
			handles.add(new ABSimpleHandle(this, 100 , 6 , (rectangle[0] + rectangle[2])/2 , rectangle[1]));
			handles.add(new ABSimpleHandle(this, 100 , 2 , (rectangle[0] + rectangle[2])/2 , rectangle[3]));
		}
		return handles;
	}
	

	@Override
	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		if (!isVisible()) {
			return;
		}

		super.getSelectionFeedback(result, context);
		
		// Attached connectors and their target end points are highlighted only when this is the
		// only selected element; point highlights go to the front of the list.
		if( context.getSelectedElements().size() == 1 )
		{					
			// connection highlight
			for (ConnectorElement con : getConnectionsElements()) {
				if (con.isVisible()) {
					result.add(new ConnectorHighlight(con.getHighlightPolyline(con.getPolyline()), ConfigSetting21.CONNECTION_COLOR));
					result.add(0, new ConnectorPointHighlight(con.getTarget().getRectangle(), ABSimpleHandle.handleRGB, 3));
				}
			}
		}	
	}

	public void getSelectionFeedback(int type, List<Displayable> result, EditingContext context) {
		if (!isVisible()) {
			return;
		}
		// Type 1 offers a connection drag from the border point nearest the mouse, unless that
		// point lies near a handle of a selected element.
		if (1 == type) {
			float[] point = context.getMousePoint();
			Geometry.projectPointOnRectangle(point, this.getRectangle());
			boolean doAdd = true;
			// check whether mouse is on handler
			if (context.getSelectedElements().contains(this)) {
				Iterator<Handle> iter = getHandles(context).iterator();
				while (iter.hasNext()) {
					Handle handle = iter.next();
					float[] point2 = handle.getPoint(context);
					// Squared distance below 5 means within about 2.2 units of a handle, so a
					// resize drag wins over starting a connection.
					if (Geometry.distanceSquared(point, point2) < 5.0F) {
						doAdd = false;
						break;
					}
				}
			}
			// Add if destination is white board:
			if (doAdd == true &&
				context.getDestinationKind() == 0) 
			{ 
					result.add(new DragConnectorFeedback(this, point));
			}
		} else {
			super.getSelectionFeedback(type, result, context);
		}
	}
	
	public List<Action> getActions(EditingContext context) {
		List<Action> actions = super.getActions(context);
		// Extra actions are offered only for a single selection; for multiple selections the base
		// list is returned unchanged.
		if (context.getSelectedElements().size() != 1) {
			return actions;
		}
		// Each insert at index 0 goes in front of the previous one; for a plain channel the final
		// head is Set Direction, Repack, stub, Create Physical Channel, stub, followed by the base
		// actions, while a multi-channel element gets only Create Physical Channel and the stub.
		actions.add(0, new Action.Stub(131));
		actions.add(0,createPhysicalChannelAction());
		if( !(this instanceof MultiPhysicalChannelElement)){
    		actions.add(0,repackAction(context));
    	}
    	if( !(this instanceof MultiPhysicalChannelElement)){
    		actions.add(0, setHorizontalOrVerticalAction(context));
    	}
		if( !(this instanceof MultiPhysicalChannelElement))
		{
			actions.add(2, new Action.Stub(131));
		}
		return actions;
	}
	

	protected Action.Stub setHorizontalOrVerticalAction(final EditingContext context){
		Action.Stub horizontalOrVerticalAction = new Action.Stub("Set Direction", null, 3)
    	{
    		
			// The label names the direction the channel will get, the opposite of its current one.
			public String getLabel() {
				String lab = null;
				if(isHorizontal())
				{
					lab = "Set Vertical";
				}
				else
				{
					lab = "Set Horizontal";
				}
				return lab;
			}

			@Override
			public void run() {				
				TopologyDiagram21 dgrm = (TopologyDiagram21) context.getDiagram();
				context.invalidate(PhysicalChannelElement.this);
				float[] visibleBounds = context.getVisibleAreaBounds();

				// Rotation swaps width and height and keeps the top edge: {100,50,300,60}
				// (horizontal, W=200, H=10) becomes {90,50,100,250}, and {100,50,110,250}
				// (vertical, W=10, H=200) becomes {110,50,310,60}.
				float width  = rectangle[2] - rectangle[0];
				float height = rectangle[3] - rectangle[1];

				if (isHorizontal())
				{
					rectangle[0] = rectangle[0] - height;
					rectangle[2] = rectangle[0] + height;
					rectangle[3] = rectangle[1] + width;
				}
				else
				{
					rectangle[0] = rectangle[0] + width;
					rectangle[2] = rectangle[0] + height;
					rectangle[3] = rectangle[1] + width;
				}
				
				// reroute connections:
				for( ConnectorElement connectorElt : getConnectionsElements())
				{
					// Each connector is rebuilt from its slot number among all connectors of its
					// ECU target, so parallel connectors on the same ECU stay apart.
					EcuInstanceElement target = (EcuInstanceElement) connectorElt.getTarget();
					int index = target.getConnectionsElements().indexOf(connectorElt);
					float[] polyline = dgrm.buildPolyline(target.getConnectionsElements().size(), index, target, PhysicalChannelElement.this);
					connectorElt.setPolyline(polyline);
					
					// add them to the refresh list:
					context.getTouchedElements().add(connectorElt); 
				}
				
				// reroute connections
				dgrm.rerouteConnections(getConnectionsElements(), context.getDiagram());

				context.getTouchedElements().add(PhysicalChannelElement.this); // this will invalidate old and new position
				
				// After we complete the operation, we need to update the model.
				dgrm.addElementToUpdate(PhysicalChannelElement.this);			
				context.invalidate(PhysicalChannelElement.this);		
				((TopologyDiagramController)context).invalidateSelectionFeedback();
				if( context instanceof TopologyDiagramController )
				{
					((TopologyDiagramController)context).updateSelectionFeedback();
				}

				//------------------------------------------
				// scroll if the result is out of the window:
				//------------------------------------------
				((TopologyDiagramController) context).invalidateSelectionFeedback();
				float[] thisBound = new float[4];
				PhysicalChannelElement.this.getBounds(thisBound, context);
				// If the rotated bounds leave the visible area, that area is merged with the new
				// bounds and zoom and scroll are adjusted to show both.
				if (!Geometry.rectangleContainsRectangle(visibleBounds, thisBound))
				{
					Geometry.rectangleMergeWithRectangle(visibleBounds, thisBound);
					((TopologyDiagramController) context).adjustZoomAndScrollsToRectangle(visibleBounds);
					((TopologyDiagramController) context).zoomOrScrollChanged();	
				}
				dgrm.invalidateBounds();
			}
    	};
    	return horizontalOrVerticalAction;
	}

	public Action.Stub createPhysicalChannelAction() {
    	Action.Stub createPhysicalChannel = new Action.Stub("Create Physical Channel", null, 3)
    	{
    		@Override
			public void run() {
    			CommunicationCluster cluster = null;
				// The cluster is taken from a channel model, or used directly if the model is a
				// cluster; with neither, nothing is created.
				if( PhysicalChannelElement.this.getModel() instanceof PhysicalChannel){
					cluster = ((PhysicalChannel)PhysicalChannelElement.this.getModel()).getCommunicationCluster();	
				}
    			else if ( PhysicalChannelElement.this.getModel() instanceof CommunicationCluster){
    				cluster = (CommunicationCluster) PhysicalChannelElement.this.getModel(); 				   				
    			}
    			if (cluster != null) {
    				new AbstractCommunicationClusterChannelsCategory().createPhysicalChannel(cluster);
    			}
			}  
    	};
    	return createPhysicalChannel;
	}
	
	public Action.Stub repackAction(final EditingContext ctx) {
    	return  new Action.Stub("Repack", null, 3)
    	{
    		@Override
			public void run() {
    			// The new selection starts as a copy of the current one, so the loop can swap
    			// members for their group while it iterates the original list.
    			List<Element> selectedElements = new ArrayList<Element>();
    			selectedElements.addAll(ctx.getSelectedElements());
    			for( Element selectedElement : ctx.getSelectedElements()){
    				if( selectedElement instanceof PhysicalChannelElement){
    					PhysicalChannelElement physicalChannelElement = (PhysicalChannelElement)selectedElement;
    					MultiPhysicalChannelElement mpce = physicalChannelElement.getMultiPhysicalChannelElement();
    					// The group element is shown and flagged for repacking, each member
    					// channel is hidden and removed from the selection, and the group is
    					// selected in their place.
    					mpce.setVisible(ctx.getDiagram());
    					mpce.setRepack(true);
    					for(PhysicalChannelElement pce : mpce.getPhysicalChannelElements()){
    						pce.setInvisible(ctx.getDiagram());
    						selectedElements.remove(pce);
    					}
    					selectedElements.add(mpce);
    					((TopologyDiagramController)ctx).updatePropertyView(mpce);
    				}
    			}
    			((TopologyDiagramController)ctx).setSelectedElements(selectedElements);
    			((TopologyDiagramController)ctx).updateSelectionFeedback();
			}  
    	};

	}
	
	/**
	 * Hides this channel, every attached connector and its port element, and queues all of them
	 * for model update.
	 */
	public void setInvisible(Diagram diagram){
		this.setVisible(false);
		for( ConnectorElement connectorElement : getConnectionsElements()){
			connectorElement.setVisible(false);
			connectorElement.getPortElement().setVisible(false);
			((TopologyDiagram21)diagram).addElementToUpdate(connectorElement);
		}
		((TopologyDiagram21)diagram).addElementToUpdate(this);
	}
	
	/**
	 * Shows this channel but restores only connectors whose target element is visible, so links to
	 * hidden ECUs stay hidden.
	 */
	public void setVisible(Diagram diagram){
		this.setVisible(true);
		for( ConnectorElement connectorElement : getConnectionsElements()){
			if(((ABElement<?>) connectorElement.getTarget()).isVisible()){
				connectorElement.setVisible(true);
				connectorElement.getPortElement().setVisible(true);
				((TopologyDiagram21)diagram).addElementToUpdate(connectorElement);
			}
		}
		((TopologyDiagram21)diagram).addElementToUpdate(this);
	}
	
	/**
	 * Key moves go through move with a null handle, i.e. a translation of the top-left corner to
	 * the given point.
	 */
	public void moveByKeyPressed(float[] point, int step, EditingContext context)
    {
    	super.moveByKeyPressed(point, step, context);
		this.move(null, point, step, context);
    }
    
	public void setMultiPhysicalChannelElement(MultiPhysicalChannelElement multiPhysicalChannelElement) {
		this.multiPhysicalChannelElement = multiPhysicalChannelElement;
	}
	
	public MultiPhysicalChannelElement getMultiPhysicalChannelElement() {
		return this.multiPhysicalChannelElement;
	}
	
	//-------------------------------------------------------
	// Edition
	//-------------------------------------------------------
	@Override
	public SElement createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSElement();
	}

	@Override
	public List<String> getModelDescription() {
		// Identifies the element by the absolute qualified name of its channel model.
		return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(this.model));
	}

	/**
	 * Mirror of updateAdminData: location, background colour, visibility and text properties are
	 * read from the stored SElement.
	 */
	public void refreshDisplay(SElement element) {
		rectangle = Utils.readPosition(element.getLocation());
		properties.setBkColor(Utils.RGBOfString(element.getColor()));
		this.visible = element.isVisible();	
		properties.refreshDisplay_Text(element);
	}

	/**
	 * Writes back exactly the fields refreshDisplay reads, so a save followed by a reload gives
	 * the same display state.
	 */
	public void updateAdminData(SElement element) {
		element.setLocation(Utils.writePosition( rectangle));
		element.setColor(Utils.stringOfRGB( properties.getBgColor()) );
		element.setVisible(this.visible);		
		properties.updateAdminData_Text(element);
	}
	@Override
	public boolean canBeDeleted () {
		return true;
	}
	public boolean canBeHidden () {
		return true;
	}
	@Override
	public boolean toolTipRequest(float[] point, EditingContext context) {
		// Shows the bus speed of the channel's cluster; it expects the model to be a channel with
		// a cluster set.
		context.showBalloon( "Speed:" + ((PhysicalChannel)this.model).getCommunicationCluster().getCommunicationSpeedBus()+"\n");
		return true;
	}

	@Override
	public void setVisibleOfGroupRelatedItems(EditingContext context, boolean isVisible) {
		// Only the hide case is handled here: the element is hidden with its connectors,
		// deselected and repainted; showing does nothing.
		if (!isVisible) {
			setInvisible(context.getDiagram());
			context.getSelectedElements().remove(this);
			context.invalidate(this);
		}
		
	}

	@Override
	public ABElementProperties getDefaultProperties() {
		String text= "Apply within the cluster";
	
		// Background, font and text colour come from preferences for the current model, with
		// "Apply within the cluster" as the text setting.
		ABElementProperties abp= new ABElementProperties(text, true, PreferenceValueUtils.eINSTANCE.getBkColor(getModel()),  
				 							   PreferenceValueUtils.eINSTANCE.getFontData(getModel()), PreferenceValueUtils.eINSTANCE.getTextColor(getModel()));
		return abp;
	}
	
	public void setPoints(float[] point) {
		this.rectangle = point;
	}
	
	public boolean isHorizontal(){
		// Horizontal means strictly wider than tall; a square box counts as vertical.
		if(this.rectangle[3] - this.rectangle[1] < this.rectangle[2] -this.rectangle[0] )
			return true;
		else 
			return false;
	}
	
	@Override
	public Class<?> getParentModelType()
	{
		// Uses the runtime class of the channel's container, and falls back to the base class
		// answer when there is no model or container.
		if (this.model != null && this.model.eContainer() != null) {
			return this.model.eContainer().getClass();
		}
		return super.getParentModelType();
	}


	@Override
	public ABElement<?> deepClone() {
		ABElement<?> clone = super.deepClone();
		List<ConnectorElement> connections = new ArrayList<ConnectorElement>();
		for (ConnectorElement connector : getConnectionsElements()) {
			ConnectorElement connectorClone = (ConnectorElement) connector.deepClone();
			// Each connector is cloned, and whichever end pointed to this element is moved to the
			// clone, so cloned connectors attach to the cloned channel.
			if (connectorClone.getSource().equals(this)) {
				connectorClone.setSource((PhysicalChannelElement) clone);
			} else {
				connectorClone.setTarget((PhysicalChannelElement) clone);
			}
			connections.add(connectorClone);
		}
		((PhysicalChannelElement) clone).setConnectionsElements(connections);
		return clone;
	}

}
