/*
 * Shows an AUTOSAR system topology as an editable diagram in an Eclipse editor and keeps the
 * diagram, editor title and dirty state in step with the underlying EMF model. createDiagram
 * builds the diagram from the editor input's model, and createDiagramController sets up the
 * controller from the diagram preferences and adds an Escape key that clears the selection.
 * createPartControl replaces the inherited resource set listener with one that adds a rebuild
 * command before relevant commits and refreshes the view on the UI thread afterwards. Saving and
 * dirty state are delegated to ModelSaveManager for the model's resource, and dispose unregisters
 * what createPartControl registered.
 */
package com.calveria.autosar.diagram.topology21.editors;

import autosar21.genericstructure.infrastructure.autosar.ARPackage;
import autosar21.system.SystemMapping;
import autosar21.system.topology.CommunicationCluster;
import autosar21.system.topology.ECUInstance;
import autosar21.system.topology.PhysicalChannel;
import autosar21.system.topology.PhysicalMediumSegment;
import autosar21.system.topology.SystemTopologyType;

import com.calveria.ab.common21.ui.treeitems.UiUtil;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.commons.NoteElement;
import com.calveria.autosar.diagram.preferences.DiagramPreferenceMessages;
import com.calveria.autosar.diagram.topology21.element.ConnectorElement;
import com.calveria.autosar.diagram.topology21.element.MultiConnectorElement;
import com.calveria.autosar.diagram.topology21.element.PortElement;
import com.calveria.autosar.diagram.topology21.utils.DiagramAdapter;
import com.calveria.autosar.diagram.topology21.utils.PreferenceValueUtils;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.Element;

import java.util.ArrayList;
import java.util.List;

import org.artop.ecl.emf.model.IModelDescriptor;
import org.artop.ecl.emf.workspace.saving.IModelDirtyChangeListener;
import org.artop.ecl.emf.workspace.saving.ModelSaveManager;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class TopologyEditor21 extends ABDiagramEditor implements ISaveablePart2 {

	/**
	 * Assigned only in createDiagram and null before it; the listeners, save, dirty check and
	 * dispose all dereference it, so they rely on createDiagram having run.
	 */
	protected TopologyDiagram21 diagram;
	/**
	 * Set in createDiagramController; the getter returns null until then.
	 */
	private TopologyDiagramController autosarDiagramController;
	/**
	 * Registered in createPartControl and unregistered and nulled in dispose.
	 */
	private IModelDirtyChangeListener modelDirtyChangedListener = null;

	@Override
	public String getContributorId() {
		return "com.calveria.ab.aat.project.ui.system.logical";
	}

	public TopologyEditor21() {
		diagram = null;
	}

	/**
	 * The model cast is checked where it is passed to the TopologyDiagram21 constructor, so an
	 * input whose model is not a SystemTopologyType fails there with a ClassCastException.
	 */
	@Override
	protected Diagram createDiagram() {
		// get the editor input from the super class.
		ABDiagramEditorInput<SystemTopologyType> editInput = (ABDiagramEditorInput<SystemTopologyType>) getEditorInput();
		// create the SWT-diagram model
		diagram = new TopologyDiagram21(editInput.getModel());
		diagram.init();

		return diagram;
	}

	/**
	 * @param list List of Notification
	 * @return true if one of the notifications is of interest for this diagram
	 */
	protected boolean isModelChanged (List<Notification> list) {
		boolean changedModel = false;
		// First pass stops at the first notification whose notifier is one of the seven
		// topology-related types; an empty list returns false.
		for (Notification notif : list) {
			// First run to identify if we have something new
			Object obj = notif.getNotifier();

			if (obj instanceof ARPackage) {
				changedModel = true;
				break;
			}
			if (obj instanceof CommunicationCluster) {
				changedModel = true;
				break;
			}
			if (obj instanceof PhysicalChannel) {
				changedModel = true;
				break;
			}
			if (obj instanceof ECUInstance) {
				changedModel = true;
				break;
			}
			if (obj instanceof PhysicalMediumSegment) {
				changedModel = true;
				break;
			}
			if (obj instanceof SystemMapping) {
				changedModel = true;
				break;
			}
			if (obj instanceof SystemTopologyType) {
				changedModel = true;
				break;
			}
		}
		// Second pass vetoes the whole batch: a batch holding an ECUInstance SET and also a REMOVE
		// of a SystemTopologyType from an ARPackage passes the first loop but returns false, so
		// deleting a topology triggers no rebuild.
		if (changedModel) {
			// Verify if this is a deletion of SystemTopology
			for (Notification notif : list) {
				if ((notif.getEventType() == Notification.REMOVE) &&
						(notif.getNotifier() instanceof ARPackage) &&
						(notif.getOldValue() instanceof SystemTopologyType)) {
					changedModel = false;
					break;
				}
			}
		}
		return changedModel;
	}

	/**
	 * Creates the view and controller (with several alteration compare to super class)
	 */
	@Override
	@SuppressWarnings("restriction")
	protected TopologyDiagramController createDiagramController(com.calveria.swt.diagrams.Diagram diagram, org.eclipse.swt.widgets.Control canvas, int indentation){
		// The scale is fixed at 1.0 and not taken from the display.
		float thisDisplayScale = 1.0f;
		autosarDiagramController = new TopologyDiagramController(diagram, indentation, thisDisplayScale, canvas);
		// Zoom and grid preferences are applied before zoomOrScrollChanged, so that call runs
		// against the preferred zoom.
		applyPreferenceSetting(autosarDiagramController);
		autosarDiagramController.setKeyboardMoving(true);
		autosarDiagramController.zoomOrScrollChanged();

		// add an escape listener
		canvas.addKeyListener(new KeyListener()
		{
			@Override
			public void keyPressed(KeyEvent e) {
				// Only Escape acts; every other key falls into the empty default.
				switch(e.keyCode){
				case SWT.ESC:
					TopologyEditor21.this.noSelection();
				default:
				}

			}
			@Override
			public void keyReleased(KeyEvent e) {	}
		});


		return autosarDiagramController;
	}

	/**
	 * A zoom preference equal to the fit-to-page label makes the controller fit at start-up; any
	 * other string is handed to modifyZoom as a zoom value.
	 */
	private void applyPreferenceSetting(TopologyDiagramController controller) {
		String zoomValue = PreferenceValueUtils.eINSTANCE.getZoomValue();
		if (zoomValue.equals(DiagramPreferenceMessages.DiagramPreferencePage_fitToPageText)){
			controller.setFitToPageAtStartUp(true);
		}else{
			controller.modifyZoom(zoomValue);
		}
		controller.setGridEnabled(PreferenceValueUtils.eINSTANCE.isSnapToGrid());
		controller.setGridVisible(PreferenceValueUtils.eINSTANCE.isShowGrid());
	}

	/**
	 * An empty list clears the selection; the feedback is then updated and a repaint requested
	 * with a null rectangle, as the model listener also does.
	 */
	protected void noSelection(){
		diagramController.setSelectedElements (new ArrayList<Element>());
		diagramController.updateSelectionFeedback();
		diagramController.invalidateRectangle(null);
	}

	public TopologyDiagramController getAutosarDiagramController() {
		return autosarDiagramController;
	}

	public TopologyDiagram21 getDiagram() {
		return diagram;
	}


	/**
	 * Creates the SWTGraphics framework, view and controller.
	 */
	@Override
	@SuppressWarnings("restriction")
	public void createPartControl(Composite parent) {
		// This runs after super.createPartControl, so the listener held in the inherited field is
		// the one removed and replaced here.
		super.createPartControl(parent);

		//----------------------
		// Specific part
		//----------------------
		getEditingDomain().removeResourceSetListener(resourceSetListener);
		resourceSetListener = new ResourceSetListenerImpl() {
			// A non-null command returned here is executed as a trigger inside the committing
			// transaction, so the rebuild and the admin data sync become part of the same change;
			// null adds nothing.
			public Command transactionAboutToCommit(ResourceSetChangeEvent event) throws RollbackException {
				if (isModelChanged(event.getNotifications())) {
					// Return the build command itself
					Command build = new RecordingCommand(getEditingDomain()) {
						@Override
						public void doExecute() {
							diagramController.getDiagram().build();
							((ABDiagram)diagramController.getDiagram()).synchroniseAdminData();
						}
						@Override
						public boolean canExecute() {
							return true;
						}
					};
					return build;
				}
				return null;
			}
			@Override
			public void resourceSetChanged(final ResourceSetChangeEvent event) {
				// Undo and redo transactions are flagged by this option key and always cause a
				// rebuild, whatever their notifications contain.
				final boolean isUndoRedo = event.getTransaction() != null && Boolean.TRUE == event.getTransaction().getOptions().get("is_undo_redo_transaction");
				//Update on UI Thread
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

					public void run() {
						if (isUndoRedo) {
							diagram.clearCache();
							diagram.build();
						} else if (isModelChanged(event.getNotifications())) {
							diagram.clearCache();
							diagram.build();
						}
						// The title update and the selection, zoom indicator and repaint steps run
						// for every event, whether or not the diagram was rebuilt.
						actionIfModelNameChange(event.getNotifications());
						diagramController.verifyAndUpdateSelection();
						diagramController.updateSelectionFeedback();
						diagramController.updateZoomScrollIndicators();
						diagramController.invalidateRectangle (null);
					}
				});

				super.resourceSetChanged(event);
			}
		};
		getEditingDomain().addResourceSetListener(resourceSetListener);


		//----------------------
		// implementation of ISaveablePart2 methods, part 1
		//----------------------
		modelDirtyChangedListener = new IModelDirtyChangeListener() {
			// Any dirty-state change, for any model descriptor, fires PROP_DIRTY asynchronously on
			// the UI thread so the workbench asks isDirty again.
			public void handleDirtyChangedEvent(IModelDescriptor modelDescriptor) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						firePropertyChange(ISaveablePart2.PROP_DIRTY);

					}
				});
			}
		};
		Assert.isNotNull(modelDirtyChangedListener);
		ModelSaveManager.INSTANCE.addModelDirtyChangedListener(modelDirtyChangedListener);

	}


	/**
	 * Updates the tool tip and the title of the editor when the short name of the
	 * diagram model or the URI of its resource changes.
	 * @param list List of Notification
	 */
	protected void actionIfModelNameChange(List<Notification> list) {
		for (Notification notif : list) {
			Object obj = notif.getNotifier();
			// Only notifications sent by the displayed model or by its resource are considered.
			EObject currentModel = diagram.getModel();

			// Change ToolTip and Title
			if (currentModel.equals(obj) || ((currentModel.eResource() != null) && currentModel.eResource().equals(obj))) {
				// The condition holds for a SET of an attribute named shortName or for a SET whose
				// new value is a URI, such as a renamed resource.
				if (((notif.getEventType() == Notification.SET) && (notif.getFeature() instanceof EAttribute) && ((EAttribute)notif.getFeature()).getName().equals("shortName")) ||
						((notif.getEventType() == Notification.SET) && (notif.getNewValue() instanceof URI))) {
					String toolTip = getTitleToolTip();
					String title = null;
					// A title is taken only when the model itself sent the notification; a change
					// on the resource leaves title null and falls through to the PROP_TITLE
					// refresh.
					if (currentModel.equals(obj)) {
						title = notif.getNewValue().toString();
					}

					// Change the tool tip text
					if (currentModel instanceof SystemTopologyType) {
						String prjName = ((SystemTopologyType)currentModel).eResource().getURI().toString();
						// The tooltip is built from the current resource URI, for example
						// "platform:/resource/My%20Project/sys.arxml" becomes "My
						// Project/sys.arxml: Topology Diagram on Topo1".
						prjName = prjName.substring("platform:/resource/".length()).replaceAll("\\%20", " ");
						toolTip = prjName + ": "+"Topology Diagram on " +
								((SystemTopologyType)currentModel).getShortName();
					} else if (currentModel instanceof autosar21.system.System){
						String prjName = ((autosar21.system.System)currentModel).eResource().getURI().toString();
						prjName = prjName.substring("platform:/resource/".length()).replaceAll("\\%20", " ");
						toolTip = prjName + ": "+"Topology Diagram on " +
								((autosar21.system.System)currentModel).getShortName();
					}

					// Change tool tip and name in editorInput
					IEditorInput input = getEditorInput();
					// The tooltip and name are written into the editor input as well, so the
					// values held by the input follow the model.
					if (input instanceof ABDiagramEditorInput) {
						((ABDiagramEditorInput)input).setToolTipText(toolTip);
						if (title != null) {
							((ABDiagramEditorInput)input).setName(title);
						}
					}

					// Change Editor name if interesting
					if (title != null) {
						// A new title renames the part; without one, firing PROP_TITLE makes the
						// workbench read the new tooltip.
						setPartName(title);
					}else {
						firePropertyChange(IWorkbenchPartConstants.PROP_TITLE);
					}
				}
			}
		}
	}

	/**
	 * Returns the display text of the given object.
	 * @param obj
	 */
	public String getText(Object obj) {
		return UiUtil.getText(obj);
	}



	//----------------------
	// implementation of ISaveablePart2 methods, part 2
	//----------------------

	/**
	 * Will save the modifications of the model
	 * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
		// Only the resource holding the diagram's model is saved; a model with no resource saves
		// nothing.
		Resource resource = ((EObject)getDiagram().getModel()).eResource();
		if (resource != null) {
			ModelSaveManager.INSTANCE.saveModel(resource, false, monitor);
		}
	}


	/**
	 * Indicates if the model is modified since the last save.
	 * @see org.eclipse.ui.ISaveablePart#isDirty()
	 */
	public boolean isDirty() {
		// A model that is not in a resource is reported as not dirty.
		Resource resource = ((EObject)getDiagram().getModel()).eResource();
		if (resource != null) {
			return ModelSaveManager.INSTANCE.isDirty(resource);
		}

		return false;
	}

	/**
	 * Never prompts the user to save when closing the diagram.
	 * @see org.eclipse.ui.ISaveablePart2#promptToSaveOnClose()
	 */
	public int promptToSaveOnClose() {
		// Returning NO tells the workbench not to ask about saving when the editor closes.
		return ISaveablePart2.NO;
	}

	/**
	 * @see com.calveria.autosar.diagram.commons.ABDiagramEditor#dispose()
	 */
	@Override
	public void dispose() {
		// Adapters are removed and the DiagramAdapter disposed before the dirty listener is
		// dropped and the base class disposes.
		diagram.removeAllAdapters();
		if ((diagram.adapter != null) && (diagram.adapter instanceof DiagramAdapter)) {
			((DiagramAdapter)diagram.adapter).dispose();
		}
		if (modelDirtyChangedListener != null) {
			ModelSaveManager.INSTANCE.removeModelDirtyChangedListener(modelDirtyChangedListener);
		}
		modelDirtyChangedListener = null;
		super.dispose();
	}

	@Override
	protected Object providedSelectionForElement(Element element) {
		// Selections are given as text for notes and connections, e.g. "Connection: CAN1 - Ecu1";
		// a multi-connector carries the cluster as its model and the ECU as model2, while a
		// connector carries the ECU first and the channel second.
		if (element instanceof NoteElement){
			return "Note: "  +((NoteElement)element).getText();
		}
		if (element instanceof MultiConnectorElement){
			return "Connection: " + ((CommunicationCluster)element.getModel()).getShortName() + " - "+((ECUInstance)element.getModel2()).getShortName();
		}
		if (element instanceof ConnectorElement){
			return "Connection: " + ((ECUInstance)element.getModel()).getShortName() + " - "+((PhysicalChannel)element.getModel2()).getShortName();
		}
		// A port reports the connection it belongs to, so selecting a port and selecting its
		// connector give the same value.
		if (element instanceof PortElement){
			return providedSelectionForElement(((PortElement)element).getConnectorElement());
		}
		return element.getModel();
	}


}
