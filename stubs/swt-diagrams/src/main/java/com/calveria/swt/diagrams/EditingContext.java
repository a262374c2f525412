/* Stand-in for the maker's SWT diagram library (com.calveria.swt): what elements see of the controller editing them. */
package com.calveria.swt.diagrams;

import java.util.List;

public interface EditingContext extends DisplayingContext {
	void setSelectedElements(List<Element> elements);

	/** Elements changed by the current move (updated at its end). */
	List<Element> getTouchedElements();

	List<Element> getMovingElements();

	List<Displayable> getFeedbackObjects();

	/** The first feedback object of the given class, or null. */
	Displayable getFeedbackObject(Class<?> type);

	void invalidate(Displayable displayable);

	void invalidateRectangle(float[] rectangle);

	/** Current mouse position, in diagram coordinates. */
	float[] getMousePoint();

	/** Position of the last mouse down, in diagram coordinates. */
	float[] getClickedMousePoint();

	int getLastMouseDownStateMask();

	/** Snaps the point on the grid when the grid is enabled. */
	void applyGrid(float[] point);

	/** Snaps the point on half the grid when the grid is enabled. */
	void applyHalfGrid(float[] point);

	Element findElementUnder(float[] point);

	void showBalloon(String text);

	Object getEmbeddingEditor();
}
