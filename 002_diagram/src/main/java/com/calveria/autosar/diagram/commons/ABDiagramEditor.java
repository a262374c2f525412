package com.calveria.autosar.diagram.commons;

import com.calveria.commons.treeviewer.IDelegateItemProvider;
import com.calveria.commons.treeviewer.IWrapper;
import com.calveria.commons.treeviewer.TreeViewerUtil;
import com.calveria.commons.treeviewer.decorator.StructuralTree;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.rcp.AbstractDiagramEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.artop.ecl.emf.util.WorkspaceEditingDomainUtil;
import org.artop.ecl.emf.util.WorkspaceTransactionUtil;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListener;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CBanner;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Abstract diagram editor whose model lives in a transactional editing domain. It rebuilds the
 * diagram after every model change and closes itself when the diagram's model object or its
 * resource is removed. Subclasses supply getText and getContributorId.
 */
public abstract class ABDiagramEditor extends AbstractDiagramEditor implements ITabbedPropertySheetPageContributor,
		IEditingDomainProvider {

	/**
	 * Resource set listener to update elements status upon changes in the model.
	 */
	protected ResourceSetListenerImpl resourceSetListener;

	/**
	 * URI of the unit containing the model of this diagram editor.
	 */
	protected URI resourceURI;

	/**
	 * Editing domain of the model contained in this diagram editor's editor input.
	 */
	protected TransactionalEditingDomain editingDomain;

	/**
	 * ToolBar.
	 */
	protected CBanner toolbar = null;

	/**
	 * List of PropertySheet pages created from this editor. To be removed when the editor is closed.
	 */
	protected Set<IPropertySheetPage> propertySheetPages = new HashSet<IPropertySheetPage>();

	protected ResourceSetListener objectRemovedListener;

	protected ResourceSetListener resourceRemovedListener;

	/**
	 * Returns the diagram shown in this editor.
	 * 
	 * @return The diagram shown in this editor.
	 */
	@SuppressWarnings("unchecked")
	public ABDiagram getABDiagram() {
		return (ABDiagram) diagramController.getDiagram();
	}

	/*
	 * (non-Javadoc)
	 * @see com.calveria.swt.diagrams.rcp.AbstractDiagramEditor#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Retrieve the resource URI containing the edited element and its editing domain for consistent predicate
		// definition in the resource set listener.
		if (input instanceof ABDiagramEditorInput) {
			// The model must be an EObject held in a resource. These fields are only set for
			// ABDiagramEditorInput, and createPartControl relies on editingDomain being set.
			resourceURI = ((EObject) ((ABDiagramEditorInput<?>) input).getModel()).eResource().getURI();
			editingDomain = WorkspaceEditingDomainUtil.getEditingDomain(resourceURI);
		}
		super.init(site, input);
	}

	/**
	 * Provided for toolbar's creation when required.
	 * 
	 * @return The created toolbar.
	 */
	protected Composite createToolbar(final Composite composite, int orientation) {
		// Set main toolbar space. Layout data will be established in the coolBar creation.
		toolbar = new CBanner(composite, 8520000);
		toolbar.setSimple(false);

		// initialize coolBar to contain the cutBars.
		coolBar = new CoolBar(toolbar, orientation | SWT.FLAT);
		coolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		toolbar.setLeft(coolBar);
		coolBar.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				composite.layout();
			}
		});

		return toolbar;
	}

	/*
	 * (non-Javadoc)
	 * @see com.calveria.swt.diagrams.rcp.AbstractDiagramEditor#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite composite) {
		super.createPartControl(composite);

		// Rebuilds the diagram after each change of the resource set.
		resourceSetListener = new ResourceSetListenerImpl() {
			@Override
			public void resourceSetChanged(ResourceSetChangeEvent event) {
				// Resource set listeners can be notified outside the UI thread, so the rebuild
				// runs on the display thread and this call waits until it has finished.
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						// Rebuild the diagram and refresh selection, zoom and scroll indicators and display.
						diagramController.getDiagram().build();
						diagramController.verifyAndUpdateSelection();
						diagramController.updateSelectionFeedback();
						diagramController.updateZoomScrollIndicators();
						diagramController.invalidateRectangle(null);
					}
				});
				// The base listener is called only after the diagram has been rebuilt and redrawn.
				super.resourceSetChanged(event);
			}
		};
		// Registering the listener on the editing domain of the edited resources.
		editingDomain.addResourceSetListener(resourceSetListener);
		// Both getters create their listener once and cache it, so dispose removes the same
		// instances that are added here.
		editingDomain.addResourceSetListener(getObjectRemovedListener());
		editingDomain.addResourceSetListener(getResourceRemovedListener());

		// Adding a listener to the DiagramController to update the status bar and linked notes on selection changes.
		diagramController.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String property = evt.getPropertyName();
				// Only selection changes refresh the status bar and linked notes. All other
				// controller properties are ignored.
				if (property.equals("selection")) {
					updateStatusBar();
					if (getABDiagram().isEnableLinkedNote()) {
						updateNoteElements();
					}
				}
			}
		});

		// Initialize specific replacements.
		initializeActions();

		// Create the extended Actions if it exists
		if (diagramController.getToolManager() instanceof ABToolManager
				&& getABDiagram().getExtendedToolbarActions(diagramController).size() > 0) {
			((ABToolManager) diagramController.getToolManager()).createExtendedToolBar(toolbar);
		}
	}

	/**
	 * Initialize the diagram actions specific basic actions behaviors
	 */
	protected void initializeActions() {
		getABDiagram().getCustomizedCopyAction().setDiagramEditor(this);
		getABDiagram().getCustomizedCutAction().setDiagramEditor(this);
		getABDiagram().getCustomizedPasteAction().setDiagramEditor(this);

	}

	/**
	 * Shows the link element for a single selected note, or the selected link element itself, and
	 * hides every other link element. Note connections are then shown only for selected notes and
	 * for the notes of selected Noteable elements.
	 */
	protected void updateNoteElements() {
		List<Element> selectedElements = diagramController.getSelectedElements();

		ABElement<?> showedElement = null;
		// With zero or several selected elements, showedElement stays null, so the loop below
		// hides every link element.
		if (selectedElements.size() == 1) {
			ABElement<?> selectedEle = (ABElement<?>) selectedElements.get(0);
			if (selectedEle instanceof NoteElement) {
				showedElement = ((NoteElement) selectedEle).getCreateLinkElement();
			}
			if (selectedEle instanceof CreateLinkElement) {
				showedElement = (CreateLinkElement) selectedEle;
			}

			// The element is invalidated only when its visibility actually changes, which avoids
			// redundant repaints.
			if (showedElement != null && !showedElement.isVisible()) {

				showedElement.setVisible(true);
				diagramController.invalidate(showedElement);
			}
		}

		// This loop first turns off the connections of all notes. The next loop turns them back on
		// for the current selection, so the two loops must stay in this order.
		for (Element element : diagramController.getDiagram().getElements()) {
			if (element instanceof NoteElement) {
				ABElement<?> cce = ((NoteElement) element).getCreateLinkElement();
				if (!cce.equals(showedElement) && cce.isVisible()) {
					cce.setVisible(false);
					diagramController.invalidate(cce);
				}
				((NoteElement) element).setShowConnection(false);
			}
		}

		// handle linked note element, and show note connection
		for (Element element : selectedElements) {
			if (element instanceof NoteElement) {
				((NoteElement) element).setShowConnection(true);
			} else if (element instanceof Noteable) {
				for (NoteElement note : ((Noteable) element).getNoteElements()) {
					note.setShowConnection(true);
				}
			}
		}
	}

	/**
	 * Shows "0 item selected", "N items selected" (three elements give "3 items selected"), or,
	 * for one element, its image and a label.
	 */
	protected void updateStatusBar() {
		final List<Element> selectedElements = diagramController.getSelectedElements();

		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				// Update status line.
				IActionBars actionbar = getEditorSite().getActionBars();
				if (actionbar != null && actionbar.getStatusLineManager() != null) {
					IStatusLineManager statusbar = actionbar.getStatusLineManager();
					int size = selectedElements.size();
					if (size == 0) {
						statusbar.setMessage("0 item selected");
					} else if (size > 1) {
						statusbar.setMessage(size + " items selected");
					} else {
						Image image = null;
						String message = "";
						if (selectedElements.get(0) instanceof ABElement) {
							image = ((ABElement<?>) selectedElements.get(0)).getImage();
						}
						// A String selection is shown as is. An EObject is shown as its EClass
						// name, a space and getText. Anything else uses toString.
						Object selectedItem = providedSelectionForElement(selectedElements.get(0));
						if (selectedItem instanceof String) {
							message = (String) selectedItem;
						} else {
							if (selectedItem instanceof EObject) {
								message = ((EObject) selectedItem).eClass().getName() + " " + getText(selectedItem);
							} else {
								message = selectedItem.toString();
							}
						}
						statusbar.setMessage(image, message);
					}
				}
			}
		});
	}

	/**
	 * Should be overriden in order to provide a label to the selected items. Based on this value, the label to display on
	 * the status bar is computed.
	 * 
	 * @param model
	 *        - The model element for which to provide a label.
	 * @return The label of the model element.
	 */
	public abstract String getText(Object model);

	/**
	 * Convenience method.
	 * 
	 * @return The editing domain held to the edited element of this diagram editor.
	 */
	@Override
	public TransactionalEditingDomain getEditingDomain() {
		// This is looked up from the diagram's model on every call. It does not use the
		// editingDomain field cached in init.
		return WorkspaceEditingDomainUtil.getEditingDomain((Object) diagramController.getDiagram().getModel());
	}

	private IUndoContext getUndoContext() {
		// Assumes the editor input is an ABDiagramEditorInput.
		return ((ABDiagramEditorInput<?>) getEditorInput()).undoContext;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#getAdapter(java.lang.Class)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		if (adapter == IPropertySheetPage.class) {
			return getPropertySheetPage();
		}

		if (adapter == IUndoContext.class) {
			return getUndoContext();
		}

		return super.getAdapter(adapter);
	}

	private IPropertySheetPage getPropertySheetPage() {
		// A new page is made on every adapter request. Each page is kept so that dispose can
		// release it.
		IPropertySheetPage propertySheetPage = new TabbedPropertySheetPage(this);
		propertySheetPages.add(propertySheetPage);
		return propertySheetPage;
	}

	/**
	 * Convenient method providing action execution so that all actions are wrapped into an EMF operation executed on
	 * the workbench operation history.
	 * 
	 * @param action
	 *        - Action to execute in the command
	 */
	@SuppressWarnings("unchecked")
	protected void executeTransactionalAction(final Action action) {
		// Add the behavior over the execution of the action
		Map<String, Object> defaultTransactionOptions = new HashMap<String, Object>(getDefaultTransactionOptions());
		AbstractEMFOperation operation = new AbstractEMFOperation(editingDomain, action.getLabel(),
				defaultTransactionOptions) {

			@Override
			protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) {
				// The action runs only when its visibility is 1. Any other value returns
				// CANCEL_STATUS and nothing is executed.
				if (action.getVisibility() == 1) {
					try {
						executeRawAction(action);
						// Admin data is synchronised inside the same transaction, so undoing the
						// action also undoes this step.
						getABDiagram().synchroniseAdminData();
						return Status.OK_STATUS;
					} catch (OperationCanceledException e) {
						return Status.CANCEL_STATUS;
					} catch (Exception ex) {

						String pasteLabel = WorkbenchMessages.Workbench_paste;
						// Paste is recognised by comparing its label with the workbench paste
						// label.
						if (pasteLabel.equals(action.getLabel())) {

							String message = ex.getMessage();
							// A non-empty diagram paste message replaces the exception message in
							// the log. The status line always shows the diagram message, even when
							// it is empty.
							if (!getABDiagram().getPasteFailedMessage().equals("")) {
								message = getABDiagram().getPasteFailedMessage();
							}
							Platform.getLog(Platform.getBundle("com.calveria.swt.diagrams.rcp")).log(
									new Status(IStatus.ERROR, "com.calveria.swt.diagrams.rcp", "Paste failed: " + message,
											ex.getCause()));
							// Update status line.
							IActionBars actionbar = getEditorSite().getActionBars();
							if (actionbar != null && actionbar.getStatusLineManager() != null) {
								IStatusLineManager statusbar = actionbar.getStatusLineManager();
								statusbar.setErrorMessage("Paste failed: " + getABDiagram().getPasteFailedMessage());
							}
						} else {
							Platform.getLog(Platform.getBundle("com.calveria.swt.diagrams.rcp")).log(
									new Status(IStatus.ERROR, "com.calveria.swt.diagrams.rcp", "Action execution failed",
											ex));
						}
						// Both failure branches return the same ERROR status.
						return new Status(IStatus.ERROR, "com.calveria.swt.diagrams.rcp", "Action execution failed", ex);
					}
				}
				return Status.CANCEL_STATUS;
			}
		};
		// do not add to history "Select in xxxx elements"...
		List<String> action_notHistory = new ArrayList<String>(Arrays.asList("Select in Software View",
				"Select in Simulink View", "Select in System View"));

		// Actions with these exact labels still run, but without this editor's undo context, so
		// they never show up in its undo or redo.
		if (!(action_notHistory.contains(action.getLabel()))) {
			operation.addContext(getUndoContext());
		}

		IOperationHistory history = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
		try {
			// Running through the workbench history makes the operation undoable through the undo
			// context. An ExecutionException is logged and not rethrown.
			history.execute(operation, new NullProgressMonitor(), null);
		} catch (ExecutionException e) {
			Platform.getLog(Platform.getBundle("com.calveria.swt.diagrams.rcp")).log(
					new Status(IStatus.ERROR, "com.calveria.swt.diagrams.rcp", "Action execution failed", e));
		}
	}

	public Map<String, Object> getDefaultTransactionOptions() {
		return WorkspaceTransactionUtil.getDefaultTransactionOptions();
	}

	public abstract String getContributorId();

	public void close(final boolean save) {
		Display display = getSite().getShell().getDisplay();
		// Closing is deferred to a later turn of the UI event loop. Callers, including the
		// resource set listeners, therefore return before the editor is closed.
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				getSite().getPage().closeEditor(ABDiagramEditor.this, save);
			}
		});

	}

	/**
	 * Accessor to the resource set listener used to determine whether the elements are deleted.
	 * 
	 * @return The resource set listener used to determine whether the elements are deleted.
	 */
	protected ResourceSetListener getObjectRemovedListener() {
		if (objectRemovedListener == null) {
			// Reacts only to REMOVE and REMOVE_MANY notifications.
			objectRemovedListener = new ResourceSetListenerImpl(NotificationFilter.createEventTypeFilter(
					Notification.REMOVE).or(NotificationFilter.createEventTypeFilter(Notification.REMOVE_MANY))) {

				@Override
				public void resourceSetChanged(ResourceSetChangeEvent event) {
					Set<EObject> removedObjects = new HashSet<EObject>();
					List<?> notifications = event.getNotifications();
					for (Object object : notifications) {
						if (object instanceof Notification) {
							Notification notification = (Notification) object;
							if (notification.getOldValue() instanceof EObject) {
								removedObjects.add((EObject) notification.getOldValue());
							}
							// A REMOVE_MANY notification carries a list of the removed objects as
							// its old value.
							if (notification.getOldValue() instanceof List<?>) {
								List<EObject> objects = (List<EObject>) notification.getOldValue();
								removedObjects.addAll(objects);
							}
						}
					}
					// The editor closes only if the model was removed and is no longer in any
					// resource. A model that is moved within the same transaction keeps the editor
					// open.
					if (removedObjects.contains(getABDiagram().getModel())
							&& ((EObject) getABDiagram().getModel()).eResource() == null) {
						close(false);
					}
				}

				// The listener is notified only after commit, so every removal in the transaction
				// has already been applied when it runs.
				@Override
				public boolean isPostcommitOnly() {
					return true;
				}
			};
		}
		return objectRemovedListener;
	}

	/**
	 * Accessor to the resource set listener used to determine whether the resources are removed.
	 * 
	 * @return The resource set listener used to determine whether the resources are removed.
	 */
	protected ResourceSetListener getResourceRemovedListener() {
		if (resourceRemovedListener == null) {
			// Feature id 0 is the resources feature of the resource set.
			resourceRemovedListener = new ResourceSetListenerImpl(NotificationFilter.createFeatureFilter(
					EcorePackage.eINSTANCE.getEResourceSet(), 0).and(
					NotificationFilter.createEventTypeFilter(Notification.REMOVE).or(
							NotificationFilter.createEventTypeFilter(Notification.REMOVE_MANY)))) {

				@Override
				public void resourceSetChanged(ResourceSetChangeEvent event) {
					Set<Resource> removedResources = new HashSet<Resource>();
					List<?> notifications = event.getNotifications();
					for (Object object : notifications) {
						if (object instanceof Notification) {
							Notification notification = (Notification) object;
							if (notification.getOldValue() instanceof Resource) {
								removedResources.add((Resource) notification.getOldValue());
							}
							if (notification.getOldValue() instanceof List<?>) {
								List<Resource> resources = (List<Resource>) notification.getOldValue();
								removedResources.addAll(resources);
							}
						}
					}
					for (Resource removedResource : removedResources) {
						// Resources are matched by URI against the value captured in init, not by
						// identity.
						if (removedResource.getURI().equals(resourceURI)) {
							close(false);
						}
					}
				}

				@Override
				public boolean isPostcommitOnly() {
					return true;
				}
			};
		}
		return resourceRemovedListener;
	}

	/**
	 * Computes the selection provided by this selection provider. Selected models are replaced by their wrappers in the
	 * structural tree when such wrappers exist.
	 * 
	 * @return The selection provided by this selection provider.
	 */
	protected StructuredSelection providedStructuredSelection() {
		List<Object> models = new ArrayList<Object>();
		for (Element element : diagramController.getSelectedElements()) {
			Object selectionForElement = providedSelectionForElement(element);
			// A String selection is only a label and has no model object, so it is left out of the
			// provided selection.
			if (selectionForElement instanceof String) {
				continue;
			}
			models.add(selectionForElement);
		}

		// Search associated IWrapper in the treeviewer to synchronize the selection
		StructuralTree structuralTree = StructuralTree.getInstance();
		Set<IWrapper> wrappers = new HashSet<IWrapper>();
		Set<TreeSelection> treeItems = new HashSet<TreeSelection>();
		for (Object object : models) {
			// Wrappers are looked up by the wrapped model, so a wrapper selection and a plain
			// model selection both find the same tree items.
			Set<IWrapper> elementWrappers = structuralTree.getWrappers(object instanceof IWrapper ? ((IWrapper) object)
					.getWrapped() : object);
			for (IWrapper wrapper : elementWrappers) {
				// The first wrapper that has a delegating item provider, and whose parent does not
				// wrap the same object, is taken for each model.
				if (((IDelegateItemProvider) wrapper).getDelegatingItemProvider() != null) {
					if (!(wrapper.getParent() instanceof IWrapper)
							|| ((IWrapper) wrapper.getParent()).getWrapped() != object) {
						TreePath treePath = TreeViewerUtil.getTreePath(wrapper);
						treeItems.add(new TreeSelection(treePath));
						wrappers.add(wrapper);
						break;
					}
				}
			}
		}
		StructuredSelection structuredSelection = null;
		// If any wrapper is found, only wrappers are returned, and models without a wrapper are
		// dropped. If none is found, the raw models are returned.
		if (wrappers.size() != 0) {
			structuredSelection = new StructuredSelection(wrappers.toArray());
		} else {
			structuredSelection = new StructuredSelection(models.toArray());
		}

		return structuredSelection;
	}

	@Override
	public void dispose() {
		for (IPropertySheetPage propertySheetPage : propertySheetPages) {
			propertySheetPage.dispose();
		}
		propertySheetPages.clear();

		// editingDomain is null when the input was not an ABDiagramEditorInput, and then no
		// listeners were registered.
		if (editingDomain != null) {
			editingDomain.removeResourceSetListener(resourceSetListener);
			editingDomain.removeResourceSetListener(getObjectRemovedListener());
			editingDomain.removeResourceSetListener(getResourceRemovedListener());
		}

		// Diagram caches and controller element lists are cleared before the base class disposes
		// the editor.
		getABDiagram().clearCache();
		getABDiagram().clearElements();
		getABDiagram().clearOldElements();
		getABDiagram().savedDiagram = null;
		getDiagramController().getTouchedElements().clear();
		getDiagramController().getMovingElements().clear();
		super.dispose();
	}
}
