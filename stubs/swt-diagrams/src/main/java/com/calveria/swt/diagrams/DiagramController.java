/* Stand-in for the maker's SWT diagram library (com.calveria.swt): shows a Diagram on an SWT control (or a printer
 * when the control is null) through a zoom/scroll transformation, and edits it with the mouse and the keyboard:
 * selection (click, Ctrl+click, rubber band), drag of elements and handles (move steps 1, 0, -1), arrow keys, context
 * menu, tool tips, grid, zoom and scroll bars. */
package com.calveria.swt.diagrams;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;

import com.calveria.swt.SwtResources;
import com.calveria.swt.actions.Action;
import com.calveria.swt.actions.ActionExecuter;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;
import com.calveria.swt.graphics.SWTGC;

public class DiagramController implements EditingContext {
	public static boolean DEBUG_ELEMENT_BOUNDS, DEBUG_FEEDBACK_BOUNDS;
	private static final int NONE = 0, DRAG = 1, RUBBER = 2;

	public Diagram diagram;
	protected Control control;
	protected int destinationKind;
	protected float scale;
	public float zoom = 1;
	public float[] windowOrigin = { 0, 0 };
	protected float[] transformationMatrix = { 1, 0, 0, 1, 0, 0 };
	protected float[] grid = { 10, 10 };
	protected boolean gridVisible, gridEnabled, keyboardMoving;
	protected int paintCounter;
	protected final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	protected List<Element> selectedElementList = new ArrayList<Element>();
	protected List<Displayable> feedbackObjects = new ArrayList<Displayable>();
	protected List<Element> movingElements = new ArrayList<Element>();
	protected List<Handle> movingElementHandles = new ArrayList<Handle>();
	/** Elements under the mouse (other than the moved ones) when a move ends. */
	protected List<Element> workElementList = new ArrayList<Element>();
	protected List<Element> touchedElements = new ArrayList<Element>();

	private final List<Displayable> selectionFeedback = new ArrayList<Displayable>(), hoverFeedback = new ArrayList<Displayable>();
	private final Map<Object, Object> data = new HashMap<Object, Object>();
	/** Start points of the moved elements (or handles, when movingElementHandles is not empty). */
	private final List<float[]> moveOrigins = new ArrayList<float[]>();
	private float[] mousePoint = { 0, 0 }, clickedMousePoint = { 0, 0 }, moveDelta = { 0, 0 }, mediumWindow;
	private int lastMouseDownStateMask, mode = NONE;
	private boolean dragging;
	private Displayable rubberBand;
	private ToolManager toolManager;
	private ActionExecuter actionExecuter;
	private Object embeddingEditor;
	private GC serviceGc;
	private Image serviceImage;

	public DiagramController(Diagram diagram, int destinationKind, float scale, Control control) {
		this.diagram = diagram;
		this.destinationKind = destinationKind;
		this.scale = scale;
		this.control = control;
		updateTransformationMatrix();
		if (control != null) {
			addPaintListener();
			addMouseListener();
			addMiscListeners();
			if (control instanceof Scrollable) {
				addScrollListeners((Scrollable) control);
			}
			Menu menu = new Menu(control);
			getToolManager().addMenuListener(menu, Action.MENU | Action.EDITOR_MENU);
			control.setMenu(menu);
		}
	}

	/* ---------------------------------------------------------------- context */

	public Diagram getDiagram() {
		return diagram;
	}

	public Control getControl() {
		return control;
	}

	public SwtResources getResources() {
		return SwtResources.getSharedInstance(diagram.getSwtResourcesClass());
	}

	public float[] getTransformationMatrix() {
		return transformationMatrix;
	}

	public int getDestinationKind() {
		return destinationKind;
	}

	public float getZoom() {
		return zoom;
	}

	public float[] getGrid() {
		return grid;
	}

	public Object getData(Object key) {
		return data.get(key);
	}

	public void setData(Object key, Object value) {
		data.put(key, value);
	}

	public Object getEmbeddingEditor() {
		return embeddingEditor;
	}

	public void setEmbeddingEditor(Object editor) {
		embeddingEditor = editor;
	}

	/** Runs the actions; without an executer set (an editor), actions just run. */
	public ActionExecuter getActionExecuter() {
		return actionExecuter != null ? actionExecuter : Action::run;
	}

	public void setActionExecuter(ActionExecuter executer) {
		actionExecuter = executer;
	}

	public ToolManager getToolManager() {
		if (toolManager == null) {
			toolManager = createToolManager();
		}
		return toolManager;
	}

	protected ToolManager createToolManager() {
		return new ToolManager(this);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public GC getServiceGc() {
		if (serviceGc == null) {
			if (control != null) {
				serviceGc = new SWTGC(new org.eclipse.swt.graphics.GC(control));
			} else {
				serviceImage = new Image(Display.getDefault(), 1, 1);
				serviceGc = new SWTGC(new org.eclipse.swt.graphics.GC(serviceImage));
			}
		}
		return serviceGc;
	}

	public void showBalloon(String text) {
		if (control != null && !control.isDisposed()) {
			control.setToolTipText(text);
		}
	}

	public void dispose() {
		if (serviceGc != null) {
			serviceGc.dispose();
			serviceGc = null;
		}
		if (serviceImage != null) {
			serviceImage.dispose();
		}
	}

	/* ---------------------------------------------------------------- transformation, zoom, scroll */

	public void updateTransformationMatrix() {
		float s = scale * zoom;
		transformationMatrix = new float[] { s, 0, 0, s, -windowOrigin[0] * s, -windowOrigin[1] * s };
	}

	public void initializeGcTransform(GC gc) {
		gc.setTransform(transformationMatrix);
	}

	/** Shows the window (diagram coordinates) at the given scale, its top-left corner at mediumOrigin (device). */
	public void setScaleWindowAndMediumOrigin(float newScale, float[] window, float[] mediumOrigin) {
		scale = newScale;
		zoom = 1;
		windowOrigin = new float[] { window[0] - mediumOrigin[0] / newScale, window[1] - mediumOrigin[1] / newScale };
		mediumWindow = window.clone();
		updateTransformationMatrix();
	}

	/** The control's client area {0, 0, width, height}. */
	public float[] getControlBounds() {
		Rectangle r = control instanceof Scrollable ? ((Scrollable) control).getClientArea() : control.getBounds();
		return new float[] { 0, 0, Math.max(r.width, 1), Math.max(r.height, 1) };
	}

	public float[] getVisibleAreaBounds() {
		if (control == null) {
			return mediumWindow != null ? mediumWindow.clone() : diagram.getElementsBounds(this).clone();
		}
		float[] r = getControlBounds();
		Transformation.inverseTransform(transformationMatrix, r);
		return r;
	}

	public float[] getTotalBoundsForScrolling() {
		float[] total = diagram.getElementsBounds(this).clone();
		if (total[0] <= total[2]) {
			Geometry.expandRectangle(total, 20, 20);
		}
		Geometry.rectangleMergeWithRectangle(total, getVisibleAreaBounds());
		return total;
	}

	public void zoomOrScrollChanged() {
		updateTransformationMatrix();
		updateZoomScrollIndicators();
		updateSelectionFeedback();
		invalidateRectangle(null);
	}

	public void updateZoomScrollIndicators() {
		updateScrollBars();
	}

	public void updateScrollBars() {
		if (!(control instanceof Scrollable) || control.isDisposed()) {
			return;
		}
		float[] total = getTotalBoundsForScrolling(), visible = getVisibleAreaBounds();
		setBar(((Scrollable) control).getHorizontalBar(), total[0], total[2], visible[0], visible[2]);
		setBar(((Scrollable) control).getVerticalBar(), total[1], total[3], visible[1], visible[3]);
	}

	private static void setBar(ScrollBar bar, float min, float max, float from, float to) {
		if (bar != null) {
			int thumb = Math.max(1, Math.round(to - from));
			bar.setValues(Math.round(from - min), 0, Math.max(thumb, Math.round(max - min)), thumb, Math.max(1, thumb / 10), thumb);
		}
	}

	/** Scrolls so that the rectangle (diagram coordinates) is visible. */
	public void adjustScrollsToRectangle(float[] r) {
		float[] v = getVisibleAreaBounds();
		windowOrigin[0] += r[0] < v[0] ? r[0] - v[0] : r[2] > v[2] ? Math.min(r[2] - v[2], r[0] - v[0]) : 0;
		windowOrigin[1] += r[1] < v[1] ? r[1] - v[1] : r[3] > v[3] ? Math.min(r[3] - v[3], r[1] - v[1]) : 0;
		updateTransformationMatrix();
	}

	/** Scrolls so that the element is visible. */
	public void revealElement(Element element) {
		float[] r = new float[4];
		element.getBounds(r, this);
		adjustScrollsToRectangle(r);
	}

	/** Zooms out when needed and scrolls so that the rectangle is visible. */
	public void adjustZoomAndScrollsToRectangle(float[] r) {
		float[] c = getControlBounds();
		float fit = Math.min(c[2] / (r[2] - r[0]), c[3] / (r[3] - r[1])) / scale;
		if (fit < zoom) {
			zoom = fit;
			updateTransformationMatrix();
		}
		adjustScrollsToRectangle(r);
	}

	/** Zoom given as a percentage ("150" or "150%"). */
	public void modifyZoom(String percent) {
		try {
			setZoom(Float.parseFloat(percent.replace("%", "").trim()) / 100);
		} catch (NumberFormatException e) {
			// not a zoom value: keep the current one
		}
	}

	/** Changes the zoom keeping the centre of the visible area. */
	protected void setZoom(float newZoom) {
		float[] v = control == null ? null : getVisibleAreaBounds();
		zoom = Math.max(0.05f, Math.min(newZoom, 20));
		if (v != null) {
			float s = scale * zoom;
			float[] c = getControlBounds();
			windowOrigin[0] = (v[0] + v[2]) / 2 - c[2] / s / 2;
			windowOrigin[1] = (v[1] + v[3]) / 2 - c[3] / s / 2;
		}
		updateTransformationMatrix();
	}

	/** Zooms and scrolls so that the whole diagram is visible. */
	public void setFitToPageZoom() {
		float[] bounds = diagram.getElementsBounds(this).clone();
		if (control == null || bounds[0] >= bounds[2] || bounds[1] >= bounds[3]) {
			return;
		}
		Geometry.expandRectangle(bounds, 10, 10);
		float[] c = getControlBounds();
		zoom = Math.min(c[2] / (bounds[2] - bounds[0]), c[3] / (bounds[3] - bounds[1])) / scale;
		windowOrigin[0] = bounds[0];
		windowOrigin[1] = bounds[1];
		updateTransformationMatrix();
	}

	public Action getZoomInAction() {
		return new ControllerAction("Zoom In", "/icons/zoom_in.gif", 0);
	}

	public Action getZoomOutAction() {
		return new ControllerAction("Zoom Out", "/icons/zoom_out.gif", 1);
	}

	public Action getFitToPageAction() {
		return new ControllerAction("Fit To Page", "/icons/zoom_fit.gif", 2);
	}

	public Action getShowGridAction() {
		return new ControllerAction("Show Grid", "/icons/grid.gif", 3);
	}

	public Action getSnapToGridAction() {
		return new ControllerAction("Snap To Grid", "/icons/snap.gif", 4);
	}

	/** The zoom and grid actions (run as is, outside transactions). */
	private class ControllerAction extends Action.Stub {
		private final int kind;

		ControllerAction(String label, String image, int kind) {
			super(label, getResources().getImage(image), Action.TOOLBAR | Action.MENU | (kind >= 3 ? Action.CHECK : 0));
			this.kind = kind;
		}

		public int getExecutionModel() {
			return 0;
		}

		public boolean getBooleanState() {
			return kind == 3 ? gridVisible : kind == 4 && gridEnabled;
		}

		public void run() {
			switch (kind) {
			case 0 -> setZoom(zoom * 1.25f);
			case 1 -> setZoom(zoom / 1.25f);
			case 2 -> setFitToPageZoom();
			case 3 -> gridVisible = !gridVisible;
			default -> gridEnabled = !gridEnabled;
			}
			zoomOrScrollChanged();
		}
	}

	/* ---------------------------------------------------------------- grid */

	public boolean isGridVisible() {
		return gridVisible;
	}

	public void setGridVisible(boolean visible) {
		gridVisible = visible;
	}

	public boolean isGridEnabled() {
		return gridEnabled;
	}

	public void setGridEnabled(boolean enabled) {
		gridEnabled = enabled;
	}

	public void applyGrid(float[] point) {
		snap(point, 1);
	}

	public void applyHalfGrid(float[] point) {
		snap(point, 0.5f);
	}

	private void snap(float[] point, float factor) {
		if (gridEnabled) {
			for (int i = 0; i + 1 < point.length; i += 2) {
				point[i] = Math.round(point[i] / (grid[0] * factor)) * grid[0] * factor;
				point[i + 1] = Math.round(point[i + 1] / (grid[1] * factor)) * grid[1] * factor;
			}
		}
	}

	public void setKeyboardMoving(boolean keyboardMoving) {
		this.keyboardMoving = keyboardMoving;
	}

	/* ---------------------------------------------------------------- selection and feedback */

	public List<Element> getSelectedElements() {
		return selectedElementList;
	}

	/** Replaces the selection (the first element is the primary one) and tells the listeners. */
	public void setSelectedElements(List<Element> elements) {
		List<Element> old = selectedElementList;
		selectedElementList = new ArrayList<Element>(elements);
		if (!old.equals(selectedElementList)) {
			updateSelectionChange(old, selectedElementList);
		}
	}

	public Element getPrimarySelection() {
		return selectedElementList.isEmpty() ? null : selectedElementList.get(0);
	}

	public void updateSelectionChange(List<Element> oldSelectedList, List<Element> newSelectedList) {
		propertyChangeSupport.firePropertyChange("selection", oldSelectedList, newSelectedList);
	}

	/** After a rebuild of the diagram, replaces the selected elements by the new ones showing the same models. */
	public void verifyAndUpdateSelection() {
		List<Element> kept = new ArrayList<Element>();
		for (Element element : selectedElementList) {
			Element current = diagram.findEquivalentElement(element);
			if (current != null && current.isVisible() && !kept.contains(current)) {
				kept.add(current);
			}
		}
		setSelectedElements(kept);
	}

	public void invalidateSelectionFeedback() {
		for (Displayable feedback : selectionFeedback) {
			invalidate(feedback);
		}
	}

	/** Recomputes the selection feedback (handles ...) of the selected elements. */
	public void updateSelectionFeedback() {
		invalidateSelectionFeedback();
		feedbackObjects.removeAll(selectionFeedback);
		selectionFeedback.clear();
		for (Element element : new ArrayList<Element>(selectedElementList)) {
			element.getSelectionFeedback(0, selectionFeedback, this);
		}
		feedbackObjects.addAll(selectionFeedback);
		invalidateSelectionFeedback();
		if (toolManager != null) {
			toolManager.refreshSelectionDependentToolBars();
		}
	}

	public List<Displayable> getFeedbackObjects() {
		return feedbackObjects;
	}

	public Displayable getFeedbackObject(Class<?> type) {
		for (Displayable feedback : feedbackObjects) {
			if (type.isInstance(feedback)) {
				return feedback;
			}
		}
		return null;
	}

	public List<Element> getTouchedElements() {
		return touchedElements;
	}

	public List<Element> getMovingElements() {
		return movingElements;
	}

	public float[] getMousePoint() {
		return mousePoint;
	}

	public float[] getClickedMousePoint() {
		return clickedMousePoint;
	}

	public int getLastMouseDownStateMask() {
		return lastMouseDownStateMask;
	}

	/* ---------------------------------------------------------------- invalidation and painting */

	public void invalidate(Displayable displayable) {
		if (displayable == null) {
			invalidateRectangle(null);
			return;
		}
		float[] r = new float[4];
		Geometry.setNullRectangle(r);
		displayable.getBounds(r, this);
		Geometry.expandRectangle(r, 3 / (scale * zoom), 3 / (scale * zoom));
		invalidateRectangle(r);
	}

	/** Asks the control to repaint the rectangle (diagram coordinates; null: everything). */
	public void invalidateRectangle(float[] r) {
		if (control == null || control.isDisposed()) {
			return;
		}
		if (r == null) {
			control.redraw();
		} else if (r[0] <= r[2] && r[1] <= r[3]) {
			float[] s = r.clone();
			Transformation.transform(transformationMatrix, s);
			control.redraw(Math.round(s[0]) - 2, Math.round(s[1]) - 2, Math.round(s[2] - s[0]) + 4, Math.round(s[3] - s[1]) + 4, false);
		}
	}

	protected void addPaintListener() {
		control.addPaintListener(this::paint);
	}

	private void paint(PaintEvent ev) {
		if (++paintCounter == 1) {
			updateZoomScrollIndicators();
		}
		GC gc = new SWTGC(ev.gc);
		initializeGcTransform(gc);
		diagram.initializeGc(gc, this);
		diagram.displayBackground(gc, this);
		diagram.displayElements(gc, this);
		gc.setTransform(null);
		for (Displayable feedback : new ArrayList<Displayable>(feedbackObjects)) {
			diagram.resetGc(gc, this);
			feedback.display(gc, this);
		}
	}

	protected void addMiscListeners() {
		control.addDisposeListener(e -> dispose());
		control.addListener(SWT.Resize, e -> updateScrollBars());
		control.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int dx = e.keyCode == SWT.ARROW_LEFT ? -1 : e.keyCode == SWT.ARROW_RIGHT ? 1 : 0;
				int dy = e.keyCode == SWT.ARROW_UP ? -1 : e.keyCode == SWT.ARROW_DOWN ? 1 : 0;
				if (keyboardMoving && (dx != 0 || dy != 0) && !selectedElementList.isEmpty()) {
					startMove();
					for (Element element : selectedElementList) {
						prepareMoveElement(element);
					}
					float unit = 1 / (scale * zoom);
					moveDelta = new float[] { dx * (gridEnabled ? grid[0] : unit), dy * (gridEnabled ? grid[1] : unit) };
					moveStep(1);
					endMove();
				}
			}
		});
	}

	protected void addScrollListeners(Scrollable canvas) {
		for (ScrollBar bar : new ScrollBar[] { canvas.getHorizontalBar(), canvas.getVerticalBar() }) {
			if (bar != null) {
				int axis = bar == canvas.getHorizontalBar() ? 0 : 1;
				bar.addListener(SWT.Selection, e -> {
					windowOrigin[axis] = getTotalBoundsForScrolling()[axis] + bar.getSelection();
					updateTransformationMatrix();
					updateSelectionFeedback();
					invalidateRectangle(null);
				});
			}
		}
	}

	/* ---------------------------------------------------------------- mouse */

	private float[] toDiagram(int x, int y) {
		float[] p = { x, y };
		Transformation.inverseTransform(transformationMatrix, p);
		return p;
	}

	/** A rectangle of 3 pixels around the point (diagram coordinates). */
	public float[] detectionRectangle(float[] point) {
		float w = 3 / (scale * zoom);
		return new float[] { point[0] - w, point[1] - w, point[0] + w, point[1] + w };
	}

	/** The elements hit at the point (or in the rectangle when the point is null), topmost first. */
	private List<Element> hitTest(float[] point, float[] rectangle, boolean first) {
		return hitTest(point, rectangle, 0, first);
	}

	private List<Element> hitTest(float[] point, float[] rectangle, int type, boolean first) {
		List<Element> hits = new ArrayList<Element>();
		List<Element> elements = diagram.getElements();
		for (int i = elements.size() - 1; i >= 0 && !(first && !hits.isEmpty()); i--) {
			if (elements.get(i).isVisible()) {
				List<Element> found = new ArrayList<Element>();
				elements.get(i).hitTesting(point, rectangle, type, found, this);
				found.removeAll(hits);
				hits.addAll(found);
			}
		}
		return hits;
	}

	/** The topmost visible element under the point (diagram coordinates), or null. */
	public Element findElementUnder(float[] point) {
		List<Element> hits = hitTest(point, detectionRectangle(point), true);
		return hits.isEmpty() ? null : hits.get(0);
	}

	private Handle findHandleUnder(float[] point) {
		float[] r = new float[4];
		for (int i = feedbackObjects.size() - 1; i >= 0; i--) {
			if (feedbackObjects.get(i) instanceof Handle) {
				Handle handle = (Handle) feedbackObjects.get(i);
				handle.getBounds(r, this);
				Geometry.expandRectangle(r, 1 / (scale * zoom), 1 / (scale * zoom));
				if (Geometry.rectangleContainsPoint(r, point)) {
					return handle;
				}
			}
		}
		return null;
	}

	protected void addMouseListener() {
		control.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				control.setFocus();
				mousePoint = toDiagram(e.x, e.y);
				clickedMousePoint = mousePoint.clone();
				lastMouseDownStateMask = e.stateMask;
				Handle handle = e.button == 1 ? findHandleUnder(mousePoint) : null;
				Element element = handle != null ? handle.getElement() : findElementUnder(mousePoint);
				List<Element> selection = new ArrayList<Element>(selectedElementList);
				if (element == null) {
					if ((e.stateMask & SWT.MOD1) == 0) {
						selection.clear();
					}
				} else if (e.button == 1 && (e.stateMask & SWT.MOD1) != 0) {
					if (!selection.remove(element)) {
						selection.add(0, element);
					}
				} else if (!selection.contains(element)) {
					selection = new ArrayList<Element>(List.of(element));
				} else if (handle == null) {
					selection.remove(element);
					selection.add(0, element);
				}
				setSelectedElements(selection);
				updateSelectionFeedback();
				if (e.button != 1) {
					return;
				}
				if (element != null) {
					element.click(handle, mousePoint, DiagramController.this);
				}
				if (handle != null) {
					prepareMoveHandle(handle);
				} else if (element != null && selection.contains(element)) {
					prepareMoveElement(element);
				} else {
					mode = RUBBER;
				}
			}

			public void mouseUp(MouseEvent e) {
				mousePoint = toDiagram(e.x, e.y);
				if (mode == DRAG && dragging) {
					workElementList.clear();
					workElementList.addAll(hitTest(mousePoint, detectionRectangle(mousePoint), false));
					workElementList.removeAll(movingElements);
					endMove();
				} else if (mode == RUBBER && rubberBand != null) {
					float[] r = new float[4];
					rubberBand.getBounds(r, DiagramController.this);
					feedbackObjects.remove(rubberBand);
					invalidate(rubberBand);
					rubberBand = null;
					List<Element> hits = new ArrayList<Element>((e.stateMask & SWT.MOD1) != 0 ? selectedElementList : List.of());
					List<Element> found = hitTest(null, r, false);
					found.removeAll(hits);
					hits.addAll(found);
					setSelectedElements(hits);
					updateSelectionFeedback();
				}
				mode = NONE;
			}

			public void mouseDoubleClick(MouseEvent e) {
				mode = NONE;
				Element element = findElementUnder(toDiagram(e.x, e.y));
				for (Action action : element == null ? getDiagram().getActions(DiagramController.this) : element.getActions(DiagramController.this)) {
					if ((action.getStyle() & Action.DEFAULT) != 0 && action.getVisibility() == 1) {
						getActionExecuter().executeAction(action);
						return;
					}
				}
			}
		});
		control.addMouseMoveListener(e -> {
			mousePoint = toDiagram(e.x, e.y);
			if (mode == DRAG) {
				if (!dragging && Math.abs(e.x - screenX(clickedMousePoint)) + Math.abs(e.y - screenY(clickedMousePoint)) > 3) {
					dragging = true;
					moveDelta = new float[] { mousePoint[0] - clickedMousePoint[0], mousePoint[1] - clickedMousePoint[1] };
					moveStep(1);
				} else if (dragging) {
					moveDelta = new float[] { mousePoint[0] - clickedMousePoint[0], mousePoint[1] - clickedMousePoint[1] };
					moveStep(0);
				}
			} else if (mode == RUBBER) {
				if (rubberBand != null) {
					invalidate(rubberBand);
					feedbackObjects.remove(rubberBand);
				}
				float[] r = { Math.min(clickedMousePoint[0], mousePoint[0]), Math.min(clickedMousePoint[1], mousePoint[1]),
						Math.max(clickedMousePoint[0], mousePoint[0]), Math.max(clickedMousePoint[1], mousePoint[1]) };
				rubberBand = new RubberBand(r);
				feedbackObjects.add(rubberBand);
				invalidate(rubberBand);
			} else {
				updateHoverFeedback();
				Element element = findElementUnder(mousePoint);
				if (element == null || !element.toolTipRequest(mousePoint, this)) {
					showBalloon(null);
				}
			}
		});
	}

	/** Feedback (type 1) of the elements under the mouse, such as handles to drag connections out of them. */
	private void updateHoverFeedback() {
		Handle handle = findHandleUnder(mousePoint);
		if (handle != null && hoverFeedback.contains(handle)) {
			return;
		}
		for (Displayable feedback : hoverFeedback) {
			invalidate(feedback);
		}
		feedbackObjects.removeAll(hoverFeedback);
		hoverFeedback.clear();
		for (Element element : hitTest(mousePoint, detectionRectangle(mousePoint), 1, false)) {
			element.getSelectionFeedback(1, hoverFeedback, this);
		}
		feedbackObjects.addAll(hoverFeedback);
		for (Displayable feedback : hoverFeedback) {
			invalidate(feedback);
		}
	}

	private int screenX(float[] p) {
		return Math.round(Transformation.transformX(transformationMatrix, p[0], p[1]));
	}

	private int screenY(float[] p) {
		return Math.round(Transformation.transformY(transformationMatrix, p[0], p[1]));
	}

	/** The rubber band drawn while selecting an area. */
	private class RubberBand implements Displayable {
		private final float[] rectangle;

		RubberBand(float[] rectangle) {
			this.rectangle = rectangle;
		}

		public void display(GC gc, DisplayingContext context) {
			float[] s = rectangle.clone();
			Transformation.transform(transformationMatrix, s);
			gc.setForeground(getResources().handleColor);
			gc.setLineStyle(SWT.LINE_DOT);
			gc.drawRectangle(Math.round(s[0]), Math.round(s[1]), Math.round(s[2] - s[0]), Math.round(s[3] - s[1]));
		}

		public void getBounds(float[] r, DisplayingContext context) {
			Geometry.copyPoints(rectangle, r);
		}
	}

	/* ---------------------------------------------------------------- moves */

	private void startMove() {
		mode = DRAG;
		dragging = false;
		movingElementHandles.clear();
		movingElements.clear();
		moveOrigins.clear();
		touchedElements.clear();
	}

	/** Prepares the move of the clicked element and of the selected elements the diagram lets move with it. */
	protected void prepareMoveElement(Element clickedElement) {
		if (mode != DRAG) {
			startMove();
		}
		for (Element element : selectedElementList) {
			if (!movingElements.contains(element)
					&& (element == clickedElement || diagram.canMoveElementWith(element, clickedElement, this))) {
				movingElements.add(element);
				moveOrigins.add(Geometry.copyPoints(element.getReferencePoint()));
			}
		}
		if (!movingElements.contains(clickedElement)) {
			movingElements.add(0, clickedElement);
			moveOrigins.add(0, Geometry.copyPoints(clickedElement.getReferencePoint()));
		}
	}

	/** Prepares the move of the clicked handle and of the selection's handles the diagram lets move with it. */
	protected void prepareMoveHandle(Handle clickedHandle) {
		startMove();
		movingElementHandles.add(clickedHandle);
		for (Displayable feedback : selectionFeedback) {
			if (feedback instanceof Handle && feedback != clickedHandle
					&& diagram.canMoveHandleWith((Handle) feedback, clickedHandle, this)) {
				movingElementHandles.add((Handle) feedback);
			}
		}
		for (Handle handle : movingElementHandles) {
			moveOrigins.add(handle.getPoint(this));
			if (!movingElements.contains(handle.getElement())) {
				movingElements.add(handle.getElement());
			}
		}
	}

	/** One step of the current move: 1 begin, 0 continue, -1 end. */
	private void moveStep(int step) {
		invalidateSelectionFeedback();
		for (int i = 0; i < moveOrigins.size(); i++) {
			float[] point = { moveOrigins.get(i)[0] + moveDelta[0], moveOrigins.get(i)[1] + moveDelta[1] };
			Handle handle = movingElementHandles.isEmpty() ? null : movingElementHandles.get(i);
			Element element = handle != null ? handle.getElement() : movingElements.get(i);
			if (step == 1 && !touchedElements.contains(element)) {
				touchedElements.add(element);
			}
			invalidate(element);
			element.move(handle, point, step, this);
			invalidate(element);
		}
		diagram.move(step, this);
		diagram.invalidateBounds();
		updateSelectionFeedback();
	}

	private void endMove() {
		movingSelectedElements(true);
		movingElements.clear();
		movingElementHandles.clear();
		workElementList.clear();
		touchedElements.clear();
		moveOrigins.clear();
		dragging = false;
		updateScrollBars();
	}

	/** Ends the current move (step -1); with execInAction, inside an action given to the action executer. */
	protected void movingSelectedElements(boolean execInAction) {
		if (execInAction) {
			getActionExecuter().executeAction(new Action.Stub("Move") {
				public void run() {
					movingSelectedElements(false);
				}
			});
		} else {
			moveStep(-1);
			invalidateRectangle(null);
		}
	}
}
