/*
 * Topology helpers that work on a project's AUTOSAR 3.x models and on connector polylines.
 * findEcuInstance and findPhysicalChannel gather all instances of the class from the project's
 * AUTOSAR 3.x resources. isNeedToReroute sets one bit for each side code reached by a polyline's
 * axis-parallel segments around a target rectangle, and returns true when all four bits are set.
 * addsegmentOnConnection inserts one bend point next to the start or end of a connector when its
 * end segment is perpendicular to the requested direction, then stores the new polyline on the
 * element.
 */
package com.calveria.autosar.diagram.topology30.utils;

import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel;
import autosar3x.util.Autosar3xResourceImpl;

import com.calveria.ab.common30.utils.AutosarUtil;
import com.calveria.autosar.diagram.topology30.element.ConnectorElement;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Polyline;

import java.util.ArrayList;
import java.util.List;

import org.artop.aal.workspace.preferences.AutosarPreferenceUtil;
import org.artop.ecl.emf.util.EcorePlatformUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

public class TopologyUtils {

	/**
	 * Only Autosar3xResourceImpl resources among those filtered for the project's release are
	 * searched. Results keep resource order, then content traversal order. The returned list is
	 * new, and empty when nothing matches.
	 */
	private <E extends EObject> List<E> getAutosarObjects(IProject prj, Class<E> cls) {
		List<E> tmp = new ArrayList<E>();
		for (Resource res : EcorePlatformUtil.getFilteredResources(prj, AutosarPreferenceUtil.getAutosarRelease(prj))) {
			if (res instanceof Autosar3xResourceImpl) {
				TreeIterator iterator = AutosarUtil.instanceIterator(res.getAllContents(), cls);
				while (iterator.hasNext()) {
					E obj = (E) iterator.next();
					tmp.add(obj);
				}
			}
		}
		return tmp;
	}

	public List<EcuInstance> findEcuInstance(IProject project) {
		return getAutosarObjects(project, EcuInstance.class);
	}

	public List<PhysicalChannel> findPhysicalChannel(IProject project) {
		return getAutosarObjects(project, PhysicalChannel.class);
	}

	/**
	 * 
	 * @param polyline
	 * @param targetRect
	 * @return true: should be rerouted to connect target element False: keep it as default
	 */
	public boolean isNeedToReroute(float[] polyline, float[] targetRect) {
		// Bit mask built over the segments: bits 1, 2, 4 and 8 are set from the side codes 0, 2, 4
		// and 6 returned for each segment's probe point, and a segment within the rectangle's span
		// sets two bits at once. Fewer than two points leave it 0.
		int direction = 0;
		for (int i = 0; i < Polyline.numPoints(polyline); i++) {
			int elementDirection;
			float[] midPoint = new float[2];
			float[] point = Polyline.getPoint(polyline, i);
			if (i < Polyline.numPoints(polyline) - 1) {
				float[] point2 = Polyline.getPoint(polyline, i + 1);
				if (point[0] == point2[0]) {
					midPoint[0] = point[0];
					if (point[0] <= targetRect[0]) {
						midPoint[1] = targetRect[1];
					} else if (point[0] >= targetRect[2]) {
						midPoint[1] = targetRect[3];
					} else {
						// A vertical segment strictly within the rectangle's x range sets bits 1
						// and 4 together. Example: with rect {0,0,10,10} and polyline (5,-5),
						// (5,5), (20,5), the vertical segment gives 5 and the horizontal one at y
						// = 5 adds 2 and 8. The total is 15, so the result is true.
						direction |= 1;
						direction |= 4;
						continue;
					}
				} else if (point[1] == point2[1]) {
					midPoint[1] = point[1];
					if (point[1] <= targetRect[1]) {
						midPoint[0] = targetRect[0];
					} else if (point[1] >= targetRect[3]) {
						midPoint[0] = targetRect[2];
					} else {
						direction |= 2;
						direction |= 8;
						continue;
					}
				} else {
					continue;
				}
				elementDirection = Geometry.positionOfPointRelativeToRectangle(midPoint, targetRect);
				if (elementDirection == 0) {
					direction |= 1;
				} else if (elementDirection == 2) {
					direction |= 2;
				} else if (elementDirection == 4) {
					direction |= 4;
				} else if (elementDirection == 6) {
					direction |= 8;
				}
			}
		}
		
		if (direction == 15) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @param start
	 *            the connection start with shape or end with shape
	 */
	public void addsegmentOnConnection(ConnectorElement connectionElement, int newDirection, EditingContext context, boolean start) {

		float[] p1 = new float[] { 0, 0 };
		float[] p2 = new float[] { 0, 0 };
		float[] points = connectionElement.getPoints();
		// judging whether the connection is vertical or horizontal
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
		// A rise under 10 between the two points counts as horizontal, so 9.9 is horizontal and 10
		// is vertical. Codes 0 and 6 are then compared with newDirection by
		// Geometry.isPerpendicularTo. points must hold at least two points.
		float val = Math.abs(p1[1] - p2[1]);

		// 10 is assumed to be error of the two location point
		if (val < 10) {
			isHorizontal = true;
		} else {
			isHorizontal = false;
		}

		int direction;
		if (isHorizontal) {
			direction = 0;
		} else {
			direction = 6;
		}

		int delta = 15;
		boolean perpendicularTo = Geometry.isPerpendicularTo(direction, newDirection);
		// When the check fails, the polyline is left unchanged.
		if (perpendicularTo) {
			// the connection points go up or down
			float[] newPoints = new float[points.length + 2];
			Geometry.copyPoints(points, newPoints);

			if (isHorizontal) {
				int j = 1;
				if (newDirection == 6) {
					j = -1;
				}
				if (start) {
					// pm1: pointer 1; pm2: pointer 2;
					float pm1 = points[0];
					float pm2 = points[1] + j * delta;
					// Shifts every point after the first one slot right and puts the bend in slot
					// 1. It then moves the old second point's y to the bend so that segment stays
					// horizontal. Example: {0,0, 100,2} with j = -1 becomes {0,0, 0,-15, 100,-15}.
					for (int i = 2; i < newPoints.length; i = i + 2) {
						float tmp1 = newPoints[i];
						float tmp2 = newPoints[i + 1];
						newPoints[i] = pm1;
						newPoints[i + 1] = pm2;
						pm1 = tmp1;
						pm2 = tmp2;
					}
					newPoints[5] = points[1] + j * delta;
				} else {
					float pm1 = points[points.length - 2];
					float pm2 = points[points.length - 1] + j * delta;
					for (int i = newPoints.length - 4; i < newPoints.length; i = i + 2) {
						float tmp1 = newPoints[i];
						float tmp2 = newPoints[i + 1];
						newPoints[i] = pm1;
						newPoints[i + 1] = pm2;
						pm1 = tmp1;
						pm2 = tmp2;
					}
					// The end variant inserts the bend before the last point and gives the
					// preceding point the same y: {0,0, 100,2} with j = 1 becomes {0,17, 100,17,
					// 100,2}.
					newPoints[newPoints.length - 5] = points[points.length - 1] + j * delta;
				}
			} else {
				int j = 1;
				if (newDirection == 4) {
					j = -1;
				}
				if (start) {
					// pm1: pointer 1; pm2: pointer 2;
					float pm1 = points[0] + j * delta;
					float pm2 = points[1];
					for (int i = 2; i < newPoints.length; i = i + 2) {
						float tmp1 = newPoints[i];
						float tmp2 = newPoints[i + 1];
						newPoints[i] = pm1;
						newPoints[i + 1] = pm2;
						pm1 = tmp1;
						pm2 = tmp2;
					}
					// Vertical case: the bend is offset by delta in x instead, and the
					// neighbouring original point takes the same x so that segment stays vertical.
					newPoints[4] = points[0] + j * delta;
				} else {
					float pm1 = points[points.length - 2] + j * delta;
					float pm2 = points[points.length - 1];
					for (int i = newPoints.length - 4; i < newPoints.length; i = i + 2) {
						float tmp1 = newPoints[i];
						float tmp2 = newPoints[i + 1];
						newPoints[i] = pm1;
						newPoints[i + 1] = pm2;
						pm1 = tmp1;
						pm2 = tmp2;
					}
					newPoints[newPoints.length - 6] = points[points.length - 2] + j * delta;
				}
			}

			connectionElement.setPolyline(newPoints);
		}
	}
}
