/* Stand-in for the maker's SWT diagram library (com.calveria.swt): writes a whole diagram to an image file (png, jpg,
 * bmp through SWT's ImageLoader) or to an SVG file. */
package com.calveria.swt.diagrams;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

import com.calveria.swt.graphics.GC;
import com.calveria.swt.graphics.SWTGC;

public final class Exporters {
	private static final float MARGIN = 10;

	private Exporters() {
	}

	/** Paints the diagram at the given scale on a controller without control; returns the exported area. */
	private static float[] paint(Diagram diagram, GC gc, DiagramController controller, float scale) {
		diagram.invalidateBounds();
		float[] bounds = diagram.getElementsBounds(controller).clone();
		if (bounds[0] > bounds[2]) {
			bounds = new float[] { 0, 0, 1, 1 };
		}
		float[] window = { bounds[0] - MARGIN / scale, bounds[1] - MARGIN / scale, bounds[2] + MARGIN / scale, bounds[3] + MARGIN / scale };
		controller.setScaleWindowAndMediumOrigin(scale, window, new float[] { 0, 0 });
		controller.initializeGcTransform(gc);
		diagram.initializeGc(gc, controller);
		diagram.displayBackground(gc, controller);
		diagram.displayElements(gc, controller);
		return window;
	}

	/** Writes the diagram as an image of the given SWT format (SWT.IMAGE_PNG, IMAGE_JPEG, IMAGE_BMP ...). */
	public static void exportToImage(Diagram diagram, String path, float scale, int format) {
		DiagramController controller = new DiagramController(diagram, 1, scale, null);
		float[] bounds = diagram.getElementsBounds(controller);
		int width = bounds[0] > bounds[2] ? 1 : Math.round((bounds[2] - bounds[0]) * scale + 2 * MARGIN);
		int height = bounds[0] > bounds[2] ? 1 : Math.round((bounds[3] - bounds[1]) * scale + 2 * MARGIN);
		Image image = new Image(Display.getDefault(), Math.max(width, 1), Math.max(height, 1));
		org.eclipse.swt.graphics.GC swtGc = new org.eclipse.swt.graphics.GC(image);
		try {
			paint(diagram, new SWTGC(swtGc), controller, scale);
			ImageData data = image.getImageData();
			if (format == SWT.IMAGE_BMP && data.depth > 24) {
				data = new ImageData(data.width, data.height, 24, data.palette, 1, data.data);
			}
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { data };
			loader.save(path, format);
		} finally {
			swtGc.dispose();
			image.dispose();
			controller.dispose();
		}
	}

	/** Writes the diagram as SVG text; dpi gives the size in inches of one diagram unit (72: one point). */
	public static void exportToSVG(Diagram diagram, String path, float dpi, String title, String description) {
		DiagramController controller = new DiagramController(diagram, 1, 1, null);
		SvgGC gc = new SvgGC(controller.getServiceGc());
		float[] window = paint(diagram, gc, controller, 1);
		float w = window[2] - window[0], h = window[3] - window[1];
		String svg = String.format(Locale.ROOT,
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%.2fin\" height=\"%.2fin\" viewBox=\"0 0 %.1f %.1f\">\n<title>%s</title>\n<desc>%s</desc>\n%s</svg>\n",
				w / dpi, h / dpi, w, h, escape(title), escape(description), gc.body);
		controller.dispose();
		try {
			Files.writeString(Path.of(path), svg, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A GC writing SVG elements; text sizes are measured on a service GC. */
	private static final class SvgGC implements GC {
		private final GC measure;
		private final StringBuilder body = new StringBuilder();
		private final float[] matrix = { 1, 0, 0, 1, 0, 0 };
		private Color foreground, background;
		private int lineWidth = 1, lineStyle = SWT.LINE_SOLID, alpha = 255;
		private int[] dashes;
		private Rectangle clipping;

		SvgGC(GC measure) {
			this.measure = measure;
			foreground = measure.getForeground();
			background = measure.getBackground();
		}

		private static String rgb(Color c) {
			return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
		}

		private void element(String name, String geometry, boolean fill) {
			String dash = dashes != null ? " stroke-dasharray=\"" + java.util.Arrays.toString(dashes).replaceAll("[\\[\\] ]", "") + "\""
					: lineStyle == SWT.LINE_SOLID ? "" : " stroke-dasharray=\"" + (lineStyle == SWT.LINE_DOT ? "2,2" : "6,3") + "\"";
			body.append(String.format(Locale.ROOT, "<%s %s transform=\"matrix(%f %f %f %f %f %f)\" %s opacity=\"%.2f\"/>\n", name,
					geometry, matrix[0], matrix[1], matrix[2], matrix[3], matrix[4], matrix[5],
					fill ? "fill=\"" + rgb(background) + "\" stroke=\"none\""
							: "fill=\"none\" stroke=\"" + rgb(foreground) + "\" stroke-width=\"" + Math.max(lineWidth, 1) + "\"" + dash,
					alpha / 255f));
		}

		private void rect(int x, int y, int w, int h, int arcW, int arcH, boolean fill) {
			element("rect", String.format("x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" rx=\"%d\" ry=\"%d\"", x, y, w, h, arcW / 2, arcH / 2), fill);
		}

		private void poly(String name, int[] p, boolean fill) {
			StringBuilder points = new StringBuilder();
			for (int i = 0; i + 1 < p.length; i += 2) {
				points.append(p[i]).append(',').append(p[i + 1]).append(' ');
			}
			element(name, "points=\"" + points.toString().trim() + "\"", fill);
		}

		private void oval(int x, int y, int w, int h, boolean fill) {
			element("ellipse", String.format(Locale.ROOT, "cx=\"%.1f\" cy=\"%.1f\" rx=\"%.1f\" ry=\"%.1f\"", x + w / 2f, y + h / 2f, w / 2f, h / 2f), fill);
		}

		public Device getDevice() {
			return measure.getDevice();
		}

		public void setForeground(Color color) {
			if (color != null) {
				foreground = color;
			}
		}

		public Color getForeground() {
			return foreground;
		}

		public void setBackground(Color color) {
			if (color != null) {
				background = color;
			}
		}

		public Color getBackground() {
			return background;
		}

		public void setFont(Font font) {
			measure.setFont(font);
		}

		public Font getFont() {
			return measure.getFont();
		}

		public FontMetrics getFontMetrics() {
			return measure.getFontMetrics();
		}

		public void setLineWidth(int width) {
			lineWidth = width;
		}

		public int getLineWidth() {
			return lineWidth;
		}

		public void setLineStyle(int style) {
			lineStyle = style;
		}

		public int getLineStyle() {
			return lineStyle;
		}

		public void setLineDash(int[] d) {
			dashes = d;
		}

		public void setAlpha(int a) {
			alpha = a;
		}

		public void setAntialias(int antialias) {
		}

		public void setClipping(Rectangle rectangle) {
			clipping = rectangle;
		}

		public Rectangle getClipping() {
			return clipping != null ? clipping : new Rectangle(-100000, -100000, 200000, 200000);
		}

		public void setTransform(float[] m) {
			System.arraycopy(m == null ? new float[] { 1, 0, 0, 1, 0, 0 } : m, 0, matrix, 0, 6);
		}

		public void getTransform(float[] m) {
			System.arraycopy(matrix, 0, m, 0, 6);
		}

		public Point textExtent(String text) {
			return measure.textExtent(text);
		}

		public Point stringExtent(String text) {
			return measure.stringExtent(text);
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
			element("line", String.format("x1=\"%d\" y1=\"%d\" x2=\"%d\" y2=\"%d\"", x1, y1, x2, y2), false);
		}

		public void drawRectangle(int x, int y, int w, int h) {
			rect(x, y, w, h, 0, 0, false);
		}

		public void fillRectangle(int x, int y, int w, int h) {
			rect(x, y, w, h, 0, 0, true);
		}

		public void drawRoundRectangle(int x, int y, int w, int h, int arcW, int arcH) {
			rect(x, y, w, h, arcW, arcH, false);
		}

		public void fillRoundRectangle(int x, int y, int w, int h, int arcW, int arcH) {
			rect(x, y, w, h, arcW, arcH, true);
		}

		public void drawOval(int x, int y, int w, int h) {
			oval(x, y, w, h, false);
		}

		public void fillOval(int x, int y, int w, int h) {
			oval(x, y, w, h, true);
		}

		public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
			double a0 = Math.toRadians(startAngle), a1 = Math.toRadians(startAngle + arcAngle);
			float cx = x + w / 2f, cy = y + h / 2f, rx = w / 2f, ry = h / 2f;
			element("path", String.format(Locale.ROOT, "d=\"M%.1f,%.1f L%.1f,%.1f A%.1f,%.1f 0 %d,0 %.1f,%.1f Z\"", cx, cy,
					cx + rx * Math.cos(a0), cy - ry * Math.sin(a0), rx, ry, Math.abs(arcAngle) > 180 ? 1 : 0,
					cx + rx * Math.cos(a1), cy - ry * Math.sin(a1)), true);
		}

		public void drawPolyline(int[] points) {
			poly("polyline", points, false);
		}

		public void drawPolygon(int[] points) {
			poly("polygon", points, false);
		}

		public void fillPolygon(int[] points) {
			poly("polygon", points, true);
		}

		public void drawText(String text, int x, int y) {
			drawText(text, x, y, true);
		}

		public void drawText(String text, int x, int y, boolean transparent) {
			FontData font = getFont().getFontData()[0];
			int line = 0;
			for (String part : text.split("\n")) {
				body.append(String.format(Locale.ROOT,
						"<text x=\"%d\" y=\"%d\" dominant-baseline=\"text-before-edge\" font-family=\"%s\" font-size=\"%dpt\"%s%s transform=\"matrix(%f %f %f %f %f %f)\" fill=\"%s\">%s</text>\n",
						x, y + line, escape(font.getName()), font.getHeight(), (font.getStyle() & SWT.BOLD) != 0 ? " font-weight=\"bold\"" : "",
						(font.getStyle() & SWT.ITALIC) != 0 ? " font-style=\"italic\"" : "", matrix[0], matrix[1], matrix[2], matrix[3],
						matrix[4], matrix[5], rgb(foreground), escape(part)));
				line += measure.textExtent(part.isEmpty() ? " " : part).y;
			}
		}

		public void drawText(String text, int x, int y, int flags) {
			drawText(text, x, y, (flags & SWT.DRAW_TRANSPARENT) != 0);
		}

		public void drawText(org.eclipse.swt.graphics.TextLayout layout, int x, int y) {
			drawText(layout.getText(), x, y, true);
		}

		public void drawImage(Image image, int x, int y) {
			if (image != null) {
				Rectangle b = image.getBounds();
				drawImage(image, 0, 0, b.width, b.height, x, y, b.width, b.height);
			}
		}

		public void drawImage(Image image, int srcX, int srcY, int srcWidth, int srcHeight, int x, int y, int w, int h) {
			if (image == null) {
				return;
			}
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { image.getImageData() };
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			loader.save(out, SWT.IMAGE_PNG);
			element("image", String.format("x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" preserveAspectRatio=\"none\" href=\"data:image/png;base64,%s\"",
					x, y, w, h, java.util.Base64.getEncoder().encodeToString(out.toByteArray())), true);
		}

		public void dispose() {
		}
	}
}
