/*
 * Draws and edits an inter-runnable variable on a runnable diagram, either as one rounded box with
 * icon, name and type label, or, when split, as one small box beside each of its connectors.
 * Display, bounds, hit testing, handles and text editing all branch on the split flag; in split
 * mode the geometry comes from each connector's split rectangle and its source's direction, and
 * hit testing records the chosen split rectangle for later use by getTextRectangle and the drag
 * feedback. Dragging from the frame creates a connector: getSelectionFeedback offers a
 * DragConnectorFeedback, move hands it to dragConnector, which builds the feedback list once,
 * marks compatible runnables and, on release, adds this variable to the target runnable's read
 * variables. The split flag is stored in the SElement as the "isSplit" property through
 * createEmptySElement, refreshDisplay and updateAdminData.
 */
package com.calveria.autosar.diagram.runnable30.elements;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.swcomponent.swcinternalbehavior.interrunnablecommunication.CommunicationApproachType;
import autosar3x.swcomponent.swcinternalbehavior.interrunnablecommunication.InterRunnableVariable;

import com.calveria.ab.common30.utils.IdentifiableUtil30;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.ConnectorHighlight;
import com.calveria.autosar.diagram.commons.ConnectorPointHighlight;
import com.calveria.autosar.diagram.commons.TextEditableInterface;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.SProperty;
import com.calveria.autosar.diagram.emf.diagram.util.ABTextDrawingKit;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.runnable30.editors.RunnableDiagram30;
import com.calveria.autosar.diagram.runnable30.utils.ConfigSetting30;
import com.calveria.autosar.diagram.runnable30.utils.DragConnectorFeedback;
import com.calveria.autosar.diagram.runnable30.utils.GreenSquareFeedback;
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
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Viewer of the InterRunnableVariable.
 * The viewer must make it possible to edit the text description
 * that is displayed in the middle of the InterRunnableVariable rounded rectangle.
 */
public class InterRunnableVariableElement extends ABElement<SElement> implements Element, BoxElement, TextEditableInterface {

	/**
	 * model of InterRunnableVariableElement
	 */
	protected InterRunnableVariable model;

	/**
	 * rectangle of the element (global coordinates)
	 */
	private float[] rectangle;

	/**
	 * list of connections of this element
	 */
	private List<OneWayConnectorElement> connectionsElements = new ArrayList<OneWayConnectorElement>();

	/**
	 * InterRunnableVariable is splitted or not
	 */
	private boolean split = false;
	/**
	 * Property name under which the split flag is stored in the SElement.
	 */
	private final String IS_SPLIT = "isSplit";

	/**
	 * Set by both hitTesting methods; while it is still null, getSelectionFeedback and
	 * initializeFeedbackLine fall back to the first connector's split rectangle.
	 */
	private float[] selectedSplitRect = null; // rect of the selected split; should not be saved (name in the SElement)
	/**
	 * Set only by the rectangle hitTesting; getTextRectangle compares it with 4 to place the edit
	 * box on the left of the split part.
	 */
	private int selectedSplitRectDir = 0; // direction of the RunnableElement related to the rect; not for saving

	/**
	 * Loaded on the first display call and reused by both display methods afterwards.
	 */
	private Image image = null;
	/**
	 * Text sizes from the last display call; getTextRectangle builds the edit box from them, so it
	 * follows the font last used for drawing. widthText is only updated in split mode.
	 */
	private int heightText = 0;
	private int widthText = 0; // for split

	/**
	 * A non-null list means a connector drag is in progress: initializeFeedbackLine creates it and
	 * dragConnector sets it back to null when the drag ends.
	 */
	private List<Displayable> feedbacks = null; // By default,no feedback objects
	/**
	 * Runnables this variable can still be connected to during a drag; filled by
	 * getAllCompatibleObjects and cleared when the drag ends.
	 */
	private List<RunnableEntity> connectableList = new ArrayList<RunnableEntity>();

	/**
	 * Builds a InterRunnableVariableElement.
	 */
	public InterRunnableVariableElement(InterRunnableVariable model) {
		this.model = model;
		// Starts from the plugin defaults; refreshDisplay later overrides colour, text settings
		// and visibility from the stored SElement.
		this.properties = getDefaultProperties();
	}

	public List<OneWayConnectorElement> getConnectionsElements() {
		return connectionsElements;
	}

	public boolean isSplit() {
		return split;
	}

	/**
	 * The Boolean is unboxed into the primitive field, so passing null throws a
	 * NullPointerException.
	 */
	public void setSplit(Boolean isSplit) {
		split = isSplit;
	}

	/**
	 * @return the model
	 */
	@Override
	public InterRunnableVariable getModel() {
		return model;
	}

	@Override
	public void setModel(Object obj) {
		// Objects of other types are ignored and the previous model is kept.
		if (obj instanceof InterRunnableVariable) {
			this.model = (InterRunnableVariable)obj;
		}
	}

	@Override
	public float[] getPoints() {
		// Returns the rectangle array itself, so callers that change it move the element.
		return getRectangle();
	}

	public void setPoints(float[] point) {
		setRectangle(point);
	}

	public float[] getSelectedSplitRectangle() {
		return selectedSplitRect;
	}

	//return in global coord system
	@Override
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {

		// In split mode the bounds are the union of every split part together with its side label;
		// otherwise they are the single rectangle.
		if (split) {
			for (OneWayConnectorElement con : this.getConnectionsElements()) {
				float[] splittedBound = new float[4];
				this.getBounds(con.getSplitIRVRectangle(), con.getSource().getDirection(), splittedBound, context);
				Geometry.rectangleMergeWithRectangle(boundingRectangle, splittedBound);
			}
		} else {
			Geometry.copyPoints(this.getRectangle(), boundingRectangle);
		}

		// Adds an 8-unit margin on each side of the result.
		Geometry.expandRectangle(boundingRectangle, 8, 8);
	}

	//return in global coord system
	protected void getBounds(float[] currentRect, int direction, float[] boundingRectangle, DisplayingContext context) {

		// The service GC is only used to measure text; its font is saved here and restored at the
		// end so the measurement leaves the GC unchanged.
		GC gc = context.getServiceGc();
		Font font = gc.getFont();

		Geometry.copyPoints(currentRect, boundingRectangle);

		if(properties.getFontData()!=null){
			gc.setFont(context.getResources().getFont(properties.getFontData()));
		}

		String irv_name = this.model.getShortName();
		// Type label rule, repeated in both display methods: "(name)" for a resolved type with a
		// non-empty short name, "(<unresolved>)" for a proxy type, "(<null>)" for no type or an
		// empty name.
		String irv_type_name = null;
		if (this.model.getType() != null) {
			if (this.model.getType().getShortName() != null && !this.model.getType().getShortName().equals("")) {
				if (this.model.getType().eIsProxy()) {
					irv_type_name = "(<unresolved>)";
				} else {
					irv_type_name = "("+this.model.getType().getShortName()+")";
				}
			} else {
				irv_type_name = "(<null>)";
			}
		} else {
			irv_type_name = "(<null>)";
		}

		Point name_size = gc.textExtent(irv_name);
		Point type_size = gc.textExtent(irv_type_name);

		// The name sits above the middle line and the type below it; for a part spanning y 100 to
		// 120 with both texts 14 high, midy is 110, the top becomes min(100, 95) - 1 = 94 and the
		// bottom max(120, 125) + 1 = 126.
		float midy = (boundingRectangle[1] + boundingRectangle[3])/(float)2.0;
		boundingRectangle[1] = Math.min(boundingRectangle[1], midy - 1 - name_size.y) - 1;
		boundingRectangle[3] = Math.max(boundingRectangle[3], midy + 1 + type_size.y) + 1;

		// text goes to the left of the split rectangle for direction 4, to the right otherwise
		if (direction == 4) {
			// The labels lie outside the part on the side given by the direction; with texts 50
			// and 70 wide, direction 4 moves the left edge by 66 and any other direction moves the
			// right edge by 74.
			boundingRectangle[0] -=(Math.max(name_size.x, type_size.x) - 4); 
		} else {
			boundingRectangle[2] +=(Math.max(name_size.x, type_size.x) + 4);
		}

		gc.setFont(font);
	}

	public Image getImage() {
		return this.image;
	}

	//draws one split part of the variable next to its connector
	public void display(float[] splitRectangle, int direction, GC gc, DisplayingContext context) {

		// Draws only in split mode; the merged box is drawn by display(GC, DisplayingContext),
		// which is called once for the whole element.
		if (!split) { return; }

		if (isVisible()) {
			if (this.properties.getBgColor() != null) {
				gc.setBackground(context.getResources().getColor(this.properties.getBgColor()));
			}
			gc.setForeground(context.getResources().getColor(this.getColor()));
			DrawingKit.drawRoundRectangle(gc, splitRectangle, (float)10, (float)10, false);

			float y_center = (splitRectangle[1] + splitRectangle[3])/(float)2.0;

			float[] imagePosition = new float[2];
			// The icon's top-left corner is placed 8 units left of and 8 units above the centre of
			// the split part.
			imagePosition[0] = (splitRectangle[0] + splitRectangle[2])/(float)2.0 - 8;
			imagePosition[1] = y_center - 8;

			if (this.image == null) {
				this.image = context.getResources().getImage("/icons/InterRunnableVariable.gif");
			}
			if (this.image != null) {
				gc.drawImage(this.image, (int)imagePosition[0], (int)imagePosition[1]);
			}

			String irv_name = this.model.getShortName();
			String irv_type_name = null;
			if (this.model.getType() != null) {
				if (this.model.getType().getShortName() != null && !this.model.getType().getShortName().equals("")) {
					if (this.model.getType().eIsProxy()) {
						irv_type_name = "(<unresolved>)";
					} else {
						irv_type_name = "("+this.model.getType().getShortName()+")";
					}
				} else {
					irv_type_name = "(<null>)";
				}
			} else {
				irv_type_name = "(<null>)";
			}

			String texts[] = new String[] {irv_name, irv_type_name};

			// Labels are drawn 4 units outside the part, to the left of its left edge for
			// direction 4 and right of its right edge otherwise, matching the extra width added in
			// getBounds.
			if (direction == 4) {
				ABTextDrawingKit.drawText(gc, 
						texts, (int)splitRectangle[0] - 4, (int)y_center, null,
						context.getResources(), this.properties,
						0, -1, false);

			} else {
				ABTextDrawingKit.drawText(gc, 
						texts, (int)splitRectangle[2] + 4, (int)y_center, null,
						context.getResources(), this.properties,
						4, -1, false);				
			}

			// Cached so the inline editor in getTextRectangle covers the drawn labels.
			heightText = gc.textExtent(irv_name).y;
			widthText = Math.max(gc.textExtent(irv_type_name).x,gc.textExtent(irv_name).x);
		}
	}

	public RGB getColor() {
		return ConfigSetting30.IRV_FG_COLOR;
	}

	/**
	 * @see com.calveria.swt.diagrams.Displayable#display(com.calveria.swt.graphics.GC, com.calveria.swt.diagrams.DisplayingContext)
	 */
	@Override
	public void display(GC gc, DisplayingContext context) {
		if (isVisible()) {
			
			// destination kind 10: always displayed merged
			if(context.getDestinationKind() == 10){
				// This changes the element's own split flag and visibility, not only this drawing,
				// so the element stays merged after such an output.
				this.split = false;
				this.setVisible(true);
			}
			
			if (!split) {
				if (this.properties.getBgColor() != null) {
					gc.setBackground(context.getResources().getColor(this.properties.getBgColor()));
				}
				gc.setForeground(context.getResources().getColor(this.getColor()));
				DrawingKit.drawRoundRectangle(gc, this.getRectangle(), (float)10, (float)10, false);
	
				//draw image
				int icon_occupiedSize = 20;
				if (this.image == null) {
					this.image = context.getResources().getImage("/icons/InterRunnableVariable.gif");
				}
				if (this.image != null) {
					gc.drawImage(this.image, (int)this.getRectangle()[2] - icon_occupiedSize, (int)this.getRectangle()[1] + 4);
				}
	
				Rectangle clipping =
					new Rectangle((int)this.getRectangle()[0] + icon_occupiedSize, (int)this.getRectangle()[1] + 4,
							(int)(this.getRectangle()[2] - this.getRectangle()[0]) - 2*icon_occupiedSize,
							(int)(this.getRectangle()[3] - this.getRectangle()[1]) - 8);
	
				String irv_name = this.model.getShortName();
				String irv_type_name = null;
				if (this.model.getType() != null) {
					if (this.model.getType().getShortName() != null && !this.model.getType().getShortName().equals("")) {
						if (this.model.getType().eIsProxy()) {
							irv_type_name = "(<unresolved>)";
						} else {
							irv_type_name = "("+this.model.getType().getShortName()+")";
						}
					} else {
						irv_type_name = "(<null>)";
					}
				} else {
					irv_type_name = "(<null>)";
				}
	
				String texts[] = new String[] {irv_name, irv_type_name};
				// Both lines are centred on the box centre and cut to the clipping rectangle.
				ABTextDrawingKit.drawText(gc, texts,
						(int)((this.getRectangle()[0] + this.getRectangle()[2])/(float)2.0), (int)((this.getRectangle()[1] + this.getRectangle()[3])/(float)2.0),
						clipping,
						context.getResources(), this.properties,
						-1, -1, true);
	
				// widthText is not updated here because the merged edit box takes its width from
				// the rectangle.
				heightText = gc.textExtent(irv_name).y;
			}

		}
	}

	@Override
	public void hitTesting(float[] detectionPoint, float[] detectionRectangle, int directResult, List<Element> resultList, EditingContext context) {
		// Invisible elements, calls whose directResult is neither 1 nor 2, and calls without a
		// point use the rectangle-overlap test instead of the frame test.
		if ((!isVisible())
				|| ((directResult != 2)
						&& (directResult != 1))
						|| (detectionPoint == null)) {
			if (hitTesting(detectionPoint, detectionRectangle, context))
				resultList.add(this);
		} else {
			//Only the frame is selected
			float[] rect1 = (float[])null; // frame
			float[] rect2 = (float[])null;
			if (this.isSplit()) {
				OneWayConnectorElement selectedCon = null;
				//search the selectedSplitRect corresponding to detectionPoint and return it
				float min = 100000;
				for (OneWayConnectorElement con : this.getConnectionsElements()) {
					if (Geometry.distanceSquared(con.getSplitIRVPoint(), detectionPoint) < min) {
						selectedCon = con;
						min = Geometry.distanceSquared(con.getSplitIRVPoint(), detectionPoint);
					}
				}
				if (selectedCon == null) {
					return;
				} else {
					// Remembered so getTextRectangle and the drag feedback use the part that was
					// clicked.
					selectedSplitRect = selectedCon.getSplitIRVRectangle();
					rect1 = selectedSplitRect.clone();
					rect2 = selectedSplitRect.clone();
				}
			} else {
				rect1 = this.getRectangle().clone();
				rect2 = this.getRectangle().clone();
			}

			Geometry.expandRectangle(rect1, 2, 2);
			Geometry.expandRectangle(rect2, -2, -2);
			if ((Geometry.rectangleContainsPoint(rect1, detectionPoint))
					&& (!Geometry.rectangleContainsPoint(rect2, detectionPoint))) {
				resultList.add(this);
			}
		}

	}

	/**
	 * @see com.calveria.swt.diagrams.Displayable#hitTesting(float[], float[], EditingContext)
	 */
	@Override
	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
		if (isVisible()) {
			if (!split) {
				// Overlap test used for area selection; the detection rectangle only needs to
				// touch the box.
				return Geometry.rectangleIntersectsRectangle(this.getRectangle(), detectionRectangle);
			} else {
				// The first split part that overlaps wins, and its rectangle and its connector's
				// source direction become the selected split.
				for (OneWayConnectorElement oneway : this.getConnectionsElements()) {
					if (Geometry.rectangleIntersectsRectangle(oneway.getSplitIRVRectangle(), detectionRectangle)){
						selectedSplitRect = oneway.getSplitIRVRectangle();
						selectedSplitRectDir = oneway.getSource().getDirection();
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * @see com.calveria.swt.diagrams.Element#getHandles(EditingContext)
	 */
	public List<Handle> getHandles(EditingContext context) {
		List<Handle> handles = new ArrayList<Handle>();

		// Split parts have no resize handles, so the list stays empty.
		if (!split) {
			handles = SimpleHandle.createRectangleHandles(this, this.getRectangle(), true, true);
		}

		return handles;
	}


	/**
	 * @see com.calveria.swt.diagrams.Element#getSelectionFeedback(List, EditingContext)
	 */
	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		// Split mode highlights each visible connector's split part; merged mode highlights each
		// visible connector's polyline and adds the resize handles.
		if (this.split) {
			for (OneWayConnectorElement oneway : this.getConnectionsElements()) {
				if (oneway.isVisible())
					result.add(new ConnectorPointHighlight(oneway.getSplitIRVRectangle(), context.getResources().handleColor.getRGB(), 4, 10f));
			}
		} else {
			for (OneWayConnectorElement oneway : this.getConnectionsElements()) {
				if (oneway.isVisible())
					result.add(new ConnectorHighlight(oneway.getPolyline(), oneway.getColor()));
			}
			result.addAll(SimpleHandle.createRectangleHandles(this, this.getRectangle(), true, true));
		}
	}

	/**
	 * @see com.calveria.swt.diagrams.Element#getSelectionFeedback(int, List, EditingContext)
	 */
	public void getSelectionFeedback(int directSelection, List<Displayable> result, EditingContext context) {
		// Selection type 1 is a click on the frame found by hitTesting; here it is decided whether
		// to start a connector drag from that point.
		if (directSelection == 1) {
			float[] point = context.getMousePoint();
			boolean doAdd = true;

			// Search hit on handles
			findHandle:{
				// The mouse point is projected onto the border so a new connector starts on the
				// frame.
				if (this.isSplit()) {
					float[] splitRect = getSelectedSplitRectangle();
					if (splitRect == null)
						splitRect = this.getConnectionsElements().get(0).getSplitIRVRectangle();
					Geometry.projectPointOnRectangle(point, splitRect);
				} else{
					Geometry.projectPointOnRectangle(point, this.getRectangle());
					// When the element is already selected, a click within squared distance 5 of a
					// handle is a resize, so no connector drag is offered.
					if (context.getSelectedElements().contains(this)) {
						for (Handle handle : getHandles(context)) {
							float[] point2 = handle.getPoint(context);
							if (Geometry.distanceSquared(point, point2) < 5) {
								doAdd = false;
								break findHandle;
							}
						}
					}
				}
			}
			if (doAdd) {
				Diagram diagram = context.getDiagram();
				List<Element> workElementList = new ArrayList<Element>();

				// Search hit on other elements drawn above this element
				for (int i = context.getDiagram().getElements().size() - 1; i >= 0; i--) {
					Element element = (Element) diagram.getElements().get(i);
					if (element.equals(this))
						break;
					workElementList.clear();
					element.hitTesting(point, Utils.detectionRectangle(point,(DiagramController)context), 0, workElementList, context);
					if (!workElementList.isEmpty()) {
						doAdd = false;
						break;
					}
				}
			}
			if (doAdd) {
				// add a DragConnectorFeedback to create a connector
				if (context.getDestinationKind() == 0) {
					result.add(new DragConnectorFeedback(this, point));
				}
			}
		} else {
			super.getSelectionFeedback(directSelection, result, context);
		}
	}

	/**
	 * @see com.calveria.swt.diagrams.Element#move(Handle, float[], int, EditingContext)
	 */
	public void move(Handle handle, float[] point, int step, EditingContext context) {

		// manage moving a DragConnectorFeedback
		if (handle instanceof DragConnectorFeedback) {
			// Connector drags are handled in both split and merged mode; only moves and resizes
			// are blocked by the split check below.
			dragConnector(step, context);
			return;
		}

		if (split) {
			//No move of handle when the rectangle is split
			return;
		}

		// The point is snapped to the grid, and the element is invalidated before and after the
		// change so both the old and new areas are repainted.
		context.applyGrid(point);
		context.invalidate(this);

		// recuperate the original shape for adjusting the connections
		float[] oldRectangle = Geometry.copyPoints(this.getRectangle());

		// move the shape itself
		if (handle == null) {
			// A null handle means a whole move, as from moveByKeyPressed: the box is translated so
			// its top-left corner lands on the point.
			Geometry.translatePointsBy(this.getRectangle(), point[0] - this.getRectangle()[0], point[1] - this.getRectangle()[1]);
		} else {
			// With a handle, the side or corner with that handle's index is moved to the point.
			Geometry.moveRectanglePointTo(this.getRectangle(), point[0], point[1], handle.getIndex(), 60, 35);
		}

		// adjust the connections
		float[] transformation = Transformation.newTransformation(oldRectangle, this.getRectangle());
		if (!this.getConnectionsElements().isEmpty()) {
			((RunnableDiagram30)context.getDiagram()).adjustConnections(this.getConnectionsElements(), transformation, this, step, context, handle);
			// The connectors are recorded as touched elements of this edit.
			context.getTouchedElements().addAll(this.getConnectionsElements());
		}

		context.invalidate(this);
	}



	/**
	 * Compatible runnables are all runnables of this variable's internal behaviour that do not
	 * read it yet; a runnable that only writes it stays eligible. Each visible diagram element of
	 * such a runnable gets a green square. feedbacks must already exist, which
	 * initializeFeedbackLine ensures by creating it before calling this.
	 */
	public void getAllCompatibleObjects(EditingContext context){

		Diagram diagram = context.getDiagram();
		InterRunnableVariable irv = (InterRunnableVariable)this.getModel();
		InternalBehavior intBeh = irv.getInternalBehavior();

		this.connectableList.clear();
		this.connectableList.addAll(intBeh.getRunnables());

		List<RunnableEntity> removeRunList = new ArrayList<RunnableEntity>();
		for (RunnableEntity run : connectableList) {
			if (run.getReadVariables().contains(irv)) {
				removeRunList.add(run);
			}
		}

		this.connectableList.removeAll(removeRunList);

		// update green squares around compatible runnable
		RunnableElement runEl;
		GreenSquareFeedback greenSquareFeedback;
		for (RunnableEntity run : connectableList) {
			runEl = (RunnableElement)diagram.findElement(RunnableElement.class, run);
			if (runEl != null && runEl.isVisible()) {
				greenSquareFeedback = new GreenSquareFeedback(runEl);
				context.invalidate(greenSquareFeedback);
				feedbacks.add(greenSquareFeedback);
			}
		}

	}

	/**
	 * @param fbConnection
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void initializeFeedbackLine(FeedbackLine fbConnection, EditingContext context) {
		// Dashed line, 3 units drawn and 4 skipped.
		fbConnection.lineDash = new int[] { 3, 4 };
		fbConnection.color = context.getResources().getSystemColor(5);

		//Initialize feedback objects
		feedbacks = new ArrayList<Displayable>();

		// a temporary feedback line
		float[] point = context.getMousePoint();
		// Same projection as in getSelectionFeedback, so the line starts where the drag started.
		if (this.isSplit()) {
			float[] splitRect = getSelectedSplitRectangle();
			if (splitRect == null)
				splitRect = this.getConnectionsElements().get(0).getSplitIRVRectangle();
			Geometry.projectPointOnRectangle(point, splitRect);
		} else{
			Geometry.projectPointOnRectangle(point, this.getRectangle());
		}
		Geometry.copyPoints(point, fbConnection.sourcePoint);
		((List) feedbacks).add(fbConnection);

		getAllCompatibleObjects(context);

		// The line and the green squares are registered together, so clearing the context's
		// feedback objects at the end removes all of them.
		context.getFeedbackObjects().addAll(feedbacks);
	}

	/**
	 * @param step
	 * @param context
	 */
	private void dragConnector(int step, EditingContext context) {

		// Invalidate current selection feedbacks
		if (context.getSelectedElements().size() > 0) {
			((DiagramController)context).invalidateSelectionFeedback();
			((DiagramController)context).setSelectedElements(new ArrayList<Element>());
			((DiagramController)context).updateSelectionFeedback();
		}

		// identify the temporary feedback line in feedbackList
		FeedbackLine fbConnection;
		// The first step of a drag builds the line; later steps look it up among the context's
		// feedback objects.
		if (feedbacks == null) {
			fbConnection = new FeedbackLine();
			initializeFeedbackLine(fbConnection, context);
		} else {
			fbConnection = (FeedbackLine) context.getFeedbackObject(FeedbackLine.class);
		}

		// create the feedback line of the mouse
		if (fbConnection == null) {
			// If the line is no longer there, only step 1 builds a new one; step -1 just removes
			// the feedback and other steps are ignored.
			if (step != 1) {
				if (step == -1) {
					// drag ended: clean up the feedbacks
					context.getControl().setCursor(null);
					context.getFeedbackObjects().clear();
					for (Displayable displayable : feedbacks) {
						context.invalidate(displayable);
					}
					feedbacks = null;
					connectableList.clear();
				}
				return;
			}
			fbConnection = new FeedbackLine();
			initializeFeedbackLine(fbConnection, context);
		}

		// move the mouse feedback
		fbConnection.manageMoveOfTargetPoint(context.getMousePoint(), step, context);
		Element targetElt = context.findElementUnder(context.getMousePoint());
		// The target counts only if the model of the element under the mouse is in the compatible
		// list.
		boolean isCompatible = (targetElt != null && connectableList.contains(targetElt.getModel()));

		// On release (step -1) all feedback is removed first, then either the target runnable gets
		// this variable in its read variables or OperationCanceledException tells the caller that
		// nothing was connected.
		if (step == -1) {
			// drag ended: the compatible runnable under the mouse reads this variable
			context.getControl().setCursor(null);
			context.getFeedbackObjects().clear();
			for (Displayable displayable : feedbacks) {
				context.invalidate(displayable);
			}
			feedbacks = null;

			connectableList.clear();

			if (isCompatible) {
				((RunnableEntity)targetElt.getModel()).getReadVariables().add(this.getModel());
			} else {
				throw new OperationCanceledException();
			}

		} else {
			// update the cursor of the control
			Cursor cursor = (targetElt != null ? context.getResources().getSystemCursor(isCompatible ? 21 : 20) : null);
			context.getControl().setCursor(cursor);
		}
	}

	/**
	 * @see Element#moveByKeyPressed(float[], int, EditingContext)
	 */
	public void moveByKeyPressed(float[] point, int step, EditingContext context) {
		// Passing a null handle to move makes the key move a translation of the whole box.
		super.moveByKeyPressed(point, step, context);
		move(null, point, step, context);
	}

	/**
	 * Keeps the given array itself; move changes it in place.
	 */
	public void setRectangle(float[] rectangle) {
		this.rectangle = rectangle;
	}

	public float[] getRectangle() {
		return this.rectangle;
	}

	/**
	 * @see com.calveria.swt.diagrams.Element#getActions(EditingContext)
	 */
	public List<Action> getActions(final EditingContext context) {

		List<Action> actions = new ArrayList<Action>();

		/*rename element*/
		Action.Stub rename = ((ABDiagram) context.getDiagram()).getRenameAction(context);
		rename.setLabel(this.getTextEditActionName());
		actions.add(rename);
		actions.add(new Action.Stub(131));

		/*split/merge IRV*/
		Action splitIRV = new Action.Stub("Split InterRunnableVariable", null, 19) {
			@Override
			public void run() {
				// Splitting needs at least one connector, because each split part is drawn beside
				// a connector.
				if (getConnectionsElements().size() > 0 && !isSplit()) {
					setSplit(true);
					((ABDiagram) context.getDiagram()).addElementToUpdate(InterRunnableVariableElement.this);
				}
			}
			@Override
			public int getVisibility() {
				// With one selected element the action is offered only when this element is merged
				// and has connectors; with several selected it is offered if any selected variable
				// element is merged, though run acts only on this element.
				if (context.getSelectedElements().size() == 1) {
					if (!isSplit() && getConnectionsElements().size() > 0) {
						return 1;
					}
				} else {
					for (Element element : context.getSelectedElements()) {
						if (element instanceof InterRunnableVariableElement && !((InterRunnableVariableElement)element).isSplit()) {
							return 1;
						}
					}
				}
				return 3;
			}
		};
		Action mergeIRV = new Action.Stub("Merge InterRunnableVariable", null, 19) {
			@Override
			public void run() {
				if (isSplit()) {
					setSplit(false);
					((ABDiagram) context.getDiagram()).addElementToUpdate(InterRunnableVariableElement.this);
				}
			}
			@Override
			public int getVisibility() {
				for (Element element : context.getSelectedElements()) {
					if (element instanceof InterRunnableVariableElement && ((InterRunnableVariableElement)element).isSplit()) {
						return 1;
					}
				}
				return 3;
			}
		};
		actions.add(splitIRV);
		actions.add(mergeIRV);
		actions.add(new Action.Stub(147));

		/*change communication approach*/
		String changeCommunicationApproachLabel = "Change to Explicit";
		// The label is chosen when the menu is built, while run reads the current approach and
		// switches to the other value.
		if (model.getCommunicationApproach() == CommunicationApproachType.EXPLICIT) {
			changeCommunicationApproachLabel = "Change to Implicit";
		}
		Action changeCommunicationApproach = new Action.Stub(changeCommunicationApproachLabel, null, 3){
			@Override
			public void run() {
				if (model.getCommunicationApproach() == CommunicationApproachType.EXPLICIT) {
					model.setCommunicationApproach(CommunicationApproachType.IMPLICIT);
				} else {
					model.setCommunicationApproach(CommunicationApproachType.EXPLICIT);
				}
			}
			@Override
			public int getVisibility() {
				return 1;
			}
		};
		actions.add(changeCommunicationApproach);
		actions.add(new Action.Stub(131));

		/*standard Action*/
		actions.addAll(super.getActions(context));

		return actions;
	}

	/**
	 * @see com.calveria.swt.diagrams.Element#toolTipRequest(float[], EditingContext)
	 */
	public boolean toolTipRequest(float[] point, EditingContext context) {
		String initVal = "";
		if (this.model.getInitValue() != null) {
			initVal = this.model.getInitValue().getShortName();
		} else {
			initVal = "<none>";
		}
		String tooltip = this.model.getShortName() + " (" + this.model.getCommunicationApproach().getLiteral() + ")\n  Init value: " + initVal;
		context.showBalloon(tooltip);
		return true;
	}

	/**
	 * @see com.calveria.swt.diagrams.Element#createEmptySElement()
	 */
	public SElement createEmptySElement() {
		// The new SElement only carries the isSplit property; position, colour and visibility are
		// written later by updateAdminData.
		SElement irv = DiagramFactory.eINSTANCE.createSElement();
		// Create SProperty
		SProperty prop = DiagramFactory.eINSTANCE.createSProperty();
		prop.setName(IS_SPLIT);
		prop.setValue(Boolean.toString(split));
		irv.getProperties().add(prop);
		return irv;
	}

	public List<String> getModelDescription() {
		return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(model));
	}

	public void refreshDisplay(SElement element) {
		this.rectangle = Utils.readPosition(element.getLocation());
		this.properties.setBkColor(Utils.RGBOfString(element.getColor()));
		this.properties.refreshDisplay_Text(element);
		this.visible = element.isVisible();
		// Boolean.valueOf gives true only for "true" in any case, so a missing or other value
		// leaves the element merged.
		this.split = Boolean.valueOf(Utils.getProperty(element, IS_SPLIT));
	}

	public void updateAdminData(SElement element) {
		// Each value is written only when it differs from the stored one, so saving an unchanged
		// element leaves the SElement unchanged.
		String newPosition = Utils.writePosition(this.rectangle);
		if (!newPosition.equals(element.getLocation())) {
			element.setLocation(Utils.writePosition(this.rectangle));
		}
		String newColor = Utils.stringOfRGB(this.properties.getBgColor());
		// A null colour is always written, because it cannot be compared with equals.
		if (newColor == null || !newColor.equals(element.getColor())) {
			element.setColor(newColor);
		}
		this.properties.updateAdminData_Text(element);
		if (this.visible != element.isVisible()) {
			element.setVisible(this.visible);
		}
		// The stored value is parsed the same way as in refreshDisplay, so a missing property
		// counts as false.
		if (this.split != Boolean.parseBoolean(Utils.getProperty(element, IS_SPLIT))) {
			Utils.setProperty(element, IS_SPLIT, Boolean.toString(this.split));
		}
	}

	/**
	 * @see com.calveria.autosar.diagram.commons.ABElement#canBeDeleted()
	 */
	@Override
	public boolean canBeDeleted() {
		return true;
	}

	/**
	 * @see com.calveria.autosar.diagram.commons.ABElement#delete(ABDiagram)
	 */
	@Override
	public void delete(ABDiagram diagram) {
		InterRunnableVariable irv = this.getModel();
		// Every runnable's read and written references to the variable are removed before
		// EcoreUtil.delete removes the variable from its container.
		for (RunnableEntity runnable : irv.getInternalBehavior().getRunnables()) {
			if (runnable.getReadVariables().contains(irv)) {
				runnable.getReadVariables().remove(irv);
			}
			if (runnable.getWrittenVariables().contains(irv)) {
				runnable.getWrittenVariables().remove(irv);
			}
		}
		EcoreUtil.delete(irv);
	}

	/**
	 * @see com.calveria.autosar.diagram.commons.ABElement#canBeHidden()
	 */
	@Override
	public boolean canBeHidden() {
		return true;
	}

	/**
	 * Also applies the visibility to the connections of this element that are not selected.
	 * @see com.calveria.autosar.diagram.commons.ABElement#setVisibleOfGroupRelatedItems(EditingContext, boolean)
	 */
	@Override
	public void setVisibleOfGroupRelatedItems(EditingContext context, boolean visibility) {
		super.setVisibleOfGroupRelatedItems(context, visibility);
		for (OneWayConnectorElement oneway : this.getConnectionsElements()) {
			// Connectors that are themselves selected are skipped because they receive the change
			// on their own, and those already at the target visibility are left as they are.
			if (!(context.getSelectedElements().contains(oneway)) && (oneway.isVisible() != visibility)) {
				oneway.setVisibleOfGroupRelatedItems(context, visibility);
			}
		}
	}

	/**
	 * @see com.calveria.autosar.diagram.commons.ABElement#getParentModelType()
	 */
	@Override
	public Class<?> getParentModelType() {
		return InternalBehavior.class;
	}

	/**
	 * @see com.calveria.autosar.diagram.commons.ABElement#canBeCopied()
	 */
	@Override
	public boolean canBeCopied() {
		// Split elements cannot be copied.
		if (this.isSplit()) {
			return false;
		} else {
			return true;
		}
	}
	// //////////////// TextEditableInterface /////////////////

	/**
	 * Getting Default Properties from plugin's stored constants
	 */
	public ABElementProperties getDefaultProperties() {
		return new ABElementProperties("InterRunnableVariable elements",
				true,
				ConfigSetting30.IRV_BG_COLOR,
				ConfigSetting30.IRV_FONT,
				ConfigSetting30.IRV_TEXT_COLOR);
	}

	/**
	 * Default text from model name
	 * @return the text description of the InterRunnableVariable element
	 */
	public String getText() {
		String shortname = this.model.getShortName();
		// A null short name is edited as an empty string.
		return (shortname == null) ?  "" : shortname;
	}

	public String getTextEditActionName() {
		return "Edit shortname";
	}

	public float[] getTextRectangle() {
		if (!split) {
			// Merged: the edit box is the rectangle minus the 20-unit icon strip; if the last
			// drawn text is taller than the box, its height becomes 1.1 times the text height, so
			// a box 0,0 to 100,10 with text 14 high gives {0, 0, 80, 15}.
			if (heightText > rectangle[3] - rectangle[1]) { // if more text height than rectangle
				return new float[] {rectangle[0], rectangle[1], rectangle[2] - 20, rectangle[1] + 11*heightText/10};
			} else {
				return new float[] {rectangle[0], rectangle[1], rectangle[2] - 20, rectangle[3]};
			}
		}
		// Split: the box starts heightText + 1 above the part's centre, is two lines plus 3 high
		// and 1.1 times widthText wide, on the side used by display; a part 0,0 to 20,20 with
		// heightText 10, widthText 50 and a direction other than 4 gives {24, -1, 79, 22}.
		float pos1 = (selectedSplitRect[1] + selectedSplitRect[3])/2 - heightText - 1;
		if (selectedSplitRectDir == 4) {
			return new float[] {selectedSplitRect[0] - 4 - 11*widthText/10, pos1, selectedSplitRect[0] - 4,pos1 + 2*heightText + 3};
		} else {
			return new float[] {selectedSplitRect[2] + 4, pos1, selectedSplitRect[2] + 4 + 11*widthText/10,pos1 + 2*heightText + 3};
		}
	}

	//write text in model
	public void setText(String text) {
		this.model.setShortName(text);
	}


	@Override
	public ValueValidator<String> getTextValidator() {
		ValueValidator<String> validator = new ValueValidator<String>() {
			@Override
			public boolean isValid(String newValue) {
				// The new name is checked against the short names of all identifiables found under
				// this variable's internal behaviour.
				List<Identifiable> idents = IdentifiableUtil30.getIdentifiables(
						model.getInternalBehavior());
				Set<String> shortnames = new HashSet<String>();
				if (idents != null) {
					for (final Identifiable i : idents) {
						shortnames.add(i.getShortName());
					}
				}
				if (shortnames.contains(newValue)) {
					setMessage("Shortname already exists");
					return false;
				}

				// A short name must start with a letter followed by at most 31 letters, digits or
				// underscores: "speed_1" passes, while "1speed" and any name longer than 32
				// characters fail.
				if (newValue != null && newValue.matches("[a-zA-Z][a-zA-Z0-9_]{0,31}")){
					return true;
				}
				setMessage("Invalid shortname");
				return false;
			}
		};
		return validator;
	}
}
