/*
 * Shows a port interface as a rounded rectangle with its short name and a kind-specific icon, and
 * owns the sub-container elements drawn inside it and the connector elements that end on its
 * border. Moving or resizing it drags its sub-containers along and asks the ComponentTypeDiagram21
 * to re-route its connectors. Dragging from its border starts a dashed feedback line; releasing it
 * over a component type element creates a required port there that uses this interface. Geometry,
 * visibility and colours are loaded from and written back to an SElement through refreshDisplay
 * and updateAdminData, and the context menu offers creation actions chosen by the interface kind.
 */
package com.calveria.autosar.diagram.swcomponent21.elements;

import autosar21.swcomponent.components.ComponentType;
import autosar21.swcomponent.components.PortPrototype;
import autosar21.swcomponent.components.RPortPrototype;
import autosar21.swcomponent.measurementandcalibration.characteristic.CalprmInterface;
import autosar21.swcomponent.portinterface.ClientServerInterface;
import autosar21.swcomponent.portinterface.PortInterface;
import autosar21.swcomponent.portinterface.SenderReceiverInterface;
import autosar21.util.Autosar21Factory;

import com.calveria.ab.aat21.ui.mainBrowser.software.ClientServerInterfaceApplicationErrorsCategory;
import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.CalprmInterface_ExtendedApi;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.DataElementPrototype_ExtendedApi;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.ModeDeclarationGroupPrototype_ExtendedApi;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.OperationPrototype_ExtendedApi;
import com.calveria.ab.common21.ui.treeitems.UiUtil;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.ConnectorHighlight;
import com.calveria.autosar.diagram.commons.TextEditableInterface;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABTextDrawingKit;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.swcomponent21.editors.ComponentTypeDiagram21;
import com.calveria.autosar.diagram.swcomponent21.utils.ContainerElement;
import com.calveria.autosar.diagram.swcomponent21.utils.DiagramUtils;
import com.calveria.autosar.diagram.swcomponent21.utils.DragConnectorFeedback;
import com.calveria.autosar.diagram.swcomponent21.utils.GreenSquareFeedback;
import com.calveria.autosar.diagram.swcomponent21.utils.PreferenceValueUtils;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.diagrams.displayable.FeedbackLine;
import com.calveria.swt.diagrams.displayable.SimpleHandle;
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
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A diagram element used to display a PortInterface.
 */
public class PortInterfaceElement extends ABElement<SElement> implements Element, ContainerElement, TextEditableInterface {
	/**
	 * The model associated to this element.
	 */
	protected PortInterface model;

	/**
	 * The rectangle of the element.
	 */
	private float[] rectangle;
	
	/**
	 * The height of the text to be displayed.
	 */
	private int heightText = 0;

	/**
	 * The connections related with this element.
	 */
	private List<ConnectorElement> connectionsElements = new ArrayList<ConnectorElement>();
	
	/**
	 * The sub containers of this element.
	 */
	private List<SubElement> subContainerElements = new ArrayList<SubElement>();
	
	/**
	 * The image for this element.
	 */
	private Image image = null;
	
	/**
	 * The associated color for this element.
	 */
	private RGB foreGrColor = null;

	/**
	 * The list of all the feedback objects associated to this element.
	 */
	private List<Displayable> feedbacks = null;

	/**
	 * Creates an element for the given port interface.
	 * 
	 * @param portInterface The port interface displayed by this element.
	 */
	public PortInterfaceElement(final PortInterface portInterface) {
		this.model = portInterface;
		// getDefaultProperties calls getModel().getClass(), so the model must be assigned first; a
		// null port interface makes this constructor throw a NullPointerException.
		this.properties = getDefaultProperties();
	}

	@Override
	public void setVisible(boolean isVisible) {
		this.visible = isVisible;
		// Visibility is pushed down to every sub-container, but not to the connectors, which keep
		// their own flag.
		for (final SubElement sub : getSubContainerElements()) {
			sub.setVisible(isVisible);
		}
	}

	@Override
	public boolean isVisible() {
		return this.visible;
	}

	@Override
	public List<SubElement> getSubContainerElements() {
		return this.subContainerElements;
	}

	@Override
	public List<Action> getActions(final EditingContext context) {
		final List<Action> actions = new ArrayList<Action>();
		
		// Each creation action casts getModel() to one interface kind; it is added to the menu
		// only in the branch below that matches that kind, so the cast holds when the action runs.
		final Action createDEP = new Action.Stub("Create Data Element Prototype", null, 3) {
			@Override
			public void run() {
				DataElementPrototype_ExtendedApi.createDataElement((SenderReceiverInterface) getModel());
			}

			@Override
			public int getExecutionModel() {
				return 1;
			}
		};
		
		final Action createMDGP = new Action.Stub("Create Mode Declaration Group Prototype", null, 3) {
			@Override
			public void run() {
				final SenderReceiverInterface sri = (SenderReceiverInterface) getModel();
				ModeDeclarationGroupPrototype_ExtendedApi.createModeDeclarationGroupPrototype(sri);
			}

			@Override
			public int getExecutionModel() {
				return 1;
			}
		};
		
		final Action createOP = new Action.Stub("Create Operation Prototype", null, 3) {
			@Override
			public void run() {
				OperationPrototype_ExtendedApi.createOperationPrototype((ClientServerInterface) getModel());
			}

			@Override
			public int getExecutionModel() {
				return 1;
			}
		};
		final Action createAE = new Action.Stub("Create Application Error", null, 3) {
			@Override
			public void run() {
				new ClientServerInterfaceApplicationErrorsCategory().createApplicationError((ClientServerInterface) getModel());
			}

			@Override
			public int getExecutionModel() {
				return 1;
			}
		};
		
		final Action createCE = new Action.Stub("Create Cal. Param. Element Prototype", null, 3) {
			@Override
			public void run() {
				CalprmInterface_ExtendedApi.createCalParamElementPrototype((CalprmInterface) getModel(), new DialogToolkit() {});
			}

			@Override
			public int getExecutionModel() {
				return 1;
			}
		};
		
		// The rename action comes from the diagram and is only relabelled here with this element's
		// text-edit name.
		Action.Stub rename = ((ABDiagram) context.getDiagram()).getRenameAction(context);
		rename.setLabel(getTextEditActionName());
		actions.add(rename);
		
		// The stub with code 131 is added before and after the kind-specific actions, so those
		// actions sit between two of them.
		actions.add(new Action.Stub(131));
		
		// Only one branch can match; for any other interface kind no creation action is added and
		// the two 131 stubs end up adjacent.
		if (model instanceof SenderReceiverInterface) {
			actions.add(createDEP);
			actions.add(createMDGP);
		} else if (model instanceof ClientServerInterface) {
			actions.add(createOP);
			actions.add(createAE);
		} else if (model instanceof CalprmInterface) {
			actions.add(createCE);
		}
		
		actions.add(new Action.Stub(131));
		actions.addAll(super.getActions(context));
		return actions;
	}

	@Override
	public PortInterface getModel() {
		return model;
	}

	@Override
	public Class<?> getParentModelType() {
		// The parent type is the runtime class of the EMF container; a missing model or a detached
		// model falls back to the inherited answer.
		if (model != null && model.eContainer() != null) {
			return model.eContainer().getClass();
		}
		return super.getParentModelType();
	}

	@Override
	public boolean canBeCopied() {
		return false;
	}

	public void getSelectionFeedback(final List<Displayable> result, final EditingContext context) {
		if (!isVisible()) {
			return;
		}
		// Selection shows the rectangle's handles plus one highlight per visible connector, drawn
		// along its polyline in that connector's own colour.
		result.addAll(SimpleHandle.createRectangleHandles(this, this.getRectangle(), true, true));
		for (ConnectorElement con : getConnectionElements()) {
			if (con.isVisible()) {
				result.add(new ConnectorHighlight(con.getPolyline(), con.getForeGrColor()));
			}
		}
	}

	@Override
	public void getSelectionFeedback(final int type, final List<Displayable> result, final EditingContext context) {
		if (type == 1) {
			// For type 1 the mouse point is projected onto the rectangle, so the connector drag
			// offered below always starts on the border.
			final float[] point = context.getMousePoint();
			Geometry.projectPointOnRectangle(point, getRectangle());
			boolean doAdd = true;
			// no connector drag when the mouse is on a resize handle
			if (context.getSelectedElements().contains(this)) {
				for (Handle handle : getHandles(context)) {
					final float[] point2 = handle.getPoint(context);
					// A squared distance under 5 means closer than about 2.24 units; a point 2
					// units from a handle gives 4, which suppresses the drag so the handle can
					// still resize.
					if (Geometry.distanceSquared(point, point2) < 5f) {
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

	public List<Handle> getHandles(EditingContext context) {
		List<Handle> handles = ABSimpleHandle.createRectangleHandles(this, this.getRectangle(), true, true);
		return handles;
	}

	public void hitTesting(float[] detectionPoint, float[] detectionRectangle, List<Element> resultList, EditingContext context) {
		if (hitTesting(detectionPoint, detectionRectangle, context)) {
			resultList.add(this);
		}
	}

	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
		if (isVisible()) {
			if (detectionPoint != null) {
				// A detection point takes precedence; only when it is null is the detection
				// rectangle tested for intersection.
				return Geometry.rectangleContainsPoint(rectangle, detectionPoint);
			}
			return Geometry.rectangleIntersectsRectangle(rectangle, detectionRectangle);
		}
		return false;
	}

	public void hitTesting(final float[] detectionPoint, final float[] detectionRectangle, final int type, final List<Element> resultList, final EditingContext context) {
		if ((type == 0) && isVisible()) { // area selection
			if (hitTesting(detectionPoint, detectionRectangle, context)) {
				resultList.add(this);
			}
			return;
		}

		if (isVisible()) {
			// For types 1 and 2 only a thin band around the border counts: the point must lie
			// inside the rectangle expanded by 2 but outside it shrunk by 2, so a click in the
			// middle of the element is not a link hit. Any other type adds nothing.
			if ((type == 2) || (type == 1)) { // link creation
				if (detectionPoint != null) {
					float[] rect1 = getRectangle().clone();
					Geometry.expandRectangle(rect1, 2, 2);
					float[] rect2 = getRectangle().clone();
					Geometry.expandRectangle(rect2, -2, -2);

					if (Geometry.rectangleContainsPoint(rect1, detectionPoint) && !Geometry.rectangleContainsPoint(rect2, detectionPoint)) {
						resultList.add(this);
					}
				}
				return;
			}
		}
	}

	public void move(final Handle handle, final float[] newPoint, final int step, final EditingContext context) {
		// A drag that started from the DragConnectorFeedback is a connector creation, not a move
		// of this element.
		if (handle instanceof DragConnectorFeedback) {
			dragConnector(step, context);
			return;
		}
		if (step == -1) {
			// Step -1 ends the move: no geometry changes, the element and all its connectors are
			// only recorded as touched.
			context.getTouchedElements().add(this);
			if (!getConnectionElements().isEmpty()) {
				context.getTouchedElements().addAll(getConnectionElements());
			}
		} else {
			context.applyGrid(newPoint);
			// Moving needs the diagram to be a ComponentTypeDiagram21; the old rectangle is copied
			// before any change so that the transformations below can map old geometry to new.
			final ComponentTypeDiagram21 diagram = (ComponentTypeDiagram21) context.getDiagram();
			final float[] oldRectangle = Geometry.copyPoints(getRectangle());

			context.invalidate(this);
			if (handle != null) {
				// The minimum height is the deepest sub-container bottom below the top (at least
				// 20), plus 10, never under 70; bottoms at 45 and 90 give 100, and no
				// sub-containers give 30, raised to 70. The minimum width is 60.
				float min_height = 20f;
				for (final SubElement sub : getSubContainerElements()) {
					final float h = sub.getRectangle()[3] - rectangle[1];
					if (h > min_height) {
						min_height = h;
					}
				}
				min_height = min_height + 10f;
				if (min_height < 70f) {
					min_height = 70f;
				}
				Geometry.moveRectanglePointTo(getRectangle(), newPoint[0], newPoint[1], handle.getIndex(), 60f, min_height);
			} else {
				// Without a handle the whole rectangle is translated so that its top-left corner
				// lands on the grid-snapped point.
				Geometry.translatePointsBy(getRectangle(), newPoint[0] - getRectangle()[0], newPoint[1] - getRectangle()[1]);
			}

			// Sub-containers follow the shift of rectangle point 5 and are scaled by the width
			// ratio; widening from 100 to 150 gives a scale of 1.5.
			final float[] transformationWE = Transformation.newTransformation(1f, 1f, Geometry.getRectanglePoint(oldRectangle, 5), Geometry.getRectanglePoint(this.rectangle, 5));
			for (final SubElement sub : getSubContainerElements()) {
					final float new_width = getRectangle()[2] - getRectangle()[0];
					final float scale = new_width / (oldRectangle[2] - oldRectangle[0]);
					sub.move(handle, context, scale, transformationWE);
			}
			
			// This transformation maps the old rectangle onto the new one so the diagram can move
			// connector end points with it.
			final float[] transformation = Transformation.newTransformation(oldRectangle, getRectangle());
			if (!getConnectionElements().isEmpty()) {
				diagram.adjustConnections(getConnectionElements(), transformation, step, context);
			}
			context.invalidate(this);
		}
	}
	
	/**
	 * Initializing the required attributes for FeedbackLine instance is
	 * important.
	 * 
	 * @param fbConnection
	 *            The instance of FeedbackLine needed to be initialized.
	 * @param context
	 *            The editing context.
	 */
	private void initializeFeedbackLine(final FeedbackLine fbConnection, final EditingContext context) {
		// Dashes alternate 3 on and 4 off; the source point is the mouse projected onto the
		// border, where the drag started.
		fbConnection.lineDash = new int[] { 3, 4 };
		fbConnection.color = context.getResources().getSystemColor(5);
		// A fresh list replaces any previous one; a non-null feedbacks field is what later calls
		// of dragConnector treat as a drag in progress.
		feedbacks = new ArrayList<Displayable>();
		float[] point = context.getMousePoint();
		Geometry.projectPointOnRectangle(point, getRectangle());
		Geometry.copyPoints(point, fbConnection.sourcePoint);
		feedbacks.add(fbConnection);
		// Besides the line, every visible component type element gets a green square marking it as
		// a valid drop target.
		getAllCompatibleObjects(feedbacks, context);
		context.getFeedbackObjects().addAll(feedbacks);
	}	

	private void dragConnector(final int step, final EditingContext context) {
		// Any selection is cleared first so its handles are not painted during the connector drag.
		if (context.getSelectedElements().size() > 0) {
			((DiagramController) context).invalidateSelectionFeedback();
			((DiagramController) context).setSelectedElements(new ArrayList<Element>());
			((DiagramController) context).updateSelectionFeedback();
		}

		FeedbackLine fbConnection;
		// The first call of a drag creates the line; later calls fetch it back from the context's
		// feedback objects.
		if (feedbacks == null) {
			fbConnection = new FeedbackLine();
			initializeFeedbackLine(fbConnection, context);
		} else {
			fbConnection = (FeedbackLine) context.getFeedbackObject(FeedbackLine.class);
		}
		// If the context no longer holds the line, only step 1 starts a new one; step -1 clears
		// the leftover feedback and resets the field, and any other step simply returns.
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
				return; // connection cancelled => so creation cancelled or
				// finished
			}
			fbConnection = new FeedbackLine();
			initializeFeedbackLine(fbConnection, context);
		}
		// The free end of the dashed line follows the mouse at every step.
		fbConnection.manageMoveOfTargetPoint(context.getMousePoint(), step, context);

		Element targetElt = context.findElementUnder(context.getMousePoint());
		// Only a component type element under the mouse is a valid target; empty space or any
		// other element is not.
		boolean isCompatible = targetElt != null && targetElt instanceof ComponentTypeElement;
		// On release all feedback is removed and repainted and the field is reset, so the next
		// drag starts fresh. A valid target gets the new port; anything else aborts with
		// OperationCanceledException.
		if (step == -1) {
			context.getControl().setCursor(null);
			context.getFeedbackObjects().clear();
			for (Displayable displayable : feedbacks) {
				context.invalidate(displayable);
			}
			feedbacks = null;

			if (isCompatible) {
				createRequiredPort(context, (ComponentType) targetElt.getModel(), getModel());
			} else {
				throw new OperationCanceledException();
			}
		} else {

			// While dragging, the system cursor differs over a compatible and an incompatible
			// element, and it is reset to the default over empty space.
			Cursor cursor = targetElt != null ? context.getResources().getSystemCursor(isCompatible ? 21 : 20) : null;
			context.getControl().setCursor(cursor);
		}
	}
	
	protected void createRequiredPort(EditingContext context, ComponentType ct, PortInterface pi) {		
		// The base name is "rP" plus the interface's short name, so an interface named Speed
		// yields the base "rPSpeed", which computePortPrototypeShortName turns into the name used
		// for the port.
		String shortName = DiagramUtils.eINSTANCE.computePortPrototypeShortName(ct, "rP" + pi.getShortName()); //$NON-NLS-1$
		RPortPrototype newRPort = Autosar21Factory.eINSTANCE.createRPortPrototype();
		
		// The port is bound to the component type and to this interface before it is added to the
		// type's ports list.
		newRPort.setComponentType(ct);
		newRPort.setRequiredInterface(pi);
		newRPort.setShortName(shortName);
		ct.getPorts().add(newRPort);
	}
	
	public void getAllCompatibleObjects(List<Displayable> feedbacks, EditingContext context) {
		Diagram diagram = context.getDiagram();
		for (Element ele : diagram.getElements()) {
			if (!(ele instanceof ComponentTypeElement) || !((ComponentTypeElement) ele).isVisible()) {
				continue;
			}
			final GreenSquareFeedback greenSquareFeedback = new GreenSquareFeedback((ComponentTypeElement) ele);
			
			// Each green square is invalidated so that it gets painted at once.
			context.invalidate(greenSquareFeedback);
			feedbacks.add(greenSquareFeedback);
		}

	}


	public List<ConnectorElement> getConnectionElements() {
		return connectionsElements;
	}
	
	public boolean toolTipRequest(float[] point, EditingContext context) {
		// The balloon lists the interface kind, short name and label, then every linked port from
		// the connectors and from the composition; "<null>" replaces an empty list. It always
		// returns true.
		String tooltip = "";
		if (model != null) {
			tooltip = model.eClass().getName() + ": " + model.getShortName() + " ["+UiUtil.getText(model)+"]\n";		
		}
		
		tooltip = tooltip + "Linked Ports: \n";
		String linkedPorts = "";
		for (ConnectorElement con : getConnectionElements()) {
			// Each connector's source model is cast to PortPrototype for its short name and
			// qualified name.
			PortPrototype portprototype = (PortPrototype) (con.getSource().getModel());
			if (portprototype != null) {
				linkedPorts = linkedPorts + "\t" + portprototype.getShortName() + " [" + AutosarURIFactory.getAbsoluteQualifiedName(portprototype) + ']' + '\n';
			}
		}
		for (PortPrototype portprototype : DiagramUtils.eINSTANCE.findLinkedPortsFromComposition(getModel())) {
			if (portprototype != null) {
				linkedPorts = linkedPorts + "\t" + portprototype.getShortName() + " [" + AutosarURIFactory.getAbsoluteQualifiedName(portprototype) + ']' + '\n';
			}
		}

		tooltip = tooltip + ("".equals(linkedPorts) ? "<null>" : linkedPorts);

		context.showBalloon(tooltip);

		return true;
	}
	public void display(GC gc, DisplayingContext context) {
		if (isVisible()) {
			final Font oldFont = gc.getFont();
			if (properties.getFontData() != null) {
				gc.setFont(context.getResources().getFont(properties.getFontData()));
			}
			final String elementName = getText();
			if (properties.getBgColor() != null) {
				gc.setBackground(context.getResources().getColor(properties.getBgColor()));
			}
			// The border is drawn in the foreground colour; a configured text colour replaces it
			// only after the border is drawn.
			gc.setForeground(context.getResources().getColor(getForeGrColor()));
			
			DrawingKit.drawRoundRectangle(gc, this.getRectangle(), 10, 10, false);

			if (properties.getTextColor() != null) {
				gc.setForeground(context.getResources().getColor(properties.getTextColor()));
			}
			gc.setAntialias(1);
			
			// image
			if (this.image == null) {
				// The icon is looked up once and cached in the field for later paints.
				this.image = getImage(context);
			}
			if (image != null) {
				gc.drawImage(image, (int) getRectangle()[2] - 20, (int) getRectangle()[1] + 4);
			}
			
			// for null model element
			if (model == null) {
				// An element whose model is null shows its "<null>" name in red.
				gc.setForeground(context.getResources().getColor(new RGB(255, 0, 0)));
			}
			
			// The text height is kept for getTextRectangle, so before the first paint that
			// rectangle has a height of 0.
			this.heightText = gc.textExtent(elementName).y;
			// 24 units are kept free for the icon at the right, so a 120-wide element leaves 96
			// for the name, which is shortened to fit.
			final float max_width = getRectangle()[2] - getRectangle()[0] - 24f;
			final String elementName2 = Utils.getDisplayText(gc, elementName, max_width);
			String[] texts = new String[1];
			texts[0] = elementName2;
			ABTextDrawingKit.drawText(gc, texts, (int) getRectangle()[0] + 4, (int) getRectangle()[1] + 4, new Rectangle((int) getPoints()[0], (int) getPoints()[1], (int)(getPoints()[2] - getPoints()[0]), (int)(getPoints()[3] - getPoints()[1])), context.getResources(), getProperties(), 5, -1, true);
			
			gc.setFont(oldFont);
		}
	}


	public RGB getForeGrColor() {
		if (this.foreGrColor == null) {
			// The colour is read from the preferences on first use and cached; setForeGrColor
			// overrides it.
			this.foreGrColor = PreferenceValueUtils.eINSTANCE.getForeGrColor(model);
		}
		return foreGrColor;
	}

	public void setForeGrColor(RGB foreGrColor) {
		this.foreGrColor = foreGrColor;
	}

	@Override
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		// The bounds grow the rectangle by 2 so the border stroke is included in repaints.
		Geometry.copyPoints(getRectangle(), boundingRectangle);
		Geometry.expandRectangle(boundingRectangle, 2, 2);
	}

	@Override
	public float[] getRectangle() {
		return this.rectangle;
	}

	public SElement createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSElement();
	}

	public List<String> getModelDescription() {
		return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(model));
	}

	public float[] getPoints() {
		// The same array is returned as by getRectangle, not a copy, so callers that write into it
		// change this element directly.
		return rectangle;
	}

	public Image getImage(DisplayingContext context) {
		// The icon depends on the interface kind; any other kind falls back to the label
		// provider's image for the model.
		if (this.model instanceof ClientServerInterface) {
			return context.getResources().getImage("/icons/ClientServerInterface.gif");
		}
		if (this.model instanceof SenderReceiverInterface) {
			return context.getResources().getImage("/icons/SenderReceiverInterface.gif");
		}
		if (this.model instanceof CalprmInterface) {
			return context.getResources().getImage("/icons/CalprmInterface.gif");
		}
		return getImage();
	}

	public Image getImage() {
		return (new BasicExplorerLabelProvider()).getImage(getModel());
	}

	public void refreshDisplay(SElement element) {
		// Rectangle, visibility, background colour, the "text.color" property and the text
		// settings are read from the stored element; updateAdminData writes the same fields back.
		this.rectangle = Utils.readPosition(element.getLocation());
		this.visible = element.isVisible();
		properties.setBkColor(Utils.RGBOfString(element.getColor()));
		properties.setTextColor(Utils.RGBOfString(Utils.getProperty(element, "text.color")));
		properties.refreshDisplay_Text(element);
	}

	public void updateAdminData(SElement element) {
		element.setLocation(Utils.writePosition(this.rectangle));
		element.setVisible(this.visible);
		element.setColor(Utils.stringOfRGB(properties.getBgColor()));
		Utils.setProperty(element, "text.color", Utils.stringOfRGB(properties.getTextColor()));
		properties.updateAdminData_Text(element);
	}

	@Override
	public ABElementProperties getDefaultProperties() {
		String text = getModel().getClass().getSimpleName();
		// The last four characters of the runtime class name are dropped, so a class named FooImpl
		// yields the label "Foo elements".
		text = text.substring(0, text.length() - 4) + " elements";
		ABElementProperties abp = new ABElementProperties(text, true, PreferenceValueUtils.eINSTANCE.getBkColor(this.model), 
				PreferenceValueUtils.eINSTANCE.getFontData(this.model), PreferenceValueUtils.eINSTANCE.getTextColor(this.model));
		return abp;
	}

	public void setPoints(float[] point) {
		this.rectangle = point;
	}

	public ABElementProperties getContainerProperties() {
		// The shared font style is set to 0 only long enough to clone the properties, then
		// restored, so the caller gets a copy with style 0 while this element keeps its own style.
		final int oldStyle = getProperties().getFontData().getStyle();
		getProperties().getFontData().setStyle(0);
		final ABElementProperties contentProperties = getProperties().clone();
		getProperties().getFontData().setStyle(oldStyle);
		return contentProperties;
	}

	@Override
	public ContainerElement getParent() {
		// A port interface element is top level and has no parent container.
		return null;
	}
	
	public int getDefaultTitleHeight() {
		return PreferenceValueUtils.eINSTANCE.getTitleHeight(this.getModel());
	}

	/**
	 * Add extra height if font size be changed.
	 * 
	 * @param editingContext
	 */
	public float updateSizeRegardingFontSizeChange(EditingContext editingContext) {
		// The title height is the larger of the text height plus 4 and 20: text 14 high gives 20,
		// text 22 high gives 26. This value is returned; sub-containers are shifted only when
		// there are any.
		float adjust_y = 0f;
		GC gc = editingContext.getServiceGc();
		if (this.properties.getFontData() != null) {
			gc.setFont(editingContext.getResources().getFont(this.properties.getFontData()));
		}
		final float textHeight = gc.textExtent(this.getText()).y;
		if (subContainerElements.size() > 0) {
			editingContext.invalidate(this);
			// extra height compare with title
			final float oldDistance_y = subContainerElements.get(0).getRectangle()[1] - rectangle[1];
			if ((textHeight + 4) > 20f) {
				adjust_y = textHeight + 4f - oldDistance_y;
			} else {
				adjust_y = 20f - oldDistance_y;
			}
			
			// is there any space below latest subcontainer guide line
			float old_bottomIndent = rectangle[3] - subContainerElements.get(subContainerElements.size()-1).getRectangle()[3];
			
			for (final SubElement sub : this.subContainerElements) {
				editingContext.invalidate(sub);
				// Only the top y value at index 1 of each sub-container and of each of its
				// children is increased, and each is marked as touched.
				sub.getPoints()[1] = sub.getPoints()[1] + adjust_y;
				editingContext.getTouchedElements().add(sub);
				// also adjust children of subcontainer
				for (final SubElement child : sub.getChildren()) {
					child.getPoints()[1] = child.getPoints()[1] + adjust_y;
					editingContext.getTouchedElements().add(child);
				}
			}
			rectangle[3] = subContainerElements.get(subContainerElements.size()-1).getRectangle()[3] + old_bottomIndent;
			
			for (ConnectorElement con : getConnectionElements()) {
				float[] polyline = con.getPolyline();
				final int numPoints = Geometry.numPoints(polyline);
				final float[] pie_point = Geometry.getPoint(polyline, numPoints - 1);
				// A connector end is left alone when it lies on the top or bottom edge, or on the
				// left or right edge between them; any other end is moved to the bottom edge and
				// re-routed with a minimum exit of 30.
				if (pie_point[1] != rectangle[1] && pie_point[1] != rectangle[3] && !(pie_point[1] > rectangle[1] && pie_point[1] < rectangle[3] && (pie_point[0] == rectangle[0] || pie_point[0] == rectangle[2]))) {
					editingContext.invalidate(con);
					pie_point[1] = rectangle[3];
					float impactedRect[] = new float[4];
					Geometry.setNullRectangle(impactedRect);
					if (editingContext.getDiagram() instanceof ComponentTypeDiagram21) {
						// The diagram's own adjustOneEnd is used when the diagram is a
						// ComponentTypeDiagram21, the generic Manhattan version otherwise.
						con.setPolyline(((ComponentTypeDiagram21) editingContext.getDiagram()).adjustOneEnd(polyline, pie_point, rectangle, 30f, false, impactedRect));
					} else {
						con.setPolyline(Manhattan.adjustOneEnd(polyline, pie_point, rectangle, 30f, false, impactedRect));
					}
					editingContext.invalidate(con);
					editingContext.getTouchedElements().add(con);
				}
			}
			
			((DiagramController) editingContext).updateSelectionFeedback();
		}
		editingContext.invalidate(this);
		if ((textHeight + 4) > 20f) {
			return textHeight + 4f;
		} else {
			return 20f;
		}
	}

	public String getTextEditActionName() {
		return "Edit ShortName";
	}

	public ValueValidator<String> getTextValidator() {
		return DiagramUtils.eINSTANCE.getIdentifiable21ShortNameValidator(model);
	}

	public void setText(String text) {
		if (model != null) {
			model.setShortName(text);
		}
	}

	public String getText() {
		String elementName = "<null>";
		if (model != null) {
			elementName = model.getShortName();
		}
		return elementName;
	}

	public float[] getTextRectangle() {
		// The text area is inset by 4 at top and left, stops 22 before the right edge, and is
		// 11/10 of the text height in integer arithmetic: a height of 15 gives 16.
		return new float[]{getRectangle()[0] + 4f, getRectangle()[1] + 4f, getRectangle()[2] - 22f, getRectangle()[1] + 4f + 11 * heightText / 10};
	}

	@Override
	public boolean performDrop(ABElement<?> element, boolean cut, ABDiagramEditor editor, float[] newTopLeftPos) {
		
		if (element instanceof SubElement) {
			ContainerElement elementParent = ((SubElement) element).getParent();
			// A dropped sub element must come from a sub-container; otherwise an error is shown
			// and the drop is cancelled.
			if (elementParent == null || !(elementParent instanceof SubElement)) {
				new DialogToolkit() {}.error("Internal error, operation will be canceled!");
				throw new OperationCanceledException();
			}

			// find the subcontainer with the same name to insert element
			SubElement subContainer = findTheSameSubContainer(elementParent);

			// create new subcontainer if not exist
			if (subContainer == null) {
				ComponentTypeDiagram21 diagram = (ComponentTypeDiagram21) editor.getABDiagram();
				SubElement formerElement = null;
				if (subContainerElements.size() != 0) {
					formerElement = subContainerElements.get(subContainerElements.size() - 1);
				}
				// A new sub-container is placed from the last existing one, or from none when this
				// element has no sub-container yet, and is queued for addition to the diagram.
				float[] containerPoint = diagram.computeSubElementPoint(this, formerElement);
				subContainer = new SubElement(null, elementParent, ((SubElement) elementParent).getText(), true);
				
				subContainer.setPoints(containerPoint);
				getSubContainerElements().add(subContainer);
				
				diagram.addElementToAdd(subContainer);
			}
			// latest element in same subcontainer, if exist
			int childrenSize = subContainer.getChildren().size();
			if (childrenSize == 0) {
				newTopLeftPos[0] = subContainer.getPoints()[0];
				// The first child goes 8 below the sub-container's top plus half the element's
				// points[3]; a top of 100 and points[3] of 20 give 118.
				newTopLeftPos[1] = subContainer.getPoints()[1] + 8.0f + (element.getPoints()[3]) / 2.0f;
			} else {
				SubElement lastElement = (SubElement) subContainer.getChildren().get(childrenSize - 1);
				newTopLeftPos[0] = subContainer.getPoints()[0];
				// Later children stack below the last one: its y plus half its points[3] plus half
				// the new element's points[3].
				newTopLeftPos[1] = lastElement.getPoints()[1] + lastElement.getPoints()[3] / 2.0f + (element.getPoints()[3]) / 2.0f;
			}
		}
		// newTopLeftPos is filled in place before the inherited drop uses it.
		return super.performDrop(element, cut, editor, newTopLeftPos);
	}
	

	private SubElement findTheSameSubContainer(ContainerElement containerToFind) {
		// find the subcontainer with the same name
		SubElement subContainer = null;
		for (SubElement container : getSubContainerElements()) {
			String title = container.getText();
			// Sub-containers are matched by equal title, the first match wins, and a null title
			// never matches.
			if (title != null && title.equals(((SubElement) containerToFind).getText())) {
				subContainer = container;
				break;
			}
		}
		return subContainer;
	}
	
	protected void addElementToDiagram(ABDiagram diagram, ABElement<?> element, EObject eObject, float[] newPos) {
		
		element.setModel(eObject);
		// The old points are cloned before setPosition so the element's original value at index 3
		// is still known afterwards.
		float[] oldPoint = (float[]) element.getPoints().clone();
		Utils.setPosition(element, newPos);
		
		if (element instanceof SubElement) {
			
			// find the subcontainer with the same name
			SubElement subContainer = findTheSameSubContainer(((SubElement) element).getParent());
			
			if (subContainer == null) {
				// Without a matching sub-container the element is not queued for the diagram at
				// all.
				return;
			}
			
			float[] containerPoints = subContainer.getPoints();
			// The element keeps its new x and y, spans to the sub-container's right side and keeps
			// its old index 3 value, by which the sub-container is then grown.
			element.setPoints(new float[] {element.getPoints()[0], element.getPoints()[1],
					containerPoints[2], oldPoint[3]});				
			containerPoints[3] = containerPoints[3] + oldPoint[3];
			subContainer.setPoints(containerPoints);
			
			// If the grown sub-container comes within 10 of this element's bottom, the bottom is
			// pushed down to keep that 10-unit margin and this element is queued for update.
			if (subContainer.getRectangle()[3] + 10f > rectangle[3]) {
				rectangle[3] = subContainer.getRectangle()[3] + 10f;
				diagram.addElementToUpdate(this);
			}
			
			diagram.addElementToAdd(subContainer);
		}
		
		diagram.addElementToAdd(element);
	}

}
