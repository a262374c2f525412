package com.calveria.autosar.diagram.commons;

import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.diagrams.displayable.SimpleHandle;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.RGB;

/**
 * The SimpleHandle is a class in which each handle is drawn as a small square representing a point on on an element in
 * the diagram. The handle is identified as a type, an index associated to the type and the position (a point) in diagram
 * coordinates.
 * <p>
 * Each handles can have a type that can be used to discriminate this kind of handle from other handles base on the
 * 'rawType' or the 'rawType & TYPE_KIND_MASK'. The a handle can have an index (0 if not needed) that is associated to
 * the element and to the type ; this allows to use this index as parameters in the move(Handle ...) method to know
 * which index must be modified.
 * <p>
 * The size of the square is determined by the current zoom of diagram : the 'getTransformationMatrix' (using values in
 * the context) of the diagram is used to build the square with the same size whatever the zoom.
 */
public class ABSimpleHandle extends SimpleHandle {
	/** The color of the handles */
	public static RGB	handleRGB		= new RGB(0, 0, 255);

	public ABSimpleHandle(Element element, int type, int index, float x, float y, float offsetX, float offsetY) {
		super(element, type, index, x, y, offsetX, offsetY);
	}

	public ABSimpleHandle(Element  element, int type, int index, float x, float y) {
		super(element, type, index, x, y);
	}

	public void display(GC gc, DisplayingContext context) {
		// The handle position is in diagram coordinates and is transformed to screen coordinates.
		// Its size is in screen pixels, so the square stays the same size at any zoom.
		float nx = Transformation.transformX(context.getTransformationMatrix(), x, y) + screenOffsetX;
		float ny = Transformation.transformY(context.getTransformationMatrix(), x, y) + screenOffsetY;
		// The handle of the primary selection is filled. The handles of other selected elements
		// are only outlined.
		boolean primaryHandle = element == context.getPrimarySelection();
		if (primaryHandle) {
			gc.setBackground(context.getResources().getColor(handleRGB));
			gc.fillRectangle(Math.round(nx - screenWidth / 2), Math.round(ny - screenHeight / 2), Math.round(screenWidth), Math.round(screenHeight));
		} else {
			gc.setForeground(context.getResources().getColor(handleRGB));
			gc.setLineWidth(1);
			// SWT's drawRectangle covers width+1 by height+1 pixels, so subtracting 1 makes the
			// outline as large as the filled square.
			gc.drawRectangle(Math.round(nx - screenWidth / 2), Math.round(ny - screenHeight / 2), Math.round(screenWidth) - 1, Math.round(screenHeight) - 1);
		}
	}

	/**
	 * Create handles for a rectangle specified by its 2 corners (with a rotation only between 0 and 90 degrees).
	 * <p>
	 * 
	 * @param element
	 *            the drawable element containing the rectangle
	 * @param r
	 *            the rectangle
	 * @param corners
	 *            true to add corner handles
	 * @param sides
	 *            true to add side handles
	 * @param handles
	 *            the list to fill with handles
	 */
	public static void createRectangleHandles(Element element, final float[] r, boolean corners, boolean sides, List<? super Handle> handles) {
		// r is {x0,y0,x1,y1} and every handle has type 100. Indices run around the rectangle: odd
		// numbers at corners, even at side middles, starting with 0 at the middle of the x1 side.
		// For r={0,0,10,20}: 0 at (10,10), 1 at (10,20), 2 at (5,20), 3 at (0,20), and so on up to
		// 7 at (10,0).
		if (corners) {
			handles.add(new ABSimpleHandle(element, 100, 7, r[2], r[1]));
			handles.add(new ABSimpleHandle(element, 100, 1, r[2], r[3]));
			handles.add(new ABSimpleHandle(element, 100, 3, r[0], r[3]));
			handles.add(new ABSimpleHandle(element, 100, 5, r[0], r[1]));
		}
		if (sides) {
			handles.add(new ABSimpleHandle(element, 100, 6, ((r[0] + r[2]) / 2), r[1]));
			handles.add(new ABSimpleHandle(element, 100, 2, ((r[0] + r[2]) / 2), r[3]));
			handles.add(new ABSimpleHandle(element, 100, 4, r[0], ((r[1] + r[3]) / 2)));
			handles.add(new ABSimpleHandle(element, 100, 0, r[2], ((r[1] + r[3]) / 2)));
		}
	}

	/**
	 * Get new handles for a rectangle specified by its 2 corners (with a rotation only between 0 and 90 degrees).
	 * <p>
	 * 
	 * @param element
	 *            the drawable element containing the rectangle
	 * @param r
	 *            the rectangle
	 * @param corners
	 *            true to add corner handles
	 * @param sides
	 *            true to add side handles
	 * @return a new list of Handle Objects.
	 */
	public static List<Handle> createRectangleHandles(Element element, final float[] r, boolean corners, boolean sides) {
		List<Handle> handles = new ArrayList<Handle>();
		createRectangleHandles(element, r, corners, sides, handles);
		return handles;
	}

	/**
	 * Create handles for a polyline specified by a float array of its points. The handles are added to the given vector.
	 * <p>
	 * The polyline is a simple float array containing point {x0, y0, x1, y1, ...}
	 * <p>
	 * The standard polyline handle is 'ABSimpleHandle' with type 101 and a index corresponding
	 * to the point index.
	 * <p>
	 * The side (in polyline point) handles can be create too to add a point into the polyline ; these handles have type
	 * 200 and an index corresponding to the point index in the polyline float[] array (in
	 * this way it's different from the other polyline handle') with a point at the middle of the segments.
	 * <p>
	 * 
	 * @param element
	 *            the drawable element containing the segment. The element can be null : in this case the handle is not
	 *            associated to an element in the model (that is the case when Handle are also used as feed back of
	 *            creation of polyline.)
	 * @param p
	 *            the polyline
	 * @param vertices
	 *            true to add vertice points
	 * @param middles
	 *            true to add middles points
	 * @param handles
	 *            the list to fill with handles
	 */
	public static void createPolylineHandles(Element element, float[] p, boolean vertices, boolean middles, List<? super Handle> handles) {
		// i indexes x, j indexes y and index counts points. The array must have an even length, or
		// p[j] goes out of bounds. An empty array gives no handles.
		int index = 0;
		int i;
		int j;
		// First compute the handles (if required) corresponding to the points of the array
		for (i = 0, j = 1, index = 0; i < p.length; i += 2, j += 2, index++) {
			// The && binds first. Interior points always get a handle, while the two end points
			// get one only when vertices is true.
			if (vertices || (i > 0) && (i < p.length - 2)) {
				handles.add(new ABSimpleHandle(element, 101, index, p[i], p[j]));
			}
			// The middle handle of segment index→index+1 carries the index of its first point. For
			// p={0,0,10,0,10,20} with middles on: type 200, index 0 at (5,0), and index 1 at
			// (10,10).
			if (middles && (i < p.length - 2)) { // Not last segment (i+2)
				ABSimpleHandle sh = new ABSimpleHandle(element, 200, index, (p[i] + p[i + 2]) / 2, (p[j] + p[j + 2]) / 2);
				sh.setToolTipText("Create new segments");
				handles.add(sh);
			}
		}
	}

	/**
	 * Get handles (if required) corresponding to the points of the polyline and segments of the polyline.
	 * <p>
	 * The polyline is a simple float array containing point {x0, y0, x1, y1, ...}
	 * <p>
	 * 
	 * @param element
	 *            the drawable element containing the segment
	 * @param p
	 *            the polyline
	 * @param vertices
	 *            true to add vertice points
	 * @param middles
	 *            true to add middles points
	 * @return a new list of Handle Objects.
	 */
	public static List<Handle> createPolylineHandles(Element element, final float[] p, boolean vertices, boolean middles) {
		List<Handle> handles = new ArrayList<Handle>();
		createPolylineHandles(element, p, vertices, middles, handles);
		return handles;
	}

}
