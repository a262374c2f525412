/* Stand-in for the maker's SWT diagram library (com.calveria.swt): breaks a text into lines fitting a width. */
package com.calveria.swt.graphics;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;

public class TextFormatter {
	private final GC gc;

	public TextFormatter(GC gc) {
		this.gc = gc;
	}

	/** Word-wraps the text (words longer than the width are cut) into lines at most {@code width} wide. */
	public List<DrawingKit.TextLine> formatText(String text, int width) {
		List<DrawingKit.TextLine> lines = new ArrayList<>();
		for (String paragraph : text.split("\r?\n")) {
			String line = "";
			for (String word : paragraph.split(" ")) {
				String candidate = line.isEmpty() ? word : line + " " + word;
				if (gc.textExtent(candidate).x <= width || candidate.length() <= 1) {
					line = candidate;
					continue;
				}
				if (!line.isEmpty()) {
					add(lines, line);
				}
				line = word;
				while (line.length() > 1 && gc.textExtent(line).x > width) {
					int cut = line.length() - 1;
					while (cut > 1 && gc.textExtent(line.substring(0, cut)).x > width) {
						cut--;
					}
					add(lines, line.substring(0, cut));
					line = line.substring(cut);
				}
			}
			add(lines, line);
		}
		return lines;
	}

	private void add(List<DrawingKit.TextLine> lines, String line) {
		Point size = gc.textExtent(line);
		lines.add(new DrawingKit.TextLine(line, size.x, size.y));
	}
}
