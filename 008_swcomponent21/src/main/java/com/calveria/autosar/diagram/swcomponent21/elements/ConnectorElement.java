package com.calveria.autosar.diagram.swcomponent21.elements;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;

import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.ConnectorPointHighlight;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.swcomponent21.editors.ComponentTypeDiagram21;
import com.calveria.autosar.diagram.swcomponent21.utils.PreferenceValueUtils;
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

import java.util.Arrays;
import java.util.List;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class ConnectorElement extends ABElement<SConnector> implements Element {
	private float[] polyline;
	private float[] savedPolyline;
	private PortPrototypeElement source;
	private PortInterfaceElement target;

	private boolean moving = false;

	private RGB foreGrColor = null;

	public ConnectorElement(PortPrototypeElement src, PortInterfaceElement dst) {
		source = src;
		target = dst;
	}

	@Override
	public Identifiable getModel() {
		return source.getModel();
	}

	@Override
	public Identifiable getModel2() {
		return target.getModel();
	}

	@Override
	public float[] getPoints() {
		return getPolyline();
	}

	public void savePolyline() {
		if (polyline == null) {
			savedPolyline = null;
		} else {
			if (savedPolyline == null || savedPolyline.length != polyline.length) {
				savedPolyline = new float[polyline.length];
			}
			System.arraycopy(polyline, 0, savedPolyline, 0, polyline.length);
		}

	}

	public void restoreSavedPolyline() {
		if (savedPolyline != null) {
			if (polyline == null || savedPolyline.length != polyline.length) {
				polyline = new float[savedPolyline.length];
			}
			System.arraycopy(savedPolyline, 0, polyline, 0, savedPolyline.length);
		}
	}

	@Override
	public void getBounds(float[] boundingRectangle, DisplayingContext context) {
		Geometry.computeBoundingRectangle(getPolyline(), boundingRectangle);
		Geometry.expandRectangle(boundingRectangle, 2.0f, 2.0f);
	}

	@Override
	public List<Action> getActions(EditingContext context) {
		List<Action> actions = super.getActions(context);
		return actions;
	}

	public void routeConnection(EditingContext context) {
		int offset = 30;
		float[] sourcePoint = getSource().getConnectionPoint();
		float[] targetPoint = Polyline.getPoint(getPolyline(), (getPolyline().length / 2) - 1);

		polyline = Manhattan.routeFor2Rects(sourcePoint, source.getConstraintRectangle(), offset, targetPoint,
				target.getRectangle(), offset);
		context.invalidate(this);
		((ABDiagram) context.getDiagram()).addElementToUpdate(this);
	}

	public PortPrototypeElement getSource() {
		return source;
	}

	public PortInterfaceElement getTarget() {
		return target;
	}

	public RGB getForeGrColor() {
		if (foreGrColor == null) {
			foreGrColor = PreferenceValueUtils.eINSTANCE.getForeGrColor(this);
		}
		return foreGrColor;
	}

	public void setForeGrColor(RGB foreGrColor) {
		this.foreGrColor = foreGrColor;
	}

	public void display(GC gc, DisplayingContext context) {

		if (isVisible() && getTarget() != null) {
			// get the current foreground color
			Color oldColor = gc.getForeground();

			// while moving, show the saved polyline with a dashed line
			if (moving && context.getSelectedElements().size() == 1) {
				gc.setForeground(context.getResources().getSystemColor(3));
				gc.setLineStyle(2);
				DrawingKit.displayRoundedConnection(gc, savedPolyline, 5);
				gc.setLineStyle(1);
			}

			Color foregroundcolor = context.getResources().getColor(getForeGrColor());
			gc.setForeground(foregroundcolor);
			DrawingKit.displayRoundedConnection(gc, polyline, 5);
			// set the previous foreground color
			gc.setForeground(oldColor);

			// display a ball (arc) at the end of the connector
			float[] lastPoint = Polyline.getPoint(getPolyline(), (getPolyline().length / 2) - 1);
			Color oldBackgroundColor = gc.getBackground();
			gc.setBackground(foregroundcolor);
			int radius = 8;
			gc.fillArc(Math.round(lastPoint[0] - (radius / 2.0f)), Math.round(lastPoint[1] - (radius / 2.0f)), radius,
					radius, 0, 360);
			gc.setBackground(oldBackgroundColor);
		}
	}

	public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context) {
		if (isVisible()) {
			return Polyline.intersectsRectangle(getPolyline(), detectionRectangle);
		}
		return false;
	}

	public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
		if (!isVisible()) {
			return;
		}
		ABSimpleHandle.createPolylineHandles(this, getPolyline(), false, true, result);
		result.add(new ABSimpleHandle(this, 101,
				(getPolyline().length / 2 - 1),
				polyline[polyline.length - 2], 
				polyline[polyline.length - 1]));
		result.add(new ConnectorPointHighlight(source.getRectangle(), context.getResources().handleColor.getRGB(), 4, 4));
		result.add(new ConnectorPointHighlight(target.getRectangle(), context.getResources().handleColor.getRGB(), 4, 0));
	}

	public void move(Handle handle, float[] point, int step, EditingContext context) {
		// flag a move in progress (step -1 ends it)
		moving = step != -1;
		
		if (step == 1)
			savePolyline();

		if (handle == null) {
			return;
		}

		int numPoint = Polyline.numPoints(getPolyline());
		int lastPointIndex = numPoint - 1;
		context.applyHalfGrid(point);
		if (handle.getType() == 101) {
			context.invalidate(this);
			if (handle.getIndex() == lastPointIndex) {
					
				Geometry.projectPointOnRectangle(point, getTarget().getRectangle());
				
				// move only the last point of the polyline
				moveEndPoint(handle, point, context);

			} else {
				// move an intermediate point
				Manhattan.movePointTo(getPolyline(), point, handle.getIndex());

				// keep the end points on the source port and on the target rectangle
				float[] sourcePoint = getSource().getConnectionPoint();
				float[] targetPoint = Polyline.getPoint(getPolyline(), lastPointIndex);

				Geometry.projectPointOnRectangle(targetPoint, getTarget().getRectangle());

				// move the end points to their new position
				Manhattan.movePointTo(getPolyline(), sourcePoint, 0);
				Manhattan.movePointTo(getPolyline(), targetPoint, lastPointIndex);
			}

			if (step == -1)
				setPolyline(Manhattan.discardSmallSegments(getPoints(), 10f));

			// force repaint
			context.invalidate(this);
		}

		if (handle.getType() == 200) {
			setPolyline(Manhattan.createPointPairOnSegment(getPolyline(), handle.getIndex()));
			// move first handle position to tail
			if (handle.getIndex() == 0) {
				handle.setIndex(2);
			} else {
				handle.setIndex(handle.getIndex() + 1);
			}
			handle.setType(101);
		}
		return;
	}

	/**
	 * This method moves the end point of polyline. Polyline may be changed to
	 * keep the connection routing.
	 * 
	 * @param handle
	 *            polyline handle (that contains the point to move)
	 * @param point
	 *            new position of the end point (but it isn't its real position
	 *            because we force the shape to be alignement of its clip
	 *            rectangle)
	 * @param context
	 *            (diagram, graphic context and so on)
	 */
	
	protected void moveEndPoint(Handle handle, float[] point, EditingContext context) {
		if (!(context.getDiagram() instanceof ComponentTypeDiagram21))
			return;
		ComponentTypeDiagram21 diagram = (ComponentTypeDiagram21) context.getDiagram();
		// even if all, point parameter is invariant, it hasn't the same position
		// as polyline end point because it is valid only if it lies on the
		// target rectangle
		int point_index = handle.getIndex();
		float[] changePoint = Polyline.getPoint(getPolyline(), point_index);
		int numPoints = Polyline.numPoints(getPolyline());

		boolean start = false;

		float[] bound = getTarget().getPoints();
		float[] otherPoint = Polyline.getPoint(getPolyline(), 0);

		// get position of changePoint prior to updating it
		int directionPortElementOld = Geometry.positionOfPointRelativeToRectangle(changePoint, bound);
		context.invalidate(this);

		// project the input on target rectangle
		changePoint[0] = point[0];
		changePoint[1] = point[1];
		Geometry.projectPointOnRectangle(changePoint, bound);

		float[] impactedRect = new float[4];
		Geometry.setNullRectangle(impactedRect);

		// minimum exit is set to 20
		setPolyline(diagram.adjustOneEnd(getPolyline(), changePoint, bound, 20f, start, impactedRect));

		// get position of changePoint after updating it
		int directionPortElementNew = Geometry.positionOfPointRelativeToRectangle(changePoint, bound);

		// add 1 segment if the delta position is different
		if (directionPortElementNew != directionPortElementOld) {
			addsegmentOnConnection(this, directionPortElementNew, context, start);
			// simplified the connexion if a link can be made directly (if a
			// segment is "too short")
			setPolyline(Manhattan.discardSmallSegments(getPolyline(), 10f));
			if (handle.getIndex() != 0) {
				handle.setIndex(Polyline.numPoints(polyline) - 1);
			}
		}

		// Optimisation of the polyline : if the polyline has 4 segments and a
		// positive surface, may be it could be possible to simplify it
		numPoints = Polyline.numPoints(getPolyline());

		if (numPoints >= 5) {
			boolean optimize = false;
			float[] p1, p2, p3;

			if (start) {
				p1 = new float[] { polyline[0], polyline[1] };
				p2 = new float[] { polyline[6], polyline[7] };
				p3 = new float[] { polyline[8], polyline[9] };
			} else {
				int tmp = (numPoints - 1) * 2;
				p1 = new float[] { polyline[tmp], polyline[tmp + 1] };
				p2 = new float[] { polyline[tmp - 6], polyline[tmp - 5] };
				p3 = new float[] { polyline[tmp - 8], polyline[tmp - 7] };

			}

			// tentative to optimize the 4 pts link into a 2 pts link
			if (directionPortElementNew == 2 || directionPortElementNew == 6) {
				// we verify if p1 lies between p2 and p3
				if ((p1[0] - p2[0]) * (p1[0] - p3[0]) < 0) {
					optimize = true;
				}
			} else {
				if ((p1[1] - p2[1]) * (p1[1] - p3[1]) < 0) {
					optimize = true;
				}
			}

			if (optimize) {
				setPolyline(Manhattan.routeFor2Rects(new float[] { polyline[0], polyline[1] },
						source.getConstraintRectangle(), 30, new float[] { polyline[(numPoints - 1) * 2],
								polyline[(numPoints - 1) * 2 + 1] }, getTarget().getPoints(), 30));
				if (handle.getIndex() != 0) {
					handle.setIndex(Polyline.numPoints(polyline) - 1);
				}
			}
		} else {
			float[] newPoint = Polyline.getPoint(getPolyline(), start ? numPoints - 1 : 0);
			if (!(otherPoint[0] == newPoint[0] && otherPoint[1] == newPoint[1])) {
				setPolyline(Manhattan.routeFor2Rects(start ? changePoint : otherPoint, getSource().getRectangle(), 30,
						start ? otherPoint : changePoint, getTarget().getRectangle(), 30));
				if (handle.getIndex() != 0) {
					handle.setIndex(Polyline.numPoints(polyline) - 1);
				}
			}
		}

		context.invalidate(this);

	}

	/**
	 * A method that adds a connection of 1 or 2 segments when a port move while we have only 2 points in the
	 * polyline
	 * @param connectionElement the connector itself
	 * @param newDirection the target rectangle direction 
	 * @param context 
	 * @param start 
	 */
	protected void addsegmentOnConnection(ConnectorElement connectionElement, int newDirection, EditingContext context, boolean start) {
		float[] p1 = {0,0}, p2 = {0,0};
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

		// we modify the first or the last segment
		// (not very smart but it's a beginning).
		boolean isHorizontal = false;
		if (Math.abs(p1[1]-p2[1]) < 10f) {
			isHorizontal = true;
		}

		int direction;
		if (isHorizontal) { // On autorise de légers écarts
			direction = 0;
		} else {
			direction = 6;
		}
		// distance d'écartement
		int delta = 30;

		boolean perpendicularTo = Geometry.isPerpendicularTo(direction, newDirection);
		if (perpendicularTo) {

			float[] fs = new float[points.length+2];
			Geometry.copyPoints(points, fs);
			
			float pm1, pm2,pM1,pM2;
			if (isHorizontal) {
				
				int j = 1;
				if (newDirection == 6) {
					 j =  -1;
				}
				if (start) {
					pm1 =points[0];
					pm2 =points[1]+j*delta;
					
					for (int i = 2 ; i <fs.length;i+=2) {
						pM1 =fs[i];
						pM2 =fs[i+1];
						fs[i] = pm1;
						fs[i+1] = pm2;
						pm1 = pM1;
						pm2 = pM2;
					}
					fs[5] = points[1]+j*delta;

				}else {
					
					pm1 =points[points.length-2];
					pm2 =points[points.length-1]+j*delta;
					
					for (int i = fs.length-4 ; i <fs.length;i+=2) {
						pM1 =fs[i];
						pM2 =fs[i+1];
						fs[i] = pm1;
						fs[i+1] = pm2;
						pm1 = pM1;
						pm2 = pM2;
					}
					
					fs[fs.length-5] = points[points.length-1]+j*delta;

				}

			} else {

				int j = 1;
				if (newDirection == 4) {
					 j =  -1;
				}
				if (start) {
					pm1 =points[0]+j*delta;
					pm2 =points[1];
					
					for (int i = 2 ; i <fs.length;i+=2) {
						pM1 =fs[i];
						pM2 =fs[i+1];
						fs[i] = pm1;
						fs[i+1] = pm2;
						pm1 = pM1;
						pm2 = pM2;
					}
					fs[4] = points[0]+j*delta;
				}else {
					pm1 =points[points.length-2]+j*delta;
					pm2 =points[points.length-1];
					
					for (int i = fs.length-4 ; i <fs.length;i+=2) {
						pM1 =fs[i];
						pM2 =fs[i+1];
						fs[i] = pm1;
						fs[i+1] = pm2;
						pm1 = pM1;
						pm2 = pM2;
					}
					
					fs[fs.length-6] = points[points.length-2]+j*delta;

				}
			} 
			connectionElement.setPolyline(fs);
		}
	}

	public void setPolyline(float[] polyline) {
		this.polyline = polyline;
	}

	public float[] getPolyline() {
		return polyline;
	}

	public boolean toolTipRequest(float[] point, EditingContext context) {
		return false;
	}

	public float[] getReferencePoint() {
		int n = Geometry.numPoints(polyline);
		return Geometry.getPoint(polyline, (n - 1) / 2);
	}

	@Override
	public SConnector createEmptySElement() {
		return DiagramFactory.eINSTANCE.createSConnector();
	}

	public List<String> getModelDescription() {
		return Arrays.asList(new String[] { AutosarURIFactory.getAbsoluteQualifiedName(source.getModel()), AutosarURIFactory.getAbsoluteQualifiedName(target.getModel()) });
	}

	@Override
	public void refreshDisplay(SConnector element) {
		polyline = Utils.readPosition(element.getLocation());
		this.visible = element.isVisible();
	}

	@Override
	public void updateAdminData(SConnector element) {
		element.setLocation(Utils.writePosition(polyline));
		element.setVisible(visible);
	}
	
	@Override
	public void setVisibleOfGroupRelatedItems(EditingContext context, boolean isVisible){
		super.setVisibleOfGroupRelatedItems(context, isVisible);
		if (!context.getSelectedElements().contains(getTarget()) && getTarget().isVisible() != isVisible ){
			if(isVisible){
				getTarget().setVisibleOfGroupRelatedItems(context, isVisible);
			}else{
				getTarget().setVisibleOfGroupRelatedItems(context, isVisible);
			}
			
		}
		
		/* un objet whole/composanf ne peut etre affiché sans que ses colleagues ne le soient*/
		if (isVisible && !context.getSelectedElements().contains(getSource()) && getSource().isVisible() != isVisible ){					
			getSource().setVisibleOfGroupRelatedItems(context, isVisible);
		}
	}

}
