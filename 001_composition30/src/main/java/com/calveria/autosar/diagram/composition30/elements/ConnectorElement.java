/*
 * Draws one assembly or delegation connector of a composition diagram as a polyline between two
 * connector points and their component boxes, and lets the user select, hit, drag and reshape it.
 * The geometry lives in polyline: routeConnection builds it with Manhattan routing, move edits it
 * through handles or drags, and refreshDisplay and updateAdminData read it from and write it to
 * the persisted SConnector. When the target is a split InOutElement, display, hitTesting,
 * getBounds and getSelectionFeedback use split_polyline instead, a short path that display builds
 * from the source point to a stacked spot from getSplitTargetPoint. The points and boxes must be
 * set before routing, display or delete, since those methods use them without null checks.
 */
package com.calveria.autosar.diagram.composition30.elements;

import autosar3x.swcomponent.communication.ClientComSpec;
import autosar3x.swcomponent.communication.ModeSwitchComSpec;
import autosar3x.swcomponent.communication.PPortComSpec;
import autosar3x.swcomponent.communication.RPortComSpec;
import autosar3x.swcomponent.communication.ReceiverComSpec;
import autosar3x.swcomponent.communication.SenderComSpec;
import autosar3x.swcomponent.communication.ServerComSpec;
import autosar3x.swcomponent.components.PPortPrototype;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.composition.AssemblyConnectorPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.swcomponent.composition.ConnectorPrototype;
import autosar3x.swcomponent.composition.DelegationConnectorPrototype;
import autosar3x.swcomponent.composition.instanceref.AssemblyConnectorPrototypeProvider;
import autosar3x.swcomponent.composition.instanceref.AssemblyConnectorPrototypeRequester;
import autosar3x.swcomponent.portinterface.PortInterface;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.ConnectorPointHighlight;
import com.calveria.autosar.diagram.composition30.editor.CompositionDiagram30;
import com.calveria.autosar.diagram.composition30.utils.ConfigSetting30;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;
import com.calveria.swt.geometry.Polyline;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.Collections;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * Typed on SConnector so the ABElement base can persist this element through updateAdminData and
 * refreshDisplay.
 */
public class ConnectorElement extends ABElement<SConnector> implements Element{

	/**
	 * The connector being drawn; whether it is an assembly or a delegation prototype picks the
	 * icon, color, tooltip layout and how getStartPort and getEndPort find their port elements.
	 */
	protected ConnectorPrototype model;
	
	//Polyline array of connector
	private float[] polyline;
	
	//Free split polyline array of connector
	private float[] split_polyline;
	//Copy of the polyline taken when a move starts
	private float[] savedPolyline;
	/**
	 * Step used by the split path to move one short segment away from the source before turning
	 * toward the target. The vertical step also shifts the split target for directions 6 and 2.
	 */
	private final int Y_MODIFIED_DISTANCE = 5;
	/**
	 * Horizontal counterpart of the step above, used for the split path when the source direction
	 * is neither 6 nor 2.
	 */
	private final int X_MODIFIED_DISTANCE = 5;
	/**
	 * Horizontal gap between the source connection point and each split target.
	 */
	private final int SPLIT_DISTANCE = 30;
	//Holds the source point of connector
	private ConnectorPointElement sourcePoint;
	
	//Holds the target point of connector
	private ConnectorPointElement targetPoint;
	
	//Refer to InOutElement that contains target point (if it is)
	private InOutElement inOutElement;
	
	//Holds the source component box of connector
	private BoxElement sourceBox;
	
	//Holds the target component box of connector
	private BoxElement targetBox;
	
	/**
	 * Persisted through updateAdminData; a connector that is not visible is still drawn, faded,
	 * while highlighted.
	 */
	private boolean visible = true;
	/**
	 * When set, display draws nothing, whatever the visible and highlight state.
	 */
	private boolean completelyHidden = false;
	/**
	 * True from the first move step until the step -1 that ends the drag; while set, display also
	 * draws the saved polyline as a ghost.
	 */
	private boolean moving = false;

	/**
	 * Filled lazily by display, so getImage returns null until the element has been displayed
	 * once.
	 */
	private Image image = null;
	public Image getImage(){
		return image;
	}
	
	public ConnectorElement(ConnectorPrototype model) {
		this.model = model;
	}
	
	@Override
	public ConnectorPrototype getModel() {
		return model;
	}

	/**
	 * Decided only by whether setTargetPoint ever received an InOutElement, not by the model type,
	 * so a connector whose target was never set also reports true.
	 */
	public boolean isAssemblyConnector(){
		if(inOutElement == null) return true;
		else return false;
	}
	
	public float[] getPoints() {
		return getPolyline();
	}
	
	/**
	 * Reuses the saved buffer when the lengths match, so repeated drags do not reallocate; a null
	 * polyline clears the saved copy.
	 */
	public void savePolyline() {
		if(polyline==null) savedPolyline = null;
		else{
			if(savedPolyline==null || savedPolyline.length != polyline.length) 
				savedPolyline = new float[polyline.length];
			System.arraycopy(polyline, 0, savedPolyline, 0, polyline.length);
		}
	}
	/**
	 * Does nothing when nothing was saved. When the lengths agree the points are copied into the
	 * existing polyline array, so callers already holding that array see the restored points.
	 */
	public void restoreSavedPolyline() {
		if(savedPolyline!=null){
			if(polyline==null || savedPolyline.length != polyline.length) 
				polyline = new float[savedPolyline.length];
			System.arraycopy(savedPolyline, 0, polyline, 0, savedPolyline.length);
		}
	}

	/**
	 * In the split case the InOutElement's bounds at the split target are merged into the
	 * rectangle passed in, so the caller's rectangle must already be initialised. Otherwise the
	 * rectangle is computed from polyline and grown by 4 on each side.
	 */
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		if (this.isTargetSplit()) {
			float[] splitTargetBounds = new float[4];
			inOutElement.getBounds(this.getSplitTargetPoint(), splitTargetBounds, context);
			Geometry.rectangleMergeWithRectangle(boundingRectangle, splitTargetBounds);
		} else {
			Geometry.computeBoundingRectangle(this.getPolyline(), boundingRectangle);
			Geometry.expandRectangle(boundingRectangle,4,4);
		}
	}

	/**
	 * Replaces polyline with a fresh route that keeps 15 units clear of both boxes, so any
	 * hand-placed bends are lost. The element is then invalidated and queued on the diagram's
	 * update list.
	 */
	public void routeConnection(EditingContext context) {
		
		polyline = Manhattan.routeFor2Rects( 
					//coordinates of the source connection point
					getSourcePoint().getConnectionPoint(this),
					//coordinates bounding box of the source component
					getSourceBox().getRectangle(),
					//safe margin around source box (in grid coordinates)
					15.0f,
					//coordinates of the target connection point
					getTargetPoint().getConnectionPoint(this),
					//coordinates bounding box of the target component
					getTargetBox().getRectangle(),
					//safe margin around target box (in grid coordinates)
					15.0f
				);

		context.invalidate(this);
		((ABDiagram)context.getDiagram()).addElementToUpdate(this);
	}

	/**
	 * For an InOutElement target only the source highlight counts. Otherwise each end must be
	 * highlighted or visible: a visible source with a hidden, unhighlighted target gives false.
	 */
	public boolean isHighlight() {
		if (this.targetPoint instanceof InOutElement) {
			return this.sourcePoint.isHighlight();
		} else {
			if ((this.sourcePoint.isHighlight() || sourcePoint.isVisible()) && (this.targetPoint.isHighlight() || this.targetPoint.isVisible())) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * True only when the target was given as an InOutElement and that element reports it is split.
	 */
	public boolean isTargetSplit() {
		if ((inOutElement != null) && (inOutElement.isSplit())){
			return true;
		}
		return false;
	}
	
	/**
	 * Stacks the delegation connectors of one source point 16 units apart. Example: source at
	 * (100,40), direction neither 4, 6 nor 2, and two earlier delegation connectors (index 2)
	 * gives (130,72). Direction 4 gives x 70, direction 6 gives y 40-32-5=3, and direction 2 gives
	 * y 40+32+5=77.
	 */
	public float[] getSplitTargetPoint() {
		int index = 0;
		//Vertical distance between the targets of a split port
		int yDistanceOFTargets = 16;
		for (ConnectorElement con : this.getSourcePoint().getConnectionsElements()) {
			//Only delegation connectors are counted
			if(!(con.getModel() instanceof DelegationConnectorPrototype)) continue;
			// Stops at this connector, so index counts only the earlier delegation connectors; if
			// this one is not in the list, index ends as the total count.
			if (con == this) break;
			index++;
		}
		float deltaX = SPLIT_DISTANCE;
		boolean isIncreaseOrder = true;
		int deltaY = 0;
		// Direction 4 mirrors the horizontal gap to the other side of the source point.
		if (getSourcePoint().getDirection() == 4) {deltaX = -deltaX;}
		if (getSourcePoint().getDirection() == 6){ 
			isIncreaseOrder = false;deltaY = -Y_MODIFIED_DISTANCE;
		}else if (getSourcePoint().getDirection() == 2){
			deltaY=Y_MODIFIED_DISTANCE;
		}
		// The connection point is fetched once per coordinate, so the x and y parts both come from
		// the source point's current position.
		return new float[]{getSourcePoint().getConnectionPoint(this)[0]+deltaX,
				getSourcePoint().getConnectionPoint(this)[1]+yDistanceOFTargets*index*(isIncreaseOrder ? 1:-1) + deltaY
				};
	}
	
	public ConnectorPointElement getSourcePoint() {
		return sourcePoint;
	}

	public void setSourcePoint(ConnectorPointElement source) {
		this.sourcePoint = source;
	}

	public ConnectorPointElement getTargetPoint() {
		return targetPoint;
	}

	/**
	 * An InOutElement target is also cached as inOutElement, which drives isAssemblyConnector,
	 * isTargetSplit and the split drawing.
	 */
	public void setTargetPoint(ConnectorPointElement target) {
		this.targetPoint = target;
		if (targetPoint instanceof InOutElement) this.inOutElement = (InOutElement)targetPoint;
	}
	
	public BoxElement getSourceBox() {
		return sourceBox;
	}

	public void setSourceBox(BoxElement source) {
		this.sourceBox = source;
	}

	public BoxElement getTargetBox() {
		return targetBox;
	}

	public void setTargetBox(BoxElement target) {
		this.targetBox = target;
	}
	
	public void display(GC gc, DisplayingContext context) {
		// The icon is looked up only on the first display; the if/else below is the body of this
		// check.
		if(image==null)
		if (model instanceof DelegationConnectorPrototype){
			image = context.getResources().getImage("/icons/status/connectionDeleg.gif");
		}else{
			image = context.getResources().getImage("/icons/status/connectionAssembly.gif");
		}
		if (!this.isCompletelyHidden()) {
			if (this.isVisible() || this.isHighlight()) {
				// A connector that is highlighted but not visible is drawn with alpha 100.
				if ((!this.isVisible()) && this.isHighlight()) {
					gc.setAlpha(100);
				}
				if (this.isTargetSplit()) {
					gc.setLineStyle(1);
					gc.setForeground(context.getResources().getColor(this.getColor()));
					float[] target = this.getSplitTargetPoint();
					float[] source = this.getSourcePoint().getConnectionPoint(this);
					// The line ends 12 units short of the split target on the source side (12
					// beyond it for direction 4), which leaves room for the InOutElement drawn at
					// the target.
					float targetX_extremity = target[0] - 12;  
					if (getSourcePoint().getDirection() == 4) {targetX_extremity = target[0] + 12;}
					
					// Same y: a straight two-point line, comparing exact float values.
					if(source[1] == target[1]){//2 points in same y-coordinate
						split_polyline = new float[4];
						split_polyline[0] = source[0];
						split_polyline[1] = source[1];
						split_polyline[2] = targetX_extremity;
						split_polyline[3] = target[1];
					} else {
						// Otherwise the path first steps 5 units from the source: vertically for
						// directions 6 and 2, horizontally otherwise, toward the target side.
						int offsetX = 0;
						int offsetY = 0;
						if (getSourcePoint().getDirection() == 6){
							offsetY = -Y_MODIFIED_DISTANCE;
						}else if(getSourcePoint().getDirection() == 2){
							offsetY = Y_MODIFIED_DISTANCE;
						}else{	
							offsetX = X_MODIFIED_DISTANCE;	
							if (source[0]>target[0]) offsetX = -offsetX;
						}
						split_polyline = new float[6];
						//If E point is not on the target line, 2 more points are needed
						if((int)source[1]+offsetY != (int)target[1]) split_polyline = new float[8];
						//source point (O)
						split_polyline[0] = source[0];
						split_polyline[1] = source[1];
						//M point is the first step away from the source
						if (offsetY!=0){
							split_polyline[2] = source[0];
							split_polyline[3] = source[1]+ offsetY;
						} else if(offsetX!=0){ 
							split_polyline[2] = source[0]+ offsetX;
							split_polyline[3] = source[1];
						}					
						//E point is projection from M to n
						if((int)source[1]+offsetY != (int)target[1]) {
							split_polyline[4] = source[0]+ offsetX;
							split_polyline[5] = target[1];
							//n point is horizontal end point in target point
							split_polyline[6] = targetX_extremity;
							split_polyline[7] = target[1];
						} else {
							split_polyline[4] = targetX_extremity;
							split_polyline[5] = target[1];
						}
					}
					DrawingKit.displayRoundedConnection(gc, split_polyline, 2);
					// Resets the GC through the diagram before the InOutElement draws its own part
					// at the split target.
					context.getDiagram().resetGc(gc, context);
					// Tells the InOutElement which of its connections is being drawn, by this
					// connector's position in its list, just before it displays.
					this.inOutElement.setIndexOfSplitedConnection(this.inOutElement.getConnectionsElements().indexOf(this));
					this.inOutElement.display(target, gc, context);
				} else { //Display normal connector
					/*This operation is used only in case of "Dragging and dropping connector"*/
					if(moving){
						// The dashed ghost of the pre-drag path shows only when exactly one
						// element is selected.
						if(context.getSelectedElements().size()==1){
							gc.setForeground(context.getResources().getSystemColor(3));
							gc.setLineStyle(2);
							DrawingKit.displayRoundedConnection(gc, savedPolyline, 5);
						}
					}
					gc.setLineStyle(1);
					gc.setForeground(context.getResources().getColor(this.getColor()));
					DrawingKit.displayRoundedConnection(gc, this.getPolyline(), 5);
				}
			}
		}
	}

	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
		// An invisible connector is never hit, even while display draws it highlighted.
		if(!isVisible()) return false;
		if (isTargetSplit()) {
			// A split connector can be hit only after display has built split_polyline.
			if(split_polyline!=null)
				return Polyline.intersectsRectangle(split_polyline, detectionRectangle);
			return false;
		} else {

			return Polyline.intersectsRectangle(this.getPolyline(), detectionRectangle);
		}
	}

	/**
	 * A normal connector gets handles along polyline plus highlights on both end rectangles. A
	 * split connector gets handles on split_polyline with other flags and no end highlights, and
	 * gets nothing before its first display.
	 */
	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		if (!isTargetSplit()) {
			ABSimpleHandle.createPolylineHandles( this, this.getPolyline(), false, true, result);
			result.add(new ConnectorPointHighlight(this.getSourcePoint().getRectangle(), context.getResources().handleColor.getRGB()));
			result.add(new ConnectorPointHighlight(this.getTargetPoint().getRectangle(), context.getResources().handleColor.getRGB()));
		}else if(split_polyline!=null){
			ABSimpleHandle.createPolylineHandles( this, split_polyline, true, false, result);
		}
	}

	/**
	 * step is 1 on the first call of a drag and -1 on the last. With a handle it edits one point,
	 * as the primary selection it drags the clicked segment, and otherwise it translates the whole
	 * path with both ends fixed.
	 */
	public void move(Handle handle, float[] newPoint, int step, EditingContext context) {

		float[] impactedRect = new float[4];
		
		Geometry.setNullRectangle(impactedRect);
		
		moving = step != -1;
		
		if ( step == 1) //first move
		{
			this.savePolyline();
		}
		
		if( handle != null) {
			
			// After the dragged point is snapped to the half grid and moved, both ends are pinned
			// back onto their ports.
			if ( handle.getType() == 101) { //intermediate point handle
				context.applyHalfGrid(newPoint);
				Manhattan.movePointTo(this.getPolyline(), newPoint, handle.getIndex(), impactedRect);
				//Remove small segments and after done, we save new polyline as normal polyline
				//for next moving. Otherwise, all intermediate points are modified too much/
				if(step==-1) this.setPolyline(Manhattan.discardSmallSegments(this.getPoints(),10));
				//Keep both ends attached to their ports
				Manhattan.movePointTo(this.getPolyline(), this.getSourcePoint().getConnectionPoint(this), 0, impactedRect);
				// The last point sits at index length/2-1, since each point takes two floats: a
				// 5-point polyline of 10 floats pins index 4. A MultiPortElement end supplies its
				// own points as the target position.
				Element endPort = this.getEndPort(context);
				if (endPort instanceof MultiPortElement) {
					MultiPortElement multiPortElement = (MultiPortElement) endPort;
					Manhattan.movePointTo(this.getPolyline(), multiPortElement.getPoints(), this.getPolyline().length/2-1, impactedRect);
				} else {
					Manhattan.movePointTo(this.getPolyline(), this.getTargetPoint().getConnectionPoint(this), this.getPolyline().length/2-1, impactedRect);
				}
			}
			// Inserts a pair of points on the handle's segment, then turns the handle into an
			// intermediate point handle at one of the new points, so the rest of the same drag
			// moves it.
			if(handle.getType()==200){ //add point handle
				this.setPolyline(Manhattan.createPointPairOnSegment(this.getPolyline(),handle.getIndex()));
				//Add 2 more points
				if (handle.getIndex()==0) handle.setIndex(2);//this is starting point
				else  
					handle.setIndex(handle.getIndex()+1);
				handle.setType(101);
			}
		} else if (context.getPrimarySelection() == this) {

			// The clicked mouse point is projected onto polyline to find the grabbed segment, and
			// the point after it is moved to the mouse. The diagram then adjusts this connection.
			float[] projectedPoint = Geometry.copyPoints(context.getClickedMousePoint());
			int segmentIndex = Polyline.projectPointOnPolyline(projectedPoint, this.polyline);
			
			Manhattan.movePointTo(this.getPolyline(), newPoint, segmentIndex +1, impactedRect);
			((CompositionDiagram30)context.getDiagram()).adjustConnections(Collections.singletonList(this), newPoint, step, context, false, impactedRect);
		
		} else {
			//Move the connector
			float[] refPoint = this.getReferencePoint();
			float[] p1 = Polyline.getPoint(polyline, 0);
			int lastIndex = Polyline.numPoints(polyline)-1;
			float[] p2 = Polyline.getPoint(polyline, lastIndex);
			
			Geometry.translatePointsBy(this.getPolyline(),newPoint[0]-refPoint[0], newPoint[1]-refPoint[1], impactedRect);
			
			//Set new locations for source and target points
			Manhattan.movePointTo(this.polyline, p1, 0, impactedRect);
			Manhattan.movePointTo(this.polyline, p2, lastIndex, impactedRect);
		}

		// The changed area is grown by 5 on each side so the rounded corners and line width are
		// repainted too.
		Geometry.expandRectangle(impactedRect, 5, 5);
		context.invalidateRectangle(impactedRect);
		
	}
	
	/**
	 * For an assembly connector this is the provider's P-port on its component; for a delegation
	 * connector it is the inner port on its inner component. Both are looked up in the diagram.
	 */
	public ABElement<?> getStartPort(EditingContext context) {
		CompositionDiagram30 diagram = (CompositionDiagram30)context.getDiagram();
		if (this.getModel() instanceof AssemblyConnectorPrototype){
			AssemblyConnectorPrototypeProvider requester = ((AssemblyConnectorPrototype)this.model).getProvider();
			PPortPrototype portPrototype = requester.getPPortPrototype();
			return (ABElement<?>)diagram.findPortElement(portPrototype, requester.getComponentPrototype());
		}else{
			return (ABElement<?>)diagram.findPortElement(((DelegationConnectorPrototype)this.model).getInnerPort().getPortPrototype(), ((DelegationConnectorPrototype)this.model).getInnerPort().getComponentPrototype());
		}
	}
	
	/**
	 * For an assembly connector this is the requester's R-port element; for a delegation connector
	 * it is the InOutElement showing the outer port.
	 */
	public Element getEndPort(EditingContext context) {
		//This method return outterport element linked to the connector
		CompositionDiagram30 diagram = (CompositionDiagram30)context.getDiagram();
		if (this.getModel() instanceof AssemblyConnectorPrototype){
			AssemblyConnectorPrototypeRequester requester = ((AssemblyConnectorPrototype)this.model).getRequester();
			RPortPrototype portPrototype = requester.getRPortPrototype();
			return (Element)diagram.findPortElement(portPrototype, requester.getComponentPrototype());
		}else{
			return (Element)diagram.findElement(InOutElement.class, ((DelegationConnectorPrototype)this.model).getOuterPort());
		}
	}
	
	public void setPolyline(float[] polyline) {
		this.polyline = polyline;
	}
	
	public float[] getPolyline() {
		return polyline;
	}

	/**
	 * Starts from the connector's short name, which assembly and delegation connectors replace
	 * with "port [interface] {comspec names}" for each end joined by a new line and "-> ", e.g.
	 * "P1 [IfA] {Speed, Mode}\n-> R1 [IfA] {Speed}". Missing or invalid references show as
	 * "<null>".
	 */
	public boolean toolTipRequest(float[] point, EditingContext context) {
		
		String tooltip = this.getModel().getShortName();
		
		if (this.getModel() instanceof AssemblyConnectorPrototype) {
			AssemblyConnectorPrototype acp = (AssemblyConnectorPrototype) this.getModel();
			String providerInfo = "";
			String requesterInfo = "";
			
			if (acp.getProvider() != null && Utils.isValid(acp.getProvider().getPPortPrototype())) {
				PPortPrototype pp = acp.getProvider().getPPortPrototype();
				PortInterface pi = pp.getProvidedInterface();
				List<PPortComSpec> comspecs = pp.getProvidedComSpecs();
				String ppShortName = pp.getShortName();
				String ppInterface = "";
				String ppComspecs = "";
				
				if (!Utils.isValid(pi)) {
					ppInterface = "<null>";		
				}else {
					ppInterface = pi.getShortName();
				}
				
				// Only mode switch, sender and server comspecs are listed; each named one adds a
				// trailing ", ".
				for (PPortComSpec ppcs : comspecs) {
					if (ppcs instanceof ModeSwitchComSpec) {
						ModeSwitchComSpec mscs = (ModeSwitchComSpec) ppcs;
						if (!Utils.isValid(mscs.getModeGroup())) ppComspecs += "<null>";
						else ppComspecs += mscs.getModeGroup().getShortName();
						ppComspecs += ", ";
					}
					
					else if (ppcs instanceof SenderComSpec) {
						SenderComSpec scs = (SenderComSpec) ppcs;
						if (!Utils.isValid(scs.getDataElement())) ppComspecs += "<null>";
						else ppComspecs += scs.getDataElement().getShortName();
						ppComspecs += ", ";
					}
					
					else if (ppcs instanceof ServerComSpec) {
						ServerComSpec scs = (ServerComSpec) ppcs;
						if (!Utils.isValid(scs.getOperation())) ppComspecs += "<null>";
						else ppComspecs += scs.getOperation().getShortName();
						ppComspecs += ", ";
					}
				}
				
				// An empty comspec list shows "No comspec"; otherwise the last ", " separator is
				// cut off.
				if (comspecs.size() == 0) ppComspecs = "No comspec";
				else ppComspecs = ppComspecs.substring(0, ppComspecs.length()-2);

				providerInfo = ppShortName + " [" + ppInterface + "] {" + ppComspecs + "}";
			}
			
			else providerInfo = "<null>";
			
			if (acp.getRequester() != null && Utils.isValid(acp.getRequester().getRPortPrototype())) {
				RPortPrototype rp = acp.getRequester().getRPortPrototype();
				PortInterface pi = rp.getRequiredInterface();
				List<RPortComSpec> comspecs = rp.getRequiredComSpecs();
				String rpShortName = rp.getShortName();
				String rpInterface = "";
				String rpComspecs = "";
				
				if (!Utils.isValid(pi)) {
					rpInterface = "<null>";		
				}else{
					rpInterface = pi.getShortName();
				}
				
				// On the required side only client and receiver comspecs are listed, in the same
				// format.
				for (RPortComSpec rpcs : comspecs) {
					if (rpcs instanceof ClientComSpec) {
						ClientComSpec ccs = (ClientComSpec) rpcs;
						if (!Utils.isValid(ccs.getOperation())) rpComspecs += "<null>";
						else rpComspecs += ccs.getOperation().getShortName();
						rpComspecs += ", ";
					}
					
					else if (rpcs instanceof ReceiverComSpec) {
						ReceiverComSpec rcs = (ReceiverComSpec) rpcs;
						if (!Utils.isValid(rcs.getDataElement())) rpComspecs += "<null>";
						else rpComspecs += rcs.getDataElement().getShortName();
						rpComspecs += ", ";
					}
				}
				
				if (comspecs.size() == 0) rpComspecs = "No comspec";
				else rpComspecs = rpComspecs.substring(0, rpComspecs.length()-2);
				
				requesterInfo = rpShortName + " [" + rpInterface + "] {" + rpComspecs + "}";
			}
			
			else requesterInfo = "<null>";
			
			tooltip = providerInfo + "\n-> " + requesterInfo;
		} else if (this.getModel() instanceof DelegationConnectorPrototype) {
			//Tooltip for delegation connector, with inner component
			DelegationConnectorPrototype dcp = (DelegationConnectorPrototype) this.getModel();
			String innerInfo = "";
			String outterInfo = "";
			// The inner side shows "<null>" unless the port reference and both its port and
			// component are valid.
			if (dcp.getInnerPort() != null && Utils.isValid(dcp.getInnerPort().getPortPrototype()) && Utils.isValid(dcp.getInnerPort().getComponentPrototype())) {
				PortPrototype pp = ((DelegationConnectorPrototype)this.getModel()).getInnerPort().getPortPrototype();
				ComponentPrototype cp = ((DelegationConnectorPrototype)this.getModel()).getInnerPort().getComponentPrototype();
				innerInfo = pp.getShortName() + " [" + cp.getShortName() + "]";
			}
			else innerInfo = "<null>";
			
			if (!Utils.isValid(dcp.getOuterPort())) outterInfo = "<null>";
			else{
				PortPrototype pp = ((DelegationConnectorPrototype)this.getModel()).getOuterPort();
				outterInfo = pp.getShortName();
			}
			
			tooltip = innerInfo + "\n-> " + outterInfo;
		}
		
		// The balloon is always shown and the request always reports itself handled.
		context.showBalloon(tooltip);
		
		return true;
	}

	@Override
	public void setVisible(boolean isVisible) {		
		this.visible = isVisible;
	}

	@Override
	public boolean isVisible() {		
		return this.visible;
	}

	public void setCompletelyHidden(boolean hidden) {
		this.completelyHidden = hidden;
	}

	public boolean isCompletelyHidden() {
		return completelyHidden;
	}

	/**
	 * Returns the middle point, at index (n-1)/2: 5 points give index 2, 4 points give index 1.
	 * move uses it as the origin when translating the connector.
	 */
	public float[] getReferencePoint() {		
		
		int pointCount = Geometry.numPoints(polyline);
		return Geometry.getPoint(polyline,(pointCount-1)/2);		
		
		
	}

	@Override
	public List<Action> getActions(EditingContext context) {
		return super.getActions(context);

	}
	
	@Override
	public SConnector createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSConnector();
	}

	public List<String> getModelDescription() {
		return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(this.model));
	}

	/**
	 * Only polyline and the visible flag are persisted; completelyHidden and split_polyline are
	 * not.
	 */
	@Override
	public void updateAdminData(SConnector element) {
		element.setLocation(Utils.writePosition(polyline));
		element.setVisible(visible);
	}

	/**
	 * Replaces polyline with the stored location, dropping any unsaved route.
	 */
	@Override
	public void refreshDisplay(SConnector element) {
		polyline = Utils.readPosition(element.getLocation());
		visible = element.isVisible();
	}

	public boolean canBeDeleted() {
		return true;
	}
	
	/**
	 * Chosen by the same model type check that picks the icon in display.
	 */
	public RGB getColor() {
		RGB fgcolor;
		if (this.model instanceof DelegationConnectorPrototype)
			fgcolor = ConfigSetting30.DELEGATION_CONNECTOR_PROTOTYPE_COLOR;
		else
			fgcolor = ConfigSetting30.ASSEMBLY_CONNECTOR_PROTOTYPE_COLOR;
		return fgcolor;
	}
	
	/**
	 * After the base deletion the connector is removed from both points' connection lists before
	 * each point rechecks its connections, so the rechecks no longer see it. A
	 * CompositionDiagram30 then updates the connections affected by this one.
	 */
	@Override
	public void delete(ABDiagram diagram) {
		super.delete(diagram);
		this.getSourcePoint().getConnectionsElements().remove(this);
		this.getTargetPoint().getConnectionsElements().remove(this);
		this.getSourcePoint().recheckAllConnections();
		this.getTargetPoint().recheckAllConnections();
		if (diagram instanceof CompositionDiagram30) ((CompositionDiagram30)diagram).updateOtherConnections(this);
	}
}
