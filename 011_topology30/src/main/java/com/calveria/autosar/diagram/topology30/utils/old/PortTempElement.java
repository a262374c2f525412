/*
 * Represents a temporary, initially invisible port marker anchored at a point, drawn as an icon
 * and hit-tested inside a square around that point, from which the user drags to create a
 * communication connection. The isOFEcu flag picks the direction: from the ECU instance element
 * the drag targets physical channels, otherwise from the physical channel element it targets ECU
 * instances. move waits until ALT was held at mouse-down or the pointer has travelled a threshold
 * distance, then hands each step to the matching drag routine. On its first step that routine
 * builds a dashed feedback line plus green-square markers on the allowed targets, and on release
 * it either builds connector and controller objects in the model or throws
 * OperationCanceledException. The feedbacks list and the two connectable lists carry state between
 * the steps of one drag.
 */
package com.calveria.autosar.diagram.topology30.utils.old;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.system.fibex.fibex4can.cantopology.CanCluster;
import autosar3x.system.fibex.fibex4flexray.flexraytopology.FlexrayCluster;
import autosar3x.system.fibex.fibex4lin.lintopology.LinCluster;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationConnector;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationController;
import autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel;
import autosar3x.util.Autosar3xFactory;

import com.calveria.ab.aat30.ui.mainBrowser.system.PhysicalChannelItem;
import com.calveria.ab.common30.ui.extendedapi.system.CommunicationConnector_ExtendedApi;
import com.calveria.ab.common30.utils.IdentifiableUtil30;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.emf.diagram.SPort;
import com.calveria.autosar.diagram.emf.diagram.util.GreenSquareNoteFeedback;
import com.calveria.autosar.diagram.topology30.element.ConnectorElement;
import com.calveria.autosar.diagram.topology30.element.EcuInstanceElement;
import com.calveria.autosar.diagram.topology30.element.MultiPhysicalChannelElement;
import com.calveria.autosar.diagram.topology30.element.PhysicalChannelElement;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.diagrams.displayable.FeedbackLine;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class PortTempElement extends ABElement<SPort> implements Element {

	protected Object model;
  /**
   * Holds the caller's array itself, as setPoint stores the reference, so changes made by the
   * caller move the port too.
   */
  private float[] point;
	/**
	 * Reused buffer filled by portRectangle; every call overwrites and returns this same array.
	 */
	float[] rectRectangle = new float[4];
	/**
	 * Half the side of the hit square, so the square is 16 units wide, centred on the point.
	 */
	public static final int taille = 8;
	private ConnectorElement connectorElement;
	private EcuInstanceElement ecuInstanceElement;

	public void setPhysicalChannelElement(PhysicalChannelElement physicalChannelElement) {
		this.physicalChannelElement = physicalChannelElement;
	}

	public boolean isOFEcu() {
		return isOFEcu;
	}

	public void setOFEcu(boolean isOFEcu) {
		this.isOFEcu = isOFEcu;
	}

	public EcuInstanceElement getEcuInstanceElement() {
		return ecuInstanceElement;
	}

	public void setEcuInstanceElement(EcuInstanceElement ecuInstanceElement) {
		this.ecuInstanceElement = ecuInstanceElement;
	}

	private PhysicalChannelElement physicalChannelElement;
  private boolean isOFEcu;
	/**
	 * Null when no drag is running; while one runs it holds the green squares and, last, the
	 * feedback line, so cleanup can invalidate all of them.
	 */
	private List<Displayable> feedbacks = null;

	/**
	 * Refilled at the start of each drag; only these elements count as valid drop targets on
	 * release.
	 */
	private List<PhysicalChannelElement> connectableChannelList = new ArrayList<PhysicalChannelElement>();
	private List<EcuInstanceElement> connectableEcuList = new ArrayList<EcuInstanceElement>();
	
	public PortTempElement(Object object, float[] point) {
    super();
		
		setPoint(point);
		// Starts hidden, and while hidden display draws nothing and hitTesting reports no hit.
		setVisible(false);
		this.model = object;
	}

	
private void computePortRectangle(float[] boundingRectangle) {
		float[] rect = portRectangle();

		boundingRectangle[0] = rect[0];
		boundingRectangle[1] = rect[1];
		boundingRectangle[2] = rect[2];
		boundingRectangle[3] = rect[3];
		
	}

	public Object getModel() {

		return model;
	}

	public float[] getPoints() {
		return getPoint();
	}

	public float[] getPoint() {
		return point;
	}

	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		computePortRectangle(boundingRectangle);
		// Widens the port square so the repaint area covers the drawn icon around it.
		Geometry.expandRectangle(boundingRectangle, 4, 4);
	}

	//---- affichage
	public void display(GC gc, DisplayingContext context) {
		if (!isVisible()) {
			return;
		}
		 
		gc.setBackground(context.getResources().getColor(new RGB(0, 0, 0)));
		Image image = null;
		
    // The icon differs by direction: one for ports on an ECU instance, another for ports on a
    // channel.
    if(isOFEcu()) {
      image = context.getResources().getImage("/icons/UnconnectedPort.gif");
    } else {
      image = context.getResources().getImage("/icons/UnconnectedPortForChannel.gif");
    }
		if (image != null) {
			DrawingKit.drawImageAligned(gc, image, getPoint()[0], getPoint()[1],
					-1);
		}
	}

	public boolean hitTesting(float[] detectionPoint,
			float[] detectionRectangle, EditingContext context) {
		if (!isVisible()) {
			return false;
		}
		// A point test checks the 16-unit square; a rectangle test checks only whether the anchor
		// point lies inside the given rectangle.
		if (detectionPoint != null) {
			return Geometry.rectangleContainsPoint(portRectangle(),
					detectionPoint);
		}
		return Geometry.rectangleContainsPoint(detectionRectangle, getPoints());
	}

	public boolean toolTipRequest(float[] point, EditingContext pContext) {
		pContext.showBalloon("add new connection");
			return true;
	}

	//MOVE ---
	private boolean draggingConnector;
	private float[] oldPoint;
	
	public void move(Handle handle, float[] point, int step,
			EditingContext context) {
		
	
		// Step 1 begins a move, -1 ends it, and any other value is an intermediate step.
		if (step == 1) {
			draggingConnector = false;
			oldPoint = Geometry.copyPoints(this.point);
		}
		if (step != -1) {
			// 50 screen units converted into diagram units, so the drag threshold keeps the same
			// on-screen size at any zoom.
			float threshold = Transformation.vectorInverseTransformX(context
					.getTransformationMatrix(), 50, 0);
			// If the threshold is 50, an offset of 30 by 40 gives 900 + 1600 = 2500 and starts the
			// drag, while 30 by 39 gives 2421 and does not.
			if ((context.getLastMouseDownStateMask() & SWT.ALT) != 0
					|| Geometry.distanceSquared(this.point, point) >= threshold
							* threshold) {
				// Puts the port back at its start position, so reaching the threshold starts a
				// connection drag instead of moving the port.
				Geometry.copyPoints(oldPoint, this.point);

				draggingConnector = true;
			}
		}
		// If the threshold is never reached, draggingConnector stays false and the release does
		// nothing.
		if (draggingConnector) {
			if(isOFEcu) {
				dragConnectorFromEcuInstance(step, context);
			} else {
				dragConnectorFromPhysicalChannel(step, context);
			}
			
		}
	}

	//GREENSQUARE   ---- rectangle
	public float[] portRectangle() {

		// For a point at (100, 50) this gives the rectangle 92, 42, 108, 58.
		rectRectangle[0] = getPoint()[0] - taille;
		rectRectangle[1] = getPoint()[1] - taille;
		rectRectangle[2] = getPoint()[0] + taille;
		rectRectangle[3] = getPoint()[1] + taille;
		return rectRectangle;
	}

	public float[] connectionPoint(Diagram diagram) {
		return getPoint();
	}

	public void setPoint(float[] point2) {
		this.point = point2;
		
	}

	protected void dragConnectorFromEcuInstance(int step, EditingContext context) {
		
		FeedbackLine fbConnection = null;
		// The first intermediate step creates the feedback; later steps find the line again
		// through the context, because the local variable does not survive between calls.
		if ((feedbacks == null) && (step != -1)) {
			// init
			fbConnection = new FeedbackLine();
			feedbacks = new ArrayList<Displayable>();

			fbConnection.color = context.getResources().getSystemColor(
					SWT.COLOR_BLACK);
			fbConnection.lineDash = new int[] { 4 };
			Geometry.copyPoints(connectionPoint(context.getDiagram()),
					fbConnection.sourcePoint);
			context.getFeedbackObjects().add(fbConnection);
			// Fills feedbacks with the green squares and refills connectableChannelList before
			// they are added to the context.
			getAllAvailablePhysicalChannel(feedbacks, context ,connectableChannelList);

			context.getFeedbackObjects().addAll(feedbacks);
			// The line is added to feedbacks only after addAll, so it sits in the context once,
			// but cleanup still invalidates it.
			feedbacks.add(fbConnection);
		} else {
			fbConnection = (FeedbackLine) context
					.getFeedbackObject(FeedbackLine.class);
		}
		// Happens when no feedback line is found, for example on a release without an earlier
		// intermediate step; the release then only resets the cursor and feedbacks.
		if (fbConnection == null) {
			if (step == -1) {
				// cleanup
				context.getControl().setCursor(null);
				context.getFeedbackObjects().clear();
				if (feedbacks == null) {
					return;
				}
				for (Displayable displayable : feedbacks) {
					context.invalidate(displayable);
				}
				feedbacks = null;
			}
			return;
		}
		fbConnection.manageMoveOfTargetPoint(context.getMousePoint(), step, context);

		Element targetElt = context.findElementUnder(context.getMousePoint());
		// Only a channel that was offered when the drag began is accepted; other elements under
		// the pointer are refused.
		boolean isConnectable =  
			(targetElt != null)
			&& (targetElt instanceof PhysicalChannelElement)
			&& (connectableChannelList.contains(targetElt));

		if (step == -1) {
			// cleanup
			context.getControl().setCursor(null);
			context.getFeedbackObjects().clear();
			for (Displayable displayable : feedbacks) {
				context.invalidate(displayable);
			}
			feedbacks = null;

			if (isConnectable) {
				PhysicalChannelElement targetPhysicalChannelElt
				= (PhysicalChannelElement ) targetElt;
				if( targetPhysicalChannelElt instanceof MultiPhysicalChannelElement) {
					// A combined channel element creates one connection for each channel it
					// contains.
					for (PhysicalChannelElement pce : ((MultiPhysicalChannelElement) targetPhysicalChannelElt).getPhysicalChannelElements()) {
						creatConnection(pce, getEcuInstanceElement(),context);
					}
				} else {
					creatConnection(targetPhysicalChannelElt,
							getEcuInstanceElement(),context);
				}
			
			
											
			}else {
				// Signals to the caller that the drop did not land on a valid target, after the
				// feedback has already been cleared.
				throw new OperationCanceledException();

			}
		} else {
			// Cross over a valid target, the no-entry cursor over any other element, and the
			// default cursor over empty space.
			Cursor cursor = (targetElt != null ? context
					.getResources().getSystemCursor(
							isConnectable ? SWT.CURSOR_CROSS
									: SWT.CURSOR_NO) : null);
			context.getControl().setCursor(cursor);
		}

	}

	protected void dragConnectorFromPhysicalChannel(int step, EditingContext context) {
		FeedbackLine fbConnection = null;
		if ((feedbacks == null) && (step != -1)) {
			// init
			fbConnection = new FeedbackLine();
			feedbacks = new ArrayList<Displayable>();

			fbConnection.color = context.getResources().getSystemColor(
					SWT.COLOR_BLACK);
			fbConnection.lineDash = new int[] { 4 };
			Geometry.copyPoints(connectionPoint(context.getDiagram()),
					fbConnection.sourcePoint);
			context.getFeedbackObjects().add(fbConnection);
			// Refills connectableEcuList with visible ECU instances not yet linked to this port's
			// channel.
			getAllAvailableEcuInstance(feedbacks, context, connectableEcuList);

			context.getFeedbackObjects().addAll(feedbacks);
			feedbacks.add(fbConnection);
		} else {
			fbConnection = (FeedbackLine) context
					.getFeedbackObject(FeedbackLine.class);
		}
		if (fbConnection == null) {
			if (step == -1) {
				// cleanup
				context.getControl().setCursor(null);
				context.getFeedbackObjects().clear();
				if (feedbacks == null) {
					return;
				}
				for (Displayable displayable : feedbacks) {
					context.invalidate(displayable);
				}
				feedbacks = null;
			}
			return;
		}
		fbConnection.manageMoveOfTargetPoint(context.getMousePoint(), step, context);

		Element targetElt = context.findElementUnder(context.getMousePoint());
		boolean isConnectable =
			(targetElt != null)
			&& (targetElt instanceof EcuInstanceElement)
			&& (connectableEcuList.contains(targetElt));

		if (step == -1) {
			// cleanup
			context.getControl().setCursor(null);
			context.getFeedbackObjects().clear();
			for (Displayable displayable : feedbacks) {
				context.invalidate(displayable);
			}
			feedbacks = null;

			if (isConnectable) {
				EcuInstanceElement targetEcuElt
				= (EcuInstanceElement ) targetElt;
				// The source is always this port's own channel element, not the element under the
				// pointer.
				if( physicalChannelElement instanceof MultiPhysicalChannelElement) {
					for (PhysicalChannelElement pce : ((MultiPhysicalChannelElement) physicalChannelElement).getPhysicalChannelElements()) {
						creatConnection(pce, targetEcuElt,context);
					}
				} else {
					creatConnection(physicalChannelElement, targetEcuElt, context);
				}
				
											
			}else {
				throw new OperationCanceledException();

			}
		} else {
			Cursor cursor = (targetElt != null ? context
					.getResources().getSystemCursor(
							isConnectable ? SWT.CURSOR_CROSS
									: SWT.CURSOR_NO) : null);
			context.getControl().setCursor(cursor);
		}

	}
	
	
	private void creatConnection(PhysicalChannelElement src, EcuInstanceElement dest,EditingContext context) {
		// Names of the ECU's existing connectors and controllers form the pool that the new names
		// must not clash with.
		List<Identifiable> elements = new ArrayList<Identifiable>();
		elements.addAll(dest.getModel().getConnectors());
		elements.addAll(dest.getModel().getCommControllers());

		CommunicationConnector connector = Autosar3xFactory.eINSTANCE.createCommunicationConnector();
		PhysicalChannel physicalChannel = (PhysicalChannel) src.getModel();
		// The connector name is built from "cc_" plus the channel short name, adjusted by
		// computeValidShortname against the pool.
		connector.setShortName(IdentifiableUtil30.computeValidShortname("cc_" + physicalChannel.getShortName(), elements));
		connector.setChannel(physicalChannel);		
		connector.setEcuInstance(dest.getModel());	
		CommunicationController communicationController = null;
		// The controller type follows the channel's cluster: CAN, FlexRay and LIN get their own
		// kinds (LIN a master), and any other cluster gets a generic controller.
		if(physicalChannel.getCommunicationCluster() instanceof CanCluster) {
			communicationController = Autosar3xFactory.eINSTANCE.createCanCommunicationController();
		}else
			if(physicalChannel.getCommunicationCluster() instanceof FlexrayCluster) {
				communicationController = Autosar3xFactory.eINSTANCE.createFlexrayCommunicationController();
			} else if(physicalChannel.getCommunicationCluster() instanceof LinCluster) {
				communicationController = Autosar3xFactory.eINSTANCE.createLinMaster();
			} else {
				communicationController = Autosar3xFactory.eINSTANCE.createCommunicationController();
			}		
		communicationController.setShortName(IdentifiableUtil30.computeValidShortname("ctl_" + physicalChannel.getShortName(), elements));
		// The controller is added to the ECU before it is linked to the connector, so it has a
		// container when the default ports are built.
		dest.getModel().getCommControllers().add(communicationController);
		connector.setCommController(communicationController);	

		CommunicationConnector_ExtendedApi.createDefaultPorts(connector, dest.getModel());
		
		// Refreshes the browser item for the channel so the new connection appears there.
		new PhysicalChannelItem().refreshContainer(physicalChannel);
	}
	
	
	private void getAllAvailablePhysicalChannel(List<Displayable> result, EditingContext context 
			,List<PhysicalChannelElement> channelList) {
		channelList.clear();
		List<BoxElement> physicalChannels = new ArrayList<BoxElement>();
		Diagram diagram = context.getDiagram();
		physicalChannels.clear();
		// Channels already reached by one of this ECU's connector elements are excluded from the
		// candidates.
		for(ConnectorElement connectorElement : getEcuInstanceElement().getConnectionsElements()) {
			physicalChannels.add(connectorElement.getSource());
		}
		for (Element element : diagram.getElements()) {
			if ((element instanceof PhysicalChannelElement )
					&&!physicalChannels.contains(element)
					&& ((PhysicalChannelElement )element).isVisible()) {
				channelList.add((PhysicalChannelElement )element);
				float[] fl = new float[2];
				fl[0] = ((PhysicalChannelElement)element).getPoints()[0];
				fl[1] = ((PhysicalChannelElement)element).getPoints()[1];
				// convert to screen
				Transformation.transform(context.getTransformationMatrix(), fl);
				
				GreenSquareNoteFeedback greenSquareFeedback = new GreenSquareNoteFeedback(
						fl,(PhysicalChannelElement)element);
				result.add(greenSquareFeedback);
				// Invalidating each square schedules it to be painted.
				context.invalidate(greenSquareFeedback);
			}
		}
	}

	private void getAllAvailableEcuInstance(List<Displayable> result, EditingContext context, List<EcuInstanceElement> EcuList) {
		EcuList.clear();
		Diagram diagram = context.getDiagram();
		for (Element element : diagram.getElements()) {
			if ((element instanceof EcuInstanceElement )
					&& (((EcuInstanceElement )element).isVisible())
					&& !isContained((EcuInstanceElement )element, this.physicalChannelElement)
					&& !EcuList.contains(element)){
				EcuList.add((EcuInstanceElement )element);
				float[] fl = new float[2];
				fl[0] = ((EcuInstanceElement) element).getPoints()[0];
				fl[1] = ((EcuInstanceElement) element).getPoints()[1];
				// convert to screen
				Transformation.transform(context.getTransformationMatrix(), fl);
				GreenSquareNoteFeedback greenSquareFeedback = new GreenSquareNoteFeedback(
						fl,(EcuInstanceElement)element);
				result.add(greenSquareFeedback);
				context.invalidate(greenSquareFeedback);
			}
		}
	}
 
	private boolean isContained(EcuInstanceElement ecuel,
			PhysicalChannelElement pchel) {

		for(ConnectorElement conn : ecuel.getConnectionsElements() ) {
			// Compares by identity, so only the very same channel element counts as connected.
			if(conn.getSource() == pchel) {
				return true;
			}
		}
		return false;
	}
	

	@Override
	public SPort createEmptySElement() {
		return null;
	}

	@Override
	public void refreshDisplay(SPort element) {
		
	}

	@Override
	public void updateAdminData(SPort element) {
		
	}

	@Override
	public List<String> getModelDescription() {
	    // Describes the element by the absolute qualified name of its model object, as a one-item
	    // list.
	    return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(model));
	}

}
