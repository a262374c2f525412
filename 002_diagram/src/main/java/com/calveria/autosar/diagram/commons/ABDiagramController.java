package com.calveria.autosar.diagram.commons;

import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Displayable;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.ToolManager;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;
import com.calveria.swt.graphics.SWTGC;

import java.util.List;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Control;

public class ABDiagramController extends DiagramController {

	protected boolean fitToPageAtStartUp = false;

	private float[] mergedDamagedRectangle = new float[4];

	public ABDiagramController(Diagram diagram, int destinationKind, float scale, Control ctl) {
		super(diagram, destinationKind, scale, ctl);
		Geometry.setNullRectangle(mergedDamagedRectangle);
		grid = new float[] { 10, 10 };
	}

	/**
	 * @return the fitToPageAtStartUp
	 */
	public boolean isFitToPageAtStartUp() {
		return fitToPageAtStartUp;
	}

	/**
	 * @param pFitToPageAtStartUp
	 *            the fitToPageAtStartUp to set
	 */
	public void setFitToPageAtStartUp(boolean pFitToPageAtStartUp) {
		fitToPageAtStartUp = pFitToPageAtStartUp;
	}

	/**
	 * Create a tool manager
	 * 
	 * @return Tool manager
	 */
	protected ToolManager createToolManager() {
		return new ABToolManager(this);
	}

	/**
	 * Notification of invalidity of given rectangle
	 * 
	 * @param damagedRectangle - rectangle which was damaged
	 */
	@Override
	public void invalidateRectangle(float[] damagedRectangle) {
		if (damagedRectangle == null) {
			Geometry.setLargestRectangle(mergedDamagedRectangle);

			if (!control.isDisposed())
				control.redraw();

			return;
		}
		// Ignore empty rectangles
		if (damagedRectangle[0] >= damagedRectangle[2] || damagedRectangle[1] >= damagedRectangle[3])
			return;
		// Nothing to be done if we already have coverage
		if (Geometry.rectangleContainsPoint(mergedDamagedRectangle, damagedRectangle[0], damagedRectangle[1])
				&& Geometry.rectangleContainsPoint(mergedDamagedRectangle, damagedRectangle[2], damagedRectangle[3]))
			return;
		// Merge new rectangle with previous ones
		Geometry.rectangleMergeWithRectangle(mergedDamagedRectangle, damagedRectangle);

		// Clip to the visible area with a margin
		float[] visibleBound = getVisibleAreaBounds();
		Geometry.expandRectangle(visibleBound, 50, 50);

		mergedDamagedRectangle[0] = Math.max(mergedDamagedRectangle[0], visibleBound[0]);
		mergedDamagedRectangle[1] = Math.max(mergedDamagedRectangle[1], visibleBound[1]);
		mergedDamagedRectangle[2] = Math.min(mergedDamagedRectangle[2], visibleBound[2]);
		mergedDamagedRectangle[3] = Math.min(mergedDamagedRectangle[3], visibleBound[3]);

		float x1 = Transformation.transformX(transformationMatrix, mergedDamagedRectangle[0], mergedDamagedRectangle[1]);
		float y1 = Transformation.transformY(transformationMatrix, mergedDamagedRectangle[0], mergedDamagedRectangle[1]);
		float x2 = Transformation.transformX(transformationMatrix, mergedDamagedRectangle[2], mergedDamagedRectangle[3]);
		float y2 = Transformation.transformY(transformationMatrix, mergedDamagedRectangle[2], mergedDamagedRectangle[3]);

		control.redraw(Math.round(x1) - 1, Math.round(y1) - 1, Math.round(x2 - x1) + 2, Math.round(y2 - y1) + 2, false);
	}

	/**
	 * Get an action for "Fit To Selection" selection
	 */
	public Action getFitToSelectionAction() {
		return new Action.Stub("Fit To Selection", null, 3) {
			public void run() {
				setFitToSelectionZoom();
				zoomOrScrollChanged();
			}

			public int getExecutionModel() {
				return 0;
			}
		};
	}

	/**
	 * Set Zoom such that all selected elements are visible
	 */
	protected void setFitToSelectionZoom() {
		if (!getSelectedElements().isEmpty()) {

			// Compute bounding rectangle
			float[] elementBounds = new float[4];
			float[] diagramBounds = new float[4];
			Geometry.setNullRectangle(diagramBounds);
			for (Element element : getSelectedElements()) {
				element.getBounds(elementBounds, this);
				Geometry.rectangleMergeWithRectangle(diagramBounds, elementBounds);
			}

			// Expand a bit the bounding rectangle
			float margin = 0.05f * Math.min(diagramBounds[2] - diagramBounds[0], diagramBounds[3] - diagramBounds[1]);
			Geometry.expandRectangle(diagramBounds, margin, margin);

			// Compute corresponding new scroll and zoom
			float[] controlBounds = getControlBounds();
			float[] tr = Transformation.newTransformation(diagramBounds, controlBounds);
			float transformationScale = Math.min(tr[0], tr[3]);

			windowOrigin[0] = diagramBounds[0];
			windowOrigin[1] = diagramBounds[1];
			zoom = transformationScale / scale;
		}
		else
			setFitToPageZoom();
	}

	/**
	 * Selection of elements has changed.
	 * 
	 * This method is called to notify listeners that selection has changed.
	 * 
	 * @param oldSelectedList
	 * @param newSelectedList
	 */
	public void updateSelectionChange(final java.util.List<Element> oldSelectedList,
			final java.util.List<Element> newSelectedList) {
		propertyChangeSupport.firePropertyChange("selection", oldSelectedList, newSelectedList);
	}

	/**
	 * Paint listener
	 */
	@Override
	protected void addPaintListener() {
		// Paint function
		control.addPaintListener(new PaintListener() {
			public void paintControl(final PaintEvent ev) {
				// Note number of paints
				paintCounter++;

				// Update scroll and zoom indicators
				if (paintCounter == 1)
					updateZoomScrollIndicators();

				// Update zoom before each display
				if (destinationKind == 1) {
					setFitToPageZoom();
					updateTransformationMatrix();
				}

				// Create GC Object
				GC gc = new SWTGC(ev.gc);
				initializeGcTransform(gc);

				// Create display context
				EditingContext ctx = ABDiagramController.this;

				// Initialize GC
				diagram.initializeGc(gc, ctx);

				// Start painting
				diagram.displayBackground(gc, ctx);

				// Apply the fit-to-page zoom once at start-up if requested
				if (destinationKind == 0 && fitToPageAtStartUp) {
					setFitToPageZoom();
					zoomOrScrollChanged();
					fitToPageAtStartUp = false;
				}

				// Display bounds
				if (DEBUG_ELEMENT_BOUNDS) {
					// Show bounds of selected elements
					for (Element element : selectedElementList) {
						element.getBounds(DrawingKit.workRectangle2, ctx);
						gc.setForeground(getResources().getSystemColor(3));
						gc.setBackground(getResources().getSystemColor(7));
						DrawingKit.drawRectangle(gc, DrawingKit.workRectangle2, false);
					}
					diagram.resetGc(gc, ctx);
				}

				// Display feedback bounds
				if (DEBUG_FEEDBACK_BOUNDS) {
					for (Displayable feedback : feedbackObjects) {
						feedback.getBounds(DrawingKit.workRectangle2, ctx);
						gc.setForeground(getResources().getSystemColor(3));
						gc.setBackground(getResources().getSystemColor(7));
						DrawingKit.drawRectangle(gc, DrawingKit.workRectangle2, false);
					}
					diagram.resetGc(gc, ctx);
				}

				// Display elements and take care to restore initial transform
				// afterward
				// (just in case).
				diagram.displayElements(gc, ctx);
				gc.setTransform(null);

				// Display feedback objects
				for (Displayable feedback : feedbackObjects) {
					diagram.resetGc(gc, ctx);
					feedback.display(gc, ctx);
				}

				// Clear damaged rectangle
				Geometry.setNullRectangle(mergedDamagedRectangle);
			}
		});
	}
}
