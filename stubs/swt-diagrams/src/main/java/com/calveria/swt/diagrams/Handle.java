/* Stand-in for the maker's SWT diagram library (com.calveria.swt): a draggable point of a selected element. */
package com.calveria.swt.diagrams;

import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

public interface Handle extends Displayable {
	Element getElement();

	int getType();

	void setType(int type);

	int getIndex();

	void setIndex(int index);

	/** Position in diagram coordinates. */
	float[] getPoint(DisplayingContext context);

	String getToolTipText();

	/** A handle drawn as a screen-sized square at (x, y) moved by the screen offset. */
	class Stub implements Handle {
		protected Element element;
		protected int type, index;
		protected float x, y;
		protected float screenWidth = 7, screenHeight = 7, screenOffsetX, screenOffsetY;
		protected String toolTipText;

		public Element getElement() {
			return element;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public float[] getPoint(DisplayingContext context) {
			return new float[] { x, y };
		}

		public String getToolTipText() {
			return toolTipText;
		}

		public void setToolTipText(String text) {
			toolTipText = text;
		}

		public void display(GC gc, DisplayingContext context) {
			float[] m = context.getTransformationMatrix();
			float px = Transformation.transformX(m, x, y) + screenOffsetX, py = Transformation.transformY(m, x, y) + screenOffsetY;
			gc.setBackground(context.getResources().handleColor);
			gc.fillRectangle(Math.round(px - screenWidth / 2), Math.round(py - screenHeight / 2), Math.round(screenWidth),
					Math.round(screenHeight));
		}

		public void getBounds(float[] r, DisplayingContext context) {
			float[] m = context.getTransformationMatrix();
			float w = Transformation.vectorInverseTransformX(m, screenWidth, 0), h = Transformation.vectorInverseTransformY(m, 0, screenHeight);
			r[0] = x + Transformation.vectorInverseTransformX(m, screenOffsetX, 0) - w / 2;
			r[1] = y + Transformation.vectorInverseTransformY(m, 0, screenOffsetY) - h / 2;
			r[2] = r[0] + w;
			r[3] = r[1] + h;
		}
	}
}
