/* Stand-in for the maker's SWT diagram library (com.calveria.swt): the list of elements a controller shows and
 * edits, with the background, grid and diagram-level actions. */
package com.calveria.swt.diagrams;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;

import com.calveria.swt.SwtResources;
import com.calveria.swt.actions.Action;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.GC;

public abstract class Diagram {
	private final List<Element> elements = new ArrayList<Element>();
	private float[] elementsBounds;

	/** The model object the diagram shows. */
	public abstract Object getModel();

	/** (Re)creates the elements from the model. */
	public abstract void build();

	public List<Element> getElements() {
		return elements;
	}

	public void addElement(Element element) {
		elements.add(element);
		invalidateBounds();
	}

	public void addElement(int index, Element element) {
		elements.add(index, element);
		invalidateBounds();
	}

	public void addElements(List<? extends Element> list) {
		elements.addAll(list);
		invalidateBounds();
	}

	public void clearElements() {
		elements.clear();
		invalidateBounds();
	}

	/** Releases the elements of earlier builds (this stand-in keeps none: build replaces the elements). */
	public void clearOldElements() {
	}

	public Class<? extends SwtResources> getSwtResourcesClass() {
		return SwtResources.class;
	}

	/** Actions of the diagram itself (context menu on the background, toolbar). */
	public List<Action> getActions(EditingContext context) {
		return new ArrayList<Action>();
	}

	/** Called after the elements moved at each step (1 begin, 0 continue, -1 end). */
	public void move(int step, EditingContext context) {
	}

	/** Whether anElement (selected) moves with the clicked element. */
	protected boolean canMoveElementWith(Element anElement, Element clickedElement, EditingContext context) {
		return anElement.getClass() == clickedElement.getClass();
	}

	/** Whether handle (of a selected element) moves with the clicked handle. */
	protected boolean canMoveHandleWith(Handle handle, Handle clickedHandle, EditingContext context) {
		return handle.getElement().getClass() == clickedHandle.getElement().getClass() && handle.getType() == clickedHandle.getType()
				&& handle.getIndex() == clickedHandle.getIndex();
	}

	/** After a rebuild, the element replacing the given one (same class and models), or null. */
	public Element findEquivalentElement(Element element) {
		if (elements.contains(element)) {
			return element;
		}
		return element.getModel() == null ? null : findElement(element.getClass(), element.getModel(), element.getModel2());
	}

	/** The element of the given class showing model (and model2, compared with the element's getModel2()). */
	public <T> T findElement(Class<T> elementClass, Object model, Object model2) {
		for (Element element : elements) {
			if (elementClass.isInstance(element) && element.getModel() == model && (model2 == null || model2 == element.getModel2())) {
				return elementClass.cast(element);
			}
		}
		return null;
	}

	public <T> T findElement(Class<T> elementClass, Object model) {
		return findElement(elementClass, model, null);
	}

	/** Bounds of the visible elements {x1,y1,x2,y2} (x1 > x2 when there is none). */
	public float[] getElementsBounds(DisplayingContext context) {
		if (elementsBounds == null) {
			float[] r = new float[4], all = new float[4];
			Geometry.setNullRectangle(all);
			for (Element element : elements) {
				if (element.isVisible()) {
					Geometry.setNullRectangle(r);
					element.getBounds(r, context);
					Geometry.rectangleMergeWithRectangle(all, r);
				}
			}
			elementsBounds = all;
		}
		return elementsBounds;
	}

	public void invalidateBounds() {
		elementsBounds = null;
	}

	public void initializeGc(GC gc, DisplayingContext context) {
		gc.setAntialias(SWT.ON);
		resetGc(gc, context);
	}

	public void resetGc(GC gc, DisplayingContext context) {
		SwtResources resources = context.getResources();
		gc.setForeground(resources.drawColor);
		gc.setBackground(resources.paperColor);
		gc.setFont(resources.standardFont);
		gc.setLineWidth(1);
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setAlpha(255);
	}

	public void displayBackground(GC gc, DisplayingContext context) {
		resetGc(gc, context);
		fillBackground(gc, context);
		drawGrid(gc, context);
	}

	public void fillBackground(GC gc, DisplayingContext context) {
		float[] r = context.getVisibleAreaBounds();
		gc.setBackground(context.getResources().paperColor);
		gc.fillRectangle((int) Math.floor(r[0]) - 1, (int) Math.floor(r[1]) - 1, (int) Math.ceil(r[2] - r[0]) + 2,
				(int) Math.ceil(r[3] - r[1]) + 2);
	}

	/** Draws the grid's points over the visible area when the controller shows it. */
	public void drawGrid(GC gc, DisplayingContext context) {
		if (!(context instanceof DiagramController) || !((DiagramController) context).isGridVisible()) {
			return;
		}
		float[] grid = ((DiagramController) context).getGrid(), r = context.getVisibleAreaBounds();
		if (grid[0] * context.getZoom() < 4 || grid[1] * context.getZoom() < 4) {
			return;
		}
		gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_GRAY));
		for (float x = (float) Math.floor(r[0] / grid[0]) * grid[0]; x <= r[2]; x += grid[0]) {
			for (float y = (float) Math.floor(r[1] / grid[1]) * grid[1]; y <= r[3]; y += grid[1]) {
				gc.drawLine(Math.round(x), Math.round(y), Math.round(x), Math.round(y));
			}
		}
		resetGc(gc, context);
	}

	public void displayElements(GC gc, DisplayingContext context) {
		for (Element element : new ArrayList<Element>(elements)) {
			if (element.isVisible()) {
				resetGc(gc, context);
				element.display(gc, context);
			}
		}
	}
}
