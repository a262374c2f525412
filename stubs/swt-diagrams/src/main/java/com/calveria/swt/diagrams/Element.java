/* Stand-in for the maker's SWT diagram library (com.calveria.swt): an element of a diagram that can be selected,
 * moved and acted on. */
package com.calveria.swt.diagrams;

import java.util.ArrayList;
import java.util.List;

import com.calveria.swt.actions.Action;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.graphics.GC;

public interface Element extends Displayable {
	Object getModel();

	/** Second model object of elements showing a pair (e.g. a port of a component prototype), else null. */
	Object getModel2();

	boolean isVisible();

	/** Point that moves follow: the element is moved by giving the new position of this point. */
	float[] getReferencePoint();

	/**
	 * Adds to the result the elements (this or its parts) hit at the point (with the small detection rectangle around
	 * it) or, when the point is null, in the rectangle. Type 0 is selection.
	 */
	void hitTesting(float[] detectionPoint, float[] detectionRectangle, int type, List<Element> hitTestResult, EditingContext context);

	List<Handle> getHandles(EditingContext context);

	/** Feedback of the element: type 0 when selected, 1 when the mouse is over it. */
	void getSelectionFeedback(int type, List<Displayable> result, EditingContext context);

	List<Action> getActions(EditingContext context);

	/**
	 * Moves the element (handle null) so that its reference point goes to point, or the handle to point. Step 1 begins
	 * the move, 0 continues it, -1 ends it.
	 */
	void move(Handle handle, float[] point, int step, EditingContext context);

	void click(Handle handle, float[] point, EditingContext context);

	/** Shows a tool tip (context.showBalloon) for the point; false when there is none. */
	boolean toolTipRequest(float[] point, EditingContext context);

	abstract class Stub implements Element {
		public Object getModel() {
			return null;
		}

		public Object getModel2() {
			return null;
		}

		public boolean isVisible() {
			return true;
		}

		public float[] getReferencePoint() {
			float[] r = new float[4];
			getBounds(r, null);
			return new float[] { r[0], r[1] };
		}

		public void hitTesting(float[] detectionPoint, float[] detectionRectangle, int type, List<Element> hitTestResult,
				EditingContext context) {
			if (type == 0) {
				hitTesting(detectionPoint, detectionRectangle, hitTestResult, context);
			}
		}

		public void hitTesting(float[] detectionPoint, float[] selectionAreaRectangle, List<Element> hitTestResult,
				EditingContext context) {
			if (hitTesting(detectionPoint, selectionAreaRectangle, context)) {
				hitTestResult.add(this);
			}
		}

		public boolean hitTesting(float[] detectionPoint, float[] selectionAreaRectangle, EditingContext context) {
			if (!isVisible()) {
				return false;
			}
			float[] r = new float[4];
			getBounds(r, context);
			return detectionPoint != null ? Geometry.rectangleContainsPoint(r, detectionPoint)
					: Geometry.rectangleIntersectsRectangle(selectionAreaRectangle, r);
		}

		public List<Handle> getHandles(EditingContext context) {
			return new ArrayList<Handle>();
		}

		public void getSelectionFeedback(int type, List<Displayable> result, EditingContext context) {
			if (type == 0) {
				getSelectionFeedback(result, context);
			}
		}

		public void getSelectionFeedback(List<Displayable> result, EditingContext context) {
			result.addAll(getHandles(context));
		}

		/** The diagram's actions on the selection (elements add their own before them). */
		public List<Action> getActions(EditingContext context) {
			return context.getDiagram().getActions(context);
		}

		public void move(Handle handle, float[] point, int step, EditingContext context) {
		}

		/** Moves the element with its container, by the container's transformation. */
		public void move(Handle handle, EditingContext context, float scale, float[] transformation) {
		}

		public void display(GC gc, DisplayingContext context) {
		}

		public void click(Handle handle, float[] point, EditingContext context) {
		}

		public boolean toolTipRequest(float[] point, EditingContext context) {
			return false;
		}
	}
}
