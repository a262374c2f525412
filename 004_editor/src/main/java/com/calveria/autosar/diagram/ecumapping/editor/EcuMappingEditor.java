/*
 * Shows, for one system and one ECU instance, a diagram on the left of a horizontal sash and a tab
 * folder with the component and signal mapping controls on the right. init must run before
 * createPartControl, because it sets the system and ECU instance that the controls and
 * createDiagram read. createPartControl builds the controls, the diagram composite (createDiagram,
 * then createDiagramController) and the tabs, then registers listeners. Each model change posts
 * refresh to the UI thread, which rebuilds the caches, the mapping views and the diagram in a
 * fixed order. Saving and dirty checks go through ModelSaveManager for the resource holding the
 * diagram's model.
 */
package com.calveria.autosar.diagram.ecumapping.editor;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.swmapping.SwcToEcuMapping;

import com.calveria.ab.common30.ui.extendedapi.system.System_ExtendedApi;
import com.calveria.ab.common30.ui.treeitems.UiUtil;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.composition30.elements.ComponentElement;
import com.calveria.autosar.diagram.ecumapping.utils.MySwtResources;
import com.calveria.autosar.diagram.ecumapping.utils.PreferenceValueUtils;
import com.calveria.autosar.diagram.preferences.DiagramPreferenceMessages;
import com.calveria.swt.SwtResources;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.Element;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.artop.ecl.emf.model.IModelDescriptor;
import org.artop.ecl.emf.workspace.saving.IModelDirtyChangeListener;
import org.artop.ecl.emf.workspace.saving.ModelSaveManager;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * The diagram editor of EcuMapping
 */
public class EcuMappingEditor extends ABDiagramEditor implements ISaveablePart2 {
	/**
	 * Which of the two mapping controls was last selected, as stored through setSelectedControl.
	 */
	enum LastSelectedControlEnum {
		COMPONENT_MAPPING_CONTROL, SIGNAL_MAPPING_CONTROL
	};

	public static String EDITOR_ID = "com.calveria.autosar.diagram.ecuMappingEditor30";

	private EcuMappingDiagram diagram;

	/**
	 * Taken from the editor input in init; createDiagram and createPartControl dereference it, so
	 * they depend on init having run.
	 */
	private autosar3x.system.System system;

	private EcuInstance ecuInstance;

	private ComponentMappingControl componentMappingControl;

	private SignalMappingControl signalMappingControl;

	/**
	 * Null until setSelectedControl is first called.
	 */
	private LastSelectedControlEnum selectedControl;

	/**
	 * Shared instance acquired in createPartControl and released in dispose, so getTitleImage
	 * needs createPartControl to have run.
	 */
	protected SwtResources resources;

	/**
	 * Non-null from createPartControl until dispose, which unregisters it.
	 */
	private IModelDirtyChangeListener modelDirtyChangedListener = null;

	@Override
	public String getTitle() {
		// With a system named "Sys" the title is "Sys - EcuInstance Mapping"; without a system it
		// is just "EcuInstance Mapping".
		String baseTitle = "";
		if (getSystem() != null) {
			baseTitle = getSystem().getShortName() + " - ";
		}
		baseTitle += "EcuInstance Mapping";
		return baseTitle;
	}

	@Override
	public Image getTitleImage() {
		return resources.getImage("icons/EcuInstance.gif");
	}

	public autosar3x.system.System getSystem() {
		return system;
	}
	
	public void setSystem(autosar3x.system.System system) {
		this.system = system;
	}

	public EcuInstance getEcuInstance() {
		return this.ecuInstance;
	}

	public ComponentMappingControl getComponentMappingControl() {
		return componentMappingControl;
	}

	public SignalMappingControl getSignalMappingControl() {
		return signalMappingControl;
	}

	public SwtResources getSwtResources() {
		return resources;
	}

	public List<ComponentPrototype> getAccessPath() {
		// A new list is returned, so callers can modify it without changing the composition
		// layer's access path.
		List<ComponentPrototype> accessPath = new ArrayList<ComponentPrototype>(
				getDiagram().getCompositionLayerElement().getAccessPath());
		return accessPath;
	}

	public LastSelectedControlEnum getSelectedControl() {
		return this.selectedControl;
	}

	public void setSelectedControl(LastSelectedControlEnum control) {
		this.selectedControl = control;
	}

	/**
	 * Display toggles for the diagram, only stored here: port labels default off, mapped signals
	 * and connections default on.
	 */
	private boolean showPortsLabel = false;
	private boolean showMappedSignals = true;
	private boolean showConnections = true;

	public boolean getShowPortsLabel() {
		return this.showPortsLabel;
	}

	public void setShowPortsLabel(boolean show) {
		this.showPortsLabel = show;
	}

	public boolean getShowMappedSignals() {
		return this.showMappedSignals;
	}

	public void setShowMappedSignals(boolean show) {
		this.showMappedSignals = show;
	}

	public boolean getShowConnections() {
		return this.showConnections;
	}

	public void setShowConnections(boolean show) {
		this.showConnections = show;
	}

	public SwcToEcuMapping getSwcToEcuMapping() {
		// Looks the mapping up on every call from the current system and ECU instance, so the
		// result reflects the latest model.
		return System_ExtendedApi.getSwcToEcuMapping(getSystem(), getEcuInstance());
	}

	public String getText(Object obj) {
		return UiUtil.getText(obj);
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		// The cast requires the input to be an EcuMappingEditorInput; any other input type throws
		// ClassCastException.
		EcuMappingEditorInput editorInput = (EcuMappingEditorInput) getEditorInput();

		this.system = (autosar3x.system.System) editorInput.getModel();
		this.ecuInstance = editorInput.getEcuInstance();
		// For system "Sys" and ECU instance "Ecu1" the part name becomes "Sys - Ecu1 Mapping".
		setPartName(this.system.getShortName() + " - " + this.ecuInstance.getShortName() + " Mapping");
	}

	@Override
	protected EcuMappingDiagram createDiagram() {
		// The field is assigned before init, so getDiagram already answers while the diagram
		// composite is still being built.
		diagram = new EcuMappingDiagram(this);
		if (system.getSoftwareComposition() != null) {
			diagram.setCurrentComposition(system.getSoftwareComposition().getSoftwareComposition());
		}
		// init runs after the composition is set, and the composition is set only when the system
		// has a software composition.
		diagram.init();
		return diagram;
	}

	protected void selectAllElements() {

		List<Element> elements = diagram.getElements();
		if (elements.isEmpty()) {
			return;
		}

		ArrayList<Element> list = new ArrayList<Element>(elements);
		// The first component element is moved to the head of the selection
		if (!(elements.get(0) instanceof ComponentElement)) {
			// Example: for [A, C1, C2], where only C1 and C2 are component elements, the selection
			// becomes [C1, A, C2].
			for (Element e : elements) {
				if (e instanceof ComponentElement) {
					list.remove(e);
					list.add(0, e);
					break;
				}
			}
		}
		diagramController.setSelectedElements(list);
		diagramController.updateSelectionFeedback();
		diagramController.invalidate(null);
	}

	@Override
	public String getContributorId() {
		return "com.calveria.ab.aat.project.ui.software.logical";
	}

	public EcuMappingDiagram getDiagram() {
		return diagram;
	}

	@Override
	public void createPartControl(Composite parent) {
		// Both controls and the component cache exist before any widget is built, because refresh
		// at the end of this method calls into both.
		componentMappingControl = new ComponentMappingControl(system, this);
		signalMappingControl = new SignalMappingControl(system, this);
		componentMappingControl.refreshCache();

		resources = SwtResources.getSharedInstance(MySwtResources.class);
		parent.setLayout(new FillLayout());

		// The diagram composite is created first, so it is the left pane and takes the 70 share of
		// the weights set below; the tab folder takes 30.
		final SashForm globalSashform = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);

		createDiagramComposite(globalSashform);

		final CTabFolder mappingFolder = new CTabFolder(globalSashform, SWT.BORDER);
		mappingFolder.setSimple(false);
		final CTabItem compositionItem = new CTabItem(mappingFolder, SWT.NONE);
		compositionItem.setText("Composition");
		compositionItem.setImage(resources.getImage("icons/ComponentPrototype.gif"));
		compositionItem.setControl(componentMappingControl.createCompositionMappingControl(mappingFolder));

		final CTabItem signalItem = new CTabItem(mappingFolder, SWT.NONE);
		signalItem.setText("Signal");
		signalItem.setImage(resources.getImage("icons/SystemSignal.gif"));
		signalItem.setControl(signalMappingControl.createSignalMappingControl(mappingFolder));

		// The Composition tab is shown first.
		mappingFolder.setSelection(0);

		globalSashform.setWeights(new int[] { 70, 30 });
		// Runs only after the diagram controller and the composition toolbar exist, since refresh
		// touches both.
		refresh();

		// Dirty changes are re-announced as PROP_DIRTY so the workbench queries isDirty again;
		// asyncExec posts this to the display thread.
		modelDirtyChangedListener = new IModelDirtyChangeListener() {
			public void handleDirtyChangedEvent(IModelDescriptor modelDescriptor) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						firePropertyChange(IEditorPart.PROP_DIRTY);
					}
				});
			}
		};
		Assert.isNotNull(modelDirtyChangedListener);
		ModelSaveManager.INSTANCE.addModelDirtyChangedListener(modelDirtyChangedListener);

		// Each change in the editing domain posts a full refresh to the display thread instead of
		// refreshing on the notifying thread.
		resourceSetListener = new ResourceSetListenerImpl() {
			@Override
			public void resourceSetChanged(ResourceSetChangeEvent event) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						refresh();
					}
				});
				super.resourceSetChanged(event);
			}
		};
		editingDomain.addResourceSetListener(resourceSetListener);
		editingDomain.addResourceSetListener(getObjectRemovedListener());
		editingDomain.addResourceSetListener(getResourceRemovedListener());
	}

	public void refresh() {

		// The cache is refreshed before the composition mapping that reads it, and the diagram is
		// rebuilt before the selection, feedback, scroll indicators and repaint are updated
		// against it.
		componentMappingControl.refreshCache();
		componentMappingControl.refreshCompositionMapping();
		signalMappingControl.refreshSignalMapping();
		diagramController.getDiagram().build();
		diagramController.verifyAndUpdateSelection();
		diagramController.updateSelectionFeedback();
		diagramController.updateZoomScrollIndicators();
		diagramController.invalidateRectangle(null);
		componentMappingControl.compositionActions.refreshToolBar();
	}

	/**
	 * Lays out a cool bar across the top and a scrolling, double-buffered canvas filling the rest;
	 * with orientation fixed to horizontal, the vertical branches are not taken.
	 */
	protected Composite createDiagramComposite(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FormLayout());

		final int orientation = SWT.HORIZONTAL;

		final CoolBar coolBar = new CoolBar(composite, orientation);
		FormData coolData = new FormData();
		coolData.left = new FormAttachment(0);
		coolData.top = new FormAttachment(0);
		if (orientation == SWT.HORIZONTAL) {
			coolData.right = new FormAttachment(100);
		}
		if (orientation == SWT.VERTICAL) {
			coolData.bottom = new FormAttachment(100);
		}
		coolBar.setLayoutData(coolData);

		final Canvas canvas = new Canvas(composite, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND | SWT.H_SCROLL | SWT.V_SCROLL);
		FormData canvasData = new FormData();
		canvasData.right = new FormAttachment(100);
		if (orientation == SWT.HORIZONTAL) {
			canvasData.left = new FormAttachment(0);
			canvasData.top = new FormAttachment(coolBar);
		}
		if (orientation == SWT.VERTICAL) {
			canvasData.left = new FormAttachment(coolBar);
			canvasData.top = new FormAttachment(0);
		}
		canvasData.bottom = new FormAttachment(100);
		canvas.setLayoutData(canvasData);

		// Re-layouts the composite when the cool bar changes size, so the canvas top stays
		// attached to the bar's bottom edge.
		coolBar.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				composite.layout();
			}
		});

		// createDiagram also stores the diagram in the field.
		final Diagram diagram = createDiagram();

		diagramController = createDiagramController(diagram, canvas, SWT.NONE);

		final ArrayList<Action> zoomActions = new ArrayList<Action>();
		zoomActions.add(diagramController.getZoomInAction());
		zoomActions.add(diagramController.getZoomOutAction());
		zoomActions.add(diagramController.getFitToPageAction());
		diagramController.getToolManager().createZoomToolbar(coolBar, zoomActions, orientation);
		diagramController.getToolManager().createSelectionDependentToolbar(coolBar, orientation);

		diagramController.setEmbeddingEditor(this);
		diagramController.setActionExecuter(this);

		// Forwards diagram selection changes to the editor's selection through
		// providedStructuredSelection.
		diagramController.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent evt) {
				if ("selection".equals(evt.getPropertyName())) {
					setSelection(providedStructuredSelection());
				}
			}
		});
		return composite;
	}

	@Override
	protected EcuMappingDiagramController createDiagramController(Diagram diagram, Control controlCanvas, int destinationKind) {
		final float scale = 1f;
		EcuMappingDiagramController ecuMapDiagramController = new EcuMappingDiagramController(diagram, destinationKind, scale,
				controlCanvas);

		// The zoom preference is applied before keyboard moving is enabled and the key listener
		// added.
		applyPreferenceSetting(ecuMapDiagramController);
		ecuMapDiagramController.setKeyboardMoving(true);

		controlCanvas.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {

				// Pressing Esc on the canvas clears the selection.
				if (e.keyCode == SWT.ESC) {
					noSelection();
				}
			}
		});

		return ecuMapDiagramController;
	}

	private void applyPreferenceSetting(EcuMappingDiagramController ctrl) {

		String zoomValue = PreferenceValueUtils.eINSTANCE.getZoomValue();
		// The preference is either the fit-to-page text, which defers fitting until startup, or a
		// zoom string passed unchanged to modifyZoom.
		if (zoomValue.equals(DiagramPreferenceMessages.DiagramPreferencePage_fitToPageText)) {
			ctrl.setFitToPageAtStartUp(true);
		} else {
			ctrl.modifyZoom(zoomValue);
		}

	}

	protected void noSelection() {
		diagramController.setSelectedElements(new ArrayList<Element>());
		diagramController.updateSelectionFeedback();
		diagramController.invalidateRectangle(null);
	}

	public void setLastControlSelection(ARObject elt) {
		StructuredSelection structuredSelection;
		// A null element gives an empty selection.
		if (elt == null) {
			structuredSelection = new StructuredSelection();
		} else {
			structuredSelection = new StructuredSelection(elt);
		}
		setSelection(structuredSelection);
	}

	@Override
	protected StructuredSelection providedStructuredSelection() {
		List<Object> models = new ArrayList<Object>();
		// Only the last element of the layered diagram selection is provided: with three selected
		// elements only the third counts, and an empty selection gives an empty
		// StructuredSelection.
		List<Element> selection = getDiagram().getCompositionLayerElement().getLayeredDiagramSelection();
		if (!selection.isEmpty()) {
			models.add(providedSelectionForElement(selection.get(selection.size() - 1)));
		}
		StructuredSelection structuredSelection = new StructuredSelection(models);
		return structuredSelection;
	}

	public void doSave(IProgressMonitor monitor) {
		// The diagram model must be an EObject; when it is not in a resource, nothing is saved.
		Resource newResource = ((EObject) getDiagram().getModel()).eResource();
		if (newResource != null) {
			ModelSaveManager.INSTANCE.saveModel(newResource, false, monitor);
		}
	}

	public boolean isDirty() {
		// A model without a resource is reported as not dirty.
		Resource newResource = ((EObject) getDiagram().getModel()).eResource();
		if (newResource != null) {
			return ModelSaveManager.INSTANCE.isDirty(newResource);
		}
		return false;
	}

	/**
	 * Closing never prompts, and the answer is not to save.
	 */
	public int promptToSaveOnClose() {
		return ISaveablePart2.NO;
	}

	@Override
	public void dispose() {
		// Releases the shared resources acquired in createPartControl.
		SwtResources.releaseSharedInstance(MySwtResources.class);
		if (modelDirtyChangedListener != null) {
			ModelSaveManager.INSTANCE.removeModelDirtyChangedListener(modelDirtyChangedListener);
		}
		modelDirtyChangedListener = null;
		super.dispose();
	}

}
