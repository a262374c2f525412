/* Stand-in for the maker's SWT diagram library (com.calveria.swt): helpers on polylines {x0,y0,x1,y1,...}. */
package com.calveria.swt.geometry;

public final class Polyline {
	private Polyline() {
	}

	public static int numPoints(float[] polyline) {
		return polyline.length / 2;
	}

	public static float[] getPoint(float[] polyline, int index) {
		return Geometry.getPoint(polyline, index);
	}

	public static boolean intersectsRectangle(float[] polyline, float[] r) {
		if (polyline == null) {
			return false;
		}
		for (int i = 0; i + 3 < polyline.length; i += 2) {
			if (segmentIntersectsRectangle(polyline[i], polyline[i + 1], polyline[i + 2], polyline[i + 3], r)) {
				return true;
			}
		}
		return polyline.length == 2 && Geometry.rectangleContainsPoint(r, polyline[0], polyline[1]);
	}

	private static boolean segmentIntersectsRectangle(float x1, float y1, float x2, float y2, float[] r) {
		// Liang-Barsky clipping of the segment against the rectangle
		float t0 = 0, t1 = 1, dx = x2 - x1, dy = y2 - y1;
		float[] p = { -dx, dx, -dy, dy }, q = { x1 - r[0], r[2] - x1, y1 - r[1], r[3] - y1 };
		for (int i = 0; i < 4; i++) {
			if (p[i] == 0) {
				if (q[i] < 0) {
					return false;
				}
			} else {
				float t = q[i] / p[i];
				if (p[i] < 0) {
					t0 = Math.max(t0, t);
				} else {
					t1 = Math.min(t1, t);
				}
			}
		}
		return t0 <= t1;
	}

	/** Moves the point onto the nearest point of the polyline and returns the index of that segment. */
	public static int projectPointOnPolyline(float[] point, float[] polyline) {
		int best = -1;
		float bestDistance = Float.MAX_VALUE;
		float[] bestPoint = point.clone();
		for (int i = 0; i + 3 < polyline.length; i += 2) {
			float[] p = Geometry.projectPointOnSegment(point[0], point[1], polyline[i], polyline[i + 1], polyline[i + 2],
					polyline[i + 3]);
			float d = Geometry.distanceSquared(p, point);
			if (d < bestDistance) {
				bestDistance = d;
				best = i / 2;
				bestPoint = p;
			}
		}
		point[0] = bestPoint[0];
		point[1] = bestPoint[1];
		return best;
	}
}
