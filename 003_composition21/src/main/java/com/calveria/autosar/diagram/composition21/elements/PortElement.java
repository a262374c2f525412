/*
 * Represents one port prototype on a component box in a composition diagram. It draws an icon
 * chosen from the port kind, interface kind, service flag and side, plus an optional name label,
 * and handles hit testing, the tooltip and saving its state to an SPort. Each drag gesture either
 * slides the port along the parent component's border, re-routing attached connectors, or draws a
 * feedback line that marks compatible ports and, on drop, adds an assembly or delegation connector
 * to the model. Move steps start at 1 and end at -1. The point array, the connector list and the
 * samekindCon/updateConnection flags are shared state; feedbacks and compatibleElements only hold
 * data during one connector drag.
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
import autosar21.swcomponent.composition.AssemblyConnectorPrototype;
import autosar21.swcomponent.composition.ComponentPrototype;
import autosar21.swcomponent.composition.CompositionType;
import autosar21.swcomponent.composition.ConnectorPrototype;
import autosar21.swcomponent.composition.DelegationConnectorPrototype;
import autosar21.swcomponent.composition.instanceref.AssemblyConnectorPrototypeProvider;
import autosar21.swcomponent.composition.instanceref.AssemblyConnectorPrototypeRequester;
import autosar21.swcomponent.composition.instanceref.DelegationConnectorPrototypeInnerPort;
import autosar21.swcomponent.measurementandcalibration.characteristic.CalprmInterface;
import autosar21.swcomponent.portinterface.PortInterface;
import autosar21.swcomponent.portinterface.SenderReceiverInterface;
import autosar21.util.Autosar21Factory;

import com.calveria.ab.aat21.ui.extendedapi.swcomponent.PPortPrototype_ExtendedApi;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.RPortPrototype_ExtendedApi;
import com.calveria.ab.aat21.ui.mainBrowser.software.CompositionTypeAssemblyConnectionsCategory;
import com.calveria.ab.aat21.ui.mainBrowser.software.CompositionTypeDelegationConnectionsCategory;
import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common21.utils.IdentifiableUtil21;
import com.calveria.ab.common21.utils.InterfaceCompatibility;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.ConnectorHighlight;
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
import com.calveria.swt.geometry.Manhattan;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.artop.ecl.emf.util.WorkspaceEditingDomainUtil;
import org.artop.ecl.emf.util.WorkspaceTransactionUtil;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;

/**
 * Most branches treat model as either a PPortPrototype or an RPortPrototype and cast to
 * RPortPrototype in the else branch. Both model references and the point array must be set before
 * any geometry or display method runs.
 */
public class PortElement extends ABElement<SPort> implements Element, ConnectorPointElement
{
	/**
	 * The component element owning this port.
	 */
	protected final ComponentElement parentElement;

	/**
	 * The PortPrototype associated to this element.
	 */
	protected PortPrototype model;

	/**
	 * The ComponentPrototype associated this element.
	 */
	protected ComponentPrototype model2;

	/** Position of the center */
	private float[] point;

	/** The connectors attached. */
	private final List<ConnectorElement> connectionsElements = new ArrayList<>();

	/**
	 * When true, getBounds and display include the short name drawn 10 units outward from the port
	 * centre; it is saved as the "label.visible" property.
	 */
	private boolean labelVisible;
	/**
	 * Null outside a connector drag. dragConnector reads null as "first drag step".
	 * initializeFeedbackLine fills it with the dashed line plus one green square per compatible
	 * element, and the drop step sets it back to null.
	 */
	private List<Displayable> feedbacks = null;

	/**
	 * Cached on the first display call with the generic rport or pport icon; display's
	 * interface-specific icon goes into a local variable of the same name, so this field never
	 * holds it.
	 */
	private Image image = null;
	/**
	 * Drop targets for the current connector drag (PortElement or InOutElement), filled by
	 * getAllCompatiblePorts and cleared on drop.
	 */
	List<ABElement<?>> compatibleElements = new ArrayList<>();

	/**
	 * True while all attached connectors are of one kind, assembly or delegation.
	 * getConnectionPoint and recheckAllConnections flip it, and every flip also sets
	 * updateConnection.
	 */
	private boolean samekindCon = true;
	/**
	 * Raised here whenever samekindCon changes; this class only lowers it through
	 * setUpdateConnection.
	 */
	private boolean updateConnection = false;
	/**
	 * Decides what the rest of a gesture does: reset at step 1, and once set, every later step
	 * only drags the connector.
	 */
	private boolean draggingConnector;

	/**
	 * Port centre saved at step 1 so the port can be put back when the gesture turns into a
	 * connector drag after earlier steps have already slid it.
	 */
	private float[] oldPoint;

	/**
	 * Null until display has run at least once.
	 */
	public Image getImage()
	{
		return image;
	}

	/**
	 * Properties are built only after model is assigned, because getDefaultProperties picks its
	 * label text from the port kind. point stays null until setPoints or refreshDisplay supplies
	 * it.
	 */
	public PortElement(ComponentElement parentElement, PortPrototype portPrototype, ComponentPrototype model2)
	{
		this.parentElement = parentElement;
		this.model = portPrototype;
		this.model2 = model2;
		properties = getDefaultProperties();
	}

	@Override
	public PortPrototype getModel()
	{
		return model;
	}

	@Override
	public void setUpdateConnection(boolean isUpdateConnection)
	{
		updateConnection = isUpdateConnection;
	}

	@Override
	public boolean isUpdateConnection()
	{
		return updateConnection;
	}

	/**
	 * Returns the ComponentPrototype owning the port.
	 */
	@Override
	public ComponentPrototype getModel2()
	{
		return model2;
	}

	/**
	 * Get bounding rectangle of this element, including its label when visible.
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context)
	{
		// Starts from the 16x16 port square, merges the label rectangle when shown, then grows 4
		// units per side. Example with no label, port at (100,50): [92,42,108,58] becomes
		// [88,38,112,62].
		computePortRectangle(boundingRectangle);
		if (labelVisible)
		{
		float[] resultRect = new float[4];
		int direction = getDirection();
		// The label is anchored 10 units outward along the port's side and aligned in the opposite
		// direction, so the text extends away from the anchor.
		float x = point[0] + 10 * Geometry.xDelta(direction);
		// This is because ConnectorElement is in the center of PortElement, and there is no lable for it,
		// decrease the lable seat here.
		float dy = 0;
		// Because dy is subtracted from y, a connected port with direction 0 moves its label 8
		// units toward smaller y, and with direction 4 toward larger y. The same offsets are
		// repeated in display, so both methods must change together.
		if ((direction == 0) && (!getConnectionsElements().isEmpty()))
			dy = 8;
		if ((direction == 4) && (!getConnectionsElements().isEmpty()))
			dy = -8;
		float y = point[1] + 10 * Geometry.yDelta(direction) - dy;

		// The shared service GC is measured with the label font and then given back its old font,
		// so callers see no change in GC state.
		GC gc = context.getServiceGc();
		Font oldFont = gc.getFont();
		if (properties.getFontData() != null)
			gc.setFont(context.getResources().getFont(properties.getFontData()));
		DrawingKit.getStringAlignedRectangle(gc, model.getShortName(), x, y, Geometry.oppositeDirection(direction), resultRect);
		gc.setFont(oldFont);
		Geometry.rectangleMergeWithRectangle(boundingRectangle, resultRect);
		}
		Geometry.expandRectangle(boundingRectangle, 4, 4);
	}

	/**
	 * Display this element.
	 */
	public void display(GC gc, DisplayingContext context)
	{
		// Icon selection is lazy because resources come from the display context, which the
		// constructor does not have.
		if (image == null)
		{
			if (model instanceof RPortPrototype)
				image = context.getResources().getImage("/icons/status/rport.gif");
			else if (model instanceof PPortPrototype)
				image = context.getResources().getImage("/icons/status/pport.gif");
		}
		// A port whose parent component is highlighted is drawn even when hidden, at alpha 100.
		if (isVisible() || isHighlight())
		{
			if (!isVisible() && isHighlight())
				gc.setAlpha(100); // Semi transparent
			if (labelVisible)
			{
				// The label is suppressed if any attached connector reports isTargetSplit; the
				// flag is ORed across all connectors.
				boolean split = false;
				for (ConnectorElement element : getConnectionsElements())
				{
					split |= element.isTargetSplit();
				}
				if (!split)
				{
					int direction = getDirection();
					float x = point[0] + 10 * Geometry.xDelta(direction);
					// This is because ConnectorElement is in the center of PortElement, and there is no lable for it,
					// decrease the lable seat here.
					float dy = 0;
					if ((direction == 0) && (!getConnectionsElements().isEmpty()))
						dy = 8;
					if ((direction == 4) && (!getConnectionsElements().isEmpty()))
						dy = -8;
					float y = point[1] + 10 * Geometry.yDelta(direction) - dy;
					String[] texts =
					{ model.getShortName() };
					ABTextDrawingKit.drawText(gc, texts, (int) x, (int) y, null, context.getResources(), properties, Geometry.oppositeDirection(direction), -1, false);
				}
			}
			float[] constraintRectangle = constraintRectangle();
			// The side of the component rectangle the port lies on becomes the numeric suffix of
			// the icon file name.
			int positionOfPointRelativeToPoint = Geometry.positionOfPointRelativeToRectangle(getPoints(), constraintRectangle);
			gc.setBackground(context.getResources().getSystemColor(2));
			Image image = null;
			if (model instanceof RPortPrototype)
			{
				RPortPrototype rPortPrototype = (RPortPrototype) model;
				PortInterface requiredInterface = rPortPrototype.getRequiredInterface();
				// An unresolved required interface is drawn as a rounded rectangle with a "?"
				// mark. The early return also skips the unconnected-port outline below.
				if (!Utils.isValid(requiredInterface))
				{
					gc.setForeground(context.getResources().getSystemColor(3));
					gc.setBackground(context.getResources().getSystemColor(3));
					float[] rectangle = getRectangle();
					DrawingKit.drawRoundRectangle(gc, rectangle, 5, 5, false);
					gc.setForeground(context.getResources().getSystemColor(1));
					gc.setFont(context.getResources().getFont(MySwtResources.UNRESOLVED_MARK_FONT));
					DrawingKit.drawStringAligned(gc, "?", point[0], point[1], -1);
					return;
				}
				else
				{
					if (requiredInterface instanceof CalprmInterface)
					{
						image = context.getResources().getImage("/icons/portCalp_" + getDirection() + ".gif");
						DrawingKit.drawImageAligned(gc, image, getPoints()[0], getPoints()[1], -1);
					}
					else
					{
						// A missing isService value is written as false in a model transaction
						// before the next line unboxes it, so drawing can change the model once
						// per interface.
						if (requiredInterface.getIsService() == null)
							setDefaultValue(requiredInterface);
						if (requiredInterface.getIsService())
						{
							if (requiredInterface instanceof SenderReceiverInterface)
							{
								image = context.getResources().getImage("/icons/portSRIisService_" + positionOfPointRelativeToPoint + ".gif");
								DrawingKit.drawImageAligned(gc, image, getPoints()[0], getPoints()[1], -1);
							}
							else
							{
								image = context.getResources().getImage("/icons/rportCSIisService_" + positionOfPointRelativeToPoint + ".gif");
								DrawingKit.drawImageAligned(gc, image, getPoints()[0], getPoints()[1], -1);
							}
						}
						else
						{
							if (requiredInterface instanceof SenderReceiverInterface)
							{
								image = context.getResources().getImage("/icons/portSRI_" + positionOfPointRelativeToPoint + ".gif");
								DrawingKit.drawImageAligned(gc, image, getPoints()[0], getPoints()[1], -1);
							}
							else
							{
								image = context.getResources().getImage("/icons/rportCSI_" + positionOfPointRelativeToPoint + ".gif");
								DrawingKit.drawImageAligned(gc, image, getPoints()[0], getPoints()[1], -1);
							}
						}
					}
				}
			}
			else if (model instanceof PPortPrototype)
			{
				// Provided ports use the opposite side for their sender-receiver and calibration
				// icons. Their client-server icons have no side suffix.
				positionOfPointRelativeToPoint = Geometry.oppositeDirection(positionOfPointRelativeToPoint);
				PPortPrototype pPortPrototype = (PPortPrototype) model;
				PortInterface providedInterface = pPortPrototype.getProvidedInterface();
				if (!Utils.isValid(providedInterface))
				{
					gc.setForeground(context.getResources().getSystemColor(3));
					gc.setBackground(context.getResources().getSystemColor(3));
					float[] rectangle = getRectangle();
					DrawingKit.drawRoundRectangle(gc, rectangle, 5, 5, false);
					gc.setForeground(context.getResources().getSystemColor(1));
					gc.setFont(context.getResources().getFont(MySwtResources.UNRESOLVED_MARK_FONT));
					DrawingKit.drawStringAligned(gc, "?", point[0], point[1], -1);
					return;
				}
				else
				{
					if (providedInterface instanceof CalprmInterface)
					{
						image = context.getResources().getImage("/icons/portCalp_" + positionOfPointRelativeToPoint + ".gif");
						DrawingKit.drawImageAligned(gc, image, getPoints()[0], getPoints()[1], -1);
					}
					else
					{
						if (providedInterface.getIsService() == null)
							setDefaultValue(providedInterface);
						if (providedInterface.getIsService())
						{
							if (providedInterface instanceof SenderReceiverInterface)
							{
								image = context.getResources().getImage("/icons/portSRIisService_" + positionOfPointRelativeToPoint + ".gif");
								DrawingKit.drawImageAligned(gc, image, getPoints()[0], getPoints()[1], -1);
							}
							else
							{
								image = context.getResources().getImage("/icons/pportCSIisService.gif");
								DrawingKit.drawImageAligned(gc, image, getPoints()[0], getPoints()[1], -1);
							}
						}
						else
						{
							if (providedInterface instanceof SenderReceiverInterface)
							{
								image = context.getResources().getImage("/icons/portSRI_" + positionOfPointRelativeToPoint + ".gif");
								DrawingKit.drawImageAligned(gc, image, getPoints()[0], getPoints()[1], -1);
							}
							else
							{
								image = context.getResources().getImage("/icons/pportCSI.gif");
								DrawingKit.drawImageAligned(gc, image, getPoints()[0], getPoints()[1], -1);
							}
						}
					}
				}
			}
			// An unconnected port gets a 2-unit-wide rounded outline around its 16x16 square.
			if (getConnectionsElements().isEmpty())
			{
				gc.setForeground(context.getResources().getSystemColor(3));
				gc.setLineWidth(2);
				DrawingKit.drawRoundRectangle(gc, getRectangle(), 5, 5, true);
			}
		}
	}

	/**
	 * Runs setIsService(false) as an AbstractEMFOperation through the workspace operation history
	 * of the interface's editing domain, so the write happens inside a transaction. canUndo
	 * returns false, so this default is not offered as an undo step. An ExecutionException is
	 * ignored.
	 */
	private void setDefaultValue(PortInterface portInterface)
	{
		TransactionalEditingDomain editingDomain = WorkspaceEditingDomainUtil.getEditingDomain(portInterface);
		AbstractEMFOperation operation = new AbstractEMFOperation(editingDomain, "setIsService", WorkspaceTransactionUtil.getDefaultTransactionOptions())
		{
			@Override
			protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
			{
				portInterface.setIsService(false);
				return Status.OK_STATUS;
			}

			@Override
			public boolean canUndo()
			{
				return false;
			}
		};

		try
		{
			WorkspaceTransactionUtil.getOperationHistory(editingDomain).execute(operation, new NullProgressMonitor(), null);
		}
		catch (ExecutionException e)
		{
		}
	}

	/**
	 * Returns the direction of this port relative to the center of the given rectangle.
	 */
	public int getDirectionPortElement(float[] points)
	{
		// Compares the port centre with the centre of a rectangle given as [x1,y1,x2,y2]. For
		// [0,0,100,60] the reference point is (50,30). movePort calls this before and after a move
		// to detect that the port changed sides.
		return Geometry.positionOfPointRelativeToPoint(getPoints()[0], getPoints()[1], (points[0] + points[2]) / 2, (points[1] + points[3]) / 2);
	}

	/**
	 * Indicates if we hit this element. Return true if the detection rectangle or point are on the element. The detection point is null when a rectangle is used.
	 * 
	 * @param detectionPoint
	 *            point to test, or null
	 * @param detectionRectangle
	 *            rectangle to test when no point is given
	 * @param context
	 *            the editing context
	 * @return true if yes
	 */
	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context)
	{
		// Hidden ports never hit. A point must fall inside the 16x16 square, whereas a selection
		// rectangle only needs to contain the port centre.
		if (isVisible())
		{
			if (detectionPoint != null)
				return Geometry.rectangleContainsPoint(getRectangle(), detectionPoint);
			return Geometry.rectangleContainsPoint(detectionRectangle, getPoints());

		}
		return false;
	}

	/**
	 * Get the selection feedback for this element and add it to the given list.
	 * 
	 * @param result
	 *            not null list of displayable elements
	 */
	public void getSelectionFeedback(List<Displayable> result, EditingContext context)
	{
		// Handles get index -1. The raw List cast lets Handle objects go into the Displayable
		// list. Each visible, non-split attached connector is also highlighted in its own colour.
		List<Handle> simpleHandles = ABSimpleHandle.createRectangleHandles(this, getRectangle(), true, false);
		for (Handle handle : simpleHandles)
		{
			handle.setIndex(-1);
			((List) result).add(handle);
		}
		for (ConnectorElement connector : getConnectionsElements())
		{
			if (!connector.isTargetSplit() && connector.isVisible())
				result.add(new ConnectorHighlight(connector.getPolyline(), connector.getColor()));
		}
	}

	/**
	 * Collects the visible elements this port can be connected to and adds a feedback for each of them.
	 */
	private void getAllCompatiblePorts(EditingContext context)
	{
		// Must run after feedbacks has been created, because every match adds a
		// GreenSquareFeedback to it. A provided port looks for requester ports and a required port
		// for provider ports; then both kinds add the composition's outer ports as InOutElements.
		// Only elements found in the diagram and visible count as drop targets.
		Diagram diagram = context.getDiagram();
		if (getModel() instanceof PPortPrototype)
		{
			List<Object[]> requesterPortRange = InterfaceCompatibility.requesterPortRange((CompositionType) diagram.getModel(), getModel2(), (PPortPrototype) getModel(), null, false, false);
			for (Object[] obj : requesterPortRange)
			{
				// The range entries are passed to findElement in reversed order, element [1] first
				// and element [0] second.
				PortElement element = (PortElement) diagram.findElement(PortElement.class, obj[1], obj[0]);
				if (element != null && element.isVisible())
				{
					compatibleElements.add(element);
					GreenSquareFeedback greenSquareFeedback = new GreenSquareFeedback(element);
					feedbacks.add(greenSquareFeedback);
					context.invalidate(greenSquareFeedback);
				}
			}
		}
		else
		{
			List<Object[]> providerPorts = InterfaceCompatibility.providerPortRange((CompositionType) diagram.getModel(), getModel2(), (RPortPrototype) getModel(), null, false, false);
			for (Object[] obj : providerPorts)
			{
				PortElement element = (PortElement) diagram.findElement(PortElement.class, obj[1], obj[0]);
				if (element != null && element.isVisible())
				{
					compatibleElements.add(element);
					GreenSquareFeedback greenSquareFeedback = new GreenSquareFeedback(element);
					feedbacks.add(greenSquareFeedback);
					context.invalidate(greenSquareFeedback);
				}
			}
		}
		List<PortPrototype> outerPortRange = InterfaceCompatibility.outerPortRange((CompositionType) diagram.getModel(), getModel(), getModel2(), false);
		for (PortPrototype portPrototype : outerPortRange)
		{
			InOutElement element = (InOutElement) diagram.findElement(InOutElement.class, portPrototype);
			if (element != null && element.isVisible())
			{
				compatibleElements.add(element);
				GreenSquareFeedback greenSquareFeedback = new GreenSquareFeedback(element);
				feedbacks.add(greenSquareFeedback);
				context.invalidate(greenSquareFeedback);
			}
		}
	}

	/**
	 * Moves the port along its component, or, when the port alone is dragged far enough or with the modifier key, drags a new connector from it.
	 */
	public void move(Handle handle, float[] newPoint, int step, EditingContext context)
	{
		// Called once per drag step. Whatever branch runs, the area the port left and its new
		// bounds, grown by 5 units, are repainted at the end.
		CompositionDiagram21 diagram = (CompositionDiagram21) context.getDiagram();

		float[] impactedRect = new float[4];
		Geometry.setNullRectangle(impactedRect);
		PortInterface pi = null;
		boolean validInterface = true;
		if (step == 1)
		{
			draggingConnector = false;
			oldPoint = Geometry.copyPoints(point);
		}
		if (model instanceof PPortPrototype)
		{
			pi = ((PPortPrototype) model).getProvidedInterface();
		}
		else
		{
			pi = ((RPortPrototype) model).getRequiredInterface();
		}
		// Only a port with a resolved interface may start a connector drag; otherwise every step
		// just slides the port.
		validInterface = Utils.isValid(pi);
		context.invalidate(this);
		for (ConnectorElement con : getConnectionsElements())
		{
			if (con.isTargetSplit())
				context.invalidate(con);

		}

		if (!draggingConnector)
		{
			// The 50-unit threshold is passed through the inverse view transformation, and squared
			// distances are compared, so a threshold of 50 switches modes once distanceSquared
			// reaches 2500.
			float threshold = Transformation.vectorInverseTransformX(context.getTransformationMatrix(), 50, 0);
			// point is kept projected on the component border by movePort, so sliding along the
			// edge keeps the distance small, and pulling the pointer off the edge starts a
			// connector drag. The drag also needs exactly one selected element, unless modifier
			// bit 0x10000 was held at mouse-down.
			if (validInterface && context.getSelectedElements().size() == 1 && ((context.getLastMouseDownStateMask() & 0x10000) != 0 || Geometry.distanceSquared(point, newPoint) >= threshold * threshold))
			{
				// get starting position back in order to let adjustConnections work well.
				Geometry.copyPoints(oldPoint, point);
				// Re-routes the attached connectors for the restored position and clears the
				// touched elements that earlier slide steps had registered.
				diagram.adjustConnections(getConnectionsElements(), newPoint, step, context, false, impactedRect);
				context.getTouchedElements().clear();
				draggingConnector = true;
			}

			// From here on the port stays at its restored position for the rest of the gesture.
			if (draggingConnector && validInterface)
			{
				dragConnector(step, context);
			}
			else
			{
				movePort(newPoint, context, step, impactedRect);
			}

		}
		else
		{
			dragConnector(step, context);
		}
		float[] bound = new float[4];
		getBounds(bound, context);
		Geometry.rectangleMergeWithRectangle(impactedRect, bound);
		Geometry.expandRectangle(impactedRect, 5, 5);
		context.invalidateRectangle(impactedRect);
	}

	/**
	 * Moves the port to the given point, projected on its component, and adjusts the attached connectors.
	 */
	private void movePort(float[] newPoint, EditingContext context, int step, float[] impactedRect)
	{
		// newPoint is snapped to the grid in place. If the parent component is in the same moving
		// set, the port is not moved on its own.
		CompositionDiagram21 diagram = (CompositionDiagram21) context.getDiagram();
		ComponentElement findElement = (ComponentElement) context.getDiagram().findElement(ComponentElement.class, getModel2());
		context.applyGrid(newPoint);
		if (context.getMovingElements().contains(findElement))
			return;
		ComponentElement componentElement = (ComponentElement) context.getDiagram().findElement(ComponentElement.class, model2);
		int directionPortElementold = getDirectionPortElement(componentElement.getPoints());

		// Before the port moves, the old bounds of split connectors, or of the port itself when
		// nothing is attached, go into impactedRect so the area it leaves is repainted.
		for (ConnectorElement connectionElement : getConnectionsElements())
		{
			if (connectionElement.isTargetSplit())
			{
				connectionElement.getBounds(impactedRect, context);
			}
		}
		if (getConnectionsElements().isEmpty())
		{
			float[] rect = new float[4];
			Geometry.setNullRectangle(rect);
			getBounds(rect, context);
			Geometry.rectangleMergeWithRectangle(impactedRect, rect);
		}
		// The shared point array is overwritten and then projected onto the parent rectangle,
		// which keeps the port on the component border. adjustConnections receives the snapped but
		// unprojected newPoint.
		getPoints()[0] = newPoint[0];
		getPoints()[1] = newPoint[1];
		float[] constraintRectangle = constraintRectangle();
		Geometry.projectPointOnRectangle(getPoints(), constraintRectangle);
		diagram.adjustConnections(getConnectionsElements(), newPoint, step, context, false, impactedRect);

		int directionPortElementnew = getDirectionPortElement(componentElement.getPoints());
		// When the port crosses to another side of the component, each connector gets an extra
		// bend from addsegmentOnConnection, and segments shorter than 10 units are dropped.
		if (directionPortElementnew != directionPortElementold)
		{
			if (!getConnectionsElements().isEmpty())
			{
				int newDirection = directionPortElementnew;
				for (ConnectorElement connectionElement : getConnectionsElements())
				{
					addsegmentOnConnection(connectionElement, newDirection, context, impactedRect);
					connectionElement.setPolyline(Manhattan.discardSmallSegments(connectionElement.getPoints(), 10, impactedRect));
				}
			}
		}
		// Every connector is simplified again and then registered as touched so the controller
		// treats it as changed.
		for (ConnectorElement connectorElement : getConnectionsElements())
		{
			connectorElement.setPolyline(Manhattan.discardSmallSegments(connectorElement.getPoints(), 10, impactedRect));
		}
		if (!getConnectionsElements().isEmpty())
			context.getTouchedElements().addAll(getConnectionsElements());

		if (getConnectionsElements().isEmpty())
		{
			float[] rect = new float[4];
			Geometry.setNullRectangle(rect);
			getBounds(rect, context);
			Geometry.rectangleMergeWithRectangle(impactedRect, rect);
		}

	}

	/**
	 * Looks at the connector's end segment at this port: its first two points if this port is the
	 * start port, otherwise its last two. The segment counts as horizontal (code 0) when its y
	 * values differ by less than 10, else as vertical (code 6). Only if that code is perpendicular
	 * to newDirection is one point inserted, offset 15 units, so the polyline grows by two floats;
	 * otherwise the connector is left as it was.
	 */
	public void addsegmentOnConnection(ConnectorElement connectionElement, int newDirection, EditingContext context, float[] impactedRect)
	{
		boolean start = false;
		float[] p1 =
		{ 0, 0 };
		float[] p2 =
		{ 0, 0 };
		float[] points = connectionElement.getPoints();
		if (connectionElement.getStartPort(context).equals(this))
			start = true;
		if (start)
		{
			p1[0] = points[0];
			p1[1] = points[1];
			p2[0] = points[2];
			p2[1] = points[3];
		}
		else
		{
			p1[0] = points[points.length - 4];
			p1[1] = points[points.length - 3];
			p2[0] = points[points.length - 2];
			p2[1] = points[points.length - 1];
		}
		boolean isHorizontal = false;
		// Example: p1 (100,50) and p2 (160,53) differ by 3 in y, so the segment is horizontal.
		if (Math.abs(p1[1] - p2[1]) < 10)
			isHorizontal = true;
		int direction;
		if (isHorizontal)
		{
			direction = 0;
		}
		else
		{
			direction = 6;
		}
		int delta = 15;
		boolean perpendicularTo = Geometry.isPerpendicularTo(direction, newDirection);
		if (perpendicularTo)
		{
			float[] fs = new float[points.length + 2];
			Geometry.copyPoints(points, fs);
			if (isHorizontal)
			{
				// on se cololle verticalement
				int j = 1;
				if (newDirection == 6)
					j = -1;
				// The loop shifts every point one slot later and writes the carried point,
				// inserting (x0, y0+j*15) after the first point; fs[5] then moves the old second
				// point to the same y. Example: [100,50, 160,50, 160,120] with newDirection 6
				// (j=-1) gives [100,50, 100,35, 160,35, 160,120].
				if (start)
				{
					float pm1 = points[0];
					float pm2 = points[1] + j * delta;
					for (int i = 2; i < fs.length; i += 2)
					{
						float tmp1 = fs[i];
						float tmp2 = fs[i + 1];
						fs[i] = pm1;
						fs[i + 1] = pm2;
						pm1 = tmp1;
						pm2 = tmp2;
					}
					fs[5] = points[1] + j * delta;
				}
				else
				{
					// Mirror of the start case: the inserted point goes just before the last
					// point, and fs[length-5] aligns the old second-to-last point's y. Example:
					// [160,120, 160,50, 100,50] with newDirection 6 gives [160,120, 160,35,
					// 100,35, 100,50].
					float pm1 = points[points.length - 2];
					float pm2 = points[points.length - 1] + j * delta;
					for (int i = fs.length - 4; i < fs.length; i += 2)
					{
						float tmp1 = fs[i];
						float tmp2 = fs[i + 1];
						fs[i] = pm1;
						fs[i + 1] = pm2;

						pm1 = tmp1;
						pm2 = tmp2;
					}
					fs[fs.length - 5] = points[points.length - 1] + j * delta;
				}
			}
			else
			{
				int j = 1;
				if (newDirection == 4)
					j = -1;
				// Vertical end segment: the inserted point is offset in x, and fs[4] aligns the
				// next point's x. Example: [100,50, 100,120, 200,120] with newDirection 4 (j=-1)
				// gives [100,50, 85,50, 85,120, 200,120].
				if (start)
				{
					float pm1 = points[0] + j * delta;
					float pm2 = points[1];
					for (int i = 2; i < fs.length; i += 2)
					{
						float tmp1 = fs[i];
						float tmp2 = fs[i + 1];
						fs[i] = pm1;
						fs[i + 1] = pm2;
						pm1 = tmp1;
						pm2 = tmp2;
					}
					fs[4] = points[0] + j * delta;
				}
				else
				{
					// End variant of the vertical case: fs[length-6] is the x of the old
					// second-to-last point, set to the last x plus j*15.
					float pm1 = points[points.length - 2] + j * delta;
					float pm2 = points[points.length - 1];
					for (int i = fs.length - 4; i < fs.length; i += 2)
					{
						float tmp1 = fs[i];
						float tmp2 = fs[i + 1];
						fs[i] = pm1;
						fs[i + 1] = pm2;

						pm1 = tmp1;
						pm2 = tmp2;
					}
					fs[fs.length - 6] = points[points.length - 2] + j * delta;
				}
			}

			connectionElement.setPolyline(fs);

		}
	}

	/**
	 * Return the side of the component rectangle on which this port lies.
	 */
	@Override
	public int getDirection()
	{
		// The side code returned here drives label placement, the connection-point side and the
		// label shifts for codes 0 and 4.
		return Geometry.positionOfPointRelativeToRectangle(getPoints(), constraintRectangle());
	}

	/**
	 * Get the rectangle of the port.
	 * 
	 * @return
	 */
	@Override
	public float[] getRectangle()
	{
		float[] r = new float[4];
		computePortRectangle(r);
		return r;
	}

	/**
	 * Calculate rectangle of the port.
	 * 
	 * @param resultRectangle
	 */
	public void computePortRectangle(float[] resultRectangle)
	{
		// A square 8 units around the centre: a port at (100,50) gives [92,42,108,58].
		resultRectangle[0] = getPoints()[0] - 8;
		resultRectangle[1] = getPoints()[1] - 8;
		resultRectangle[2] = getPoints()[0] + 8;
		resultRectangle[3] = getPoints()[1] + 8;
	}

	/**
	 * @return the rectangle of the owning component
	 */
	protected float[] constraintRectangle()
	{
		// The parent element's points array is used as the [x1,y1,x2,y2] rectangle that the port
		// is kept on.
		return parentElement.getPoints();
	}

	@Override
	public float[] getConnectionPoint(ConnectorElement connector)
	{
		// Starts at the middle of the square's side given by getDirection. A null connector gets
		// this raw point, which is used as the feedback line's source. When assembly and
		// delegation connectors share the port, assembly connectors get -3 and delegation
		// connectors +3, on x unless the side code is 0 or 4, where y shifts instead. Example:
		// midpoint (108,50) on another side gives (105,50) and (111,50).
		float[] middlePoint = Geometry.getRectanglePoint(getRectangle(), getDirection());
		if (connector == null)
		{
			return middlePoint;
		}
		if (connector.isAssemblyConnector())
		{
			boolean connectToDel = false;
			for (ConnectorElement con : connectionsElements)
			{
				if (!con.isAssemblyConnector())
				{
					connectToDel = true;
					break;
				}
			}
			if (connectToDel)
			{
				// Any change of samekindCon raises updateConnection as a side effect of this
				// query.
				if (samekindCon)
				{
					samekindCon = false;
					updateConnection = true;
				}
				if (getDirection() != 4 && getDirection() != 0)
					middlePoint[0] -= 3;
				else
					middlePoint[1] -= 3;
			}
			else
			if (!samekindCon)
			{
				samekindCon = true;
				updateConnection = true;
			}
			return middlePoint;
		}
		else
		{
			boolean connectToAssem = false;
			for (ConnectorElement con : connectionsElements)
			{
				if (con.isAssemblyConnector())
				{
					connectToAssem = true;
					break;
				}
			}
			if (connectToAssem)
			{
				if (samekindCon)
				{
					samekindCon = false;
					updateConnection = true;
				}
				if (getDirection() != 4 && getDirection() != 0)
					middlePoint[0] += 3;
				else
					middlePoint[1] += 3;
			}
			else
			if (!samekindCon)
			{
				samekindCon = true;
				updateConnection = true;
			}
			return middlePoint;
		}
	}

	/**
	 * The array is stored as given, and movePort later writes into it in place.
	 */
	public void setPoints(float[] point)
	{
		this.point = point;
	}

	@Override
	public float[] getPoints()
	{
		return point;
	}

	/**
	 * Returns the connectors attached to this port.
	 * 
	 * @return the connectors attached
	 */
	@Override
	public List<ConnectorElement> getConnectionsElements()
	{
		return connectionsElements;
	}

	/**
	 * Builds a multi-line balloon: short name, interface short name or "<null>", a comspec count,
	 * and one line per recognised comspec. Example: "P1", "  Port Interface: If1", "  Comspecs
	 * (1):", "    ServerComSpec: op". It always returns true.
	 */
	public boolean toolTipRequest(float[] point, EditingContext context)
	{
		String text = model.getShortName();
		PortInterface pi = null;
		if (model instanceof PPortPrototype)
			pi = ((PPortPrototype) model).getProvidedInterface();
		else
			pi = ((RPortPrototype) model).getRequiredInterface();
		String piShortName = "<null>"; //$NON-NLS-1$
		if (Utils.isValid(pi))
			piShortName = pi.getShortName();
		text = text.concat("\n  Port Interface: " + piShortName); //$NON-NLS-1$

		text += "\n  Comspecs"; //$NON-NLS-1$
		int count = 0;
		String comspecList = ""; //$NON-NLS-1$
		if (model instanceof PPortPrototype)
		{
			List<PPortComSpec> comspecs = ((PPortPrototype) model).getProvidedComSpecs();
			count = comspecs.size();
			for (PPortComSpec ppcs : comspecs)
			{
				if (ppcs instanceof ModeSwitchComSpec)
				{
					ModeSwitchComSpec mscs = (ModeSwitchComSpec) ppcs;
					comspecList += "\n    ModeSwitchComSpec: "; //$NON-NLS-1$
					if (Utils.isValid(mscs.getModeSwitchedAck()) == false)
						comspecList += "<null>"; //$NON-NLS-1$
					else
						comspecList += mscs.getModeSwitchedAck().getTimeout().toString();
				}
				else if (ppcs instanceof QueuedSenderComSpec)
				{
					QueuedSenderComSpec qscs = (QueuedSenderComSpec) ppcs;
					comspecList += "\n    QueuedSenderComSpec: "; //$NON-NLS-1$
					if (Utils.isValid(qscs.getDataElement().getDataElementPrototype()) == false)
						comspecList += "<null>"; //$NON-NLS-1$
					else
						comspecList += qscs.getDataElement().getDataElementPrototype().getShortName();
				}
				else if (ppcs instanceof UnqueuedSenderComSpec)
				{
					UnqueuedSenderComSpec uqsc = (UnqueuedSenderComSpec) ppcs;
					comspecList += "\n    UnqueuedSenderComSpec: "; //$NON-NLS-1$
					if (Utils.isValid(uqsc.getDataElement().getDataElementPrototype()) == false)
						comspecList += "<null>"; //$NON-NLS-1$
					else
						comspecList += uqsc.getDataElement().getDataElementPrototype().getShortName();

					if (Utils.isValid(uqsc.getInitValue()) == false)
						comspecList += " (<null>)"; //$NON-NLS-1$
					else
						comspecList += " (" + uqsc.getInitValue().getShortName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				else if (ppcs instanceof ServerComSpec)
				{
					ServerComSpec scs = (ServerComSpec) ppcs;
					comspecList += "\n    ServerComSpec: "; //$NON-NLS-1$
					if (Utils.isValid(scs.getOperation().getOperationPrototype()) == false)
						comspecList += "<null>"; //$NON-NLS-1$
					else
						comspecList += scs.getOperation().getOperationPrototype().getShortName();
				}
			}
		}
		else
		{
			List<RPortComSpec> comspecs = ((RPortPrototype) model).getRequiredComSpecs();
			count = comspecs.size();
			for (RPortComSpec rpcs : comspecs)
			{
				if (rpcs instanceof ClientComSpec)
				{
					ClientComSpec ccs = (ClientComSpec) rpcs;
					comspecList += "\n    ClientComSpec: "; //$NON-NLS-1$
					if (Utils.isValid(ccs.getOperation().getOperationPrototype()) == false)
						comspecList += "<null>"; //$NON-NLS-1$
					else
						comspecList += ccs.getOperation().getOperationPrototype().getShortName();
				}
				else if (rpcs instanceof QueuedReceiverComSpec)
				{
					QueuedReceiverComSpec qrcs = (QueuedReceiverComSpec) rpcs;
					comspecList += "\n    QueuedReceiverComSpec: "; //$NON-NLS-1$
					if (Utils.isValid(qrcs.getDataElement().getDataElementPrototype()) == false)
						comspecList += "<null>"; //$NON-NLS-1$
					else
						comspecList += qrcs.getDataElement().getDataElementPrototype().getShortName();
				}
				else if (rpcs instanceof UnqueuedReceiverComSpec)
				{
					UnqueuedReceiverComSpec uqrcs = (UnqueuedReceiverComSpec) rpcs;
					comspecList += "\n    UnqueuedReceiverComSpec: "; //$NON-NLS-1$
					if (Utils.isValid(uqrcs.getDataElement().getDataElementPrototype()) == false)
						comspecList += "<null>"; //$NON-NLS-1$
					else
						comspecList += uqrcs.getDataElement().getDataElementPrototype().getShortName();
					if (Utils.isValid(uqrcs.getInitValue()) == false)
						comspecList += " (<null>)"; //$NON-NLS-1$
					else
						comspecList += " (" + uqrcs.getInitValue().getShortName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
		}
		// count is the full list size, so a comspec of a kind with no branch above is counted but
		// has no line of its own.
		text += " (" + count + "):"; //$NON-NLS-1$ //$NON-NLS-2$
		text += comspecList;

		// A time line is added only when the context is a CompositionDiagramController with a
		// provider.
		if (context instanceof CompositionDiagramController)
		{
			CompositionDiagramController autosarDiagramController = (CompositionDiagramController) context;
			if (autosarDiagramController.provider != null)
			{
				String currentTime = autosarDiagramController.provider.getCurrentTime();
				text += "\nTime: " + currentTime + "\n";
			}
		}

		context.showBalloon(text);

		return true;
	}

	/**
	 * @param fbConnection
	 * @param context
	 */
	private void initializeFeedbackLine(FeedbackLine fbConnection, EditingContext context)
	{
		// The list is created before getAllCompatiblePorts runs, because that method adds its
		// green squares to it. The source point is the unshifted connection point.
		fbConnection.lineDash = new int[]
		{ 3, 4 };
		fbConnection.color = context.getResources().getSystemColor(5);

		feedbacks = new ArrayList<>();
		Geometry.copyPoints(getConnectionPoint(null), fbConnection.sourcePoint);
		((List) feedbacks).add(fbConnection);
		getAllCompatiblePorts(context);
		context.getFeedbackObjects().addAll(feedbacks);
	}

	/**
	 * Drags a feedback line from this port; on drop (step -1) over a compatible element, creates the connector.
	 * 
	 * @param step
	 * @param context
	 */
	protected void dragConnector(int step, EditingContext context)
	{
		// On the first call feedbacks is null and everything is created. Later calls look up the
		// FeedbackLine in the context. If it is gone, a drop step only cleans up, while any other
		// step rebuilds the feedback.
		FeedbackLine fbConnection;
		if (feedbacks == null)
		{
			fbConnection = new FeedbackLine();
			initializeFeedbackLine(fbConnection, context);
		}
		else
		{
			fbConnection = (FeedbackLine) context.getFeedbackObject(FeedbackLine.class);
		}
		if (fbConnection == null)
		{
			if (step == -1)
			{
				context.getControl().setCursor(null);
				context.getFeedbackObjects().clear();
				for (Displayable displayable : feedbacks)
					context.invalidate(displayable);
				feedbacks = null;
				compatibleElements.clear();
				return;
			}
			else
			{
				fbConnection = new FeedbackLine();
				initializeFeedbackLine(fbConnection, context);
			}
		}
		fbConnection.manageMoveOfTargetPoint(context.getMousePoint(), step, context);
		Element targetElt = context.findElementUnder(context.getMousePoint());
		// Compatibility is plain membership in the list built when the drag began.
		boolean isCompatible = (targetElt != null && compatibleElements.contains(targetElt));
		// Feedback and drop-target state is cleared before any model change, so a later drag
		// starts fresh. A drop that is not on a compatible element throws
		// OperationCanceledException, which leaves move to its caller.
		if (step == -1)
		{
			context.getControl().setCursor(null);
			context.getFeedbackObjects().clear();
			for (Displayable displayable : feedbacks)
				context.invalidate(displayable);
			feedbacks = null;
			compatibleElements.clear();
			if (isCompatible)
			{
				PortElement targetPortElt;
				if (targetElt instanceof PortElement)
				{
					targetPortElt = ((PortElement) targetElt);
					creatAssemblyConnection(this, targetPortElt, ((CompositionDiagram21) context.getDiagram()).getModel());
				}
				else if (targetElt instanceof InOutElement)
				{
					final InOutElement inOutElement = (InOutElement) targetElt;
					createDelagationConnection(this, inOutElement, ((CompositionDiagram21) context.getDiagram()).getModel());
				}
			}
			else
				throw new OperationCanceledException();
			return;
		}
		// No cursor when the pointer is over empty space; otherwise system cursor 21 over a
		// compatible element and 20 over any other element.
		Cursor cursor = targetElt != null ? context.getResources().getSystemCursor(isCompatible ? 21 : 20) : null;
		context.getControl().setCursor(cursor);
	}

	/**
	 * @param portElement
	 * @param targetElt
	 * @param compositionType
	 */
	private void createDelagationConnection(PortElement portElement, InOutElement targetElt, CompositionType compositionType)
	{
		// The inner port reference is this port plus its component prototype, and the outer port
		// is the InOutElement's port, cast to the same P/R kind. The base name is inner+outer for
		// provided ports and outer+inner for required ports.
		Autosar21Factory einstance = Autosar21Factory.eINSTANCE;
		final DelegationConnectorPrototype delegationConnectorPrototype = einstance.createDelegationConnectorPrototype();
		final DelegationConnectorPrototypeInnerPort delegationConnectorPrototypeInnerPort = einstance.createDelegationConnectorPrototypeInnerPort();
		delegationConnectorPrototype.setOuterPort(targetElt.getModel());
		delegationConnectorPrototypeInnerPort.setComponentPrototype(portElement.getModel2());
		delegationConnectorPrototypeInnerPort.setPortPrototype(portElement.getModel());
		if (portElement.getModel() instanceof PPortPrototype)
			delegationConnectorPrototype.setShortName(((PPortPrototype) portElement.getModel()).getShortName() + ((PPortPrototype) targetElt.getModel()).getShortName());
		else
			delegationConnectorPrototype.setShortName(((RPortPrototype) targetElt.getModel()).getShortName() + ((RPortPrototype) portElement.getModel()).getShortName());

		// If the base name is already used by a connector of this component prototype's
		// composition type, suffixes 0, 1, 2 and so on are tried until one is free. Example: "AB"
		// and "AB0" are taken, so the name is "AB1".
		String currentName = ""; //$NON-NLS-1$
		boolean alreadyExist = false;
		currentName = delegationConnectorPrototype.getShortName();
		for (ConnectorPrototype oneConnector : getModel2().getCompositionType().getConnectors())
		{
			if (currentName.equals(oneConnector.getShortName()))
			{
				alreadyExist = true;
				break;
			}
		}
		int intSuffix = 0;
		if (alreadyExist)
		{
			while (true)
			{
				alreadyExist = false;
				currentName = delegationConnectorPrototype.getShortName() + intSuffix;
				for (ConnectorPrototype oneConnector : getModel2().getCompositionType().getConnectors())
				{
					if (currentName.equals(oneConnector.getShortName()))
					{
						alreadyExist = true;
						break;
					}
				}
				if (!alreadyExist)
					break;
				intSuffix++;
			}
		}
		delegationConnectorPrototype.setShortName(currentName);
		delegationConnectorPrototype.setInnerPort(delegationConnectorPrototypeInnerPort);
		// The connector is attached to the composition only after its name and inner port are set.
		delegationConnectorPrototype.setCompositionType(compositionType);
	}

	/**
	 * @param portElement
	 * @param targetElt
	 * @param compositionType
	 */
	private void creatAssemblyConnection(PortElement portElement, PortElement targetElt, CompositionType compositionType)
	{
		// The provided port always becomes the provider and the required port the requester,
		// whichever end the drag started from. The name is provider name followed by requester
		// name, made unique the same way as for delegation connectors.
		Autosar21Factory einstance = Autosar21Factory.eINSTANCE;
		final AssemblyConnectorPrototype createAssemblyConnectorPrototype = einstance.createAssemblyConnectorPrototype();
		final AssemblyConnectorPrototypeProvider createAssemblyConnectorPrototypeProvider = einstance.createAssemblyConnectorPrototypeProvider();
		final AssemblyConnectorPrototypeRequester createAssemblyConnectorPrototypeRequester = einstance.createAssemblyConnectorPrototypeRequester();
		if (portElement.getModel() instanceof PPortPrototype)
		{
			createAssemblyConnectorPrototypeProvider.setPPortPrototype((PPortPrototype) portElement.getModel());
			createAssemblyConnectorPrototypeProvider.setComponentPrototype(portElement.getModel2());
			createAssemblyConnectorPrototypeRequester.setRPortPrototype((RPortPrototype) targetElt.getModel());
			createAssemblyConnectorPrototypeRequester.setComponentPrototype(targetElt.getModel2());
			createAssemblyConnectorPrototype.setShortName(((PPortPrototype) portElement.getModel()).getShortName() + ((RPortPrototype) targetElt.getModel()).getShortName());
		}
		else
		{
			createAssemblyConnectorPrototypeProvider.setPPortPrototype((PPortPrototype) targetElt.getModel());
			createAssemblyConnectorPrototypeProvider.setComponentPrototype(targetElt.getModel2());
			createAssemblyConnectorPrototypeRequester.setRPortPrototype((RPortPrototype) portElement.getModel());
			createAssemblyConnectorPrototypeRequester.setComponentPrototype(portElement.getModel2());
			createAssemblyConnectorPrototype.setShortName(((PPortPrototype) targetElt.getModel()).getShortName() + ((RPortPrototype) portElement.getModel()).getShortName());
		}

		String currentName = ""; //$NON-NLS-1$
		boolean alreadyExist = false;
		currentName = createAssemblyConnectorPrototype.getShortName();
		for (ConnectorPrototype oneConnector : getModel2().getCompositionType().getConnectors())
		{
			if (currentName.equals(oneConnector.getShortName()))
			{
				alreadyExist = true;
				break;
			}
		}
		int intSuffix = 0;
		if (alreadyExist)
		{
			while (true)
			{
				alreadyExist = false;
				currentName = createAssemblyConnectorPrototype.getShortName() + intSuffix;
				for (ConnectorPrototype oneConnector : getModel2().getCompositionType().getConnectors())
				{
					if (currentName.equals(oneConnector.getShortName()))
					{
						alreadyExist = true;
						break;
					}
				}
				if (!alreadyExist)
					break;
				intSuffix++;
			}
		}
		createAssemblyConnectorPrototype.setShortName(currentName);
		// Both instance references are linked to the connector before it is attached to the
		// composition.
		createAssemblyConnectorPrototypeProvider.setAssemblyConnectorPrototype(createAssemblyConnectorPrototype);
		createAssemblyConnectorPrototypeRequester.setAssemblyConnectorPrototype(createAssemblyConnectorPrototype);
		createAssemblyConnectorPrototype.setCompositionType(compositionType);
	}

	@Override
	public void setVisible(boolean isVisible)
	{
		this.visible = isVisible;
	}

	@Override
	public boolean isVisible()
	{
		return this.visible;
	}

	/**
	 * False when the component prototype or the port's interface does not resolve. getActions uses
	 * it to set the visibility of the connection submenus.
	 */
	private boolean isValid()
	{
		if (Utils.isValid(model2) == false)
			return false;
		if (model instanceof RPortPrototype)
		{
			RPortPrototype rPortPrototype = (RPortPrototype) model;
			PortInterface requiredInterface = rPortPrototype.getRequiredInterface();
			if (!Utils.isValid(requiredInterface))
				return false;
		}
		else
		{
			PPortPrototype pPortPrototype = (PPortPrototype) model;
			PortInterface providedInterface = pPortPrototype.getProvidedInterface();
			if (!Utils.isValid(providedInterface))
				return false;
		}
		return true;
	}

	/**
	 * Context menu actions: duplicate, assembly and delegation connection wizards.
	 */
	@Override
	public List<Action> getActions(final EditingContext context)
	{
		// Entries in order: Duplicate, Action.Stub(147), the two connection submenus,
		// Action.Stub(131), then the inherited actions.
		List<Action> actions = new ArrayList<>();
		//
		// Duplicate PortPrototype
		//
		Action duplicate = new Action.Stub("Duplicate", null, 19)
		{
			@Override
			public void run()
			{
				PortElement.this.duplicate(context);
			}
		};
		// Evaluated once when the menu is built and captured by both getVisibility overrides,
		// which return 1 for a valid port and 3 otherwise.
		final boolean interface_valid = isValid();
		//
		// Create Assembly Connection.
		//
		Action createAssemblyConnection = new Action.Stub("Assembly Connections", null, 67)
		{
			@Override
			public int getVisibility()
			{
				if (interface_valid)
					return 1;
				return 3;
			}

			/**
			 * Sub actions
			 */
			@Override
			public List<Action> getActions()
			{
				ArrayList<Action> actions = new ArrayList<>();

				Action action = new Action.Stub("Assembly Connections Creation for PortPrototype Wizard", null, 3)
				{
					@Override
					public void run()
					{
						// The wizard gets the composition type of the owning component prototype,
						// that prototype and this port.
						new CompositionTypeAssemblyConnectionsCategory().assemblyConnectionsCreationWizard(PortElement.this.model2.getCompositionType(), PortElement.this.model2, PortElement.this.model);
					}
				};
				actions.add(action);
				return actions;
			}

			// The submenu entry itself does nothing; the work happens in its single sub-action.
			@Override
			public void run()
			{
			}
		};

		//
		// Create Delegation Connection.
		//
		Action createDelegationConnection = new Action.Stub("Delegation Connections", null, 67)
		{
			@Override
			public int getVisibility()
			{
				if (interface_valid)
					return 1;
				return 3;
			}

			/**
			 * Sub actions
			 */
			@Override
			public List<Action> getActions()
			{
				ArrayList<Action> actions = new ArrayList<>();

				Action action = new Action.Stub("Delegation Connections Creation for PortPrototype Wizard", null, 3)
				{
					@Override
					public void run()
					{
						new CompositionTypeDelegationConnectionsCategory().delegationConnectionsCreationWizard(PortElement.this.model2.getCompositionType(), PortElement.this.model2, PortElement.this.model);
					}
				};
				actions.add(action);
				return actions;
			}

			@Override
			public void run()
			{
			}
		};

		actions.add(duplicate);
		actions.add(new Action.Stub(147));
		actions.add(createAssemblyConnection);
		actions.add(createDelegationConnection);
		actions.add(new Action.Stub(131));
		actions.addAll(super.getActions(context));
		return actions;
	}

	/**
	 * Creates a copy of the port on the same component, with a unique short name.
	 * 
	 * @param context
	 */
	protected void duplicate(EditingContext context)
	{
		// The new short name is computed from this port's name and the existing ports of the
		// component type. The ComponentElement for model2 creates the port with the same
		// interface.
		ComponentElement findElement = (ComponentElement) context.getDiagram().findElement(ComponentElement.class, model2, null);
		if (model instanceof PPortPrototype)
		{
			PPortPrototype pp = (PPortPrototype) model;
			String fShortName = IdentifiableUtil21.computeValidShortname(model.getShortName(), model2.getType().getPorts());
			findElement.createPPortPrototype(fShortName, pp.getProvidedInterface());
		}
		else
		{
			RPortPrototype pp = (RPortPrototype) model;
			String fShortName = IdentifiableUtil21.computeValidShortname(model.getShortName(), model2.getType().getPorts());
			findElement.createRPortPrototype(fShortName, pp.getRequiredInterface());
		}
	}

	/**
	 * @return the labelVisible
	 */
	public boolean isLabelVisible()
	{
		return labelVisible;
	}

	public void setLabelVisible(boolean isLabelVisible)
	{
		this.labelVisible = isLabelVisible;
	}

	@Override
	public boolean isHighlight()
	{
		// Highlighting follows the parent component, so display can show hidden ports of a
		// highlighted component.
		return this.parentElement.isHighlight();
	}

	@Override
	public SPort createEmptySElement()
	{
		return DiagramFactory.eINSTANCE.createSPort();
	}

	public List<String> getModelDescription()
	{
		// Two entries: the absolute qualified names of the port and of its component prototype.
		return Arrays.asList(AutosarURIFactory.getAbsoluteQualifiedName(model), AutosarURIFactory.getAbsoluteQualifiedName(model2));
	}

	@Override
	public void updateAdminData(SPort element)
	{
		// Mirrors refreshDisplay field by field: location, background colour, visibility, text
		// properties and the "label.visible" property.
		element.setLocation(Utils.writePosition(point));
		element.setColor(Utils.stringOfRGB(properties.getBgColor()));
		element.setVisible(isVisible());
		properties.updateAdminData_Text(element);
		Utils.setProperty(element, "label.visible", Boolean.toString(labelVisible));
	}

	@Override
	public void refreshDisplay(SPort element)
	{
		// point is replaced by the parsed location. Boolean.valueOf returns false for a missing
		// property, so the label is then hidden.
		point = Utils.readPosition(element.getLocation());
		properties.setBkColor(Utils.RGBOfString(element.getColor()));
		setVisible(element.isVisible());
		properties.refreshDisplay_Text(element);
		labelVisible = Boolean.valueOf(Utils.getProperty(element, "label.visible"));
	}

	public boolean canBeDeleted()
	{
		return true;
	}

	/**
	 * Delete element.
	 */
	@Override
	public void delete(ABDiagram diagram)
	{
		// The model port is removed through the PPortPrototype_ExtendedApi or
		// RPortPrototype_ExtendedApi delete that matches its kind.
		if (getModel() instanceof PPortPrototype)
		{
			PPortPrototype pPortPrototype = (PPortPrototype) getModel();
			new DialogToolkit()
			{

				@Override
				public String print(Object o)
				{
					return ((Identifiable) PortElement.this.getModel()).getShortName();
				}
			};
			PPortPrototype_ExtendedApi.delete(pPortPrototype);
		}
		if (getModel() instanceof RPortPrototype)
		{
			RPortPrototype rPortPrototype = (RPortPrototype) getModel();
			new DialogToolkit()
			{

				@Override
				public String print(Object o)
				{
					return ((Identifiable) PortElement.this.getModel()).getShortName();
				}
			};
			RPortPrototype_ExtendedApi.delete(rPortPrototype);
		}
	}

	public ABElementProperties getDefaultProperties()
	{
		// Called from the constructor once model is set. The label text depends on the port kind;
		// font and font colour come from the INOUTELEMENT settings in ConfigSetting21.
		String text = "PPortPrototype elements";
		if (getModel() instanceof RPortPrototype)
		{
			text = "RPortPrototype elements";
		}

		ABElementProperties abp = new ABElementProperties(text, false, null, new FontData(ConfigSetting21.INOUTELEMENT_FONTDATA.toString()), ConfigSetting21.INOUTELEMENT_FONTCOLOR);
		return abp;
	}

	/**
	 * Re-evaluates whether the attached connectors are all of the same kind.
	 */
	@Override
	public void recheckAllConnections()
	{
		// Check all the connection of the elements, if there are both kind of connection,
		// change the status of samekindCon.
		boolean asem = false;
		// Both kinds present clears samekindCon. Only assembly connectors set it and raise
		// updateConnection on every call. Only delegation connectors restore it if it was false.
		// No connectors leaves both flags alone.
		boolean dele = false;
		for (ConnectorElement con : connectionsElements)
		{
			if (con.isAssemblyConnector())
				asem = true;
			if (!con.isAssemblyConnector())
				dele = true;
		}
		if (asem && dele && samekindCon)
		{
			samekindCon = false;
			updateConnection = true;
		}
		if ((asem && !dele) || (!asem && dele && !samekindCon))
		{
			samekindCon = true;
			updateConnection = true;
		}
	}

	public Class<?> getParentModelType()
	{
		// Parent model type is ComponentPrototype, matching model2.
		return ComponentPrototype.class;
	}

	public void setModel(Object obj)
	{
		// Objects that are not PortPrototypes are ignored and the current model is kept; setModel2
		// does the same for ComponentPrototype.
		if (obj instanceof PortPrototype)
		{
			this.model = (PortPrototype) obj;
		}
	}

	public void setModel2(Object obj)
	{
		if (obj instanceof ComponentPrototype)
		{
			this.model2 = (ComponentPrototype) obj;
		}
	}
}
