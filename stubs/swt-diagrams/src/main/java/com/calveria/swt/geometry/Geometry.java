/* Stand-in for the maker's SWT diagram library (com.calveria.swt): geometry on float[] points {x0,y0,x1,y1,...} and
 * rectangles {x1,y1,x2,y2}. Directions: 0 east, 1 south-east, 2 south, ... 7 north-east (y goes down), -1 centre. */
package com.calveria.swt.geometry;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class Geometry {
	private static final int[] DX = { 1, 1, 0, -1, -1, -1, 0, 1 };
	private static final int[] DY = { 0, 1, 1, 1, 0, -1, -1, -1 };


	public static float[] copyPoints(float[] points) {
		return points == null ? null : points.clone();
	}

	public static float[] copyPoints(float[] source, float[] destination) {
		System.arraycopy(source, 0, destination, 0, Math.min(source.length, destination.length));
		return destination;
	}

	public static int numPoints(float[] points) {
		return points.length / 2;
	}

	public static float[] getPoint(float[] points, int index) {
		return new float[] { points[2 * index], points[2 * index + 1] };
	}

	public static int xDelta(int direction) {
		return direction < 0 ? 0 : DX[direction & 7];
	}

	public static int yDelta(int direction) {
		return direction < 0 ? 0 : DY[direction & 7];
	}

	public static int oppositeDirection(int direction) {
		return direction < 0 ? direction : (direction + 4) & 7;
	}

	public static boolean isParallelTo(int direction1, int direction2) {
		return direction1 >= 0 && direction2 >= 0 && (direction1 & 3) == (direction2 & 3);
	}

	public static boolean isPerpendicularTo(int direction1, int direction2) {
		return direction1 >= 0 && direction2 >= 0 && ((direction1 - direction2) & 3) == 2;
	}

	public static void setNullRectangle(float[] r) {
		r[0] = r[1] = Float.MAX_VALUE;
		r[2] = r[3] = -Float.MAX_VALUE;
	}

	public static void setLargestRectangle(float[] r) {
		r[0] = r[1] = -Float.MAX_VALUE;
		r[2] = r[3] = Float.MAX_VALUE;
	}

	public static void expandRectangle(float[] r, float dx, float dy) {
		r[0] -= dx;
		r[1] -= dy;
		r[2] += dx;
		r[3] += dy;
	}

	public static void translatePointsBy(float[] points, float dx, float dy) {
		for (int i = 0; i + 1 < points.length; i += 2) {
			points[i] += dx;
			points[i + 1] += dy;
		}
	}

	/** Translates the points, merging their old and new bounds into impactedRect. */
	public static void translatePointsBy(float[] points, float dx, float dy, float[] impactedRect) {
		float[] r = new float[4];
		computeBoundingRectangle(points, r);
		rectangleMergeWithRectangle(impactedRect, r);
		translatePointsBy(points, dx, dy);
		computeBoundingRectangle(points, r);
		rectangleMergeWithRectangle(impactedRect, r);
	}

	/** Translates the points so that the first one lands on (x, y). */
	public static void translatePointsTo(float[] points, float x, float y) {
		translatePointsBy(points, x - points[0], y - points[1]);
	}

	public static float distanceSquared(float[] p1, float[] p2) {
		float dx = p2[0] - p1[0], dy = p2[1] - p1[1];
		return dx * dx + dy * dy;
	}

	public static boolean rectangleContainsPoint(float[] r, float x, float y) {
		return x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3];
	}

	public static boolean rectangleContainsPoint(float[] r, float[] p) {
		return rectangleContainsPoint(r, p[0], p[1]);
	}

	public static boolean rectangleContainsRectangle(float[] r, float[] inner) {
		return rectangleContainsPoint(r, inner[0], inner[1]) && rectangleContainsPoint(r, inner[2], inner[3]);
	}

	public static boolean rectangleIntersectsRectangle(float[] r1, float[] r2) {
		return r1[0] <= r2[2] && r2[0] <= r1[2] && r1[1] <= r2[3] && r2[1] <= r1[3];
	}

	public static float[] getRectangleIntersection(float[] r1, float[] r2) {
		return new float[] { Math.max(r1[0], r2[0]), Math.max(r1[1], r2[1]), Math.min(r1[2], r2[2]), Math.min(r1[3], r2[3]) };
	}

	public static void rectangleMergeWithRectangle(float[] r, float[] other) {
		if (other[0] > other[2] || other[1] > other[3]) {
			return;
		}
		r[0] = Math.min(r[0], other[0]);
		r[1] = Math.min(r[1], other[1]);
		r[2] = Math.max(r[2], other[2]);
		r[3] = Math.max(r[3], other[3]);
	}

	public static void rectangleMergeWithPoint(float[] r, float x, float y) {
		r[0] = Math.min(r[0], x);
		r[1] = Math.min(r[1], y);
		r[2] = Math.max(r[2], x);
		r[3] = Math.max(r[3], y);
	}

	public static void rectangleMergeWithPoint(float[] r, float[] p) {
		rectangleMergeWithPoint(r, p[0], p[1]);
	}

	public static void computeBoundingRectangle(float[] points, float[] r) {
		setNullRectangle(r);
		for (int i = 0; i + 1 < points.length; i += 2) {
			rectangleMergeWithPoint(r, points[i], points[i + 1]);
		}
	}

	/** The point of the rectangle in the given direction from its centre (corner, middle of a side or centre). */
	public static float[] getRectanglePoint(float[] r, int direction) {
		int dx = xDelta(direction), dy = yDelta(direction);
		return new float[] { dx < 0 ? r[0] : dx > 0 ? r[2] : (r[0] + r[2]) / 2, dy < 0 ? r[1] : dy > 0 ? r[3] : (r[1] + r[3]) / 2 };
	}

	public static float getRectanglePointX(float x1, float y1, float x2, float y2, int direction) {
		return getRectanglePoint(new float[] { x1, y1, x2, y2 }, direction)[0];
	}

	public static float getRectanglePointY(float x1, float y1, float x2, float y2, int direction) {
		return getRectanglePoint(new float[] { x1, y1, x2, y2 }, direction)[1];
	}

	/** Moves the rectangle's point of the given direction to (x, y), keeping the opposite side and a minimum size. */
	public static void moveRectanglePointTo(float[] r, float x, float y, int direction, float minWidth, float minHeight) {
		if (direction < 0) {
			translatePointsBy(r, x - (r[0] + r[2]) / 2, y - (r[1] + r[3]) / 2);
			return;
		}
		int dx = xDelta(direction), dy = yDelta(direction);
		if (dx > 0) {
			r[2] = Math.max(x, r[0] + minWidth);
		} else if (dx < 0) {
			r[0] = Math.min(x, r[2] - minWidth);
		}
		if (dy > 0) {
			r[3] = Math.max(y, r[1] + minHeight);
		} else if (dy < 0) {
			r[1] = Math.min(y, r[3] - minHeight);
		}
	}

	/** Side (0, 2, 4, 6) of the rectangle the point lies towards, seen from the rectangle's centre. */
	public static int positionOfPointRelativeToRectangle(float[] p, float[] r) {
		float hw = Math.max((r[2] - r[0]) / 2, 1e-3f), hh = Math.max((r[3] - r[1]) / 2, 1e-3f);
		float dx = (p[0] - (r[0] + r[2]) / 2) / hw, dy = (p[1] - (r[1] + r[3]) / 2) / hh;
		if (Math.abs(dx) >= Math.abs(dy)) {
			return dx >= 0 ? 0 : 4;
		}
		return dy >= 0 ? 2 : 6;
	}

	/** Main direction (0, 2, 4, 6) of (x, y) seen from (x0, y0). */
	public static int positionOfPointRelativeToPoint(float x0, float y0, float x, float y) {
		float dx = x - x0, dy = y - y0;
		if (Math.abs(dx) >= Math.abs(dy)) {
			return dx >= 0 ? 0 : 4;
		}
		return dy >= 0 ? 2 : 6;
	}

	/** Moves the point (or each point of the array) onto the nearest side of the rectangle. */
	public static void projectPointOnRectangle(float[] points, float[] r) {
		for (int i = 0; i + 1 < points.length; i += 2) {
			float x = Math.min(Math.max(points[i], r[0]), r[2]), y = Math.min(Math.max(points[i + 1], r[1]), r[3]);
			float[] d = { x - r[0], r[2] - x, y - r[1], r[3] - y };
			int side = 0;
			for (int k = 1; k < 4; k++) {
				if (d[k] < d[side]) {
					side = k;
				}
			}
			points[i] = side == 0 ? r[0] : side == 1 ? r[2] : x;
			points[i + 1] = side == 2 ? r[1] : side == 3 ? r[3] : y;
		}
	}

	public static float[] projectPointOnSegment(float x, float y, float x1, float y1, float x2, float y2) {
		float dx = x2 - x1, dy = y2 - y1, l = dx * dx + dy * dy;
		float t = l == 0 ? 0 : Math.max(0, Math.min(1, ((x - x1) * dx + (y - y1) * dy) / l));
		return new float[] { x1 + t * dx, y1 + t * dy };
	}

	public static Rectangle toSWTRectangle(float[] r) {
		return new Rectangle(Math.round(r[0]), Math.round(r[1]), Math.round(r[2] - r[0]), Math.round(r[3] - r[1]));
	}

	public static float[] fromSWTRectangle(Rectangle r) {
		return new float[] { r.x, r.y, r.x + r.width, r.y + r.height };
	}

	public static float[] fromSWTPoint(Point p) {
		return new float[] { p.x, p.y };
	}
}
