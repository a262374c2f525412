/* Stand-in for the maker's SWT diagram library (com.calveria.swt): connectors routed with horizontal and vertical
 * segments only (polylines {x0,y0,x1,y1,...}); the end points stay where the callers put them. */
package com.calveria.swt.geometry;

import java.util.ArrayList;
import java.util.List;

public final class Manhattan {
	private Manhattan() {
	}

	public static int numPoints(float[] polyline) {
		return polyline.length / 2;
	}

	public static float[] getPoint(float[] polyline, int index) {
		return Geometry.getPoint(polyline, index);
	}

	/** Direction (0, 2, 4, 6) of segment {@code s}; a null segment is taken perpendicular to its neighbour. */
	public static int segmentDirection(float[] polyline, int s) {
		int n = numPoints(polyline);
		float dx = polyline[2 * s + 2] - polyline[2 * s], dy = polyline[2 * s + 3] - polyline[2 * s + 1];
		if (dx == 0 && dy == 0) {
			int t = s + 1 < n - 1 && !isNull(polyline, s + 1) ? s + 1 : s > 0 && !isNull(polyline, s - 1) ? s - 1 : -1;
			return t < 0 ? 0 : (segmentDirection(polyline, t) + 2) & 7;
		}
		return Geometry.positionOfPointRelativeToPoint(0, 0, dx, dy);
	}

	private static boolean isNull(float[] p, int s) {
		return p[2 * s] == p[2 * s + 2] && p[2 * s + 1] == p[2 * s + 3];
	}

	public static void movePointTo(float[] polyline, float[] point, int index) {
		movePointTo(polyline, point[0], point[1], index, null);
	}

	public static void movePointTo(float[] polyline, float[] point, int index, float[] impactedRect) {
		movePointTo(polyline, point[0], point[1], index, impactedRect);
	}

	public static void movePointTo(float[] polyline, float x, float y, int index) {
		movePointTo(polyline, x, y, index, null);
	}

	/**
	 * Moves point {@code index} to (x, y); its inner neighbours follow so that the segments stay horizontal or
	 * vertical. The bounds of the changed points are merged into impactedRect (when given).
	 */
	public static void movePointTo(float[] polyline, float x, float y, int index, float[] impactedRect) {
		int n = numPoints(polyline);
		boolean prevHorizontal = index > 0 && Geometry.isParallelTo(segmentDirection(polyline, index - 1), 0);
		boolean nextHorizontal = index < n - 1 && Geometry.isParallelTo(segmentDirection(polyline, index), 0);
		merge(polyline, index - 1, index + 1, impactedRect);
		polyline[2 * index] = x;
		polyline[2 * index + 1] = y;
		if (index > 1) {
			polyline[2 * (index - 1) + (prevHorizontal ? 1 : 0)] = prevHorizontal ? y : x;
		}
		if (index < n - 2) {
			polyline[2 * (index + 1) + (nextHorizontal ? 1 : 0)] = nextHorizontal ? y : x;
		}
		merge(polyline, index - 1, index + 1, impactedRect);
	}

	private static void merge(float[] polyline, int from, int to, float[] impactedRect) {
		if (impactedRect != null) {
			for (int i = Math.max(0, from); i <= Math.min(numPoints(polyline) - 1, to); i++) {
				Geometry.rectangleMergeWithPoint(impactedRect, polyline[2 * i], polyline[2 * i + 1]);
			}
		}
	}

	/** Splits segment {@code s} in its middle by two new points, so that a new segment can be dragged out. */
	public static float[] createPointPairOnSegment(float[] polyline, int s) {
		float mx = (polyline[2 * s] + polyline[2 * s + 2]) / 2, my = (polyline[2 * s + 1] + polyline[2 * s + 3]) / 2;
		float[] result = new float[polyline.length + 4];
		System.arraycopy(polyline, 0, result, 0, 2 * s + 2);
		result[2 * s + 2] = result[2 * s + 4] = mx;
		result[2 * s + 3] = result[2 * s + 5] = my;
		System.arraycopy(polyline, 2 * s + 2, result, 2 * s + 6, polyline.length - 2 * s - 2);
		return result;
	}

	/** Doubles the first (start) or last end point, giving a null end segment perpendicular to the former one. */
	public static float[] addEndSegment(float[] polyline, boolean start) {
		float[] result = new float[polyline.length + 2];
		System.arraycopy(polyline, 0, result, start ? 2 : 0, polyline.length);
		int from = start ? 2 : polyline.length - 2, to = start ? 0 : polyline.length;
		result[to] = result[from];
		result[to + 1] = result[from + 1];
		return result;
	}

	/**
	 * Moves one end of the polyline to {@code point} on the side of {@code rectangle}, so that the connector leaves
	 * that side perpendicularly for at least {@code offset}.
	 */
	public static float[] adjustOneEnd(float[] polyline, float[] point, float[] rectangle, float offset, boolean start,
			float[] impactedRect) {
		int n = numPoints(polyline);
		int i1 = start ? 0 : n - 1, i2 = i1 + (start ? 1 : -1);
		if (Geometry.distanceSquared(point, getPoint(polyline, i1)) <= 0.0001f) {
			return polyline;
		}
		int side = Geometry.positionOfPointRelativeToRectangle(point, rectangle);
		int segDir = segmentDirection(polyline, start ? 0 : n - 2);
		float ux = Geometry.xDelta(side), uy = Geometry.yDelta(side);
		if (!Geometry.isParallelTo(side, segDir) || n < 3) { // from the old end out to the offset, then in to the point
			float[] e = getPoint(polyline, i1), a = { point[0] + ux * offset, point[1] + uy * offset };
			float[] c = Geometry.isParallelTo(side, 0) ? new float[] { a[0], e[1] } : new float[] { e[0], a[1] };
			float[] end = start ? new float[] { point[0], point[1], a[0], a[1], c[0], c[1] } : new float[] { c[0], c[1], a[0], a[1], point[0], point[1] };
			float[] result = new float[polyline.length + 6];
			System.arraycopy(polyline, 0, result, start ? 6 : 0, polyline.length);
			System.arraycopy(end, 0, result, start ? 0 : polyline.length, 6);
			merge(result, start ? 0 : n - 1, start ? 3 : n + 2, impactedRect);
			return simplify(result);
		}
		movePointTo(polyline, point[0], point[1], i1, impactedRect);
		float[] p2 = getPoint(polyline, i2);
		if (ux * (p2[0] - point[0]) + uy * (p2[1] - point[1]) < offset) {
			movePointTo(polyline, point[0] + ux * offset, point[1] + uy * offset, i2, impactedRect);
		}
		return polyline;
	}

	/** A right-angled route from p1 (on the side of r1) to p2 (on the side of r2), leaving each side by its margin. */
	public static float[] routeFor2Rects(float[] p1, float[] r1, float margin1, float[] p2, float[] r2, float margin2) {
		int d1 = Geometry.positionOfPointRelativeToRectangle(p1, r1), d2 = Geometry.positionOfPointRelativeToRectangle(p2, r2);
		float ax = p1[0] + margin1 * Geometry.xDelta(d1), ay = p1[1] + margin1 * Geometry.yDelta(d1);
		float bx = p2[0] + margin2 * Geometry.xDelta(d2), by = p2[1] + margin2 * Geometry.yDelta(d2);
		boolean h1 = Geometry.isParallelTo(d1, 0), h2 = Geometry.isParallelTo(d2, 0);
		List<Float> points = new ArrayList<>(List.of(p1[0], p1[1], ax, ay));
		if (h1 && h2) {
			float mx = (ax + bx) / 2;
			points.addAll(List.of(mx, ay, mx, by));
		} else if (!h1 && !h2) {
			float my = (ay + by) / 2;
			points.addAll(List.of(ax, my, bx, my));
		} else if (h1) {
			points.addAll(List.of(bx, ay));
		} else {
			points.addAll(List.of(ax, by));
		}
		points.addAll(List.of(bx, by, p2[0], p2[1]));
		float[] result = new float[points.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = points.get(i);
		}
		return simplify(result);
	}

	public static float[] discardSmallSegments(float[] polyline, float minLength) {
		return discardSmallSegments(polyline, minLength, null);
	}

	/** Removes the inner segments shorter than minLength, shifting their neighbours so that the route stays square. */
	public static float[] discardSmallSegments(float[] polyline, float minLength, float[] impactedRect) {
		float[] p = simplify(polyline);
		for (int s = 1; s < numPoints(p) - 2; s++) {
			float dx = p[2 * s + 2] - p[2 * s], dy = p[2 * s + 3] - p[2 * s + 1];
			if (dx * dx + dy * dy >= minLength * minLength) {
				continue;
			}
			merge(p, s - 1, s + 2, impactedRect);
			if (s + 2 < numPoints(p) - 1) { // pull the following pair back onto point s
				for (int i = s + 1; i <= s + 2; i++) {
					p[2 * i] -= dx;
					p[2 * i + 1] -= dy;
				}
			} else if (s - 1 > 0) { // push the preceding pair onto point s + 1
				for (int i = s - 1; i <= s; i++) {
					p[2 * i] += dx;
					p[2 * i + 1] += dy;
				}
			} else {
				continue;
			}
			merge(p, s - 1, s + 2, impactedRect);
			p = simplify(p);
			s = 0;
		}
		return p;
	}

	/** Drops repeated points and inner points lying on a straight line. */
	private static float[] simplify(float[] polyline) {
		List<float[]> points = new ArrayList<>();
		int n = numPoints(polyline);
		for (int i = 0; i < n; i++) {
			float[] q = getPoint(polyline, i);
			int k = points.size();
			if (k > 0 && Geometry.distanceSquared(points.get(k - 1), q) == 0 && i < n - 1) {
				continue;
			}
			if (k > 1) {
				float[] a = points.get(k - 2), b = points.get(k - 1);
				if ((a[0] == b[0] && b[0] == q[0]) || (a[1] == b[1] && b[1] == q[1])) {
					points.remove(k - 1);
				}
			}
			points.add(q);
		}
		float[] result = new float[points.size() * 2];
		for (int i = 0; i < points.size(); i++) {
			result[2 * i] = points.get(i)[0];
			result[2 * i + 1] = points.get(i)[1];
		}
		return result;
	}
}
