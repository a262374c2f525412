/*
 * Shows an AUTOSAR 2.1 software component type model as an editable diagram beside a port
 * interface filter panel, and keeps the two in step with model changes. init resolves the
 * workspace project, which createPartControl needs to build the port interface panel;
 * createPartControl then creates the diagram and its controller and registers its listeners. A
 * replacement resource set listener adds a rebuild command inside each committing transaction, and
 * after the commit it queues UI work that rebuilds the diagram, refreshes the panel, updates
 * titles and recomputes the dirty flag. A ModelSaveManager listener closes the editor when its
 * model is gone and clears the dirty flag once the file is saved; dispose unregisters these
 * listeners.
 */
package com.calveria.autosar.diagram.swcomponent21.editors;

import autosar21.genericstructure.infrastructure.ARObject;
import autosar21.genericstructure.infrastructure.autosar.ARPackage;
import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.communication.PPortComSpec;
import autosar21.swcomponent.communication.RPortComSpec;
import autosar21.swcomponent.components.ComponentType;
import autosar21.swcomponent.components.PortPrototype;
import autosar21.swcomponent.composition.CompositionType;
import autosar21.swcomponent.internalbehavior.InternalBehavior;
import autosar21.swcomponent.internalbehavior.RunnableEntity;
import autosar21.swcomponent.measurementandcalibration.characteristic.CalprmElementPrototype;
import autosar21.swcomponent.portinterface.DataElementPrototype;
import autosar21.swcomponent.portinterface.ModeDeclarationGroupPrototype;
import autosar21.swcomponent.portinterface.OperationPrototype;
import autosar21.swcomponent.portinterface.PortInterface;
import autosar21.swcomponent.vfberrors.ApplicationError;

import com.calveria.ab.common21.ui.treeitems.UiUtil;
import com.calveria.ab.common21.utils.IdentifiableUtil21;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.commons.ABToolManager;
import com.calveria.autosar.diagram.emf.diagram.SDiagram;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.preferences.DiagramPreferenceMessages;
import com.calveria.autosar.diagram.swcomponent21.elements.ComponentTypeElement;
import com.calveria.autosar.diagram.swcomponent21.elements.PortPrototypeElement;
import com.calveria.autosar.diagram.swcomponent21.elements.SubElement;
import com.calveria.autosar.diagram.swcomponent21.elements.TextElement;
import com.calveria.autosar.diagram.swcomponent21.utils.DiagramAdapter;
import com.calveria.autosar.diagram.swcomponent21.utils.MySwtResources;
import com.calveria.autosar.diagram.swcomponent21.utils.PreferenceValueUtils;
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
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Editor part for component type diagrams whose save state follows the model file, not the editor,
 * so closing never prompts and saving writes the whole model resource.
 */
public class ComponentTypeEditor21 extends ABDiagramEditor implements ISaveablePart2 {
	
	public static final String EDITOR_ID_FOR_ALL_SWC = "com.calveria.autosar.diagram.swcomponent21.all"; //$NON-NLS-1$
	/**
	 * Created in createDiagramComposite through createDiagram and shared with every listener and
	 * with dispose, so it stays null until createPartControl has run.
	 */
	protected ComponentTypeDiagram21 diagram = null;

	/**
	 * Resolved in init from the workspace file that holds the editor's model; createPartControl
	 * passes it to the port interface panel.
	 */
	private IProject project;

	/**
	 * True once the diagram layout objects (the SDiagram or one of its SElements) have been
	 * changed; cleared by doSave and by the ModelSaveManager listener when the file is no longer
	 * dirty.
	 */
	boolean isDirty = false;

	/**
	 * Registered with ModelSaveManager at the end of createPartControl; dispose removes it and
	 * nulls the field.
	 */
	protected IModelDirtyChangeListener modelDirtyChangedListener = null;
	
	protected SwtResources resources;
	
	/**
	 * Side panel that filters which port interfaces the diagram shows; it is created in
	 * createPartControl and disposed and nulled in dispose.
	 */
	private PortInterfaceViewControl portInterfaceViewControl;
		
	/**
	 * @see ABDiagramEditor#getContributorId()
	 */
	public String getContributorId() {
		return "com.calveria.ab.aat.project.ui.software.logical";
	}
	
	/**
	 * Kreiert ein Diagram bzw. <code>ComponentTypeDiagram21</code>
	 * @return Diagram
	 */
	protected Diagram createDiagram()  {
		@SuppressWarnings("unchecked")
		ABDiagramEditorInput<ARPackage> editorInput = (ABDiagramEditorInput<ARPackage>) getEditorInput();
		// The input model is cast as an ARPackage here, and init runs before the diagram is
		// returned for the controller to draw.
		diagram = new ComponentTypeDiagram21(editorInput.getModel());
		diagram.init();
		return (Diagram)diagram;
	}
	
	public ComponentTypeDiagram21 getDiagram() {
		return diagram;
	}
	

	/**
	 * @return true if the model has been modified
	 */
	public boolean isDirty() {
		return isDirty;
	}
	
	public void doSave(IProgressMonitor monitor) {
		// Invoke the save() operation on the resource.
		Resource eResource = getDiagram().getModel().eResource();
		if (eResource != null) {
			// Saves the whole resource without a dialog; clearing isDirty and firing PROP_DIRTY
			// afterwards removes the workbench's dirty marker.
			ModelSaveManager.INSTANCE.saveModel(eResource, /* displayDialog */false, monitor);
			monitor.done();
			isDirty = false;
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}

	/**
	 * @see org.eclipse.ui.ISaveablePart2
	 * @return ISaveablePart2.NO by calling this method. We only save the model as opposed to the editor.
	 */
	public int promptToSaveOnClose() {
		// NO stops the workbench prompt on close, because unsaved changes stay in the model and
		// are saved through ModelSaveManager.
		return ISaveablePart2.NO;
	}
	
	@Override
	public void dispose() {
		// Model adapters are detached before the save listener and the panel go, so model
		// notifications arriving during teardown no longer reach this diagram.
		diagram.removeAllAdapters();
		if (diagram.adapter != null && diagram.adapter instanceof DiagramAdapter) {
			((DiagramAdapter) diagram.adapter).dispose();
		}
		if (modelDirtyChangedListener != null) {
			ModelSaveManager.INSTANCE.removeModelDirtyChangedListener(modelDirtyChangedListener);
			//Unregister as listener to prevent further usage of memory when accessing this class
		}
		modelDirtyChangedListener = null;
		if (portInterfaceViewControl != null ) {
			portInterfaceViewControl.dispose();
			portInterfaceViewControl = null;
		}
		super.dispose();
	}

	/**
	 * method for change type dynamically
	 * @param aModifiedModel
	 */
	protected void actionIfModelIsChangedType(final List<Notification> aModifiedModel) {
		for (Notification notification : aModifiedModel) {
			Object obj = notification.getNotifier();
			if (obj instanceof ComponentType && !(obj instanceof CompositionType)) {
				String objName = ((ComponentType) obj).getShortName();
				Object model = diagram.getModel();
				ComponentType newModel = null;
				int eventType = notification.getEventType();
				// Only removals notified by the displayed model itself start the search for a
				// matching addition.
				if ((eventType == Notification.REMOVE || eventType == Notification.REMOVE_MANY) && model.equals(obj)) {
					boolean isChangeType = false;
					for (Notification not : aModifiedModel) {
						if (not.getEventType() == Notification.ADD) {
							Object notifier = not.getNotifier();
							if (notifier instanceof ComponentType && !(notifier instanceof CompositionType)) {
								String notifierName = ((ComponentType) notifier).getShortName();
								if (objName.equals(notifierName)) {
									newModel = (ComponentType) notifier;
									isChangeType = true;
									break;
								}
							}
						}
					}

					if (isChangeType) {
						// The element is looked up by the old model before anything is rebound,
						// because the lookup matches on that model.
						ComponentTypeElement cte = (ComponentTypeElement) diagram.findElement(
								ComponentTypeElement.class, model);

						// The single-component variant also holds the model itself and shows its
						// kind in the title image, so both are updated.
						if (diagram instanceof ComponentTypeDiagram21ForOneSWC) {
							((ComponentTypeDiagram21ForOneSWC) diagram).setModel(newModel);
							((ComponentTypeEditor21ForOneSWC)this).updateTitleImage();
						}
						// The element gets the new model and its explorer icon; the selection is
						// emptied so no selected element still refers to the old model.
						cte.setModel(newModel);
						cte.setImage(new BasicExplorerLabelProvider().getImage(newModel));
						diagramController.setSelectedElements(new ArrayList<Element>());

						// Only the first swap in a batch is handled; later notifications are not
						// examined.
						return;
					}
				}
			}
		}
	}

	/**
	 * Refreshes the editor title when the displayed model's shortName attribute is set, or when
	 * its resource sets a new URI value (package or file renamed); other notifications are
	 * skipped.
	 */
	protected void actionIfModelNameChange(final List<Notification> aModifiedModel) {
		for (Notification notification : aModifiedModel) {
			Object obj = notification.getNotifier();
			EObject model = diagram.getModel();
			if (model.equals(obj) || (model.eResource() != null && model.eResource().equals(obj))) {
				if (notification.getEventType() == Notification.SET
						&& notification.getFeature() instanceof EAttribute
						&& ((EAttribute) notification.getFeature()).getName().equals("shortName")) {
					// It's a name change
				} else if (notification.getEventType() == Notification.SET
						&& notification.getNewValue() instanceof URI) {
					// It's a package name change
				} else {
					continue;
				}

				String newToolTip = getTitleToolTip();
				// The part name is taken from the new value only when the model itself was
				// renamed; a resource URI change leaves it null, and then only the title tooltip
				// is refreshed.
				String newPartName = model.equals(obj) ? notification.getNewValue().toString() : null;

				if (model instanceof ARPackage) {
					ARPackage packageModel = (ARPackage) model;
					// Package diagrams show the owning project name and the package's fully
					// qualified name.
					newToolTip = "SwComponentType Diagram of project: "
							+ WorkspaceSynchronizer.getFile(packageModel.eResource()).getProject().getName()
							+ ".\nView from: " + IdentifiableUtil21.getFullyQualifiedName(packageModel);
				} else if (model instanceof ComponentType) {
					ComponentType componentType = (ComponentType) model;
					//Take short form of model's URI.
					String prefix = componentType.eResource().getURI().toString().substring("platform:/resource/".length()).replaceAll("\\%20", " ");
					newToolTip = prefix+": SwComponentType Diagram on "+componentType.getShortName();
				}
				IEditorInput editorInput = getEditorInput();
				if (editorInput instanceof ABDiagramEditorInput<?>) {
					((ABDiagramEditorInput<?>) editorInput).setToolTipText(newToolTip);
					if (newPartName != null) {
						((ABDiagramEditorInput<?>) editorInput).setName(newPartName);
					}
				}
				// setPartName raises its own title notifications; without a new name PROP_TITLE is
				// fired so the new tooltip is picked up.
				if (newPartName != null) {
					setPartName(newPartName);
				} else {
					firePropertyChange(IWorkbenchPartConstants.PROP_TITLE);
				}

				// Scanning continues, so a later matching notification in the same batch overrides
				// the title set by an earlier one.
				continue;
			}
		}
	}
	
	/**
	 * True when a package adds or removes port interfaces (the interface seen as new or old
	 * value), or when any notification comes from a port interface itself, such as a rename; it
	 * decides whether the side panel is refreshed.
	 */
	protected boolean isPortInterfaceListChanged(List<Notification> notifications) {
		for (Notification notification : notifications) {
			if (notification.getNotifier() instanceof ARPackage
					&& (notification.getNewValue() instanceof PortInterface
							|| notification.getOldValue() instanceof PortInterface)) {
				int eventType = notification.getEventType();
				if (eventType == Notification.ADD || eventType == Notification.ADD_MANY
						|| eventType == Notification.REMOVE
						|| eventType == Notification.REMOVE_MANY) {
					return true;
				}
			} else if (notification.getNotifier() instanceof PortInterface) {
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Scans notifications until the first whose notifier is one of the listed model types; every
	 * matching branch ends the scan through the break after the chain, while unrelated notifiers
	 * continue it.
	 */
	protected boolean isModelChanged(final List<Notification> aModifiedModel) {
		boolean change = false;
		for (Notification notification : aModifiedModel) {
			Object obj = notification.getNotifier();
			if (obj instanceof ComponentType && !(obj instanceof CompositionType)) {
				change = true;
				break;
			} else if (obj instanceof PortInterface) {
				change = true;
				break;
			} else if (obj instanceof PortPrototype) {
				change = true;
				break;
			} else if (obj instanceof ARPackage) {
				change = true;
				break;
			} else if (obj instanceof DataElementPrototype) {
				change = true;
				break;
			} else if (obj instanceof ModeDeclarationGroupPrototype) {
				change = true;
				break;
			} else if (obj instanceof OperationPrototype) {
				change = true;
			} else if (obj instanceof CalprmElementPrototype) {
				change = true;
			} else if (obj instanceof InternalBehavior) {
				change = true;
			} else if (obj instanceof RunnableEntity) {
				change = true;
			} else if (obj instanceof PPortComSpec) {
				change = true;
			} else if (obj instanceof RPortComSpec) {
				change = true;
			} else if (obj instanceof ApplicationError) {
				change = true;
			} else {
				continue;
			}
			break;
		}
		//If the diagram is a ComponentTypeDiagram21ForOneSWC and a component type is removed from an AR Package,
		//the diagram is not rebuilt.
		if (change && diagram instanceof ComponentTypeDiagram21ForOneSWC) {
			for (Notification notification : aModifiedModel) {
				if (notification.getEventType() == Notification.REMOVE) {
					if (notification.getNotifier() instanceof ARPackage) {
						if (notification.getOldValue() instanceof ComponentType) {
							change = false;
							break;
						}
					}
				}
			}
		}
		return change;
	}
		
	/**
	 * @see org.eclipse.ui.IEditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// super.init must run first so getEditorInput returns the input read below.
		super.init(site, input);
		@SuppressWarnings("unchecked")
		ABDiagramEditorInput<ARObject> editorInput = (ABDiagramEditorInput<ARObject>) getEditorInput();
		ARObject model = editorInput.getModel();
		// The project must be known before createPartControl, which hands it to the port interface
		// panel.
		project = WorkspaceSynchronizer.getFile(model.eResource()).getProject();
	}

	public void createPartControl(Composite composite) {
		
		resources = SwtResources.getSharedInstance(MySwtResources.class);
		
		// Relies on project having been set by init.
		portInterfaceViewControl = new PortInterfaceViewControl(this,project);
		composite.setLayout(new FillLayout());

		SashForm globalSashform = new SashForm(composite, SWT.HORIZONTAL | SWT.SMOOTH);

		// The diagram composite is created first, so it takes the left pane of the sash and the 80
		// part of the 80/20 weights.
		createDiagramComposite(globalSashform);
		
		CTabFolder cTabFolder = new CTabFolder(globalSashform, SWT.BORDER);
		cTabFolder.setSimple(false);
		CTabItem portInterfaceTab = new CTabItem(cTabFolder, SWT.NONE);
		portInterfaceTab.setText("Ports Interfaces diagram visibility");
		portInterfaceTab.setControl(portInterfaceViewControl.createPortInterfaceFilterControl(cTabFolder));
		cTabFolder.setSelection(0);
		globalSashform.setWeights(new int[] { 80, 20 });
		
		// Fills the port interface panel once the diagram and its controller exist, since the
		// refresh reads the controller's selection.
		refreshExtraPartOfEditor(false);
		
		// Listeners supplied by the base editor for removed objects and removed resources.
		editingDomain.addResourceSetListener(getObjectRemovedListener());
		editingDomain.addResourceSetListener(getResourceRemovedListener());

		// On each selection change the status bar is updated, and linked note elements too when
		// the diagram enables linked notes.
		diagramController.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				String property = evt.getPropertyName();

				if (property.equals("selection")) {
					updateStatusBar();
					if (diagram.isEnableLinkedNote()) {
						updateNoteElements();
					}
				}
			}
		});
		
		//add next line to customization on editor
		initializeActions();
		
		// The extended toolbar is built only when the tool manager is an ABToolManager and the
		// diagram offers at least one extended action.
		if ((Object) diagramController.getToolManager() instanceof ABToolManager
				&& getABDiagram().getExtendedToolbarActions(diagramController).size() > 0) {
			((ABToolManager) (Object) diagramController.getToolManager()).createExtendedToolBar(toolbar);
		}	
		
		TransactionalEditingDomain currentEditingDomain = getEditingDomain();
		// The base editor's listener is removed before it is replaced, so each transaction is not
		// processed twice.
		currentEditingDomain.removeResourceSetListener(resourceSetListener);
		resourceSetListener = new ResourceSetListenerImpl() {
			@Override
			public Command transactionAboutToCommit(ResourceSetChangeEvent event) throws RollbackException {
				// A command returned here runs as a trigger inside the committing transaction, so
				// the rebuild is undone and redone with the model change; the type swap is applied
				// first so the rebuild sees the new model.
				if (isModelChanged(event.getNotifications())) {
					// 2 commands because first must be the change modele type non breakable command
					actionIfModelIsChangedType(event.getNotifications());
					Command buildDiagram = new RecordingCommand(currentEditingDomain) {
						
						@SuppressWarnings("synthetic-access")
						@Override
						protected void doExecute() {
							// A single-component diagram whose model is gone or detached from its
							// resource is closed instead of rebuilt.
							if (diagram instanceof ComponentTypeDiagram21ForOneSWC) {
								ComponentType model =((ComponentTypeDiagram21ForOneSWC) diagram).getModel();
								if (model == null || model.eResource() == null) {
									close(false);
									return;
								}
							}
							diagram.build();
							// Admin data is synchronised only after build, once the rebuilt
							// elements exist.
							diagram.synchroniseAdminData();
						}
						
						@Override
						public boolean canExecute() {
							// Always executable, so the trigger is never dropped.
							return true;
						}
					};
					return buildDiagram;
				}
				return null;
			}

			@Override
			@SuppressWarnings("synthetic-access")
			public void resourceSetChanged(ResourceSetChangeEvent event) {
				// Undo and redo are recognised by a transaction option; they always clear the
				// cache, rebuild and refresh the interface explorer, whatever types sent the
				// notifications.
				boolean isUndoRedo = event.getTransaction() != null && Boolean.TRUE == event.getTransaction().getOptions().get("is_undo_redo_transaction"); //$NON-NLS-1$
				// The work runs later on the UI thread, because widgets may only be touched there
				// and this listener may be called from another thread.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

					public void run() {
						if (isUndoRedo) {
							// The cache is cleared before each rebuild so the build does not reuse
							// elements cached from before the change.
							diagram.clearCache();
							diagram.build();
							if (portInterfaceViewControl != null) {
								portInterfaceViewControl.refreshPortInterfaceExplorer();
							}
						} else if (isModelChanged(event.getNotifications())) {
							// we need Diagram Build
							diagram.clearCache();
							diagram.build();
						} 
				
						// The panel refresh is throttled by refreshExtraPartOfEditor, so a burst
						// of interface changes refreshes it at most once per 100 ms.
						if (isPortInterfaceListChanged(event.getNotifications())) {
							// we need refresh ModelView for PI
							refreshExtraPartOfEditor(false);
						}
						
						actionIfModelNameChange(event.getNotifications());
	
						// Starts from the current flag, so this listener can set isDirty but never
						// clear it; it becomes true when a notification comes from an SElement of
						// this diagram or from this SDiagram. Property change events are fired
						// only when the value changes; afterwards the selection is checked against
						// the rebuilt diagram before feedback and indicators are redrawn.
						boolean diagramChanged = isDirty;
						for (Notification notification : event.getNotifications()) {
							Object notifier = notification.getNotifier();
							if (notifier instanceof SElement) {
								if (diagram.getSDiagram().getElements().contains(notifier)) {
									diagramChanged = true;
									break;
								}
							} else if (notifier instanceof SDiagram) {
								if (notifier.equals(diagram.getSDiagram())) {
									diagramChanged = true;
									break;
								}
							}
						}
	
						if (diagramChanged != isDirty) {
							isDirty = diagramChanged;
							firePropertyChange(IEditorPart.PROP_DIRTY);
						}
						
						// do reset needed here
						// reset/reload Selection
						diagramController.verifyAndUpdateSelection();
						// reset/reload Feedback
						diagramController.updateSelectionFeedback();
						// reset/reload Indicators
						diagramController.updateZoomScrollIndicators();
						// Redraw Diagram
						diagramController.invalidateRectangle(null);
					}
				});
			
				// The base listener is still notified.
				super.resourceSetChanged(event);
			}
		};
		currentEditingDomain.addResourceSetListener(resourceSetListener);
		
		modelDirtyChangedListener = new IModelDirtyChangeListener() {
			@SuppressWarnings({ "synthetic-access", "boxing" })
			public void handleDirtyChangedEvent(IModelDescriptor modelDescriptor) {
				// Work on the UI thread through the display's asyncExec().
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						// Closes the editor if the model is null, a proxy or out of its resource;
						// otherwise only clears the dirty flag once ModelSaveManager reports the
						// file clean, and never sets it.
						Identifiable model = (Identifiable) diagram.getModel();
						if (model == null || model.eIsProxy() || model.eResource() == null) {
							close(false);
						} else {
							if (!ModelSaveManager.INSTANCE.isDirty(WorkspaceSynchronizer.getFile(model.eResource()))) {
								isDirty = false;
								firePropertyChange(IEditorPart.PROP_DIRTY);
							}
						}
					}

				});
			}

		};
		Assert.isNotNull(modelDirtyChangedListener);
		// Matches the removal in dispose.
		ModelSaveManager.INSTANCE.addModelDirtyChangedListener(modelDirtyChangedListener);
	}
	
	/**
	 * Earliest time in milliseconds at which the next panel refresh may run; -1 lets the first
	 * call through.
	 */
	protected long nextRefresh = -1;
	/**
	 * Can be overridden allowing different logic into editor areas which are added in {@link #createPartControl(Composite)}.
	 * Refresh PortInterfaceFilter and PortInterfaceModel View. 
	 * @param saveCommandHistory
	 */
	public void refreshExtraPartOfEditor (boolean saveCommandHistory) {
		// Calls are dropped, not deferred: a refresh finishing at t=1000 sets 1100, so a call at
		// 1050 does nothing and one at 1101 runs.
		long time = System.currentTimeMillis();
		if (time > nextRefresh) {
			// The panel's command history flag is set only for this refresh and then restored to
			// its earlier value.
			boolean oldState = portInterfaceViewControl.isSaveCommandHistory();
			portInterfaceViewControl.setSaveCommandHistory(saveCommandHistory);
			portInterfaceViewControl.refreshPortInterfaceExplorer();
			portInterfaceViewControl.refreshPortInterfaceContent(diagramController.getSelectedElements());
			portInterfaceViewControl.setSaveCommandHistory(oldState);
			nextRefresh = System.currentTimeMillis() + 100;
		}
	}
	
	protected Composite createDiagramComposite(Composite parent) {
		Composite composite  = new Composite(parent,SWT.NONE);
		composite.setLayout (new FormLayout ());
		// Orientation is fixed to horizontal, so only the horizontal branches below take effect:
		// toolbar across the top, canvas below it.
		int orientation = SWT.HORIZONTAL;
		
		Composite toolbar = createToolbar(composite,orientation);
		FormData coolData = new FormData();
		coolData.left = new FormAttachment (0); // attach the cool bar to the
												// top left
		coolData.top = new FormAttachment (0);
		if (orientation == SWT.HORIZONTAL) {
			// attach the cool bar to the right of
			// the form
			coolData.right = new FormAttachment (100);
		}
		if (orientation == SWT.VERTICAL) {
			// attach the cool bar to the bottom of the form
			coolData.bottom = new FormAttachment (100);
		}
		toolbar.setLayoutData (coolData);
		
		// Create the diagram controller and the view.
		Control canvas = new Canvas(composite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);
		//attach the canvas below the toolbar
		FormData canvasData = new FormData();
		canvasData.right = new FormAttachment (100);
		if (orientation == SWT.HORIZONTAL) {
			// attach the canvas below the toolbar
			canvasData.left = new FormAttachment (0);
			canvasData.top = new FormAttachment (toolbar);
		}
		if (orientation == SWT.VERTICAL) {
			// attach the canvas to the right of the toolbar
			canvasData.left = new FormAttachment (toolbar);
			canvasData.top = new FormAttachment (0);
		}
		canvasData.bottom = new FormAttachment (100);
		canvas.setLayoutData (canvasData);
		// The diagram is created here, which sets the diagram field before the controller and all
		// listeners that read it.
		Diagram diagram = createDiagram();
		diagramController = createDiagramController(diagram,canvas, 0);
		
		// Zoom in, zoom out, fit to page, show grid and snap to grid go to the zoom toolbar in
		// this order.
		ArrayList<Action> zoomActions = new ArrayList<Action>();
		zoomActions.add(diagramController.getZoomInAction());
		zoomActions.add(diagramController.getZoomOutAction());
		zoomActions.add(diagramController.getFitToPageAction());
		zoomActions.add(diagramController.getShowGridAction());
		zoomActions.add(diagramController.getSnapToGridAction());
		diagramController.getToolManager().createZoomToolbar(coolBar,zoomActions,orientation);
		diagramController.getToolManager().createSelectionDependentToolbar(coolBar,orientation);

		diagramController.setEmbeddingEditor(this);
		diagramController.setActionExecuter (this);
		
		// Each selection change is published to the workbench and passed to the port interface
		// panel, which may still be null during setup.
		diagramController.addPropertyChangeListener(new PropertyChangeListener () {
			public void propertyChange (PropertyChangeEvent evt) {
				if ("selection".equals (evt.getPropertyName())) {
					setSelection(providedStructuredSelection());
					if (portInterfaceViewControl != null) {
						portInterfaceViewControl.refreshPortInterfaceContent(diagramController.getSelectedElements());
					}
				}
			}});
		return composite;
	}
	
	public String getText (Object obj) {
		return UiUtil.getText(obj);
	}

	/**
	 * Empties the selection and redraws its feedback; the canvas calls it when ESC is pressed.
	 */
	protected void noSelection() {
		diagramController.setSelectedElements(new ArrayList<Element>());
		diagramController.updateSelectionFeedback();
		diagramController.invalidateRectangle(null);
	}

	/**
	 * Maps a diagram element to the workbench selection: a text label of a port or sub element
	 * yields a string of the model's EClass name and its label, a sub element yields its model, an
	 * empty string stands in when that model is null, and any other element yields its own model.
	 */
	protected Object providedSelectionForElement(Element element) {
		if (element instanceof TextElement) {
			Element master = ((TextElement) element).getMaster();
			if (master instanceof PortPrototypeElement) {
				PortPrototype model = ((PortPrototypeElement) master).getModel();
				return model.eClass().getName()+" "+getText(model);
			} else if (master instanceof SubElement) {
				ARObject model = ((SubElement) master).getModel();
				if (model != null) {
					return model.eClass().getName()+" "+getText(model);
				} else {
					return "";
				}
			}
		}
		if (element instanceof SubElement) {
			ARObject model = ((SubElement) element).getModel();
			if (model != null) {
				return model;
			} else {
				return "";
			}
		}
		return element.getModel();
	}

	/**
	 * Erzeugt einen neuen Diagram-Controller
	 * 
	 * @param diagram
	 *            ComponentTypeDiagram
	 * @param canvas
	 *            Canvas
	 * @param hints
	 *            an den Controller weitergegeben
	 * @return DiagramController
	 */

	protected DiagramController createDiagramController(Diagram diagram, Control canvas, int hints) {
		// The controller starts at zoom 1.0 with the given hints; the stored preferences then
		// override zoom and grid.
		ComponentTypeDiagramController controller = new ComponentTypeDiagramController(diagram, hints, 1.0f, canvas);
		applyPreferenceSetting(controller);
		controller.setKeyboardMoving(true);
		canvas.addKeyListener(new KeyListener () {
			public void keyPressed (KeyEvent e) {
				if (e.keyCode == SWT.ESC) {
					noSelection();
				}
			}
			public void keyReleased (KeyEvent e) {
			}
		});
		return controller;
	}

	private void applyPreferenceSetting(ComponentTypeDiagramController controller) {
		String zoomValue = PreferenceValueUtils.eINSTANCE.getZoomValue();
		// When the stored zoom equals the fit-to-page label, the diagram is fitted at start-up;
		// any other stored value is passed as text to modifyZoom.
		if (zoomValue.equals(DiagramPreferenceMessages.DiagramPreferencePage_fitToPageText)) {
			controller.setFitToPageAtStartUp(true);
		} else {
			controller.modifyZoom(zoomValue);
		}
		
		controller.setGridEnabled(PreferenceValueUtils.eINSTANCE.isSnapToGrid());
		controller.setGridVisible(PreferenceValueUtils.eINSTANCE.isShowGrid());
	}
	@Override
	protected void executeTransactionalAction(Action action) {
		// Delegates unchanged to the base editor.
		super.executeTransactionalAction(action);
	}	
}
