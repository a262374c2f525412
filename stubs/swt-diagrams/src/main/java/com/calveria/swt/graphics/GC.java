/* Stand-in for the maker's SWT diagram library (com.calveria.swt): the drawing surface diagrams paint on. */
package com.calveria.swt.graphics;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;

public interface GC {
	Device getDevice();

	void setForeground(Color color);

	Color getForeground();

	void setBackground(Color color);

	Color getBackground();

	void setFont(Font font);

	Font getFont();

	FontMetrics getFontMetrics();

	void setLineWidth(int width);

	int getLineWidth();

	void setLineStyle(int style);

	int getLineStyle();

	void setLineDash(int[] dashes);

	void setAlpha(int alpha);

	void setAntialias(int antialias);

	void setClipping(Rectangle rectangle);

	Rectangle getClipping();

	/** Sets the transformation matrix {m11, m12, m21, m22, dx, dy} (null: identity). */
	void setTransform(float[] matrix);

	/** Copies the current transformation matrix into the given array. */
	void getTransform(float[] matrix);

	Point textExtent(String text);

	Point stringExtent(String text);

	void drawLine(int x1, int y1, int x2, int y2);

	void drawRectangle(int x, int y, int width, int height);

	void fillRectangle(int x, int y, int width, int height);

	void drawRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight);

	void fillRoundRectangle(int x, int y, int width, int height, int arcWidth, int arcHeight);

	void drawOval(int x, int y, int width, int height);

	void fillOval(int x, int y, int width, int height);

	void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	void drawPolyline(int[] points);

	void drawPolygon(int[] points);

	void fillPolygon(int[] points);

	void drawText(String text, int x, int y);

	void drawText(String text, int x, int y, boolean transparent);

	void drawText(String text, int x, int y, int flags);

	void drawText(TextLayout layout, int x, int y);

	void drawImage(Image image, int x, int y);

	void drawImage(Image image, int srcX, int srcY, int srcWidth, int srcHeight, int x, int y, int width, int height);

	void dispose();
}
