/* Stand-in for the maker's SWT diagram library (com.calveria.swt): drawing helpers taking float coordinates
 * (diagram coordinates when the GC carries the diagram's transformation). Alignments are Geometry directions: the
 * given point is that point of the drawn rectangle (-1: its centre). */
package com.calveria.swt.graphics;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import com.calveria.swt.geometry.Geometry;

public final class DrawingKit {
	public static final float[] workRectangle1 = new float[4];
	public static final float[] workRectangle2 = new float[4];

	/** One line of a formatted paragraph. */
	public static class TextLine {
		public final String text;
		public final int width, height;

		public TextLine(String text, int width, int height) {
			this.text = text;
			this.width = width;
			this.height = height;
		}
	}

	private DrawingKit() {
	}

	private static int r(float f) {
		return Math.round(f);
	}

	/** Top-left corner of a width x height box whose point of the given alignment is (x, y). */
	private static float[] alignedCorner(float x, float y, float width, float height, int alignment) {
		return new float[] { x - width * (Geometry.xDelta(alignment) + 1) / 2, y - height * (Geometry.yDelta(alignment) + 1) / 2 };
	}

	public static void drawRectangle(GC gc, float[] r, boolean outlineOnly) {
		if (!outlineOnly) {
			gc.fillRectangle(r(r[0]), r(r[1]), r(r[2] - r[0]), r(r[3] - r[1]));
		}
		gc.drawRectangle(r(r[0]), r(r[1]), r(r[2] - r[0]), r(r[3] - r[1]));
	}

	public static void drawRoundRectangle(GC gc, float[] r, float arcWidth, float arcHeight, boolean outlineOnly) {
		if (!outlineOnly) {
			gc.fillRoundRectangle(r(r[0]), r(r[1]), r(r[2] - r[0]), r(r[3] - r[1]), r(arcWidth), r(arcHeight));
		}
		gc.drawRoundRectangle(r(r[0]), r(r[1]), r(r[2] - r[0]), r(r[3] - r[1]), r(arcWidth), r(arcHeight));
	}

	/** A triangle inscribed in the rectangle, pointing in the given direction (0, 2, 4 or 6). */
	public static void drawTriangle(GC gc, float[] r, int direction, boolean outlineOnly) {
		float[] tip = Geometry.getRectanglePoint(r, direction);
		float[] a = Geometry.getRectanglePoint(r, Geometry.oppositeDirection((direction + 1) & 7));
		float[] b = Geometry.getRectanglePoint(r, Geometry.oppositeDirection((direction + 7) & 7));
		int[] points = { r(tip[0]), r(tip[1]), r(a[0]), r(a[1]), r(b[0]), r(b[1]) };
		if (!outlineOnly) {
			gc.fillPolygon(points);
		}
		gc.drawPolygon(points);
	}

	public static void displayPolyline(GC gc, float[] polyline) {
		int[] points = new int[polyline.length];
		for (int i = 0; i < points.length; i++) {
			points[i] = r(polyline[i]);
		}
		gc.drawPolyline(points);
	}

	/** Draws the polyline with its corners rounded by the given radius. */
	public static void displayRoundedConnection(GC gc, float[] polyline, float radius) {
		int n = Geometry.numPoints(polyline);
		float sx = polyline[0], sy = polyline[1];
		for (int i = 1; i < n - 1; i++) {
			float cx = polyline[2 * i], cy = polyline[2 * i + 1];
			float[] in = towards(cx, cy, polyline[2 * i - 2], polyline[2 * i - 1], radius);
			float[] out = towards(cx, cy, polyline[2 * i + 2], polyline[2 * i + 3], radius);
			gc.drawLine(r(sx), r(sy), r(in[0]), r(in[1]));
			gc.drawLine(r(in[0]), r(in[1]), r(out[0]), r(out[1]));
			sx = out[0];
			sy = out[1];
		}
		if (n > 1) {
			gc.drawLine(r(sx), r(sy), r(polyline[2 * n - 2]), r(polyline[2 * n - 1]));
		}
	}

	private static float[] towards(float x, float y, float tx, float ty, float distance) {
		float dx = tx - x, dy = ty - y, l = (float) Math.sqrt(dx * dx + dy * dy);
		float d = Math.min(distance, l / 2);
		return l == 0 ? new float[] { x, y } : new float[] { x + dx * d / l, y + dy * d / l };
	}

	public static void drawImageAligned(GC gc, Image image, float x, float y, int alignment) {
		drawImageAligned(gc, image, x, y, alignment, 1, 1);
	}

	public static void drawImageAligned(GC gc, Image image, float x, float y, int alignment, float scaleX, float scaleY) {
		if (image == null) {
			return;
		}
		Rectangle b = image.getBounds();
		float w = b.width * scaleX, h = b.height * scaleY;
		float[] c = alignedCorner(x, y, w, h, alignment);
		gc.drawImage(image, 0, 0, b.width, b.height, r(c[0]), r(c[1]), Math.max(1, r(w)), Math.max(1, r(h)));
	}

	public static void getStringAlignedRectangle(GC gc, String text, float x, float y, int alignment, float[] result) {
		Point size = gc.textExtent(text == null ? "" : text);
		float[] c = alignedCorner(x, y, size.x, size.y, alignment);
		result[0] = c[0];
		result[1] = c[1];
		result[2] = c[0] + size.x;
		result[3] = c[1] + size.y;
	}

	public static void drawStringAligned(GC gc, String text, float x, float y, int alignment) {
		if (text != null) {
			float[] rect = new float[4];
			getStringAlignedRectangle(gc, text, x, y, alignment, rect);
			gc.drawText(text, r(rect[0]), r(rect[1]), true);
		}
	}

	/** Draws the text rotated by angle degrees (clockwise) around (x, y). */
	public static void drawStringRotatedAligned(GC gc, String text, float x, float y, float angle, int alignment) {
		float[] old = new float[6];
		gc.getTransform(old);
		double a = Math.toRadians(angle);
		float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
		float[] rot = { cos, sin, -sin, cos, x, y };
		gc.setTransform(new float[] { old[0] * rot[0] + old[2] * rot[1], old[1] * rot[0] + old[3] * rot[1],
				old[0] * rot[2] + old[2] * rot[3], old[1] * rot[2] + old[3] * rot[3], old[0] * x + old[2] * y + old[4],
				old[1] * x + old[3] * y + old[5] });
		drawStringAligned(gc, text, 0, 0, alignment);
		gc.setTransform(old);
	}

	/** Draws the lines one under the other; (x, y) is the paragraph's point of the given alignment. */
	public static void drawParagraph(GC gc, List<TextLine> paragraph, float x, float y, int alignment, float lineHeight,
			boolean transparent) {
		float width = 0;
		for (TextLine line : paragraph) {
			width = Math.max(width, line.width);
		}
		float[] c = alignedCorner(x, y, width, lineHeight * paragraph.size(), alignment);
		float top = c[1];
		for (TextLine line : paragraph) {
			float lx = c[0] + (width - line.width) * (Geometry.xDelta(alignment) + 1) / 2;
			gc.drawText(line.text, r(lx), r(top), transparent);
			top += lineHeight;
		}
	}
}
