/*
 * Editor that draws an AUTOSAR communication topology diagram for a package or system model, keeps
 * the diagram in step with model edits, and reports save state through the shared model save
 * manager. createPartControl installs a resource set listener: isModelChanged filters each
 * transaction's notifications, a matching commit is answered with a recording command that
 * rebuilds the diagram inside the same transaction, and after the change a UI-thread task rebuilds
 * again, refreshes selection and repaints. actionIfModelNameChange updates the tooltip and part
 * name when the model is renamed or its resource gets a new URI. Dirty state and saving are
 * delegated to ModelSaveManager, and dispose unhooks the listeners that createPartControl
 * registered.
 */
package com.calveria.autosar.diagram.topology30.editors;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationConnector;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel;

import com.calveria.ab.common30.ui.treeitems.UiUtil;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.commons.NoteElement;
import com.calveria.autosar.diagram.preferences.DiagramPreferenceMessages;
import com.calveria.autosar.diagram.topology30.element.ConnectorElement;
import com.calveria.autosar.diagram.topology30.element.MultiConnectorElement;
import com.calveria.autosar.diagram.topology30.element.PortElement;
import com.calveria.autosar.diagram.topology30.simulation.ISimulationBridge;
import com.calveria.autosar.diagram.topology30.utils.DiagramAdapter;
import com.calveria.autosar.diagram.topology30.utils.PreferenceValueUtils;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PlatformUI;

/**
 * Acts as an ISaveablePart2, so the workbench asks promptToSaveOnClose before closing a dirty
 * editor instead of using its default prompt.
 */
public class TopologyEditor30 extends ABDiagramEditor implements ISaveablePart2 
{

	/**
	 * Public identifier under which this editor is opened.
	 */
	public static String EDITOR_ID = "com.calveria.autosar.diagram.topology30"; //$NON-NLS-1$
	
	/**
	 * Set by createDiagram and then read by the listeners, dispose and the save methods, which all
	 * assume it is non-null once the part control exists.
	 */
	protected TopologyDiagram30 diagram;
	

	/**
	 * Same object as the inherited diagramController but typed as TopologyDiagramController;
	 * assigned in createDiagramController.
	 */
	private TopologyDiagramController autosarDiagramController;
	/**
	 * Registered in createPartControl and removed in dispose; it is null both before registration
	 * and after disposal.
	 */
	private IModelDirtyChangeListener modelDirtyChangedListener = null;
	
	
	public TopologyEditor30()
	{
		super();
	}
	

	@Override
	protected TopologyDiagram30 createDiagram()
	{
		// The input is assumed to be an ABDiagramEditorInput; any other input type fails here with
		// a ClassCastException.
		ABDiagramEditorInput<ARPackage> editorInput = (ABDiagramEditorInput<ARPackage>)getEditorInput();
		diagram = new TopologyDiagram30(editorInput.getModel());
		diagram.init();
		return diagram;
	}
	
	/**
	 * Returns true as soon as one notification comes from a package, cluster, physical channel,
	 * ECU instance or System, and false if none does. For example, removing a PhysicalChannel from
	 * an ARPackage is skipped, but removing an EcuInstance from it counts. An empty list gives
	 * false.
	 */
	protected boolean isModelChanged(List<Notification> notifications)
	{
		boolean change = false;
		for (Notification notification : notifications) 
		{
			Object obj = notification.getNotifier();
			// Removing anything other than a cluster or an ECU instance from a package
			// does not count as a topology change.
			if (notification.getEventType() == Notification.REMOVE && 
				obj instanceof ARPackage ) {
				Object oldValue = notification.getOldValue();
				if (!(oldValue instanceof CommunicationCluster) && !(oldValue instanceof EcuInstance)) {
					continue;
				}
			}
			// Any notifier of the types below ends the scan immediately, so the notifications
			// after it are not examined.
			if (obj instanceof ARPackage) {
				change = true;
				break;
			} else if (obj instanceof CommunicationCluster) {
				change = true;
				break;
			} else if (obj instanceof PhysicalChannel) {
				change = true;
				break;
			} else if (obj instanceof EcuInstance) {
				change = true;
				break;
			} else if (obj instanceof autosar3x.system.System) {
				change = true;
				break;
			} else {
				change = false;
				continue;
			}
		}
		return change;
	}
	
	
	/** 
	 * Factory method for the {@link TopologyDiagramController} of this editor.
	 * 
	 * @param diagram    The {@link Diagram} instance to be controlled by the controller
	 * @param control    The control the controller draws on
	 * @param drawingAreaStyle    The drawing area style
	 *
	 * @return  A {@link TopologyDiagramController} instance
	 */
	@Override
	protected TopologyDiagramController createDiagramController(Diagram diagram, Control control, int drawingAreaStyle)
	{
		// The controller always starts at a scale of 1.0; any stored zoom preference is applied
		// afterwards by applyPreferenceSetting.
		float scale = 1.0f;

		autosarDiagramController = new TopologyDiagramController(diagram, drawingAreaStyle, scale, control);
		// Preferences must be applied before zoomOrScrollChanged so that the first scroll and zoom
		// update uses the preferred zoom and grid settings.
		applyPreferenceSetting(autosarDiagramController);
		autosarDiagramController.setKeyboardMoving(true);
		autosarDiagramController.zoomOrScrollChanged();

		// Pressing Escape anywhere on the drawing control clears the current selection.
		control.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.ESC) {
					noSelection();
				}
			}

			public void keyReleased(KeyEvent e) {
			}
		});

		return autosarDiagramController;
	}
 
	
	/* Read the diagram preferences and apply zoom and grid settings to the controller */
    private void applyPreferenceSetting(TopologyDiagramController controller) {
    	
    	String zoomValue = PreferenceValueUtils.eINSTANCE.getZoomValue();
		// The fit-to-page label is compared as a string; any other value is passed to modifyZoom
		// as a zoom value.
		if (zoomValue.equals(DiagramPreferenceMessages.DiagramPreferencePage_fitToPageText))
		{
			controller.setFitToPageAtStartUp(true);
		}
		else
		{
			controller.modifyZoom(zoomValue);
		}
		
		controller.setGridEnabled(PreferenceValueUtils.eINSTANCE.isSnapToGrid());
		controller.setGridVisible(PreferenceValueUtils.eINSTANCE.isShowGrid());
		
    }



	/**
	 * Clears the selection, then updates the feedback and repaints the whole area, since a null
	 * rectangle is passed.
	 */
	protected void noSelection()
	{
		diagramController.setSelectedElements(new ArrayList<Element>());
		diagramController.updateSelectionFeedback();
		diagramController.invalidateRectangle(null);
	}

	public String getContributorId()
	{
		return "com.calveria.ab.aat.project.ui.system.logical"; //$NON-NLS-1$
	}
	
	
	public TopologyDiagramController getAutosarDiagramController() {
		return autosarDiagramController;
	}

	public TopologyDiagram30 getDiagram()
	{
		return diagram;
	}
	
	@Override
	public void createPartControl(Composite parent) 
	{
		super.createPartControl(parent);
		
		// Removes the listener installed by the superclass before this class installs its own
		// replacement, so the diagram does not react twice to each change.
		getEditingDomain().removeResourceSetListener(resourceSetListener);
		resourceSetListener = new ResourceSetListenerImpl() 
		{

		    // Runs before the commit and returns a command that the transaction executes as part
		    // of the same change; returning null adds nothing.
		    @Override
	    	public Command transactionAboutToCommit(final ResourceSetChangeEvent event) throws RollbackException 
	    	{
		    	// Rebuild the diagram inside the committing transaction when the topology changed.
		    	if ( isModelChanged (event.getNotifications())) {
		    	    Command buildDiagram = new RecordingCommand(TopologyEditor30.this.getEditingDomain()) {
		    	        @Override
		    	        public void doExecute() 
		    	        {
		    	            // synchroniseAdminData runs after build, so it works on the freshly
		    	            // built diagram.
		    	            diagramController.getDiagram().build();
					        ((ABDiagram)diagramController.getDiagram()).synchroniseAdminData();
		    	        }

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
			public void resourceSetChanged(final ResourceSetChangeEvent event) 
			{
		        // Undo and redo always rebuild the diagram.
		        boolean isUndoRedo = event.getTransaction() != null && Boolean.TRUE == event.getTransaction().getOptions().get("is_undo_redo_transaction");
		        
		        // The listener is not called on the UI thread, so the rebuild and repaint are
		        // posted to the display thread to run asynchronously.
		        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() 
		        {
		            @Override
					public void run() 
		            {
						// Undo and redo transactions rebuild the diagram without filtering; other
						// changes rebuild only if isModelChanged accepts their notifications.
						if (isUndoRedo) {
							// Clear the cache before rebuilding to keep the adapters clean.
							diagram.clearCache();
							diagram.build();
						} else {
							if(isModelChanged(event.getNotifications()))
							{
								// Clear the cache before rebuilding to keep the adapters clean.
								diagram.clearCache();
								diagram.build();
							}
						}
						// Runs for every change, whether or not a rebuild happened, because a
						// rename alone does not count as a topology change.
						actionIfModelNameChange(event.getNotifications()); 
						
			            // Selection is rechecked after the rebuild, since selected elements may no
			            // longer exist.
			            diagramController.verifyAndUpdateSelection();
			            diagramController.updateSelectionFeedback();
			            diagramController.updateZoomScrollIndicators();				        
			            diagramController.invalidateRectangle(null);
		            }
		        });
		        // The superclass handling runs straight away, before the posted UI task has run.
		        super.resourceSetChanged(event);
			}
		};
		getEditingDomain().addResourceSetListener(resourceSetListener);
		
		// The save manager reports dirty changes off the UI thread, so the property change is
		// posted to the display thread.
		modelDirtyChangedListener= new IModelDirtyChangeListener() {

			@Override
			public void handleDirtyChangedEvent(IModelDescriptor modelDescriptor) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						// Notify the dirty state change.
						firePropertyChange(IEditorPart.PROP_DIRTY);
					}
				});				
			}
		};
		
		Assert.isNotNull(modelDirtyChangedListener);
		
		// Must be matched by the removal in dispose, or the save manager keeps a reference to a
		// closed editor.
		ModelSaveManager.INSTANCE.addModelDirtyChangedListener(modelDirtyChangedListener);
		
	}
	
	
	/**
	 * Reacts only to notifications from the diagram's model or its resource: a shortName change on
	 * the model, or a SET whose new value is a URI, such as a resource being given a new location.
	 */
	protected void actionIfModelNameChange(List<Notification> notifications)
	{
		for (Notification notification : notifications) 
		{
			Object obj = notification.getNotifier();
			EObject model = diagram.getModel();
			// The diagram model is read again for each notification; its resource may be null, so
			// that case matches only notifications from the model itself.
			if (model.equals(obj) || (model.eResource() != null && model.eResource().equals(obj)))
			{
				if ((notification.getEventType() == Notification.SET && 
					 notification.getFeature() instanceof EAttribute && 
					 (((EAttribute)notification.getFeature()).getName().equals("shortName")) ||
					 (notification.getEventType() == Notification.SET && 
					 notification.getNewValue() instanceof URI)))
				{
					String newToolTip = getTitleToolTip();
					String newPartName = null;
					// A new part name is taken only when the model itself changed; a URI change on
					// the resource leaves it null and only refreshes the title.
					if (model.equals(obj)) {
						newPartName = notification.getNewValue().toString();
					}
					
					if (model instanceof ARPackage) {
						ARPackage packageModel = ((ARPackage)model);
						// Drops the "platform:/resource/" prefix and decodes spaces. For example,
						// "platform:/resource/My%20Proj/sys.arxml" with a package named Pkg gives
						// "My Proj/sys.arxml: Topology Diagram on Pkg".
						String project_filename = packageModel.eResource().getURI().toString().substring("platform:/resource/".length()).replaceAll("\\%20", " "); //$NON-NLS-1$ //$NON-NLS-2$
						newToolTip = project_filename + ": Topology Diagram on " + packageModel.getShortName(); //$NON-NLS-1$
					} else if (model instanceof autosar3x.system.System) {
						autosar3x.system.System system = ((autosar3x.system.System)model);
						String project_filename = system.eResource().getURI().toString().substring("platform:/resource/".length()).replaceAll("\\%20", " "); //$NON-NLS-1$ //$NON-NLS-2$
						newToolTip = project_filename + ": Topology Diagram on " + system.getShortName(); //$NON-NLS-1$
					}
					
					IEditorInput editorInput = getEditorInput();
					if (editorInput instanceof ABDiagramEditorInput<?>) {
						((ABDiagramEditorInput<?>)editorInput).setToolTipText(newToolTip);
						// A package rename changes the tooltip and the part name but leaves the
						// editor input's name unchanged.
						if (newPartName != null && 
						    !(model instanceof ARPackage)) // Do not rename the editor input when the ARPackage's name has changed
						{
							((ABDiagramEditorInput<?>)editorInput).setName(newPartName);
						}
					}
					
					// setPartName refreshes the title itself; otherwise PROP_TITLE is fired so the
					// new tooltip is shown.
					if (newPartName != null) {
						setPartName(newPartName);
					} else {
						firePropertyChange(IEditorPart.PROP_TITLE);
					}
					
				}
			}				
		}

	}
	
	public String getText(Object uiObject) 
	{
		return UiUtil.getText(uiObject);
	}

	// ==========================================================
	// ISaveablePart2 implementation
	// ==========================================================
	@Override
	public void doSave(IProgressMonitor monitor) 
	{
		// Saving and the dirty check both act on the resource that holds the diagram model; a
		// model that is not in a resource is never saved or reported as dirty.
		EObject eObj = (EObject) getDiagram().getModel();
		Resource resource = eObj.eResource();
		if (resource != null) {
			ModelSaveManager.INSTANCE.saveModel(resource, false, monitor);
		}
	}

	@Override
	public boolean isDirty() 
	{
		EObject eObj = (EObject) getDiagram().getModel();
		Resource resource = eObj.eResource();
		boolean dirty = false;
		if (resource != null) {
			// Ask the model save manager for the answer
			dirty = ModelSaveManager.INSTANCE.isDirty(resource);
		}

		return dirty;
	}

	/**
	 * Always answers NO, so closing a dirty editor discards nothing in the model but shows no save
	 * prompt.
	 */
	@Override
	public int promptToSaveOnClose() 
	{
		// Close without saving.
		return ISaveablePart2.NO;
	}

	// ==========================================================
	// END ISaveablePart2 implementation
	// ==========================================================

	@Override
	public void dispose()
	{
		// Dispose the simulation bridge, adapters and listeners
		if (diagramController != null) {
			// A simulation bridge, if one is attached to the controller, is disposed first, before
			// the adapters and listeners.
			ISimulationBridge simuBridge = (ISimulationBridge) diagramController.getData(ISimulationBridge.class);
			if (simuBridge != null) {
				simuBridge.dispose();
			}
		}
		if (diagram != null)
		{
			// Detaches the diagram's model adapters so the closed diagram no longer receives model
			// notifications.
			diagram.removeAllAdapters();
			if (diagram.adapter != null && diagram.adapter instanceof DiagramAdapter)
			{
				((DiagramAdapter)diagram.adapter).dispose();
			}
		}
		if (modelDirtyChangedListener != null)
			ModelSaveManager.INSTANCE.removeModelDirtyChangedListener(modelDirtyChangedListener);
		// Cleared so that a second dispose call does not try to remove the listener again.
		modelDirtyChangedListener = null;
		super.dispose();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calveria.autosar.diagram.commons.ABDiagramEditor#providedSelectionForElement(com.calveria.swt.diagrams.Element)
	 */
	protected Object providedSelectionForElement(Element element)
	{
		// Builds the selection object shown to other views: notes and connectors become
		// descriptive strings, and every other element yields its model object.
		if (element instanceof NoteElement)
		{
			return "Note: " + ((NoteElement)element).getText(); //$NON-NLS-1$
		}
		
		if (element instanceof MultiConnectorElement)
		{
			String text = "group of connections: "; //$NON-NLS-1$
			// Joins the connector short names with commas. For example, connectors A and B give
			// "group of connections: A, B".
			boolean first = true;
			for(ConnectorElement connectorElem : ((MultiConnectorElement)element).getConnectorElements())
			{
				if (first)
				{
					first = false;
				}
				else
				{
					text += ", "; //$NON-NLS-1$
				}
				text += ((CommunicationConnector)connectorElem.getModel()).getShortName();
			}
			return text;
		}
		
		if (element instanceof ConnectorElement)
		{
			return "Connection: " + ((CommunicationConnector)element.getModel()).getShortName(); //$NON-NLS-1$
		}
		
		if (element instanceof PortElement)
		{
			// A port is reported as the connector it belongs to, which goes through the connector
			// branch above.
			return providedSelectionForElement(((PortElement)element).getConnectorElement());
		}
		
		return element.getModel();
	}

	/*
	 * (non-Javadoc)
	 * @see com.calveria.autosar.diagram.commons.ABDiagramEditor#updateStatusBar()
	 */
	@Override
	protected void updateStatusBar()
	{
		// While a simulation bridge is attached, the superclass status bar update is skipped,
		// leaving the status bar unchanged.
		if(diagramController.getData(ISimulationBridge.class) == null)
			super.updateStatusBar();
	}
}
