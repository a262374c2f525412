/*
 * Shows an AUTOSAR RunnableEntity as a rounded box in a runnable diagram. The box owns three lists
 * of child elements: access points, RTE events and read/written variables. It paints them,
 * hit-tests them, and moves or rescales them whenever the box is dragged or resized, asking
 * RunnableDiagram21 to re-route the attached connections. Hovering the border offers a connector
 * drag; dropping that connector on an inter runnable variable adds it to the runnable's written
 * variables. The feedbacks and connectableList fields carry state between the calls of one drag.
 * The class also builds the context menu, copies and pastes children through RelatedObject,
 * refuses duplicate accesses on drop, and syncs position, colour, text and visibility with the
 * persisted SElement.
 */
package com.calveria.autosar.diagram.runnable21.elements;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.components.PortPrototype;
import autosar21.swcomponent.internalbehavior.InternalBehavior;
import autosar21.swcomponent.internalbehavior.RunnableEntity;
import autosar21.swcomponent.internalbehavior.dataelements.DataReadAccess;
import autosar21.swcomponent.internalbehavior.dataelements.DataReceivePoint;
import autosar21.swcomponent.internalbehavior.dataelements.DataSendPoint;
import autosar21.swcomponent.internalbehavior.dataelements.DataWriteAccess;
import autosar21.swcomponent.internalbehavior.interrunnablecommunication.InterRunnableVariable;
import autosar21.swcomponent.internalbehavior.rteevents.RTEEvent;
import autosar21.swcomponent.internalbehavior.servercall.ServerCallPoint;
import autosar21.swcomponent.internalbehavior.servercall.instanceref.ServerCallPointOperation;
import autosar21.swcomponent.portinterface.DataElementPrototype;
import autosar21.swcomponent.portinterface.OperationPrototype;

import com.calveria.ab.aat21.ui.extendedapi.swcomponent.RunnableEntity_ExtendedApi;
import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.TextEditableInterface;
import com.calveria.autosar.diagram.emf.copypaste.RelatedObject;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABTextDrawingKit;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.runnable21.editors.RunnableDiagram21;
import com.calveria.autosar.diagram.runnable21.utils.ConfigSetting21;
import com.calveria.autosar.diagram.runnable21.utils.DragConnectorFeedback;
import com.calveria.autosar.diagram.runnable21.utils.GreenSquareFeedback;
import com.calveria.ecl.pluglet.scripting.context.ActionScriptContext;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScript;
import com.calveria.ecl.pluglet.scripting.iscript.IActionScriptProvider;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptManager;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptRunner;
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
import com.calveria.swt.geometry.Polyline;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;
import com.calveria.swt.validators.RegexValidator;
import com.calveria.swt.validators.ValueValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import scripts.cCode.autosar21.CreateCCodeFile;
import scripts.cCode.autosar21.LinkCCodeFile;
import scripts.cCode.autosar21.OpenCCodeFile;
import scripts.cCode.autosar21.OpenCCodeFilesProvider;
import scripts.cCode.autosar21.UpdateCCodeFile;
import scripts.cCode.autosar21.UpdateCCodeFilesProvider;

/**
 * Diagram element for one RunnableEntity. Its rectangle is a float array of left, top, right and
 * bottom; width is always computed as index 2 minus index 0. getPoints, setPoints, getRectangle
 * and setRectangle all share that one array reference. Because of this, Geometry calls in move
 * change the box in place, and so does anything else holding the array.
 */
public class RunnableElement extends ABElement<SElement> implements Element, BoxElement, TextEditableInterface {

	/**
	 * The runnable shown by this element. setModel replaces it only when given a RunnableEntity
	 * and silently ignores any other object.
	 */
	protected RunnableEntity model;
	/**
	 * Access point children. Their points array holds x, y and a width at index 2: move sets that
	 * width to the box width minus 17, and repositionAccessPoints keeps it unchanged.
	 */
	protected List<AccessPointElement> apElList = new ArrayList<AccessPointElement>();
	
	/**
	 * RTE event children. Each one's points are a full rectangle (left, top, right, bottom); the
	 * minimum-size and stacking code reads indices 2 and 3 from it.
	 */
	protected List<RTEEventElement> rteEvtList = new ArrayList<RTEEventElement>();

	/**
	 * Shared with getPoints and getRectangle; it stays null until setRectangle or refreshDisplay
	 * runs, and every geometric method here dereferences it.
	 */
	private float[] rectangle;
	
	/**
	 * Read or written inter runnable variable children. move scales them vertically or
	 * horizontally depending on their direction.
	 */
	private List<ReadWrittenVarElement> readWrittenVarElements = new ArrayList<ReadWrittenVarElement>();
	public List<ReadWrittenVarElement> getReadWrittenVarElements() {return readWrittenVarElements;}

	/**
	 * Icon loaded lazily on the first display call and reused on later paints; it stays null if
	 * the resource lookup fails, and then no icon is drawn.
	 */
	private Image image = null;
	
	/**
	 * Line height in pixels, measured during display. getTextRectangle uses it, so the edit
	 * rectangle has zero text height until the element has been painted once.
	 */
	private int heightText = 0;
	
	/**
	 * Non-null only while a connector drag is in progress. initializeFeedbackLine creates it,
	 * getAllCompatibleObjects appends to it, and dragConnector resets it to null when the drag
	 * ends or is abandoned.
	 */
	private List<Displayable> feedbacks = null;
	/**
	 * Inter runnable variables that the connector being dragged may be dropped on. It is rebuilt
	 * at the start of each drag and cleared at its end.
	 */
	private List<InterRunnableVariable> connectableList = new ArrayList<InterRunnableVariable>();

	//the RunnableEntity model connected to this runnable element
	public RunnableElement(RunnableEntity model) {
		// The rectangle is not set here, so setRectangle or refreshDisplay must run before any
		// painting or geometry call.
		this.model = model;
		// Starts from the runnable defaults (background colour, font and text colour from
		// ConfigSetting21); refreshDisplay later overwrites colour and text settings from the
		// persisted element.
		properties = getDefaultProperties();
	}
	@Override
	public RunnableEntity getModel() {return model;}

	@Override
	public void setModel(Object obj) {
		if (obj instanceof RunnableEntity)
			this.model = (RunnableEntity) obj;
	}
	
	public List<AccessPointElement> getAccessPointList(){return apElList;}
	
	/**
	 * Returns the largest access point y, with a floor of the box top plus 11. Example: top 100
	 * with access points at y 130 and 150 gives 150; with no access points it gives 111. Entries
	 * whose points are still null are skipped.
	 */
	public float getLowestAccessPoint_YPosition(){
		float lowest = getPoints()[1]+ 11f;
		
		if (apElList.size() == 0) return lowest;
		
		for (int i =0; i < apElList.size(); i++){
			if (apElList.get(i).getPoints() != null && apElList.get(i).getPoints()[1] > lowest)
				lowest = apElList.get(i).getPoints()[1];
		}
		return lowest;
	}
	
	public List<RTEEventElement> getRTEEventList(){return rteEvtList;}
	
	/**
	 * Same as the access point version, but it compares each event's bottom edge (index 3) and
	 * uses a floor of top plus 16. Example: top 100 and one event spanning 120 to 140 gives 140.
	 */
	public float getLowestEvent_YPosition(){
		
		float lowest = getPoints()[1] + 16f;
		
		if (rteEvtList.size() == 0) return lowest;
		
		for (int i =0; i < rteEvtList.size(); i++){
			if (rteEvtList.get(i).getPoints() != null && rteEvtList.get(i).getPoints()[3] > lowest)
				lowest = rteEvtList.get(i).getPoints()[3];
		}
		return lowest;
	}
	
	//------------------------------------------------
	// Implement the Element interface
	//------------------------------------------------
	@Override
	public float[] getPoints() { return getRectangle(); }
	
	/**
	 * Stores the given array itself rather than a copy, so the caller keeps a live handle on this
	 * element's geometry.
	 */
	public void setPoints(float[] point) { setRectangle(point);}
	
	/**
	 * The reported bounds are the box grown by 12 in x and y. This way, repaint areas also cover
	 * what sits on the edge, such as access points that repositionAccessPoints places exactly on
	 * the left or right border.
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		Geometry.copyPoints(getRectangle(), boundingRectangle);
		Geometry.expandRectangle(boundingRectangle, 12, 12);
	}
	
	public RGB getColor() {return ConfigSetting21.DEFAULT_FOREGROUND_COLOR; }
	
	public Image getImage() {return image;}
	
	// for displaying runnable icon in diagram
	public void display(GC gc, DisplayingContext context) {
		// Invisible runnables draw nothing at all, including their children.
		if (isVisible()) {
			// The background colour is optional; when it is null, the GC keeps whatever background
			// it already had.
			if(properties.getBgColor() != null) {
				gc.setBackground(context.getResources().getColor( properties.getBgColor() ));

			}
			
			gc.setForeground(context.getResources().getColor(getColor()));
			// The frame uses the fixed foreground colour from getColor and a corner radius of 10
			// in both directions.
			DrawingKit.drawRoundRectangle(gc, getRectangle(), 10, 10, false);

			//add image to RunableElement. 
			if (image == null)
				image =  context.getResources().getImage("/icons/RunnableEntity.gif");
			if (image != null)
				gc.drawImage(image,  (int)getRectangle()[2]-20, (int)getRectangle()[1]+4);
	
			//add symbol to RunableElement
			String symbolName = this.model.getSymbol();
			// The symbol's clip starts 4 inside the top-left corner and is 24 narrower than the
			// box, so text cannot run under the icon. Example: box 0,0 to 100,40 gives a clip at
			// 4,4 that is 76 wide and 40 high.
			Rectangle clipping = new Rectangle((int)getRectangle()[0]+4, (int)getRectangle()[1]+4, (int)(getRectangle()[2] - getRectangle()[0])-24, (int)(getRectangle()[3] - getRectangle()[1]));
	
			String[] texts = new String[]{symbolName};
				
			ABTextDrawingKit.drawText(gc, texts, (int)getRectangle()[0]+4, (int)getRectangle()[1]+4, clipping, context.getResources(),  properties, 5,-1 , true);
			
			// The "Yg" extent gives a height that covers both ascenders and descenders.
			// getTextRectangle sizes the in-place editor from this value.
			heightText = gc.textExtent("Yg").y;
			//if it is a copy of diagram,the following information won't be displayed.
			if (context.getDestinationKind() == 10 ) return;
			
			// Paint order sets stacking: reference connectors first, then read/written variables,
			// events and finally access points, so later items cover earlier ones.
			for (RTEEventElement rteEl : getRTEEventList()){
				if (	rteEl instanceof RTEEventElement_ConnectAP && 
						rteEl.getRteReferenceConnectionElement() != null)
							rteEl.getRteReferenceConnectionElement().display(gc, context);
			}
			
			for (ReadWrittenVarElement rwEl : getReadWrittenVarElements())
				rwEl.display(gc, context);
			
			for (RTEEventElement rteEl : getRTEEventList()){
				rteEl.display(gc, context);
			}
			for (AccessPointElement apEl : getAccessPointList()){
				apEl.display(gc, context);
			}
		}
	}

	// for displaying handler on selection.
	@Override
	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		// Resize handles sit on the rectangle corners and edges, using the same call as getHandles
		// so hover detection matches what is drawn.
		result.addAll(SimpleHandle.createRectangleHandles(this,  getRectangle(), true, true));
	}

	// for displaying handler on moving over diagram.
	@Override
	public void getSelectionFeedback(int type, List<Displayable> result, EditingContext context) {
		
		// Type 1 is the hover case. A connector-drag handle is offered at the mouse position,
		// projected onto the border, unless something else near that point takes priority.
		if (type == 1) {
			boolean doAdd = true;
			float[] point = context.getMousePoint();
			// Snaps the mouse point onto the nearest border point, which is where the dragged
			// connector will start.
			Geometry.projectPointOnRectangle(point, getRectangle());
			
			// On a selected runnable, resize handles win. A squared distance under 5 (about 2.2
			// units) to any handle suppresses the connector offer.
			if (context.getSelectedElements().contains(this))
				for (Handle handle : getHandles(context))
					if (Geometry.distanceSquared(point, handle.getPoint(context)) < 5f) {
						doAdd = false;
						break;
					}

			// Visible access points win within a squared distance of 65, about 8 units. Only their
			// x and y are compared, not the width stored at index 2.
			if (doAdd)
				for (AccessPointElement apEle : getAccessPointList())
					if (apEle.isVisible())
						if (Geometry.distanceSquared(point, new float[]{apEle.getPoints()[0], apEle.getPoints()[1]}) < 65) {
							doAdd = false;
							break;
						}

			// Visible read/written variable markers get the same 65 squared-distance priority over
			// the connector handle.
			if (doAdd)
				for (ReadWrittenVarElement rwEle : getReadWrittenVarElements())
					if (rwEle.isVisible())
						if (Geometry.distanceSquared(point, rwEle.getPoints()) < 65) {
							doAdd = false;
							break;
						}

			// Any element painted above this one (a later index in the diagram list) that
			// hit-tests at the point suppresses the feedback. The scan stops once it reaches this
			// element, so elements below are never consulted.
			if (doAdd) {
				Diagram diagram = (Diagram) context.getDiagram();

				List<Element> workElementList = new ArrayList<Element>();
				
				// Walks from the last element backwards, treating the last element as topmost; the
				// work list is cleared before each element so results never mix.
				for (int i = context.getDiagram().getElements().size() - 1; i >= 0 ; --i) { // top to bottom detection
        	        Element element = (Element) diagram.getElements().get(i);
        	        if (element.equals(this))
        	        	break;
        	        workElementList.clear();
        	        element.hitTesting(point, Utils.detectionRectangle(point, (DiagramController) context), 0, workElementList, context);
        	        if (!workElementList.isEmpty()) {
    					doAdd = false;
    					break;
    				}
        	    }
			}
			// The handle is only offered when the destination kind is 0; other contexts get no
			// DragConnectorFeedback.
			if (doAdd)
				if (context.getDestinationKind() == 0)
					result.add(new DragConnectorFeedback(this, point));
		} else {
			// Any type other than 1 falls back to the inherited feedback behaviour.
			super.getSelectionFeedback(type, result, context);
		}
	}	

	@Override
	public void hitTesting(float[] detectionPoint, float[] detectionRectangle, int type, List<Element> resultList, EditingContext context) {

		// attention for multi-select, hover detection types
		if (isVisible() && (type == 2 || type == 1) && (detectionPoint != null)) {
			// For these types only a 2-unit band around the border counts. Example: for box 10,10
			// to 110,60, point 50,11 lies inside 8,8 to 112,62 but not inside 12,12 to 108,58, so
			// it hits; point 50,30 does not. The method returns here in every case, so children
			// are never tested for these types.
			float[] rect1 = (float[]) getRectangle().clone();
			Geometry.expandRectangle(rect1, 2, 2);
			float[] rect2 = (float[]) getRectangle().clone();
			Geometry.expandRectangle(rect2, -2, -2);
			if (Geometry.rectangleContainsPoint(rect1, detectionPoint) && !Geometry.rectangleContainsPoint(rect2, detectionPoint))
				resultList.add(this);
			return;
		}

		// With a detection point, the first child hit ends the search, so one click selects one
		// item. A rectangle-only query (null point) collects every child that intersects.
		boolean detectionTestAfterDuplicate = detectionPoint != null;
		
		// Priority order: access points, events, read/written variables, event reference
		// connectors, and finally the runnable itself.
		for(AccessPointElement apEl : getAccessPointList())
			if (apEl.hitTesting(detectionPoint, detectionRectangle, context)) {
				resultList.add(apEl);
				if (detectionTestAfterDuplicate)
					return;
			}
		
		for (RTEEventElement rteEl : getRTEEventList())
			if (rteEl.hitTesting(detectionPoint, detectionRectangle, context)) {
				resultList.add(rteEl);
				if (detectionTestAfterDuplicate)
					return;
			}
		
		for (ReadWrittenVarElement rwEl : getReadWrittenVarElements())
			if (rwEl.hitTesting(detectionPoint, detectionRectangle, context)){
				resultList.add(rwEl);
				if (detectionTestAfterDuplicate)
					return;
			}
	
		for (RTEEventElement rteEl : getRTEEventList())
			if (rteEl instanceof RTEEventElement_ConnectAP && rteEl.getRteReferenceConnectionElement() != null){
				RTEEventReferenceConnectorElement con = rteEl.getRteReferenceConnectionElement(); 
				if (con.hitTesting(detectionPoint, detectionRectangle, context)){
					resultList.add(con);
					if (detectionTestAfterDuplicate)
						return;
				}
			}


		// The runnable body is tested last, so a child at the same spot is always preferred when a
		// point is given.
		if(hitTesting(detectionPoint, detectionRectangle, context))
			resultList.add(this);
	}
	
	/**
	 * Plain rectangle intersection against the detection rectangle, and only while visible; it
	 * returns false for hidden runnables.
	 */
	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
		if (isVisible())
			return Geometry.rectangleIntersectsRectangle(getRectangle(), detectionRectangle);

		return false;
	}

	// getHandles to initialize feedback handle resize
	public List<Handle> getHandles(EditingContext context) {
		// Handles are rebuilt from the current rectangle on every call. getSelectionFeedback
		// relies on them to keep resize handles ahead of the connector handle.
		List<Handle> handles = SimpleHandle.createRectangleHandles(this,  getRectangle(), true, true);
		return handles;
	}
	
	// to move RunnableElement with mouse drag or drop
	public void move(Handle handle, float[] point, int step, EditingContext context) {
		// A drag that started on the connector feedback is not a move at all: the step goes to
		// dragConnector, and the geometry is left untouched.
		if (handle instanceof DragConnectorFeedback) {
			dragConnector(step, context);
			return;
		}
		
		// Snaps the target point to the grid before it is used as a top-left corner or a handle
		// position.
		context.applyGrid(point);
		
		// This cast requires the element to sit in a RunnableDiagram21; it is needed for the
		// connection adjustment calls below.
		RunnableDiagram21 diagram = (RunnableDiagram21) context.getDiagram();
		
		// The snapshot of the old rectangle is the source for all the scale transforms below.
		// Without it the children could not be mapped from the old box to the new one.
		float[] oldRectangle = Geometry.copyPoints(getRectangle());

		// Invalidates the old area before the geometry changes; the matching call at the end
		// repaints the new area.
		context.invalidate(this);
		
		// Splits variable markers by whether their direction is parallel to direction 6. The first
		// group is later scaled only vertically, the rest only horizontally, so each stays on its
		// own side of the box.
		List<ReadWrittenVarElement> nsElements = new ArrayList<ReadWrittenVarElement>();
		List<ReadWrittenVarElement> weElements = new ArrayList<ReadWrittenVarElement>();
		for (ReadWrittenVarElement ele : getReadWrittenVarElements())
			if (Geometry.isParallelTo(ele.getDirection(), 6))
				nsElements.add(ele);
			else
				weElements.add(ele);
		
		// Holds, for each event reference connector, its polyline point at index length/2 minus 1
		// as it was before adjustRteReferenceConnections changed it. The access point loop then
		// measures offsets from that earlier point. For a flat polyline of 8 floats, that is point
		// index 3, the last of its 4 points.
		HashMap<RTEEventReferenceConnectorElement, float[] > lastPointCaches = new HashMap<RTEEventReferenceConnectorElement, float[]>();
		
		// A null handle means a plain move: the point is the new top-left corner. Example: box at
		// 100,100 moved to 130,90 gives dx 30 and dy -10.
		if (handle == null) {
			
			float dx = point[0] - getRectangle()[0];
			float dy = point[1] - getRectangle()[1];
			
			// Shifts the shared rectangle in place, then derives the old-to-new transform used to
			// carry every event along.
			Geometry.translatePointsBy(getRectangle(), dx, dy);
			float[] transformation = Transformation.newTransformation(oldRectangle, getRectangle());
			
			for (RTEEventElement evtEle : rteEvtList){
				float[] oldEvtEle = Geometry.copyPoints(evtEle.getPoints());
				Transformation.transform(transformation, evtEle.getPoints());
				
				context.getTouchedElements().add(evtEle);
				// Each event is marked as touched and has its exclusing modes re-laid out after it
				// moves.
				evtEle.rePositionExclusingModes(context);
				
				// Connectors of the ConnectAP event kind are shifted as a whole polyline by the
				// same dx and dy as the box.
				if (evtEle instanceof RTEEventElement_ConnectAP && evtEle.getRteReferenceConnectionElement() != null){
					Geometry.translatePointsBy(evtEle.getRteReferenceConnectionElement().getPolyline(), dx, dy);
					context.getTouchedElements().add(evtEle.getRteReferenceConnectionElement());
				}

				// Connectors of the ConnectPort event kind are instead re-routed by the diagram,
				// using the event's own old-to-new transform.
				if (evtEle instanceof RTEEventElement_ConnectPort){
					float[] newEvtEle = evtEle.getPoints();
					float[] tmp_tr = Transformation.newTransformation(oldEvtEle, newEvtEle);
					if ( evtEle.getRteReferenceConnectionElement() != null) {
						List<RTEEventReferenceConnectorElement> newList = new ArrayList<RTEEventReferenceConnectorElement>();
						newList.add(evtEle.getRteReferenceConnectionElement());
						diagram.adjustRteReferenceConnections(newList, tmp_tr, evtEle, step, context);
						context.getTouchedElements().add(evtEle.getRteReferenceConnectionElement());
					}
				}

			}
			
		} else {
			// Resize path. The minimum height keeps every access point inside: the largest offset
			// below the top (at least 20) plus 14. Example: top 100 with access points at 130 and
			// 170 gives 70 plus 14, which is 84.
			float min_height_AccessPoints = 20;
			for (AccessPointElement ap : apElList) {
				float h = ap.getPoints()[1] - rectangle[1];
				if (h > min_height_AccessPoints)
					min_height_AccessPoints = h;
			}
			min_height_AccessPoints +=14;
			
			// Events bound the minimum by their bottom and right offsets from the box origin,
			// starting at 20 high and 30 wide, each plus 5.
			float min_height_RTEEvents = 20;
			float min_width_RTEEvents = 30;
			for (RTEEventElement evtEle : rteEvtList) {
				float height = evtEle.getPoints()[3] - rectangle[1];
				if (height > min_height_RTEEvents)
					min_height_RTEEvents = height;
				float width = evtEle.getPoints()[2] - rectangle[0];
				if (width > min_width_RTEEvents)
					min_width_RTEEvents = width;
			}
			min_height_RTEEvents += 5;
			min_width_RTEEvents += 5;

			
			// Takes the stricter of the two height limits, and never allows a width below 60.
			float min_height = Math.max(min_height_AccessPoints, min_height_RTEEvents);
			float min_width = Math.max(60, min_width_RTEEvents);

			// Variable markers also bound the size, through the width/height pair computed by
			// getMaxSizeReadWrittenVars.
			float[] max_size_readWritten = getMaxSizeReadWrittenVars();
			min_height = Math.max(min_height, max_size_readWritten[1]);
			min_width = Math.max(min_width, max_size_readWritten[0]);

			// Moves the dragged handle's rectangle point to the pointer, while respecting the
			// minimum width and height just computed.
			Geometry.moveRectanglePointTo(getRectangle(), point[0], point[1], handle.getIndex(), min_width,  min_height ); 

			// Horizontal-only rescale: x is scaled by new width over old width and y by 1, mapping
			// rectangle point 5 of the old box onto point 5 of the new one. Example: a width going
			// from 100 to 150 gives an x factor of 1.5.
			float[] transformationWE = Transformation.newTransformation((rectangle[2]-rectangle[0])/ (oldRectangle[2]-oldRectangle[0]), 1, Geometry.getRectanglePoint(oldRectangle, 5), Geometry.getRectanglePoint(rectangle, 5));
			//for WE change
			for (RTEEventElement evtEle : rteEvtList) {
				float[] oldEvtEle = Geometry.copyPoints(evtEle.getPoints());
				float[] changedPoint = new float[]{evtEle.getPoints()[0], evtEle.getPoints()[1]};
				Transformation.transform(transformationWE, changedPoint);
				// Only the event's top-left corner is scaled. It is then clamped to at least 5
				// inside the left edge, so shrinking cannot push events past the frame.
				if ((changedPoint[0] - rectangle[0]) < 5)
					changedPoint[0] = rectangle[0] + 5;
				evtEle.getPoints()[0] = changedPoint[0];
				evtEle.getPoints()[1] = changedPoint[1];
				// Right and bottom are rebuilt from the old size, so events keep their size and
				// only change position.
				evtEle.getPoints()[2] = evtEle.getPoints()[0] + (oldEvtEle[2] - oldEvtEle[0]);
				evtEle.getPoints()[3] = evtEle.getPoints()[1] + (oldEvtEle[3] - oldEvtEle[1]);
				context.getTouchedElements().add(evtEle);
				
				evtEle.rePositionExclusingModes(context);
				
				if (evtEle.getRteReferenceConnectionElement() != null) {
					
					// Records the connector's end point before the adjustment below changes the
					// polyline; the access point loop reads it back from the cache.
					lastPointCaches.put(evtEle.getRteReferenceConnectionElement(), Polyline.getPoint(evtEle.getRteReferenceConnectionElement().getPolyline(), evtEle.getRteReferenceConnectionElement().getPolyline().length/2-1));
					
					// adjusted for RTE event reference connections
					float[] newEvtEle = evtEle.getPoints();
					float[] tmp_tr = Transformation.newTransformation(oldEvtEle, newEvtEle);
					
					List<RTEEventReferenceConnectorElement> newList = new ArrayList<RTEEventReferenceConnectorElement>();
					newList.add(evtEle.getRteReferenceConnectionElement());
					diagram.adjustRteReferenceConnections(newList, tmp_tr, evtEle, step, context);
					context.getTouchedElements().add(evtEle.getRteReferenceConnectionElement());				
				}

			}
		}
		
		// the horizontal rescaling is applied to the access points in every case, move or resize
		float[] transformationWE = Transformation.newTransformation((rectangle[2]-rectangle[0])/ (oldRectangle[2]-oldRectangle[0]), 1, Geometry.getRectanglePoint(oldRectangle, 5), Geometry.getRectanglePoint(rectangle, 5));
		// Runs for both moves and resizes. Each access point gets the horizontal transform, which
		// is a pure translation on a move because the width ratio is then 1. Its width becomes the
		// box width minus 17; for example, a 120-wide box gives 103.
		for (AccessPointElement apEl : apElList) {
			context.invalidate(apEl);
			float[] oldApElPoint = new float[]{apEl.getPoints()[0], apEl.getPoints()[1]};
			float[] newApElPoint = Geometry.copyPoints(oldApElPoint);
			Transformation.transform(transformationWE, newApElPoint);
			apEl.getPoints()[0]  = newApElPoint[0];
			apEl.getPoints()[1]  = newApElPoint[1];
			apEl.getPoints()[2] = getRectangle()[2] - getRectangle()[0] -17;
			context.getTouchedElements().add(apEl);
			
			// Ordinary connectors attached to the access point are re-routed by the diagram.
			if (!apEl.getConnectionElements().isEmpty()) {
				diagram.adjustConnections(apEl.getConnectionElements(), step, context);
				context.getTouchedElements().addAll(apEl.getConnectionElements());
			}

			// Only on a resize are reference connectors pulled along point by point. On a plain
			// move, the ConnectAP connectors were already translated whole above.
			if (handle != null && !apEl.getRteReferenceConnectionElements().isEmpty()) {
				// adjusted for RTE event reference connections
				for (RTEEventReferenceConnectorElement con : apEl.getRteReferenceConnectionElements()){
					// The polyline is a flat array of x,y pairs, so length/2 minus 1 is the index
					// of its last point.
					int index = con.getPolyline().length / 2 -1;
					float[] lastPoint = Polyline.getPoint(con.getPolyline(), index);
					if (lastPointCaches.get(con)!=null)
						lastPoint =lastPointCaches.get(con);
					// Keeps the end point's offset from the access point. Example: access point at
					// 100,150 with the end point at 95,150 gives dx 5; after the access point
					// moves to 120,150 the end point goes to 115,150.
					float dx = oldApElPoint[0] - lastPoint[0];
					float dy = oldApElPoint[1] - lastPoint[1];
					float[] newPoint = new float[]{apEl.getPoints()[0]-dx, apEl.getPoints()[1]-dy};
					Manhattan.movePointTo(con.getPolyline(), newPoint, index);
				}
				
				// keep the connections within the runnable's rectangle
				diagram.limitScopeOfConnection(apEl.getRteReferenceConnectionElements(), getRectangle());

				// On the final step (-1), Manhattan segments shorter than 10 are merged away.
				if (step == -1)
					for (RTEEventReferenceConnectorElement con : apEl.getRteReferenceConnectionElements())
						con.setPolyline(Manhattan.discardSmallSegments(con.getPolyline(), 10f));
				
				context.getTouchedElements().addAll(apEl.getRteReferenceConnectionElements());
			}
		}
		
		// Markers whose connectors are target-split have those connectors invalidated before
		// moving, so their old drawing is repainted.
		for (ReadWrittenVarElement ele : getReadWrittenVarElements())
			for (OneWayConnectorElement con : ele.getConnectionElements())
				if (con.isTargetSplit())
					context.invalidate(con);		
				
		// Vertical-only counterpart of the horizontal transform: the y factor is new height over
		// old height, anchored on the same rectangle point 5.
		float[] transformationNS = Transformation.newTransformation(1, (rectangle[3]-rectangle[1])/ (oldRectangle[3]-oldRectangle[1]), Geometry.getRectanglePoint(oldRectangle, 5), Geometry.getRectanglePoint(rectangle, 5));
		// Markers in the first direction group follow vertical scaling only, and their connections
		// are re-routed with the handle passed through.
		for (ReadWrittenVarElement ele : nsElements){
			Transformation.transform(transformationNS, ele.getPoints());
			context.getTouchedElements().add(ele);
			diagram.adjustConnections(ele.getConnectionElements(), null, null, step, context, handle);
			context.getTouchedElements().addAll(ele.getConnectionElements());
		}
		// The remaining markers follow horizontal scaling, with the same connection handling.
		for (ReadWrittenVarElement ele : weElements){
			Transformation.transform(transformationWE, ele.getPoints());
			context.getTouchedElements().add(ele);
			diagram.adjustConnections(ele.getConnectionElements(), null, null, step, context, handle);
			context.getTouchedElements().addAll(ele.getConnectionElements());
		}
		
		context.invalidate(this);
	}

	/**
	 * Candidates are every inter runnable variable of the runnable's internal behaviour, minus
	 * those it already writes. Duplicates in the written list are removed too. Only visible
	 * elements get a green square, but invisible ones stay in connectableList. This method appends
	 * to feedbacks, so initializeFeedbackLine must have created that list first.
	 */
	public void getAllCompatibleObjects(EditingContext context) {
		Diagram diagram = (Diagram) context.getDiagram();

		RunnableEntity runnable = (RunnableEntity) getModel();
		InternalBehavior intBeh = runnable.getInternalBehavior();
		connectableList.clear();
		// Reading the internal behaviour assumes the runnable has one; getInternalBehavior is used
		// without a null check.
		connectableList.addAll(intBeh.getInterRunnableVariables());
		connectableList.removeAll(runnable.getWrittenVariables());
		
		for (InterRunnableVariable irv : connectableList) {
			InterRunnableVariableElement irvElement = (InterRunnableVariableElement) diagram.findElement(InterRunnableVariableElement.class, irv);
			if ((irvElement != null) && (irvElement.isVisible())) {
            	GreenSquareFeedback greenSquareFeedback = new GreenSquareFeedback(irvElement);
            	context.invalidate(greenSquareFeedback);
            	feedbacks.add(greenSquareFeedback);
            }
		}
	}

	/**
	 * Starts a fresh drag. The line is dashed 3 on and 4 off, and its source is the mouse point
	 * projected onto the border. The method replaces the feedbacks list, collects the compatible
	 * targets into it, and publishes everything to the context.
	 */
	private void initializeFeedbackLine(FeedbackLine fbConnection, EditingContext context) {
		fbConnection.lineDash = new int[] {3, 4};
		fbConnection.color = context.getResources().getSystemColor(5);

		feedbacks = new ArrayList<Displayable>();
		float[] point = context.getMousePoint();
		Geometry.projectPointOnRectangle(point, getRectangle());
		Geometry.copyPoints(point, fbConnection.sourcePoint);
		feedbacks.add(fbConnection);
		getAllCompatibleObjects(context);
		context.getFeedbackObjects().addAll(feedbacks);
	}

	// drags a connector to add an inter runnable variable to the written variables
	private void dragConnector(int step, EditingContext context) {
		// Any current selection is dropped first, so its handles disappear while the connector is
		// being dragged.
		if (context.getSelectedElements().size() > 0) {
			((DiagramController) context).invalidateSelectionFeedback();
			((DiagramController) context).setSelectedElements(new ArrayList<Element>());
			((DiagramController) context).updateSelectionFeedback();
		}

		FeedbackLine fbConnection;
		
		// A null feedbacks list marks the first step of a drag. Otherwise the line created earlier
		// is looked up from the context's feedback objects.
		if (feedbacks == null) {
			fbConnection = new FeedbackLine();
			initializeFeedbackLine(fbConnection, context);
		} else {
			fbConnection = (FeedbackLine) context.getFeedbackObject(FeedbackLine.class);
		}

		// The context no longer holds the line. Step 1 restarts it, step -1 tears down the drag
		// state and returns, and any other step is ignored.
		if (fbConnection == null) {
			switch (step) {
			case 1:
				fbConnection = new FeedbackLine();
				initializeFeedbackLine(fbConnection, context);
				break;
			case -1:					
				context.getControl().setCursor(null);
				context.getFeedbackObjects().clear();
				for (Displayable displayable : feedbacks)
					context.invalidate(displayable);
				feedbacks = null;
				connectableList.clear();
				return;
			default:
				return;
			}
		}
		
		// Moves the line's free end, then checks whether the element under the mouse wraps one of
		// the candidate variables.
		fbConnection.manageMoveOfTargetPoint(context.getMousePoint(), step, context);
		Element targetElt = context.findElementUnder(context.getMousePoint());
		boolean isCompatible = targetElt != null  && connectableList.contains(targetElt.getModel());

		// Final step: always clears the cursor, feedback, candidates and drag state. A compatible
		// target is added to the runnable's written variables; otherwise
		// OperationCanceledException reports the drag as cancelled.
		if (step == -1) {
			
			context.getControl().setCursor(null);
			context.getFeedbackObjects().clear();
			for (Displayable displayable : feedbacks)
				context.invalidate(displayable);
			feedbacks = null;
			connectableList.clear();
			if (isCompatible) {
				getModel().getWrittenVariables().add((InterRunnableVariable) targetElt.getModel());
				return;
			} else {
				throw new OperationCanceledException();
			}
		}
		
		// Picks one system cursor for a compatible target and another for an incompatible one.
		// With nothing under the mouse, it restores the default cursor.
		Cursor cursor = null;
		if (targetElt != null)
			cursor = context.getResources().getSystemCursor(isCompatible ? 21 : 20);
		context.getControl().setCursor(cursor);
	}
		
	/**
	 * Returns the minimum width and height that the variable markers allow. Markers in the
	 * direction-6 group count by their x offset from the left, the others by their y offset from
	 * the top; 10 is added to both. Example: one marker at left plus 50 gives width 60 and height
	 * 10; no markers gives 10 by 10.
	 */
	private float[] getMaxSizeReadWrittenVars(){
		float[] max = new float[]{0,0};
		for(ReadWrittenVarElement element : getReadWrittenVarElements()){
			if (Geometry.isParallelTo(element.getDirection(), 6))
				max[0] = Math.max(max[0], element.getPoints()[0] - rectangle[0]);
			else
				max[1] = Math.max(max[1], element.getPoints()[1] - rectangle[1]);
		}
			
		max[0]+=10;max[1]+=10;
	
		return max;
	}
		
	//for initializing the read and data access elements corresponding to this RunnableEntity
	public List<Identifiable> getAllAccessPoints() {
		List<Identifiable> accesspointList = new ArrayList<Identifiable>();
		
		accesspointList.addAll(model.getDataReadAccess());
		accesspointList.addAll(model.getDataWriteAccess());
		accesspointList.addAll(model.getDataReceivePoints());
		accesspointList.addAll(model.getDataSendPoints());
		accesspointList.addAll(model.getServerCallPoints());
		
		return accesspointList;
	}
	
	/**
	 * Stores the caller's array without copying; the rectangle field comment describes the shared
	 * reference.
	 */
	public void setRectangle(float[] rectangle) {
		this.rectangle = rectangle;
	}
	
	@Override
	public float[] getRectangle() {
		return rectangle;
	}
	

	@Override
	public List<Action> getActions(final EditingContext context) {
		List<Action> actions = new ArrayList<Action>();
		// create groups
		Action events = new Action.Stub("Events", null, 67) {
			public List<Action> getActions() {
				ArrayList<Action> actions = new ArrayList<Action>();

				// Each event entry hands the current model to RunnableEntity_ExtendedApi to create
				// one event kind, and reports execution model 1 like the other model-changing
				// entries here.
				Action timingEvent = new Action.Stub("Create Timing Event", null, 3) {
					@Override
					public void run() {
						RunnableEntity_ExtendedApi.createTimingEvent(getModel());
					}

					@Override
					public int getExecutionModel() {
						return 1;
					}
				};

				Action modeSwitchEvent = new Action.Stub("Create Mode Switch Event", null, 3) {
					@Override
					public void run() {
						RunnableEntity_ExtendedApi.createModeSwitchEvent(getModel());
					}

					@Override
					public int getExecutionModel() {
						return 1;
					}
				};

				Action modeSwitchAckEvent = new Action.Stub("Create Mode Switch Ack Event", null, 3) {
					@Override
					public void run() {
						RunnableEntity_ExtendedApi.createModeSwitchAckEvent(getModel());
					}

					@Override
					public int getExecutionModel() {
						return 1;
					}
				};
				
				Action operationInvokedEvent = new Action.Stub("Create Operation Invoked Event", null, 3) {
                    @Override
                    public void run() {
                        RunnableEntity_ExtendedApi.createOperationInvokedEvent(getModel());
                    }
                    
                    @Override
                    public int getExecutionModel() {
                        return 1;
                    }
                };
                
                Action dataReceivedEvent = new Action.Stub("Create Data Received Event", null, 3) {
                    @Override
                    public void run() {
                        RunnableEntity_ExtendedApi.createDataReceivedEvent(getModel());
                    }
                    
                    @Override
                    public int getExecutionModel() {
                        return 1;
                    }
                };
                
                Action dataSendCompletedEvent = new Action.Stub("Create Data Send Completed Event", null, 3) {
                    @Override
                    public void run() {
                        RunnableEntity_ExtendedApi.createDataSendCompletedEvent(getModel());
                    }
                    
                    @Override
                    public int getExecutionModel() {
                        return 1;
                    }
                };
                
                Action receivedErrorEvent = new Action.Stub("Create Received Error Event", null, 3) {
                    @Override
                    public void run() {
                        RunnableEntity_ExtendedApi.createReceivedErrorEvent(getModel());
                    }
                    
                    @Override
                    public int getExecutionModel() {
                        return 1;
                    }
                };
                
                Action asynchronousServerCallReturnsEvent = new Action.Stub("Create Asynchronous Server Call Returns Event", null, 3) {
                    @Override
                    public void run() {
                        RunnableEntity_ExtendedApi.createAsynchronousServerCallReturnsEvent(getModel());
                    }
                    
                    @Override
                    public int getExecutionModel() {
                        return 1;
                    }
                };
				
                actions.add(timingEvent);
				actions.add(modeSwitchEvent);
				actions.add(modeSwitchAckEvent);
				actions.add(operationInvokedEvent);
				actions.add(dataReceivedEvent);
				actions.add(dataSendCompletedEvent);
				actions.add(receivedErrorEvent);
				actions.add(asynchronousServerCallReturnsEvent);
				
				return actions;
			}

			@Override
			public void run() {
			}
		};
		
		// Both access entries open a creation wizard through RunnableEntity_ExtendedApi, passing
		// an empty anonymous DialogToolkit subclass.
		Action accesses = new Action.Stub("Accesses", null, 67) {
			public List<Action> getActions() {
				ArrayList<Action> actions = new ArrayList<Action>();

				Action createAccessPoint = new Action.Stub("Create Data Access", null, 3) {
					@Override
					public void run() {
						RunnableEntity_ExtendedApi.dataAccessWizardCreation(getModel(), new DialogToolkit() {});
					}

					@Override
					public int getExecutionModel() {
						return 1;
					}
				};

				Action createServerCallPoint = new Action.Stub("Create Server Call Point", null, 3) {
					@Override
					public void run() {
						RunnableEntity_ExtendedApi.serverCallPointWizardCreation(getModel(), new DialogToolkit() {});
					}

					@Override
					public int getExecutionModel() {
						return 1;
					}
				};

				actions.add(createAccessPoint);
				actions.add(createServerCallPoint);
				return actions;
			}

			@Override
			public void run() {
			}
		};

		// Builds the C code submenu from the scripting framework. Open and Update scripts come
		// from their providers, evaluated against this runnable. Create and Link come from the
		// script contexts already registered with ScriptManager.
		Action implementations = new Action.Stub("Implementation", null, 67) {
			public List<Action> getActions() {
				ArrayList<Action> actions = new ArrayList<Action>();

				List<ActionScriptContext> openCCodeList = new ArrayList<ActionScriptContext>();
				List<ActionScriptContext> updateCCodeList = new ArrayList<ActionScriptContext>();
				

				// Each matching script is initialised on a new context selecting this runnable. It
				// is kept only if it is activable and its label does not end in "/Error".
				Iterator<IActionScriptProvider> iterator = ScriptManager.getInstance().getActionScriptProviders().iterator();
				while(iterator.hasNext()) {
				    IActionScriptProvider script = iterator.next();
					if(script instanceof OpenCCodeFilesProvider) {
						ActionScriptContext actionScriptContext = new ActionScriptContext();
						actionScriptContext.setSelection(getModel());
						List<IActionScript> actionScripts =  ScriptRunner.getInstance().getActions(script,actionScriptContext);
						for(IActionScript actionScript: actionScripts) {
							if(actionScript instanceof OpenCCodeFile){
								ActionScriptContext tempASC = new ActionScriptContext();
								tempASC.setSelection(getModel());
								actionScript.initialize(tempASC);
								if(actionScript.isActivable(tempASC) && !tempASC.getLabel().endsWith("/Error")) {
									tempASC.setScript(actionScript);
									openCCodeList.add(tempASC);
 								}
							}
						}
					}
					if(script instanceof UpdateCCodeFilesProvider) {
						ActionScriptContext actionScriptContext = new ActionScriptContext();
						actionScriptContext.setSelection(getModel());
						List<IActionScript> actionScripts =  ScriptRunner.getInstance().getActions(script,actionScriptContext);
						for(IActionScript actionScript: actionScripts) {
							if(actionScript instanceof UpdateCCodeFile){
								ActionScriptContext tempASC = new ActionScriptContext();
								tempASC.setSelection(getModel());
								actionScript.initialize(tempASC);
								if(actionScript.isActivable(tempASC) && !tempASC.getLabel().endsWith("/Error")) {
									tempASC.setScript(actionScript);
									updateCCodeList.add(tempASC);
								}
							}
						}
					}
				}
				
				// Create and Link actions reuse the registered contexts. They put the current
				// model into the selection only when run, and check isActivable again before
				// running.
				for(final ActionScriptContext actionScript: ScriptManager.getInstance().getActionScriptContexts()) {
					if(actionScript.getScript() instanceof CreateCCodeFile) {
						final ActionScriptContext createCCodeScriptContext = actionScript;
						
						Action createCCodeAction = new Action.Stub("Create", null, 3) {
							@Override
							public void run() {
								CreateCCodeFile createCCode = (CreateCCodeFile)createCCodeScriptContext.getScript();
								createCCodeScriptContext.setSelection(getModel());
								if(createCCode.isActivable(createCCodeScriptContext)) {
									createCCode.run(createCCodeScriptContext);
								}
							}
						};
						actions.add(createCCodeAction);
					}
					if(actionScript.getScript() instanceof LinkCCodeFile) {
						final ActionScriptContext linkCCodeScriptContext = actionScript;
								
						Action linkCCodeAction = new Action.Stub("Link", null, 3) {
							@Override
							public void run() {
								LinkCCodeFile linkCCode = (LinkCCodeFile)linkCCodeScriptContext.getScript();
								linkCCodeScriptContext.setSelection(getModel());
								// The Link script also gets the model wrapped as a JFace
								// StructuredSelection, in addition to the plain selection.
								linkCCodeScriptContext.setRawSelection(new StructuredSelection(getModel()));
								if(linkCCode.isActivable(linkCCodeScriptContext)) {
									linkCCode.run(linkCCodeScriptContext);
								}
							}
						};
						actions.add(linkCCodeAction);
					}
				}
				

				// The Open submenu appears only when at least one script qualified, with one entry
				// per script context labelled by that context.
				if(openCCodeList.size()>0) {
					Action open = new Action.Stub("Open",null,67) {
						@Override
						public List<Action> getActions() {
							List<Action> actions = new ArrayList<Action>();
							for(ActionScriptContext script : openCCodeList) {
								String actionName = script.getLabel();
								final ActionScriptContext openScript = script;
								Action openFile = new Action.Stub(actionName, null, 3) {
									@Override
									public void run() {
										OpenCCodeFile openCCode = (OpenCCodeFile)openScript.getScript();
										openScript.setSelection(getModel());
										if(openCCode.isActivable(openScript)) {
											openCCode.run(openScript);
										}
									}
								};
								actions.add(openFile);
							}
							return actions;
						}
					
						@Override
						public void run() {}
					};
					actions.add(open);
				}
				
				// Update follows the same pattern as Open, built from the update script list.
				if(updateCCodeList.size()>0) {
					Action update = new Action.Stub("Update", null, 67) {
						@Override
						public List<Action> getActions() {
							List<Action> actions = new ArrayList<Action>();
							for(ActionScriptContext script : updateCCodeList) {
								String actionName = script.getLabel();
								final ActionScriptContext updateScript = script;
								Action updateFile = new Action.Stub(actionName, null, 3) {
									@Override
									public void run() {
										UpdateCCodeFile updateCCode = (UpdateCCodeFile)updateScript.getScript();
										updateScript.setSelection(getModel());
										if(updateCCode.isActivable(updateScript)) {
											updateCCode.run(updateScript);
										}
									}
								};
								actions.add(updateFile);
							}
							return actions;
						}
					
						@Override
						public void run() {}
					};
					actions.add(update);
				}

				return actions;
			}

			@Override
			public void run() {
			}
			
			// Returns 1 when a Create or Link script context is registered and 4 otherwise; the
			// Open and Update lists play no part in this.
			@Override
			public int getVisibility() {
				boolean hasImplementationActionGroup = false;
				for(ActionScriptContext actionScript: ScriptManager.getInstance().getActionScriptContexts()) {
					if(actionScript.getScript() instanceof CreateCCodeFile) {
						hasImplementationActionGroup = true;
						break;
					}
					if(actionScript.getScript() instanceof LinkCCodeFile) {
						hasImplementationActionGroup = true;
						break;
					}
				}

				if(hasImplementationActionGroup) return 1;
				return 4;
			}
		};
		
		Action editReadWriteIRV = new Action.Stub("Edit Inter Runnable Variables", null, 3) {
			@Override
			public void run() {
				// Opens the runnable's editor through RunnableEntity_ExtendedApi for editing its
				// read and written variables.
				RunnableEntity_ExtendedApi.editRunnableEntity(getModel());
			}
			
			@Override
			public int getExecutionModel() {
				return 1;
			}
		};
		
		/* ATTENTION, features for only one RunnableElement in Diagram */
		Action exclusingMode_textAction = new Action.Stub("Display Exclusing modes in text", null, 19) {
			@Override
			public void run() {
				switchDisplayModeOfExclusingMode(context, true);
			}

			// Returns 1 when some selected runnable has a visible event with exclusing modes that
			// are not yet shown as text, and 3 otherwise.
			@Override
			public int getVisibility() {
				if (hasAtLeastExclusingModeInMode(false, context))
					return 1;
				else
					return 3;
			}
		};
		
		Action exclusingMode_pinksquareAction = new Action.Stub("Display Exclusing modes in icon", null, 19) {
			@Override
			public void run() {
				switchDisplayModeOfExclusingMode(context, false);
			}

			@Override
			public int getVisibility() {
				// Mirror of the text entry: it is offered only when some such event currently
				// shows its modes as text.
				if (hasAtLeastExclusingModeInMode(true, context))
					return 1;
				else
					return 3;
			}
		};

		Action showAccessPointNames = new Action.Stub("Show AccessPoint's names", null, 19) {
			@Override
			public void run() {
				showHideAccessPointNames(context, true);
			}

			@Override
			public int getVisibility() {
				// Show entry: returns 1 only if some selected runnable has a visible access point
				// whose name is hidden.
				if (hasAtLeastAPName(false, context))
					return 1;
				else
					return 3;
			}
		};

		Action hideAccessPointNames = new Action.Stub("Hide AccessPoint's names", null, 19) {
			@Override
			public void run() {
				showHideAccessPointNames(context, false);
			}
			
			@Override
			public int getVisibility() {
				// Hide entry: returns 1 only if some visible access point name is currently shown.
				if (hasAtLeastAPName(true, context))
					return 1;
				else
					return 3;
			}
		};
		
		Action showRTEEvents = new Action.Stub("Show RTEEvents", null, 19) {
			@Override
			public void run() {
				showHideRTEEvents(context, true);
			}
			
			@Override
			public int getVisibility() {
				// Show entry: returns 1 only if some event of a selected runnable is currently
				// hidden.
				if (hasAtLeastRTEvent(false, context))
					return 1;
				else
					return 3;
			}
		};

		Action hideRTEEvents = new Action.Stub("Hide RTEEvents", null, 19) {
			@Override
			public void run() {
				showHideRTEEvents(context, false);
			}
			
			@Override
			public int getVisibility() {
				if (hasAtLeastRTEvent(true, context))
					return 1;
				else
					return 3;
			}
		};

		Action showRTEEventRefs = new Action.Stub("Show RTEEvent's references", null, 19) {
			@Override
			public void run() {
				showHideRTEEventRefs(context, true);
			}
			
			@Override
			public int getVisibility() {
				// Reference entries consider only visible events that have a reference connector,
				// and compare that connector's visibility.
				if (hasAtLeastRTEventRef(false, context))
					return 1;
				else
					return 3;
			}
		};
		
		Action hideRTEEventRefs = new Action.Stub("Hide RTEEvent's references", null, 19) {
			@Override
			public void run() {
				showHideRTEEventRefs(context, false);
			}
			
			@Override
			public int getVisibility() {
				if (hasAtLeastRTEventRef(true, context))
					return 1;
				else
					return 3;
			}
		};
		
		Action repositionAccessPoints_RTEEvents = new Action.Stub("Reposition Access/Points and RTEEvents", null, 19) {
			@Override
			public void run() {
				repositionAccessPoints_RTEEvents(context);
			}
			
			// The labelled break ends the whole scan at the first visible event. Any runnable with
			// access points, visible or not, also enables the entry.
			@Override
			public int getVisibility() {
				
				boolean active = false;
loop:			for (Element element : context.getSelectedElements())
					if (element instanceof RunnableElement){
						RunnableElement run = (RunnableElement) element;
						active |= run.getAccessPointList().size() > 0;
						for (RTEEventElement rte : run.getRTEEventList())
							if (rte.isVisible()) {
								active |= true;
								break loop;
							}
					}

				if (active)
					return 1;
				else
					return 3;
			}
		};
		
		// Reuses the diagram's rename action, relabelled "Edit symbol", so renaming edits the
		// runnable's symbol.
		Action.Stub rename = ((ABDiagram)context.getDiagram()).getRenameAction(context);
        rename.setLabel(getTextEditActionName());
		
        actions.add(rename);
		actions.add(new Action.Stub(131));

		actions.add(events);
		actions.add(accesses);
		actions.add(implementations);
		actions.add(editReadWriteIRV);
		
		actions.add(new Action.Stub(131));
		
		actions.add(exclusingMode_textAction);
		actions.add(exclusingMode_pinksquareAction);
		
		actions.add(new Action.Stub(147));
		
		actions.add(showAccessPointNames);
		actions.add(hideAccessPointNames);
		
		actions.add(new Action.Stub(147));
		
		actions.add(showRTEEvents);
		actions.add(hideRTEEvents);
		actions.add(showRTEEventRefs);
		actions.add(hideRTEEventRefs);

		actions.add(new Action.Stub(147));
		actions.add(repositionAccessPoints_RTEEvents);
		actions.add(new Action.Stub(147));
		
		// Inherited actions always come after this element's own entries.
		actions.addAll(super.getActions(context));
		
		return actions;
	}

	/**
	 * Scans every selected runnable without stopping early. It is true if any visible event has a
	 * non-empty exclusing mode list whose text flag equals the requested mode.
	 */
	private boolean hasAtLeastExclusingModeInMode(boolean textMode, EditingContext context){
		boolean has = false;

		for (Element element : context.getSelectedElements())
			if (element instanceof RunnableElement){
				RunnableElement run = (RunnableElement) element;
				for (RTEEventElement evt : run.getRTEEventList())
					if (evt.isVisible() && !evt.getExclusingModeList().isEmpty() && evt.isExclusingMode_Text() == textMode)
						has = true;
			}
		
		return has;
	}
	
	/**
	 * True if any selected runnable has a visible access point whose name visibility equals the
	 * given flag.
	 */
	private boolean hasAtLeastAPName(boolean visibility, EditingContext context){
		boolean has = false;

		for (Element element : context.getSelectedElements())
			if (element instanceof RunnableElement){
				RunnableElement run = (RunnableElement) element;
				for (AccessPointElement ap : run.getAccessPointList())
					if (ap.isVisible() && ap.getTextVisible() == visibility)
						has = true;
			}
		
		return has;
	}
	
	/**
	 * True if any event of any selected runnable has a visibility equal to the given flag; the
	 * runnable's own visibility is not considered.
	 */
	private boolean hasAtLeastRTEvent(boolean visibility, EditingContext context){
		boolean has = false;

		for (Element element : context.getSelectedElements())
			if (element instanceof RunnableElement){
				RunnableElement run = (RunnableElement) element;
				for (RTEEventElement evt : run.getRTEEventList())
					if (evt.isVisible() == visibility)
						has = true;
			}
		
		return has;
	}
	
	/**
	 * Same scan over event reference connectors, skipping hidden events and events with no
	 * connector.
	 */
	private boolean hasAtLeastRTEventRef(boolean visibility, EditingContext context){
		boolean has = false;

		for (Element element : context.getSelectedElements())
			if (element instanceof RunnableElement){
				RunnableElement run = (RunnableElement) element;
				for (RTEEventElement rte : run.getRTEEventList())
					if (	rte.isVisible() && 
							rte.getRteReferenceConnectionElement() != null && 
							rte.getRteReferenceConnectionElement().isVisible() == visibility)
								has = true;
			}
		
		return has;
	}
	
	/**
	 * Only visible events in the other mode change. updateHeight runs before
	 * rePositionExclusingModes because the layout depends on the new height. Each changed event is
	 * queued on the diagram for update.
	 */
	public void switchDisplayModeOfExclusingMode(EditingContext context, boolean textMode){

		for (RTEEventElement rte : rteEvtList)
			if (rte.isVisible() && rte.isExclusingMode_Text() != textMode) {
				rte.setExclusingMode_Text(textMode);
				rte.updateHeight(context);
				
				rte.rePositionExclusingModes(context);
				context.invalidate(rte);
				
				((ABDiagram)(context.getDiagram())).addElementToUpdate(rte);
			}
	}
	
	/**
	 * Only visible access points whose name state differs are changed. Their text element is
	 * invalidated and each one is queued on the diagram for update.
	 */
	public void showHideAccessPointNames(EditingContext context, boolean visibility){
		for (AccessPointElement apEl : apElList)
			if (apEl.isVisible() && apEl.getTextVisible() != visibility) {
				
				apEl.setTextVisible(visibility);

				context.invalidate(apEl.getTextElement());

				((ABDiagram)(context.getDiagram())).addElementToUpdate(apEl);
			}
	}

	/**
	 * Uses the group method, so related items of each event follow its new visibility.
	 */
	public void showHideRTEEvents(EditingContext context, boolean visibility){
		for (RTEEventElement rte : rteEvtList)
			if (rte.isVisible() != visibility) {
				
				rte.setVisibleOfGroupRelatedItems(context, visibility);
			}
	}
	
	/**
	 * Only reference connectors of visible events are changed, and only those whose visibility
	 * differs from the request.
	 */
	public void showHideRTEEventRefs(EditingContext context, boolean visibility){

		for (RTEEventElement rteEle : rteEvtList)
			if (rteEle.isVisible() && rteEle.getRteReferenceConnectionElement() != null && rteEle.getRteReferenceConnectionElement().isVisible() != visibility)
				rteEle.getRteReferenceConnectionElement().setVisibleOfGroupRelatedItems(context, visibility);
	}
	
	/**
	 * Re-lays out only the visible children. Access points are spread evenly down the left edge
	 * (in ports) or the right edge (all others), and events are stacked in a centred column 50
	 * wide. Connections are re-routed after each placement.
	 */
	public void repositionAccessPoints_RTEEvents(EditingContext context){
		RunnableDiagram21 diagram = (RunnableDiagram21) (context.getDiagram());
		
		List<AccessPointElement> ap_visibleList = new ArrayList<AccessPointElement>();
		for (AccessPointElement subEl : getAccessPointList())
			if (subEl.isVisible())
				ap_visibleList.add(subEl);
		int apNo = ap_visibleList.size();
		
		List<RTEEventElement> evt_visibleList = new ArrayList<RTEEventElement>();
		for (RTEEventElement rteEl : getRTEEventList())
			if (rteEl.isVisible())
				evt_visibleList.add(rteEl);
		
		int rteNo = evt_visibleList.size();

		// With no visible access point or event, the box is left as it is.
		if (apNo+rteNo == 0) return;
		
		// start to change the position of AccessPoints
		float total_ap_height = apNo*20;
		// Each access point takes 20 units and the gaps share the rest of the height minus 29.
		// Example: height 129 with 3 access points gives 100 available and a gap of 20, so they
		// land at top plus 35, 75 and 115. With one access point, the division by zero yields a
		// gap that is only added after the last placement, so that point still lands at top plus
		// 35.
		float total_height_avai_ap = (rectangle[3] - rectangle[1] - 29);
		
		float space_ap = (total_height_avai_ap - total_ap_height)/(apNo-1);
		
		float x0 = rectangle[0];
		float x1 = rectangle[2];
		float y_tmp_ap = rectangle[1] + 35;

		
		for (AccessPointElement apEl : ap_visibleList){
			float width = apEl.getPoints()[2];
			if (apEl.isInPort())
				apEl.setPoints(new float[]{x0, y_tmp_ap, width});
			else
				apEl.setPoints(new float[]{x1, y_tmp_ap, width});
			y_tmp_ap+=(20+space_ap);
			
			diagram.addElementToUpdate(apEl);
			context.invalidate(apEl);
			context.invalidate(apEl.getTextElement());
			
			for (ConnectorElement con : apEl.getConnectionElements())
				con.routeConnection(context);
			for (RTEEventReferenceConnectorElement con : apEl.getRteReferenceConnectionElements())
				con.routeConnection(context);
		}
		
		//end to change the position of AccessPoints
		
		float total_rte_height = 0;
		for (RTEEventElement rteEle : evt_visibleList)
			total_rte_height+=(rteEle.getPoints()[3] - rteEle.getPoints()[1]);		
		
		// Event gaps share the height minus 26 after subtracting the events' own heights. Example:
		// height 126 with two 30-high events gives a gap of 40, so they land at top plus 21 and
		// top plus 91.
		float total_height_avai_evt = (rectangle[3] - rectangle[1] - 24 -2);
		float space_evt = (total_height_avai_evt - total_rte_height)/(rteNo-1);
		
		float x_center = (rectangle[0]+rectangle[2])/2 - 25;
		
		//to avoid overlap with the frame
		float y_tmp_evt = rectangle[1] + 21;
		
		float tmp_height;
		
		for (RTEEventElement rteEle : evt_visibleList){
			tmp_height = rteEle.getPoints()[3] - rteEle.getPoints()[1];
			// Every event is rebuilt 50 wide around the horizontal centre while keeping its own
			// height.
			rteEle.setRectangle(new float[]{x_center, y_tmp_evt, x_center+50, y_tmp_evt+tmp_height});
			y_tmp_evt+=(tmp_height+space_evt);
			
			diagram.addElementToUpdate(rteEle);
			context.invalidate(rteEle);
			
			rteEle.rePositionExclusingModes(context);
			
			if (rteEle.getRteReferenceConnectionElement() != null)
				rteEle.getRteReferenceConnectionElement().routeConnection(context);
		}
	}
	
	@Override
	public void moveByKeyPressed(float[] point, int step, EditingContext context) {
		// After the inherited key handling, the runnable goes through the plain-move path with a
		// null handle, so its children follow it.
		super.moveByKeyPressed(point, step, context);
		move(null, point, step, context);
	}
	
	@Override
	public boolean toolTipRequest(float[] point, EditingContext context) {
		boolean rep = super.toolTipRequest(point, context);
		return rep;
	}
	@Override
	public SElement createEmptySElement() {

		return DiagramFactory.eINSTANCE.createSElement();
	}

	/**
	 * Describes the runnable by its absolute AUTOSAR qualified name, as a one-element list.
	 */
	public List<String> getModelDescription() {
		return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(model));
	}

	public void refreshDisplay(SElement element) {
		// Restores the rectangle, background colour, text settings and visibility from the
		// persisted diagram element. This replaces the rectangle array, so any references taken
		// earlier go stale.
		rectangle = Utils.readPosition(element.getLocation());
		properties.setBkColor(Utils.RGBOfString(element.getColor()));
		
		//only 1 symbol displays for an runnable element
		properties.refreshDisplay_Text(element);
		
		visible = element.isVisible();
	}

	public void updateAdminData(SElement element) {

		// The location is written back only when its serialised form differs from the stored one.
		String newPosition = Utils.writePosition(rectangle);

		if (!newPosition.equals(element.getLocation()))
			element.setLocation(Utils.writePosition(rectangle));
	

		//we can not assume the bgColor is just not null.
		//so when it is a string of zero, an error will occur 
		String newColor = Utils.stringOfRGB(properties.getBgColor());
		if ((newColor == null) || (!newColor.equals(element.getColor())))
			element.setColor(Utils.stringOfRGB(properties.getBgColor()));
		
		// Text settings and visibility are synced the same way, after the colour.
		properties.updateAdminData_Text(element);
		
		if (visible != element.isVisible())
			element.setVisible(visible);
	}
	
	public boolean canBeDeleted() { return true; }

	public boolean canBeHidden() { return true; }
	
	/**
	 * Propagates the visibility change to every event, variable marker and access point. Children
	 * that are selected, or already in the requested state, are skipped.
	 */
	@Override
	public void setVisibleOfGroupRelatedItems(EditingContext context, boolean visibility){
		super.setVisibleOfGroupRelatedItems(context, visibility);
		for (RTEEventElement evtElement : rteEvtList)
			if (!context.getSelectedElements().contains(evtElement) && evtElement.isVisible() != visibility)
				evtElement.setVisibleOfGroupRelatedItems(context, visibility);
		for (ReadWrittenVarElement var : getReadWrittenVarElements())
			if (!context.getSelectedElements().contains(var) && var.isVisible() != visibility)
				var.setVisibleOfGroupRelatedItems(context, visibility);
		for (AccessPointElement apEl : apElList)
			if (!context.getSelectedElements().contains(apEl) && apEl.isVisible() != visibility)
				apEl.setVisibleOfGroupRelatedItems(context, visibility);
	}
	
	/**
	 * The parent model type is InternalBehavior, the owner of the runnable.
	 */
	public Class<?> getParentModelType() { return InternalBehavior.class; }
	
	/**
	 * Copies every child for the clipboard: a deep clone for access points and a clone for the
	 * others. Each copy is tagged with kind 3, linked back to this runnable, and stores its offset
	 * from the runnable's top-left. Example: an access point at 130,145 in a box at 100,100 stores
	 * the offset 30,45.
	 */
	public List<RelatedObject> searchRelatedElements() {
		List<RelatedObject> relates = new ArrayList<RelatedObject>();
	
		for (AccessPointElement ap : getAccessPointList()) {
			RelatedObject obj= new RelatedObject(ap.deepClone(), 3);
			obj.setOffset(new float[]{ap.getPoints()[0]-getRectangle()[0], ap.getPoints()[1]-getRectangle()[1]});
			obj.addRelatedObject(this);
			relates.add(obj);
		}
		
		for (RTEEventElement rte : getRTEEventList()) {
			RelatedObject obj= new RelatedObject(rte.clone(), 3);
			obj.setOffset(new float[]{rte.getPoints()[0]-getRectangle()[0], rte.getPoints()[1]-getRectangle()[1]});
			obj.addRelatedObject(this);
			relates.add(obj);
		}
		
		for (ReadWrittenVarElement rw : getReadWrittenVarElements()) {
			RelatedObject obj= new RelatedObject(rw.clone(), 3);
			obj.setOffset(new float[]{rw.getPoints()[0]-getRectangle()[0], rw.getPoints()[1]-getRectangle()[1]});
			obj.addRelatedObject(this);
			relates.add(obj);
		}
		return relates;
	}
	
	public boolean dropRelatedElements(RelatedObject obj, boolean cut, ABDiagramEditor editor) {
		Object dropped = obj.getObject();
				
		// Turns the stored offset back into a position relative to this runnable's current
		// top-left, so pasted children keep their place inside the box.
		float[] newTopLeftPoint = new float[]{obj.getOffset()[0]+getRectangle()[0], obj.getOffset()[1]+getRectangle()[1]};
		
		if (dropped instanceof AccessPointElement) {

			AccessPointElement ap = (AccessPointElement) dropped;
			
			// A pasted access point is first bound to this runnable. It then adopts this
			// runnable's own access with the same short name, if there is one, before being queued
			// for adding.
			ap.setModel2(getModel());
			
			ap.setPoints(new float[]{newTopLeftPoint[0],  newTopLeftPoint[1],  ap.getPoints()[2]});
			
			//checking if the model has an access point with the same short name
			for (Identifiable identifier: getAllAccessPoints() )
				if (identifier.getShortName().equals(ap.getModel().getShortName())) {
					ap.setModel(identifier);
					break;
				}
			
			editor.getABDiagram().addElementToAdd(ap);
		}
		
		if (dropped instanceof RTEEventElement) {
			RTEEventElement rte = (RTEEventElement) dropped;
			// The event is rebound in the model first, then placed at the offset with its old
			// width and height.
			dropRTEEvent(rte, cut, editor.getABDiagram());
						
			rte.setRectangle(new float[]{newTopLeftPoint[0],  newTopLeftPoint[1],  newTopLeftPoint[0] + rte.getRectangle()[2] - rte.getRectangle()[0],  newTopLeftPoint[1] + rte.getRectangle()[3] - rte.getRectangle()[1]});
			editor.getABDiagram().addElementToAdd(rte);
		}
		
		if (dropped instanceof ReadWrittenVarElement) {
			ReadWrittenVarElement rw = (ReadWrittenVarElement) dropped;
			
			// A variable marker gets this runnable as its model, and its points are replaced by
			// the two-value position.
			rw.setModel(getModel());	
			rw.setPoints(newTopLeftPoint);

			editor.getABDiagram().addElementToAdd(rw);
		}

		// Returns true for every dropped object, including kinds it does not handle.
		return true;
	}
		
	protected void addElementToDiagram(ABDiagram diagram, ABElement<?> element, EObject eObject, float[] newPos){
		// ATTENTION !!!!!! be careful for problem of read/write list for the current implementation
	}
	
	/**
	 * Rebinds a dropped event to this runnable and returns true in every case. If a cut event is
	 * already in this runnable's internal behaviour, it is simply restarted on this runnable and
	 * its old reference connector is queued for removal. Otherwise the diagram moves it (cut) or
	 * copies it (copy). The pasted event then starts on this runnable and the element is bound to
	 * it.
	 */
	private boolean dropRTEEvent(ABElement<?> element, boolean cut, ABDiagram diagram) {
						
		InternalBehavior target = (InternalBehavior) getModel().getInternalBehavior();
		
		EObject dropped = null;
		if (element.getModel() instanceof EObject)
			dropped = (EObject) element.getModel();
			
		EObject pastedObject = null;
		
		// With no internal behaviour, or a model that is not an EObject, nothing changes.
		if (target != null && dropped != null) {
			if (cut) {
				if (target.getEvents().contains(dropped)) {
					if (dropped instanceof RTEEvent) {
						RTEEvent rteEvt = (RTEEvent) dropped;
						rteEvt.setStartOnEvent(getModel());
						
						if (element instanceof RTEEventElement) {
							element.setModel(rteEvt);
							((RTEEventElement) element).setModel2(getModel());
							
							//remove connection object
							RTEEventReferenceConnectorElement con = ((RTEEventElement) element).getRteReferenceConnectionElement();
							if (con != null)
								diagram.addElementToRemove(con);
						}
					}
				}
				else{	
				pastedObject = diagram.performDropMove(dropped, target);
				}
			} else {
				pastedObject = diagram.performDropCopy(dropped, target);
			}

			if (pastedObject instanceof RTEEvent) {
				RTEEvent rteEvt = (RTEEvent) pastedObject;
				rteEvt.setStartOnEvent(getModel());
				
				if (element instanceof RTEEventElement){
					element.setModel(rteEvt);
					((RTEEventElement) element).setModel2(getModel());
				}
			}
		}
		
		
		return true;
	}
	
	@Override
	public boolean performDrop(ABElement<?> element, boolean cut, ABDiagramEditor editor, float[] newTopLeftPos) {
		ABDiagram abDiagram = editor.getABDiagram();
		if (!(abDiagram instanceof RunnableDiagram21))
			return true;

		RunnableDiagram21 diagram = (RunnableDiagram21)abDiagram;
		
		if (element instanceof RTEEventElement) {
			
			dropRTEEvent(element, cut, diagram);
			
		} else if (element instanceof ReadWrittenVarElement) {
			
			ReadWrittenVarElement rwElement = (ReadWrittenVarElement)element;
			
			// The ReadVar branch adds the variable to the read list; any other type goes to the
			// written list. A variable already present in the list is neither added again nor
			// deleted on cut.
			if (rwElement.getType()=="ReadVar") {
				if (!getModel().getReadVariables().contains(rwElement.getModel2())){
					getModel().getReadVariables().add(rwElement.getModel2());
					// when cutting, the dropped element is removed manually
					if (cut)
						rwElement.delete(diagram);
				}
			} else {
				if (!getModel().getWrittenVariables().contains(rwElement.getModel2())) {
					getModel().getWrittenVariables().add(rwElement.getModel2());
					
					if (cut)
						rwElement.delete(diagram);
				}
			}
			
		} else if (element instanceof AccessPointElement) {
			AccessPointElement apEl = (AccessPointElement) element;
			
			Identifiable identifiable = apEl.getModel();

			// Check DataReadAccess
			if (identifiable instanceof DataReadAccess) {
				
				DataReadAccess read = (DataReadAccess)identifiable;
				PortPrototype portPrototype = read.getDataElement().getRPortPrototype();
				DataElementPrototype dataElementPrototype = read.getDataElement().getDataElementPrototype();
				
				// Only a dropped access whose port, data element and port-in-this-diagram check
				// all pass is compared. It counts as a duplicate when an existing read access uses
				// the same port and the same data element.
				if (	Utils.isValid(portPrototype) && 
						Utils.isValid(dataElementPrototype) && 
						Utils.isValidPortPrototype21(diagram.getModel(), portPrototype))
					
					for(DataReadAccess dra : getModel().getDataReadAccess()) {
						PortPrototype pp = dra.getDataElement().getRPortPrototype();
						DataElementPrototype dep = dra.getDataElement().getDataElementPrototype();

						if (portPrototype.equals(pp) && dataElementPrototype.equals(dep)) {
							diagram.setPasteFailedMessage("Runnable " + getModel().getSymbol() + " already had DataReadAccess (port: " + portPrototype.getShortName() + " data: " + dataElementPrototype.getShortName() + ")");
							return false;
						}
					}
			}
			
			// Check DataWriteAccess
			if (identifiable instanceof DataWriteAccess) {
				
				DataWriteAccess write = (DataWriteAccess)identifiable;
				PortPrototype portPrototype = write.getDataElement().getPPortPrototype();
				DataElementPrototype dataElementPrototype = write.getDataElement().getDataElementPrototype();
				
				// Write accesses are checked the same way, on the provided-port side of the data
				// element reference.
				if (Utils.isValid(portPrototype) && 
				    Utils.isValid(dataElementPrototype) && 
				    Utils.isValidPortPrototype21(diagram.getModel(), portPrototype)) {
					
					for(DataWriteAccess dwa : getModel().getDataWriteAccess()) {
						PortPrototype pp = dwa.getDataElement().getPPortPrototype();
						DataElementPrototype dep = dwa.getDataElement().getDataElementPrototype();
						
						if (portPrototype.equals(pp) && dataElementPrototype.equals(dep)) {
							diagram.setPasteFailedMessage("Runnable " + getModel().getSymbol() + " already had DataWriteAccess (port: " + portPrototype.getShortName() + " data: " + dataElementPrototype.getShortName() + ")");
							return false;
						}
					}
				}
			}
			
			// Check DataReceivePoint
			if (identifiable instanceof DataReceivePoint) {
				
				DataReceivePoint receive = (DataReceivePoint)identifiable;
				PortPrototype portPrototype = receive.getDataElement().getRPortPrototype();
				DataElementPrototype dataElementPrototype = receive.getDataElement().getDataElementPrototype();
				
				// Receive points are checked against existing receive points on the required port
				// and data element.
				if (Utils.isValid(portPrototype) &&
					Utils.isValid(dataElementPrototype) &&
					Utils.isValidPortPrototype21(diagram.getModel(), portPrototype)) {
					
					for(DataReceivePoint drp : getModel().getDataReceivePoints()) {
						PortPrototype pp = drp.getDataElement().getRPortPrototype();
						DataElementPrototype dep = drp.getDataElement().getDataElementPrototype();
						if (portPrototype.equals(pp) && dataElementPrototype.equals(dep)) {
							diagram.setPasteFailedMessage("Runnable " + getModel().getSymbol() + " already had DataReceivePoint (port: " + portPrototype.getShortName() + " data: " + dataElementPrototype.getShortName() + ")");
							return false;
						}
					}
				}
			}
			
			// Check DataSendPoint
			if (identifiable instanceof DataSendPoint) {
				
				DataSendPoint send = (DataSendPoint)identifiable;
				PortPrototype portPrototype = send.getDataElement().getPPortPrototype();
				DataElementPrototype dataElementPrototype = send.getDataElement().getDataElementPrototype();
				
				// Send points are checked against existing send points on the provided port and
				// data element.
				if (Utils.isValid(portPrototype) &&
					Utils.isValid(dataElementPrototype) &&
					Utils.isValidPortPrototype21(diagram.getModel(), portPrototype)) {
					
					for(DataSendPoint dsp : getModel().getDataSendPoints()) {
						PortPrototype pp = dsp.getDataElement().getPPortPrototype();
						DataElementPrototype dep = dsp.getDataElement().getDataElementPrototype();
						
						if (portPrototype.equals(pp) && dataElementPrototype.equals(dep)) {
							diagram.setPasteFailedMessage("Runnable " + getModel().getSymbol() + " already had DataSendPoint (port: " + portPrototype.getShortName() + " data: " + dataElementPrototype.getShortName() + ")");
							return false;
						}
					}
				}
			}
			
			// Check ServerCallPoint
			if (identifiable instanceof ServerCallPoint) {
				
				ServerCallPoint call = (ServerCallPoint)identifiable;
				// Only the first operation of the dropped call point is checked, against every
				// operation of every existing call point; a call point with no operations skips
				// the check.
				if (call.getOperations().size() > 0) {
					
					PortPrototype portPrototype = call.getOperations().get(0).getRPortPrototype();
					OperationPrototype operation = call.getOperations().get(0).getOperationPrototype();

					if (Utils.isValid(portPrototype) && 
							Utils.isValid(operation) && 
							Utils.isValidPortPrototype21(diagram.getModel(), portPrototype)) {
						
						for (ServerCallPoint scp : getModel().getServerCallPoints()) {
							for (ServerCallPointOperation scpo : scp.getOperations()) {
								PortPrototype pp = scpo.getRPortPrototype();
								OperationPrototype op = scpo.getOperationPrototype();
								
								if (portPrototype.equals(pp)) {
									if (operation.equals(op)) {
										
										diagram.setPasteFailedMessage("Runnable " + getModel().getSymbol() + " already had ServerCallPoint (port: " + portPrototype.getShortName() + " operation: " + operation.getShortName() + ")");
										return false;
									}
								}
							}
						}
					}
				}
			}	
			
			// The inherited drop runs only for access points that passed every duplicate check.
			super.performDrop(element, cut, editor, newTopLeftPos);

		}

		//always reconnect the runnable element
		element.setModel2(getModel());

		return true;
	}

	public ABElementProperties getDefaultProperties() {
		
		// Defaults: labelled "Runnable elements", with the runnable background colour, font and
		// text colour from ConfigSetting21.
		return new ABElementProperties(
				"Runnable elements", 
				true, 
				ConfigSetting21.RUNNABLE_BG_COLOR, 
				ConfigSetting21.RUNNABLE_FONT, 
				ConfigSetting21.RUNNABLE_TEXT_COLOR);
	}
	
	
	/**
	 * A runnable with no symbol shows and edits as an empty string.
	 */
	public String getText() {
		String symbol = model.getSymbol();
		if (symbol == null)
			return "";

		return symbol;
	}
	
	public String getTextEditActionName() {
		return "Edit symbol";
	}

	public float[] getTextRectangle() {
		// The edit area starts 4 inside the top-left corner and ends 22 before the right edge. Its
		// height is heightText times 11/10 using integer division. Example: heightText 15 gives
		// 16, so the bottom is top plus 20.
		return new float[]{getRectangle()[0]+4, getRectangle()[1]+4, getRectangle()[2]-22, getRectangle()[1]+4+11*heightText/10};
	}	
	
	public void setText(String text) {
		// Writes the symbol straight into the runnable model; display reads it back on the next
		// paint.
		model.setSymbol(text);
	}

	public ValueValidator<String> getTextValidator() {
		// Accepts only letters, digits and underscores; the star also lets an empty symbol
		// through.
		return (ValueValidator<String>) new RegexValidator("[a-zA-Z0-9_]*", "Symbol must be a valid C name.", 3);
	}
	  
}
