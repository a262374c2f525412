/*
 * Draws one row inside a detail or container box. A row with a model object (data element,
 * operation, error, com spec, runnable) shows a 16-by-16 icon plus a TextElement label. A row with
 * a null model is a titled group that holds child SubElements. The points array holds x, centre y,
 * width and height, loaded from and saved to an SElement. Visibility and group text colour are
 * taken through the parent chain. When a font change resizes a row,
 * updateSizeRegardingFontSizeChange shifts siblings, the group, the enclosing container and the
 * component box, adding each one it changes to the touched elements.
 */
package com.calveria.autosar.diagram.swcomponent21.elements;

import autosar21.genericstructure.infrastructure.ARObject;
import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.communication.ClientComSpec;
import autosar21.swcomponent.communication.PPortComSpec;
import autosar21.swcomponent.communication.QueuedReceiverComSpec;
import autosar21.swcomponent.communication.QueuedSenderComSpec;
import autosar21.swcomponent.communication.RPortComSpec;
import autosar21.swcomponent.communication.ReceiverComSpec;
import autosar21.swcomponent.communication.SenderComSpec;
import autosar21.swcomponent.communication.ServerComSpec;
import autosar21.swcomponent.communication.UnqueuedReceiverComSpec;
import autosar21.swcomponent.communication.UnqueuedSenderComSpec;
import autosar21.swcomponent.communication.instanceref.ClientComSpecOperation;
import autosar21.swcomponent.communication.instanceref.ReceiverComSpecDataElement;
import autosar21.swcomponent.communication.instanceref.SenderComSpecDataElement;
import autosar21.swcomponent.communication.instanceref.ServerComSpecOperation;
import autosar21.swcomponent.components.PPortPrototype;
import autosar21.swcomponent.components.PortPrototype;
import autosar21.swcomponent.components.RPortPrototype;
import autosar21.swcomponent.datatype.datatypes.ArrayType;
import autosar21.swcomponent.datatype.datatypes.BooleanType;
import autosar21.swcomponent.datatype.datatypes.CharType;
import autosar21.swcomponent.datatype.datatypes.Datatype;
import autosar21.swcomponent.datatype.datatypes.IntegerType;
import autosar21.swcomponent.datatype.datatypes.OpaqueType;
import autosar21.swcomponent.datatype.datatypes.RealType;
import autosar21.swcomponent.datatype.datatypes.RecordType;
import autosar21.swcomponent.datatype.datatypes.StringType;
import autosar21.swcomponent.measurementandcalibration.characteristic.CalprmElementPrototype;
import autosar21.swcomponent.vfberrors.ApplicationError;
import autosar21.swcomponent.portinterface.DataElementPrototype;
import autosar21.swcomponent.portinterface.ModeDeclarationGroupPrototype;
import autosar21.swcomponent.portinterface.OperationPrototype;
import autosar21.swcomponent.portinterface.SenderReceiverInterface;
import autosar21.swcomponent.internalbehavior.RunnableEntity;

import com.calveria.ab.common21.ui.treeitems.UiUtil;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.TextEditableInterface;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.swcomponent21.editors.ComponentTypeDiagram21;
import com.calveria.autosar.diagram.swcomponent21.utils.ConfigSetting21;
import com.calveria.autosar.diagram.swcomponent21.utils.ContainerElement;
import com.calveria.autosar.diagram.swcomponent21.utils.DiagramUtils;
import com.calveria.autosar.diagram.swcomponent21.utils.SimpleFeedback;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;
import com.calveria.swt.validators.ValueValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.artop.ecl.emf.explorer.BasicExplorerLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class SubElement extends ABElement<SElement> implements Element, ContainerElement, TextEditableInterface {

	/**
	 * Null marks a group row, which shows title instead of model text.
	 */
	private ARObject model;
	
	// Geometry of rectangle and token
	private float[] points = null; 
	
	// Units contained in this unit
	private List<SubElement> children = new ArrayList<SubElement>();
	
	// Link to parent
	private ContainerElement parent = null;
	
	// Text, used when the model is null
	private String title = "";
	
	// The sub text Element binded to this element
	private TextElement textElement = null;
	
	/**
	 * When false, hitTesting never reports this row.
	 */
	private boolean selectable = true;


	/**
	 * Controls the rounded frame drawn around the icon.
	 */
	private boolean borderVisible=true;

	public boolean isBorderVisible() {
		return borderVisible;
	}

	public void setBorderVisible(boolean borderVisible) {
		this.borderVisible = borderVisible;
	}
	
	/**
	 * Null when there is no parent or the parent has no container properties.
	 */
	public RGB getParentTextColor() {
		return (getParent() != null && getParent().getContainerProperties() != null ? getParent().getContainerProperties().getTextColor() : null);
	}
	
	public TextElement getTextElement() {
		return textElement;
	}

	public void setTextElement(TextElement textElement) {
		this.textElement = textElement;
	}
	
	public void setParent(ContainerElement parent) {
		this.parent = parent;
	}

	
	/**
	 * A row nested in another SubElement uses its own font, and any other row uses the fixed group
	 * font.
	 */
	public FontData getFontData() {
		if (getParent() instanceof SubElement) {
			return properties.getFontData();
		}
		else {
			return ConfigSetting21.FONTDATA_FOR_SUB_GROUP_ELEMENT;
		}
	}
	
	/**
	 * properties is built before the text element, and getText reads the model and title assigned
	 * just above.
	 */
	public SubElement(ARObject model, ContainerElement parent, String title, boolean visible) {
		this.model = model;
		this.parent = parent;
		this.title = title;
		this.visible = visible;
		this.properties = this.getDefaultProperties();
		this.textElement = new TextElement(this, getText(), parent, getTextIndent());
	}

	/**
	 * Model rows indent their text by 21, and group titles by 0. The indent is also used when move
	 * recomputes the width.
	 */
	private float getTextIndent() {
		return (model != null) ? 21 : 0; 
	}

	@Override
	public ARObject getModel() {
		return model;
	}

	@Override
	public void setModel(Object model) {
		if (model instanceof ARObject) {
			this.model = (ARObject)model;
		}
	}
	
	@Override
	public Class<?> getParentModelType() {
		ARObject subModel = model;
		
		// A group row has no model of its own, so the parent's model stands in for it.
		if ((model == null) && (getParent().getModel() instanceof ARObject)) {
			subModel = (ARObject)getParent().getModel();
		}
		
		if (subModel != null && subModel.eContainer() != null) {
			return subModel.eContainer().getClass();
		}
		else {
			return super.getParentModelType();
		}
	}

	public List<SubElement> getChildren() {
		return children;
	}

	public void setChildren(List<SubElement> children) {
		this.children = children;
	}
	
	@Override
	public boolean canBeDeleted() {
		// Only model rows can be deleted.
		return (model != null);
	}
	
	@Override
	public Image getImage() {
		if (model == null)
			return null;
		else
			return new BasicExplorerLabelProvider().getImage(model);
	}

	@Override
	public boolean isVisible() {
		// Visibility is ANDed up the parent chain, so a hidden ancestor hides the row whatever its
		// own flag is.
		boolean result = this.visible;
		if (this.parent != null) {
			result &= this.parent.isVisible();
		}
		return result;
	}

	@Override
	public void setVisible(boolean isVisible)
	{
		// Pushes the flag down to the text element and every descendant, but never up to the
		// parent.
		visible = isVisible;
		this.textElement.setVisible(isVisible);
		
		// Set visible flag for sub elements
		for (SubElement subEl : getChildren()) {
			subEl.setVisible(isVisible);
		}
	}

	@Override
	public ContainerElement getParent() {
		return parent;
	}

	@Override
	public List<Action> getActions(EditingContext context) {
		List<Action> actions = new ArrayList<Action>();
		// Renaming is offered only for Identifiable models.
		if (model instanceof Identifiable) {
			Action.Stub rename  = ((ABDiagram)context.getDiagram()).getRenameAction(context);
			rename.setLabel(this.getTextEditActionName());
			actions.add(rename);
			actions.add(new Action.Stub(131));
		}
		actions.addAll(super.getActions(context));
		return actions;
	}
	
	@Override
	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		if (!isVisible()) {
			return;
		}
		
		// Group rows highlight their whole rectangle, while model rows highlight just the icon
		// square.
		if (model == null) {
			SimpleFeedback.createRectangleFeedbacks(this, getRectangle(), result);
		} else {
			SimpleFeedback.createRectangleFeedbacks(this, getIconRectangle(), result);
		}
	}
	
	@Override
	public void hitTesting(float[] detectionPoint, float[] detectionRectangle, List<Element> resultList, EditingContext context) {
		if (hitTesting(detectionPoint, detectionRectangle, context)) {
			resultList.add(this);
		}
	}
	
	@Override
	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
		if (isVisible() && selectable) {
			// Group rows can never be hit, and model rows are hit only on the icon square.
			if (model == null) {
				return false;
			} else {
				if (detectionPoint != null) {
					return Geometry.rectangleContainsPoint(getIconRectangle(), detectionPoint);
				} else {
					return Geometry.rectangleIntersectsRectangle(getIconRectangle(), detectionRectangle);
				}
			}
		}
		return false;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/**
	 * Moves the (x, centre y) pair by the transformation. The width is recomputed only for a
	 * scaling drag with a handle, then all children get the same move. The row is marked touched
	 * only when something changed.
	 */
	@Override
	public void move(Handle handle, EditingContext context, float scale, float[] transformation) {
		context.invalidate(this);
		context.invalidate(this.getTextElement());
		
		boolean isNeedToUpdate= false;

		float[] subPoint= new float[]{points[0], points[1]};
		Transformation.transform(transformation, subPoint);
		if (points[0] != subPoint[0] || points[1] != subPoint[1]) {
			points[0] = subPoint[0];
			points[1] = subPoint[1];
			
			isNeedToUpdate= true;
		}
		
		if (scale != 1f && handle != null) {
			
			// update width SubElement
			points[2] = parent.getRectangle()[2]-(points[0]+getTextIndent());
			
			isNeedToUpdate= true;
		}

		for (SubElement sub : getChildren()) {
			sub.move(handle, context, scale, transformation);
		}
		
		if (isNeedToUpdate) {
			context.getTouchedElements().add(this);
		}
		context.invalidate(this);
		context.invalidate(this.getTextElement());
		
	}
	
	@Override
	public boolean toolTipRequest(float[] point, EditingContext context) {
		// Avoid generating tooltip for anonymous elements
		if (model == null) {
			return false;
		}

		String tooltip = "";
		
		// Each model kind gets its own lines, and a null queued flag prints as false.
		if (model instanceof DataElementPrototype) {
			tooltip += "DataElementPrototype: " + ((DataElementPrototype) model).getShortName() + "\n";
			tooltip += "  type: " + UiUtil.getText(((DataElementPrototype) model).getType()) + "\n";
			Boolean isQueued = ((DataElementPrototype) model).getIsQueued();
			tooltip += "  is queued: " + ((isQueued != null) ? isQueued.toString() : "false");
		}
		
		else if (model instanceof ModeDeclarationGroupPrototype) {
			tooltip += "ModeDeclarationGroupPrototype: " + ((ModeDeclarationGroupPrototype) model).getShortName() + "\n";
			tooltip += "  type: " + UiUtil.getText(((ModeDeclarationGroupPrototype) model).getType());
		}
		
		else if (model instanceof CalprmElementPrototype) {
			tooltip += "CalprmElementPrototype: " + ((CalprmElementPrototype) model).getShortName() + "\n";
			tooltip += "  type: " + UiUtil.getText(((CalprmElementPrototype) model).getType());
		}
		
		else if (model instanceof OperationPrototype) {
			tooltip += "OperationPrototype: " + ((OperationPrototype) model).getShortName() + "\n";
			tooltip += "  number of possible errors: " + ((OperationPrototype) model).getPossibleErrors().size() + "\n";
			tooltip += "  number of arguments: " + ((OperationPrototype) model).getArguments().size();
		}
		
		else if (model instanceof ApplicationError) {
			tooltip += "ApplicationError: " + ((ApplicationError) model).getShortName() + "\n";
			Integer errorCode = ((ApplicationError) model).getErrorCode();
			tooltip += "  error code: " + (errorCode != null ? errorCode.toString() : "<null>");
		}

		else if (model instanceof PPortComSpec || model instanceof RPortComSpec) {
			// Com spec rows reuse their label text.
			tooltip += getText();
		}
		
		// Kinds not listed above produce no balloon.
		if ("".equals(tooltip)) {
			return false;
		}
		
		context.showBalloon(tooltip);
		return true;
	}

	@Override
	public void display(GC gc, DisplayingContext context) {
		if (!isVisible()) {
			return;
		}

		gc.setAntialias(SWT.ON);

		Image image = getImage(context);
		if (image != null) {
			// The frame is drawn with flag false before the image and with flag true after it, so
			// the image sits between the two passes.
			if (isBorderVisible()) {
				DrawingKit.drawRoundRectangle(gc, getIconRectangle(), 3, 3, false);
			}
			gc.drawImage(image, (int)getIconRectangle()[0], (int)getIconRectangle()[1]);
			if (isBorderVisible()) {
				DrawingKit.drawRoundRectangle(gc, getIconRectangle(), 3, 3, true);
			}
		}
		
		displayTextElement(gc, context);
	}

	private void displayTextElement(GC gc, DisplayingContext context)
	{
		// Works on a clone so that greying a label never changes the stored colours.
		ABElementProperties textProperties = getProperties().clone();
		
		if (getModel() != null && getModel() instanceof DataElementPrototype) {
			// For a data element row, the parent is its group and the grandparent is the interface
			// element.
			ContainerElement portIfEl = (getParent() != null) ? getParent().getParent() : null;
		
			if ((portIfEl != null) && portIfEl.getModel() != null && portIfEl.getModel() instanceof SenderReceiverInterface) {
				boolean hasComSpec = is_DataElementPrototype_Referenced_By_Any_ComSpec(portIfEl, (DataElementPrototype)getModel());
				if (!hasComSpec) {
					textProperties.setTextColor(context.getResources().getSystemColor(SWT.COLOR_GRAY).getRGB());
				}
			}
		}
		
		this.textElement.display(gc, context, textProperties);
	}

	/**
	 * Walks the interface element's connectors and checks the com specs of each source port.
	 * Provided ports are checked against sender com specs and required ports against receiver com
	 * specs, and the first match returns true. Ports that are null or unresolved are skipped.
	 * portIfEl must be a PortInterfaceElement because of the cast.
	 */
	private boolean is_DataElementPrototype_Referenced_By_Any_ComSpec(ContainerElement portIfEl, DataElementPrototype dataElementPrototype) {
		List<ConnectorElement> connectionElements = ((PortInterfaceElement)portIfEl).getConnectionElements();
		
		for (ConnectorElement con : connectionElements) {
			PortPrototypeElement ppe = con.getSource();
			PortPrototype pp = ppe.getModel();
		
			if (pp == null) {
				continue;
			}
			if (pp.eIsProxy()) {
				continue;
			}
			
			if (pp instanceof PPortPrototype) {
				for (PPortComSpec cs : ((PPortPrototype)pp).getProvidedComSpecs()) {
					if (cs instanceof SenderComSpec) {
						if (((SenderComSpec)cs).getDataElement() != null && dataElementPrototype.equals(((SenderComSpec)cs).getDataElement().getDataElementPrototype())) {
							return true; // early exit
						}
					}					
				}					
			}
			else {
				for (RPortComSpec cs : ((RPortPrototype)pp).getRequiredComSpecs()) {
					if (cs instanceof ReceiverComSpec) {
						if (((ReceiverComSpec)cs).getDataElement() != null && dataElementPrototype.equals(((ReceiverComSpec)cs).getDataElement().getDataElementPrototype())) {
							return true; // early exit
						}
					}					
				}
			}
		}
		
		return false; // not found		
	}
	
	/**
	 * The first matching kind picks the icon. A data element whose type is not listed, and any
	 * other model, falls back to the label-provider image, which is null for group rows.
	 */
	private Image getImage(DisplayingContext context) {
		if (model instanceof ModeDeclarationGroupPrototype) {
			return context.getResources().getImage("/icons/ModeDeclarationGroupPrototype.gif");
		}
		if (model instanceof DataElementPrototype) {
			Datatype type = ((DataElementPrototype)model).getType();
			if (type instanceof BooleanType) {
				return context.getResources().getImage("/icons/BooleanType.gif");
			}
			if (type instanceof IntegerType) {
				return context.getResources().getImage("/icons/IntegerType.gif");
			}
			if (type instanceof CharType) {
				return context.getResources().getImage("/icons/CharType.gif");
			}
			if (type instanceof StringType) {
				return context.getResources().getImage("/icons/StringType.gif");
			}
			if (type instanceof RealType) {
				return context.getResources().getImage("/icons/RealType.gif");
			}
			if (type instanceof OpaqueType) {
				return context.getResources().getImage("/icons/OpaqueType.gif");
			}
			if (type instanceof RecordType) {
				return context.getResources().getImage("/icons/RecordType.gif");
			}
			if (type instanceof ArrayType) {
				return context.getResources().getImage("/icons/ArrayType.gif");
			}
		}
		else if (model instanceof OperationPrototype) {
			return context.getResources().getImage("/icons/OperationPrototype.gif");
		}
		else if (model instanceof ApplicationError) {
			return context.getResources().getImage("/icons/ApplicationError.gif");
		}
		else if (model instanceof CalprmElementPrototype) {
			return context.getResources().getImage("/icons/CalprmElementPrototype.gif");
		}
		else if (model instanceof UnqueuedSenderComSpec) {
			return context.getResources().getImage("/icons/UnqueuedSenderComSpec.gif");
		}
		else if (model instanceof QueuedSenderComSpec) {
			return context.getResources().getImage("/icons/QueuedSenderComSpec.gif");
		}
		else if (model instanceof UnqueuedReceiverComSpec) {
			return context.getResources().getImage("/icons/UnqueuedReceiverComSpec.gif");
		}
		else if (model instanceof QueuedReceiverComSpec) {
			return context.getResources().getImage("/icons/QueuedReceiverComSpec.gif");
		}
		else if (model instanceof ClientComSpec) {
			return context.getResources().getImage("/icons/ClientComSpec.gif");
		}
		else if (model instanceof ServerComSpec) {
			return context.getResources().getImage("/icons/ServerComSpec.gif");
		}
		else if (model instanceof RunnableEntity) {
			return context.getResources().getImage("/icons/RunnableEntity.gif");
		}
		
		return getImage();
	}
	
	
	/**
	 * A 16-by-16 square at x, centred on y, e.g. (40, 100) gives [40, 92, 56, 108].
	 */
	private float[] getIconRectangle() {
		float[] iconRec = {
			points[0], points[1] - 8,
			points[0] + 16, points[1] + 8

		};
		return iconRec;
	}
	
	/**
	 * Group rows use a fixed height of 16 here, and model rows use points[3].
	 */
	private float[] getIconAndTitleRectangle() {
		float[] iconRec;
		
		if (model == null) {
			iconRec = new float[] {
					points[0], points[1] - 8,
					points[0] + points[2], points[1] + 8	
			};
		}
		else {
			iconRec = new float[] {
					points[0], points[1] - points[3]/2,
					points[0] + points[2], points[1] + points[3]/2	
			};
		}	
		
		return iconRec;
	}	
	
	@Override
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		Geometry.copyPoints(getIconAndTitleRectangle(), boundingRectangle);
		Geometry.expandRectangle(boundingRectangle, 2, 2);
	}

	@Override
	public SElement createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSElement();
	}	

	/**
	 * A group has no model, so its name is the parent's qualified name, "-" and the title.
	 */
	public List<String> getModelDescription()	{
		if (model == null) {
			return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(parent.getModel()) + "-" + title);
		} else {
			return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(model));
		}
	}

	@Override
	public float[] getPoints() {
		return points;
	}
	
	@Override
	public void refreshDisplay(SElement element) {
		// Unlike the port element, visibility is not read from the SElement here.
		points = Utils.readPosition(element.getLocation());
		
		if (properties != null) {
			properties.setBkColor(Utils.RGBOfString(element.getColor()));
			properties.setTextColor(Utils.RGBOfString(Utils.getProperty(element, "text.color")));

			properties.refreshDisplay_Text(element);			
		}		
	}
	
	@Override
	public void updateAdminData(SElement element) {
		element.setLocation(Utils.writePosition(points));
		
		if (properties != null) {
			element.setColor(Utils.stringOfRGB(properties.getBgColor()));
			Utils.setProperty(element, "text.color", Utils.stringOfRGB(properties.getTextColor()));

			properties.updateAdminData_Text(element);
		}	
	}

	/**
	 * For points (10, 50, 200, 30), a model row spans [10, 35, 210, 65] because it is centred on
	 * y, while a group row spans [10, 42, 210, 72] because its top is 8 above y.
	 */
	@Override
	public float[] getRectangle() {
		float[] rec = new float[4];
		
		if (model != null) {
			rec[0] = points[0];
			rec[1] = points[1] - points[3]/2;
			rec[2] = points[0] + points [2];
			rec[3] = rec[1] + points[3];
		}
		else {
			rec[0] = points[0];
			rec[1] = points[1] - 8;
			rec[2] = points[0] + points [2];
			rec[3] = rec[1] + points[3];
		}
		
		return rec;
	}
	
	@Override
	public void setPoints(float[] point)
	{
		this.points = point;
	}

	@Override
	public ABElementProperties getContainerProperties() {
		return this.properties;
	}

	@Override
	public ABElementProperties getProperties() {
		// For group rows, each call copies the parent's current text colour into the stored
		// properties.
		if (getModel() == null && this.parent != null && this.parent.getContainerProperties() != null) {
			properties.setTextColor(this.parent.getContainerProperties().getTextColor());
		}
		
		return this.properties;
	}
	
	/**
	 * Get the default parameters (bk color + font data)
	 * @return the properties object
	 */
	@Override
	public ABElementProperties getDefaultProperties() {
		// Group rows take the parent's text colour when available, otherwise the default
		// sub-element colour.
		if (getModel() == null) {
			RGB fontcolorForSubElement = ConfigSetting21.FONTCOLOR_FOR_SUB_ELEMENT;
			
			if (this.parent != null && this.parent.getContainerProperties() != null) {
				fontcolorForSubElement = this.parent.getContainerProperties().getTextColor();
			}
			
			  // sub group
			ABElementProperties containerProperties = new ABElementProperties(null, false, ConfigSetting21.BKCOLOR_FOR_SUB_ELEMENT, 
					new FontData(ConfigSetting21.FONTDATA_FOR_SUB_GROUP_ELEMENT.toString()), fontcolorForSubElement);
			
			containerProperties.setFontData(this.getFontData());
			containerProperties.setStrikeout(false);
			containerProperties.setUnderline(false);
			
			return containerProperties;
		}
		else {
			// Drops the last four characters of the runtime class's simple name, e.g. "SampleImpl"
			// becomes "Sample elements".
			String text = getModel().getClass().getSimpleName();
			text = text.substring(0, text.length() - 4) + " elements";

			ABElementProperties abp = new ABElementProperties(text, false, ConfigSetting21.BKCOLOR_FOR_SUB_ELEMENT, 
					new FontData(ConfigSetting21.FONTDATA_FOR_SUB_ELEMENT.toString()), ConfigSetting21.FONTCOLOR_FOR_SUB_ELEMENT);
			return abp;
		}
	}

	@Override
	public List<SubElement> getSubContainerElements() {
		// Rows never expose sub-containers of their own.
		return null; // always null
	}
	
	public void updateSizeRegardingFontSizeChange(EditingContext editingContext) {
		
		// Only model rows resize, and group rows are left as they are.
		if (model == null) {
			return;
		}
		
		GC gc = editingContext.getServiceGc();
		
		if (this.properties.getFontData() != null)
		gc.setFont(editingContext.getResources().getFont(this.properties.getFontData()));
		
		// The new height is the text height measured with the service GC, at least 16. adjust_y is
		// the change from the current height, e.g. text 20 against a height of 16 gives 4.
		float textHeight = gc.textExtent(this.getText()).y;
		float adjust_y = 0;
	
		if (textHeight < 16) {
			textHeight = 16;
		}
		
		adjust_y = textHeight-points[3];
		
		// Inside a port detail box the row grows around its centre. The group's top moves up by
		// half and its height grows by the full amount. Siblings at or above this row's old y move
		// up by half, the others down by half, and the detail box grows by half each way.
		if (getParent()!= null && getParent().getParent() instanceof PortPrototypeContentElement) {
			
			editingContext.invalidate(this);
			
			float[] old_points= new float[points.length];
			Geometry.copyPoints(points, old_points);


			
			// update using the same width
			//  --------------------------------------------------------
			// | |                                                      |
			//  --------------------------------------------------------
			
			points[3] += adjust_y;
			
			// grp
			SubElement grpComspec = (SubElement)getParent();
			
			// port prototype
			PortPrototypeContentElement ppce = (PortPrototypeContentElement)grpComspec.getParent();
			// SWC element 
			ComponentTypeElement cte = ppce.getParent();
			
			// update grp Subcom
			editingContext.invalidate(grpComspec);
			// A group's top is 8 above y, so lowering y by half and adding the full amount to the
			// height grows it half up and half down.
			grpComspec.getPoints()[1]-= adjust_y/2;
			grpComspec.getPoints()[3]+= adjust_y;
			editingContext.getTouchedElements().add(grpComspec);
	
			for (SubElement child: grpComspec.getChildren())
			{
				if (child.equals(this))
					continue;
				
				editingContext.invalidate(child);
				
				if (child.getPoints()[1]<=old_points[1])
					child.getPoints()[1]-= adjust_y/2;
				else 
					child.getPoints()[1]+= adjust_y/2;
				
				editingContext.getTouchedElements().add(child);
			}
		
			//PortPrototypeContentElement
			
			editingContext.invalidate(ppce);
						
			ppce.getRectangle()[1]-=adjust_y/2;
			ppce.getRectangle()[3]+=adjust_y/2;
			
			editingContext.getTouchedElements().add(ppce);
			
			// The component box is extended wherever the detail box comes within 5 of its top or
			// bottom.
			boolean needToUpdateCTE= false;
			
			// update size for ComponentType
			if (ppce.getRectangle()[1]<cte.getRectangle()[1]+5)
			{
				editingContext.invalidate(cte);
				
				cte.getRectangle()[1]=ppce.getRectangle()[1]-5;
				
				needToUpdateCTE= true;
			}
			if (ppce.getRectangle()[3]>cte.getRectangle()[3]-5)
			{
				
				editingContext.invalidate(cte);
					
				cte.getRectangle()[3]=ppce.getRectangle()[3]+5;
				
				needToUpdateCTE= true;
			}
	
			if (needToUpdateCTE) {
				editingContext.getTouchedElements().add(cte);
			}
		}
		else {
		
			// Elsewhere the row grows downward. With a centre of 50, height 16 and adjust 4, y
			// becomes 52 and the height 20, and the top stays at 42. Everything below is pushed
			// down by the full amount.
			float[] old_points= new float[points.length];
			Geometry.copyPoints(points, old_points);

			editingContext.invalidate(this);

			points[1]+= adjust_y/2;
			points[3]+= adjust_y;
			
			// update parent
			SubElement grpSubElement = (SubElement)getParent();
			
			// The group's old bottom is saved before it grows, so that only groups lying wholly
			// below it are moved.
			float old_grpSubElement_y3 = grpSubElement.getRectangle()[3];
			
			ContainerElement container = (ContainerElement)grpSubElement.getParent();
			
			// The gap under the last group is measured before growing, so it can be kept
			// afterwards. It defaults to 16 when there is no last group.
			float container_indent = 16;
			
			// get the last grpElement
			SubElement lastGrpElement = container.getSubContainerElements().get(container.getSubContainerElements().size()-1);
			
			if (lastGrpElement != null) {
				// update indent
				container_indent = container.getRectangle()[3] - lastGrpElement.getRectangle()[3];
			}

			editingContext.invalidate(grpSubElement);
			grpSubElement.getPoints()[3]+=adjust_y;
			editingContext.getTouchedElements().add(grpSubElement);
			
			// Groups starting below the old bottom move down. In every group, children whose y is
			// below this row's old y move down too, except this row.
			for (SubElement grp: container.getSubContainerElements())
			{
				// mover others grp (from under)
				if (!grp.equals(grpSubElement)) {
					if (old_grpSubElement_y3<grp.getRectangle()[1])
					{
						editingContext.invalidate(grp);
						grp.getPoints()[1]+= adjust_y;
						editingContext.getTouchedElements().add(grp);
					}
				}
				
				// mover others children (from under)
				for (SubElement child: grp.getChildren())
				{
					if (child.equals(this))
						continue;
					
					if (child.getPoints()[1] <= old_points[1])
						continue;
					
					editingContext.invalidate(child);
					
					child.getPoints()[1]+= adjust_y;
					editingContext.getTouchedElements().add(child);	
				}
			}
			
			// The container's bottom is rewritten only when the last group's bottom plus the gap
			// differs from it.
			float max_y_container = container.getRectangle()[3]-container_indent;
			
			if (lastGrpElement!=null) {
				max_y_container = lastGrpElement.getRectangle()[3];
			}
			
			if (max_y_container != container.getRectangle()[3]-container_indent)
			{
				editingContext.invalidate(container);
				
				container.getRectangle()[3]=max_y_container+container_indent;
				
				editingContext.getTouchedElements().add(container);	
				
				editingContext.invalidate(container);
			}
			
			// An internal behaviour box can push the component box, which keeps a margin of 5
			// around it.
			if (container instanceof InternalBehaviorElement) {
				ComponentTypeElement cte = (ComponentTypeElement)container.getParent();
				
				boolean needToUpdateCTE = false;
				
				// update size for ComponentType
				if (container.getRectangle()[1]<cte.getRectangle()[1]+5) {
					editingContext.invalidate(cte);
					
					cte.getRectangle()[1]=container.getRectangle()[1]-5;
					
					needToUpdateCTE= true;
				}
				if (container.getRectangle()[3]>cte.getRectangle()[3]-5) {
					editingContext.invalidate(cte);
					
					cte.getRectangle()[3]=container.getRectangle()[3]+5;
					
					needToUpdateCTE= true;
				}
				
				if (needToUpdateCTE) {
					editingContext.getTouchedElements().add(cte);
				}
			}
			else if (container instanceof PortInterfaceElement) {
				// update connection elements
				List<ConnectorElement> connectionElements = ((PortInterfaceElement)container).getConnectionElements();
				
				// A connector end already on the interface box's top or bottom edge y, or on its
				// left or right edge within its height, is left alone. Any other end is moved to
				// the box's bottom and re-attached with a margin of 30. The diagram's own
				// adjustOneEnd is used when available.
				for (ConnectorElement con : connectionElements) {
			
					float[] polyline = con.getPolyline();
					int numPoints = Geometry.numPoints(polyline);
						
					float[] pie_point = Geometry.getPoint(polyline, numPoints-1);
					
					if (pie_point[1] == container.getRectangle()[1] || pie_point[1]==container.getRectangle()[3]) {
						continue;
					}
					else if (pie_point[1]>container.getRectangle()[1] && pie_point[1]<container.getRectangle()[3]) {
						if (pie_point[0] == container.getRectangle()[0] || pie_point[0] == container.getRectangle()[2]) {
							continue;
						}		
					}
					
					editingContext.invalidate(con);
					pie_point[1]=container.getRectangle()[3];
					
					float[] impactedRect= new float[4];
					Geometry.setNullRectangle(impactedRect);
					
					if (editingContext.getDiagram() instanceof ComponentTypeDiagram21)
						con.setPolyline(((ComponentTypeDiagram21)editingContext.getDiagram()).adjustOneEnd(polyline, pie_point,  container.getRectangle(), 30, false,  impactedRect));
					else 
						con.setPolyline(Manhattan.adjustOneEnd(polyline, pie_point,  container.getRectangle(), 30, false, impactedRect));
					
					editingContext.invalidate(con);
					editingContext.getTouchedElements().add(con);			
				}
			}
		}

		((DiagramController)editingContext).updateSelectionFeedback();
		
		// Repaints the row once the selection feedback has been refreshed.
		editingContext.invalidate(this);
	}
	
	@Override
	public String getTextEditActionName() {
		return "Edit ShortName";
	}
	
	@Override
	public ValueValidator<String> getTextValidator() {
		// Only Identifiable models get a short-name validator, and other rows get null.
		if (model instanceof Identifiable) {
			return DiagramUtils.eINSTANCE.getIdentifiable21ShortNameValidator((Identifiable)this.model);
		}
		else {
			return null;
		}
	}
	
	@Override
	public void setText(String text) {
		// Only Identifiable models are renamed, and anything else ignores the text.
		if (model != null && model instanceof Identifiable) {
			((Identifiable)model).setShortName(text);
		}
	}
	
	@Override
	public String getText() {
		// Runnables and plain Identifiable models show their short name. Com specs show the
		// referenced element or operation name, or "?" when it is missing. Unqueued sender and
		// receiver specs append the init value, e.g. "speed (Init value: [x])". A model of any
		// other kind gives "", and a group row gives its title.
		if (model != null) {
			if (model instanceof RunnableEntity) {
				return ((RunnableEntity)model).getShortName();
			}
			else if (model instanceof ReceiverComSpec) {
				ReceiverComSpecDataElement dataElementRef = ((ReceiverComSpec)model).getDataElement();
				DataElementPrototype dataElement = (dataElementRef != null) ? dataElementRef.getDataElementPrototype() : null;
				String displayName = (dataElement != null) ? dataElement.getShortName() : "?"; 

				if (model instanceof UnqueuedReceiverComSpec && dataElement != null) {
					Identifiable initValue = ((UnqueuedReceiverComSpec)model).getInitValue();
					displayName += " (Init value: [" + UiUtil.getText(initValue) + "])";
				}
				return displayName;
			}
			else if (model instanceof SenderComSpec) {
				SenderComSpecDataElement dataElementRef = ((SenderComSpec)model).getDataElement();
				DataElementPrototype dataElement = (dataElementRef != null) ? dataElementRef.getDataElementPrototype() : null;
				String displayName = (dataElement != null) ? dataElement.getShortName() : "?"; 

				if (model instanceof UnqueuedSenderComSpec && dataElement != null) {
					Identifiable initValue = ((UnqueuedSenderComSpec)model).getInitValue();
					displayName += " (Init value: [" + UiUtil.getText(initValue) + "])";
				}
				return displayName;
			}
			else if (model instanceof ClientComSpec) {
				ClientComSpecOperation operationRef = ((ClientComSpec)model).getOperation();
				OperationPrototype operation = (operationRef != null) ? operationRef.getOperationPrototype() : null;
				String displayName = (operation != null) ? operation.getShortName() : "?";
				return displayName;
			}
			else if (model instanceof ServerComSpec) {
				ServerComSpecOperation operationRef = ((ServerComSpec)model).getOperation();
				OperationPrototype operation = (operationRef != null) ? operationRef.getOperationPrototype() : null;
				String displayName = (operation != null) ? operation.getShortName() : "?"; 
				return displayName;
			}
			else if (model instanceof Identifiable) {
				return ((Identifiable)model).getShortName();
			}
			else {
				return "";
			}
		}
		else {
			return title;
		}
	}

	
	public float[] getTextRectangle() {
		
		// The text bounds are padded by 1 above and below and by 4 on the right.
		float[] boundRect = textElement.getBoundRect();
		
		return new float[] {
				boundRect[0], boundRect[1]-1,
				boundRect[2]+4, boundRect[3]+1
				};
	}
	
	@Override
	public ABElement<?> deepClone() {
		// The text element is cloned separately, so the copy gets its own text element rather than
		// this row's.
		ABElement<?> clone = super.deepClone();
		((SubElement)clone).setTextElement((TextElement)textElement.deepClone());
		return clone;
	}
	
	@Override
	public boolean canBeCopied() {
		// Group rows and com-spec rows cannot be copied, and other rows follow the inherited rule.
		if (model == null) {
			return false;
		}
		else if (model instanceof PPortComSpec || model instanceof RPortComSpec) {
			return false;
		}
		else {
			return super.canBeCopied();
		}
	}
}
