/*
 * Shows an AUTOSAR 3.x software component type diagram in an Eclipse editor, with the canvas and
 * toolbars on the left of a sash and a port interface visibility tab on the right. The diagram is
 * built from the ARPackage in the editor input. createPartControl creates the widgets, then
 * registers listeners on the transactional editing domain and on ModelSaveManager. Before each
 * commit, isModelChanged decides whether a rebuild command joins the transaction. After commit, a
 * UI-thread task rebuilds or refreshes the view, renames the tab and may set the isDirty flag,
 * which doSave and the dirty listener clear again.
 */
package com.calveria.autosar.diagram.swcomponent30.editors;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.communication.PPortComSpec;
import autosar3x.swcomponent.communication.RPortComSpec;
import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.composition.CompositionType;
import autosar3x.swcomponent.measurementandcalibration.characteristic.CalprmElementPrototype;
import autosar3x.swcomponent.portinterface.ApplicationError;
import autosar3x.swcomponent.portinterface.DataElementPrototype;
import autosar3x.swcomponent.portinterface.ModeDeclarationGroupPrototype;
import autosar3x.swcomponent.portinterface.OperationPrototype;
import autosar3x.swcomponent.portinterface.PortInterface;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;

import com.calveria.ab.common30.ui.treeitems.UiUtil;
import com.calveria.ab.common30.utils.IdentifiableUtil30;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.commons.ABToolManager;
import com.calveria.autosar.diagram.emf.diagram.SDiagram;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.preferences.DiagramPreferenceMessages;
import com.calveria.autosar.diagram.swcomponent30.elements.ComponentTypeElement;
import com.calveria.autosar.diagram.swcomponent30.elements.PortPrototypeElement;
import com.calveria.autosar.diagram.swcomponent30.elements.SubElement;
import com.calveria.autosar.diagram.swcomponent30.elements.TextElement;
import com.calveria.autosar.diagram.swcomponent30.utils.DiagramAdapter;
import com.calveria.autosar.diagram.swcomponent30.utils.MySwtResources;
import com.calveria.autosar.diagram.swcomponent30.utils.PreferenceValueUtils;
import com.calveria.swt.SwtResources;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Element;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.artop.ecl.emf.explorer.BasicExplorerLabelProvider;
import org.artop.ecl.emf.model.IModelDescriptor;
import org.artop.ecl.emf.workspace.saving.IModelDirtyChangeListener;
import org.artop.ecl.emf.workspace.saving.ModelSaveManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ComponentTypeEditor30 extends ABDiagramEditor implements ISaveablePart2 {
	public static final String EDITOR_ID_FOR_ALL_SWC = "com.calveria.autosar.diagram.swcomponent30.all";

	/**
	 * Set by createDiagram during createDiagramComposite; the listeners and dispose all read it,
	 * so it must be assigned before any of them run.
	 */
	protected ComponentTypeDiagram30 diagram = null;

	// ---------------------------------------------------------------------------
	@Override
	public String getContributorId() {
		return "com.calveria.ab.aat.project.ui.software.logical";
	}

	// ---------------------------------------------------------------------------
	@Override
	protected Diagram createDiagram() {
		// The input is assumed to wrap an ARPackage here, while init only reads it as a generic
		// ARObject; the diagram's init must follow construction and come before a controller is
		// built on it.
		@SuppressWarnings("unchecked")
		final ABDiagramEditorInput<ARPackage> editorInput = (ABDiagramEditorInput<ARPackage>) getEditorInput();
		this.diagram = new ComponentTypeDiagram30((ARPackage) editorInput.getModel());
		this.diagram.init();
		return this.diagram;
	}

	// ---------------------------------------------------------------------------
	public ComponentTypeDiagram30 getDiagram() {
		return this.diagram;
	}

	/**
	 * Editor-level dirty flag, separate from the file's own dirty state: resourceSetChanged sets
	 * it when a diagram shape or the SDiagram changes, and doSave or the dirty listener clears it.
	 */
	boolean isDirty = false;

	/**
	 * Registered with ModelSaveManager at the end of createPartControl and removed in dispose.
	 */
	protected IModelDirtyChangeListener modelDirtyChangedListener = null;

	protected SwtResources resources;

	@Override
	public boolean isDirty() {
		return this.isDirty;
	};

	// ---------------------------------------------------------------------------

	// Implementation of ISaveablePart2
	@Override
	public void doSave(final IProgressMonitor monitor) {
		// Saves, through ModelSaveManager, the EMF resource that holds the diagram's model; with
		// no resource nothing happens, the monitor is not closed and the dirty flag stays as it
		// was.
		Resource resource = getDiagram().getModel().eResource();
		if (resource != null) {
			ModelSaveManager.INSTANCE.saveModel(resource, false, monitor);
			monitor.done();
			this.isDirty = false;
			firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
		}
	}

	@Override
	public int promptToSaveOnClose() {
		// 1 is ISaveablePart2.NO, so closing the editor neither prompts nor saves.
		return 1;
	}

	// ---------------------------------------------------------------------------
	@Override
	public void dispose() {
		// Adapters and listeners are released before super.dispose() runs; the listener and view
		// fields are nulled, so a second call skips them.
		this.diagram.removeAllAdapters();
		if ((this.diagram.adapter != null) && (this.diagram.adapter instanceof DiagramAdapter)) {
			((DiagramAdapter) this.diagram.adapter).dispose();
		}
		if (this.modelDirtyChangedListener != null) {
			ModelSaveManager.INSTANCE.removeModelDirtyChangedListener(this.modelDirtyChangedListener);
		}
		this.modelDirtyChangedListener = null;
		if (portInterfaceViewControl != null){
			portInterfaceViewControl.dispose();
			portInterfaceViewControl = null;
		}
		super.dispose();

	}

	// ---------------------------------------------------------------------------
	protected void actionIfModelIsChangedType(final List<Notification> notifications) {
		// Detects that the edited component type was replaced by another of the same short name
		// within one transaction, and rebinds the diagram instead of closing it. A REMOVE or
		// REMOVE_MANY whose notifier is a non-composition ComponentType equal to the diagram model
		// starts a search of the same list for an ADD on a non-composition ComponentType with that
		// short name. Example: type Sensor gets a REMOVE and another ComponentType named Sensor
		// gets an ADD; the second one becomes the new model.
		for (Notification notification : notifications) {
			Object notifier = notification.getNotifier();
			if ((notifier instanceof ComponentType) && !(notifier instanceof CompositionType)) {
				String objName = ((ComponentType) notifier).getShortName();
				EObject model = this.diagram.getModel();
				ComponentType newModel = null;
				boolean isChangeType;
				switch (notification.getEventType()) {
				case Notification.REMOVE:
				case Notification.REMOVE_MANY:
					if (model.equals(notifier)) {
						isChangeType = false;
						// The inner loop reuses the notifier variable; the labelled break stops at
						// the first name match, so if several match, the earliest ADD wins.
						addedLoop: for (Notification not : notifications) {
							int e = not.getEventType();
							switch (e) {
							case Notification.ADD:
								notifier = not.getNotifier();
								if ((notifier instanceof ComponentType) && !(notifier instanceof CompositionType)) {
									String notifierName = ((ComponentType) notifier).getShortName();
									if (objName.equals(notifierName)) {
										newModel = (ComponentType) notifier;
										isChangeType = true;
										break addedLoop;
									}
								}
								break;
							}
						}
						if (isChangeType) {
							// Rebind the editor to the re-added component type (without closing it)
							ComponentTypeElement cte = (ComponentTypeElement) this.diagram.findElement(ComponentTypeElement.class, model);
							// A single-SWC diagram and its editor also hold the model and the
							// title image, so they are updated first; the editor cast relies on
							// such a diagram only being shown by ComponentTypeEditor30ForOneSWC.
							if (this.diagram instanceof ComponentTypeDiagram30ForOneSWC) {
								((ComponentTypeDiagram30ForOneSWC) this.diagram).setModel(newModel);
								( (ComponentTypeEditor30ForOneSWC) this).updateTitleImage();
							}
							// The existing ComponentTypeElement is reused and only given the new
							// model and its explorer icon.
							cte.setModel(newModel);
							cte.setImage(new BasicExplorerLabelProvider().getImage(newModel));
							// Selection is cleared because selected elements may still refer to
							// objects of the removed type; the method returns after the first
							// rebind.
							this.diagramController.setSelectedElements( (new ArrayList<Element>()));
							return;
						}
					}
				}
			}
		}
	}

	// ---------------------------------------------------------------------------
	protected void actionIfModelNameChange(final List<Notification> notifications) {
		// Updates the tab title and tooltip when the edited object is renamed or its resource gets
		// a new URI. A notification counts when its notifier is the model or the model's resource,
		// and it is either a SET of an attribute named shortName or any SET whose new value is a
		// URI.
		for (Notification notification : notifications) {
			Object notifier = notification.getNotifier();
			EObject model = this.diagram.getModel();
			// The resource is checked for null before comparing, since a detached model has none.
			if (model.equals(notifier) || ( (model.eResource() != null) && model.eResource().equals(notifier))) {
				String newToolTip = null;
				String newPartName = null;
				if ( (notification.getEventType() == Notification.SET)
						&& (notification.getFeature() instanceof EAttribute)
						&& ( ( (EAttribute) notification.getFeature()).getName().equals("shortName"))
						||
						(notification.getEventType() == Notification.SET) && (notification.getNewValue() instanceof URI)) {
					newToolTip = getTitleToolTip();
					// Only a notification on the model itself renames the tab; one on the resource
					// changes the tooltip alone.
					if (model.equals(notifier)) {
						newPartName = notification.getNewValue().toString();
					}
					if (model instanceof ARPackage) {
						ARPackage packageModel = (ARPackage) model;
						// Package tooltip: the project name followed by the package's fully
						// qualified name.
						newToolTip = "SwComponentType Diagram of project: "
								+ WorkspaceSynchronizer.getFile(packageModel.eResource()).getProject().getName()
								+ ".\nView from: " + IdentifiableUtil30.getFullyQualifiedName(packageModel);
					}
					else {
						if (model instanceof ComponentType) {
							ComponentType componentType = (ComponentType) model;
							// The platform resource prefix is cut off by its length and %20
							// becomes a space. Example: platform:/resource/Proj/My%20Model.arxml
							// with short name Sensor gives the tooltip Proj/My Model.arxml:
							// SwComponentType Diagram on Sensor.
							String prefix = componentType.eResource().getURI().toString().substring("platform:/resource/".length()).replaceAll("\\%20", " ");
							newToolTip = prefix + ": SwComponentType Diagram on " + componentType.getShortName();
						}
					}
					// The editor input gets the same name and tooltip, so they stay with the
					// input.
					IEditorInput editorInput = getEditorInput();
					if (editorInput instanceof ABDiagramEditorInput<?>) {
						((ABDiagramEditorInput<?>) editorInput).setToolTipText(newToolTip);
						if (newPartName != null) {
							((ABDiagramEditorInput<?>) editorInput).setName(newPartName);
						}
					}
					// setPartName fires its own title event; without a new name, PROP_TITLE is
					// fired by hand so the workbench reads the new tooltip.
					if (newPartName != null) {
						setPartName(newPartName);
					}
					else {
						firePropertyChange(IWorkbenchPartConstants.PROP_TITLE);
					}
				}
			}
		}
	}

	// ---------------------------------------------------------------------------
	protected boolean isPortInterfaceListChanged(final List<Notification> notifications) {
		// True when a package notification carries a PortInterface as its new value with an add or
		// remove kind, or when any PortInterface itself changes; resourceSetChanged then refreshes
		// the port interface tab.
		for (Notification notification : notifications) {
			if ((notification.getNotifier() instanceof ARPackage) && (notification.getNewValue() instanceof PortInterface)) {
				switch (notification.getEventType()) {
				case Notification.ADD:
				case Notification.ADD_MANY:
				case Notification.REMOVE:
				case Notification.REMOVE_MANY:
					return true;
				}
			}
			else if (notification.getNotifier() instanceof PortInterface) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------------------
	protected boolean isModelChanged(final List<Notification> notifications) {
		// Scans for the first notification whose notifier is one of the listed model types: a
		// ComponentType that is not a CompositionType, an interface, port, package, prototype,
		// behaviour, runnable, com spec or application error. Any other notifier is skipped by
		// continue, and every matching branch ends the scan, either by its own break or by the
		// shared one below.
		boolean change = false;
		for (Notification notification : notifications) {
			Object notifier = notification.getNotifier();
			if ( (notifier instanceof ComponentType) && !(notifier instanceof CompositionType)) {
				change = true;
				break;
			}
			else if (notifier instanceof PortInterface) {
				change = true;
				break;
			}
			else if (notifier instanceof PortPrototype) {
				change = true;
				break;
			}
			else if (notifier instanceof ARPackage) {
				change = true;
				break;
			}
			else if (notifier instanceof DataElementPrototype) {
				change = true;
				break;
			}
			else if (notifier instanceof ModeDeclarationGroupPrototype) {
				change = true;
				break;
			}
			else if (notifier instanceof OperationPrototype) {
				change = true;
			}
			else if (notifier instanceof CalprmElementPrototype) {
				change = true;
			}
			else if (notifier instanceof InternalBehavior) {
				change = true;
			}
			else if (notifier instanceof RunnableEntity) {
				change = true;
			}
			else if (notifier instanceof PPortComSpec) {
				change = true;
			}
			else if (notifier instanceof RPortComSpec) {
				change = true;
			}
			else if (notifier instanceof ApplicationError) {
				change = true;
			}
			else {
				continue;
			}
			// Reached only from the branches without their own break; it ends the scan after the
			// first match.
			break;
		}
		// In a single-SWC diagram, a transaction in which a package loses a ComponentType counts
		// as no change, so outside undo or redo it adds no rebuild command and causes no rebuild
		// after commit.
		if (change && this.diagram instanceof ComponentTypeDiagram30ForOneSWC) {
			for (Notification notification : notifications) {
				if (notification.getEventType() == Notification.REMOVE && notification.getNotifier() instanceof ARPackage
						&& notification.getOldValue() instanceof ComponentType) {
					change = false;
					break;
				}
			}
		}
		return change;
	}

	// ---------------------------------------------------------------------------
	// -- Port interface filter view and project of the edited model
	private PortInterfaceViewControl portInterfaceViewControl;
	/**
	 * Project of the edited model's workspace file, set in init and passed to the port interface
	 * view.
	 */
	private IProject project;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		@SuppressWarnings("unchecked")
		ABDiagramEditorInput<ARObject> editorInput = (ABDiagramEditorInput<ARObject>) getEditorInput();
		ARObject model = editorInput.getModel();
		// The project is taken from the workspace file behind the model's resource.
		this.project = WorkspaceSynchronizer.getFile(model.eResource()).getProject();
	}

	/**
	 * Create contents of the window.
	 */
	@Override
	public void createPartControl(final Composite composite) {
		// The port interface view is created first because refreshExtraPartOfEditor below
		// dereferences it; createDiagramComposite sets diagram and diagramController, which every
		// later step relies on.
		resources = SwtResources.getSharedInstance(MySwtResources.class);
		portInterfaceViewControl = new PortInterfaceViewControl(this, this.project);
		composite.setLayout(new FillLayout());
		final SashForm globalSashform = new SashForm(composite, SWT.HORIZONTAL | SWT.SMOOTH);
		createDiagramComposite(globalSashform);
		final CTabFolder cTabFolder = new CTabFolder(globalSashform, SWT.BORDER);
		cTabFolder.setSimple(false);
		final CTabItem portInterfaceTab = new CTabItem(cTabFolder, 0);
		portInterfaceTab.setText("Ports Interfaces diagram visibility");
		portInterfaceTab.setControl(portInterfaceViewControl.createPortInterfaceFilterControl(cTabFolder));
		cTabFolder.setSelection(0);
		// The diagram side gets 80 % of the width and the port interface tab 20 %.
		globalSashform.setWeights(new int[] { 80, 20 });
		// Fills the tab for the initial diagram; nextRefresh is still -1, so this first refresh
		// always runs.
		refreshExtraPartOfEditor(false);

		editingDomain.addResourceSetListener(getObjectRemovedListener());
		editingDomain.addResourceSetListener(getResourceRemovedListener());
		// A second selection listener, beside the one in createDiagramComposite, updates the
		// status bar and, when linked notes are on, the note elements.
		diagramController.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String property = evt.getPropertyName();
				if (property.equals("selection")) {
					updateStatusBar();
					if (diagram.isEnableLinkedNote()){
						updateNoteElements();
					}
				}
			}
		});

		// Create the actions for editor
		initializeActions();

		// Create the extra tool bar elements
		if (diagramController.getToolManager() instanceof ABToolManager) {
			// The extended toolbar is built only when the tool manager is an ABToolManager and the
			// diagram contributes at least one extra action.
			if (getABDiagram().getExtendedToolbarActions(diagramController).size() > 0) {
				((ABToolManager) diagramController.getToolManager()).createExtendedToolBar(this.toolbar);
			}
		}

		TransactionalEditingDomain currentEditingDomain = getEditingDomain();
		// The listener already held in resourceSetListener is removed before the field is
		// replaced, so the old instance is not left registered next to the new one.
		currentEditingDomain.removeResourceSetListener(this.resourceSetListener);
		this.resourceSetListener = new ResourceSetListenerImpl() {
			// Runs inside the committing transaction. A returned command is executed by the
			// editing domain as a trigger before commit, so the rebuild belongs to the same
			// transaction and is undone with it; null adds nothing.
			public Command transactionAboutToCommit(ResourceSetChangeEvent event) throws RollbackException {
				// Rebuild the diagram within the transaction when relevant model elements changed
				if (isModelChanged(event.getNotifications())) {
					// The rebind runs at once, before the command, so the rebuild below already
					// sees the new model.
					actionIfModelIsChangedType(event.getNotifications());
					Command buildDiagram = new RecordingCommand(currentEditingDomain) {
						@Override
						protected void doExecute() {
							// A single-SWC diagram whose component type is gone or detached closes
							// the editor without saving instead of rebuilding.
							if (diagram instanceof ComponentTypeDiagram30ForOneSWC) {
								ComponentType model = ( (ComponentTypeDiagram30ForOneSWC) diagram).getModel();
								if ( (model == null) || (model.eResource() == null)){
									close(false);
									return;
								}
							}
							// The cache is cleared before build so the rebuild reads the changed
							// model; admin data is synchronised after the new elements exist.
							diagram.clearCache();
							diagram.build();
							diagram.synchroniseAdminData();
						}

						// Always executable, so the trigger is never skipped.
						@Override
						public boolean canExecute() {
							return true;
						}
					};
					return buildDiagram;
				}
				return null;
			}

			@Override
			public void resourceSetChanged(ResourceSetChangeEvent event) {
				// Runs after commit. Undo and redo are recognised by the transaction's
				// OPTION_IS_UNDO_REDO_TRANSACTION option, read here before the work is queued.
				final boolean isUndoRedo = event.getTransaction() != null && Boolean.TRUE == event.getTransaction().getOptions().get(Transaction.OPTION_IS_UNDO_REDO_TRANSACTION);
				// SWT widgets must be touched on the display thread, so the work is queued with
				// asyncExec and runs after this method has returned.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						// Undo and redo always rebuild and refresh the interface explorer; other
						// transactions rebuild only when isModelChanged agrees, so in that case
						// the diagram is built both in the trigger and again here.
						if (isUndoRedo) {
							diagram.clearCache();
							diagram.build();
							if (portInterfaceViewControl != null) {
								portInterfaceViewControl.refreshPortInterfaceExplorer();
							}
						}
						else if (isModelChanged(event.getNotifications())) {
							diagram.clearCache();
							diagram.build();
						}
						if (isPortInterfaceListChanged(event.getNotifications())) {
							refreshExtraPartOfEditor(false);
						}

						actionIfModelNameChange(event.getNotifications());

						// Starts from the current flag, so this pass can set the editor dirty but
						// never clear it; a change to any shape contained in the diagram's
						// SDiagram, or to the SDiagram itself, marks it dirty.
						boolean diagramChanged = isDirty;

						for (final Notification notification : event.getNotifications()) {
							Object notifier = notification.getNotifier();
							if (notifier instanceof SElement) {
								if (diagram.getSDiagram().getElements().contains(notifier)) {
									diagramChanged = true;
									break;
								}
							}
							if (notifier instanceof SDiagram) {
								if (notifier.equals(diagram.getSDiagram())) {
									diagramChanged = true;
									break;
								}
							}
						}

						// PROP_DIRTY is fired only when the flag actually flips.
						if (diagramChanged != isDirty) {
							isDirty = diagramChanged;
							firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
						}
						// The selection is checked against the rebuilt elements, then feedback,
						// zoom indicators and the whole canvas (null rectangle) are redrawn.
						diagramController.verifyAndUpdateSelection();
						diagramController.updateSelectionFeedback();
						diagramController.updateZoomScrollIndicators();
						diagramController.invalidateRectangle(null);
					}
				});
				super.resourceSetChanged(event);
			}

		};
		currentEditingDomain.addResourceSetListener(this.resourceSetListener);
		// Called by ModelSaveManager when a model's dirty state changes; the check is queued on
		// the display thread.
		this.modelDirtyChangedListener = new IModelDirtyChangeListener() {
			@Override
			public void handleDirtyChangedEvent(IModelDescriptor modelDescriptor) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						Identifiable model = (Identifiable) diagram.getModel();
						// A missing, proxy or detached model means the edited object no longer
						// resolves, so the editor closes without saving.
						if ( (model == null) || model.eIsProxy() || (model.eResource() == null)) {
							close(false);
							return;
						}

						// Only clears the flag: once the model's file is no longer dirty, for
						// example after a save made elsewhere, the editor turns clean as well.
						if (!ModelSaveManager.INSTANCE.isDirty(WorkspaceSynchronizer.getFile(model.eResource()))) {
							isDirty = false;
							firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
						}
					}
				});
			}
		};

		Assert.isNotNull(this.modelDirtyChangedListener);
		ModelSaveManager.INSTANCE.addModelDirtyChangedListener(this.modelDirtyChangedListener);
	};

	// Refreshes are throttled to at most one every 100 ms
	protected long nextRefresh = -1;
	public void refreshExtraPartOfEditor(boolean saveCommandHistory){
		long time = System.currentTimeMillis();
		// Calls within 100 ms of the end of the last refresh are dropped, not deferred. Example: a
		// refresh ending at t=5000 sets nextRefresh to 5100; a call at 5100 is skipped and one at
		// 5101 runs.
		if (time>nextRefresh){
			// The command-history flag holds the caller's value for this refresh only, and the
			// previous setting is restored afterwards.
			boolean oldState = portInterfaceViewControl.isSaveCommandHistory();
			portInterfaceViewControl.setSaveCommandHistory(saveCommandHistory);
			portInterfaceViewControl.refreshPortInterfaceExplorer();
			portInterfaceViewControl.refreshPortInterfaceContent(diagramController.getSelectedElements());
			portInterfaceViewControl.setSaveCommandHistory(oldState);
			nextRefresh = System.currentTimeMillis() + 100;
		}
	}


	/**
	 * Create contents of the diagram Composite part
	 */
	@Override
	protected Composite createDiagramComposite(final Composite parent) {
		// The toolbar is pinned to the top edge and stretched across, and the canvas fills the
		// space below it; orientation is fixed to HORIZONTAL, so the VERTICAL branches are not
		// taken.
		final Composite composite = new Composite(parent, SWT.NONE);
		final FormLayout fl_composite = new FormLayout();
		composite.setLayout(fl_composite);
		int orientation = SWT.HORIZONTAL;
		final Composite toolbar = createToolbar(composite, orientation);
		final FormData fd_toolbar = new FormData();
		fd_toolbar.left = new FormAttachment(0);
		fd_toolbar.top = new FormAttachment(0);
		if (orientation == SWT.HORIZONTAL) {
			fd_toolbar.right = new FormAttachment(100);
		}
		if (orientation == SWT.VERTICAL) {
			fd_toolbar.bottom = new FormAttachment(100);
		}
		toolbar.setLayoutData(fd_toolbar);
		final Canvas canvas = new Canvas(composite, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND | SWT.H_SCROLL | SWT.V_SCROLL);
		final FormData fd_canvas = new FormData();
		fd_canvas.right = new FormAttachment(100);
		if (orientation == SWT.HORIZONTAL) {
			fd_canvas.left = new FormAttachment(0);
			fd_canvas.top = new FormAttachment(toolbar);
		}
		if (orientation == SWT.VERTICAL) {
			fd_canvas.left = new FormAttachment(toolbar);
			fd_canvas.top = new FormAttachment(0);
		}
		fd_canvas.bottom = new FormAttachment(100);
		canvas.setLayoutData(fd_canvas);
		// The diagram must exist before the controller, which is built on it and the canvas.
		Diagram diagram = createDiagram();
		diagramController = createDiagramController(diagram, canvas, SWT.NONE);

		// Zoom Toolbar & actions
		List<Action> zoomActions = new ArrayList<Action>();
		zoomActions.add(diagramController.getZoomInAction());
		zoomActions.add(diagramController.getZoomOutAction());
		zoomActions.add(diagramController.getFitToPageAction());
		zoomActions.add(diagramController.getShowGridAction());
		zoomActions.add(diagramController.getSnapToGridAction());
		diagramController.getToolManager().createZoomToolbar(coolBar, zoomActions, orientation);

		diagramController.getToolManager().createSelectionDependentToolbar(coolBar, orientation);
		diagramController.setEmbeddingEditor(this);
		diagramController.setActionExecuter(this);
		// Publishes each diagram selection to the workbench and shows the selected elements'
		// interfaces in the port interface tab; the null check covers the time after dispose has
		// cleared the view.
		diagramController.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if ("selection".equals(evt.getPropertyName())) {
					setSelection(providedStructuredSelection());
					if (portInterfaceViewControl != null) {
						portInterfaceViewControl.refreshPortInterfaceContent(diagramController.getSelectedElements());
					}
				}
			}
		});
		return composite;
	}

	public String getText(Object obj) {
		return UiUtil.getText(obj);
	}

	/**
	 * Clears the selection, which is bound to Escape on the canvas, and repaints the whole canvas.
	 */
	protected void noSelection() {
		this.diagramController.setSelectedElements(new ArrayList<Element>());
		this.diagramController.updateSelectionFeedback();
		this.diagramController.invalidateRectangle(null);
	}

	@Override
	protected Object providedSelectionForElement(Element element) {
		// Text labels whose master is a port or a sub element are published as the string "EClass
		// name, space, label text". Example: a port of class PPortPrototype labelled Speed gives
		// PPortPrototype Speed, while a sub element without a model gives an empty string.
		if (element instanceof TextElement) {
			TextElement textElement = (TextElement) element;
			Element master = textElement.getMaster();
			if (master instanceof PortPrototypeElement) {
				PortPrototype model = ((PortPrototypeElement) master).getModel();
				return model.eClass().getName() + " " + getText(model);
			}
			else if (master instanceof SubElement) {
				ARObject model = ((SubElement) master).getModel();
				if (model != null) {
					return model.eClass().getName() + " " + getText(model);
				} else{
					return "";
				}
			}
		}
		// Sub elements publish their model object, or an empty string when it is null; any other
		// element, including a text label with another master, publishes element.getModel().
		if (element instanceof SubElement) {
			ARObject model = ((SubElement) element).getModel();
			if (model != null){
				return model;
			} else{
				return "";
			}
		}
		return element.getModel();
	}

	@Override
	protected DiagramController createDiagramController(Diagram diagram, Control canvas, int destinationKind) {
		// The controller starts at scale 1.0; the preferences applied next may change the zoom or
		// request fit-to-page.
		ComponentTypeDiagramController controller = new ComponentTypeDiagramController(diagram, destinationKind, 1.0f, canvas);
		applyPreferenceSetting(controller);
		controller.setKeyboardMoving(true);
		// Only Escape key presses are handled by this listener; key releases are ignored.
		canvas.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == 27) { // ESCAPE KEY
					noSelection();
				}
			}

			public void keyReleased(KeyEvent e) {
			}
		});
		return controller;
	}

	private void applyPreferenceSetting(ComponentTypeDiagramController controller) {
		// A zoom preference equal to the localised fit-to-page text turns on fit-to-page at
		// start-up; any other value is passed as text to modifyZoom.
		String zoomValue = PreferenceValueUtils.eINSTANCE.getZoomValue();
		if (zoomValue.equals(DiagramPreferenceMessages.DiagramPreferencePage_fitToPageText)) {
			controller.setFitToPageAtStartUp(true);
		}
		else {
			controller.modifyZoom(zoomValue); // trigger the default zoom modification
		}
		controller.setGridEnabled(PreferenceValueUtils.eINSTANCE.isSnapToGrid()); // trigger the default snap to grid value
		controller.setGridVisible(PreferenceValueUtils.eINSTANCE.isShowGrid()); // trigger the default show grid value
	}

	@Override
	protected void executeTransactionalAction(Action action) {
		// Only delegates to the superclass.
		super.executeTransactionalAction(action);
	}
}
