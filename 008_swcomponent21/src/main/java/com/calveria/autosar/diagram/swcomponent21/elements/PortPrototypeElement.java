/*
 * Draws one AUTOSAR port prototype as a 16-by-16 square on the edge of its component box.
 * Alongside it sits a PortPrototypeContentElement detail box that lists the port's content, and
 * the port also owns the connectors that start at it. The position lives in points, which
 * refreshDisplay loads from the SElement and updateAdminData writes back. Every geometry method
 * dereferences points, so one of those loaders or setPoints must run first. A body drag goes
 * through move: it snaps the centre to the nearer side edge, shifts the detail box and its
 * sub-elements, then re-attaches the first connector. Context actions create a new interface in
 * the component's package and bind it to the port model.
 */
package com.calveria.autosar.diagram.swcomponent21.elements;

import autosar21.swcomponent.communication.ClientComSpec;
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
import autosar21.swcomponent.measurementandcalibration.characteristic.CalprmInterface;
import autosar21.swcomponent.portinterface.ClientServerInterface;
import autosar21.swcomponent.portinterface.PortInterface;
import autosar21.swcomponent.portinterface.SenderReceiverInterface;

import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.CalprmInterface_ExtendedApi;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.ClientServerInterface_ExtendedApi;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.ComSpecs_ExtendedApi;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.SenderReceiverInterface_ExtendedApi;
import com.calveria.ab.common21.ui.treeitems.UiUtil;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.ConnectorHighlight;
import com.calveria.autosar.diagram.commons.ConnectorPointHighlight;
import com.calveria.autosar.diagram.commons.TextEditableInterface;
import com.calveria.autosar.diagram.emf.copypaste.RelatedObject;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.swcomponent21.editors.ComponentTypeDiagram21;
import com.calveria.autosar.diagram.swcomponent21.utils.ConfigSetting21;
import com.calveria.autosar.diagram.swcomponent21.utils.ConnectorPointElement;
import com.calveria.autosar.diagram.swcomponent21.utils.DiagramUtils;
import com.calveria.autosar.diagram.swcomponent21.utils.PreferenceValueUtils;
import com.calveria.autosar.diagram.swcomponent21.utils.SimpleFeedback;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;
import com.calveria.swt.geometry.Polyline;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;
import com.calveria.swt.validators.ValueValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.artop.ecl.emf.explorer.BasicExplorerLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

public class PortPrototypeElement extends ABElement<SElement> implements BoxElement, Element, ConnectorPointElement, TextEditableInterface{
	
	/**
	 * The port being drawn. Every branch that does not match PPortPrototype casts to
	 * RPortPrototype, so only those two kinds are expected.
	 */
	protected PortPrototype model;
	/**
	 * Position of the center of this Box Element
	 */
	private float [] points = null;
	
	/**
	 * Component box whose rectangle, from getPoints, is the constraint rectangle the port snaps
	 * to. Its model's package also receives the interfaces created by the actions.
	 */
	private ComponentTypeElement parentElement;
	/**
	 * Detail box that follows the port on every move. Text editing, the text rectangle and
	 * related-object search are all delegated to it.
	 */
	private PortPrototypeContentElement detailElement;
	/**
	 * Connectors whose source is this port. The move and tooltip code reads only index 0.
	 */
	private List<ConnectorElement> connectionsElements = new ArrayList<ConnectorElement>();

	public PortPrototypeElement(PortPrototype model, ComponentTypeElement parentElement, boolean visible) {
		super();
		this.model = model;
		this.parentElement = parentElement;
		// getDefaultProperties reads model, so model must already be assigned here.
		this.properties = getDefaultProperties();
		this.detailElement = new PortPrototypeContentElement(model, this, parentElement);
	}

	/**
	 * @return the parentElement
	 */
	public ComponentTypeElement getParentElement() {
		return parentElement;
	}

	/**
	 * @param parentElement the parentElement to set
	 */
	public void setParentElement(ComponentTypeElement parentElement) {
		this.parentElement = parentElement;
	}

	public ABElementProperties getProperties() {
		return this.properties;
	}

	/**
	 * Builds a fresh square 8 units each way from the centre, e.g. centre (100, 50) gives [92, 42,
	 * 108, 58].
	 */
	public float[] getRectangle() {
		int HALF_SIZE = 8;
		return new float[] { 
				points[0] - HALF_SIZE, points[1] - HALF_SIZE, points[0] + HALF_SIZE, points[1] + HALF_SIZE };
	}

	/**
	 * Clicking a port has no effect of its own.
	 */
	public void click(Handle o, float[] where, EditingContext context) {
	}
	public PortPrototype getModel() {
		return this.model;
	}

	/**
	 * Objects that are not a PortPrototype, null included, leave the current model unchanged.
	 */
	public void setModel(Object model) {
		if (model instanceof PortPrototype) {
			this.model = (PortPrototype) model;
		}
	}
	

	/**
	 * Reports the class of the port's EMF container, falling back to the inherited answer when
	 * there is no model or container.
	 */
	public Class<?> getParentModelType() {
		if(model != null && model.eContainer() != null) return model.eContainer().getClass();
		return super.getParentModelType();
	}

	/**
	 * Feedback is the port square, a highlight for each visible connector, and the detail box
	 * outlined in the handle colour when that box is visible.
	 */
	public void getSelectionFeedback(List<Displayable> views, EditingContext context) {
		if (!isVisible()) return;
		SimpleFeedback.createRectangleFeedbacks(this, getRectangle(), views);
		this.getSelectionFeedbacks_ConnectorElements(views);
		if(detailElement.isVisible()){
			views.add(new ConnectorPointHighlight(detailElement.getRectangle(), context.getResources().handleColor.getRGB(), 4, 0.0F));
		}
	}

	protected void getSelectionFeedbacks_ConnectorElements(List<Displayable> feedbackList) {
		for(ConnectorElement con : getConnectionElements()) {
			if(con.isVisible())
				feedbackList.add(new ConnectorHighlight(con.getPolyline(), con.getForeGrColor()));
		}
	}
	
	/**
	 * A new label provider is created on every call.
	 */
	public Image getImage() {
		return new BasicExplorerLabelProvider().getImage(getModel());
	}

	/**
	 * Adds this element to result when the three-argument test below reports a hit.
	 */
	public void hitTesting(float[] detectionPoint, float[] detectionRectangle, List<Element> result, EditingContext context) {
		if(hitTesting(detectionPoint, detectionRectangle, context)) {
			result.add(this);
		}
	}

	/**
	 * @return {@code true} if the point {@code point} or the rectangle {@code r} intersects this port.
	 */
	public boolean hitTesting(float[] point, float[] r, EditingContext context) {
		// A hidden port never hits. A non-null point takes precedence over the rectangle.
		if(isVisible()) {
			if(point != null)
				return Geometry.rectangleContainsPoint(getRectangle(), point);
			else                                           // otherwise it is caused by selection rectangle
				return Geometry.rectangleIntersectsRectangle(getRectangle(), r);
		}
		return false;
	}

	/**
	 * Only a body drag, with a null handle, moves the port. With a handle the call just applies
	 * the grid to 'to' and invalidates. The invalidations before and after the change repaint both
	 * the old area and the new one.
	 */
	public void move(Handle handle, float[] to, int modifiers, EditingContext context) {
		// applyGrid adjusts 'to' in place, so all the clamping below works on grid-aligned values.
		context.applyGrid(to);
		ComponentTypeDiagram21 diagram = (ComponentTypeDiagram21) context.getDiagram();
		context.invalidate(this);
		context.invalidate(detailElement);
		context.invalidate(getParent());
		if(handle == null){
			float [] constraintRectangle = getConstraintRectangle();
			
			// calcu to[1]
			if(to[1] < constraintRectangle[1]+5){
				// Keeps the centre 5 inside the top and bottom edges, e.g. with a constraint of
				// [0, 0, 200, 100] a y of 2 becomes 5.
				to[1] = constraintRectangle[1]+5;
			}
			else if (to[1] > constraintRectangle[3]-5){
				to[1] = constraintRectangle[3]-5;
			}
			
			// calcu to[0]
			float left_distance = Math.abs(to[0] - constraintRectangle[0]);
			float right_distance = Math.abs(to[0] - constraintRectangle[2]);
			// Snaps x onto the nearer vertical edge, and an equal distance goes to the right edge.
			// For example, x = 60 in [0..200] is 60 from the left and 140 from the right, so x
			// becomes 0.
			if(left_distance < right_distance){
				to[0] = constraintRectangle[0];
			}
			else to[0] = constraintRectangle[2];
			
			// check detailtEle resizing if to[1] ~ margin
			float [] detailtEle_rectangle = detailElement.getRectangle();
			float detailEl_h = detailtEle_rectangle[3] - detailtEle_rectangle[1];
			// Keeps the whole detail box, centred on the port's y, within the same 5 margin. For
			// example, a detail height of 40 with a top edge of 0 forces y to at least 25. The
			// bottom check runs last, so it wins when the box is taller than the room available.
			if(to[1]-detailEl_h/2 < constraintRectangle[1]+5){
				to[1] = constraintRectangle[1]+5+detailEl_h/2;
			}
			if(to[1]+detailEl_h/2 > constraintRectangle[3]-5){
				to[1] = constraintRectangle[3]-5-detailEl_h/2;
			}
			
			// Get the old direction
			int old_direction = getDirection();
			
			// Writes into the existing points array, so any holder of that array sees the new
			// centre.
			points[0] = to[0];
			points[1] = to[1];
			
			// Move the detail element along with the port
			float [] oldDetailEl_Rectangle = detailElement.getRectangle();
			// The new detail rectangle depends on the centre just written, so it has to be
			// computed after the assignment.
			float [] detailEl_newRec = computePPDetailElementMovingResizingRectangle();
			detailElement.setRectangle(detailEl_newRec);
			context.getTouchedElements().add(detailElement);
			// A scale of 1 with the two reference points maps the old detail box onto the new one
			// by a pure translation, which the sub-elements then apply.
			float scaleW = 1;
			float [] transformationWE = Transformation.newTransformation(scaleW, 1,
					Geometry.getRectanglePoint(oldDetailEl_Rectangle, 5), Geometry.getRectanglePoint(detailElement.getRectangle(), 5));

			// The handle is null here, so SubElement.move only translates and never recomputes
			// widths.
			for(SubElement sub :getDetailElement().getSubContainerElements()){
				sub.move(handle, context, scaleW, transformationWE);
			}
			
			// move connector
			movingConnectorElement(context, diagram, constraintRectangle, old_direction);
			
			context.invalidate(this);
			context.invalidate(detailElement);
			context.invalidate(getParent());
		}
	}

	/**
	 * Re-attaches the first connector to the new connection point. If the port changed sides, it
	 * adds a segment and re-attaches again. When DiagramUtils also says the route must be redone,
	 * it routes a fresh Manhattan path, with margins of 30, from this port to the connector's last
	 * point and target box. Finally it passes the points through discardSmallSegments with a value
	 * of 10.
	 */
	protected void movingConnectorElement(EditingContext context,
			ComponentTypeDiagram21 diagram, float[] constraintRectangle, int old_direction) {
		ConnectorElement c2;
		
		// Adjust existed connector element
		c2 = getConnectionElements().size() > 0 ? getConnectionElements().get(0) : null;
		if (c2 != null) {
			context.invalidate(c2);
			diagram.adjustEndOfConnection(c2, getConnectionPoint(), c2.getSource().getRectangle(), context);
			int new_direction = getDirection();
			if (new_direction != old_direction) {
				DiagramUtils.eINSTANCE.addsegmentOnConnection(c2, new_direction, context, true);
				diagram.adjustEndOfConnection(c2, getConnectionPoint(), c2.getSource().getRectangle(), context);
				// The polyline stores two floats per point, so length / 2 - 1 is the index of the
				// final point, e.g. 8 floats give point 3.
				float[] lastPoint = Polyline.getPoint(c2.getPolyline(),
						(int) (c2.getPolyline().length / 2) - 1);

				if (DiagramUtils.eINSTANCE.isNeedToReroute(
						c2.getPolyline(), constraintRectangle))
					c2.setPolyline(Manhattan.routeFor2Rects(
							getConnectionPoint(), getRectangle(), 30, lastPoint,
							c2.getTarget().getRectangle(), 30));
			}
			c2.setPolyline(Manhattan.discardSmallSegments(c2.getPoints(), 10));
			context.invalidate(c2);
			// Every connector of the port is marked touched, not only the one adjusted.
			context.getTouchedElements().addAll(getConnectionElements());
		}
	}
	
	/**
	 * Always reports the request as handled, even when the text has no interface part.
	 */
	public boolean toolTipRequest(float[] where, EditingContext context) {
		String text = getTooltipText();
		context.showBalloon(text);
		return true;
	}
	
	/**
	 * Takes the interface from the first connector's target element, not from the port's own
	 * reference. With no connector it prints "<null>" and omits the IsService line, and a null
	 * service flag counts as false.
	 */
	protected String getTooltipText(){
		String text = "";

		PortInterface portIf = getConnectionElements().size() > 0 ? ((ConnectorElement) getConnectionElements().get(0)).getTarget().getModel()
				: null;
		
		if(model instanceof PPortPrototype){
			text += "ProvidedPortPrototype: " + model.getShortName() + "\n";
			text += "  ProvidedInterface: " + (portIf != null ? UiUtil.getText(portIf) : "<null>") + "\n";
		}
		else{
			text += "RequiredPortPrototype: " + model.getShortName() + "\n";
			text += "  RequiredInterface: " + (portIf != null ? UiUtil.getText(portIf) : "<null>") + "\n";
		}
		
		boolean isService = false;
		if (portIf != null) {
			isService = portIf.getIsService() != null ? portIf.getIsService() .booleanValue() : false;
			text += "  IsService: " + isService;
		}
		
		return text;
	}

	/**
	 * Chooses an icon from the port kind, the interface kind and the service flag, appending the
	 * side code to most file names. A missing or unresolved interface is drawn as a red rounded
	 * square with a white "?".
	 */
	public void display(GC gc, DisplayingContext context) {
		if (!isVisible()) 
			return; 
		Image image = null;
		if (model instanceof RPortPrototype) {
			RPortPrototype rPortPrototype = (RPortPrototype) model;

			PortInterface requiredInterface = rPortPrototype.getRequiredInterface();
			// eIsProxy marks a reference that has not been resolved, and it is drawn the same way
			// as a missing one.
			if (requiredInterface != null && !requiredInterface.eIsProxy()) {
				if (requiredInterface instanceof CalprmInterface) {
					// read only display
					image = context.getResources().getImage("/icons/ports/portCalp_" +getDirection()+".gif");

					DrawingKit.drawImageAligned(gc, image, getPoints()[0], getPoints()[1], -1);
				} else if (requiredInterface.getIsService() != null && requiredInterface.getIsService() == true) {
					// service display
					if (requiredInterface instanceof SenderReceiverInterface) {
						image = context.getResources().getImage("/icons/ports/portSRIisService_"+getDirection()+".gif");
						DrawingKit.drawImageAligned(gc, image, getPoints()[0], getPoints()[1], -1);
					} else {
						image = context.getResources().getImage("/icons/ports/rportCSIisService_"+getDirection()+".gif");
						DrawingKit.drawImageAligned(gc, image, getPoints()[0], getPoints()[1], -1);
					}
				} else if (requiredInterface instanceof SenderReceiverInterface){
					image = context.getResources().getImage("/icons/ports/portSRI_"+getDirection()+".gif");
					DrawingKit.drawImageAligned(gc, image, getPoints()[0], getPoints()[1], -1);
				} else {
					image=context.getResources().getImage("/icons/ports/rportCSI_"+getDirection()+".gif");
					DrawingKit.drawImageAligned(gc, image, getPoints()[0], getPoints()[1], -1);
				}
			} else {
				gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_RED));
				gc.setBackground(context.getResources().getSystemColor(SWT.COLOR_RED));
				DrawingKit.drawRoundRectangle(gc, getRectangle(), 5, 5, false);
				gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_WHITE));

				gc.setFont(context.getResources().getFont(ConfigSetting21.UNRESOLVED_MARK_FONT));
				DrawingKit.drawStringAligned(gc, "?", points[0], points[1], -1);
			}
		} else {
			// Provided ports build their file names from the opposite side code. Their
			// client-server icons have no side suffix at all.
			int direction = Geometry.oppositeDirection(getDirection());

			// Any port that is not an RPortPrototype is cast to PPortPrototype here.
			PPortPrototype pPortPrototype = (PPortPrototype) model;

			PortInterface providedInterface = pPortPrototype.getProvidedInterface();
			if (providedInterface != null && !providedInterface.eIsProxy()) {
				if (providedInterface instanceof CalprmInterface) {
					// read only display
					image = context.getResources().getImage("/icons/ports/portCalp_" +direction+".gif");
					DrawingKit.drawImageAligned(gc, image, getPoints()[0],
							getPoints()[1], -1);
				} else if (providedInterface.getIsService() != null && providedInterface.getIsService() == true) {
					// service display
					if (providedInterface instanceof SenderReceiverInterface) {
						image = context.getResources().getImage("/icons/ports/portSRIisService_"+direction+".gif");
						DrawingKit.drawImageAligned(gc, image, getPoints()[0],
								getPoints()[1], -1);
					} else {
						image = context.getResources().getImage("/icons/ports/pportCSIisService.gif");
						DrawingKit.drawImageAligned(gc, image, getPoints()[0],
								getPoints()[1], -1);
					}
				} else if (providedInterface instanceof SenderReceiverInterface){
					image = context.getResources().getImage("/icons/ports/portSRI_"+direction+".gif");
					DrawingKit.drawImageAligned(gc, image, getPoints()[0],
							getPoints()[1], -1);
				} else {
					image=context.getResources().getImage("/icons/ports/pportCSI.gif");
					DrawingKit.drawImageAligned(gc, image, getPoints()[0],
							getPoints()[1], -1);
				}
			} else {
				gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_RED));
				gc.setBackground(context.getResources().getSystemColor(SWT.COLOR_RED));
				DrawingKit.drawRoundRectangle(gc, getRectangle(), 5, 5, false);
				gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_WHITE));

				gc.setFont(context.getResources().getFont(ConfigSetting21.UNRESOLVED_MARK_FONT));
				DrawingKit.drawStringAligned(gc, "?", points[0], points[1], -1);
			}
		} 
	}

	/**
	 * @return the position of this port considering the constraint rectangle, i.e. the side of the
	 * constraint rectangle the port lies on.
	 */
	public int getDirection() {
		// Recomputed on every call from the current centre and the parent's rectangle, so it
		// changes as soon as points changes.
		return Geometry.positionOfPointRelativeToRectangle(getPoints(), getConstraintRectangle());
	}

	/**
	 * Bounds cover the square, merged with the detail box when it is visible, then grown by 2 on
	 * each side.
	 */
	public void getBounds(float[] result, DisplayingContext context) {
		Geometry.copyPoints(getRectangle(), result);
		if(detailElement.isVisible() && detailElement.getRectangle() != null)
			Geometry.rectangleMergeWithRectangle(result, detailElement.getRectangle());
		Geometry.expandRectangle(result, 2, 2);
	}
	
	public SElement createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSElement();
	}

	/**
	 * One entry: the port's absolute qualified name.
	 */
	public List<String> getModelDescription() {
		return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(model));
	}

	/**
	 * Returns the live array, which move writes into.
	 */
	public float[] getPoints() {
		return points;
	}
	
	/**
	 * Loads the position, visibility, background colour and the "text.color" property.
	 * updateAdminData writes the same keys back.
	 */
	public void refreshDisplay(SElement sEl) {
		points = Utils.readPosition(sEl.getLocation());
		this.visible = sEl.isVisible();
		properties.setBkColor(Utils.RGBOfString(sEl.getColor()));
		properties.setTextColor(Utils.RGBOfString(Utils.getProperty(sEl, "text.color")));
		properties.refreshDisplay_Text(sEl);
	}

	public void updateAdminData(SElement sEl) {
		sEl.setLocation(Utils.writePosition(points));
		sEl.setVisible(visible);
		sEl.setColor(Utils.stringOfRGB(properties.getBgColor()));
		Utils.setProperty(sEl, "text.color", Utils.stringOfRGB(properties.getTextColor()));
		properties.updateAdminData_Text(sEl);
	}

	public void setPoints(float[] points) {
		this.points = points;
	}
	
	/**
	 * The parent's point array doubles as the constraint rectangle: [left, top, right, bottom].
	 */
	public float[] getConstraintRectangle() {
		return parentElement.getPoints();
	}
	
	/**
	 * Only support only on connection.
	 */
	public List<ConnectorElement> getConnectionElements() {
		return connectionsElements;
	}

	/**
	 * Shifts the centre by the half-size of 8 towards the side given by the direction, e.g. centre
	 * (100, 50) with direction 0 gives (108, 50). Other direction codes leave the centre
	 * unchanged.
	 */
	public float[] getConnectionPoint() {
		float [] connectionPoint = new float [] {points[0], points[1]};
		
		switch (this.getDirection()) {
		case 0:
			connectionPoint[0] = connectionPoint[0] + 8;
			break;
		case 2:
			connectionPoint[1] = connectionPoint[1] + 8;
			break;
		case 4:
			connectionPoint[0] = connectionPoint[0] - 8;
			break;
		case 6:
			connectionPoint[1] = connectionPoint[1] - 8;
			break;
		default:
			break;
		}
		return connectionPoint;
	}
	
	public float[] getTextRectangle(){
		return getDetailElement().getTextRectangle();
	}
	
	public PortPrototypeContentElement getDetailElement() {
		return detailElement;
	}

	public void setDetailElement(PortPrototypeContentElement detailElement) {
		this.detailElement = detailElement;
	}

	public boolean canBeDeleted() {
		return true;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setVisibleOfGroupRelatedItems(EditingContext context, boolean visible) {
		super.setVisibleOfGroupRelatedItems(context, visible);
		// Selected connectors are skipped, since the selection handles them itself.
		for(ConnectorElement con : getConnectionElements()){
			if(!context.getSelectedElements().contains(con) && con.isVisible() != visible){
				con.setVisibleOfGroupRelatedItems(context, visible);
			}
		}

		if(!visible){
			// keep a target interface visible while it still has a visible connection
			for(ConnectorElement con : getConnectionElements()){
				PortInterfaceElement related = con.getTarget();
				// A target interface that is selected is left alone.
				if(context.getSelectedElements().contains(related)){
					continue;
				}
				
				boolean isVisibled = false;
				for(ConnectorElement targetCon : related.getConnectionElements()){
					if(targetCon.isVisible()){
						isVisibled = true;
						break;
					}
				}
				if(isVisibled){
					related.setVisible(true);
				}
			}
		}
	}
	
	/**
	 * Menu order: rename, the three create-interface actions, and the com-spec submenu, then the
	 * inherited actions. Action.Stub(131) entries go between these groups. The submenu appears
	 * only for a single selection whose interface is resolved and is not a calibration interface.
	 */
	public List<Action> getActions(EditingContext context) {
		List<Action> list = new ArrayList<Action>();
 
		// Creates a sender-receiver interface in the component's package and binds it to the port.
		// A null result leaves the port untouched. The port's sender, server, receiver and client
		// com specs of the listed types are then removed.
		Action create_sri = new Action.Stub(
				"Create Sender-Receiver Interface", null, 3){
			public void run() {
				SenderReceiverInterface sri = SenderReceiverInterface_ExtendedApi.createSenderReceiverInterface(PortPrototypeElement.this.getParent().getModel().getARPackage());
				if(sri == null) return;
				if(PortPrototypeElement.this.model instanceof PPortPrototype){
					((PPortPrototype)PortPrototypeElement.this.model).setProvidedInterface(sri);
					// Removal goes through the iterator so the list can be changed while it is
					// being walked.
					for(Iterator<PPortComSpec> it = ((PPortPrototype)PortPrototypeElement.this.model).getProvidedComSpecs().iterator(); it.hasNext();){
						PPortComSpec comSpec = it.next();
						if(comSpec instanceof UnqueuedSenderComSpec
								|| comSpec instanceof QueuedSenderComSpec
								|| comSpec instanceof ServerComSpec){
							it.remove();
						}
					}
				}
				else{
					((RPortPrototype)PortPrototypeElement.this.model).setRequiredInterface(sri);
					for(Iterator<RPortComSpec> it = ((RPortPrototype)PortPrototypeElement.this.model).getRequiredComSpecs().iterator(); it.hasNext();){
						RPortComSpec comSpec = it.next();
						if(comSpec instanceof UnqueuedReceiverComSpec
								|| comSpec instanceof QueuedReceiverComSpec
								|| comSpec instanceof ClientComSpec){
							it.remove();
						}
					}
				}
			}
		};
		// Same steps as the sender-receiver action, including the same com-spec removal.
		Action create_csi = new Action.Stub(
				"Create Client-Server Interface", null, 3){
			public void run() {
				ClientServerInterface csi = ClientServerInterface_ExtendedApi.createClientServerInterface(PortPrototypeElement.this.getParent().getModel().getARPackage());
				if(csi == null) return;
				if(PortPrototypeElement.this.model instanceof PPortPrototype){
					((PPortPrototype)PortPrototypeElement.this.model).setProvidedInterface(csi);
					for(Iterator<PPortComSpec> it = ((PPortPrototype)PortPrototypeElement.this.model).getProvidedComSpecs().iterator(); it.hasNext();){
						PPortComSpec comSpec = it.next();
						if(comSpec instanceof UnqueuedSenderComSpec
								|| comSpec instanceof QueuedSenderComSpec
								|| comSpec instanceof ServerComSpec){
							it.remove();
						}
					}
				}
				else{
					((RPortPrototype)PortPrototypeElement.this.model).setRequiredInterface(csi);
					for(Iterator<RPortComSpec> it = ((RPortPrototype)PortPrototypeElement.this.model).getRequiredComSpecs().iterator(); it.hasNext();){
						RPortComSpec comSpec = it.next();
						if(comSpec instanceof UnqueuedReceiverComSpec
								|| comSpec instanceof QueuedReceiverComSpec
								|| comSpec instanceof ClientComSpec){
							it.remove();
						}
					}
				}
			}
		};
		// Binds a new calibration interface without touching the port's com specs.
		Action create_cpi = new Action.Stub(
				"Create Calibration Parameter Interface", null, 3){
			public void run() {
				CalprmInterface cpi = CalprmInterface_ExtendedApi.createCalibrationParameterInterface(PortPrototypeElement.this.getParent().getModel().getARPackage(),new DialogToolkit() {});
				if(cpi == null) return;
				if(PortPrototypeElement.this.model instanceof PPortPrototype){
					((PPortPrototype)PortPrototypeElement.this.model).setProvidedInterface(cpi);
				}
				else{
					((RPortPrototype)PortPrototypeElement.this.model).setRequiredInterface(cpi);
				}
			}
		};
		// Submenu whose own run does nothing. Its one child is picked when the menu is built:
		// sender or receiver for sender-receiver interfaces, server or client otherwise, split by
		// port kind. The cast inside each child matches that split.
		Action create_comSpecs = new Action.Stub(
				"Com Specs", null, 67){
			public List<Action> getActions() {
				ArrayList<Action> list = new ArrayList<Action>();
				Action create_senderCS = new Action.Stub(
						"Create Sender Com Spec", null, 3){
					public void run() {
						ComSpecs_ExtendedApi.updateCommSpecs((PPortPrototype)PortPrototypeElement.this.model);
					}
					public int getExecutionModel() {
						return 1;
					}
				};
				Action create_receiverCS = new Action.Stub(
						"Create Receiver Com Spec", null, 3){
					public void run() {
						ComSpecs_ExtendedApi.updateCommSpecs((RPortPrototype)PortPrototypeElement.this.model);
					}
					public int getExecutionModel() {
						return 1;
					}
				};
				Action create_serverCS = new Action.Stub(
						"Create Server Com Spec", null, 3){
					public void run() {
						ComSpecs_ExtendedApi.updateCommSpecs((PPortPrototype)PortPrototypeElement.this.model);
					}
					public int getExecutionModel() {
						return 1;
					}
				};
				Action create_clientCS = new Action.Stub(
						"Create Client Com Spec", null, 3){
					public void run() {
						ComSpecs_ExtendedApi.updateCommSpecs((RPortPrototype)PortPrototypeElement.this.model);
					}
					public int getExecutionModel() {
						return 1;
					}
				};
				if(PortPrototypeElement.this.getPortInterface() instanceof SenderReceiverInterface){
					if(PortPrototypeElement.this.model instanceof PPortPrototype){
						list.add(create_senderCS);
					}
					else{
						list.add(create_receiverCS);
					}
				}
				else{
					if(PortPrototypeElement.this.model instanceof PPortPrototype){
						list.add(create_serverCS);
					}
					else{
						list.add(create_clientCS);
					}
				}
				return list;
			}
			public void run() {
			}
		};
		ABDiagram diag = (ABDiagram)context.getDiagram();
		// The rename action comes from the diagram and takes its label from the detail box.
		Action.Stub renameAction = (diag.getRenameAction(context));

		renameAction.setLabel(detailElement.getTextEditActionName());
		list.add(renameAction);
		list.add(new Action.Stub(131));
		list.add(create_sri);
		list.add(create_csi);
		list.add(create_cpi);
		if(context.getSelectedElements().size() == 1){
			PortInterface portInterface = getPortInterface();
			if(portInterface != null && !portInterface.eIsProxy() && !(portInterface instanceof CalprmInterface)){
				list.add(new Action.Stub(131));
				list.add(create_comSpecs);
			}
		}

		list.add(new Action.Stub(131));
		list.addAll(super.getActions(context));
		
		return list;
	}
	
	/**
	 * Returns the provided or required interface reference, which may be null or an unresolved
	 * proxy.
	 */
	public PortInterface getPortInterface(){
		PortInterface portInterface;
		if(model instanceof PPortPrototype){
			portInterface = ((PPortPrototype)model).getProvidedInterface();
		}
		else{
			portInterface = ((RPortPrototype)model).getRequiredInterface();
		}
		return portInterface;
	}
	
	public ComponentTypeElement getParent() {
		return parentElement;
	}
	
	/**
	 * Places the detail box 8 from the centre on the side away from the connection point. For
	 * example, centre (200, 50), width 100 and h 40 give [92, 30, 192, 70] for direction 0 and
	 * [208, 30, 308, 70] otherwise.
	 */
	public float [] computePortPrototypeDetailElementDefaultRectangle(float h, ComponentTypeDiagram21 diagram){
		float [] rec = new float [4];
		int defaultWidth = diagram.getDefaultWidth(model);
		if(getDirection() == 0){
			rec[2] = points[0] - 8;
			rec[0] = rec[2] - defaultWidth;
			rec[1] = points[1] - h/2;
			rec[3] = rec[1] + h;
		}
		else{
			rec[0] = points[0] + 8;
			rec[2] = rec[0] + defaultWidth;
			rec[1] = points[1] - h/2;
			rec[3] = rec[1] + h;
		}
			
		return rec;
	}

	/**
	 * Keeps the old height and width, but starts 7 from the centre and clamps the far edge to 5
	 * inside the parent. For example, direction 0, centre x 200, old width 250 and parent left 0
	 * give rec[2] = 193 and rec[0] = max(-57, 5) = 5, shrinking the width to 188.
	 */
	public float [] computePPDetailElementMovingResizingRectangle(){
		float [] rec = new float [4];
		float [] oldRectangle = detailElement.getRectangle();
		float old_w = oldRectangle[2] - oldRectangle[0];
		float old_h = oldRectangle[3] - oldRectangle[1];
	
		Geometry.copyPoints(oldRectangle, rec);
		if(getDirection() == 0){
			rec[2] = points[0] - 7;
			rec[0] = Math.max(rec[2] - old_w,getConstraintRectangle()[0]+5);
			rec[1] = points[1] - old_h/2;
			rec[3] = rec[1] + old_h;
		}
		else{
			rec[0] = points[0] + 7;
			rec[2]= Math.min(rec[0] + old_w,getConstraintRectangle()[2]-5);
			rec[1] = points[1] - old_h/2;
			rec[3] = rec[1] + old_h;
		}
		return rec;
	}
	
	/**
	 * Labels the properties by port kind and fills colours and font from the preferences for this
	 * model.
	 */
	@Override
	public ABElementProperties getDefaultProperties() {
		String text ="PPortPrototype elements";
		if(getModel() instanceof RPortPrototype){
			text ="RPortPrototype elements";
		}
		ABElementProperties abp = new ABElementProperties(
				text,true,
				PreferenceValueUtils.eINSTANCE.getBkColor(model),
				PreferenceValueUtils.eINSTANCE.getFontData(model),
 			    PreferenceValueUtils.eINSTANCE.getTextColor(model));
		return abp;
	}
	
	/**
	 * Starts from the diagram's default height. When the detail box has sub-containers, the height
	 * becomes at least title + 5, and each sub-container adds 16 per child plus 16 for itself. For
	 * example, base 20, title 18 and sub-containers with 2 and 0 children give 23 + 48 + 16 = 87.
	 * Without sub-containers the title height is used only when it exceeds both the base and 20.
	 */
	public float computeDefaultDetailElementHeight(ComponentTypeDiagram21 diagram){
		float h = diagram.getDefaultHeight(model);
		if(detailElement != null){
			int defaultTitleHeight = detailElement.getDefaultTitleHeight();
			if(detailElement.getSubContainerElements().size() > 0){
				if(h < (defaultTitleHeight + 5)){
					h = defaultTitleHeight + 5;
				}
				for(SubElement sub: detailElement.getSubContainerElements()){
					h += (sub.getChildren().size()+1)*16;
				}
				return h;
			}
			
			if(h < defaultTitleHeight && defaultTitleHeight > 20){
				h = defaultTitleHeight;
			}
		}
		
		return h;
	}
	
	/**
	 * These text-editing calls all go to the detail box.
	 */
	public String getTextEditActionName() {
		return detailElement.getTextEditActionName();
	}

	public ValueValidator<String> getTextValidator() {
		return detailElement.getTextValidator();
	}

	public void setText(String text) {
		detailElement.setText(text);
	}

	public String getText() {
		return detailElement.getText();
	}

	@Override
	public List<RelatedObject> searchRelatedElements() {
		return detailElement.searchRelatedElements();
	}

} // PortPrototypeElement
