/* Stand-in for the maker's SWT diagram library (com.calveria.swt): a square handle at a point of an element, its
 * type and index telling the element what to move. */
package com.calveria.swt.diagrams.displayable;

import java.util.ArrayList;
import java.util.List;

import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;

public class SimpleHandle extends Handle.Stub {
	public SimpleHandle(Element element, int type, int index, float x, float y, float offsetX, float offsetY) {
		this.element = element;
		this.type = type;
		this.index = index;
		this.x = x;
		this.y = y;
		screenOffsetX = offsetX;
		screenOffsetY = offsetY;
	}

	public SimpleHandle(Element element, int type, int index, float x, float y) {
		this(element, type, index, x, y, 0, 0);
	}

	/** Handles of type 100 on the corners and/or the middles of the sides, indexed by their direction. */
	public static void createRectangleHandles(Element element, float[] r, boolean corners, boolean sides, List<? super Handle> handles) {
		for (int direction = 0; direction < 8; direction++) {
			if (direction % 2 == 1 ? corners : sides) {
				float[] p = Geometry.getRectanglePoint(r, direction);
				handles.add(new SimpleHandle(element, 100, direction, p[0], p[1]));
			}
		}
	}

	public static List<Handle> createRectangleHandles(Element element, float[] r, boolean corners, boolean sides) {
		List<Handle> handles = new ArrayList<Handle>();
		createRectangleHandles(element, r, corners, sides, handles);
		return handles;
	}
}
