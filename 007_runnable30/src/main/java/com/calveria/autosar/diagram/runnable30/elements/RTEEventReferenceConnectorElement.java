package com.calveria.autosar.diagram.runnable30.elements;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.AsynchronousServerCallReturnsEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.DataReceiveErrorEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.DataReceivedEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.DataSendCompletedEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.ModeSwitchEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.OperationInvokedEvent;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.ConnectorPointHighlight;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.runnable30.editors.RunnableDiagram30;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class RTEEventReferenceConnectorElement extends ABElement<SConnector> implements Element {
	
	/** The polyline defining the connection. */
	private float[] polyline;

	/** The polyline defining the connection, saved in a temporary variable. */
	private float[] savedPolyline;

	/** A boolean to point if the element is moving or not. */
	private boolean moving = false;
	
	/** The color to display the element. */
	protected RGB color;
	
	/** The source connected element of this element. */
	private RTEEventElement source;
	
	/** The target element of the RTEEventReferenceConnectorElement. */
	private ABElement<?> target;
	
	public RTEEventReferenceConnectorElement(RTEEventElement src, ABElement<?> dst) {
		super();
		source = src;
		target = dst;
		color = getInitializedColor();
	}
	
	public RGB getColor() {
		return color;
	}

	public float[] getPoints() {
		return getPolyline();
	}
	
	public void setPoints(float[] point) {
		setPolyline(point);
	}
	
	/**
	 * Sets the polyline points.
	 * 
	 * @param polyline The polyline used to be set.
	 */
	public void setPolyline(float[] polyline) {
		this.polyline = polyline;
	}

	/**
	 * Gets the polyline points.
	 * 
	 * @return The polyline points.
	 */
	public float[] getPolyline() {
		return polyline;
	}

	public Identifiable getModel() {
		return source.getModel();
	}
	
	public void setModel(Object obj) {
	}
	
	public Identifiable getModel2() {
		return (Identifiable) target.getModel();
	}
	
	public RTEEventElement getSource() {
		return source;
	}
	
	public ABElement<?> getTarget() {
		return target;
	}
	
	public List<Action> getActions(EditingContext context) {
		List<Action> actions = super.getActions(context);
		return actions;
	}
	
	/**
	 * Displays the RTEEventReferenceConnectorElement.
	 */
	public void display(GC gc, DisplayingContext context) {
		if (isVisible()) {
			Color oldColor = gc.getForeground();

			if (moving && context.getSelectedElements().size() == 1) {
				// display connection feedback
				gc.setForeground(context.getResources().getSystemColor(3));
				gc.setLineStyle(SWT.LINE_DASH);
				DrawingKit.displayRoundedConnection(gc, savedPolyline, 5.0f);
				gc.setLineStyle(SWT.LINE_SOLID);
			}

			Color newColor = context.getResources().getColor(color);

			gc.setForeground(newColor);

			// display the new form
			DrawingKit.displayRoundedConnection(gc, getPolyline(), 5.0f);
			
			Color oldBkColor = gc.getBackground();
			gc.setBackground(newColor);
			
			float[] firstPoint = Polyline.getPoint(polyline , 0);
			float[] lastPoint = Polyline.getPoint(polyline , Polyline.numPoints(polyline) - 1);
			
			gc.fillOval((int)firstPoint[0] - 2, (int) firstPoint[1] - 2, 4, 4);
			gc.fillOval((int)lastPoint[0] - 2, (int) lastPoint[1] - 2, 4, 4);

			gc.setForeground(oldColor);
			gc.setBackground(oldBkColor);
		}
	}
	
	/**
	 * Saves the polyline in a temporary variable.
	 */
	public void savePolyline() {
		if (polyline == null) {
			savedPolyline = null;
		} else {
			if (savedPolyline == null || savedPolyline.length != polyline.length) {
				savedPolyline = new float[polyline.length];
			}
			System.arraycopy(polyline, 0, savedPolyline,0 , polyline.length);
		}
	}
	
	/**
	 * Restores the polyline from the temporary variable.
	 */
	public void restoreSavedPolyline() {
		if (savedPolyline != null) {
			if (polyline == null || savedPolyline.length != polyline.length) {
				polyline = new float[savedPolyline.length];
			}
			System.arraycopy(savedPolyline, 0, polyline, 0, savedPolyline.length);
		}
	}

	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		Geometry.computeBoundingRectangle(getPolyline(), boundingRectangle);
		Geometry.expandRectangle(boundingRectangle, 2, 2);
	}
	
	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
		if (isVisible()) {
			return Polyline.intersectsRectangle(getPolyline(), detectionRectangle);
		}
		
		return false;
	}
	
	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		ABSimpleHandle.createPolylineHandles(this, getPolyline(), true, true, result);
		result.add(new ConnectorPointHighlight(source.getRectangle(),
				 context.getResources().handleColor.getRGB(),2,10));
		if (target instanceof AccessPointElement) {
			result.add(new ConnectorPointHighlight(((AccessPointElement) target).getRectangle(),
			context.getResources().handleColor.getRGB(),2,4));
		} else {
			result.add(new ConnectorPointHighlight(target.getPoints(),context.getResources().handleColor.getRGB(),2,10));
		}
	}

	protected RGB getInitializedColor() {
		RGB rgb = null;
		Identifiable model = source.getModel();
		if (model instanceof ModeSwitchEvent) {
			rgb = new RGB(80,40,0);
		}
		if (model instanceof OperationInvokedEvent) {
			rgb = new RGB(150,0,150);
		}
		if (model instanceof DataReceivedEvent) {
			rgb = new RGB(128, 128, 0);
		}
		if (model instanceof DataReceiveErrorEvent) {
			rgb = new RGB(255,0,0);
		}
		if (model instanceof DataSendCompletedEvent) {
			rgb = new RGB(255,140,0);
		}
		if (model instanceof AsynchronousServerCallReturnsEvent) {
			rgb = new RGB(0,128,50);
		}
		return rgb;
	}
	
	public void move(Handle handle, float[] point, int step, EditingContext context) {
		//to change the bounds of the ConnectorElement 
		RunnableDiagram30 diagram = (RunnableDiagram30) context.getDiagram();
		//check if moving
		moving = (step != -1);
		if ( step == 1 ) {
			//if moving, copy the polyline to the temporary polyline.
			savePolyline();
		}
		if ( handle != null ) {
			int numPoint = Polyline.numPoints(getPolyline());
			int lastPointIndex = numPoint-1;
			//check on half grid size mode
			context.applyHalfGrid(point);
			if (handle.getType() == 101 ) {
				//tag the changing for tool display
				context.invalidate(this);
				//if moving the inside points
				if (handle.getIndex() != 0 && handle.getIndex() != lastPointIndex ) {
					float[] srcPoint = (float[]) null;
					float[] targetPoint = (float[]) null;
					//get the location of the selected points and the lastPoint is the changed one. 
					srcPoint = Polyline.getPoint(getPolyline(), 0);
					targetPoint = Polyline.getPoint(getPolyline(), lastPointIndex);
					//consider the situation that A connector connects to a access points(target) and to project the targetPoint
					//to the allowed access points rectangle
					if (getTarget() instanceof AccessPointElement) {
						AccessPointElement apEl = (AccessPointElement) getTarget();
						diagram.limitScopeOfPoint(point, apEl.constraintRectangle());
					}
					//change real geometry of the changed inside points
					Manhattan.movePointTo(getPolyline(), point, handle.getIndex());
					//maintain the location of the source and target point
					Manhattan.movePointTo(getPolyline(), srcPoint, 0);
					Manhattan.movePointTo(getPolyline(), targetPoint, lastPointIndex);
				} 
				//if moving the source or target point.
				else {
					moveExtremityPoint(handle, point, context);
					// Project the point to the allowed rectangle if the exist reference points rectangle.
					if (getTarget() instanceof AccessPointElement) {
						AccessPointElement apEl = (AccessPointElement) getTarget();
						List<RTEEventReferenceConnectorElement> newList = new ArrayList<RTEEventReferenceConnectorElement>();
						newList.add(this);
						diagram.limitScopeOfConnection(newList, apEl.constraintRectangle());
						if(step == -1 ) {
							setPolyline(Manhattan.discardSmallSegments(polyline, 10));
						} 
					}
				}
				if ( step == -1) {
					//remove the small segment on the connector
					setPolyline(Manhattan.discardSmallSegments(getPoints(), 10));
				}
				//tag the changing for tool display
				context.invalidate(this);
			}
			if ( handle.getType() == 200 ) {
				//add two points on the connector
				setPolyline(Manhattan.createPointPairOnSegment(getPolyline(), handle.getIndex()));
				if (handle.getIndex() == 0) {
					handle.setIndex(2);
				} else {
					handle.setIndex(handle.getIndex()+1);
				}
				//next action to change the geometry of the selected points 
				handle.setType(101);
				//Consider the situation that a connector connects to a access point.
				if (getTarget() instanceof AccessPointElement) {
					AccessPointElement apEl = (AccessPointElement) getTarget();
					List<RTEEventReferenceConnectorElement> newList = new ArrayList<RTEEventReferenceConnectorElement>();
					newList.add(this);
					diagram.limitScopeOfConnection(newList, apEl.constraintRectangle());
					if(step == -1 ) {
						setPolyline(Manhattan.discardSmallSegments(polyline, 10));
					}
				}
			}
		}
		//if move the element together with the other related two elements.
		if ( handle == null 
				&& context.getMovingElements().contains(getSource())
				&& context.getMovingElements().contains(getTarget())) {
			float[] refPoint = getReferencePoint();
			context.invalidate(this);
			Geometry.translatePointsBy(getPolyline(), point[0] - refPoint[0], point[1] - refPoint[1]);
			context.invalidate(this);
			return;
		}
	}
	
	/**
	 * This operation is used to change the geometry of the selected source or target points(if they are selected).
	 * Route the connector with the given offset from the target element and the source element.
	 * 
	 * @param handle which point will be changed.
	 * @param point point the absolute location of the new location of the point.
	 * @param context the diagram context and information.
	 */
	protected void moveExtremityPoint(Handle handle, float[] point, EditingContext context) {
		//set the index of the changed point
		int point_index = handle.getIndex();
		float[] changePoint = Polyline.getPoint(getPolyline(), point_index);
		//numofpoints
		int numPoints = Polyline.numPoints(getPolyline());
		float[] bound;
		float[] otherPoint;
		boolean start = false;
		if (point_index == 0) {
			start = true;
			bound = getSource().getPoints();
			otherPoint = Polyline.getPoint(getPolyline(), numPoints - 1);
		} else {
			if (getTarget() instanceof AccessPointElement) {
				bound = ((AccessPointElement) getTarget()).getRectangle();
			}
			else {
				bound = getTarget().getPoints();
			}
			otherPoint = Polyline.getPoint(getPolyline(), 0);
		}
		float[] impactedRect = new float[4];
		// start with an empty impacted rectangle.
		Geometry.setNullRectangle(impactedRect);
		if (!start) {
			if (getTarget() instanceof AccessPointElement ) {
				AccessPointElement apEl = (AccessPointElement ) getTarget();
				float[] point1 = apEl.getConnectionPoint_Up();
				float[] point2 = apEl.getConnectionPoint_Down();
				if (Geometry.distanceSquared(point1, point) < Geometry
						.distanceSquared(point2, point)) {
					if (point1[0] != changePoint[0] || point1[1] != changePoint[1]) {
						setPolyline(Manhattan.routeFor2Rects(Polyline.getPoint(getPolyline(), 0 ), getSource().getPoints(), 15, point1, bound, 15));
					}
				} else {
					if (point2[0] != changePoint[0] || point2[1] != changePoint[1]) {
						setPolyline(Manhattan.routeFor2Rects(Polyline.getPoint(getPolyline(), 0) , getSource().getPoints(), 15, point2, bound, 15));
					}
				}
				handle.setIndex(Polyline.numPoints(polyline) - 1);
				List<RTEEventReferenceConnectorElement> newList = new ArrayList<RTEEventReferenceConnectorElement>();
				newList.add(this);
				((RunnableDiagram30) context.getDiagram()).limitScopeOfConnection(newList, apEl.constraintRectangle());
				context.invalidate(this);
				return;
			}
		}
		//get direction of the target element direction
		int directionPortElementOld = Geometry.positionOfPointRelativeToRectangle(changePoint, bound);
		//tag the changing of the connector.
		context.invalidate(this);
		//change the location of the changed point to the the new location
		changePoint[0] = point[0];
		changePoint[1] = point[1];
		//project the changed point onto the target element's bounds (before routing with the limit offset)
		Geometry.projectPointOnRectangle(changePoint, bound);
		context.invalidate(this);
		//route the connector according to the project point (in a pattern, limit offset between the point and the target element)
		setPolyline(Manhattan.adjustOneEnd(getPolyline(),changePoint,bound,15,start,impactedRect));		
		//get new direction of the target element.
		int directionPortElementNew = Geometry.positionOfPointRelativeToRectangle(changePoint, bound);
		if (directionPortElementNew != directionPortElementOld) { 
			//some segment on the connector should be add if the direction of location is changed.
			addsegmentOnConnection(this, directionPortElementNew, context, start);
			//remove the small addtional segments
			setPolyline(Manhattan.discardSmallSegments(getPolyline(), 10));
			if(handle.getIndex() != 0) {
				handle.setIndex(Polyline.numPoints(polyline) - 1);
			}
		}
		numPoints = Polyline.numPoints(getPolyline());
		//it exists at least four segments on the connector.
		if (numPoints >= 5) {
			float[] p1;
			float[] p2;
			float[] p3;
			boolean optimize = false;
			if (start == true) {
				p1 = new float[] { polyline[0], polyline[1] };
				p2 = new float[] { polyline[6], polyline[7] };
				p3 = new float[] { polyline[8], polyline[9] };
			} else {
				int tmp = (numPoints - 1) * 2;
				p1 = new float[] { polyline[tmp], polyline[tmp + 1] };
				p2 = new float[] { polyline[tmp - 6], polyline[tmp - 5] };
				p3 = new float[] { polyline[tmp - 8], polyline[tmp - 7] };
			}
			//If the small segment is changed, the three segments on which the given point is projected 
			//must have the same direction, when one of them get a change in direction, all the segments
			//will be change and create four new segments.
			if (directionPortElementNew == 2
					|| directionPortElementNew == 6) {
				if ((p1[0] - p2[0])*(p1[0] - p3[0]) < 0) {
					optimize = true;
				}
			} else {
				if ((p1[1] - p2[1])*(p1[1] - p3[1]) < 0) {
					optimize = true;
				}
			}
			if (optimize == true) {
				float[] targetPoints = getTarget().getPoints();
				if (getTarget() instanceof AccessPointElement) {
					targetPoints = ((AccessPointElement) getTarget()).getRectangle();
				}
				setPolyline(Manhattan.routeFor2Rects(
						new float[] { polyline[0], polyline[1] },
						getSource().getPoints(),
						15,
						new float[] { polyline[(numPoints - 1) * 2],
								polyline[(numPoints - 1) * 2 + 1] },
						targetPoints, 15));
				if(handle.getIndex() != 0) {
					handle.setIndex(Polyline.numPoints(polyline) - 1);
				}
			}
		} else {
			float[] newPoint = Polyline.getPoint(getPolyline(), start?numPoints-1:0);
			if (otherPoint[0] != newPoint[0] || otherPoint[1] != newPoint[1] ) {
				float[] targetPoints = getTarget().getPoints();
				if (getTarget() instanceof AccessPointElement) {
					targetPoints = ((AccessPointElement) getTarget()).getRectangle();
				}
				setPolyline(Manhattan.routeFor2Rects(
						start ? changePoint : otherPoint, 
						getSource().getPoints(),
						15,
						start ? otherPoint : changePoint, 
						targetPoints,
						15));	
				if(handle.getIndex() != 0) {
					handle.setIndex(Polyline.numPoints(polyline) - 1);
				}
			}
		}
		if (getTarget() instanceof AccessPointElement) {
			List<RTEEventReferenceConnectorElement> newList = new ArrayList<RTEEventReferenceConnectorElement>();
			newList.add(this);
			((RunnableDiagram30) context.getDiagram()).limitScopeOfConnection(newList, ((AccessPointElement) getTarget()).constraintRectangle());
		}
		context.invalidate(this);
	}
	
	/**
	 * @param point point comming from the editingContext.
	 * @param rectangle bound of the target subElement.
	 * @param subEl_dir direction of the target subElement.
	 */
	protected void projectPointOnSubElement(float[] point, float[] rectangle,
			int subEl_dir) {
		//tolerance of the X position.
		int direction = Geometry.positionOfPointRelativeToRectangle(point,
				rectangle);
		float min_x = rectangle[0];
		float max_x = rectangle[2];

		if (subEl_dir == 0) {
			max_x -= 3;
		} else {
			min_x += 3;
		}
		switch (direction) {
		case 0:
			if (direction == subEl_dir) {
				point[0] = max_x;
				point[1] = Math.abs(point[1] - rectangle[1]) < Math.abs(point[1]
						- rectangle[3]) ? rectangle[1] : rectangle[3];
			} else {
				point[0] = max_x;
				point[1] = Math.max(rectangle[1],
						Math.min(point[1], rectangle[3]));
			}
			break;
		case 2:
			point[0] = Math.max(min_x, Math.min(point[0], max_x));
			point[1] = rectangle[3];
			break;
		case 4:
			if (direction == subEl_dir) {
				point[0] = min_x;
				point[1] = Math.abs(point[1] - rectangle[1]) < Math.abs(point[1]
						- rectangle[3]) ? rectangle[1] : rectangle[3];
			} else {
				point[0] = min_x;
				point[1] = Math.max(rectangle[1],
						Math.min(point[1], rectangle[3]));
			}
			break;
		case 6:
			point[0] = Math.max(min_x, Math.min(point[0], max_x));
			point[1] = rectangle[1];
			break;
		}
	}
	
	/**
	 * @param connectionElement connector need to add a segment.
	 * @param newDirection the direction of target element relative to the changed point.
	 * @param context 
	 */
	protected void addsegmentOnConnection(
			RTEEventReferenceConnectorElement connectionElement,
			int newDirection, EditingContext context, boolean start) {
		float[] p1 = {0, 0};
		float[] p2 = {0, 0};
		float[] points = connectionElement.getPoints();
		if (start) {
			p1[0] = points[0];
			p1[1] = points[1];
			p2[0] = points[2];
			p2[1] = points[3];
		} else {
			p1[0] = points[points.length - 4];
			p1[1] = points[points.length - 3];
			p2[0] = points[points.length - 2];
			p2[1] = points[points.length - 1];
		}
		boolean isHorizontal = false;
		if (Math.abs(p1[1] - p2[1]) < 10) {
			isHorizontal = true;
		}
		int direction;
		if (isHorizontal) {
			direction = 0;
		} else {
			direction = 6;
		}
		//offset
		int delta = 15;
		boolean perpendicularTo = Geometry.isPerpendicularTo(direction, newDirection);
		if (perpendicularTo) {
			float[] fs = new float[points.length + 2];
			Geometry.copyPoints(points, fs);
			if (isHorizontal) {
				int j = 1;
				if (newDirection == 6) {
					j = -1;
				}
				if (start) {
					float pm1 = points[0];
					float pm2 = points[1] + j * delta;
					for (int i = 2; i < fs.length; i += 2) {
						float tmp1 = fs[i];
						float tmp2 = fs[i + 1];
						fs[i] = pm1;
						fs[i + 1] = pm2;
						pm1 = tmp1;
						pm2 = tmp2;
					}
					fs[5] = points[1] + j * delta;
				} else {
					float pm1 = points[points.length - 2];
					float pm2 = points[points.length - 1] + j * delta;
					for (int i = fs.length - 4; i < fs.length; i += 2) {
						float tmp1 = fs[i];
						float tmp2 = fs[i + 1];
						fs[i] = pm1;
						fs[i + 1] = pm2;
						pm1 = tmp1;
						pm2 = tmp2;
					}
					fs[fs.length - 5] = points[points.length - 1] + j * delta;
				}
			} else {
				int j = 1;
				if (newDirection == 4) {
					j = -1;
				}
				if (start) {
					float pm1 = points[0] + j * delta;
					float pm2 = points[1];
					for (int i = 2; i < fs.length; i += 2) {
						float tmp1 = fs[i];
						float tmp2 = fs[i + 1];
						fs[i] = pm1;
						fs[i + 1] = pm2;
						pm1 = tmp1;
						pm2 = tmp2;
					}
					fs[4] = points[0] + j * delta;
				} else {
					float pm1 = points[points.length - 2] + j * delta;
					float pm2 = points[points.length - 1];
					for (int i = fs.length - 4; i < fs.length; i += 2) {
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
	
	public void routeConnection(EditingContext context) {
		//limit offset
		int offset = 15;
		//get the connected elements
		RTEEventElement evtEl = getSource();
		ABElement<?> targetEl = getTarget();
		float[] targetBound = targetEl.getPoints();
		if ( targetEl instanceof AccessPointElement) {
			targetBound = ((AccessPointElement) targetEl).getRectangle();
		}
		//get the center point of the target element and then project the point onto the bound of the sourceElement.
		float[] srcPoint = Geometry.getRectanglePoint(targetBound, -1);
		Geometry.projectPointOnRectangle(srcPoint, evtEl.getPoints());
		float[] targetPoint;
		if (targetEl instanceof AccessPointElement) {
			//calculate the connection point on the access point rectangle which shorted distance to the setpoint.
			AccessPointElement apEl = (AccessPointElement) targetEl;
			float[] apPoint1 = apEl.getConnectionPoint_Up();
			float[] apPoint2 = apEl.getConnectionPoint_Down();
			targetPoint = apPoint2;
			if (Geometry.distanceSquared(apPoint1, srcPoint) < Geometry
					.distanceSquared(apPoint2, srcPoint)) {
				targetPoint = apPoint1;
			}
		} else {
			//get the center point of the source element and then project the point onto the bound of the target element.
			targetPoint = Geometry.getRectanglePoint(evtEl.getPoints(), -1);
			Geometry.projectPointOnRectangle(targetPoint, targetBound);
		}
		//use the algorithm to route the sourcePoint and the TargetPoint on the connector respectively on the
		//rectangles of the source element and the target element.
		polyline = Manhattan.routeFor2Rects(srcPoint, evtEl.getPoints(), offset, targetPoint, targetBound, offset);
		//tag the connector as the changed
		context.invalidate(this);
		//add the element into the diagram's update control.
		((ABDiagram) context.getDiagram()).addElementToUpdate(this);
	}
	
	public SConnector createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSConnector();
	}

	public List<String> getModelDescription() {
		// model description = 2 URI (model & model2)
		return Arrays.asList(AutosarURIFactory.getAbsoluteQualifiedName(source.getModel()),
				AutosarURIFactory.getAbsoluteQualifiedName(target.getModel()));
	}
	
	public void refreshDisplay(SConnector element) {
		polyline = Utils.readPosition(element.getLocation());
		color = Utils.RGBOfString(element.getColor());
		visible = element.isVisible();
	}
	
	public void updateAdminData(SConnector element) {
		String newPosition = Utils.writePosition(polyline);
		if (!newPosition.equals(element.getLocation())) {
			element.setLocation(newPosition);
		}
		String newColor = Utils.stringOfRGB(color);
		if (newColor == null || !newColor.equals(element.getColor())) {
			element.setColor(newColor);
		}
		if (visible != element.isVisible()) {
			element.setVisible(visible);
		}
	}
	
	/**
	 * Connections of this kind can't be copied.
	 */
	public boolean canBeCopied() {
		return false;
	}
	public void setVisibleOfGroupRelatedItems(EditingContext context, boolean visibility) {
		super.setVisibleOfGroupRelatedItems(context, visibility);
		if (visibility) {
			if (!context.getSelectedElements().contains(getSource()) && getSource().isVisible() != visibility) {
				getSource().setVisibleOfGroupRelatedItems(context,visibility);
			}
			if (!context.getSelectedElements().contains(getTarget()) && getTarget().isVisible() != visibility) {
				getTarget().setVisibleOfGroupRelatedItems(context,visibility);
			}
		} else {
			
			// hide the target port element if nothing else on it is visible
			ABElement<?> target = getTarget();
			if (target instanceof PortPrototypeElement && target.isVisible() != visibility) {
				PortPrototypeElement ppEl = (PortPrototypeElement) target;
				if (!context.getSelectedElements().contains(ppEl)) {
					//need not hide the portElement if more than one connection connects to it. 
					boolean has = false;
					for (SubElement subEl : ppEl.getDataPrototypeElementList()) {
						if (subEl.isVisible()) {
							has = true;
							break;
						}
					}
					for (RTEEventReferenceConnectorElement con : ppEl.getRteReferenceConnectionElements()) {
						if (con.isVisible()) {
							has = true;
							break;
						}
					}
					if (has == false && ppEl.isVisible()) {
						ppEl.setVisible(visibility);
						((ABDiagram) context.getDiagram()).addElementToUpdate(ppEl);
						context.invalidate(ppEl);
					}
					return;
				}
			}
		}
	}
}
