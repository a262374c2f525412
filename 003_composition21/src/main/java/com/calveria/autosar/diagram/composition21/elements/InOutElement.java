/*
 * Draws and edits an outer port of a composition type in the composition diagram: a rounded box
 * with a direction triangle and an optional name label. Its place is a single reference point, and
 * its bounds, hit areas and connection point come from that point by fixed offsets. A split port
 * that has connectors is not drawn at its own point; hit tests and selection feedback use each
 * visible connector's split target point instead. Dragging it draws a green feedback line, marks
 * compatible inner ports and, when released on one of them, adds a delegation connector to the
 * model. Layout state is saved into an SPort and read back from it.
 */
package com.calveria.autosar.diagram.composition21.elements;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.communication.ClientComSpec;
import autosar21.swcomponent.communication.ModeSwitchComSpec;
import autosar21.swcomponent.communication.PPortComSpec;
import autosar21.swcomponent.communication.QueuedReceiverComSpec;
import autosar21.swcomponent.communication.QueuedSenderComSpec;
import autosar21.swcomponent.communication.RPortComSpec;
import autosar21.swcomponent.communication.ServerComSpec;
import autosar21.swcomponent.communication.UnqueuedReceiverComSpec;
import autosar21.swcomponent.communication.UnqueuedSenderComSpec;
import autosar21.swcomponent.components.PPortPrototype;
import autosar21.swcomponent.components.PortPrototype;
import autosar21.swcomponent.components.RPortPrototype;
import autosar21.swcomponent.composition.CompositionType;
import autosar21.swcomponent.composition.ConnectorPrototype;
import autosar21.swcomponent.composition.DelegationConnectorPrototype;
import autosar21.swcomponent.composition.instanceref.DelegationConnectorPrototypeInnerPort;
import autosar21.swcomponent.measurementandcalibration.characteristic.CalprmInterface;
import autosar21.swcomponent.portinterface.ClientServerInterface;
import autosar21.swcomponent.portinterface.PortInterface;
import autosar21.swcomponent.portinterface.SenderReceiverInterface;
import autosar21.util.Autosar21Factory;

import com.calveria.ab.aat21.ui.extendedapi.swcomponent.PPortPrototype_ExtendedApi;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.RPortPrototype_ExtendedApi;
import com.calveria.ab.aat21.ui.mainBrowser.software.CompositionTypeDelegationConnectionsCategory;
import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common21.utils.InterfaceCompatibility;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.ConnectorHighlight;
import com.calveria.autosar.diagram.commons.ConnectorPointHighlight;
import com.calveria.autosar.diagram.composition21.editor.CompositionDiagram21;
import com.calveria.autosar.diagram.composition21.editor.CompositionDiagramController;
import com.calveria.autosar.diagram.composition21.utils.ConfigSetting21;
import com.calveria.autosar.diagram.composition21.utils.GreenSquareFeedback;
import com.calveria.autosar.diagram.composition21.utils.MySwtResources;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SPort;
import com.calveria.autosar.diagram.emf.diagram.util.ABTextDrawingKit;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.diagrams.displayable.FeedbackLine;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;

public class InOutElement extends ABElement<SPort> implements Element, ConnectorPointElement, BoxElement  {

	/** underlying ARXML Model */
	protected PortPrototype model;
	/**
	 * The composition type that owns the port; its connectors are checked when naming a new
	 * delegation connector, and it is passed to the creation wizard.
	 */
	protected CompositionType model2;
	/** point representing the position of the element in the diagram */
	private float[] point;
	/** list of the connectors connected to this element */
	private final List<ConnectorElement> connectionsElements = new ArrayList<ConnectorElement>();

	/**showing the selected connection to do connection from*/
	private int indexOfSplitedConnection = 0;

	/** index of the split connection hit last, used as the source of a new connection */
	private int selectedIndexSplitedCon = 0;

	/**
	 * Chooses which connector's source direction decides the triangle side and getDirection while
	 * the port is split.
	 */
	public void setIndexOfSplitedConnection(int indexOfSplitedConnection) {
		this.indexOfSplitedConnection = indexOfSplitedConnection;
	}


	/**
	 * When true and the port has connectors, display, hit testing, selection feedback and moving
	 * all work per connector rather than at the port's own point.
	 */
	protected boolean split = false;
	/** show/hide the label */
	private boolean labelVisible = true;

	/**
	 * Picked once, on first display, from the port kind and the interface kind; it stays null for
	 * any other interface kind.
	 */
	private Image image = null;

	public Image getImage() {
		return image;
	}

	public InOutElement(PortPrototype model, CompositionType compositionType) {
		this.model = model;
		this.model2 = compositionType;
		// Computed after model is assigned, because getDefaultProperties picks its text from the
		// port kind.
		this.properties = getDefaultProperties();
	}



	@Override
	public PortPrototype getModel() {
		return model;
	}

	@Override
	public CompositionType getModel2() {
		return model2;
	}

	@Override
	public float[] getPoints() {
		// Returns the stored point array itself, not a copy.
		return point;
	}

	public boolean isLabelVisible() {
		return labelVisible;
	}

	/**
	 * display uses this to draw a hidden port faintly while one of its connectors is highlighted.
	 */
	@Override
	public boolean isHighlight() {
		for(ConnectorElement connector : connectionsElements) {
			if(connector.isHighlight()) {
				return true;
			}
		}
		return false;
	}

	public void setLabelVisible(boolean labelVisible) {
		this.labelVisible = labelVisible;
	}

	public boolean isSplit() {
		return split;
	}

	public void setSplit(boolean split) {
		this.split = split;
	}


	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		getBounds(point, boundingRectangle, context);
	}

	/**
	 * Compute the bounding rectangle of the element when positioned at <code>currentPoint</code>
	 * @param currentPoint the reference point to compute the bounding rectangle
	 * @param boundingRectangle the computed bounding rectangle
	 * @param context
	 */
	protected void getBounds(float[] currentPoint, float[] boundingRectangle, DisplayingContext context) {
		// Starts from the fixed port box, merges in the label's text rectangle, widens it by the
		// text width, and finally pads 4 units on every side.
		computePortRectangle(currentPoint, boundingRectangle);
		if(labelVisible) {
			float[] resultRect = new float[4];
			GC gc = context.getServiceGc();
			Font oldFont = gc.getFont();
			if(properties.getFontData() != null)
				gc.setFont(context.getResources().getFont(properties.getFontData()));
			int direction = getDirection();
			// The label is anchored 16 units from the point, on the side given by Geometry.xDelta
			// of the direction.
			DrawingKit.getStringAlignedRectangle(gc, model.getShortName(),
					currentPoint[0]-16*Geometry.xDelta(direction), currentPoint[1], direction, resultRect);
			Geometry.rectangleMergeWithRectangle(boundingRectangle, resultRect);
			Geometry.expandRectangle(boundingRectangle, gc.stringExtent(model.getShortName()).x, 0f);
			gc.setFont(oldFont);
		}

		Geometry.expandRectangle(boundingRectangle, 4f, 4f);
	}

	public void display (GC gc, DisplayingContext context) {
		// For destination kind 10, the split flag and visibility are reset before drawing.
		if(context.getDestinationKind() == 10) {
			split = false;
			setVisible(true);
		}
		// A split port that has connectors is not drawn here; only unsplit ports and split ports
		// without connectors are drawn at the stored point.
		if(!isSplit()||getConnectionsElements().isEmpty()) {
			display(getPoints(), gc, context);
		}

	}

	/**
	 * Display the element at the point <code>currentPoint</code>
	 * @param currentPoint the reference point to display the element
	 * @param gc
	 * @param context
	 */
	protected void display(float[] currentPoint, GC gc, DisplayingContext context) {
		Font oldFont = gc.getFont();
		Color oldColor = gc.getForeground();
		Color oldBackground = gc.getBackground();
		//Set image at the begining
		if(image==null){
			if (model instanceof RPortPrototype){
				if(((RPortPrototype)model).getRequiredInterface() instanceof SenderReceiverInterface)
					image= context.getResources().getImage("/icons/status/RPortPrototypeSRI.gif");
				else if(((RPortPrototype)model).getRequiredInterface() instanceof ClientServerInterface)
					image= context.getResources().getImage("/icons/status/RPortPrototypeCSI.gif");
				else if(((RPortPrototype)model).getRequiredInterface() instanceof CalprmInterface)
					image= context.getResources().getImage("/icons/status/rport.gif");
			}else if (model instanceof PPortPrototype){
				if(((PPortPrototype)model).getProvidedInterface() instanceof SenderReceiverInterface)
					image= context.getResources().getImage("/icons/status/PPortPrototypeSRI.gif");
				else if(((PPortPrototype)model).getProvidedInterface() instanceof ClientServerInterface)
					image= context.getResources().getImage("/icons/status/PPortPrototypeCSI.gif");
				else if(((PPortPrototype)model).getProvidedInterface() instanceof CalprmInterface)
					image= context.getResources().getImage("/icons/status/pport.gif");
			}
		}
		// A hidden port is drawn only while highlighted, and then with alpha 100.
		if(isVisible() || isHighlight()) {
			if(!isVisible() && isHighlight()) {
				gc.setAlpha(100);
			}
			if (labelVisible) {
				int direction = getDirection();
				String[] texts = new String[]{model.getShortName()};
				ABTextDrawingKit.drawText(gc, texts, (int)(currentPoint[0]-16*Geometry.xDelta(direction)), (int)currentPoint[1],
										null, context.getResources(), properties, direction, -1, false);
			}

			// The triangle spans from 3 units above to 3 units below the point; horizontally it is
			// 4 units wide and sits 12 units from the point on one side.
			float[] triangleRect = new float[4];
			triangleRect[1] = currentPoint[1]-3;
			triangleRect[3] = currentPoint[1]+3;

			if(properties.getBgColor()!=null)
				gc.setBackground(context.getResources().getColor(properties.getBgColor()));

			// When split, the side and triangle direction come from the selected connector's
			// source direction and the port kind: for example, a PPortPrototype whose connector
			// has source direction 4 gets a triangle from x+12 to x+16, drawn with direction 4.
			if (isSplit() && connectionsElements.size() > 0) {
				if(connectionsElements.get(indexOfSplitedConnection).getSourcePoint().getDirection() == 4) {
					triangleRect[0] = currentPoint[0]+12;
					triangleRect[2] = currentPoint[0]+12+4;
					if(getModel() instanceof PPortPrototype) {
						DrawingKit.drawTriangle(gc, triangleRect, 4, false);
					} else {
						DrawingKit.drawTriangle(gc, triangleRect, 0, false);
					}
				} else {
					triangleRect[0] = currentPoint[0]-12-4;
					triangleRect[2] = currentPoint[0]-12;
					if(getModel() instanceof PPortPrototype) {
						DrawingKit.drawTriangle(gc, triangleRect, 0, false);
					} else {
						DrawingKit.drawTriangle(gc, triangleRect, 4, false);
					}
				}
			} else {
				// When unsplit, a P-port's triangle spans x-16 to x-12 and an R-port's spans x+12
				// to x+16, both drawn with direction 0.
				if(getModel() instanceof PPortPrototype) {
					triangleRect[0] = currentPoint[0]-12-4;
					triangleRect[2] = currentPoint[0]-12;
				} else {
					triangleRect[0] = currentPoint[0]+12;
					triangleRect[2] = currentPoint[0]+12+4;
					}
				DrawingKit.drawTriangle(gc, triangleRect, 0, false);
			}


			//computing the port interface
			PortInterface pi = null;
			if (model instanceof PPortPrototype)
				pi = ((PPortPrototype)model).getProvidedInterface();
			else
				pi = ((RPortPrototype)model).getRequiredInterface();
			// The box is 24 by 14 units around the point and is drawn with corner radius 10.
			float[] rectangle = new float[]{currentPoint[0]-12, currentPoint[1]-7, currentPoint[0]+12, currentPoint[1]+7};

			// An unresolved interface draws the box in red with a white "?" mark in the
			// unresolved-mark font.
			if(!Utils.isValid(pi)) {
				gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_RED));
				gc.setBackground(context.getResources().getSystemColor(SWT.COLOR_RED));
				DrawingKit.drawRoundRectangle(gc, rectangle, 10, 10, false);
				gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_WHITE));
				gc.setFont(context.getResources().getFont(MySwtResources.UNRESOLVED_MARK_FONT));
				DrawingKit.drawStringAligned(gc, "?", currentPoint[0], currentPoint[1], -1);
			} else {
				// A resolved port without connectors gets a red outline 2 units wide.
				if(getConnectionsElements().isEmpty()) {
					gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_RED));
					gc.setLineWidth(2);
				}
				DrawingKit.drawRoundRectangle(gc, rectangle, 10, 10, false);
			}

		}

		//restoring the graphic context
		gc.setFont(oldFont);
		gc.setForeground(oldColor);
		gc.setBackground(oldBackground);
	}



	/**
	 * Hidden ports are never hit. An unsplit port is hit through its port box. A split port with
	 * connectors is hit only through the boxes at its visible connectors' split target points, and
	 * the hit connector's index is remembered for a drag that follows.
	 */
	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
		if(isVisible()) {
			//if split and made connections from one of the splited port
			if(split&&!(getConnectionsElements().isEmpty())){
				for (ConnectorElement con  :  getConnectionsElements()){
					if(con.isVisible()) {
						float[] splitPoint=con.getSplitTargetPoint();
						float[] splitRect = new float[]{splitPoint[0]-12, splitPoint[1]-7, splitPoint[0]+12, splitPoint[1]+7};
						if(Geometry.rectangleIntersectsRectangle(splitRect, detectionRectangle)){
							 selectedIndexSplitedCon = getConnectionsElements().indexOf(con);
							 return true;
						}
					}
				}
				// If no split box is hit, the port's own box is not tested.
				return false;
			}
			return Geometry.rectangleIntersectsRectangle(getRectangle(point), detectionRectangle);
		}
		return false;
	}

	/**
	 * A split port with connectors shows one highlight per visible connector's split box;
	 * otherwise it shows rectangle handles with index -1 plus a highlight along each visible
	 * connector's polyline.
	 */
	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		// if port split and have conns
		if(split&&getConnectionsElements().size()!=0) {
			for (ConnectorElement connector : getConnectionsElements()) {
				if (connector.isVisible()) {
					float[] splitPoint=connector.getSplitTargetPoint();
					float[] splitRect = new float[]{splitPoint[0]-12, splitPoint[1]-7, splitPoint[0]+12, splitPoint[1]+7};
					result.add(new ConnectorPointHighlight(splitRect, context.getResources().handleColor.getRGB(), 4, 10.0f));
				}
			}
			return;
		}

		List<Handle> simpleHandles = ABSimpleHandle.createRectangleHandles(this, getRectangle(), true, false);
		for(Handle handle : simpleHandles) {
			handle.setIndex(-1);
			((List) result).add(handle);
		}
		for(ConnectorElement connector : getConnectionsElements()) {
			if(connector.isVisible())
				result.add(new ConnectorHighlight(connector.getPolyline(), connector.getColor()));
		}
	}



    /**
     * The inner port elements found compatible when a connector drag starts; a release creates a
     * connector only over one of them.
     */
    List<ABElement<?>> compatibleElements = new ArrayList<>();


	/**
	 * Each entry from innerPortRange is looked up as a PortElement by its second and first values.
	 * Each element found gets a green square feedback, which is invalidated and added to
	 * feedbacks, so feedbacks must already exist, as initializeFeedbackLine ensures.
	 */
	private void getAllCompatiblePorts(EditingContext context) {
		Diagram diagram = context.getDiagram();
		compatibleElements.clear();
		List<Object[]> innerPortRange = InterfaceCompatibility.innerPortRange((CompositionType)diagram.getModel(), getModel(), null, false);
		for (Object[] obj : innerPortRange) {
			PortElement element = (PortElement)diagram.findElement(PortElement.class, obj[1], obj[0]);
			if (element != null) {
				compatibleElements.add(element);
				GreenSquareFeedback greenSquareFeedback = new GreenSquareFeedback(element);
				context.invalidate(greenSquareFeedback);
				feedbacks.add(greenSquareFeedback);
			}
		}
	}

	/**
	 * Null whenever no connector drag is in progress; dragConnector uses null to detect that it
	 * must create the feedback line.
	 */
	private List<Displayable> feedbacks = null;

    /**
     * Decided at step 1 and kept for the remaining steps of the same gesture.
     */
    boolean draggingConnector = false;


	/**
	 * Acts only for handle-less moves. At step 1, a connector drag is chosen when exactly one
	 * element is selected, bit 0x10000 is set in the last mouse-down state mask and the interface
	 * resolves. Otherwise the port itself moves, unless it is split with connectors.
	 */
	public void move(Handle handle, float[] newPoint, int step, EditingContext context) {
		float[] impactedRect = new float[4];
		Geometry.setNullRectangle(impactedRect);
		// Snaps newPoint to the grid before it is used for the delta.
		context.applyGrid(newPoint);
		if(handle == null){
			CompositionDiagram21 diagram = (CompositionDiagram21) context.getDiagram();

			if(step == 1) {
				draggingConnector = (context.getSelectedElements().size() == 1 && (context.getLastMouseDownStateMask() & 0x10000) != 0);
				PortInterface pi = null;
				if (model instanceof PPortPrototype)
					pi = ((PPortPrototype) model).getProvidedInterface();
				else
					pi = ((RPortPrototype) model).getRequiredInterface();
				draggingConnector &= Utils.isValid(pi);
			}


			if (draggingConnector) {
				dragConnector(step, context);
			} else {
				if(isSplit() && getConnectionsElements().size()>0)
					return;
				// The bounds before and after the translation both go into impactedRect, so the
				// old and new areas are repainted; for example, a move from (100,50) to (110,50)
				// invalidates one rectangle covering both positions.
				getBounds(impactedRect, context);
				float dx = newPoint[0]-point[0];
				float dy = newPoint[1]-point[1];
				// Translates the stored point array in place.
				Geometry.translatePointsBy(point, dx, dy, impactedRect);
				getBounds(impactedRect, context);

				if(!getConnectionsElements().isEmpty())
					context.getTouchedElements().addAll(getConnectionsElements());
				// Connectors are marked as touched and re-routed to the new point within the same
				// step.
				diagram.adjustConnections(getConnectionsElements(), newPoint, step, context, false, impactedRect);
			}
		}
		// Adds a 5-unit margin around the repainted area.
		Geometry.expandRectangle(impactedRect, 5, 5);
		context.invalidateRectangle(impactedRect);
	}

	/**
	 * Creates a dashed green line from this port's connection point, then collects compatible
	 * ports and publishes all feedback objects to the context.
	 */
	private void initializeFeedbackLine(FeedbackLine fbConnection, EditingContext context) {
		fbConnection.lineDash = new int[] {3, 4};
		fbConnection.color = context.getResources().getSystemColor(SWT.COLOR_GREEN);


		feedbacks = new ArrayList<Displayable>();
		Geometry.copyPoints(getConnectionPoint(null), fbConnection.sourcePoint);

		// For a split port with connectors, the line starts instead on the split box of the
		// connector hit last, on side 0 when that connector's source direction is 4 and on side 4
		// otherwise.
		if(isSplit() && getConnectionsElements().size() > 0) {
			// start the feedback line from the selected split point
			if(connectionsElements.get(selectedIndexSplitedCon)!=null) {
				float[] splitPoint = ((ConnectorElement) getConnectionsElements().get(selectedIndexSplitedCon)).getSplitTargetPoint();
				float[] splitRect = new float[]{splitPoint[0]-12, splitPoint[1]-7, splitPoint[0]+12, splitPoint[1]+7};
				int direction=4;
				if (connectionsElements.get(selectedIndexSplitedCon).getSourcePoint().getDirection() == 4)
					 direction=0;
				Geometry.copyPoints(Geometry.getRectanglePoint(splitRect, direction), fbConnection.sourcePoint);
			}
		}
		((List) feedbacks).add(fbConnection);

		getAllCompatiblePorts(context);

		context.getFeedbackObjects().addAll(feedbacks);
	}


	/**
	 * The first call creates the feedback line, and later calls look it up in the context. If it
	 * is gone, step 1 creates it again, step -1 clears the feedback, and any other step returns.
	 * Each step then moves the line's end to the mouse and checks the element under it.
	 */
	protected void dragConnector(int step, EditingContext context) {
		FeedbackLine fbConnection;
		if (feedbacks == null) {
			fbConnection = new FeedbackLine();
			initializeFeedbackLine(fbConnection, context);
		} else {
			fbConnection = (FeedbackLine)context.getFeedbackObject(FeedbackLine.class);
		}
		// Object dragged
		if(fbConnection == null){
			if (step == 1) {
				fbConnection = new FeedbackLine();
				initializeFeedbackLine(fbConnection, context);
			} else {
				if (step == -1) {
					context.getControl().setCursor(null);
					context.getFeedbackObjects().clear();
					for (Displayable displayable : feedbacks)
						context.invalidate(displayable);
					feedbacks = null;
					compatibleElements.clear();
				}
				return;
			}
		}

		fbConnection.manageMoveOfTargetPoint(context.getMousePoint(), step, context);
		//Object under the mouse
		Element targetElt = context.findElementUnder(context.getMousePoint());
		boolean isCompatible= (targetElt != null && compatibleElements.contains(targetElt));

		// On release, all feedback and the compatible list are cleared before the outcome is
		// decided.
		if(step == -1) {
			context.getControl().setCursor(null);
			context.getFeedbackObjects().clear();
			for (Displayable displayable : feedbacks)
				context.invalidate(displayable);
			feedbacks = null;
			compatibleElements.clear();
			if (isCompatible) {
				{
					if(targetElt instanceof PortElement)
					{
						PortElement targetPortElt = (PortElement)targetElt;

						createDelagationConnection(this, targetPortElt,  ((CompositionDiagram21)context.getDiagram()).getModel());
				}
			}
				return;
			} else {
				// A release over anything but a compatible port ends by throwing
				// OperationCanceledException, and no connector is created.
				throw new OperationCanceledException();
			}
		}

		// While dragging, the cursor is a hand over a compatible element, a no-entry sign over any
		// other element, and the default over empty space.
		Cursor cursor = (targetElt==null? null: context.getResources().getSystemCursor(isCompatible ? SWT.CURSOR_HAND : SWT.CURSOR_NO));
		context.getControl().setCursor(cursor);
	}

/**
 * Creates a delegation connector between the outer port of <code>inOutElement</code>
 * and the inner port of <code>portElement</code> in the given composition.
 */
private void createDelagationConnection(InOutElement inOutElement, PortElement portElement, CompositionType compositionType)
{
	Autosar21Factory factory = Autosar21Factory.eINSTANCE;
	DelegationConnectorPrototype delegationConnectorPrototype = factory.createDelegationConnectorPrototype();
	DelegationConnectorPrototypeInnerPort delegationConnectorPrototypeInnerPort = factory.createDelegationConnectorPrototypeInnerPort();

	// The outer port is this element's port; the inner port reference names the target element's
	// component prototype and its port.
	delegationConnectorPrototype.setOuterPort(inOutElement.getModel());
	delegationConnectorPrototypeInnerPort.setComponentPrototype(portElement.getModel2());
	delegationConnectorPrototypeInnerPort.setPortPrototype(portElement.getModel());
	// For a provided inner port the name is the inner name followed by the outer name; otherwise
	// it is the outer name followed by the inner name, e.g. outer "Speed" and inner "In" give
	// "SpeedIn".
	if(portElement.getModel() instanceof PPortPrototype){
		delegationConnectorPrototype.setShortName(((PPortPrototype) portElement.getModel()).getShortName() +((PPortPrototype) inOutElement.getModel()).getShortName());
	}
	else {
		delegationConnectorPrototype.setShortName(((RPortPrototype) inOutElement.getModel()).getShortName() +((RPortPrototype) portElement.getModel()).getShortName());
	}
	String currentName = "";
	boolean alreadyExist = false;
	//Checking whether the shortName is already exist or not
	currentName = delegationConnectorPrototype.getShortName();
	// On a clash with a connector of this element's composition, suffixes 0, 1, 2 and so on are
	// tried until one is free: if "SpeedIn" and "SpeedIn0" are taken, the name becomes "SpeedIn1".
	for (ConnectorPrototype oneConnector : getModel2().getConnectors()) {
			if(currentName.equals(oneConnector.getShortName())){
				alreadyExist = true;
				break;
			}
	}
	if(alreadyExist){
		for (int intSuffix = 0;;intSuffix++) {
			alreadyExist = false;
			currentName = delegationConnectorPrototype.getShortName() + intSuffix;
			for (ConnectorPrototype oneConnector : getModel2().getConnectors()) {
					if(currentName.equals(oneConnector.getShortName())){
						alreadyExist = true;
						break;
					}
			}
			if(!alreadyExist)
				break;
		}
	}

	delegationConnectorPrototype.setShortName(currentName);
	delegationConnectorPrototype.setInnerPort(delegationConnectorPrototypeInnerPort);
	// Links the connector to the diagram's composition type only after its name and inner port are
	// set.
	delegationConnectorPrototype.setCompositionType(compositionType);
}

	@Override
	public int getDirection() {
		// A split port with connectors returns 0 when the selected connector's source direction is
		// 4, and 4 otherwise; in every other case an R-port returns 0 and any other port returns
		// 4.
		if(isSplit() && connectionsElements.size() > 0) {
			if(connectionsElements.get(indexOfSplitedConnection)!=null) {
				if(connectionsElements.get(indexOfSplitedConnection).getSourcePoint().getDirection() == 4) {
					return 0;
				} else {
					return 4;
				}
			}
			else{
				if(model instanceof RPortPrototype)
					return 0;
				else
					return 4;
			}
	}
		if(model instanceof RPortPrototype)
			return 0;
		else
			return 4;
	}


	@Override
	public float[] getRectangle() {
		// Returns a new array on every call, so callers may change it freely.
		return getRectangle(point);
	}

	/**
	 * @param currentPoint
	 * @return the float table of the bounding rectangle
	 */
	protected float[] getRectangle(float[] currentPoint) {
		float[] r = new float[4];
		computePortRectangle(currentPoint, r);
		return r;
	}



	/**
	 * Compute the bounding rectangle around the port marker, in the <code>resultRectangle</code>.
	 * @param resultRectangle
	 */
	public void computePortRectangle(float[] resultRectangle) {
		computePortRectangle(point, resultRectangle);
	}

	/**
	 * The port box is fixed: from x-14 to x+15 and from y-8 to y+8; for example, the point
	 * (100,50) gives (86,42,115,58).
	 */
	protected void computePortRectangle(float[] currentPoint, float[] resultRectangle) {
		resultRectangle[0] = currentPoint[0]-14;
		resultRectangle[1] = currentPoint[1]-8;
		resultRectangle[2] = currentPoint[0]+15;
		resultRectangle[3] = currentPoint[1]+8;
	}

	@Override
	public float[] getConnectionPoint(ConnectorElement connector) {
		// The connector argument is ignored; the point is the port rectangle's point on the side
		// given by getDirection.
		return Geometry.getRectanglePoint(getRectangle(), getDirection());
	}

	@Override
	public List<ConnectorElement> getConnectionsElements() {
		return connectionsElements;
	}

	public void setPoints(float[] newPoints) {
		// Stores the caller's array itself, so later moves change that array as well.
		point = newPoints;
	}


	//--------------------------------------------------------------------------------------------
	// TOOLTIP
	//--------------------------------------------------------------------------------------------
	public boolean toolTipRequest(float[] point, EditingContext context) {
		// The balloon lists the port name, the interface short name or "<null>", the comspec
		// count, and one line per comspec of a known kind with its referenced element or "<null>".
		String text = model.getShortName();
		PortInterface pi = null;
		if (model instanceof PPortPrototype)
			pi = ((PPortPrototype)model).getProvidedInterface();
		else
			pi = ((RPortPrototype)model).getRequiredInterface();
		String piShortName = "<null>";
		if(Utils.isValid(pi))
			piShortName = pi.getShortName();
		text = text.concat("\n  Port Interface: "+piShortName);
		text = text.concat("\n  Comspecs");
		int count = 0;
		String comspecList = "";
		if (model instanceof PPortPrototype) {
			List<PPortComSpec> comspecs = ((PPortPrototype)model).getProvidedComSpecs();
			// The count covers every comspec, including kinds that add no line, so it can be
			// higher than the number of lines listed.
			count = comspecs.size();
			for(PPortComSpec ppcs : comspecs) {
				if(ppcs instanceof ModeSwitchComSpec) {
					ModeSwitchComSpec mscs = (ModeSwitchComSpec) ppcs;
					comspecList += "\n    ModeSwitchComSpec: ";
					if(!Utils.isValid(mscs.getModeSwitchedAck()))
						comspecList += "<null>";
					else
						comspecList += mscs.getModeSwitchedAck().getTimeout().toString();
				} else if(ppcs instanceof QueuedSenderComSpec) {
					QueuedSenderComSpec qscs = (QueuedSenderComSpec) ppcs;
					comspecList += "\n    QueuedSenderComSpec: ";
					if(!Utils.isValid(qscs.getDataElement().getDataElementPrototype()))
						comspecList += "<null>";
					else
						comspecList += qscs.getDataElement().getDataElementPrototype().getShortName();
				} else if(ppcs instanceof UnqueuedSenderComSpec) {
					UnqueuedSenderComSpec uqsc = (UnqueuedSenderComSpec) ppcs;
					comspecList += "\n    UnqueuedSenderComSpec: ";
					if(!Utils.isValid(uqsc.getDataElement().getDataElementPrototype()))
						comspecList += "<null>";
					else
						comspecList += uqsc.getDataElement().getDataElementPrototype().getShortName();
					if(!Utils.isValid(uqsc.getInitValue()))
						comspecList += " (<null>)";
					else
						comspecList += " ("+uqsc.getInitValue().getShortName()+")";
				}else if(ppcs instanceof ServerComSpec) {
					ServerComSpec scs = (ServerComSpec) ppcs;
					comspecList += "\n    ServerComSpec: ";
					if(!Utils.isValid(scs.getOperation().getOperationPrototype()))
						comspecList += "<null>";
					else
						comspecList += scs.getOperation().getOperationPrototype().getShortName();
				}
			}
		} else {
			List<RPortComSpec> comspecs = ((RPortPrototype)model).getRequiredComSpecs();
			count = comspecs.size();
			for(RPortComSpec rpcs : comspecs) {
				if(rpcs instanceof ClientComSpec) {
					ClientComSpec ccs = (ClientComSpec) rpcs;
					comspecList += "\n    ClientComSpec: ";
					if(!Utils.isValid(ccs.getOperation().getOperationPrototype()))
						comspecList += "<null>";
					else
						comspecList += ccs.getOperation().getOperationPrototype().getShortName();
				} else if(rpcs instanceof QueuedReceiverComSpec) {
					QueuedReceiverComSpec qrcs = (QueuedReceiverComSpec) rpcs;
					comspecList += "\n    QueuedReceiverComSpec: ";
					if(!Utils.isValid(qrcs.getDataElement().getDataElementPrototype()))
						comspecList += "<null>";
					else
						comspecList += qrcs.getDataElement().getDataElementPrototype().getShortName();
				} else if(rpcs instanceof UnqueuedReceiverComSpec) {
					UnqueuedReceiverComSpec uqrcs = (UnqueuedReceiverComSpec) rpcs;
					comspecList += "\n    UnqueuedReceiverComSpec: ";
					if(!Utils.isValid(uqrcs.getDataElement().getDataElementPrototype()))
						comspecList += "<null>";
					else
						comspecList += uqrcs.getDataElement().getDataElementPrototype().getShortName();
					if(!Utils.isValid(uqrcs.getInitValue()))
						comspecList += " (<null>)";
					else
						comspecList += " ("+uqrcs.getInitValue().getShortName()+")";
				}
			}
		}
		text = text.concat(" ("+count+"):");
		text = text.concat(comspecList);
		// The simulation time is added only when the context is a CompositionDiagramController
		// whose provider is set.
		if(context instanceof CompositionDiagramController) {
			CompositionDiagramController autosarDiagramController = (CompositionDiagramController)context;
			if(autosarDiagramController.provider != null) {
				String currentTime = autosarDiagramController.provider.getCurrentTime();
				text += "\nTime: "+currentTime+"\n";
			}
		}
		context.showBalloon(text);
		return true;
	}
/**
 * Returns the empty model to be persisted
 */
@Override
public SPort createEmptySElement() {
	return DiagramFactory.eINSTANCE.createSPort();
}



/**
 * Returns the list of string used to describe the ARXML model.
 */
public List<String> getModelDescription() {
	// The absolute qualified names of the port and of its composition, in that order.
	return Arrays.asList(
			AutosarURIFactory.getAbsoluteQualifiedName(model),
			AutosarURIFactory.getAbsoluteQualifiedName(model2));
}

private boolean isValid(){

	// Any port that is not an RPortPrototype is treated as a PPortPrototype.
	if (model instanceof RPortPrototype){
		RPortPrototype rPortPrototype = ((RPortPrototype) model);
		PortInterface requiredInterface = rPortPrototype.getRequiredInterface();
		if(!Utils.isValid(requiredInterface))
			return false;
	}else {
		PPortPrototype pPortPrototype = ((PPortPrototype) model);
		PortInterface providedInterface = pPortPrototype.getProvidedInterface();
		if(!Utils.isValid(providedInterface))
			return false;
	}

	return true;
}
@Override
public List<Action> getActions(EditingContext context) {
	final InOutElement inOutElement = this;
	List<Action> actions = new ArrayList<Action>();
	// A toggle whose checked state follows split. Toggling removes the element from the selection
	// when it has connectors, then queues it for an update.
	final Action splitDelegationPorts = new Action.Stub("Split Delegation ports", null, 51) {
		@Override
		public String getLabel() {
			return super.getLabel();
		}

		public void run() {
			InOutElement.this.setSplit(!InOutElement.this.isSplit());
			if(!InOutElement.this.getConnectionsElements().isEmpty())
				context.getSelectedElements().remove(inOutElement);
			((CompositionDiagram21)context.getDiagram()).addElementToUpdate(inOutElement);
		}

		public boolean getBooleanState() {
			return InOutElement.this.isSplit();
		}
	};
	actions.add(splitDelegationPorts);
	actions.add(new Action.Stub(147));

	final Action createDelegationConnection = new Action.Stub("Delegation Connections", null, 67) {
		// The entry does nothing by itself; its one child opens the delegation connection wizard
		// for this composition and port.
		public void run() {
		}
		public int getVisibility() {
			// Returns 1 when the port's interface resolves and 3 otherwise.
			if(InOutElement.this.isValid())
				return 1;
			else
				return 3;
		}
		public List<Action> getActions() {
			ArrayList<Action> actions = new ArrayList<Action>();
			Action action = new Action.Stub("Delegation Connections Creation for PortPrototype Wizard", null, 3) {
				public void run() {
					new CompositionTypeDelegationConnectionsCategory().delegationConnectionsCreationWizard(InOutElement.this.model2, null, InOutElement.this.model);
				}
			};
			actions.add(action);
			return actions;
		}
	};
	actions.add(createDelegationConnection);
	actions.add(new Action.Stub(131));
	// Inherited actions are appended after this element's own actions.
	actions.addAll(super.getActions(context));
	return actions;
}
/**
 * Fills the SElement with the content of the graphical element
 */
@Override
public void updateAdminData(SPort element) {
    // Label visibility and the split flag are saved as named properties; refreshDisplay reads the
    // same keys back, so the key strings must match in both methods.
    element.setLocation(Utils.writePosition(point));
    element.setColor(Utils.stringOfRGB(properties.getBgColor()));
    element.setVisible(isVisible());
    Utils.setProperty(element, "label.visible", Boolean.toString(labelVisible));
    Utils.setProperty(element, "split", Boolean.toString(split));
    properties.updateAdminData_Text(element);
}

/**
 * Restores the graphical element from the SElement
 */
@Override
public void refreshDisplay(SPort element) {
	point = Utils.readPosition(element.getLocation());
    properties.setBkColor(Utils.RGBOfString(element.getColor()));
    setVisible(element.isVisible());
    // A missing property reads as false, since Boolean.valueOf returns false for null.
    labelVisible = Boolean.valueOf(Utils.getProperty(element, "label.visible"));
    split = Boolean.valueOf(Utils.getProperty(element, "split"));
    properties.refreshDisplay_Text(element);
}

public boolean canBeDeleted() {
	return true;
}

@Override
public void delete(ABDiagram diagram) {

	// Deletes the port model through the extended API matching its kind.
	if(getModel() instanceof PPortPrototype) {
		PPortPrototype pPortPrototype = (PPortPrototype) getModel();
		new DialogToolkit() {
			public String print(Object obj) {
				return ((Identifiable)InOutElement.this.getModel()).getShortName();
			}
		};
		PPortPrototype_ExtendedApi.delete(pPortPrototype);

	}
	if(getModel() instanceof RPortPrototype) {
		RPortPrototype rPortPrototype = (RPortPrototype) getModel();
		new DialogToolkit() {
			public String print(Object obj) {
				return ((Identifiable)InOutElement.this.getModel()).getShortName();
			}
		};
		RPortPrototype_ExtendedApi.delete(rPortPrototype);

	}

}

public ABElementProperties getDefaultProperties() {
	// The text depends on the port kind, so model must be set before this is called, as the
	// constructor does.
	String text = "Compo PPortPrototype elements";
	if(getModel() instanceof RPortPrototype){
			text = "Compo RPortPrototype elements";
	}

	// The font is parsed from the string form of the configured font setting.
	ABElementProperties abp = new ABElementProperties(text,false,null, new FontData(ConfigSetting21.INOUTELEMENT_FONTDATA.toString()), ConfigSetting21.INOUTELEMENT_FONTCOLOR);
	return abp;
}



	@Override
	public boolean isUpdateConnection() {
		return false;
	}



	@Override
	public void setUpdateConnection(boolean updateConnection) {

	}



	@Override
	public void recheckAllConnections() {

	}
	@Override
	public void setVisibleOfGroupRelatedItems(EditingContext context, boolean isVisible){
		super.setVisibleOfGroupRelatedItems(context,isVisible);
		// Hiding the port also hides each visible connector and queues it for an update; showing
		// the port does not show its connectors again.
		if(!isVisible){
			for (ConnectorElement con  :  getConnectionsElements()) {
				if(con.isVisible()){
					con.setVisible(false);
					((CompositionDiagram21)context.getDiagram()).addElementToUpdate(con);
				}
			}
		}
	}
	public Class<?> getParentModelType() {
		return CompositionType.class;
	}

	public void setModel(Object obj) {
		// Objects that are not a PortPrototype are ignored, and model2 is never changed here.
		if (obj instanceof PortPrototype)
			model = (PortPrototype) obj;
	}




}
