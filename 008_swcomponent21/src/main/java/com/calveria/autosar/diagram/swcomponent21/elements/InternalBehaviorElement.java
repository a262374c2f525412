/*
 * Displays an InternalBehavior as a rounded rectangle placed inside a parent ComponentTypeElement,
 * with a list of SubElement sub-containers drawn inside it. Moving or resizing keeps the rectangle
 * 5 units inside the parent, then passes a width scale and a translation to each sub-container so
 * nested content follows. refreshDisplay loads the rectangle, visibility and colours from the
 * stored SElement, and updateAdminData writes them back. For copy and paste, searchRelatedElements
 * records each nested child with its offset from this element's top-left corner, and
 * dropRelatedElements adds that offset to the new rectangle. Visibility and hit testing depend on
 * the parent being set and visible.
 */
package com.calveria.autosar.diagram.swcomponent21.elements;

import autosar21.swcomponent.internalbehavior.InternalBehavior;

import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.InternalBehavior_ExtendedApi;
import com.calveria.ab.common21.ui.treeitems.UiUtil;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.TextEditableInterface;
import com.calveria.autosar.diagram.emf.copypaste.RelatedObject;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABTextDrawingKit;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.swcomponent21.utils.ContainerElement;
import com.calveria.autosar.diagram.swcomponent21.utils.DiagramUtils;
import com.calveria.autosar.diagram.swcomponent21.utils.PreferenceValueUtils;
import com.calveria.ecl.pluglet.scripting.context.ScriptContext;
import com.calveria.ecl.pluglet.scripting.script.IScriptManager;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptManager;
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
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Text editing acts on the model's short name through setText and getText, and the container role
 * is served through getSubContainerElements and getContainerProperties.
 */
public class InternalBehaviorElement extends ABElement<SElement> implements Element, ContainerElement, TextEditableInterface {

	/////////// @MODEL
	protected InternalBehavior model;
	
	//////////// @GEOMETRY
	/**
	 * The rectangle in which the element is drawn.
	 */
	private float[] rectangle;
	
	/**
	 * Height of the name text, measured on each display call; getTextRectangle uses it, so it
	 * stays 0 until the element has been drawn once.
	 */
	private int heightText = 0;

	/**
	 * The sub-containers of this element
	 */
	private List<SubElement> subContainerElements = new ArrayList<SubElement>();

	/**
	 * Shows or hides the InternalBehaviorElement
	 */
	private boolean visible = true;
	
	/**
	 * Hiding or showing cascades to every sub-container so nested content follows this element.
	 */
	public void setVisible(boolean isVisible) {
		this.visible = isVisible;
		for(SubElement sub : getSubContainerElements()) sub.setVisible(isVisible);
	}
	
	/**
	 * @return true only if the InternalBehaviorElement and it's Parent are all visible
	 */
	public boolean isVisible() {
		// A detached element with no parent counts as invisible, so it is neither drawn, hit nor
		// given handles.
		if(parent== null) return false;
		if(visible && parent.isVisible()) return true;
		return false;
	}
	
	/**
	 * The parent ComponentTypeElement
	 */
	private ComponentTypeElement parent = null;

	private Image image = null;
	
	private RGB foreGrColor = null;
	

	/**
	 * ib must not be null, because getDefaultProperties calls getClass on the model to build the
	 * default label.
	 */
	public InternalBehaviorElement(InternalBehavior ib, ComponentTypeElement parent) {
		this.model = ib;
		this.parent = parent;
		properties = getDefaultProperties();
	}

	@Override
	public void setModel(Object model) {
		// Objects that are not an InternalBehavior are ignored, and the current model stays in
		// place.
		if(model instanceof InternalBehavior) {
			this.model = (InternalBehavior)model;
		}
	}

	public ComponentTypeElement getParent() {
		return parent;
	}
	
	public void setParent(ComponentTypeElement parent) {
		this.parent = parent;
	}

	@Override
	public Class<?> getParentModelType() {
		// Reports the class of the model's EMF container when there is one, so the parent type
		// follows the actual containment.
		if(model != null && model.eContainer() != null) {
			return model.eContainer().getClass();
		}else{
			return super.getParentModelType();
		}
	}

	public List<Action> getActions(EditingContext context) {
		List<Action> actions= new ArrayList<Action>();

		// The Runnable Diagram action is offered only when a loaded script context belongs to a
		// project whose name contains the runnable21 diagram id.
		boolean isExist = false;
		IScriptManager scmanager = ScriptManager.getInstance();
		for(ScriptContext<?> sc : scmanager.getScriptContexts()){
			if(sc.getScriptProject().toString().indexOf("com.calveria.autosar.diagram.runnable21") != -1) { isExist = true; break; }
		}
		if(isExist && getModel() != null) { // only if a script project of 'com.calveria.autosar.diagram.runnable21' is loaded
			Action openRunnableDiagram = new Action.Stub("Open Runnable Diagram", null, 8) {

				/**
				 * Opens a Runnable Diagram editor on the model.
				 */
				public void run() {
					InternalBehavior ib = getModel();
					String resource_uri = (ib.eResource().getURI()).toString();
					// Turns the resource URI into a workspace-relative path for the editor title,
					// e.g. "platform:/resource/My%20Proj/a.arxml" becomes "My Proj/a.arxml".
					String project_filename = resource_uri.substring("platform:/resource/".length());
					project_filename = project_filename.replaceAll("\\%20"," ");

					ABDiagramEditorInput<InternalBehavior> input = new ABDiagramEditorInput<InternalBehavior> (ib, ib.getShortName(), project_filename + ": Runnable Diagram on " + ib.getShortName());

					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					// The new editor input reuses the undo context adapted from the active part.
					input.undoContext = (IUndoContext) page.getActivePart().getAdapter(IUndoContext.class);
					try {
						// If the editor fails to open, the exception is only printed and no editor
						// appears.
						page.openEditor(input, "com.calveria.autosar.diagram.runnableEditor21");
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}

				public int getExecutionModel() { return 0; }
			};
			actions.add(openRunnableDiagram);
		}

		// The diagram's shared rename action is relabelled so the menu shows that the short name
		// is edited.
		Action.Stub rename = ((ABDiagram)context.getDiagram()).getRenameAction(context);
		rename.setLabel(getTextEditActionName());
		actions.add(rename);

		actions.add(new Action.Stub(131));
		actions.addAll(super.getActions(context));
		return actions;
	}

	@Override
	public InternalBehavior getModel() {
		return this.model;
	}

	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		if(!isVisible()) return;

		result.addAll(SimpleHandle.createRectangleHandles(this, getRectangle(), true, true));
	}

	/**
	 * @param resultList tableau de retour des éléments hits ...
	 * @param context  context d'edition
	 */
	public void hitTesting(float[] point, float[] clipRectangle, List<Element> resultList, EditingContext context) {
		if (hitTesting(point, clipRectangle, context)) {
			resultList.add(this);
		}
	}

	/**
	 * With a point, the test is containment in the rectangle; with a null point, it is
	 * intersection with the selection rectangle.
	 */
	public boolean hitTesting(float[] point, float[] clipRectangle, EditingContext context) {
		if(!isVisible()) return false;

		if (point != null) {
			return Geometry.rectangleContainsPoint(rectangle, point);
		} else {
			return Geometry.rectangleIntersectsRectangle(rectangle, clipRectangle);
		}
	}
	
	/**
	 * Déplace le point spécifié.
	 * 
	 * @param handle handle cliqué.
	 * @param point  le point.
	 * @param context  context d'Edition
	 */
	public void move(Handle handle, float[] point, int pixelTolerance, EditingContext context) {
		// The point is snapped to the grid first; a non-null handle means resize by that handle,
		// and a null handle means translate the whole rectangle.
		context.applyGrid(point);
		float old_width = rectangle[2] - rectangle[0];
		float new_width;
		float oldRectangle[] = Geometry.copyPoints(getRectangle());

		context.invalidate(this);
		context.invalidate(getParent());

		if (handle!= null) {
			// calcul les limites en dessous desquels on n'a plus le droit de regarder...
			float min_height = 20;
			float min_width = 60;
			for (SubElement sub : getSubContainerElements()) {
				float h = sub.getRectangle()[3] - rectangle[1];
				if(h > min_height) min_height = h;
			}
			min_height += 10;
			if(min_height < min_width) min_height = min_width;
			Geometry.moveRectanglePointTo(getRectangle(), point[0], point[1], handle.getIndex(), min_width, min_height);

			float[] constrain_rectangle = getParent().getRectangle();
			// Each edge is clamped on its own to the parent's 5-unit inset, so a resize stops at
			// the parent border.
			if(rectangle[0] < constrain_rectangle[0] + 5) rectangle[0] = constrain_rectangle[0] + 5; 
			if(rectangle[1] < constrain_rectangle[1] + 5) rectangle[1] = constrain_rectangle[1] + 5; 
			if(rectangle[2] > constrain_rectangle[2] - 5) rectangle[2] = constrain_rectangle[2] - 5;
			if(rectangle[3] > constrain_rectangle[3] - 5) rectangle[3] = constrain_rectangle[3] - 5;

		} else {
			// Translation keeps width and height, moves the top-left corner to the point, then
			// shifts the whole rectangle back inside the inset; e.g. parent x range 0..200, width
			// 100, point x 150 gives 150..250, corrected to 95..195.
			float contraintRectangle[] = parent.getRectangle();
			float w = (rectangle[2] - rectangle[0]);
			float h = (rectangle[3] - rectangle[1]);
			Geometry.translatePointsBy(rectangle, point[0] - getRectangle()[0], point[1] - getRectangle()[1]);
			float ymin = contraintRectangle[1] + 5;
			float ymax = contraintRectangle[3] - 5;
			float xmin = contraintRectangle[0] + 5;
			float xmax = contraintRectangle[2] - 5;
			if (rectangle[1] < ymin) { rectangle[1] = ymin; rectangle[3] = rectangle[1] + h; }
			if (rectangle[3] > ymax) { rectangle[3] = ymax; rectangle[1] = rectangle[3] - h; }
			if (rectangle[0] < xmin) { rectangle[0] = xmin; rectangle[2] = rectangle[0] + w; }
			if (rectangle[2] > xmax) { rectangle[2] = xmax; rectangle[0] = rectangle[2] - w; }
		}

		// The transformation maps rectangle point 5 of the old rectangle onto the same point of
		// the new one, and the scale is new width over old width (200 to 300 gives 1.5); each
		// sub-container applies both.
		float[] transformationWE = Transformation.newTransformation(1, 1, Geometry.getRectanglePoint(oldRectangle, 5), Geometry.getRectanglePoint(rectangle, 5)); 
		for (SubElement sub : getSubContainerElements()) {
			new_width = getRectangle()[2] - getRectangle()[0];
			float scale = (new_width / old_width);
			sub.move(handle, context, scale, transformationWE);			
		}
		
		// The element is recorded among the edit's touched elements, and both this element and the
		// parent are repainted.
		context.getTouchedElements().add(this);
		context.invalidate(this);
		context.invalidate(getParent());

	}

	public boolean canBeDeleted() {return true;}

	/**
	 * Supprime l'objet du model EMF.
	 */
	public void delete(ABDiagram diagram) {
		// Deletion goes through the extended API with an empty DialogToolkit subclass.
		InternalBehavior_ExtendedApi.delete(getModel(), true, new DialogToolkit() { 
		});
	}

	/**
	 * Affiche la tooltip.
	 */
	public boolean toolTipRequest(float[] point, EditingContext context) {
		String tooltip = "";
		if(model!=null) tooltip = model.eClass().getName() + ": " + UiUtil.getText(model) +"\n";
		int num_run = 0;
		// The runnable count is the number of children of the first sub-container, so the list
		// must hold at least one entry here.
		if(getSubContainerElements().get(0) != null) num_run = getSubContainerElements().get(0).getChildren().size();
		tooltip += "Number of RunnableEntity: " + num_run;
		context.showBalloon(tooltip);
		return true;
	}

	public void display(GC gc, DisplayingContext context) {
		if(!isVisible()) return;
		// The background is set only when a background colour is configured; the outline uses the
		// cached foreground colour with corner radius 10.
		if (properties.getBgColor() != null)
			gc.setBackground(context.getResources().getColor(properties.getBgColor()));
		gc.setForeground(context.getResources().getColor(getForeGrColor()));
		DrawingKit.drawRoundRectangle(gc, getRectangle(), 10, 10, false);

		Font oldFont = gc.getFont();
		if (properties.getFontData() != null)
			gc.setFont(context.getResources().getFont(properties.getFontData()));
		if (properties.getTextColor() != null)
			gc.setForeground(context.getResources().getColor(properties.getTextColor()));
		gc.setAntialias(1);

		// The icon is loaded once and cached, then drawn 20 units left of the right edge and 4
		// below the top.
		if(image == null) image = getImage(context);
		if(image != null) {
			gc.drawImage(image, (int)getRectangle()[2]-20, (int)getRectangle()[1]+4);
		}

		String elementName = getText();
		// Without a model the text reads "<null>" and is drawn in red, overriding any configured
		// text colour.
		if(model == null) gc.setForeground(context.getResources().getColor(new RGB(255,0,0)));
		heightText = gc.textExtent(elementName).y; 
		// 24 units are kept free for the icon and margins, and getDisplayText fits the name into
		// the remaining width.
		float max_width = getRectangle()[2] - getRectangle()[0] - 24;
		elementName = Utils.getDisplayText(gc, elementName, max_width);
		String[] texts = new String[1];
		texts[0] = elementName;
		ABTextDrawingKit.drawText(gc, texts, (int)getRectangle()[0]+4, (int)getRectangle()[1]+4, new Rectangle((int)getPoints()[0], (int)getPoints()[1], (int)(getPoints()[2]-getPoints()[0]), (int)(getPoints()[3]-getPoints()[1])), context.getResources(), getProperties(), 5, -1, true);
		gc.setFont(oldFont);
	}

	public RGB getForeGrColor() {
		// The colour is taken from the preferences on first use and cached; setForeGrColor
		// replaces the cached value.
		if(foreGrColor == null) foreGrColor = PreferenceValueUtils.eINSTANCE.getForeGrColor(model);
		return foreGrColor;
	}

	public void setForeGrColor(RGB foreGrColor) {
		this.foreGrColor = foreGrColor;
	}
	/**
	 * The bounds are the rectangle grown by 2 on each side, leaving room for the drawn outline.
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		Geometry.copyPoints(getRectangle(), boundingRectangle);
		Geometry.expandRectangle(boundingRectangle, 2, 2);
	}

	public float[] getRectangle() {
		return rectangle;
	}

	public SElement createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSElement();
	}

	public List<String> getModelDescription() {
		return (List<String>)Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(model));
	}

	public float[] getPoints() {
		return getRectangle();
	}

	/**
	 * The stored location replaces the rectangle array; the background comes from the element
	 * colour and the text colour from the "text.color" property.
	 */
	public void refreshDisplay(SElement element) {
		rectangle = Utils.readPosition(element.getLocation());
		visible = element.isVisible();
		properties.setBkColor(Utils.RGBOfString(element.getColor()));
		properties.setTextColor(Utils.RGBOfString(Utils.getProperty(element, "text.color")));
		properties.refreshDisplay_Text(element);		
	}

	public Image getImage() {
		return image;
	}

	private Image getImage(DisplayingContext context) {
		return context.getResources().getImage("/icons/InternalBehavior.gif");
	}
	
	public void updateAdminData(SElement element) {
		element.setLocation(Utils.writePosition(rectangle));
		// This stores isVisible(), which is also false when the parent is hidden or missing, not
		// the raw visible flag.
		element.setVisible(isVisible());
		element.setColor(Utils.stringOfRGB(properties.getBgColor()));
		Utils.setProperty(element, "text.color", Utils.stringOfRGB(properties.getTextColor()));
		properties.updateAdminData_Text(element);
	}

	public void setRectangle(float[] rectangle) {
		this.rectangle = rectangle;
	}

	public ABElementProperties getDefaultProperties() {
		// The label is the model's simple class name minus its last 4 characters plus " elements";
		// e.g. a class named XyzImpl yields "Xyz elements".
		String text = getModel().getClass().getSimpleName();
		text = text.substring(0, text.length() - 4) + " elements";
		ABElementProperties abp = new ABElementProperties(text, true, PreferenceValueUtils.eINSTANCE.getBkColor(model), PreferenceValueUtils.eINSTANCE.getFontData(model), PreferenceValueUtils.eINSTANCE.getTextColor(model));
		return abp;
	}

	@Override
	public void setPoints(float[] point) {
		// The given array becomes the rectangle itself, so later edits to it move the element.
		rectangle = point;
	}

	@Override
	public ABElementProperties getContainerProperties() {
		return properties;
	}

	@Override
	public List<SubElement> getSubContainerElements() {
		return subContainerElements;
	}

	public void setSubContainerElements(List<SubElement> subElements) {
		subContainerElements = subElements;
	}
	
	public int getDefaultTitleHeight() {return PreferenceValueUtils.eINSTANCE.getTitleHeight(getModel());}
	
	/** 
	 * Only the height of the RunnableEntity graphic element gets a modification of their Rectangle 
	 * This is necessary to ensure that all Internal_Behaviour graphic elements remain included in 
	 * its container element
	 */
	public float updateSizeRegardingFontSizeChange(EditingContext editingContext) {
		float adjust_y = 0;
		GC gc = editingContext.getServiceGc();
		if (properties.getFontData() != null)
			gc.setFont(editingContext.getResources().getFont(properties.getFontData()));

		// The title area needs max(textHeight + 4, 30); adjust_y is that height minus the current
		// gap between this top and the first sub-container's top.
		float textHeight = gc.textExtent(getText()).y;
		if(subContainerElements.size() > 0) {
			editingContext.invalidate(this);
			float oldDistance_y = subContainerElements.get(0).getRectangle()[1] - rectangle[1];
			// E.g. text height 20 gives 24, below 30, so with a gap of 40 the shift is -10; text
			// height 36 with a gap of 30 gives +10.
			if(textHeight+4 > 30) adjust_y = textHeight+4-oldDistance_y;
			else adjust_y = 30-oldDistance_y;
			
			float old_bottomIndent = rectangle[3] - subContainerElements.get(subContainerElements.size()-1).getRectangle()[3];
			
			for (SubElement sub : subContainerElements){
				editingContext.invalidate(sub);
				// Only the top coordinate of each sub-container and of its children moves, so
				// their heights change.
				sub.getPoints()[1] += adjust_y;
				editingContext.getTouchedElements().add(sub);
				for (SubElement child : sub.getChildren()){
					child.getPoints()[1] += adjust_y;
					editingContext.getTouchedElements().add(child);
				}
			}
			// The bottom is set from the last sub-container's bottom plus the bottom indent
			// measured before the shift.
			rectangle[3] = subContainerElements.get(subContainerElements.size()-1).getRectangle()[3] + old_bottomIndent;
			
			boolean isNewCTE = false;
			// When the grown rectangle would break the parent's 5-unit margin, the parent is
			// enlarged and marked as touched.
			if (rectangle[1] < getParent().getRectangle()[1] + 5){
				getParent().getRectangle()[1] = rectangle[1] - 5;
				isNewCTE = true;
			}
			if (rectangle[3] > getParent().getRectangle()[3] - 5){
				getParent().getRectangle()[3] = rectangle[3] + 5;
				isNewCTE = true;
			}

			if(isNewCTE) editingContext.getTouchedElements().add(getParent());
			
			((DiagramController)editingContext).updateSelectionFeedback();
		}
		
		editingContext.invalidate(this);
		
		// The returned value is the title height in use, with the same 30-unit floor.
		if(textHeight+4 > 30) return textHeight+4;
		else return 30;

	}
	
	/////////// @IMPLEMENTS TextEditableInterface
	
	public String getTextEditActionName(){return "Edit ShortName";}

	public ValueValidator<String> getTextValidator(){return DiagramUtils.eINSTANCE.getIdentifiable21ShortNameValidator(model);}

	public void setText(String text) {
		if (model != null) {
			model.setShortName(text);
		}
	}

	public String getText() {
		String elementName = "<null>";
		if(model != null) elementName = model.getShortName();
		return elementName;
	}

	public float[] getTextRectangle() {
		// The text area is inset 4 from the left and top, ends 22 units before the right edge, and
		// is 1.1 times the measured text height using integer division; e.g. a height of 15 gives
		// 16.
		return new float[] {getRectangle()[0]+4, getRectangle()[1]+4, getRectangle()[2]-24+2, getRectangle()[1]+4+11*heightText/10};
	}

	@Override
	public boolean performDrop(ABElement<?> element, boolean cut, ABDiagramEditor editor, float[] newTopLeftPos) {
		// A dropped SubElement goes to the left edge of the first sub-container, 16 below its top
		// when it is empty, or 16 below the top of its last child.
		if (element instanceof SubElement) {
			SubElement subContainer = subContainerElements.get(0);
			int childrenSize = subContainer.getChildren().size();
			if (childrenSize == 0) {
				newTopLeftPos[0] = subContainer.getPoints()[0];
				newTopLeftPos[1] = subContainer.getPoints()[1] + 16;
			} else {
				SubElement lastElement = subContainer.getChildren().get(childrenSize - 1);
				newTopLeftPos[0] = subContainer.getPoints()[0];
				newTopLeftPos[1] = lastElement.getPoints()[1] + 16;
			}
		}
		
		return super.performDrop(element, cut, editor, newTopLeftPos);
	}

	public List<RelatedObject> searchRelatedElements() {
		List<RelatedObject> relations = new ArrayList<RelatedObject>();
		for (SubElement sub : getSubContainerElements()) {
			for (SubElement child : sub.getChildren()) {
				RelatedObject relatedChild = new RelatedObject(child, 3);
				// The offset is taken from this element's top-left corner; e.g. a child at
				// (110,130) in a rectangle starting at (100,100) gets (10,30).
				relatedChild.setOffset(new float[] { child.getPoints()[0] - rectangle[0], child.getPoints()[1] - rectangle[1] });
				relatedChild.addRelatedObject(this);
				relations.add(relatedChild);
			}
		}
		return relations;
	}

	public boolean dropRelatedElements(RelatedObject obj, boolean cut, ABDiagramEditor editor) {
		Object dropped = obj.getObject();
		// The saved offset is added to the current top-left corner, which places the child at the
		// same relative position in the target.
		float[] newTopLeftPoint = new float[] { obj.getOffset()[0] + getRectangle()[0], obj.getOffset()[1] + getRectangle()[1] };
		if (dropped instanceof SubElement) {
			SubElement sub = (SubElement)dropped;
			// A copy duplicates the model under this element's model, while a cut keeps the
			// original model.
			if (!cut && sub.getModel() != null) {
				EObject copiedModel = editor.getABDiagram().performDropCopy(sub.getModel(), this.model);
				sub.setModel(copiedModel);
			}
			float[] newPoint = new float[] { newTopLeftPoint[0], newTopLeftPoint[1], sub.getPoints()[2], sub.getPoints()[3] };
			// The right edge is clipped to the parent SubElement's right edge; the old right and
			// bottom coordinates are kept otherwise, so the size can change.
			if(sub.getParent() instanceof SubElement) if(newPoint[2] > ((SubElement)sub.getParent()).getPoints()[2]) newPoint[2] = ((SubElement)sub.getParent()).getPoints()[2];
			sub.setPoints(newPoint);
			editor.getABDiagram().addElementToAdd(sub);
		}
		return true;
	}

	protected void addElementToDiagram(ABDiagram diagram, ABElement<?> element, EObject eObject, float[] newPos) {
		element.setModel(eObject);

		// The points are saved before repositioning so that a SubElement keeps its earlier bottom
		// while its right edge is forced to the first sub-container's right edge.
		float[] oldPoint = element.getPoints().clone();
		Utils.setPosition(element, newPos);

		if (element instanceof SubElement) { // en forçant la largeur, on assure que le SubContainer est bien positionné...
			SubElement subContainer = subContainerElements.get(0);
			element.setPoints(new float[] { element.getPoints()[0], element.getPoints()[1], subContainer.getPoints()[2], oldPoint[3]}); 
		}

		diagram.addElementToAdd(element);
	}
	@Override

	public ABElement<?> deepClone() {
		// Each sub-container is deep-cloned and reparented to the clone, so the clone gets its own
		// list whose members point back to the clone.
		ABElement<?> clone = super.deepClone();
		List<SubElement> newSubLst = new ArrayList<SubElement>();
		for (SubElement sub : getSubContainerElements()) {
			SubElement subClone = (SubElement)sub.deepClone();
			newSubLst.add(subClone);
			subClone.setParent((InternalBehaviorElement)clone);
		}
		((InternalBehaviorElement)clone).setSubContainerElements(newSubLst);
		return clone;
	}
	
	
}
