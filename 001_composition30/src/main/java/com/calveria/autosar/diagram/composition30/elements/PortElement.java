/*
 * Draws one port prototype of a component prototype in a composition diagram and turns mouse
 * gestures on it into layout changes or new connectors. The port's centre point sits on the border
 * of its parent component's rectangle, and that side chooses the icon variant, the label anchor
 * and where connectors attach. A move gesture either slides the port along that border, rerouting
 * its connectors, or switches into connector drawing. In connector drawing, a dashed feedback line
 * follows the mouse, compatible ports are marked, and releasing over one adds an assembly or
 * delegation connector to the composition model. The element also builds tooltips, context actions
 * and the mapped-signal label, and it saves and restores its layout through an SPort record.
 */
package com.calveria.autosar.diagram.composition30.elements;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.communication.ClientComSpec;
import autosar3x.swcomponent.communication.ModeSwitchComSpec;
import autosar3x.swcomponent.communication.PPortComSpec;
import autosar3x.swcomponent.communication.QueuedReceiverComSpec;
import autosar3x.swcomponent.communication.QueuedSenderComSpec;
import autosar3x.swcomponent.communication.RPortComSpec;
import autosar3x.swcomponent.communication.ServerComSpec;
import autosar3x.swcomponent.communication.UnqueuedReceiverComSpec;
import autosar3x.swcomponent.communication.UnqueuedSenderComSpec;
import autosar3x.swcomponent.components.PPortPrototype;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.composition.AssemblyConnectorPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.swcomponent.composition.CompositionType;
import autosar3x.swcomponent.composition.ConnectorPrototype;
import autosar3x.swcomponent.composition.DelegationConnectorPrototype;
import autosar3x.swcomponent.composition.instanceref.AssemblyConnectorPrototypeProvider;
import autosar3x.swcomponent.composition.instanceref.AssemblyConnectorPrototypeRequester;
import autosar3x.swcomponent.composition.instanceref.DelegationConnectorPrototypeInnerPort;
import autosar3x.swcomponent.measurementandcalibration.characteristic.CalprmInterface;
import autosar3x.swcomponent.portinterface.ClientServerInterface;
import autosar3x.swcomponent.portinterface.PortInterface;
import autosar3x.swcomponent.portinterface.SenderReceiverInterface;
import autosar3x.system.fibex.fibexcore.corecommunication.AbstractSignal;
import autosar3x.util.Autosar3xFactory;

import com.autosarbuilder.diagram.ecumapping.context.ComponentMappingDescription;
import com.calveria.ab.aat30.ui.mainBrowser.software.CompositionTypeAssemblyConnectionsCategory;
import com.calveria.ab.aat30.ui.mainBrowser.software.CompositionTypeDelegationConnectionsCategory;
import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.PPortPrototype_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.PortPrototype_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.RPortPrototype_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.system.DataMapping_ExtendedApi;
import com.calveria.ab.common30.utils.IdentifiableUtil30;
import com.calveria.ab.common30.utils.InterfaceCompatibility;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.ConnectorHighlight;
import com.calveria.autosar.diagram.composition30.editor.CompositionDiagram30;
import com.calveria.autosar.diagram.composition30.editor.CompositionDiagramController;
import com.calveria.autosar.diagram.composition30.utils.ConfigSetting30;
import com.calveria.autosar.diagram.composition30.utils.GreenSquareFeedback;
import com.calveria.autosar.diagram.composition30.utils.MySwtResources;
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
import java.util.Set;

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
 * Diagram element for a port; getModel() is the port prototype and getModel2() is the component
 * prototype that carries it in the composition.
 */
public class PortElement extends ABElement<SPort> implements Element,ConnectorPointElement {

	/**
	 * Owning component element: its getPoints() is the rectangle the port is kept on, and its
	 * highlight state and mapping cache are reused here.
	 */
	protected final ComponentElement parentElement;
	/**
	 * Expected to be either a PPortPrototype or an RPortPrototype; many branches test for
	 * PPortPrototype and cast anything else to RPortPrototype.
	 */
	protected PortPrototype model;
	/**
	 * Component prototype that carries the port; it is used for connector ends, for duplicate port
	 * naming and for the mapped-signal lookup path.
	 */
	protected ComponentPrototype model2;
	/**
	 * Port centre as {x, y} in diagram coordinates, shared by reference through
	 * getPoints/setPoints, so writing into getPoints() moves the port.
	 */
	private float[] point;
	/**
	 * Connectors attached to this port; layout, outline drawing and the side offsets in
	 * getConnectionPoint all read this list.
	 */
	private final List<ConnectorElement> connectionsElements=new ArrayList<ConnectorElement>();
	private boolean labelVisible;
	/**
	 * Null while no connector drag is running; initializeFeedbackLine creates it and the end of a
	 * drag (step -1) sets it back to null.
	 */
	private List<Displayable> feedbacks = null;
	/**
	 * Icon chosen on the first display call from the port kind and interface kind; it stays null
	 * for interfaces of any other kind.
	 */
	private Image image = null;
    /**
     * Filled by getAllCompatiblePorts when a connector drag starts, and read on every drag step to
     * pick the cursor and to decide what a release does.
     */
    List<ABElement<?>> compatibleElements = new ArrayList<ABElement<?>>(); 
    /**
     * True while the attached connectors are all of one kind (assembly or delegation); every flip
     * of this flag also raises updateConnection.
     */
    private boolean samekindCon = true ;
	/**
	 * Raised whenever samekindCon changes in recheckAllConnections or getConnectionPoint; read and
	 * reset through isUpdateConnection/setUpdateConnection.
	 */
	private boolean updateConnection = false ;
	/**
	 * Chain of enclosing component prototypes; getMappedSignals appends model2 to it to form the
	 * mapping lookup path, so it must be set before signals are requested.
	 */
	protected List<ComponentPrototype> componentPrototypesContext; 
	protected autosar3x.system.System system; 
	/**
	 * Lazy cache: null until the first getMappedSignals call, after which this class keeps the
	 * computed set.
	 */
	protected Set<AbstractSignal> mappedSignals = null;
	private boolean mappedSignalsVisible = false;
	/**
	 * When set and the parent is highlighted, display adds a thick handle-coloured rectangle
	 * around the port.
	 */
	protected boolean isPointedOut = false; 
	private boolean signalMappingHighlighted = false; 
	/**
	 * Cleared at step 1 of each move gesture; once set, the rest of that gesture draws a connector
	 * instead of moving the port.
	 */
	private boolean draggingConnector;
	/**
	 * Port position captured at step 1 so the port can be put back when the gesture turns into
	 * connector drawing.
	 */
	private float[] oldPoint;
	
    public boolean isPointedOut()
    {
		return isPointedOut;
	}

	public void setPointedOut(boolean b)
	{
		isPointedOut = b;
	}
	
	public boolean isMappedSignalsVisible() {
		return mappedSignalsVisible ;
	}

	public void setMappedSignalsVisible(boolean b) {
		this.mappedSignalsVisible = b ; 		
	}	
	
	public void setComponentPrototypesContext(List<ComponentPrototype> componentPrototypesContext) {
		this.componentPrototypesContext = componentPrototypesContext;		
	}
	
	public void setSystem (autosar3x.system.System system) { 
		this.system = system ; 
	}
	
	@Override
	public void setUpdateConnection(boolean b ) {
		updateConnection = b ;		
	}

	@Override
	public boolean isUpdateConnection() {
		return updateConnection ;
	}

	public Image getImage() {
		return image ;
	}
	
	public PortElement(ComponentElement parentElement, PortPrototype model, ComponentPrototype model2) {
		super();
		this.parentElement = parentElement;
		this.model = model;
		this.model2 = model2;
		// getDefaultProperties reads getModel(), so model has to be assigned before this call.
		properties=getDefaultProperties();
	}

	@Override
	public PortPrototype getModel() {
		return model;
	}

	@Override
	public ComponentPrototype getModel2() {
		return model2;
	}



	/**
	 * Starts from the 16x16 port square, adds the label rectangle when a name or signal label is
	 * shown, then pads by 4 on each side; for a port at (100, 50) with no label this gives (88,
	 * 38, 112, 62).
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		computePortRectangle(boundingRectangle);
		if (labelVisible||isMappedSignalsVisible()) {
			// If label is painted, ensure it as been painted into the bounding rectangle.
			float[] resultRect = new float[4];
			// The label anchor is 10 units out from the port centre along its side; display
			// computes the same anchor, so both places must change together.
			int direction = getDirection();
			float x = point[0] + 10f * Geometry.xDelta(direction);
			float dy = 0f;
			// With connectors attached, the label y is shifted by 8 for side code 0 and by -8 for
			// side code 4; other sides get no shift.
			if ((direction==0)&&!getConnectionsElements().isEmpty()) {
				dy= 8f;
			}
			if ((direction==4)&&!getConnectionsElements().isEmpty()) {
				dy= -8f;
			}
			float y = point[1] + 10f * Geometry.yDelta(direction)-dy;

			// The shared service GC is switched to the element font only for measuring, and its
			// previous font is restored right after.
			GC gc = context.getServiceGc();
			Font oldFont = gc.getFont();
			if (properties.getFontData() != null)
				gc.setFont(context.getResources().getFont(properties.getFontData()));
			DrawingKit.getStringAlignedRectangle(gc, getLabelToShow(), x, y, Geometry.oppositeDirection(direction), resultRect);
			gc.setFont(oldFont);
			Geometry.rectangleMergeWithRectangle(boundingRectangle, resultRect);
		}
		Geometry.expandRectangle(boundingRectangle, 4f, 4f);
	}
	
	/**
	 * Combines name and signals: with both shown, name "PpSpeed" and signals "SigA,SigB" give
	 * "PpSpeed (SigA,SigB)"; with only one of them it is that part alone; with neither it is "".
	 */
	private String getLabelToShow() {
		String labelToShow ="";
		if(labelVisible)
			labelToShow =model.getShortName();
		if(labelVisible && isMappedSignalsVisible()) 
			labelToShow += " (";
		if(isMappedSignalsVisible()) {
				labelToShow += getMappedSignalsString();			
		}
		if(labelVisible && isMappedSignalsVisible())
			labelToShow += ")";	
		return labelToShow;
	}

	public void display(GC gc, DisplayingContext context) {	
		// The icon is looked up once and cached; the local variable named image further down is
		// separate and does not touch this field.
		if (this.image == null) {
			if (model instanceof RPortPrototype) {
				if ( ((RPortPrototype) model).getRequiredInterface() instanceof SenderReceiverInterface ) {
					this.image = context.getResources().getImage("/icons/status/RPortPrototypeSRI.gif");
				} else if ( ((RPortPrototype) model).getRequiredInterface() instanceof ClientServerInterface )  {
					this.image = context.getResources().getImage("/icons/status/RPortPrototypeCSI.gif");
			    } else if  ( ((RPortPrototype) model).getRequiredInterface() instanceof CalprmInterface ){
					this.image = context.getResources().getImage("/icons/status/rport.gif");
			    }
			} else if (model instanceof PPortPrototype) {
				if ( ((PPortPrototype) model).getProvidedInterface() instanceof SenderReceiverInterface ) {
					this.image = context.getResources().getImage("/icons/status/PPortPrototypeSRI.gif");
				} else if ( ((PPortPrototype) model).getProvidedInterface() instanceof ClientServerInterface )  {
					this.image = context.getResources().getImage("/icons/status/PPortPrototypeCSI.gif");
			    } else if  ( ((PPortPrototype) model).getProvidedInterface() instanceof CalprmInterface ){
					this.image = context.getResources().getImage("/icons/status/pport.gif");
			    }				
			}
		}
		
		
		// An invisible port is drawn only while its parent is highlighted, and then with alpha
		// 100.
		if (!isVisible()&&!isHighlight()) return;
		if ((!isVisible())&&isHighlight()){
			gc.setAlpha(100);
		}	
					
		
		if (labelVisible || isMappedSignalsVisible() ) {
			int direction = getDirection();
			float x = point[0] + 10f * Geometry.xDelta(direction);
			float dy = 0f;
			if ((direction==0)&&!getConnectionsElements().isEmpty()) {
				dy= 8f;
			}
			if ((direction==4)&&!getConnectionsElements().isEmpty()) {
				dy= -8f;
			}
			float y = point[1] + 10f * Geometry.yDelta(direction)-dy;

			String label = getLabelToShow();
			// Nothing is drawn when the label is empty, which is the case when neither the name
			// nor the signals are switched on.
			if (label!=null && label.length() > 0) {
				String[] texts = { label };
				ABTextDrawingKit.drawText(gc, texts, (int)x, (int)y, null, context.getResources(), 
						properties, Geometry.oppositeDirection(direction), -1, false);
			}
		}

		
		float[] constraintRectangle = constraintRectangle();
		// Side of the parent rectangle where the port lies; it is appended to icon paths such as
		// "/icons/portSRI_<side>.gif" to pick the matching variant.
		int positionOfPointRelativeToPoint =Geometry.positionOfPointRelativeToRectangle(this.getPoints(),constraintRectangle);
		
		gc.setBackground(context.getResources().getSystemColor(2));
		

		Image image = null;
		if (model instanceof RPortPrototype) {
			RPortPrototype rPortPrototype = (RPortPrototype)model;
			PortInterface requiredInterface = rPortPrototype.getRequiredInterface();
			// An unresolved required interface is drawn as a rounded square with "?", and the
			// method returns early, so no outline or highlight is drawn for it.
			if (!Utils.isValid(requiredInterface)) {
				gc.setForeground(context.getResources().getSystemColor(3));				
				gc.setBackground(context.getResources().getSystemColor(3));	
				float[] rectangle = this.getRectangle();
				DrawingKit.drawRoundRectangle(gc, rectangle, 5f, 5f, false);
				gc.setForeground(context.getResources().getSystemColor(1));	
				gc.setFont(context.getResources().getFont(MySwtResources.UNRESOLVED_MARK_FONT));
				DrawingKit.drawStringAligned(gc, "?", point[0], point[1], -1);	
				return;				
			}
			if (requiredInterface instanceof CalprmInterface) {

				// Calibration icons use getDirection(), which is the same computation as the side
				// code above.
				image = context.getResources().getImage("/icons/portCalp_"+getDirection()+".gif");
				DrawingKit.drawImageAligned(gc, image, this.getPoints()[0], this.getPoints()[1], -1);
			}else {
				// isService is a Boolean object; a null value is first written as false through
				// setDefaultValue, because unboxing null in the next test would throw a
				// NullPointerException.
				if (requiredInterface.getIsService()==null) {				
					setDefaultValue( requiredInterface); 
				}
				if (requiredInterface.getIsService()) { 

					if (requiredInterface instanceof SenderReceiverInterface) {
						image = context.getResources().getImage("/icons/portSRIisService_"+positionOfPointRelativeToPoint+".gif");
						DrawingKit.drawImageAligned(gc, image, this.getPoints()[0], this.getPoints()[1], -1);
					} else {
						image = context.getResources().getImage("/icons/rportCSIisService_"+positionOfPointRelativeToPoint+".gif");
						DrawingKit.drawImageAligned(gc, image, this.getPoints()[0], this.getPoints()[1], -1);
					}
				} else {
					if (requiredInterface instanceof SenderReceiverInterface) {
						image = context.getResources().getImage("/icons/portSRI_"+positionOfPointRelativeToPoint+".gif");
						DrawingKit.drawImageAligned(gc, image, this.getPoints()[0], this.getPoints()[1], -1);
					} else {
						image = context.getResources().getImage("/icons/rportCSI_"+positionOfPointRelativeToPoint+".gif");
						DrawingKit.drawImageAligned(gc, image, this.getPoints()[0], this.getPoints()[1], -1);
					}
				}
			}

		}
		else if (model instanceof PPortPrototype) {
			// Provided ports use the opposite side code, so a provider icon on a given side uses
			// the variant a requirer icon uses on the opposite side.
			positionOfPointRelativeToPoint = Geometry.oppositeDirection(positionOfPointRelativeToPoint);
			PPortPrototype pPortPrototype = (PPortPrototype)model;
			PortInterface providedInterface = pPortPrototype.getProvidedInterface();
			// An unresolved provided interface gets the same "?" square and early return as the
			// required case.
			if (!Utils.isValid(providedInterface)) {
				gc.setForeground(context.getResources().getSystemColor(3));				
				gc.setBackground(context.getResources().getSystemColor(3));	
				float[] rectangle = this.getRectangle();
				DrawingKit.drawRoundRectangle(gc, rectangle, 5f, 5f, false);
				gc.setForeground(context.getResources().getSystemColor(1));	
				gc.setFont(context.getResources().getFont(MySwtResources.UNRESOLVED_MARK_FONT));
				DrawingKit.drawStringAligned(gc, "?", point[0], point[1], -1);	
				return;				
			}	

			if (providedInterface instanceof CalprmInterface) {
				image = context.getResources().getImage("/icons/portCalp_"+positionOfPointRelativeToPoint+".gif");
				DrawingKit.drawImageAligned(gc, image, this.getPoints()[0], this.getPoints()[1], -1);
			}else {
				if (providedInterface.getIsService()==null) {				
					setDefaultValue( providedInterface); 
				}
				if (providedInterface.getIsService()) { 

					if (providedInterface instanceof SenderReceiverInterface) {
						image = context.getResources().getImage("/icons/portSRIisService_"+positionOfPointRelativeToPoint+".gif");
						DrawingKit.drawImageAligned(gc, image, this.getPoints()[0], this.getPoints()[1], -1);
					} else {
						// Provided client-server icons have a single image with no side suffix.
						image = context.getResources().getImage("/icons/pportCSIisService.gif");
						DrawingKit.drawImageAligned(gc, image, this.getPoints()[0], this.getPoints()[1], -1);
					}
				} else {
					if (providedInterface instanceof SenderReceiverInterface) {
						image = context.getResources().getImage("/icons/portSRI_"+positionOfPointRelativeToPoint+".gif");	
						DrawingKit.drawImageAligned(gc, image, this.getPoints()[0], this.getPoints()[1], -1);
					} else {
						image = context.getResources().getImage("/icons/pportCSI.gif");
						DrawingKit.drawImageAligned(gc, image, this.getPoints()[0], this.getPoints()[1], -1);
					}
				}
			}
		}

		// The outline rules that depend on signal mapping apply only with an external control, a
		// component context and a sender-receiver interface; the context check also matters
		// because getMappedSignals copies componentPrototypesContext.
		if (parentElement.getExternalControl() != null && componentPrototypesContext != null 			
		        && PortPrototype_ExtendedApi.getInterface(getModel()) instanceof SenderReceiverInterface) {
			// In that mode a port with neither connectors nor mapped signals gets a colour-3
			// outline, and a port with mapped signals gets a colour-5 outline.
			if (getConnectionsElements().isEmpty() 
					&& getMappedSignals().isEmpty()) {	
				gc.setForeground(context.getResources().getSystemColor(3));		
				gc.setLineWidth(2);
				DrawingKit.drawRoundRectangle(gc, this.getRectangle(), 5f, 5f, true);	
			}		
			if (!getMappedSignals().isEmpty()) {	
				gc.setForeground(context.getResources().getSystemColor(5));		
				gc.setLineWidth(2);
				DrawingKit.drawRoundRectangle(gc, this.getRectangle(), 5f, 5f, true);	
			}		
		} else {
			// Outside that mode only connector-less ports get the colour-3 outline.
			if (getConnectionsElements().isEmpty()) {
				gc.setForeground(context.getResources().getSystemColor(3));		
				gc.setLineWidth(2);
				DrawingKit.drawRoundRectangle(gc, this.getRectangle(), 5f, 5f, true);
			}
		}
		
		// The pointed-out frame appears only when the parent is also highlighted.
		if (isPointedOut() ) {
			if (isHighlight()) {
				gc.setForeground(context.getResources().handleColor);		
				gc.setLineWidth(5);
				DrawingKit.drawRectangle(gc, getRectangle(),true);
			}
		}
	
		// The signal-mapping highlight draws a width-4 outline, and only for ports that actually
		// have mapped signals.
		if (signalMappingHighlighted && !getMappedSignals().isEmpty()) {
			 gc.setForeground(context.getResources().getSystemColor(5));			 
			 gc.setLineWidth(4);
			 DrawingKit.drawRoundRectangle(gc, this.getRectangle(), 5f, 5f, true);
		}

	}

	/**
	 * Writes isService = false inside an AbstractEMFOperation run through the workspace operation
	 * history, so the change goes through the editing domain's transaction; canUndo returning
	 * false keeps it off the undo stack.
	 */
	private void setDefaultValue(final PortInterface portInterface ){
		TransactionalEditingDomain editingDomain = WorkspaceEditingDomainUtil.getEditingDomain(portInterface);
		AbstractEMFOperation operation = new AbstractEMFOperation(editingDomain, "setIsService", WorkspaceTransactionUtil.getDefaultTransactionOptions()) {
			@Override
			protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				portInterface.setIsService(false);
				return Status.OK_STATUS;
			}
			@Override
			public boolean canUndo() {
				return false;
			}
		};
		try {
			WorkspaceTransactionUtil.getOperationHistory(editingDomain).execute(operation, new NullProgressMonitor(), null);
		} catch (ExecutionException e) {
		}
	}


	/**
	 * points is a rectangle {x1, y1, x2, y2}; the port's position is measured against its centre,
	 * so for (0, 0, 100, 60) the reference point is (50, 30).
	 */
	public int getDirectionPortElement(float[] points) { 
		float tempPointx = (points[0]+points[2])/2;
		float tempPointy = (points[1]+points[3])/2;
		return Geometry.positionOfPointRelativeToPoint (this.getPoints()[0],this.getPoints()[1], tempPointx, tempPointy);
	}

	/**
	 * With a point, it tests whether that point falls inside the 16x16 port square; with a null
	 * point, a rubber-band rectangle selects the port when it contains the port centre.
	 */
	public boolean hitTesting(float[] point, float[] rectangle, EditingContext context) {
		if (!isVisible()) return false;
		boolean hit = point!=null
				?Geometry.rectangleContainsPoint(getRectangle(), point)
						:Geometry.rectangleContainsPoint(rectangle, getPoints());
		return hit;
	}

	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		// Handles get index -1, and each visible connector that is not a target split is shown
		// highlighted in its own colour.
		List<Handle> simpleHandles = ABSimpleHandle.createRectangleHandles(this, getRectangle() , true,false) ;
		for (Handle handle : simpleHandles) {
			handle.setIndex(-1);
			((List) result).add(handle);
		}		

		for(ConnectorElement connector : getConnectionsElements())
		{
			if(!connector.isTargetSplit() && connector.isVisible())
			{
				result.add(new ConnectorHighlight(connector.getPolyline(),connector.getColor()));
			}
		}
	}

	// Collects the visible ports compatible with this one and marks each with a feedback square
	private void getAllCompatiblePorts(EditingContext context) {
		// Appends to feedbacks, so it must run after initializeFeedbackLine has created that list.
		Diagram diagram = context.getDiagram();
		compatibleElements.clear();
		// A provider port looks for requester ports in the composition, and a requester port looks
		// for providers; each match that has a visible PortElement is recorded and marked with a
		// green square.
		if (getModel() instanceof PPortPrototype) {
			List<Object[]> requesterPorts = InterfaceCompatibility.requesterPortRange((CompositionType) diagram.getModel(),
					getModel2(), (PPortPrototype) getModel(), null, false, false);
			for (Object[] portInfo : requesterPorts) {
				PortElement element = (PortElement) diagram.findElement(PortElement.class, portInfo[1], portInfo[0]);
				if (element != null && element.isVisible()) {
					compatibleElements.add(element);
					GreenSquareFeedback greenSquareFeedback = new GreenSquareFeedback(element);
					feedbacks.add(greenSquareFeedback);
					context.invalidate(greenSquareFeedback);
				}
			}
		} else {
			List<Object[]> providerPorts = InterfaceCompatibility.providerPortRange((CompositionType) diagram.getModel(),
					getModel2(), (RPortPrototype) getModel(), null, false, false);
			for (Object[] portInfo : providerPorts) {
				PortElement element = (PortElement) diagram.findElement(PortElement.class, portInfo[1], portInfo[0]);
				if (element != null && element.isVisible()) {
					compatibleElements.add(element);
					GreenSquareFeedback greenSquareFeedback = new GreenSquareFeedback(element);
					feedbacks.add(greenSquareFeedback);
					context.invalidate(greenSquareFeedback);
				}
			}
		}
		// Outer ports of the composition, shown as InOutElements, are checked for both port kinds
		// and become delegation targets.
		List<PortPrototype> outerPorts = InterfaceCompatibility.outerPortRange((CompositionType) diagram.getModel(),
				getModel(), getModel2(), false);
		for (PortPrototype portPrototype : outerPorts) {
			InOutElement element = (InOutElement) diagram.findElement(InOutElement.class, portPrototype);
			if (element != null && element.isVisible()) {
				compatibleElements.add(element);
				GreenSquareFeedback greenSquareFeedback = new GreenSquareFeedback(element);
				feedbacks.add(greenSquareFeedback);
				context.invalidate(greenSquareFeedback);
			}
		}
	}

	
	/**
	 * Step 1 starts a gesture and step -1 ends it; each step first invalidates the port and its
	 * target-split connectors so the old picture is erased.
	 */
	public void move(Handle handle, float[] point, int step, EditingContext context) {
		CompositionDiagram30 diagram=(CompositionDiagram30)context.getDiagram();
		float[] impactedRect = new float[4];
		Geometry.setNullRectangle(impactedRect);
		PortInterface pi =null ;
		boolean validInterface = true ;
		if (step == 1) {
			draggingConnector=false;
			oldPoint=Geometry.copyPoints(this.point);
		}
		// Any model that is not a provider is cast to RPortPrototype here.
		if (model instanceof PPortPrototype) {
			pi = ((PPortPrototype) model).getProvidedInterface();
		} else {
			pi = ((RPortPrototype) model).getRequiredInterface();
		}			
		validInterface =  Utils.isValid(pi) ;
		context.invalidate(this);
		for (ConnectorElement con : getConnectionsElements()) {
			if (con.isTargetSplit()){						
				context.invalidate(con);
			}
			
		}
		
		
		if (!draggingConnector) {
			
			// 50 units in screen terms converted into diagram units; for example, if the inverse
			// transform halves lengths the threshold is 25, and a drag of 25 or more (squared 625)
			// qualifies.
			float threshold =Transformation.vectorInverseTransformX(context.getTransformationMatrix(), 50, 0);
			// Connector drawing starts only for a port with a resolved interface that is the sole
			// selection, when the mask bit is set or the mouse is at least the threshold away from
			// the port.
			if (	validInterface && context.getSelectedElements().size() == 1 && (
				(context.getLastMouseDownStateMask() & 0x10000) != 0 
				|| Geometry.distanceSquared(this.point, point) >= threshold*threshold )) {
				// The port goes back to its step-1 position, its connectors are readjusted and the
				// touched elements are cleared before the mode switches.
				Geometry.copyPoints(oldPoint, this.point);
				diagram.adjustConnections(getConnectionsElements(), point, step, context, false,impactedRect);
				context.getTouchedElements().clear();
				draggingConnector=true;
			}
			
			if (draggingConnector && validInterface) {
				dragConnector( step, context);
				
			}else {
				movePort( point, context, step, impactedRect);
				
				
			}
			
		}  else {
			dragConnector( step, context);			
		}
		// The area repainted is the union of everything the step touched and the port's new
		// bounds, padded by 5.
		float[] bound= new float[4];
		getBounds(bound, context);
		Geometry.rectangleMergeWithRectangle(impactedRect, bound);
		Geometry.expandRectangle(impactedRect, 5, 5);		
		context.invalidateRectangle(impactedRect);
				
	}	

	
	/**
	 * Snaps the mouse point to the grid, puts the port there and projects it onto the border of
	 * the parent rectangle, so a port never leaves its component's edge.
	 */
	private void movePort(float[] point, EditingContext context,int step,float[] impactedRect) {	
		CompositionDiagram30 diagram=(CompositionDiagram30)context.getDiagram();			 
		ComponentElement componentElement = (ComponentElement) context.getDiagram().findElement(ComponentElement.class,this.getModel2());
		context.applyGrid(point);
		
		// If the parent component is part of the same move, the port is left alone here.
		if (context.getMovingElements().contains(componentElement)) {
			return;
		}
		// The side before the move is kept so a change of side can be detected after projection.
		int directionPortElementold = this.getDirectionPortElement(componentElement.getPoints());
		for (ConnectorElement connectionElement : getConnectionsElements()) {
			if (connectionElement.isTargetSplit()){				
				connectionElement.getBounds(impactedRect,context);	
			}
		}
		// Without connectors, the old label area is added to the repaint area before the port
		// moves.
		if (getConnectionsElements().isEmpty()){
			float[] rect= new float[4];
			Geometry.setNullRectangle(rect);
			getBounds(rect, context);
			Geometry.rectangleMergeWithRectangle(impactedRect, rect);
		}			


		getPoints()[0]=point[0];
		getPoints()[1]=point[1];
		
		float[] constraintRectangle = constraintRectangle();
		Geometry.projectPointOnRectangle(this.getPoints(), constraintRectangle);

		diagram.adjustConnections(getConnectionsElements(), point, step, context, false,impactedRect);	
		int directionPortElementnew = this.getDirectionPortElement(componentElement.getPoints());
		
		// When the port moves to another side, each connector gets an extra bend so its end stays
		// perpendicular to the new side.
		if (directionPortElementnew!=directionPortElementold && !getConnectionsElements().isEmpty()) {
			for (ConnectorElement connectionElement : getConnectionsElements()) {
				addsegmentOnConnection (connectionElement,directionPortElementnew, context,impactedRect);
				connectionElement.setPolyline(Manhattan.discardSmallSegments(connectionElement.getPoints(),10,impactedRect));		
			}
		}
		
		// Segments shorter than 10 units, which moving and bending can create, are dropped from
		// every connector.
		for(ConnectorElement connectorElement : getConnectionsElements()) {
				connectorElement.setPolyline(Manhattan.discardSmallSegments(connectorElement.getPoints(),10,impactedRect));					
		}
		
		// Connectors are added to the touched elements so the change to their routes is kept with
		// the gesture.
		if (!getConnectionsElements().isEmpty()){
			context.getTouchedElements().addAll(getConnectionsElements());			
		}		
		
		if (getConnectionsElements().isEmpty()){
			float[] rect= new float[4];
			Geometry.setNullRectangle(rect);
			getBounds(rect, context);
			Geometry.rectangleMergeWithRectangle(impactedRect, rect);
		}
	}
	
	
	
	/**
	 * Finds which end of the connector is this port, classifies the segment at that end as
	 * horizontal when its y values differ by less than 10, and returns early unless that segment
	 * is perpendicular to the new side.
	 */
	public void addsegmentOnConnection (ConnectorElement connectionElement, int newDirection, EditingContext context,float[] impactedRect) {

		boolean start ;
		// p1 and p2 are the two points of the segment that touches this port.
		float[] p1 = {0,0} ;
		float[] p2 = {0,0} ;
		float[] np ;
		
		float[] points = connectionElement.getPoints();
		start = connectionElement.getStartPort(context).equals(this);
		boolean isHorizontal ; 
		
		if (start) {
			p1[0] = points[0] ;
			p1[1] = points[1] ;
			p2[0] = points[2] ;
			p2[1] = points[3] ;
		} else {
			p1[0] = points[points.length - 4]   ;
			p1[1] = points[points.length - 3];
			p2[0] = points[points.length - 2];
			p2[1] = points[points.length - 1];				
		}
		
		isHorizontal = false; 
		if (Math.abs(p1[1]-p2[1])<10) {
			isHorizontal = true ;
		}
		
		int direction ; 
        if (isHorizontal) { 
        	direction = 0 ;
        } else { 
        	direction = 6 ;
        }
         
        // The inserted bend sticks out 15 units from the port.
        int delta = 15;

        boolean perpendicularTo = Geometry.isPerpendicularTo(direction, newDirection);
        
		if (!perpendicularTo) {
			return ;
		} else {
			// The result has one point more than the input: the points after the port end shift up
			// by one slot and a stub point is inserted next to the port.
			np = new float[points.length+2] ;
			Geometry.copyPoints(points, np);
			int j ;
			if (isHorizontal) {  
				//change de y
				j = 1;
				float p,pp ;
				// Worked example from the start with newDirection 6 (j = -1): (0,0),(50,0),(50,40)
				// becomes (0,0),(0,-15),(50,-15),(50,40); the old second point takes the stub's y.
				if (newDirection==6) { 
					j=-1;					
				}
				if (start) {
					p= points[0];
					pp= points[1]+j*delta;

					for (int i=2;i<np.length;i+=2){			
						float tmp1= np[i] ;
						float tmp2= np[i+1] ;
						np[i]=p;
						np[i+1]=pp;
						p=tmp1 ;
						pp=tmp2;						

					}
					np[5]=points[1]+j*delta;	
				} else {
					// la fin
					p  = points[points.length-2];
					pp = points[points.length-1]+j*delta;

					for (int i= np.length-4;i<np.length;i+=2){			
						float tmp1= np[i] ;
						float tmp2= np[i+1] ;
						np[i]  =p ;
						np[i+1]=pp;
						p=tmp1 ;
						pp=tmp2;						

					}
					np[np.length-5 ]=points[points.length-1]+j*delta;	
				}			
			} else {
				//modifie le x 
				j = 1;
				float p,pp ;
				// For a vertical end segment the x values are shifted instead, with j = -1 when
				// newDirection is 4.
				if (newDirection==4) { 
					j=-1;					
				}
				if (start) {
					p= points[0]+j*delta;
					pp= points[1];

					for (int i=2;i<np.length;i+=2){			
						float tmp1= np[i] ;
						float tmp2= np[i+1] ;
						np[i]=p;
						np[i+1]=pp;
						p=tmp1 ;
						pp=tmp2;						
					}
					np[4]=points[0]+j*delta;	
				} else {
					// la fin
					p  = points[points.length-2]+j*delta;
					pp = points[points.length-1];

					for (int i= np.length-4;i<np.length;i+=2){			
						float tmp1= np[i] ;
						float tmp2= np[i+1] ;
						np[i]  =p ;
						np[i+1]=pp;
						p=tmp1 ;
						pp=tmp2;						

					}
					np[np.length-6 ]=points[points.length-2]+j*delta;	
				}
				
			}
			connectionElement.setPolyline(np);
			
		} 

	}
	
	
	
	
	
	/**
	 * Side of the parent rectangle on which the port point lies, as a Geometry direction code.
	 */
	@Override
	public int getDirection() {
		return Geometry.positionOfPointRelativeToRectangle(getPoints(), constraintRectangle());
	}
	@Override
	public float[] getRectangle() {
		float[] r= new float[4];
		computePortRectangle(r);
		return r;
	}
	/**
	 * A 16x16 square centred on the port: a point at (100, 50) gives (92, 42, 108, 58).
	 */
	public void computePortRectangle(float[] resultRectangle) {
		resultRectangle[0] = getPoints()[0] - 8f;
		resultRectangle[1] = getPoints()[1] - 8f;
		resultRectangle[2] = getPoints()[0] + 8f;
		resultRectangle[3] = getPoints()[1] + 8f;
	}	
	
	/**
	 * By default this is the parent component's rectangle; subclasses can return another rectangle
	 * to constrain the port.
	 */
	protected float[] constraintRectangle() {		
		return  parentElement.getPoints();
	}
	/**
	 * Recomputes samekindCon from the connector kinds: a mix of assembly and delegation connectors
	 * clears it, and connectors of one kind set it again, raising updateConnection on a change;
	 * with no connectors neither branch fires.
	 */
	@Override
	public void recheckAllConnections() {
		boolean asem = false; 
		boolean dele = false ; 
		
		for (ConnectorElement con : connectionsElements) {				
			if (con.isAssemblyConnector()) {
				asem = true; 
			}
			if (!con.isAssemblyConnector()) {			
				dele = true ; 
			}					
		}
		//Les connections seront perpendiculaire entre elles 
		if (asem && dele && samekindCon) {
			samekindCon = false ;
			updateConnection = true ;
		}
		//Les connections seront coHorizontal ou coVertical 
		if ((asem && !dele) || (!asem && dele) && !samekindCon) {
			samekindCon = true ;
			updateConnection = true; 
		}

	}
	
	/**
	 * Returns the middle of the port square's edge on its side; a null connector gets this point
	 * unchanged, which the feedback line uses as its source.
	 */
	@Override
	public float[] getConnectionPoint(ConnectorElement connector) {
		float[] middlePoint= Geometry.getRectanglePoint(getRectangle(), getDirection());
		
		if (connector==null){
			return middlePoint; 
		} 
		// An assembly connector on a port that also has a delegation connector is moved by -3 (in
		// y for side codes 0 and 4, otherwise in x), so the two kinds end 6 units apart.
		if (connector.isAssemblyConnector()==true) {
				//le connector est une assemblyConnector
				boolean connectToDel = false ;
				//Le port a t'il une autre connection qui est une delagation connection ? 
				for (ConnectorElement con : connectionsElements) {
					if (!con.isAssemblyConnector()) {
						// il y a une delegationConnection
						connectToDel = true ;
						break ;
					}					
				}
				//Le port a une delegationConenction 
				if (connectToDel) {
					if (samekindCon == true) {
						samekindCon = false ;
						updateConnection = true ;
					}					
					// getDirection() is evaluated again here; the port has not moved since
					// middlePoint was computed, so it gives the same side.
					if (getDirection()==4||getDirection()==0) {
						middlePoint[1] -= 3 ;
					} else {
						middlePoint[0] -= 3 ; 
					} 
				} else {		
					//le port n'a pas de delegationConenction					
					if (!samekindCon) {
						samekindCon = true; 
						updateConnection = true ;
					}
				}	
				
				return middlePoint ; 

		}
		
		
		// le connector est une connection delegation
		boolean connectToAssem = false ;
		//Le port a t'il une autre connection qui est une assemblyConnection ? 
		for (ConnectorElement con : connectionsElements) {
			if (con.isAssemblyConnector()) {
				// il y a une assemblyConnection
				connectToAssem = true ;
				break ;
			}					
		}
		//Le port a une assemblyConnection 
		if (connectToAssem) {
			
			if (samekindCon ) {
				samekindCon = false ; 
				updateConnection = true ;
			}								
			if (getDirection()==4||getDirection()==0) {
				middlePoint[1] += 3 ;
			} else {
				middlePoint[0] += 3 ; 
			} 
		} else {				
			//le port n'a pas d'assemblyConenction
			if (!samekindCon) {
				samekindCon = true; 
				updateConnection = true ;
			}
		}
		
		return middlePoint ; 
	}	
	
	

	/**
	 * The array is stored as given, not copied, so later writes by the caller move the port.
	 */
	public void setPoints(float[] point) {
		this.point=point;
	}

	@Override
	public float[] getPoints() {
		return this.point;
	}

	@Override
	public List<ConnectorElement> getConnectionsElements() {
		return connectionsElements;
	}
	

	 /**
	  * Builds a multi-line balloon: short name, interface name or "<null>", then "Comspecs (n):"
	  * followed by one line per recognised comspec, for example "UnqueuedSenderComSpec: Speed
	  * (Init0)"; it returns true in every case.
	  */
	 public boolean toolTipRequest(float[] point, EditingContext context)
	 {	
		String text =model.getShortName(); 
		PortInterface pi =null ;
		if (model instanceof PPortPrototype) {
			pi = ((PPortPrototype) model).getProvidedInterface();
		} else {
			pi = ((RPortPrototype) model).getRequiredInterface();
		}
		String piShortName ="<null>";
		if (Utils.isValid(pi)) {
			piShortName = pi.getShortName();
		}
		text=text.concat("\n  Port Interface: "+piShortName );
		text=text.concat("\n  Comspecs" ) ;
		int count = 0;
		String comspecList="";
		// Provider ports list mode-switch, queued and unqueued sender, and server comspecs;
		// unqueued senders also show their init value in parentheses.
		if (model instanceof PPortPrototype) {
			List<PPortComSpec> comspecs = ((PPortPrototype) model).getProvidedComSpecs();
			count = comspecs.size();
			for (PPortComSpec ppcs : comspecs) {
				if (ppcs instanceof ModeSwitchComSpec) {
					ModeSwitchComSpec mscs = (ModeSwitchComSpec) ppcs ;
					comspecList +="\n    ModeSwitchComSpec: ";
					if (!Utils.isValid(mscs.getModeGroup())) {
						comspecList += "<null>";
					} else {
						comspecList+=mscs.getModeGroup().getShortName();
					}

				} else if (ppcs instanceof QueuedSenderComSpec) {
					QueuedSenderComSpec qscs = (QueuedSenderComSpec) ppcs;
					comspecList +="\n    QueuedSenderComSpec: ";
					if (!Utils.isValid(qscs.getDataElement())) {
						comspecList += "<null>";
					} else {
						comspecList+=qscs.getDataElement().getShortName();
					}

				} else if (ppcs instanceof UnqueuedSenderComSpec) {
					UnqueuedSenderComSpec uqsc = (UnqueuedSenderComSpec) ppcs;
					comspecList +="\n    UnqueuedSenderComSpec: ";
					if (!Utils.isValid(uqsc.getDataElement())) {
						comspecList += "<null>";
					} else {
						comspecList+=uqsc.getDataElement().getShortName();
					}
					if (!Utils.isValid(uqsc.getInitValue())) {
						comspecList += " (<null>)";
					} else {
						comspecList+=" ("+uqsc.getInitValue().getShortName()+")";
					}					

				}  else if (ppcs instanceof ServerComSpec) {
					ServerComSpec scs = (ServerComSpec) ppcs;
					comspecList+="\n    ServerComSpec: ";
					if (!Utils.isValid(scs.getOperation())) {
						comspecList += "<null>";
					} else {
						comspecList+=scs.getOperation().getShortName();
					}
				} 

			}
		} else {
			// Requirer ports list client, queued and unqueued receiver comspecs; unqueued
			// receivers also show their init value.
			List<RPortComSpec> comspecs = ((RPortPrototype) model).getRequiredComSpecs();
			count = comspecs.size();
			for (RPortComSpec rpcs : comspecs) {			
				if (rpcs instanceof ClientComSpec) {
					ClientComSpec ccs = (ClientComSpec) rpcs;
					comspecList+="\n    ClientComSpec: ";
					if (!Utils.isValid(ccs.getOperation())) {
						comspecList += "<null>";
					} else {
						comspecList+=ccs.getOperation().getShortName();
					}
				} else if (rpcs instanceof QueuedReceiverComSpec) {
					QueuedReceiverComSpec qrcs = (QueuedReceiverComSpec) rpcs ;
					comspecList+="\n    QueuedReceiverComSpec: ";
					if (!Utils.isValid(qrcs.getDataElement())) {
						comspecList += "<null>";
					} else {
						comspecList+=qrcs.getDataElement().getShortName();
					}
				} else if(rpcs instanceof UnqueuedReceiverComSpec) {
					UnqueuedReceiverComSpec uqrcs = (UnqueuedReceiverComSpec) rpcs ;
					comspecList+="\n    UnqueuedReceiverComSpec: ";
					if (!Utils.isValid(uqrcs.getDataElement())) {
						comspecList += "<null>";
					} else {
						comspecList+=uqrcs.getDataElement().getShortName();
					}					
					if (!Utils.isValid(uqrcs.getInitValue())) {
						comspecList += " (<null>)";
					} else {
						comspecList+=" ("+uqrcs.getInitValue().getShortName()+")";
					}					
				} 				
			}
		}
		
		// The count comes from the list size, so comspec kinds that got no line above are still
		// counted.
		text=text.concat(" ("+count+"):" );
		text = text.concat(comspecList);

		// The current time is added only when the context is a CompositionDiagramController that
		// has a provider.
		if (context instanceof CompositionDiagramController) {
			CompositionDiagramController autosarDiagramController = (CompositionDiagramController) context;
			if (autosarDiagramController.provider != null) {
				String currentTime = autosarDiagramController.provider.getCurrentTime();
				text=text.concat("\n  Time: "+currentTime+"\n");			
			}
		}

		context.showBalloon(text);
		return true;
	 }

	
	/**
	 * Sets up a dashed colour-5 line starting at the port's connection point, then collects
	 * compatible targets; the fresh feedbacks list must exist before getAllCompatiblePorts appends
	 * its squares to it.
	 */
	private void initializeFeedbackLine(FeedbackLine fbConnection, EditingContext context) {
		//determine feedback segment style and color
		fbConnection.lineDash = new int[] {3,4};
		fbConnection.color=context.getResources().getSystemColor(5);
		feedbacks = new ArrayList<Displayable>();
		Geometry.copyPoints(getConnectionPoint(null), fbConnection.sourcePoint);
		((List) feedbacks).add(fbConnection);
		getAllCompatiblePorts(context);
		context.getFeedbackObjects().addAll(feedbacks);
	}		
	

	
	
	/**
	 * The first call of a drag, when feedbacks is still null, builds the feedback line; later
	 * calls fetch it back from the context's feedback objects.
	 */
	protected void dragConnector(int step, EditingContext context) {		
		FeedbackLine fbConnection ;
		if  (feedbacks==null) {
			 fbConnection=new FeedbackLine();
			initializeFeedbackLine(fbConnection, context);
		} else {
			 fbConnection = (FeedbackLine) context.getFeedbackObject(FeedbackLine.class);
		}
		// If the line is no longer among the context's feedback objects, it is built again for any
		// step other than 1.
		if (fbConnection==null) {
			if (step!= 1 ) {
				fbConnection=new FeedbackLine();
				initializeFeedbackLine(fbConnection, context);
			} else if(step == -1) {
				context.getControl().setCursor(null);
				context.getFeedbackObjects().clear();
				for (Displayable displayable:feedbacks) {
					context.invalidate(displayable);
				}
				feedbacks = null;                    
				compatibleElements.clear();
				return;
			}					
	
		}
		// The line end follows the mouse, and the element under the mouse counts as a target only
		// if it is in compatibleElements.
		fbConnection.manageMoveOfTargetPoint(context.getMousePoint(),step,context);	
		Element targetElt = context.findElementUnder(context.getMousePoint());
		boolean isCompatible = (targetElt != null) && compatibleElements.contains(targetElt);	
		// On release all feedback is removed and repainted away, the drag state is reset, and a
		// compatible target leads to a model connector.
		if (step == -1) {
			context.getControl().setCursor(null);
			context.getFeedbackObjects().clear() ;                		
			for (Displayable displayable:feedbacks) {
				context.invalidate(displayable);
			}
			feedbacks = null ;                    
			compatibleElements.clear();
			
			if(isCompatible ) { 
				//creation d'une connection 
				if(targetElt instanceof PortElement ) {
					PortElement targetPortElt= (PortElement)targetElt;					
					creatAssemblyConnection(this,targetPortElt, ((CompositionDiagram30) context.getDiagram()).getModel());
				} else if (targetElt instanceof InOutElement ) { 
					InOutElement inOutElement =(InOutElement) targetElt ;
					createDelagationConnection(this,inOutElement, ((CompositionDiagram30) context.getDiagram()).getModel());									
				}

			} else {
				// A release over anything that is not compatible throws OperationCanceledException
				// instead of returning normally.
				throw new OperationCanceledException();

			}
			return;
		}
		// No cursor when nothing is under the mouse; otherwise system cursor 21 over a compatible
		// element and 20 over any other.
		Cursor cursor = targetElt!=null?context.getResources().getSystemCursor(isCompatible?21:20):null;
		context.getControl().setCursor(cursor);
		
	}




	/**
	 * Builds a delegation connector whose outer port is the InOutElement's port and whose inner
	 * port is this port with its component prototype; the casts assume the outer port has the same
	 * kind as this one.
	 */
	private void createDelagationConnection(PortElement portElement, InOutElement targetElt, CompositionType compositionType) {
		Autosar3xFactory factory = Autosar3xFactory.eINSTANCE;
		
		DelegationConnectorPrototype delegationConnectorPrototype = factory.createDelegationConnectorPrototype() ;
		DelegationConnectorPrototypeInnerPort delegationConnectorPrototypeInnerPort = factory.createDelegationConnectorPrototypeInnerPort();
		delegationConnectorPrototype.setOuterPort(targetElt.getModel());	
		delegationConnectorPrototypeInnerPort.setComponentPrototype(portElement.getModel2());
		delegationConnectorPrototypeInnerPort.setPortPrototype(portElement.getModel());
		
		// The base name is provider name followed by requirer name: this port then the outer port
		// for a provider, the reverse for a requirer.
		if (portElement.getModel() instanceof PPortPrototype) {
			delegationConnectorPrototype.setShortName(((PPortPrototype)portElement.getModel()).getShortName()+
					((PPortPrototype)targetElt.getModel()).getShortName()); 
		} else { 
			delegationConnectorPrototype.setShortName(((RPortPrototype)targetElt.getModel()).getShortName()+
					((RPortPrototype)portElement.getModel()).getShortName()); 
		}
		
		boolean alreadyExist = false;
		String currentName="";
		DelegationConnectorPrototype 	assemblyConnectorPrototype2 = delegationConnectorPrototype;
		currentName=assemblyConnectorPrototype2.getShortName();
		// Name clashes are checked against the connectors of model2's composition type; on a clash
		// the suffixes 0, 1, ... are tried, so "PpAPpB" taken gives "PpAPpB0", and if that is also
		// taken, "PpAPpB1".
		for (ConnectorPrototype oneConnector:getModel2().getCompositionType().getConnectors()) {
			if (currentName.equals(oneConnector.getShortName())) {
				alreadyExist=true;
				break;
			}
		}
		if (alreadyExist) {
			int intSuffix=0;
			do {
				alreadyExist=false;
				currentName=assemblyConnectorPrototype2.getShortName()+intSuffix;
				for (ConnectorPrototype oneConnector:getModel2().getCompositionType().getConnectors()) {
					if (currentName.equals(oneConnector.getShortName())) {
						alreadyExist=true;
						break;
					}
				}
				intSuffix++;
			} while (alreadyExist);
		}
		delegationConnectorPrototype.setShortName(currentName);
		delegationConnectorPrototype.setInnerPort(delegationConnectorPrototypeInnerPort) ;		
		// Setting the composition type last links the finished connector, with its name and inner
		// port already set, into that composition.
		delegationConnectorPrototype.setCompositionType(compositionType); 
	}



	/**
	 * Builds an assembly connector from whichever of the two ports is the provider and whichever
	 * is the requirer; the casts rely on targets coming from the opposite-kind range found by
	 * getAllCompatiblePorts.
	 */
	private void creatAssemblyConnection(PortElement portElement, PortElement targetElt, CompositionType compositionType) {
		Autosar3xFactory factory = Autosar3xFactory.eINSTANCE;
		AssemblyConnectorPrototype assemblyConnectorPrototype = factory.createAssemblyConnectorPrototype();
		
		AssemblyConnectorPrototypeProvider assemblyConnectorPrototypeProvider = factory.createAssemblyConnectorPrototypeProvider();
		AssemblyConnectorPrototypeRequester assemblyConnectorPrototypeRequester = factory.createAssemblyConnectorPrototypeRequester();

		
		if (portElement.getModel() instanceof PPortPrototype) {
			assemblyConnectorPrototypeProvider.setPPortPrototype((PPortPrototype)portElement.getModel());
			assemblyConnectorPrototypeProvider.setComponentPrototype(portElement.getModel2());

			assemblyConnectorPrototypeRequester.setRPortPrototype((RPortPrototype) targetElt.getModel()) ;
			assemblyConnectorPrototypeRequester.setComponentPrototype(targetElt.getModel2());

			// The name is the provider port name followed by the requirer port name, made unique
			// with the same numeric-suffix search as delegation connectors.
			assemblyConnectorPrototype.setShortName(((PPortPrototype)portElement.getModel()).getShortName()+
					((RPortPrototype)targetElt.getModel()).getShortName()); 
		} else { 
			assemblyConnectorPrototypeProvider.setPPortPrototype((PPortPrototype)targetElt.getModel());
			assemblyConnectorPrototypeProvider.setComponentPrototype(targetElt.getModel2());

			assemblyConnectorPrototypeRequester.setRPortPrototype((RPortPrototype)portElement.getModel());
			assemblyConnectorPrototypeRequester.setComponentPrototype(portElement.getModel2());
			
			assemblyConnectorPrototype.setShortName(((PPortPrototype)targetElt.getModel()).getShortName()+
					((RPortPrototype)portElement.getModel()).getShortName()); 
		}
		boolean alreadyExist = false;
		String currentName="";
		AssemblyConnectorPrototype assemblyConnectorPrototype2 = assemblyConnectorPrototype;
		currentName=assemblyConnectorPrototype2.getShortName();
		for (ConnectorPrototype oneConnector:getModel2().getCompositionType().getConnectors()) {
			if (currentName.equals(oneConnector.getShortName())) {
				alreadyExist=true;
				break;
			}
		}
		if (alreadyExist) {
			int intSuffix=0;
			do {
				alreadyExist=false;
				currentName=assemblyConnectorPrototype2.getShortName()+intSuffix;
				for (ConnectorPrototype oneConnector:getModel2().getCompositionType().getConnectors()) {
					if (currentName.equals(oneConnector.getShortName())) {
						alreadyExist=true;
						break;
					}
				}
				intSuffix++;
			} while (alreadyExist);
		}
		assemblyConnectorPrototype.setShortName(currentName);	
		// Both ends are attached to the connector before it is linked into the composition type.
		assemblyConnectorPrototypeProvider.setAssemblyConnectorPrototype(assemblyConnectorPrototype) ;
		assemblyConnectorPrototypeRequester.setAssemblyConnectorPrototype(assemblyConnectorPrototype);
		assemblyConnectorPrototype.setCompositionType(compositionType);
	}

	@Override
	public void setVisible(boolean isVisible) {
		visible=isVisible;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * False when the component prototype or the port's interface fails Utils.isValid; it decides
	 * whether the connection submenus are offered.
	 */
	private boolean isValid() {

		if (!Utils.isValid(model2)) { 
			return false ; 
		} else {

			if (model instanceof RPortPrototype) { 
				RPortPrototype rPortPrototype = (RPortPrototype)model;				
				PortInterface			requiredInterface = rPortPrototype.getRequiredInterface();
				if (!Utils.isValid(requiredInterface)) {
					return false ; 
				}
			} else { 
				PPortPrototype pPortPrototype = (PPortPrototype)model;
				PortInterface providedInterface = pPortPrototype.getProvidedInterface();
				if (!Utils.isValid(providedInterface)) {
					return false ; 
				}			
			}
		}
		return true ; 
		
	}
	
	/**
	 * Menu order: Duplicate, a stub built from code 147, the assembly and delegation submenus, a
	 * stub built from code 131, then the inherited actions.
	 */
	@Override
	public List<Action> getActions(final EditingContext context) {
		List<Action> actions = new ArrayList<Action>();
		final String action_duplicate = "Duplicate";

		
		Action duplicate = new Action.Stub(action_duplicate, null, 19) {
			@Override
			public void run() {
				PortElement.this.duplicate(context);
			}
		};
		// Validity is checked once, when the menu is built, and the submenus' getVisibility
		// returns 1 or 3 from that captured value.
		final boolean interface_valid = isValid() ; 
		
		Action createAssemblyConnection = new Action.Stub("Assembly Connections", null, 67 )  {
			@Override
			public int getVisibility() {				
				if (interface_valid) {    					
					return 1;
				}
				return 3;
			}
			@Override
			public List<Action> getActions() {
				List<Action> actions = new ArrayList<Action>();
				Action action = new Action.Stub("Assembly Connections Creation for PortPrototype Wizard", null, 3) {
					@Override
					public void run() {
							// Each wizard works on model2's composition type, starting from this
							// component prototype and port.
							CompositionTypeAssemblyConnectionsCategory compositionTypeCategory = new CompositionTypeAssemblyConnectionsCategory() ; 
							compositionTypeCategory.assemblyConnectionsCreationWizard( model2.getCompositionType(), model2, model);
					}
				};
				actions.add(action) ; 				
				return actions;
			}
			@Override
			public void run() {

			}
		};
		Action createDelegationConnection = new Action.Stub("Delegation Connections", null, 67 )  {
			@Override
			public int getVisibility() {				
				if (interface_valid) {    					
					return 1;
				}
				return 3;
			}
			@Override
			public List<Action> getActions() {
				List<Action> actions = new ArrayList<Action>();
				Action action = new Action.Stub("Delegation Connections Creation for PortPrototype Wizard", null, 3) {
					@Override
					public void run() {
						CompositionTypeDelegationConnectionsCategory compositionTypeCategory = new CompositionTypeDelegationConnectionsCategory() ; 
						compositionTypeCategory.delegationConnectionsCreationWizard( model2.getCompositionType(), model2, model);
					}
				};

				actions.add(action);
				return actions;
			}
			@Override
			public void run() {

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
	 * Creates a sibling port on the parent component element with a short name that
	 * IdentifiableUtil30 derives from this name and the type's existing ports, using the same
	 * interface.
	 */
	protected void duplicate(EditingContext context){
		ComponentElement findElement = (ComponentElement) context.getDiagram().findElement(ComponentElement.class, model2,null);
				if (model instanceof PPortPrototype) {
					PPortPrototype pp = (PPortPrototype) model;
					String fShortName =IdentifiableUtil30.computeValidShortname(model.getShortName(), model2.getType().getPorts());
					findElement.createPPortPrototype(fShortName, pp.getProvidedInterface());
				} else {
					RPortPrototype pp = (RPortPrototype) model;					
					String fShortName =IdentifiableUtil30.computeValidShortname(model.getShortName(), model2.getType().getPorts());
					findElement.createRPortPrototype(fShortName, pp.getRequiredInterface());
				}
	}
	
	public boolean isLabelVisible() {
		return labelVisible;
	}

	public void setLabelVisible(boolean b) {
		this.labelVisible=b;
		
	}

	/**
	 * A port is highlighted exactly when its parent component element is.
	 */
	@Override
	public boolean isHighlight(){
		return parentElement.isHighlight();
	}

	@Override
	public SPort createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSPort();
	}
	

	/**
	 * Absolute qualified names of the port and its component prototype, in that order.
	 */
	public List<String> getModelDescription() {
		return Arrays.asList(AutosarURIFactory.getAbsoluteQualifiedName(model),
				AutosarURIFactory.getAbsoluteQualifiedName(model2));
	}
   
	

	/**
	 * Saves position, colour, visibility, text properties and the label flag; refreshDisplay reads
	 * the same fields back.
	 */
	@Override
	public void updateAdminData(SPort element) {		
		element.setLocation(Utils.writePosition(point));
		element.setColor(Utils.stringOfRGB(properties.getBgColor()));
		element.setVisible(isVisible());
		properties.updateAdminData_Text(element);
		Utils.setProperty(element, "label.visible", Boolean.toString(labelVisible));

	}

	@Override
	public void refreshDisplay(SPort element) {
		point=Utils.readPosition(element.getLocation());
		this.properties.setBkColor(Utils.RGBOfString(element.getColor()));
		setVisible(element.isVisible());
		properties.refreshDisplay_Text(element);
		// A missing "label.visible" property reads as false, because Boolean.valueOf(null) is
		// false.
		labelVisible=Boolean.valueOf(Utils.getProperty(element, "label.visible")).booleanValue();
	}
	
	public boolean canBeDeleted() {
		return true;
	}
	
	/**
	 * Removes the port prototype from the model through the provider or requirer extended API,
	 * according to its kind.
	 */
	@Override
	public void delete(ABDiagram diagram) {		
	
		if(getModel() instanceof PPortPrototype) {
			final PPortPrototype pPortPrototype =(PPortPrototype)getModel() ;				
			new DialogToolkit() {
				@Override
				public String print(Object o) {
					return ((Identifiable)getModel()).getShortName();
				}
			};
			PPortPrototype_ExtendedApi.delete(pPortPrototype);
				
		} 
		if(getModel() instanceof RPortPrototype) {					
			final RPortPrototype rPortPrototype =(RPortPrototype)getModel() ;
			new DialogToolkit() {
				@Override
				public String print(Object o) {
					return ((Identifiable)getModel()).getShortName();
				}
			};
			RPortPrototype_ExtendedApi.delete(rPortPrototype);
		}

	}
	
	/**
	 * Looks up the parent's mapping cache under the path context + model2, falls back to
	 * DataMapping_ExtendedApi when nothing is found, and keeps the result;
	 * componentPrototypesContext must be non-null because it is copied into the path.
	 */
	public Set<AbstractSignal> getMappedSignals() {
		if (mappedSignals == null) {
			List<ComponentPrototype> path = new ArrayList<ComponentPrototype>();
			path.addAll(componentPrototypesContext);
			path.add(getModel2());
			if (parentElement.getMappingCache() != null) {
				ComponentMappingDescription mappingDescription = parentElement.getMappingCache().get(path);
				if (mappingDescription != null && mappingDescription.portInformations != null)
				{
					mappedSignals = mappingDescription.portInformations.get(getModel()).mappedSignals;
				}
			} 
			if (mappedSignals == null) {
				mappedSignals = DataMapping_ExtendedApi.getMappedSignals(this.getModel(),path,system);
			}	
		}
		return mappedSignals;
	}

	/**
	 * Joins the signal short names with commas and no spaces: {SigA, SigB} gives "SigA,SigB", and
	 * an empty set gives "".
	 */
	public String getMappedSignalsString() {
		String signalsString = "";
		int count = 0 ;
		int size = getMappedSignals().size() -1 ;
		for (AbstractSignal sig : getMappedSignals()) {
				signalsString += sig.getShortName() ;	
				if (count < size) {
					signalsString +=","; 
				}
				count++;
		}	
		return signalsString ;
	}	

	/**
	 * Picks the property category from the port kind; it runs inside the constructor, so it relies
	 * only on the model already being set.
	 */
	public ABElementProperties getDefaultProperties()   {
		String text = "PPortPrototype elements";
		if (getModel() instanceof RPortPrototype){
			text = "RPortPrototype elements";
		}
		ABElementProperties abp = new ABElementProperties(text, false, null,
				new FontData(ConfigSetting30.PORTELEMENT_FONTDATA.toString()), ConfigSetting30.PORTELEMENT_FONTCOLOR);
		return abp;
	}
	
	public void setSignalMappingHighlighted(boolean b) {
		signalMappingHighlighted = b ; 		
	}


	public Class<?> getParentModelType() {
		return ComponentPrototype.class;
	}

	/**
	 * Values that are not PortPrototypes are ignored; only the model reference changes, and other
	 * cached state is left as it is.
	 */
	public void setModel(Object obj) {
		if ( obj instanceof PortPrototype) {
			this.model = (PortPrototype) obj;
		}

	}

	/**
	 * Values that are not ComponentPrototypes are ignored and model2 is left as it is.
	 */
	public void setModel2(Object obj) {
		if ( obj instanceof ComponentPrototype) {
			this.model2 = (ComponentPrototype) obj;
		}

	}

}
