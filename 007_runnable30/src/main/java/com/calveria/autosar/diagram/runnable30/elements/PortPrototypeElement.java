/*
 * Draws and edits an AUTOSAR port prototype as a box: a rounded rectangle with an icon chosen by
 * port kind and interface kind, the short name, and its SubElement data-prototype children. The
 * rectangle is the shared state. A move translates or resizes it, then moves each child by a
 * transformation, rescales child widths on resize, and asks RunnableDiagram30 to readjust the
 * children's connections and the RTE event reference connectors, recording all of them as touched.
 * The short name can be edited in place through a validator, and refreshDisplay and
 * updateAdminData sync the rectangle, background colour, text properties and visibility with the
 * persisted SElement.
 */
package com.calveria.autosar.diagram.runnable30.elements;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.components.PPortPrototype;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.portinterface.SenderReceiverInterface;

import com.calveria.ab.common30.utils.IdentifiableUtil30;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.ConnectorHighlight;
import com.calveria.autosar.diagram.commons.TextEditableInterface;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABTextDrawingKit;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.runnable30.editors.RunnableDiagram30;
import com.calveria.autosar.diagram.runnable30.utils.ConfigSetting30;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;
import com.calveria.swt.validators.ValueValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public class PortPrototypeElement extends ABElement<SElement> implements Element, BoxElement, TextEditableInterface {

	protected PortPrototype model;

	/**
	 * Children owned by this port: drawn, hit-tested, moved and hidden together with it.
	 */
	protected List<SubElement> depElList = new ArrayList<SubElement>();
	private float[] rectangle;
	private Image image = null;
	/**
	 * Reference connectors highlighted when the port is selected and readjusted when it moves.
	 */
	private List<RTEEventReferenceConnectorElement> referenceConnectionElements = new ArrayList<RTEEventReferenceConnectorElement>();
	/**
	 * Measured during display and used by getTextRectangle; it is zero until the first paint.
	 */
	private int heightText = 0;

	public PortPrototypeElement(PortPrototype model) {
		this.model = model;
		// getDefaultProperties reads the model, so the model must be assigned first.
		this.properties = this.getDefaultProperties();
	}


	public List<RTEEventReferenceConnectorElement> getRteReferenceConnectionElements() {
		return referenceConnectionElements;
	}
	
	@Override
	public PortPrototype getModel() {
		return model;
	}

	@Override
	public void setModel(Object obj) {
		// Arguments that are not port prototypes are ignored.
		if (obj instanceof PortPrototype)
			model = (PortPrototype) obj;
	}

	@Override
	public float[] getPoints() {
		return getRectangle();
	}

	public void setPoints(float[] point) {
		setRectangle(point);
	}

	public void addDataPrototypeElement(SubElement data) {
		depElList.add(data);
	}

	public List<SubElement> getDataPrototypeElementList() {
		return depElList;
	}

	/**
	 * Returns the largest child top y, with a floor of the port's top plus 11; children without
	 * points are skipped. Example: a port top of 100 with child tops of 120 and 140 gives 140, and
	 * no children gives 111.
	 */
	public float getLowestDataElementPrototype_YPosition() {
		float lowest = getPoints()[1] + 11;
		if (depElList.size() == 0)
			return lowest;
		else {
			for (int i = 0; i < depElList.size(); i++) {
				if (depElList.get(i).getPoints() != null)
					if (depElList.get(i).getPoints()[1] > lowest) {
						lowest = depElList.get(i).getPoints()[1];
					}
			}
		}
		return lowest;
	}

	/* (non-Javadoc)
	 * @see com.calveria.swt.diagrams.Element#getBounds(float[], com.calveria.swt.diagrams.DisplayingContext)
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		Geometry.copyPoints(getRectangle(), boundingRectangle);
		Geometry.expandRectangle(boundingRectangle, 2, 2);
	}

	public Image getImage() {
		return image;
	}

	private String getImageIconPath(){

		// Any model that is not a PPortPrototype is cast to RPortPrototype; sender-receiver
		// interfaces get the SRI icon, and all other interfaces the CSI icon.
		if (model instanceof PPortPrototype) {
			PPortPrototype ppp = (PPortPrototype) model;
			
			if (ppp.getProvidedInterface() instanceof SenderReceiverInterface) 
				return "/icons/SRI_PPort.gif";
			else
				return "/icons/CSI_PPort.gif";
		} else {
			RPortPrototype rpp = (RPortPrototype) model;
			if (rpp.getRequiredInterface() instanceof SenderReceiverInterface)
				return "/icons/SRI_RPort.gif";
			else
				return "/icons/CSI_RPort.gif";
		}
	}

	public RGB getColor() {
		return ConfigSetting30.DEFAULT_FOREGROUND_COLOR;
	}


	/* (non-Javadoc)
	 * @see com.calveria.swt.diagrams.Displayable#display(com.calveria.swt.graphics.GC, com.calveria.swt.diagrams.DisplayingContext)
	 */
	public void display(GC gc, DisplayingContext context) {

		if (isVisible()) {
			if(properties.getBgColor() != null) {
				gc.setBackground(context.getResources().getColor(properties.getBgColor()));
			}
			//set the foreground color
			gc.setForeground(context.getResources().getColor(getColor()));

			DrawingKit.drawRoundRectangle(gc, getRectangle(), 10, 10, false);

			// The icon is loaded once on first paint and then cached in the field.
			if (image == null) {
				image = context.getResources().getImage(getImageIconPath());
			}
			if (image != null) {
				//draw image
				gc.drawImage(image, (int)getRectangle()[0]+4, (int)getRectangle()[1]+4);
			}

			// Text is clipped to the area right of the 22-pixel icon column, 26 pixels narrower
			// than the box.
			Rectangle clipping = new Rectangle((int)getRectangle()[0]+22, (int)getRectangle()[1], (int)(getRectangle()[2]-getRectangle()[0])-26, (int)(getRectangle()[3]-getRectangle()[1]));
			String shortName = model.getShortName();
			String [] texts = {shortName};
			ABTextDrawingKit.drawText(gc, texts, (int)getRectangle()[2]-4, (int)getRectangle()[1]+4, clipping, context.getResources(), properties, 7,-1 ,true);
			// Stored for getTextRectangle, which has no GC to measure text with.
			heightText = gc.textExtent(shortName).y;
			// Destination kind 10 draws the port box and its name without the children.
			if (context.getDestinationKind() == 10) {
				//Don't draw dataprototype.
				return;
			}

			for (SubElement subEl : getDataPrototypeElementList()) {
				subEl.display(gc, context);
			}

		}
	}

	public void hitTesting(float[] detectionPoint, float[] detectionRectangle,
			List<Element> resultList, EditingContext context) {
		// With a detection point, the first child hit is returned alone so that it wins over the
		// port; with only a rectangle, all matching children and the port are collected.
		boolean returnImmediately = (detectionPoint != null);

		for (SubElement subEl : getDataPrototypeElementList()) {
			if (subEl.hitTesting(detectionPoint, detectionRectangle, context) == true) {
				resultList.add(subEl);
				if (returnImmediately) {
					return;
				}
			}
		}
		if (hitTesting(detectionPoint, detectionRectangle, context) == true) {
			resultList.add(this);
		}
	}

	/* (non-Javadoc)
	 * @see com.calveria.swt.diagrams.Element#hitTesting(float[], float[], com.calveria.swt.diagrams.EditingContext)
	 */
	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
		if (isVisible())
			return Geometry.rectangleIntersectsRectangle(getRectangle(), detectionRectangle);
		return false;
	}

	/* (non-Javadoc)
	 * @see com.calveria.swt.diagrams.Element#getSelectionFeedback(java.util.List, com.calveria.swt.diagrams.EditingContext)
	 */
	@Override
	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		// Besides the resize handles, every visible reference connector is outlined in its own
		// colour.
		result.addAll(ABSimpleHandle.createRectangleHandles(this, getRectangle(), true, true));
		for (RTEEventReferenceConnectorElement rteCon : getRteReferenceConnectionElements()) {
			if (rteCon.isVisible()) 
				result.add(new ConnectorHighlight(rteCon.getPolyline(), rteCon.getColor()));
		}		
	}


	public void move(Handle handle, float[] point, int step,
			EditingContext context) {
		// The point is snapped to the grid before any size or position is computed.
		context.applyGrid(point);
		//save the oldRectangle
		float[] oldRectangle = Geometry.copyPoints(getRectangle());

		//set min_height, to make sure the difference (rectangle[3]-rectangle[1]) is bigger than this value.
		//They are needed, since min_width and min_height of an port element are 40 and 20.
		float min_height = 20f;
		// Minimum height is the lowest child's offset below the top, plus a 10-unit margin, with
		// 20 as the floor; for example, a top of 100 and a child at 130 give 40. rectangle and
		// each child's points must be non-null.
		for (SubElement sub : depElList) {
			float h = sub.getPoints()[1] - rectangle[1];
			if (h > min_height) {
				min_height = h;
			}
		}
		float min_width = 40;
		//add a space. to make the rectangle bigger.
		min_height += 10;

		context.invalidate(this);
		if (handle == null) {
			//When the user drag the port element (not resizing)
			Geometry.translatePointsBy(getRectangle(), (point[0] - getRectangle()[0]), (point[1] - getRectangle()[1]));
		} else {
			//When the user resize the port element
			Geometry.moveRectanglePointTo(getRectangle(), point[0], point[1], handle.getIndex(), min_width, min_height);
		}
		// Scales x only, by the width ratio, mapping old rectangle point 5 to new point 5;
		// children keep their vertical position, and this assumes the old width is non-zero.
		float[] transformationWE = Transformation.newTransformation(((rectangle[2]-rectangle[0])/(oldRectangle[2]-oldRectangle[0])),1, Geometry.getRectanglePoint(oldRectangle,5), Geometry.getRectanglePoint(rectangle,5));
		// The full old-to-new mapping is passed on to the RTE reference connectors.
		float[] transformation =Transformation.newTransformation(oldRectangle,getRectangle());
		for (SubElement depEl : depElList) {
			context.invalidate(depEl);
			float[] pp = depEl.getConnectionPoint();
			//move the dataprototypeElement when the user moves the PortPrototypeElement.
			// note: can not use the function moveByKeyPressed here, since the difference of the new PointOfPortPrototype and old one will be added to the new, and its poistion will be wrong.
			Transformation.transform(transformationWE, pp);
			// The child's connection point is transformed and then written into its first two
			// coordinates.
			depEl.getPoints()[0] = pp[0];
			depEl.getPoints()[1] = pp[1];
			float new_width = getRectangle()[2] - getRectangle()[0];
			float scale = new_width / (oldRectangle[2] - oldRectangle[0]);
			
			// Widths change only on resize. A child wider than the new width minus 5 is scaled
			// with a floor of 10, and a child with truncated text grows again when the port
			// widens.
			if ( scale != 1.0F && handle != null) {
				float depNewWidth = depEl.getWidth() * scale;
				
				//-5 means: don't want to make depNewWidth as big as the port element.
				if (depEl.getWidth() > (new_width-5)){//the depEl is truncated. 
					if (depNewWidth < 10) {
						depEl.getPoints()[2] = 10;
					} else {
						depEl.getPoints()[2] = depNewWidth;
					}
				} 
				//When scale is bigger than 1 => increase width of the port. 
				// so the depEl will be expanded until its real size. 
				if (depEl.isTruncatedText() && scale > 1) {
					depEl.getPoints()[2] = depNewWidth;
				}
				
			}
			//update the view.
			context.invalidate(depEl);
			// Touched elements (children and their connections) are collected so that the caller
			// can process the changes.
			context.getTouchedElements().add(depEl);
			
			if (!depEl.getConnectionElements().isEmpty()) {
				((RunnableDiagram30)context.getDiagram()).adjustConnections(depEl.getConnectionElements(), step, context);
				context.getTouchedElements().addAll(depEl.getConnectionElements());
			}
		}

		if (!getRteReferenceConnectionElements().isEmpty()) {
			((RunnableDiagram30)context.getDiagram()).adjustRteReferenceConnections(getRteReferenceConnectionElements(),transformation,this,step,context);
			context.getTouchedElements().addAll(getRteReferenceConnectionElements());
		}

		context.invalidate(this);
	}

	public void setRectangle(float[] rectangle) {
		this.rectangle = rectangle;
	}

	@Override
	public float[] getRectangle() {
		return rectangle;
	}

	public boolean isRPort() {
		if (model instanceof RPortPrototype) 
			return true;
		else
			return false;
	}

	@Override
	public List<Action> getActions(EditingContext context) {
		List<Action> actions = new ArrayList<Action>();
		// The shared rename action, relabelled "Edit shortname", comes first, then stub 131, then
		// the inherited actions.
		Action.Stub rename = ((ABDiagram)context.getDiagram()).getRenameAction(context);
		rename.setLabel(getTextEditActionName());
		actions.add(rename);
		actions.add(new Action.Stub(131));
		actions.addAll(super.getActions(context));
		return actions;
	}

	@Override
	public void moveByKeyPressed(float[] point, int step, EditingContext context) {
		super.moveByKeyPressed(point, step, context);
		// Keyboard moves go through move with a null handle, so children and connectors follow
		// just as in a drag.
		move(null, point, step, context);
	}

	@Override
	public boolean toolTipRequest(float[] point, EditingContext context) {
		return super.toolTipRequest(point, context);
	}

	@Override
	public SElement createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSElement();
	}

	public List<String> getModelDescription() {
		return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(model));
	}

	public void refreshDisplay(SElement element) {
		// The rectangle comes from the stored location string and replaces the current array.
		rectangle = com.calveria.autosar.diagram.emf.diagram.util.Utils.readPosition(element.getLocation());
		properties.setBkColor(Utils.RGBOfString(element.getColor()));
		properties.refreshDisplay_Text(element);
		visible = element.isVisible();
	}

	public void updateAdminData(SElement element) {
		// Fields are written back only when changed; a null colour string is always written.
		String newPosition = Utils.writePosition(rectangle);
		if (!newPosition.equals(element.getLocation())) {
			element.setLocation(Utils.writePosition(rectangle));
		}
		String newColor =Utils.stringOfRGB(properties.getBgColor()); 
		if (newColor == null || ! newColor.equals(element.getColor()))
			element.setColor(Utils.stringOfRGB(properties.getBgColor()));
		properties.updateAdminData_Text(element);
		if(visible != element.isVisible()){
			element.setVisible(visible);
		}
		
	}

	@Override
	public void setVisibleOfGroupRelatedItems(EditingContext context, boolean visibility) { 
		super.setVisibleOfGroupRelatedItems(context, visibility);
		// Hiding spreads to unselected children and reference connectors through their own group
		// methods. Showing only turns hidden, unselected children visible and queues the port for
		// update; reference connectors stay as they are.
		if (visibility == false) {
			for(SubElement depEl:depElList){
				if (!context.getSelectedElements().contains(depEl)) {
					if (depEl.isVisible() != visibility)
						depEl.setVisibleOfGroupRelatedItems(context, visibility);
				} 
			}  
			for (RTEEventReferenceConnectorElement con : getRteReferenceConnectionElements()) {
				if (!context.getSelectedElements().contains(con)) {
					if (con.isVisible() != visibility)
						con.setVisibleOfGroupRelatedItems(context, visibility);
				} 
			}
		} else {
			for(SubElement depEl:depElList){
				if (!context.getSelectedElements().contains(depEl)) {
					if (depEl.isVisible() != visibility) {
						depEl.setVisible(true);
						((ABDiagram)context.getDiagram()).addElementToUpdate(this);
					}
				} 
			}  
		}
	}

	public boolean canBeCopied() {
		return false;
	}

	public ABElementProperties getDefaultProperties() {
		String text = "PPortPrototype elements";
		if (getModel() instanceof RPortPrototype) 
			text = "RPortPrototype elements";
		// The label depends on port kind, and the text colour is a fixed RGB with the port
		// prototype font.
		return new ABElementProperties(text, true, null, ConfigSetting30.PORTPROTOTYPE_FONT, new RGB(0, 0, 255));
	}

	public String getText() {
		String shortname = model.getShortName();
		// A null short name shows as an empty string.
		if (shortname == null)
			return "";
		return shortname;
	}

	public String getTextEditActionName() {
		return "Edit shortname";
	}

	public float[] getTextRectangle() {
		// Height is 1.1 times the measured text height in integer arithmetic; for example,
		// heightText 15 gives 11*15/10 = 16.
		return new float[] { getRectangle()[0] + 22, getRectangle()[1] + 4,
				getRectangle()[2] - 4,
				getRectangle()[1] + 4 + 11 * heightText / 10 };
	}

	public ValueValidator<String> getTextValidator() {
		ValueValidator<String> validator = new ValueValidator<String>() {
			@Override
			public boolean isValid(String value) {
				// Names of every identifiable in the port's component type count as taken, the
				// port's own current name included.
				List<Identifiable> idents = IdentifiableUtil30.getIdentifiables(PortPrototypeElement.this.model.getComponentType());
				Set<String> shortnames = new HashSet<String>();
				if (idents != null)
					for (Identifiable i : idents)
						shortnames.add(i.getShortName());

				if (shortnames.contains(value)) {
					setMessage("Shortname already exists");
					return false;
				}
				// Accepts a letter followed by up to 31 letters, digits or underscores, so 1 to 32
				// characters; null is rejected as invalid.
				if (value != null && value.matches("[a-zA-Z][a-zA-Z0-9_]{0,31}"))
					return true;
				setMessage("Invalid shortname");
				return false;
			}            	
		};
		return validator;
	}

	public void setText(String text) {
		// Writes straight to the model with no validation; callers are expected to check with
		// getTextValidator first.
		model.setShortName(text);
	}

}
