/*
 * Represents an ECU instance as a rectangular box in a topology diagram, holding the model object,
 * its float rectangle and the connector elements that link it to physical channel elements.
 * Drawing, hit testing, handles and bounds all derive from that rectangle, and moving it builds a
 * transformation from the old to the new rectangle that the diagram uses to adjust attached
 * connectors. A drag that starts on the box outline runs a connection gesture: the first step
 * shows a dashed feedback line and green markers on channels that can still be connected, middle
 * steps update the cursor, and the final step creates communication connectors in the model plus
 * matching connector elements in the diagram. Position, colour, visibility and text settings are
 * read from and written back to an SElement. When the editing context carries a simulation bridge,
 * the context menu, moving and tool tips switch to the bridge's behaviour.
 */
package com.calveria.autosar.diagram.topology30.element;

import autosar3x.system.fibex.fibexcore.coretopology.CommunicationConnector;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationController;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel;
import autosar3x.util.Autosar3xFactory;

import com.calveria.ab.aat30.project.ui.mainBrowser.system.ECUInstanceItem;
import com.calveria.ab.common30.ui.extendedapi.system.CommunicationConnector_ExtendedApi;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.ConnectorHighlight;
import com.calveria.autosar.diagram.commons.ConnectorPointHighlight;
import com.calveria.autosar.diagram.commons.NoteElement;
import com.calveria.autosar.diagram.commons.Noteable;
import com.calveria.autosar.diagram.ecumapping.editor.EcuMappingEditorInput;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABTextDrawingKit;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.topology30.editors.TopologyDiagram30;
import com.calveria.autosar.diagram.topology30.editors.TopologyDiagramForEcu30;
import com.calveria.autosar.diagram.topology30.simulation.ISimulationBridge;
import com.calveria.autosar.diagram.topology30.utils.ConfigSetting30;
import com.calveria.autosar.diagram.topology30.utils.DragConnectorFeedback;
import com.calveria.autosar.diagram.topology30.utils.GreenSquareFeedback;
import com.calveria.autosar.diagram.topology30.utils.PreferenceValueUtils;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.diagrams.displayable.FeedbackLine;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;
import com.calveria.swt.geometry.Polyline;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class EcuInstanceElement extends ABElement<SElement> implements Element, BoxElement, Noteable {

	/**
	 * Set by the constructor or by setModel; setModel stores only EcuInstance objects here and
	 * hands anything else to the superclass.
	 */
	protected EcuInstance model;

	/**
	 * Laid out as {x1, y1, x2, y2}: display takes the width from indices 0 and 2 and the centre
	 * from all four. The setters store the caller's array reference without copying it.
	 */
	protected float[] rectangle;

	/**
	 * Loaded lazily on the first display call, so getImage returns null until the element has been
	 * drawn once.
	 */
	private Image image = null;
	
	public Image getImage() {
		return image;
	}

	public void setRectangle(float[] rectangle) {
		this.rectangle = rectangle;
	}

	public List<ConnectorElement> getConnectionsElements() {
		return connectionsElements;
	}

	/**
	 * Replaces the list reference itself; deepClone uses this to give the clone its own list.
	 */
	public void setConnectionsElements(List<ConnectorElement> connectionsElements) {
		this.connectionsElements = connectionsElements;
	}

	/**
	 * Null while no connection drag is in progress; filled by initializeFeedbackLine and reset to
	 * null when the drag ends with step -1.
	 */
	private List<Displayable> feedbacks = null;
	
	public void setModel(Object model) {
		if (model instanceof EcuInstance) {
			this.model = (EcuInstance) model;
		} else {
			super.setModel(model);
		}
	}

	private List<ConnectorElement> connectionsElements = new ArrayList<>();

	/**
	 * Scratch list that rePositPort clears and rebuilds on every call.
	 */
	private List<ConnectorElement> northList = new ArrayList<ConnectorElement>();

	/**
	 * Hit tolerance in diagram units: point hits use the rectangle grown by this amount, and edge
	 * hits use the band between the rectangle grown and shrunk by it.
	 */
	private static int DELTA_HIT = 2;

	/**
	 * The model must be assigned before getDefaultProperties runs, because the default colours and
	 * font are looked up for that model.
	 */
	public EcuInstanceElement(EcuInstance model) {
		this.model = model;
		this.properties = this.getDefaultProperties();
	}

	@Override
	public float[] getRectangle() {
		return rectangle;
	}

	public EcuInstance getModel() {
		return model;
	}

	/**
	 * In simulation only the bridge's actions are offered. Otherwise "Show only this Ecu" goes
	 * first and stub 147 second; with exactly one selection the connect action and stub 131 follow
	 * (outside an ECU diagram) and the mapping action is appended last.
	 */
	public List<Action> getActions(EditingContext context) {
		ISimulationBridge data = (ISimulationBridge) context.getData(ISimulationBridge.class);
		if (data != null) {
			return data.getSimulationActions();
		}
		
		List<Action> actions = super.getActions(context);

		actions.add(0, new Action.Stub("Show only this Ecu", null, 19) {
			@Override
			public String getLabel() {
				// Yields an empty label when nothing is selected.
				StringBuilder label = new StringBuilder();
				if(context.getSelectedElements().size()==1){
					label.append("Show only this Ecu");
				}else if(context.getSelectedElements().size()>1){
					label.append("Show only these Ecus");
				}
				return label.toString();
			}
			public void run() {
				List<NoteElement> existedNotes = new ArrayList<NoteElement>();
				List<Noteable> selectedNoteables= new ArrayList<Noteable>();
				// First hides every element in the diagram, queues all non-port elements for
				// update and remembers the existing notes so they can be re-shown selectively.
				for(Element element : context.getDiagram().getElements()){
					((ABElement)element).setVisible( false);
					if(!(element instanceof PortElement)){
						((TopologyDiagram30)context.getDiagram()).addElementToUpdate((ABElement) element);
					}
					if(element instanceof NoteElement){
						existedNotes.add((NoteElement)element);
					}
				}
				
				// Re-shows each selected ECU and the channel at the source end of each of its
				// connectors; the cast assumes every connector's source is a
				// PhysicalChannelElement.
				for(Element el : context.getSelectedElements()){
					if(el instanceof EcuInstanceElement){
						EcuInstanceElement eie = (EcuInstanceElement) el;
						selectedNoteables.add(eie);
						eie.setVisible( true);
						((TopologyDiagram30)context.getDiagram()).addElementToUpdate(eie);
						for(ConnectorElement conn : eie.getConnectionsElements()){
							PhysicalChannelElement physicalChannelElement = (PhysicalChannelElement) conn.getSource();
							selectedNoteables.add(physicalChannelElement);
							// Multi-channel elements reached directly are skipped; a plain channel
							// whose multi-channel container is repacked is shown through that
							// container instead of on its own.
							if(!(physicalChannelElement instanceof MultiPhysicalChannelElement)){
								if (!physicalChannelElement.getMultiPhysicalChannelElement().isRepack()) {

									physicalChannelElement.setVisible(context.getDiagram());
								} else {
									physicalChannelElement.getMultiPhysicalChannelElement().setVisible(context.getDiagram());
								}
							}
						}
					}
				}
				// Only notes attached to a selected ECU or to one of the channels collected above
				// become visible again.
				for(NoteElement note : existedNotes){
					if(selectedNoteables.contains(note.getConnectedElement())){
						note.setVisible(true);
					}
				}
			}
		});

		actions.add(1, new Action.Stub(147));

		if (context.getSelectedElements().size() == 1) {
			// The connect action and the following stub are only added outside a
			// TopologyDiagramForEcu30.
			if (!(context.getDiagram() instanceof TopologyDiagramForEcu30)) {
				actions.add(2, new Action.Stub("Connect To Physical Channel", null, 3) {
					@Override
					public void run() {
						new ECUInstanceItem().connectToPhysicalChannel(EcuInstanceElement.this.getModel());

					}
				});

				actions.add(3, new Action.Stub(131));
			}
			actions.add(new Action.Stub("Open Ecu Mapping Diagram ...", null, 8) {
				@Override
				public int getVisibility() {

					Diagram diagram = context.getDiagram();
					if (diagram instanceof TopologyDiagramForEcu30) {
						return 1;
					} else {
						return 4;
					}
				}

				// Reads the System from the ECU diagram's model, so this runs only where the
				// diagram is a TopologyDiagramForEcu30; the undo context adapted from the active
				// part is handed to the new editor input, and a failure to open the editor is only
				// printed.
				public void run() {
					autosar3x.system.System system = (autosar3x.system.System) ((TopologyDiagramForEcu30) context.getDiagram()).getModel();
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

					IUndoContext undoContext;
					EcuMappingEditorInput ecuMappingEditorInput = new EcuMappingEditorInput(system, EcuInstanceElement.this.model, "EcuMapping diagram", "EcuMapping diagram");
					// get the undo context
					undoContext = (IUndoContext) page.getActivePart().getAdapter(IUndoContext.class);
					ecuMappingEditorInput.undoContext = undoContext;
					try {
						page.openEditor(ecuMappingEditorInput, "com.calveria.autosar.diagram.ecuMappingEditor30");
					} catch (PartInitException e) {
						e.printStackTrace();
					}
										
				}

				public int getExecutionModel() {
					return 0;
				};
			});
		}

		return actions;
	}

	public boolean canBeHidden() {
		return true;
	}

	/**
	 * Returns the same array as getRectangle, not a copy.
	 */
	public float[] getPoints() {
		return rectangle;
	}

	@Override
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		// Bounds are the rectangle expanded by 4 in both directions, leaving a margin around the
		// drawn border.
		Geometry.copyPoints(getRectangle(), boundingRectangle);
		Geometry.expandRectangle(boundingRectangle, 4, 4);
	}

	public void display(GC gc, DisplayingContext context) {
		// The icon is fetched even for hidden elements, so it is cached after the first display
		// call either way.
		if (image == null) {
			image = context.getResources().getImage("/icons/ECUInstance.gif");
		}
		if (isVisible()) {
			Color oldBackground = gc.getBackground();
			// A background colour set in the properties wins over the ECU default colour; the
			// previous background is restored after drawing.
			if (properties.getBgColor() != null) {
				gc.setBackground(context.getResources().getColor(properties.getBgColor()));
			} else {
				gc.setBackground(context.getResources().getColor(ConfigSetting30.ECU_BKCOLOR));
			}
			gc.setLineWidth(1);
			DrawingKit.drawRectangle(gc, getRectangle(), false);


			Rectangle clipping = Geometry.toSWTRectangle(rectangle);
			String[] texts = { model.getShortName() };

			// Text width leaves 20 units of padding: a box from x 10 to 110 gives a text width of
			// 80, centred at x 60.
			int width = ((int) (rectangle[2] - rectangle[0])) - 20;

			ABTextDrawingKit.drawText(gc, texts, (int) ((rectangle[0] + rectangle[2]) / 2), (int) ((rectangle[1] + rectangle[3]) / 2), clipping, context.getResources(), properties, -1, width, false);
			gc.setBackground(oldBackground);
		}

	}

	/**
	 * Hidden elements never report a hit.
	 */
	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
		if (isVisible()) {
			return Geometry.rectangleIntersectsRectangle(rectangle, detectionRectangle);
		}
		return false;
	}

	@Override
	public void hitTesting(float[] detectionPoint, float[] detectionRectangle, int level, List<Element> resultList, EditingContext context) {

		// Level 0 selects the whole box: a point hits inside the tolerance-grown rectangle, or a
		// rectangle hits when it intersects the box.
		if ((level == 0) && isVisible()) {
			if (detectionPoint != null) {
				float[] rect = (float[]) getRectangle().clone();
				Geometry.expandRectangle(rect, DELTA_HIT, DELTA_HIT);
				if (Geometry.rectangleContainsPoint(rect, detectionPoint)) {
					resultList.add(this);
				}
			} else if (detectionRectangle != null) {
				if (Geometry.rectangleIntersectsRectangle(getRectangle(), detectionRectangle)) {
					resultList.add(this);
				}
			}
		} else if (isVisible() && (level == 2 || level == 1)) {

			// Levels 1 and 2 only react to a point on the outline band, inside the grown rectangle
			// but outside the shrunk one, which is where connection dragging and edge feedback
			// start.
			if (detectionPoint != null) {
				float[] rect1 = (float[]) getRectangle().clone();
				Geometry.expandRectangle(rect1, DELTA_HIT, DELTA_HIT);

				float[] rect2 = (float[]) getRectangle().clone();
				Geometry.expandRectangle(rect2, -DELTA_HIT, -DELTA_HIT);
				if (Geometry.rectangleContainsPoint(rect1, detectionPoint) && !Geometry.rectangleContainsPoint(rect2, detectionPoint)) {
					resultList.add(this);
				}
			}
		}

	}

	/**
	 * Ignored during simulation. A DragConnectorFeedback handle turns the move into a connection
	 * drag instead of a geometry change.
	 */
	public void move(Handle handle, float[] destination, int step, EditingContext context) {
		if(context.getData(ISimulationBridge.class)!=null) {
			return;
		}
		
		if (!(handle instanceof DragConnectorFeedback)) {
			context.applyHalfGrid(destination);
			super.move(handle, destination, step, context);
			// The copy of the rectangle is taken before it is changed, so the transformation below
			// maps the old box to the new one and connectors can follow; invalidating before and
			// after repaints both areas.
			float[] oldRectangle = Geometry.copyPoints(getRectangle());
			context.invalidate(this);
			if (handle == null) {
				// A null handle moves the whole box so its top-left corner lands on the
				// destination: with rectangle {10, 10, 110, 60} and destination {40, 30} the
				// offsets passed are 30 and 20.
				Geometry.translatePointsBy(getRectangle(), destination[0] - getRectangle()[0], destination[1] - getRectangle()[1]);
			} else {
				Geometry.moveRectanglePointTo(getRectangle(), destination[0], destination[1], handle.getIndex(), 30, 20);
			}

			float[] transformation = Transformation.newTransformation(oldRectangle, getRectangle());
			context.getTouchedElements().add(this);
			context.invalidate(this);
			// Attached connectors are adjusted by the diagram and recorded as touched along with
			// this element.
			if (!getConnectionsElements().isEmpty()) {
				((TopologyDiagram30) context.getDiagram()).adjustConnections(getConnectionsElements(), transformation, this, context);
				context.getTouchedElements().addAll(getConnectionsElements());
			}
		} else {
			dragConnection(step, context);
		}
	}

	/**
	 * Mouse position projected onto the ECU outline when the drag began; reused as the ECU end of
	 * every connector routed at the end of the drag.
	 */
	private float[] startPoint;

	/**
	 * The feedback list holds the dashed line first, followed by one green marker per channel that
	 * can still be connected; all of them are registered with the context's feedback objects.
	 */
	private void initializeFeedbackLine(FeedbackLine fbConnection, EditingContext context) {
		fbConnection.lineDash = new int[] { 3, 4 };
		fbConnection.color = context.getResources().getSystemColor(2);
		startPoint = context.getMousePoint();
		Geometry.projectPointOnRectangle(startPoint, getRectangle());
		Geometry.copyPoints(startPoint, fbConnection.sourcePoint);
		feedbacks = new ArrayList<Displayable>();
		feedbacks.add(fbConnection);
		getAllCompatibleObjects(feedbacks, context);
		// DiagramController defines a list of displayables that may be
		// modified by commands.
		context.getFeedbackObjects().addAll(feedbacks);

	}

	/**
	 * Step 1 starts the gesture, -1 ends it, and other values are intermediate moves. The current
	 * selection is cleared first so selection feedback does not mix with the drag feedback.
	 */
	protected void dragConnection(int step, EditingContext context) {

		if (context.getSelectedElements().size() > 0) {
			((DiagramController) context).invalidateSelectionFeedback();
			((DiagramController) context).setSelectedElements(new ArrayList<Element>());
			((DiagramController) context).updateSelectionFeedback();
		}

		FeedbackLine fbConnection;

		if (feedbacks == null) {
			fbConnection = new FeedbackLine();
			initializeFeedbackLine(fbConnection, context);
		} else {
			// Reuses the line already registered with the context; this lookup can come back null,
			// which the block below handles.
			fbConnection = (FeedbackLine) context.getFeedbackObject(FeedbackLine.class);
		}

		// the following test is needed when creating a connection
		// on a newly created element.
		if (fbConnection == null) {
			if (step == 1) {
				fbConnection = new FeedbackLine();
				initializeFeedbackLine(fbConnection, context);
			} else if (step == -1) {
				context.getControl().setCursor(null);
				context.getFeedbackObjects().clear();
				for (Displayable displayable : feedbacks) {
					context.invalidate(displayable);
				}
				feedbacks = null;
				return;
			} else {
				return;
			}
		}

		fbConnection.manageMoveOfTargetPoint(context.getMousePoint(), step, context);
		Element targetElt = context.findElementUnder(context.getMousePoint());
		boolean isCompatible = false;
		// A target is compatible only if it is a channel element not already fully connected to
		// this ECU.
		if (targetElt != null) {
			if (targetElt instanceof PhysicalChannelElement) {
				isCompatible = !isAlreadyConnected((PhysicalChannelElement) targetElt);
			}
		}

		if (step == -1) {
			context.getControl().setCursor(null);
			context.getFeedbackObjects().clear();
			for (Displayable displayable : feedbacks) {
				context.invalidate(displayable);
			}
			feedbacks = null;

			// An incompatible drop throws OperationCanceledException so the operation is abandoned
			// after the feedback has been removed.
			if (isCompatible) {
				List<PhysicalChannelElement> targetList = new ArrayList<PhysicalChannelElement>();
				TopologyDiagram30 dgrm = (TopologyDiagram30) context.getDiagram();

				// A multi-channel target expands to its member channels, each of which gets its
				// own connector.
				if (targetElt instanceof MultiPhysicalChannelElement) {
					targetList.addAll(((MultiPhysicalChannelElement) targetElt).getPhysicalChannelElements());
				} else {
					targetList.add((PhysicalChannelElement) targetElt);
				}

				// remove all previously connected PhysicalChannelElement
				for (ConnectorElement existConn : getConnectionsElements()) {
					// For each existing connector at most one entry is removed, checking the
					// source end before the target end, so channels already linked to this ECU get
					// no duplicate connector.
					BoxElement connSource = existConn.getSource();
					BoxElement connTarget = existConn.getTarget();
					if (targetList.contains(connSource)) {
						targetList.remove(connSource);
					} else if (targetList.contains(connTarget)) {
						targetList.remove(connTarget);
					}
				}

				CommunicationConnector connector = null;
				// create connection for each PhysicalChannelElement
				for (PhysicalChannelElement targetEle : targetList) {
					// Each remaining channel gets a new CommunicationConnector created in the
					// model and a ConnectorElement routed with Manhattan segments between the
					// mouse point projected onto the channel and startPoint on the ECU, with a
					// margin of 15 on both sides.
					connector = Autosar3xFactory.eINSTANCE.createCommunicationConnector();
					// create connections in model
					CommunicationConnector_ExtendedApi.commConnectorCreationActions(getModel(), (PhysicalChannel) targetEle.getModel(), connector, false);
					// create connectionsElement model
					ConnectorElement newConnectorElt = new ConnectorElement(connector, this, (PhysicalChannelElement) targetEle);
					// create new connectionElement rectangle
					float[] targetPoint = context.getMousePoint();
					Geometry.projectPointOnRectangle(targetPoint, targetEle.getRectangle());
					float[] polyline = Manhattan.routeFor2Rects(targetPoint, targetEle.getRectangle(), 15f, startPoint, getRectangle(), 15f);
					newConnectorElt.setPolyline(polyline);
					// add the new connector to the diagram
					dgrm.addElementToAdd(newConnectorElt);
					// New connectors are inserted at index 0 of the diagram's elements and also
					// queued in the diagram's elements to add.
					dgrm.addElement(0, newConnectorElt);
				}

			} else {
				throw new OperationCanceledException();
			}
		} else {
			// change the cursor according to the feedback
			context.getControl().setCursor(context.getResources().getSystemCursor(isCompatible ? 21 : 20));
		}
	}

	/**
	 * Only visible channels not yet fully connected to this ECU get a green marker; each marker is
	 * invalidated so it is painted.
	 */
	public void getAllCompatibleObjects(List<Displayable> feedbacks, EditingContext context) {
		Diagram diagram = context.getDiagram();
		for (Element ele : diagram.getElements()) {
			if (ele instanceof PhysicalChannelElement) {
				if(((PhysicalChannelElement)ele).isVisible()){
					if (!isAlreadyConnected((PhysicalChannelElement) ele)) {
						GreenSquareFeedback greenSquareFeedback = new GreenSquareFeedback((PhysicalChannelElement) ele);
						context.invalidate(greenSquareFeedback);
						feedbacks.add(greenSquareFeedback);
					}
				}
			}
		}

	}

	// only the first connector linking this element to the channel is considered
	private boolean isAlreadyConnected(PhysicalChannelElement pce) {
		// Returns false when no connector links the two, so a channel whose link is not a full
		// connection remains a valid drop target.
		for (ConnectorElement ce : pce.getConnectionsElements()) {
			if (this.equals(ce.getSource()) || this.equals(ce.getTarget())) {
				return ce.isFullConnection();
			}
		}
		return false;
	}

	@Override
	public void moveByKeyPressed(float[] destination, int step, EditingContext context) {
		super.moveByKeyPressed(destination, step, context);
		// Key moves pass a null handle, so the whole box is translated rather than resized.
		move(null, destination, step, context);
	}

	public List<Handle> getHandles(EditingContext context) {
		// The index of each handle is what move passes to moveRectanglePointTo when the handle is
		// dragged.
		List<Handle> handles = ABSimpleHandle.createRectangleHandles(this, getRectangle(), true, true);
		return handles;
	}

	@Override
	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		super.getSelectionFeedback(result, context);
		// Connector highlights are added only when this element is visible and is the sole
		// selection; the port highlight goes to the front of the result list.
		if (!this.isVisible()) {
			return;
		}
		if (context.getSelectedElements().size() == 1) {
			for (ConnectorElement con : getConnectionsElements()) {
				if(con.isVisible()){
					// add polyline highlight
					result.add(new ConnectorHighlight(con.getHighlightPolyline(con.getPolyline()), ConfigSetting30.CONNECTION_COLOR));
					// add port highlight
					result.add(0, new ConnectorPointHighlight(con.getSource().getRectangle(), ABSimpleHandle.handleRGB, 3));
				}
			}
		}
	}

	@Override
	public void getSelectionFeedback(int level, List<Displayable> resultList, EditingContext context) {
		// Level 1 offers the edge feedback that starts a connection drag, at the mouse point
		// projected onto the outline.
		if (level == 1) {
			boolean doAdd = true;
			// Make sure that we do not display a feedback if the mouse is
			// inside of a handle.
			float[] point = context.getMousePoint();
			Geometry.projectPointOnRectangle(point, getRectangle());
			if (context.getSelectedElements().contains(this)) {
				for (Handle handle : getHandles(context)) {
					float[] point2 = handle.getPoint(context);
					// A squared distance below 5 means within about 2.2 units of a handle of this
					// selected element, where the handle should win.
					if (Geometry.distanceSquared(point, point2) < 5) {
						doAdd = false;
						break;
					}
				}
			}
			
			// Make sure that we do not display the half circle if the mouse is
			// inside a port.
			if (doAdd) {
				// The feedback is also suppressed when the projected point lies inside the port
				// rectangle of any of this ECU's connectors that has a diagram element.
				for (CommunicationConnector connector : this.getModel().getConnectors()) {
					ConnectorElement connectorElt = (ConnectorElement) context.getDiagram().findElement(ConnectorElement.class, connector);
					if (connectorElt != null) {
						float[] portRectangle = connectorElt.getPortElement().portRectangle();
						if (Geometry.rectangleContainsPoint(portRectangle, point)) {
							doAdd = false;
							break;
						}
					}
				}
			}

			if (doAdd) {
				// The feedback is only added when the context's destination kind is 0.
				if (context.getDestinationKind() == 0) {
					resultList.add(new DragConnectorFeedback(this, point));
				}
			}
		} else {
			super.getSelectionFeedback(level, resultList, context);
		}
	}

	/**
	 * when add or remove connector, this method can used for re-position port.
	 * 
	 * @param diagram
	 */
	public void rePositPort(Diagram diagram) {
		// Connectors whose last y coordinate equals the top edge of their target rectangle form
		// the north group; every other visible connector is in the south group, and invisible ones
		// are ignored throughout.
		northList.clear();

		for (ConnectorElement con : this.getConnectionsElements()) {
			if(con.isVisible()){
				if ((con.getPoints()[con.getPoints().length - 1]) == con.getTarget().getRectangle()[1]) {
					northList.add(con);
				}
			}
		}
		int northCount = this.northList.size();
		int visibleQuantity=0;
		for(ConnectorElement conn :this.getConnectionsElements()){
			if(conn.isVisible()){
				visibleQuantity++;
			}
		}
		int southCount=visibleQuantity - northCount;
		int northIndex = 0;
		int southIndex = 0;
		
		for (ConnectorElement con : this.getConnectionsElements()) {
			if(con.isVisible()){
				BoxElement dest = con.getTarget();
				
				int numPoint = Polyline.numPoints(con.getPolyline());
				// get end point of polyline
				int lastPointIndex = numPoint - 1;
				float[] targetPoint = Polyline.getPoint(con.getPolyline(), lastPointIndex);
				
				if (northList.contains(con)) {
					northIndex++;
					// End points are spread evenly across the target's width per group: with a
					// target from x 0 to 100 and three north connectors, they land at 25, 50 and
					// 75.
					targetPoint[0] = ((dest.getRectangle()[2] - dest.getRectangle()[0]) / (northCount + 1)) * northIndex + dest.getRectangle()[0];
				} else {
					southIndex++;
					targetPoint[0] = ((dest.getRectangle()[2] - dest.getRectangle()[0]) / (southCount + 1)) * southIndex + dest.getRectangle()[0];
				}
				// The end point moves along a Manhattan route, the port follows it, and the
				// connector is queued so the diagram stores the new geometry.
				Manhattan.movePointTo(con.getPolyline(), targetPoint, lastPointIndex);
				// set new port rectangle
				con.getPortElement().setPoint(targetPoint);
				((ABDiagram) diagram).addElementToUpdate(con);
			}

		}
	}
	
	@Override
	public SElement createEmptySElement() {
		SElement sElement = DiagramFactory.eINSTANCE.createSElement();
		return sElement;
	}
	
	@Override
	public List<String> getModelDescription() {

		// The description is the single absolute qualified name of the ECU model.
		return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(model));
	}

	/**
	 * Inverse of updateAdminData: location, colour, visibility and text settings are read from the
	 * same SElement fields that method writes.
	 */
	public void refreshDisplay(SElement element) {
		this.rectangle = Utils.readPosition(element.getLocation());
		properties.setBkColor(Utils.RGBOfString(element.getColor()));

		this.visible = element.isVisible();

		properties.refreshDisplay_Text(element);
	}

	public void updateAdminData(SElement element) {
		element.setLocation(Utils.writePosition(rectangle));
		element.setColor(Utils.stringOfRGB(properties.getBgColor()));
		element.setVisible(this.visible);

		properties.updateAdminData_Text(element);
	}
	
	public boolean canBeDeleted() {
		return true;
	}

	public boolean toolTipRequest(float[] mousePoint, EditingContext context) {
		// In simulation the bridge supplies the balloon text; otherwise the short name, diagnostic
		// address and each controller's short name are listed, one per line, with the controllers
		// inside braces. Both branches return true.
		ISimulationBridge data = (ISimulationBridge) context.getData(ISimulationBridge.class);
		if(data != null){
			String display = data.getDisplay(model);
			context.showBalloon(display);
			return true;
		}else {
			String display = new StringBuilder("EcuInstance:").append(this.model.getShortName()).append("\n").toString();
			display += "Address:" + this.model.getDiagnosticAddress() + "\n";
			display += "Controller:{\n";
			for(CommunicationController contrl : this.model.getCommControllers()){
				display += contrl.getShortName() + "\n";
			}
			display += "}";
			context.showBalloon(display);
			return true;
		}
	}
	/**
	 * Shows this ECU and each connector whose source element is visible, together with its port,
	 * queueing everything shown for update.
	 */
	public void setVisible(Diagram diagram){

		this.setVisible(true);
		for (ConnectorElement connectorElement : getConnectionsElements()) {
			if (((ABElement) connectorElement.getSource()).isVisible()) {
				connectorElement.setVisible(true);
				connectorElement.getPortElement().setVisible(true);
				((TopologyDiagram30)diagram).addElementToUpdate(connectorElement);
			}

		}
		((TopologyDiagram30)diagram).addElementToUpdate(this);

	}

	public void setVisibleOfGroupRelatedItems(EditingContext context, boolean isVisible) {
		super.setVisibleOfGroupRelatedItems(context, isVisible);
		// Hiding also hides every connector and its port; showing does not bring them back here,
		// so setVisible(Diagram) is needed for that.
		if (!isVisible) {
			for (ConnectorElement connectorElement : getConnectionsElements()) {
				connectorElement.setVisible(false);
				connectorElement.getPortElement().setVisible(false);
				((TopologyDiagram30)context.getDiagram()).addElementToUpdate(connectorElement);
				((TopologyDiagram30)context.getDiagram()).addElementToUpdate(connectorElement.getPortElement());
			}
		}
	}

	public ABElementProperties getDefaultProperties() {

		ABElementProperties abp = new ABElementProperties("ECUInstance elements",true, PreferenceValueUtils.eINSTANCE.getBkColor(model), PreferenceValueUtils.eINSTANCE.getFontData(model), PreferenceValueUtils.eINSTANCE.getTextColor(model));
	
		return abp;
	}

	public void setPoints(float[] rect) {
		rectangle = rect;
	}

	@Override
	public Class<?> getParentModelType() {
		// Uses the class of the model's EMF container when there is one, falling back to the
		// superclass result otherwise.
		if ((model != null) && (model.eContainer() != null)) {
			return model.eContainer().getClass();
		}
		return super.getParentModelType();
	}
	
	@Override
	public ABElement<?> deepClone() {
		// Every connector is cloned and only the end that equals this element is pointed at the
		// clone, so the clone gets its own connector list instead of sharing this one.
		ABElement<?> clone = super.deepClone();
	
		List<ConnectorElement> connectors = new ArrayList<>();
		for (ConnectorElement connector : this.getConnectionsElements()) {

			ConnectorElement connectorClone = (ConnectorElement) connector.deepClone();
			if (connectorClone.getSource().equals(this)) {

				connectorClone.setSource((EcuInstanceElement) clone);

			} else {

				connectorClone.setTarget((EcuInstanceElement) clone);

			}
			connectors.add(connectorClone);
		}
		((EcuInstanceElement)clone).setConnectionsElements(connectors);
		return clone;

	}
}
