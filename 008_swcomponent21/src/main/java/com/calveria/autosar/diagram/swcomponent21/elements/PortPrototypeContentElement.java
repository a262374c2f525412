package com.calveria.autosar.diagram.swcomponent21.elements;

import autosar21.swcomponent.components.PortPrototype;

import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.ConnectorPointHighlight;
import com.calveria.autosar.diagram.commons.TextEditableInterface;
import com.calveria.autosar.diagram.emf.copypaste.RelatedObject;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABTextDrawingKit;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.swcomponent21.editors.ComponentTypeDiagram21;
import com.calveria.autosar.diagram.swcomponent21.utils.ContainerElement;
import com.calveria.autosar.diagram.swcomponent21.utils.DiagramUtils;
import com.calveria.autosar.diagram.swcomponent21.utils.PreferenceValueUtils;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.diagrams.displayable.SimpleHandle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;
import com.calveria.swt.validators.ValueValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.artop.ecl.emf.explorer.BasicExplorerLabelProvider;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * @see PortPrototypeElement
 */
public class PortPrototypeContentElement extends ABElement<SElement>
implements Element, ContainerElement, TextEditableInterface {
	
	/**
	 * This is the port prototype model element.
	 */
	protected PortPrototype model;
	
	
	/**
	 * The port prototype element (connector point on the border of the component) this element belongs to.
	 */
	private PortPrototypeElement master;
	
	/**
	 * This is the rectangle (in AB units) that defines the shape.
	 */
	private float [] rectangle;
	
	/**
	 * Text height from the last display() call, used by getTextRectangle(); it is 0 before the
	 * first paint.
	 */
	private int heightText = 0;
	
	/**
	 * List of sub elements that can be nested in the port prototype block.
	 */
	private List<SubElement> subContainerElements = new ArrayList<SubElement>();
	
	/**
	 * This is the component type element containing this element.
	 */
	private ComponentTypeElement parent = null;

	/**
	 * (Optional) Color for the foreground.
	 */
	private RGB foreGrColor = null;
	
	/**
	 * @return the master
	 */
	public PortPrototypeElement getMaster() {
		return master;
	}

	/**
	 * @param master the master to set
	 */
	public void setMaster(PortPrototypeElement master) {
		this.master = master;
	}

	@Override
	public void setVisible(boolean isVisible) {
		// Pushed to every sub-container; isVisible() also requires the master to be visible.
		visible = isVisible;
		for (SubElement sub : getSubContainerElements()) {
			sub.setVisible(isVisible);
		}
	}

	/**
	 * This element is only visible if its master is visible too.
	 */
	@Override
	public boolean isVisible() {
		// master must be set, since it is used here without a null check.
		if (visible && master.isVisible()) {
			return true;
		}
		return false;
	}

	/** 
	 * @param port a {@link PortPrototype port prototype}
	 * @param master the port prototype element this element belongs to
	 * @param parent the component type element containing this element
	 * @see PortPrototypeElement
	 */
	public PortPrototypeContentElement(PortPrototype port, PortPrototypeElement master,
			ComponentTypeElement parent) {
		this.model = port;
		this.master = master;
		// No properties are set here because getProperties() always reads them from the master.
		this.parent = parent;
	}

	@Override
	public void setProperties(ABElementProperties properties) {
		// Properties live only on the master, so this element and its connector point share one
		// set.
		master.setProperties(properties);
	}

	/**
	 * @return the parent
	 */
	@Override
	public ComponentTypeElement getParent() {
		return parent;
	}

	/**
	 * @param parent the parent to set
	 */
	public void setParent(ComponentTypeElement parent) {
		this.parent = parent;
	}

	@Override
	public List<Action> getActions(EditingContext context) {
		// Offers the same actions as the master.
		return master.getActions(context);
	}

	/**
	 * Returns a port prototype model element.
	 */
	@Override
	public PortPrototype getModel() {
		return model;
	}
	
	/**
	 * Sets the model for this element.
	 * @param model the corresponding model for this display element.
	 */
	@Override
	public void setModel(Object model) {
		if (model instanceof PortPrototype){
			this.model = (PortPrototype) model;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?> getParentModelType() {
		// Uses the master's parent model type when a master is set.
		if (master != null){
			return master.getParentModelType();
		}
		return super.getParentModelType();
	}
	
	/**
	 * @see Selectable#getSelectionFeedback (List,EditingContext)
	 */
	@Override
	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		if (isVisible() == false) {
			return;
		}
		// Highlights the master's connector point and its connectors, then adds the resize handle
		// on the side away from the port.
		result.add(new ConnectorPointHighlight(master.getRectangle(), context.getResources().handleColor.getRGB(), 4, 0));
		//We add feedback of the connector element, sender and receiver
		master.getSelectionFeedbacks_ConnectorElements(result);
		
		//Add a resize handle on the side opposite to the port
		if (master.getDirection() == 4){
			// When the master's direction is 4 the handle sits on the right edge with index 0;
			// otherwise it sits on the left edge with index 4.
			result.add(new SimpleHandle(this, 100, 0, getRectangle()[2], (getRectangle()[1] + getRectangle()[3])/2 ));
		}
		else {
			result.add(new SimpleHandle(this, 100, 4, getRectangle()[0], (getRectangle()[1] + getRectangle()[3])/2 ));
		}
	}

	/**
	 * Overrides default one in order to perform the hit testing on this element only.
	 */
	@Override
	public void hitTesting(float[] detectionPoint, float[] detectionRectangle, List<Element> resultList, EditingContext context) {
		if (hitTesting(detectionPoint, detectionRectangle, context)) {
			resultList.add(this);
		}
	}

	@Override
	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
		if (isVisible() == false) {
			return false;
		}

		if (detectionPoint != null) {
			return Geometry.rectangleContainsPoint(getRectangle(), detectionPoint);
		} else {
			return Geometry.rectangleIntersectsRectangle(getRectangle(), detectionRectangle);
		}
	}

	@Override
	public void move(Handle handle, float[] newPoint, int step, EditingContext context) {

		// Snaps the caller's point in place before any geometry is computed.
		context.applyGrid(newPoint);
		
		ComponentTypeDiagram21 diagram = (ComponentTypeDiagram21) context.getDiagram();

		// Kept to preserve width and height during a drag and to transform the sub-elements.
		float[] oldRectangle = Geometry.copyPoints(getRectangle());
		context.invalidate(this);
		context.invalidate(master);
		context.invalidate(master.getParent());
		
		// **** RESIZE ****//
		if (handle != null) {
			// Minimum height is the lowest sub bottom below the top plus 5, and at least 25;
			// minimum width is 54.
			float min_height = 20.00f;
			float min_width = 54.0f;
			float h;
			
			//redimensionnement avec capacit de dimension des enfants (mode group et data elements)
			//on vient calculer le minHeight en fonction du Handle sur la fin des sous lments
			for (SubElement sub : getSubContainerElements()){
				h = sub.getRectangle()[3] - rectangle[1];
				if (h > min_height){ min_height = h;}				
			}
			
			min_height = min_height + 5;
			
			
			Geometry.moveRectanglePointTo(getRectangle(), newPoint[0], newPoint[1], handle.getIndex(), min_width, min_height);

			float[] constrain_rectangle = getParent().getRectangle();
			// Only the edge on the side chosen by direction is clamped inside the parent here; top
			// and bottom always stay 5 inside.
			if (master.getDirection() == 4){
				if (rectangle[2] > constrain_rectangle[2] - 5.0f)
					rectangle[2] = constrain_rectangle[2] - 5.0f;
			} else{
				if (rectangle[0] < constrain_rectangle[0] + 5.0f)
					rectangle[0] = constrain_rectangle[0] + 5.0f;
			}
			
			if (rectangle[1] < constrain_rectangle[1] + 5.0f)
				rectangle[1] = constrain_rectangle[1] + 5.0f;
			if (rectangle[3] > constrain_rectangle[3] - 5.0f)
				rectangle[3] = constrain_rectangle[3] - 5.0f;
		}
		
		// **** CURSOR MOVE ****//
		else {

			// On a drag the block snaps to the nearer left or right border of the master's
			// constraint rectangle, judged by its centre. E.g. with borders 0 and 200, a 60-wide
			// block at x 30 has its centre at 60, snaps left to 7..67, and its point goes to x 0.
			float[] constraintRectangle = master.getConstraintRectangle();
			float[] master_newPoint = new float[2];
			// Captured before setPoints() so the connectors are rerouted from the old side.
			int oldDirection = master.getDirection();
			
			//move the rectangle to the new point
			Geometry.translatePointsBy(rectangle, newPoint[0] - rectangle[0], newPoint[1] - rectangle[1]);				
			
			//get the half lenght of the PPCE 
			float halfLenght = (rectangle[2] - rectangle[0]) / 2.0f;
			
			//get the closer border of the PC
			float left_distance = Math.abs((rectangle[0] + halfLenght) - (constraintRectangle[0]));
			float right_distance = Math.abs((rectangle[0] + halfLenght) - (constraintRectangle[2]));				
			
			//horizontal move
			if (left_distance < right_distance){
				//we are close to the left border
				rectangle[0] = constraintRectangle[0] + 7.0f;
				rectangle[2] = rectangle[0] + (oldRectangle[2] - oldRectangle[0]);
				master_newPoint[0] = constraintRectangle[0];
			} else {
				//we are close to the right border
				rectangle[2] = constraintRectangle[2] - 7.0f;
				rectangle[0] = rectangle[2] - (oldRectangle[2] - oldRectangle[0]);
				master_newPoint[0] = constraintRectangle[2];
			}
			
			//vertical move
			//set to the top of the PC
			if (rectangle[1] < constraintRectangle[1] + 5.0f){
				rectangle [1] = constraintRectangle[1] + 5.0f;
				rectangle [3] = rectangle[1] + (oldRectangle[3] - oldRectangle[1]);
			} 
			//set to the bottom of the PC
			if (rectangle[3] > constraintRectangle[3] - 5.0f){
				rectangle [3] = constraintRectangle[3] - 5.0f;
				rectangle [1] = rectangle[3] - (oldRectangle[3] - oldRectangle[1]);
			}
			
			//refresh the connector point
			master_newPoint[1] = ((rectangle[3] + rectangle[1])/2);
			master.setPoints(master_newPoint);	
			
			//reroute associated connector elements
			master.movingConnectorElement(context,diagram,constraintRectangle,oldDirection);
	
		}

		//Change difference in terms of width and height of the element and apply it down to the rectangles
		// of the subs
		float[] transformationWE = Transformation.newTransformation(1.0f,1.0f,Geometry.getRectanglePoint(oldRectangle,5),Geometry.getRectanglePoint(rectangle,5));

		for (SubElement sub : getSubContainerElements()){  
			float new_width = (getRectangle()[2] - getRectangle()[0]);
			// Scale is the new width over the width before the move.
			float scale = new_width / (oldRectangle[2] - oldRectangle[0]);
			sub.move(handle, context,scale,transformationWE);
		}
		
		// The master is touched as well, because its connector point may have moved.
		context.getTouchedElements().add(this);
		context.getTouchedElements().add(master);
		context.invalidate(this);
		context.invalidate(master);
		context.invalidate(master.getParent());
	}

	@Override
	public boolean canBeDeleted() {
		return true;
	}

	@Override
	public boolean toolTipRequest(float[] point, EditingContext context) {
		context.showBalloon( master.getTooltipText());
		
		return true;
	}

	@Override
	public void display(GC gc, DisplayingContext context) {
		if (isVisible() == false) {
			return;
		}
		// set background color & draw rectangle
		if (getProperties().getBgColor() != null){
			gc.setBackground(context.getResources().getColor(getProperties().getBgColor()));
		}
		gc.setForeground(context.getResources().getColor(getForeGrColor()));
		
		DrawingKit.drawRoundRectangle(gc, getRectangle(), 10, 10, false);
		
		Font oldFont = gc.getFont();
		if (getProperties().getFontData() != null) gc.setFont(context.getResources().getFont(getProperties().getFontData()));
		
		// set foreground color & write element name
		if (getProperties().getTextColor() != null) gc.setForeground(context.getResources().getColor(getProperties().getTextColor()));
		String elementName = getText();
		
		// Use a red color if the model element does not exist anymore
		if (model == null) {
			gc.setForeground(context.getResources().getColor(new RGB(255, 0, 0)));
		}
		// 24 units are held back from the width for the logo and margins.
		float max_width = getRectangle()[2] - getRectangle()[0] - 24;
		
		heightText = gc.textExtent(elementName).y;
		elementName = Utils.getDisplayText(gc,elementName,max_width);
		
		final String[] texts = new String[] {elementName};
		
		// Text starts after the 8-unit logo plus a 4-unit margin, matching getTextRectangle().
		ABTextDrawingKit.drawText(gc,texts,
				(int) getRectangle()[0] + 8 /*Logo image*/ + 4,
				(int) getRectangle()[1] + 2,
				new Rectangle((int) getPoints()[0], (int) getPoints()[1], (int) (getPoints()[2] - getPoints()[0]), (int) (getPoints()[3] - getPoints()[1])),
				context.getResources(),
				getProperties(), 5,-1,true);

		// restore old font before exit
		gc.setFont(oldFont);
	}

	/**
	 * Returns the color used for foreground in the display method, this color is the one defined by the
	 * user in his preference.
	 * @return the color (SWT value, see {@link RGB})
	 */
	public RGB getForeGrColor() {
		if (foreGrColor == null){
			foreGrColor =  PreferenceValueUtils.eINSTANCE.getForeGrColor(model);
		}	
		return foreGrColor;
	}
	
	
	/**
	 * @param foreGrColor the foreGrColor to set
	 */
	public void setForeGrColor(RGB foreGrColor) {
		this.foreGrColor = foreGrColor;
	}

	@Override
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		Geometry.copyPoints(getRectangle(), boundingRectangle);
		Geometry.expandRectangle(boundingRectangle, 2, 2);
	}

	/**
	 * @return Returns the rectangle.
	 */
	@Override
	public float[] getRectangle() {
		return rectangle;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SElement createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSElement();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> getModelDescription() {
		// The suffix keeps this description distinct from the bare qualified name.
		return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(model) + "_detailElement");
	}

	@Override
	public float[] getPoints() {
		return getRectangle();
	}

	@Override
	public void refreshDisplay(SElement element) {
		rectangle = Utils.readPosition(element.getLocation());
		visible = element.isVisible();
		getProperties().setBkColor(Utils.RGBOfString(element.getColor()));
		getProperties().setTextColor(Utils.RGBOfString(Utils.getProperty(element, "text.color")));
		getProperties().refreshDisplay_Text(element);
	}

	@Override
	public Image getImage() {
		// Builds a new label provider on every call.
		return new BasicExplorerLabelProvider( ).getImage( getModel());
	}

	@Override
	public void updateAdminData(SElement element) {
		element.setLocation(Utils.writePosition(rectangle));
		element.setVisible(isVisible());
		element.setColor(Utils.stringOfRGB(getProperties().getBgColor()));
		Utils.setProperty(element, "text.color", Utils.stringOfRGB(getProperties().getTextColor()));
		getProperties().updateAdminData_Text(element);
	}

	/**
	 * @param rectangle 
	 */
	public void setRectangle(float[] rectangle) {
		this.rectangle = rectangle;
	}

	@Override
	public ABElementProperties getDefaultProperties() {
		return master.getDefaultProperties();
	}

	@Override
	public ABElementProperties getProperties() {
		return master.getProperties();
	}

	@Override
	public void setPoints(float[] point) {
		rectangle = point;
	}

	@Override
	public ABElementProperties getContainerProperties() {
		return getProperties();
	}

	/**
	 * @return the subContainerElements
	 */
	@Override
	public List<SubElement> getSubContainerElements() {
		return subContainerElements;
	}

	/**
	 * @param subContainerElements the subContainerElements to set
	 */
	public void setSubContainerElements(List<SubElement> subContainerElements) {
		this.subContainerElements = subContainerElements;
	}

	public int getDefaultTitleHeight() {
		return PreferenceValueUtils.eINSTANCE.getTitleHeight(getModel());
	}
	
	/**
	 * Resizes the block symmetrically by adjust_y to a gap of max(textHeight + 2, minimalSize).
	 * Without subs the gap is the full height with a minimum of 16; with subs it is the
	 * top-to-first-sub distance with a minimum of 20. E.g. no subs, height 16, textHeight 18:
	 * adjust 4, each edge moves out by 2.
	 */
	public float updateSizeRegardingFontSizeChange (EditingContext editingContext){
		//Make the component a little bit thicker if needed
		GC gc = editingContext.getServiceGc();
		if (getProperties().getFontData() != null) gc.setFont(editingContext.getResources().getFont(getProperties().getFontData()));
		
		float textHeight = gc.textExtent(getText()).y;
		
		//Find minimal difference between the port and its inner sub elements
		float oldDistance_y = rectangle[3]-rectangle[1];
		int minimalSize = 16;
		if (subContainerElements.size() > 0){
			//Check if we have to adapt either the name of the group or the
			//space between the Port and the first subElement (least one)
			oldDistance_y = subContainerElements.get(0).getRectangle()[1] - rectangle[1];
			minimalSize = 20;
		}
		float adjust_y = 0;
		if (textHeight+2>minimalSize){
			adjust_y = textHeight+2-oldDistance_y;
		}else {
			adjust_y = minimalSize - oldDistance_y;
		}
		
		editingContext.invalidate(this);
		//Adapt the name of the port
		rectangle[1] -= (adjust_y/2);
		rectangle[3] += (adjust_y/2);
		
		//Adapt the parent component if needed
		boolean isNewCTE = false;
		// The parent grows so this block keeps a 5-unit margin inside it.
		if (rectangle[1]<getParent().getRectangle()[1]+5){
			getParent().getRectangle()[1]=rectangle[1]-5;
			isNewCTE=true;
		}
		if (rectangle[3]>getParent().getRectangle()[3]-5){
			getParent().getRectangle()[3]=rectangle[3]+5;
			isNewCTE=true;
		}
		if (isNewCTE){
			editingContext.getTouchedElements().add(getParent());
		}
		for (SubElement sub : subContainerElements){
			editingContext.invalidate(sub);
			// Sub top edges shift by half the adjustment, the same as the block's top.
			sub.getPoints()[1] += (adjust_y/2);
			editingContext.getTouchedElements().add(sub);
			for (SubElement child : sub.getChildren()){
				child.getPoints()[1]+=(adjust_y/2);
				editingContext.getTouchedElements().add(child);
			}
		}
		((DiagramController)editingContext).updateSelectionFeedback();
		editingContext.invalidate(this);
		// Returns max(textHeight + 2, 20) whether or not there are subs.
		if (textHeight+2>20){
			return textHeight+2;
		} else {
			return 20.0f;
		}
		
	}		
	
	@Override
	public ABElement<?> deepClone() { 
		ABElement<?> clone = super.deepClone();
		
		List<SubElement> newSubLst = new ArrayList<SubElement>();
		for (SubElement sub : this.getSubContainerElements()){
			SubElement subClone = (SubElement) sub.deepClone();
			newSubLst.add(subClone);
			subClone.setParent((PortPrototypeContentElement) clone);
		}
		((PortPrototypeContentElement)clone).setSubContainerElements(newSubLst);
		// The master is cloned too and linked both ways, so the clone shares no master with the
		// original.
		PortPrototypeElement masterClone = (PortPrototypeElement) this.getMaster().deepClone();
		((PortPrototypeContentElement)clone).setMaster(masterClone);
		masterClone.setDetailElement((PortPrototypeContentElement)clone);
		
		return clone;
	}
	
	@Override
	public String getTextEditActionName() {
		return "Edit ShortName";
	}
	
	@Override
	public ValueValidator<String> getTextValidator(){
		return DiagramUtils.eINSTANCE.getIdentifiable21ShortNameValidator(model);
	}

	@Override
	public void setText(String text) {
		if (this.model!=null){
			this.model.setShortName(text);
		}
	}

	@Override
	public String getText() {
		String elementName = "<null>";
		if (model != null) {
			elementName = model.getShortName();
		}
		return elementName;
	}

	@Override
	public float[] getTextRectangle() {
		float x1 = getRectangle()[0] + 8 /*Logo image*/ + 4;
		float x2 = getRectangle()[2] - 4;
		
		float y1 = getRectangle()[1] + 2;
		// The height is 11*heightText/10 in integer math; if that passes the bottom, the full
		// block height is used instead.
		float y2 = y1+((11*heightText/10));
		
		if (y2  > getRectangle()[3]){
			y1 =  getRectangle()[1];
			y2 =  getRectangle()[3];
		}
		
		return new float[]{x1,y1,x2,y2}; 
	}
	
	/**
	 * Get the associated related elements with this to propagate or not with this.
	 */
	public List<RelatedObject> searchRelatedElements(){
		List<RelatedObject> relations = new ArrayList<RelatedObject>();
		//Add relation between: ModeGroup/DataReceiveElement and Mode/DataReceivePoint
		for (SubElement sub : getSubContainerElements()){
			for (SubElement child : sub.getChildren()){
				//Define Child Object as a reflected object of SubElement
				RelatedObject relatedChild = new RelatedObject(child, 3);
				// Offset relative to this block's top-left, used to re-place the child on drop.
				relatedChild.setOffset(new float[]{child.getPoints()[0] - rectangle[0], child.getPoints()[1] - rectangle[1]});
				relatedChild.addRelatedObject(this);
				relations.add(relatedChild);
			}
		}
		
		return relations;
	}
	
	/**
	 * Drop a related object relative to this element.
	 * @param obj - {@link RelatedObject} : the related object to drop.
	 * @param cut - whether the object is cut (no copy of its model is made)
	 * @param editor - the diagram editor
	 */
	public boolean dropRelatedElements(RelatedObject obj, boolean cut, ABDiagramEditor editor){
		Object dropped = obj.getObject();
		float[] newTopLeftPoint = new float[]{obj.getOffset()[0] + getRectangle()[0],obj.getOffset()[1] + getRectangle()[1]};
		
		if (dropped instanceof SubElement){
			SubElement sub = (SubElement) dropped;
			// Only a copy duplicates the model under this port's model; a cut keeps it.
			if (!cut && (((SubElement) dropped).getModel() != null)){
				EObject copiedModel = editor.getABDiagram().performDropCopy(sub.getModel(),model);
				sub.setModel(copiedModel);
			}
			//Resize the subElement
			float[] newPoint = new float[]{
					newTopLeftPoint[0],
					newTopLeftPoint[1],
					sub.getPoints()[2],
					sub.getPoints()[3]
			};
			//Check if this subElement as a Subelement parent (but not the diagram content)
			if ((sub.getParent() instanceof SubElement) && (newPoint[2] > ((SubElement) sub.getParent()).getPoints()[2])){
				newPoint[2] = ((SubElement) sub.getParent()).getPoints()[2];
			}
			
			sub.setPoints(newPoint);
			editor.getABDiagram().addElementToAdd(sub);
		} 
		return true;
	}
}
