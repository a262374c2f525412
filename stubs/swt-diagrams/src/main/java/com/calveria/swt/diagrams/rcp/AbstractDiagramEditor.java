/* Stand-in for the maker's SWT diagram library (com.calveria.swt): an editor part showing a diagram on a canvas under
 * a cool bar (zoom and selection toolbars). Subclasses create the diagram and its controller; the editor runs the
 * controller's actions (as is, or through executeTransactionalAction for execution model 1) and provides the
 * selection (models of the selected elements) to the workbench. */
package com.calveria.swt.diagrams.rcp;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

import com.calveria.swt.actions.Action;
import com.calveria.swt.actions.ActionExecuter;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Element;

public abstract class AbstractDiagramEditor extends EditorPart implements ActionExecuter, ISelectionProvider {
	protected DiagramController diagramController;
	protected CoolBar coolBar;
	protected Control canvas;
	private ISelection selection = StructuredSelection.EMPTY;
	private final ListenerList<ISelectionChangedListener> selectionListeners = new ListenerList<>();

	protected abstract Diagram createDiagram();

	protected abstract DiagramController createDiagramController(Diagram diagram, Control canvas, int destinationKind);

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		setTitleToolTip(input.getToolTipText());
		site.setSelectionProvider(this);
	}

	public DiagramController getDiagramController() {
		return diagramController;
	}

	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());
		createDiagramComposite(parent);
	}

	/** The cool bar over the canvas; subclasses may wrap it (it must set coolBar). */
	protected Composite createToolbar(Composite composite, int orientation) {
		coolBar = new CoolBar(composite, orientation | SWT.FLAT);
		return coolBar;
	}

	/** Toolbar above a canvas, the diagram and controller, the zoom and selection toolbars. */
	protected Composite createDiagramComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FormLayout());
		Composite toolbar = createToolbar(composite, SWT.HORIZONTAL);
		FormData toolbarData = new FormData();
		toolbarData.left = new FormAttachment(0);
		toolbarData.top = new FormAttachment(0);
		toolbarData.right = new FormAttachment(100);
		toolbar.setLayoutData(toolbarData);
		canvas = new Canvas(composite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);
		FormData canvasData = new FormData();
		canvasData.left = new FormAttachment(0);
		canvasData.top = new FormAttachment(toolbar);
		canvasData.right = new FormAttachment(100);
		canvasData.bottom = new FormAttachment(100);
		canvas.setLayoutData(canvasData);
		coolBar.addListener(SWT.Resize, e -> composite.layout());
		diagramController = createDiagramController(createDiagram(), canvas, 0);
		List<Action> zoomActions = List.of(diagramController.getZoomInAction(), diagramController.getZoomOutAction(),
				diagramController.getFitToPageAction(), diagramController.getShowGridAction(), diagramController.getSnapToGridAction());
		diagramController.getToolManager().createZoomToolbar(coolBar, zoomActions, SWT.HORIZONTAL);
		diagramController.getToolManager().createSelectionDependentToolbar(coolBar, SWT.HORIZONTAL);
		diagramController.setEmbeddingEditor(this);
		diagramController.setActionExecuter(this);
		diagramController.addPropertyChangeListener(evt -> {
			if ("selection".equals(evt.getPropertyName())) {
				setSelection(providedStructuredSelection());
			}
		});
		return composite;
	}

	/** What the workbench sees selected for a selected element. */
	protected Object providedSelectionForElement(Element element) {
		return element.getModel();
	}

	protected StructuredSelection providedStructuredSelection() {
		List<Object> models = new ArrayList<Object>();
		for (Element element : diagramController.getSelectedElements()) {
			Object model = providedSelectionForElement(element);
			if (model != null && !(model instanceof String)) {
				models.add(model);
			}
		}
		return new StructuredSelection(models);
	}

	/** Runs the action as is (execution model 0) or through executeTransactionalAction. */
	public void executeAction(Action action) {
		if (action.getExecutionModel() == 0) {
			executeRawAction(action);
		} else {
			executeTransactionalAction(action);
		}
		diagramController.updateSelectionFeedback();
		diagramController.invalidateRectangle(null);
	}

	/** Hook for editors running actions in a transaction; runs them as is. */
	protected void executeTransactionalAction(Action action) {
		executeRawAction(action);
	}

	protected void executeRawAction(Action action) {
		if (action.getVisibility() == 1) {
			action.run();
		}
	}

	public void setFocus() {
		if (canvas != null && !canvas.isDisposed()) {
			canvas.setFocus();
		}
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void dispose() {
		if (diagramController != null) {
			diagramController.dispose();
		}
		super.dispose();
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}

	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection newSelection) {
		selection = newSelection;
		SelectionChangedEvent event = new SelectionChangedEvent(this, newSelection);
		for (ISelectionChangedListener listener : selectionListeners) {
			listener.selectionChanged(event);
		}
	}
}
