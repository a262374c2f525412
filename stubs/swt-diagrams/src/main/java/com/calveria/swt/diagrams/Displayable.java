/* Stand-in for the maker's SWT diagram library (com.calveria.swt): something drawn on a diagram. */
package com.calveria.swt.diagrams;

import com.calveria.swt.graphics.GC;

public interface Displayable {
	void display(GC gc, DisplayingContext context);

	/** Fills {x1,y1,x2,y2} with the bounds in diagram coordinates. */
	void getBounds(float[] boundingRectangle, DisplayingContext context);
}
