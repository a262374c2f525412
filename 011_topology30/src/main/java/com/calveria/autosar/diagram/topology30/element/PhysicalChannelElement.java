/*
 * Draws and edits a topology-diagram box for a physical channel of a communication cluster, and
 * lets the user drag connections from the box to ECU instance boxes. The rectangle field holds the
 * box geometry, which bounds, hit testing, handles, moving and orientation switching all read and
 * change in place. connectionsElements holds the connector elements attached to the box; moves,
 * orientation changes, hiding and cloning carry them along, and moves and orientation changes
 * reroute them through TopologyDiagram30. A connector drag is a sequence of dragConnection calls
 * that share the feedbacks and startPoint fields: a null feedbacks starts a drag, and step -1 ends
 * it by creating connectors or throwing OperationCanceledException. When the context holds an
 * ISimulationBridge, moving does nothing and the context menu is replaced by the bridge's actions.
 * refreshDisplay and updateAdminData copy position, colour, visibility and text between this
 * element and its persisted SElement.
 */
package com.calveria.autosar.diagram.topology30.element;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.system.fibex.fibex4can.cantopology.CanCluster;
import autosar3x.system.fibex.fibex4flexray.flexraytopology.FlexrayCluster;
import autosar3x.system.fibex.fibex4lin.lintopology.LinCluster;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationConnector;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel;
import autosar3x.util.Autosar3xFactory;

import com.calveria.ab.aat30.ui.mainBrowser.system.CommunicationClusterItem;
import com.calveria.ab.aat30.ui.mainBrowser.system.PhysicalChannelItem;
import com.calveria.ab.common30.ui.extendedapi.system.CommunicationConnector_ExtendedApi;
import com.calveria.ab.common30.utils.IdentifiableUtil30;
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
import com.calveria.autosar.diagram.topology30.editors.TopologyDiagram30;
import com.calveria.autosar.diagram.topology30.editors.TopologyDiagramController;
import com.calveria.autosar.diagram.topology30.simulation.ISimulationBridge;
import com.calveria.autosar.diagram.topology30.utils.ConfigSetting30;
import com.calveria.autosar.diagram.topology30.utils.DragConnectorFeedback;
import com.calveria.autosar.diagram.topology30.utils.GreenSquareFeedback;
import com.calveria.autosar.diagram.topology30.utils.PreferenceValueUtils;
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
import java.util.Collections;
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
 * Box element whose model is normally a PhysicalChannel; several branches below test for the
 * MultiPhysicalChannelElement subclass and skip actions for it.
 */
public class PhysicalChannelElement extends ABElement<SElement> implements
		Element, BoxElement, Noteable {
	/**
	 * The public constructor stores a PhysicalChannel here, while setModel accepts any
	 * Identifiable, so methods check the type before casting.
	 */
	protected Identifiable model;
	/**
	 * Box corners as {x1, y1, x2, y2}; getRectangle and getPoints return this array itself, so
	 * callers that write to it move the element.
	 */
	protected float[] rectangle;
	private Image image = null;
	/**
	 * Group element that repackAction shows in place of its member channels.
	 */
	private MultiPhysicalChannelElement multiPhysicalChannelElement;
	/**
	 * Feedback shown during a connector drag; null means no drag is in progress, which
	 * dragConnection uses to decide whether to build a new feedback line.
	 */
	private List<Displayable> feedbacks = null;
	/**
	 * Connector elements attached to this box; they are moved, rerouted, hidden, shown and cloned
	 * together with it.
	 */
	private List<ConnectorElement> connectionsElements = new ArrayList<ConnectorElement>();
	private int fgcolor = 2;
	
	
	/**
	 * Hit-test tolerance in diagram units, applied both outside and inside the box edge.
	 */
	private static int DELTA_HIT = 2;
	
	public void setFgcolor(int fgcolor) {
		this.fgcolor = fgcolor;
	}

	public final static FontData componentFont = new FontData("Arial", 11,
			SWT.BOLD);
	/**
	 * Border point where the current connector drag began, set in initializeFeedbackLine and used
	 * as the channel end of routes for new connectors.
	 */
	private float startPoint[];
	public Image getImage() {
		return image;
	}

	/**
	 * Before the element is removed, each connector model is taken out of the EcuInstance at the
	 * target end of its connector element, so the ECU model does not keep connectors to a deleted
	 * channel.
	 */
	@Override
	public void delete(ABDiagram diagram) {
		for (ConnectorElement connectorElement : getConnectionsElements()) {
			Object model = connectorElement.getTarget().getModel();
			if(model instanceof EcuInstance){
				EcuInstance ecuInstance = (EcuInstance) model;
				if(ecuInstance.getConnectors().contains(connectorElement.getModel())){
					ecuInstance.getConnectors().remove(connectorElement.getModel());
				}
			}
		}
		super.delete(diagram);
	}

	public void setRectangle(float[] rectangle) {
		this.rectangle = rectangle;
	}

	/**
	 * Fills a missing background colour with the PHC_BKCOLOR default and stores it in properties,
	 * so later reads and updateAdminData see that default.
	 */
	public RGB getBgcolor() {
		if(properties.getBgColor() == null){
			properties.setBkColor(ConfigSetting30.PHC_BKCOLOR);
		}
		return  properties.getBgColor();
	}

	public void setBgcolor(RGB bgcolor) {
		properties.setBkColor(bgcolor);
	}
	public int getFgcolor() {
		return fgcolor;
	}

	public List<ConnectorElement> getConnectionsElements() {
		return connectionsElements;
	}

	public void setConnectionsElements(
			List<ConnectorElement> connectionsElements) {
		this.connectionsElements = connectionsElements;
	}

	protected PhysicalChannelElement() {
	}

	/**
	 * Properties are built after model is assigned because getDefaultProperties looks up the
	 * colours and font for that model.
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
	 * Identifiable objects go to this class's own model field; anything else goes to the
	 * superclass and leaves model unchanged.
	 */
	public void setModel(Object model) {
		if (model instanceof Identifiable) {
			this.model = (Identifiable) model;
		} else {
			super.setModel(model);
		}
	}

	@Override
	public float[] getPoints() {
		return this.rectangle;
	}

	/**
	 * Bounds cover the box and the label drawn above it. For example, box {100,200,300,220} with a
	 * label extent of 80 by 14 gives textBound {115,183,195,197}; the merge gives
	 * {100,183,300,220}, and then a 4-unit margin is added.
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		if (!isVisible()) // boundingRectangle variable contains already bounds
			// of other objects under completion, so must not be touched !!!
			return;
		Geometry.copyPoints(getRectangle(), boundingRectangle);

		// Sets the label font on the service GC before measuring, so the extent matches what
		// display draws.
		GC gc = context.getServiceGc();
		if (properties.getFontData() != null){
			gc.setFont(context.getResources().getFont(properties.getFontData()));
		}
		Point p = gc.stringExtent(getDisplayText());

		float[] textBound = new float[4];
		// texBound has not an orientation, although it is defined as a
		// rectangle
		textBound[0] = getRectangle()[0] + 15;
		// The label's bottom sits 3 units above the box top, which matches the y value display
		// passes to drawText.
		textBound[1] = getRectangle()[1] - p.y - 3;
		textBound[2] = textBound[0] + p.x;
		textBound[3] = textBound[1] + p.y;

		// expand boundingRectangle variable by textBound, it will become the
		// resulting bounds
		Geometry.rectangleMergeWithRectangle(boundingRectangle, textBound);

		// add a margin around the bounds
		Geometry.expandRectangle(boundingRectangle, 4, 4);
	}

	/**
	 * Loads the icon once and caches it. A visible element then draws its outline and its
	 * cluster/channel label, and the GC background is restored at the end.
	 */
	public void display(GC gc, DisplayingContext context) {
		if (image == null) {
			image = context.getResources().getImage("/icons/PhysicalChannel.gif");
		}
		if (isVisible()) {
			Color oldBackground = gc.getBackground();
			gc.setBackground(context.getResources().getColor(getBgcolor()));
			gc.setLineWidth(1);
			DrawingKit.drawRectangle(gc, getRectangle(), false);
			String symbolName = getDisplayText();
			// Simulation data is optional. With a bridge, a 15-pixel green dot marks a busy bus,
			// placed above the box by the font height plus 7, and the bridge's extra text is
			// appended to the label.
			ISimulationBridge data = (ISimulationBridge) context.getData(ISimulationBridge.class);
			if(data != null){
				if(data.busIsBusy(IdentifiableUtil30.getFullyQualifiedName((PhysicalChannel) getModel()))){
					// Background is saved and restored around the dot so the label keeps the
					// element's colour.
					Color bckgd = gc.getBackground();
					gc.setBackground(context.getResources().getSystemColor(SWT.COLOR_GREEN));
					gc.fillOval((int)getRectangle()[0], (int)(getRectangle()[1] - (properties.getFontData().height + 7)), 15, 15);
					gc.setBackground(bckgd);
				}
				symbolName += data.getDisplay(model);
			}
			String[] texts = new String[]{symbolName}; 
			ABTextDrawingKit.drawText(gc, texts,
					(int) getRectangle()[0] + 15,
					(int) getRectangle()[1] - 3, null, 
					context.getResources(), properties, 3, -1, false);
			gc.setBackground(oldBackground);

		}
	}
	
	/**
	 * Builds "cluster [channel]"; for example, cluster CAN1 and channel A give "CAN1 [A]". A
	 * channel without a cluster shows "<null> [A]", and a model that is not a PhysicalChannel
	 * gives an empty label.
	 */
	public String getDisplayText() {
		if(model instanceof PhysicalChannel){
			CommunicationCluster commCluster = ((PhysicalChannel)model).getCommunicationCluster();
			String clusterName = commCluster != null ? commCluster.getShortName() : "<null>";
			return new StringBuilder(String.valueOf(clusterName)).append(" [").append(model.getShortName()).append("]").toString();
		}
		return "";
	}

	/**
	 * Part of hitTesting service. Tells whether the object intersects with a
	 * given rectangle
	 * 
	 * @param detectionPoint
	 *            rake point near the detection rectangle
	 * @param detectionRectangle
	 *            rectangle around an area to test
	 * @param context
	 *            current editing context
	 * @return whether the visible element intersects the detection rectangle
	 */
	public boolean hitTesting(float[] detectionPoint,
			float[] detectionRectangle, EditingContext context) {
		if (isVisible()) {
			// Unlike the typed variant, this ignores detectionPoint and uses no tolerance margin.
			return Geometry.rectangleIntersectsRectangle(rectangle,
					detectionRectangle);
		} else {
			return false;
		}
	}

	/**
	 * Can test either a point or a rectangle, according to the parameter type
	 */
	public void hitTesting(float[] detectionPoint,
			float[] detectionRectangle, int type, List<Element> resultList,
			EditingContext context) {
		// Type 0 tests the whole box: a point hits inside the box grown by DELTA_HIT, and a
		// rectangle is tested only when no point is given.
		if (type == 0 && isVisible()) {
			if (detectionPoint != null) {
				// Cloned so the tolerance is added to a copy and the stored rectangle stays
				// untouched.
				float[] rect = getRectangle().clone();
				Geometry.expandRectangle(rect, DELTA_HIT, DELTA_HIT);
				if (Geometry.rectangleContainsPoint(rect, detectionPoint))
					resultList.add(this);
			} else if (detectionRectangle != null) {
				if (Geometry.rectangleIntersectsRectangle(getRectangle(),
						detectionRectangle))
					resultList.add(this);
			}
		} else if (isVisible()
				&& (type == 2 || type == 1)
				&& detectionPoint != null) {
			// only the border of the channel is hit
			float[] rect1 = getRectangle().clone();
			// A point is on the border when it lies in the box grown by DELTA_HIT but not in the
			// box shrunk by it. For box {0,0,100,20}, point (50,1) hits while (50,10) falls inside
			// the shrunk box and does not.
			Geometry.expandRectangle(rect1, DELTA_HIT, DELTA_HIT);
			float[] rect2 = getRectangle().clone();
			Geometry.expandRectangle(rect2, -DELTA_HIT, -DELTA_HIT);
			if (Geometry.rectangleContainsPoint(rect1, detectionPoint)
					&& !Geometry.rectangleContainsPoint(rect2, detectionPoint))
				resultList.add(this);
		}
	}

	/**
	 * Does nothing while a simulation bridge is present. A DragConnectorFeedback handle drives a
	 * connector drag instead of a move, another handle resizes the box, and a null handle
	 * translates it.
	 */
	public void move(Handle handle, float[] point, int step,
			EditingContext context) {
		
		if (context instanceof DiagramController){
			DiagramController controller = (DiagramController)context;
			ISimulationBridge data = (ISimulationBridge) controller.getData(ISimulationBridge.class);
			if (data != null) return;
		}
		if (! (handle instanceof DragConnectorFeedback)) {
			// Snaps the point to the half grid before the superclass and the geometry code use it.
			context.applyHalfGrid(point);

			super.move(handle, point, step, context);

			// Old corners are kept so a transformation from the old to the new rectangle can be
			// applied to attached connectors.
			float[] oldRectangle = Geometry.copyPoints(getRectangle());

			// Invalidated both before and after the change so the old and the new area are
			// repainted.
			context.invalidate(this);
			// A null handle translates, moving the top-left corner to the point: box
			// {10,10,110,30} with point (40,50) becomes {40,50,140,70}. Otherwise the handle index
			// selects which rectangle point follows the mouse.
			if (handle == null) {
				// translating
				Geometry.translatePointsBy(getRectangle(), point[0]
						- getRectangle()[0], point[1] - getRectangle()[1]);
			} else {
				// resizing
				Geometry.moveRectanglePointTo(getRectangle(), point[0],
						point[1], handle.getIndex(), 5, 4);
			}

			float transformation[] = Transformation.newTransformation(
					oldRectangle, getRectangle());
			// Connectors are adjusted only when present, and are added to the touched elements so
			// they are reported as changed together with the box.
			if (!getConnectionsElements().isEmpty()) {
				((TopologyDiagram30) context.getDiagram()).adjustConnections(
						getConnectionsElements(), transformation, this, context);
				context.getTouchedElements().addAll(getConnectionsElements());
			}

			context.invalidate(this);
		} else { //DragConnectorfeedback
			dragConnection(step, context);
		}

	}
	
	/**
	 * Prepares a connector drag: a dashed black line starts at the mouse point projected onto the
	 * border, which is also kept in startPoint, and green squares are added for candidate ECU
	 * elements. The whole list is registered as context feedback.
	 */
	private void initializeFeedbackLine(FeedbackLine fbConnection, EditingContext context){
		fbConnection.lineDash = new int[] { 3, 4 };
		fbConnection.color = context.getResources().getSystemColor(
				SWT.COLOR_BLACK);
		startPoint = context.getMousePoint();
		Geometry.projectPointOnRectangle(startPoint, getRectangle());
		Geometry.copyPoints(startPoint, fbConnection.sourcePoint);
		feedbacks = new ArrayList<Displayable>();
		((List) feedbacks).add(fbConnection);
		getAllCompatibleObjects(feedbacks, context);
		context.getFeedbackObjects().addAll(feedbacks);
	}
	
	/**
	 * Called at each step of a connector drag; step 1 can start a drag, step -1 ends it, and other
	 * steps update the line and cursor.
	 */
	protected void dragConnection(int step, EditingContext context) {
		// Clears any selection first, so selection feedback is removed before drag feedback
		// appears.
		if (context.getSelectedElements().size() > 0) {
			((DiagramController) context).invalidateSelectionFeedback();
			((DiagramController) context)
					.setSelectedElements(new ArrayList<Element>());
			((DiagramController) context).updateSelectionFeedback();
		}
		FeedbackLine fbConnection;
		// A null feedbacks means no drag is active, so a new line is built; otherwise the existing
		// line is looked up in the context.
		if(feedbacks == null){
			fbConnection = new FeedbackLine();
			initializeFeedbackLine(fbConnection, context);
		}else{
			fbConnection = (FeedbackLine)context.getFeedbackObject(FeedbackLine.class);
		}
		// If the line is missing from the context, only step 1 rebuilds it; step -1 just clears
		// leftover feedback, and any other step returns.
		if (fbConnection == null) {
			if (step != 1) {
				if (step == -1) {
					context.getControl().setCursor(null);
					context.getFeedbackObjects().clear();
					for (Displayable displayable : feedbacks) {
						context.invalidate(displayable);
					}
					feedbacks = null;
				}
				return;
			}
			fbConnection = new FeedbackLine();
			initializeFeedbackLine(fbConnection, context);
		}
		fbConnection.manageMoveOfTargetPoint(context.getMousePoint(), step,
				context);
		// The drop target is compatible only when it is an ECU element that isAlreadyConnected
		// rejects.
		Element targetElt = context.findElementUnder(context.getMousePoint());
		boolean isCompatible = false;
		if (targetElt != null) {
			if (targetElt instanceof EcuInstanceElement){
				isCompatible = !isAlreadyConnected((EcuInstanceElement)targetElt);//Ecu connected with first phc or mphc structure
			}
				
		}
		// Step -1 is the release: feedback is always cleared, then connectors are created or the
		// drag is cancelled with OperationCanceledException.
		if (step == -1) {
			// end of highlight
			context.getControl().setCursor(null);
			context.getFeedbackObjects().clear();
			for (Displayable displayable : feedbacks) {
				context.invalidate(displayable);
			}
			feedbacks = null;
			if (isCompatible) {
				// action done on release of drag and drop
				List<PhysicalChannelElement> targetList = new ArrayList<PhysicalChannelElement>();
				TopologyDiagram30 dgrm = (TopologyDiagram30) context
						.getDiagram();
				// A multi-channel element connects the ECU to each member channel; a plain channel
				// connects only itself.
				if (this instanceof MultiPhysicalChannelElement) {
					targetList.addAll(((MultiPhysicalChannelElement) this)
							.getPhysicalChannelElements());
				} else {
					targetList.add(this);
				}
				// Channels that already share a connector element with the ECU are dropped from
				// the list, checking both ends. For example, members A and B with an existing
				// A–ECU connector leave only B.
				for (ConnectorElement existConn : ((EcuInstanceElement)targetElt).getConnectionsElements()) {
					BoxElement connSource = existConn.getSource();
					BoxElement connTarget = existConn.getTarget();
					if(targetList.contains(connSource)){
						targetList.remove(connSource);
					}else if (targetList.contains(connTarget)){
						targetList.remove(connTarget);
					}
				}
				// For each remaining channel, a new CommunicationConnector model is linked to the
				// ECU and the channel through the extended API, and a connector element from this
				// element to that channel is added to the diagram at index 0.
				for(PhysicalChannelElement targetEle : targetList){
					CommunicationConnector connector = Autosar3xFactory.eINSTANCE
							.createCommunicationConnector();
					CommunicationConnector_ExtendedApi.commConnectorCreationActions(
							((EcuInstanceElement)targetElt).getModel(),
							(PhysicalChannel) targetEle.getModel(), connector, false);
					
					ConnectorElement newConnectorElt = new ConnectorElement(
							connector, this, targetEle);
	
					float[] ecuPoint = context.getMousePoint();
	
					Geometry.projectPointOnRectangle(ecuPoint,
							((EcuInstanceElement)targetElt).getRectangle());
					 // startPoint is copied so projecting it onto one member channel leaves it
					 // unchanged for the next iteration.
					 float phcPoint[] = {startPoint[0], startPoint[1]};
					Geometry.projectPointOnRectangle(phcPoint, targetEle.getRectangle());
					// Manhattan route between the two border points, keeping a 15-unit clearance
					// from each rectangle.
					float polyline[] = Manhattan.routeFor2Rects(phcPoint,
							targetEle.getRectangle(), 15,
							ecuPoint, ((EcuInstanceElement)targetElt)
									.getRectangle(), 15);
					newConnectorElt.setPolyline(polyline);
					dgrm.addElementToAdd(newConnectorElt);
					dgrm.addElement(0, newConnectorElt);
				}
				return;
			} else {
				throw new OperationCanceledException();
			}
		}
		// While dragging, the hand cursor shows that a drop here would connect, and the no-entry
		// cursor shows that it would not.
		context.getControl().setCursor(context.getResources().getSystemCursor(isCompatible ? SWT.CURSOR_HAND : SWT.CURSOR_NO));
	}

	/**
	 * Gets all compatibles parents (EcuInstance) for creating a Phc structure
	 * from an already created phc structure or creating a mphc structure from phc
	 * 
	 * @param feedbacks
	 * @param context
	 */
	public void getAllCompatibleObjects(List<Displayable> feedbacks,
			EditingContext context) {
		Diagram diagram = context.getDiagram();
		// Only visible ECU elements that are not already fully connected get a green square, and
		// each square is invalidated so it gets drawn.
		for (Element ele : diagram.getElements()) {
			if (ele instanceof EcuInstanceElement) {
				if(!((EcuInstanceElement) ele).isVisible()){
					continue;
				}
				if(isAlreadyConnected((EcuInstanceElement) ele)){
					continue;
				}
				GreenSquareFeedback greenSquareFeedback = new GreenSquareFeedback(
						(EcuInstanceElement) ele);
				context.invalidate(greenSquareFeedback);
				feedbacks.add(greenSquareFeedback);
			}
		}
	}
	
	/**
	 * Check if ecu instance is already connected
	 */
	private boolean isAlreadyConnected(EcuInstanceElement ecu){
		// Only the first connector element with this element at either end decides, through its
		// full-connection flag, so an ECU with only a partial connection is still offered. No
		// shared connector gives false.
		for(ConnectorElement ce : ecu.getConnectionsElements()){
			if(equals(ce.getSource()) || 
					equals(ce.getTarget())){
				return ce.isFullConnection();
			}
		}
		return false;
	}

	/**
	 * Two resize handles sit at the ends of the long axis: index 4 at mid-left and index 0 at
	 * mid-right when horizontal, index 6 at mid-top and index 2 at mid-bottom when vertical. Box
	 * {0,0,100,20} gives (0,10) and (100,10); move passes the index on to moveRectanglePointTo.
	 */
	public List<Handle> getHandles(EditingContext context) {
		List<Handle> handles = new ArrayList<Handle>();
		if (isHorizontal()) {
			handles.add(new ABSimpleHandle(this, 100, 4, rectangle[0],
					(rectangle[1] + rectangle[3]) / 2f));
			handles.add(new ABSimpleHandle(this, 100, 0,
					rectangle[2], (rectangle[1] + rectangle[3]) / 2f));
		} else {
			handles.add(new ABSimpleHandle(this, 100, 6,
					(rectangle[0] + rectangle[2]) / 2f, rectangle[1]));
			handles.add(new ABSimpleHandle(this, 100, 2,
					(rectangle[0] + rectangle[2]) / 2f, rectangle[3]));
		}
		return handles;
	}

	/**
	 * When this is the only selected element, each visible attached connector is highlighted, and
	 * a point highlight for its target rectangle is put at the front of the list.
	 */
	@Override
	public void getSelectionFeedback(List<Displayable> result,
			EditingContext context) {
		if (!isVisible()){
			return ;
		}
		super.getSelectionFeedback(result, context);
		// all selected conections must be hilighted
		if (context.getSelectedElements().size() == 1) {
			for (ConnectorElement con : getConnectionsElements()) {
				if (con.isVisible()) {
					result.add(new ConnectorHighlight(con.getHighlightPolyline(con
							.getPolyline()),ConfigSetting30.CONNECTION_COLOR));
					result.add(0, new ConnectorPointHighlight(con.getTarget()
							.getRectangle(), ABSimpleHandle.handleRGB,
							3));
				}
			}
		}
	}

	/**
	 * Type 1 offers a connector-drag start at the mouse point projected onto the border, but only
	 * when the destination kind is 0. It is also skipped when the element is selected and that
	 * point lies within squared distance 5 of a resize handle, so the handles stay grabbable.
	 */
	public void getSelectionFeedback(int type, List<Displayable> result,
			EditingContext context) {
		if (!isVisible()) {
			return;
		}
		if(type == 1) {
			float[] point = context.getMousePoint();
			Geometry.projectPointOnRectangle(point, getRectangle());

			boolean doAdd = true;

			if (context.getSelectedElements().contains(this)) {
				for (Handle handle : getHandles(context)) {
					float[] point2 = handle.getPoint(context);
					if (Geometry.distanceSquared(point, point2) < 5) {
						doAdd = false;
						break;
					}
				}
			}
			if (doAdd && context.getDestinationKind() == 0) {
				result.add(new DragConnectorFeedback(this, point));
			}
		} else {
			super.getSelectionFeedback(type, result, context);
		}
	}

	/**
	 * With a simulation bridge, the bridge's actions replace the menu. Otherwise, items are added
	 * only for a single selection, each inserted at index 0, so later insertions appear above
	 * earlier ones.
	 */
	public List<Action> getActions(EditingContext context) {
		
		if (context instanceof DiagramController){
			DiagramController controller = (DiagramController)context;
			ISimulationBridge data = (ISimulationBridge) controller.getData(ISimulationBridge.class);
			if (data != null){
				return data.getSimulationActions();
			}
		}	
		
		List<Action> actions = super.getActions(context);

		if (context.getSelectedElements().size() != 1) {
			return actions;
		}
		
		// Connect Ecu Instance and the Stub(131) after it are offered only for a plain channel.
		if(!(this instanceof MultiPhysicalChannelElement)){
			Action.Stub ecuInstances = connectEcuInstanceAction();
			actions.add(0, new Action.Stub(131));
			actions.add(0, ecuInstances);
		}

		CommunicationCluster cluster = null;
		if (getModel() instanceof PhysicalChannel) {
			cluster = ((PhysicalChannel) getModel()).getCommunicationCluster();
		} else if (getModel() instanceof CommunicationCluster) {
			cluster = (CommunicationCluster) getModel();
		}

		// Creating another channel is offered only for clusters that are neither CAN nor LIN; the
		// action's visibility then depends on how many channels the cluster already has.
		if (cluster != null
				&& (!(cluster instanceof CanCluster))
				&& (!(cluster instanceof LinCluster))) {

			if(!(this instanceof MultiPhysicalChannelElement)){
				actions.add(0, new Action.Stub(131));
			}
			actions.add(0, createPhysicalChannelAction());
		}
		
		if(!(this instanceof MultiPhysicalChannelElement)){
			actions.add(0, repackAction(context));
		}

		if(!(this instanceof MultiPhysicalChannelElement)){
			actions.add(0, setHorizontalOrVerticalAction(context));
		}

		// For a plain non-CAN/LIN channel, the final order starts with Set Direction, Repack,
		// Stub(131), Create, Stub(131), Connect, Stub(131). For a multi-channel element, the
		// Stub(131) lands at index 1, after Create or after the first inherited action.
		if(!(this instanceof MultiPhysicalChannelElement)){
			actions.add(2, new Action.Stub(131));
		}else{
			actions.add(1, new Action.Stub(131));
		}

		return actions;
	}
	

	/**
	 * The label names the orientation the action switches to. run swaps width and height and keeps
	 * the top edge: horizontal {100,50,300,70} becomes {80,50,100,250}, and running it again
	 * restores {100,50,300,70}.
	 */
	protected Action.Stub setHorizontalOrVerticalAction(
			final EditingContext context) {
		Action.Stub horizontalOrVerticalAction = new Action.Stub(
				"Set Direction", null, 3) {
			@Override
			public String getLabel() {
				String lab = null;
				if (isHorizontal())
					lab = "Set Vertical";
				else
					lab = "Set Horizontal";
				return lab;
			}

			public void run() {
				TopologyDiagram30 dgrm = (TopologyDiagram30) context.getDiagram();
				context.invalidate(PhysicalChannelElement.this);
				float[] visibleBounds = context.getVisibleAreaBounds();
				
				float width = rectangle[2] - rectangle[0];
				float height = rectangle[3] - rectangle[1];
				
				if (isHorizontal()) {
					rectangle[0] -= height;
					rectangle[2] = rectangle[0] + height;
					rectangle[3] = rectangle[1] + width;
				} else {
					rectangle[0] += width;
					rectangle[2] = rectangle[0] + height;
					rectangle[3] = rectangle[1] + width;
				}
				// Each connector polyline is rebuilt from its target's connector count and the
				// connector's index there, then all connectors are rerouted; the target is cast to
				// EcuInstanceElement.
				for (ConnectorElement connectorElt : getConnectionsElements()) {
					EcuInstanceElement target = (EcuInstanceElement)connectorElt.getTarget();
					int index = target.getConnectionsElements().indexOf(
							connectorElt);

					float[] polyline = dgrm.buildPolyline(target
							.getConnectionsElements().size(), index, target,
							PhysicalChannelElement.this);
					connectorElt.setPolyline(polyline);
					context.getTouchedElements().add(connectorElt);
				}
				dgrm.rerouteConnections(getConnectionsElements(), context.getDiagram());
				context.getTouchedElements().add(
						PhysicalChannelElement.this);
				dgrm.addElementToUpdate(PhysicalChannelElement.this);
				context.invalidate(PhysicalChannelElement.this);
				((TopologyDiagramController) context)
				.invalidateSelectionFeedback();

				if (context instanceof TopologyDiagramController) {
					((TopologyDiagramController) context)
							.updateSelectionFeedback();
				}
				((TopologyDiagramController) context)
				.invalidateSelectionFeedback();
				// If the turned box with its label no longer fits the visible area, the view is
				// zoomed or scrolled to the union of both areas.
				float[] thisBound = new float[4];
				getBounds(thisBound, context);
				if (!Geometry.rectangleContainsRectangle(visibleBounds, thisBound)) {
					//necessary to scroll
					Geometry.rectangleMergeWithRectangle(visibleBounds, thisBound);
					((TopologyDiagramController)context).adjustZoomAndScrollsToRectangle(visibleBounds);
					((TopologyDiagramController)context).zoomOrScrollChanged();
				}
				dgrm.invalidateBounds();
				}
		};
		return horizontalOrVerticalAction;
	}

	public Action.Stub createPhysicalChannelAction() {
		Action.Stub createPhysicalChannel = new Action.Stub(
				"Create Physical Channel", null, 3) {
			// Returns 4 when there is no cluster, 1 while the cluster has fewer channels than
			// allowed, and 3 once it is full; a FlexRay cluster allows two channels and any other
			// cluster allows one.
			public int getVisibility() {
				CommunicationCluster cluster = null;
				final Object thisModel = getModel();
				if (thisModel instanceof CommunicationCluster) {
					cluster = (CommunicationCluster) thisModel;
				} else if (thisModel instanceof PhysicalChannel) {
					cluster = ((PhysicalChannel) thisModel)
							.getCommunicationCluster();
				}
				if (cluster == null) {
					return 4;
				}
				int maxNumberOfPC = 1;
				if (cluster instanceof FlexrayCluster) {
					maxNumberOfPC = 2;
				}

				if (cluster.getPhysicalChannels().size() < maxNumberOfPC) {
					return 1;
				} else {
					return 3;
				}
			}

			// Delegates creation to CommunicationClusterItem for the resolved cluster; without a
			// cluster, nothing happens.
			public void run() {
				CommunicationCluster cluster = null;
				if (getModel() instanceof PhysicalChannel) {
					cluster = ((PhysicalChannel) getModel())
							.getCommunicationCluster();
				} else if (getModel() instanceof CommunicationCluster) {
					cluster = (CommunicationCluster) getModel();
				}
				if (cluster != null) {
					CommunicationClusterItem communicationClusterItem = new CommunicationClusterItem();
					communicationClusterItem
							.createPhysicalChannel(cluster);
				}
			}
		};
		return createPhysicalChannel;
	}

	public Action.Stub repackAction(EditingContext context) {
		return new Action.Stub("Repack", null, 3) {
			// For each selected channel, its group element is shown and marked for repack, the
			// member channels are hidden and removed from the new selection, and the group is
			// selected instead. The loop reads the context selection while a copy is edited, so
			// the selection is replaced only at the end.
			public void run() {
				List<Element> selectedElements = new ArrayList<Element>();
				selectedElements.addAll(context.getSelectedElements());
				for (Element selectedElement : context.getSelectedElements()) {
					if (selectedElement instanceof PhysicalChannelElement) {
						PhysicalChannelElement physicalChannelElement = (PhysicalChannelElement) selectedElement;

						MultiPhysicalChannelElement mpce = physicalChannelElement
								.getMultiPhysicalChannelElement();
						mpce.setVisible(context.getDiagram());
						mpce.setRepack(true);
						for (PhysicalChannelElement pce : mpce
								.getPhysicalChannelElements()) {
							pce.setInvisible(context.getDiagram());
							selectedElements.remove(pce);
						}
						selectedElements.add(mpce);
						((TopologyDiagramController)context).updatePropertyView(mpce);
					}
				}
				((TopologyDiagramController) context)
				.setSelectedElements(selectedElements);

				((TopologyDiagramController) context)
				.updateSelectionFeedback();
			}
		};
	}
	
	public Action.Stub connectEcuInstanceAction() {
		return new Action.Stub(
				"Connect Ecu Instance", null, 3) {
			public void run() {
				PhysicalChannelItem physicalChannelItem = new PhysicalChannelItem();
				physicalChannelItem.connectEcuInstance((PhysicalChannel)model);
			}
		};
	}

	/**
	 * Hides this box and each attached connector with its port element, and queues all of them for
	 * update in the diagram.
	 */
	public void setInvisible(Diagram diagram) {
		setVisible(false);
		for (ConnectorElement connectorElement : getConnectionsElements()) {
			connectorElement.setVisible(false);
			connectorElement.getPortElement().setVisible(false);
			((TopologyDiagram30)diagram).addElementToUpdate(connectorElement);
		}
		((TopologyDiagram30)diagram).addElementToUpdate(this);
	}

	/**
	 * DO NOT SURROUND BY INVALIDATES !!!!
	 * 
	 * @param diagram
	 */
	public void setVisible(Diagram diagram) {
		// very important do this first
		setVisible(true);
		// A connector becomes visible again only if its target element is visible, so a link to a
		// hidden ECU stays hidden.
		for (ConnectorElement connectorElement : getConnectionsElements()) {
			//if its target is visible, it is turn to be visible
			if (((ABElement<?>)connectorElement.getTarget()).isVisible()) {
				connectorElement.setVisible(true);
				connectorElement.getPortElement().setVisible(true);
				((TopologyDiagram30)diagram).addElementToUpdate(connectorElement);
			}
		}
		((TopologyDiagram30)diagram).addElementToUpdate(this);
	}

	/**
	 * After the superclass call, reuses move with a null handle, so a key move translates the box
	 * and adjusts connectors as a drag does.
	 */
	@Override
	public void moveByKeyPressed(float[] point, int step, EditingContext context) {
		super.moveByKeyPressed(point, step, context);
		move(null, point, step, context);
	}

	public void setMultiPhysicalChannelElement(
			MultiPhysicalChannelElement multiPhysicalChannelElement) {
		this.multiPhysicalChannelElement = multiPhysicalChannelElement;

	}

	public MultiPhysicalChannelElement getMultiPhysicalChannelElement() {
		return multiPhysicalChannelElement;
	}


	
	
	public SElement createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSElement();
	}

	public List<String> getModelDescription() {
		return Collections.singletonList(AutosarURIFactory
				.getAbsoluteQualifiedName(model));
	}

	/**
	 * Reads position, colour, visibility and text from the SElement; updateAdminData writes the
	 * same four back, so the two must stay symmetric.
	 */
	public void refreshDisplay(SElement element) {
		rectangle = Utils.readPosition(element.getLocation());
		properties.setBkColor(Utils.RGBOfString(element.getColor()));
		visible = element.isVisible();
		properties.refreshDisplay_Text(element);
	}

	public void updateAdminData(SElement element) {
		element.setLocation(Utils.writePosition(rectangle));
		element.setColor(Utils.stringOfRGB(properties.getBgColor()));
		element.setVisible(visible);
		properties.updateAdminData_Text(element);
	}

	public boolean canBeDeleted() {
		return true;
	}

	public boolean canBeHidden() {
		return true;
	}
	
	/**
	 * Shows the cluster speed and maximum frame length on two lines; returns true even when no
	 * balloon is shown.
	 */
	@Override
	public boolean toolTipRequest(float[] point, EditingContext context) {

		if (model instanceof PhysicalChannel) {
			CommunicationCluster communicationCluster = ((PhysicalChannel) model).getCommunicationCluster();
			if (communicationCluster != null) {
				context.showBalloon(
									(new StringBuilder())
										.append("Speed:")
										.append(communicationCluster.getSpeed())
									 	.append("\n")
									 	.append("Frame Length:")
									 	.append(communicationCluster.getMaxFrameLength()).toString());
			}
		}
		return true;
	}

	/**
	 * Handles only hiding: the element is hidden with its connectors and dropped from the
	 * selection, while a true argument does nothing.
	 */
	@Override
	public void setVisibleOfGroupRelatedItems(EditingContext context,
			boolean isVisible) {
		if(!isVisible){
			setInvisible(context.getDiagram());
			context.getSelectedElements().remove(this);
			context.invalidate(this);
		}

	}

	@Override
	public ABElementProperties getDefaultProperties() {
		String text = "Apply within the cluster";
		ABElementProperties abp = new ABElementProperties(text, true, 
				PreferenceValueUtils.eINSTANCE.getBkColor(model), 
				PreferenceValueUtils.eINSTANCE.getFontData(model), 
				PreferenceValueUtils.eINSTANCE.getTextColor(model));
		return abp;
	}


	@Override
	public void setPoints(float[] point) {
		this.rectangle = point;

	}
	
	/**
	 * Horizontal means strictly wider than tall, so a square such as {0,0,20,20} counts as
	 * vertical.
	 */
	public boolean isHorizontal() {
		if (rectangle[3] - rectangle[1] < rectangle[2] - rectangle[0]) {
			return true;
		}
		return false;
	}



	@Override
	public Class<?> getParentModelType() {
		// Class of the model's EMF container when there is one, otherwise the superclass's answer.
		if(this.model != null && this.model.eContainer() != null){
			return this.model.eContainer().getClass();
		}else{
			return super.getParentModelType();
		}
	}
	
	/**
	 * Clones each attached connector and points the end that refers to this element at the clone:
	 * the source if it equals this, otherwise the target. The clone's connector list then
	 * references the clone instead of the original.
	 */
	@Override
	public ABElement<?> deepClone() {
		ABElement<?> clone = super.deepClone();
		List<ConnectorElement> connectors = new ArrayList<ConnectorElement>();
		for(ConnectorElement connector : getConnectionsElements()){
			ConnectorElement connectorClone = (ConnectorElement) connector.deepClone();
			if(connectorClone.getSource().equals(this)){
				connectorClone.setSource((PhysicalChannelElement)clone);
			}else{
				connectorClone.setTarget((PhysicalChannelElement)clone);
			}
			connectors.add(connectorClone);
		}
		((PhysicalChannelElement)clone).setConnectionsElements(connectors);
		return clone;
	}
}
