/* Stand-in for the maker's SWT diagram library (com.calveria.swt): GC over an SWT GC (screen, printer or image). */
package com.calveria.swt.graphics;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.Transform;

import com.calveria.swt.geometry.Transformation;

public class SWTGC implements GC {
	private final org.eclipse.swt.graphics.GC gc;
	private final float[] matrix = { 1, 0, 0, 1, 0, 0 };
	/** Device bounds of the clip set through this GC, null when none is. */
	private float[] clip;

	public SWTGC(org.eclipse.swt.graphics.GC gc) {
		this.gc = gc;
	}

	/** A GC of its own on the drawable. */
	public SWTGC(Drawable drawable) {
		this(new org.eclipse.swt.graphics.GC(drawable));
	}

	public org.eclipse.swt.graphics.GC getSWTGC() {
		return gc;
	}

	public Device getDevice() {
		return gc.getDevice();
	}

	public void setForeground(Color color) {
		// SWT's own GC.setForeground throws IllegalArgumentException on null; here a null colour
		// keeps the current one, as setBackground does below.
		if (color != null) {
			gc.setForeground(color);
		}
	}

	public Color getForeground() {
		return gc.getForeground();
	}

	public void setBackground(Color color) {
		if (color != null) {
			gc.setBackground(color);
		}
	}

	public Color getBackground() {
		return gc.getBackground();
	}

	public void setFont(Font font) {
		gc.setFont(font);
	}

	public Font getFont() {
		return gc.getFont();
	}

	public FontMetrics getFontMetrics() {
		return gc.getFontMetrics();
	}

	public void setLineWidth(int width) {
		gc.setLineWidth(width);
	}

	public int getLineWidth() {
		return gc.getLineWidth();
	}

	public void setLineStyle(int style) {
		gc.setLineStyle(style);
	}

	public int getLineStyle() {
		return gc.getLineStyle();
	}

	public void setLineDash(int[] dashes) {
		gc.setLineDash(dashes);
	}

	public void setAlpha(int alpha) {
		gc.setAlpha(alpha);
	}

	public void setAntialias(int antialias) {
		gc.setAntialias(antialias);
	}

	public void setClipping(Rectangle rectangle) {
		gc.setClipping(rectangle);
		clip = rectangle == null ? null
				: new float[] { rectangle.x, rectangle.y, rectangle.x + rectangle.width, rectangle.y + rectangle.height };
		if (clip != null) {
			Transformation.transform(matrix, clip);
		}
	}

	/**
	 * The clip in the transformed space. SWT (GTK) answers the device bounds when nothing clips, and cuts a clip set
	 * under a transform by the device bounds taken in the transformed space: the clip set here is kept in device space.
	 */
	public Rectangle getClipping() {
		Rectangle r = gc.getClipping();
		if (clip == null && gc.isClipped()) {
			return r;
		}
		float[] p = clip != null ? clip.clone() : new float[] { r.x, r.y, r.x + r.width, r.y + r.height };
		Transformation.inverseTransform(matrix, p);
		int x = (int) Math.floor(Math.min(p[0], p[2])), y = (int) Math.floor(Math.min(p[1], p[3]));
		return new Rectangle(x, y, (int) Math.ceil(Math.max(p[0], p[2])) - x, (int) Math.ceil(Math.max(p[1], p[3])) - y);
	}

	public void setTransform(float[] m) {
		System.arraycopy(m == null ? new float[] { 1, 0, 0, 1, 0, 0 } : m, 0, matrix, 0, 6);
		if (m == null) {
			gc.setTransform(null);
			return;
		}
		Transform t = new Transform(gc.getDevice(), m[0], m[1], m[2], m[3], m[4], m[5]);
		gc.setTransform(t);
		t.dispose();
	}

	public void getTransform(float[] m) {
		System.arraycopy(matrix, 0, m, 0, 6);
	}

	public void setTransform(Transform t) {
		gc.setTransform(t);
		float[] e = new float[6];
		if (t != null) {
			t.getElements(e);
		}
		System.arraycopy(t == null ? new float[] { 1, 0, 0, 1, 0, 0 } : e, 0, matrix, 0, 6);
	}

	public void getTransform(Transform t) {
		gc.getTransform(t);
	}

	public Point textExtent(String text) {
		return gc.textExtent(text);
	}

	public Point stringExtent(String text) {
		return gc.stringExtent(text);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		gc.drawLine(x1, y1, x2, y2);
	}

	public void drawRectangle(int x, int y, int width, int height) {
		gc.drawRectangle(x, y, width, height);
	}

	public void fillRectangle(int x, int y, int width, int height) {
		gc.fillRectangle(x, y, width, height);
	}

	public void drawRectangle(Rectangle r) {
		gc.drawRectangle(r);
	}

	public void fillRectangle(Rectangle r) {
		gc.fillRectangle(r);
	}

	public void drawRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		gc.drawRoundRectangle(x, y, width, height, arcWidth, arcHeight);
	}

	public void fillRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		gc.fillRoundRectangle(x, y, width, height, arcWidth, arcHeight);
	}

	public void drawOval(int x, int y, int width, int height) {
		gc.drawOval(x, y, width, height);
	}

	public void fillOval(int x, int y, int width, int height) {
		gc.fillOval(x, y, width, height);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		gc.fillArc(x, y, width, height, startAngle, arcAngle);
	}

	public void drawPolyline(int[] points) {
		gc.drawPolyline(points);
	}

	public void drawPolygon(int[] points) {
		gc.drawPolygon(points);
	}

	public void fillPolygon(int[] points) {
		gc.fillPolygon(points);
	}

	public void drawText(String text, int x, int y) {
		// Unlike SWT's GC.drawText(String, int, int), which fills the text's box with the
		// background colour, this draws it transparent.
		gc.drawText(text, x, y, true);
	}

	public void drawText(String text, int x, int y, boolean transparent) {
		gc.drawText(text, x, y, transparent);
	}

	public void drawText(String text, int x, int y, int flags) {
		gc.drawText(text, x, y, flags);
	}

	public void drawText(TextLayout layout, int x, int y) {
		layout.draw(gc, x, y);
	}

	public void drawImage(Image image, int x, int y) {
		// SWT's GC.drawImage throws IllegalArgumentException on a null image; here null draws
		// nothing, as in the scaling overload below.
		if (image != null) {
			gc.drawImage(image, x, y);
		}
	}

	public void drawImage(Image image, int srcX, int srcY, int srcWidth, int srcHeight, int x, int y, int width, int height) {
		if (image != null) {
			gc.drawImage(image, srcX, srcY, srcWidth, srcHeight, x, y, width, height);
		}
	}

	public void dispose() {
		gc.dispose();
	}
}
