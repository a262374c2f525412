/*
 * Eclipse editor that shows a CompositionType as a CompositionDiagram30 and keeps diagram, title
 * and dirty state in step with the EMF model. createDiagram and createDiagramController build the
 * diagram and its controller, apply zoom and grid preferences and let Escape clear the selection.
 * createPartControl swaps the inherited resource-set listener for one that adds a rebuild command
 * before commits touching relevant model objects, and refreshes selection, names and display
 * afterwards on the UI thread. Saving and dirty state go through ModelSaveManager for the model's
 * resource, and dispose detaches adapters and the dirty listener.
 */
package com.calveria.autosar.diagram.composition30.editor;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.swcomponent.composition.CompositionType;
import autosar3x.swcomponent.composition.ConnectorPrototype;
import autosar3x.swcomponent.portinterface.PortInterface;

import com.calveria.ab.common30.ui.treeitems.UiUtil;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.commons.NoteElement;
import com.calveria.autosar.diagram.composition30.utils.DiagramAdapter;
import com.calveria.autosar.diagram.composition30.utils.PreferenceValueUtils;
import com.calveria.autosar.diagram.preferences.DiagramPreferenceMessages;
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
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PlatformUI;

public class CompositionEditor extends ABDiagramEditor implements ISaveablePart2 
{
	
	/**
	 * Editor id that OpenCompositionEditor passes to the workbench page when opening this editor.
	 */
	public static String EDITOR_ID = "com.calveria.autosar.diagram.compositonEditor30"; //$NON-NLS-1$

	private CompositionDiagram30 diagram;
	
	private CompositionDiagramController autosarDiagramController;

	private IModelDirtyChangeListener modelDirtyChangedListener = null;
	
	
	/**
	 * Returns true if any notification comes from one of six listed model types, then cancels that
	 * if a REMOVE from an ARPackage takes out the displayed composition itself. For example,
	 * renaming a PortPrototype yields true, but deleting the shown composition from its package
	 * yields false even when other notifications matched.
	 */
	protected boolean isModelChanged(List<Notification> notifications)
	{
		boolean change = false;
		for (Notification notification: notifications)
		{
			Object obj = notification.getNotifier();
			if (obj instanceof CompositionType)
			{
				change = true;
				break;
			}
			if (obj instanceof ComponentPrototype)
			{
				change = true;
				break;
			}
			if (obj instanceof ConnectorPrototype)
			{
				change = true;
				break;
			}
			if (obj instanceof PortPrototype)
			{
				change = true;
				break;
			}
			if (obj instanceof ComponentType)
			{
				change = true;
				break;
			}
			if (obj instanceof PortInterface)
			{
				change = true;
				break;
			}
		}
		if (change)
		{
			// The shown composition removed from an ARPackage needs no rebuild
			for (Notification notification: notifications)
			{
				if (notification.getEventType() == Notification.REMOVE)
				{
					if (notification.getNotifier() instanceof ARPackage)
					{
						// This is an identity check against the diagram's model, so removing some
						// other composition still triggers a rebuild.
						if (notification.getOldValue() instanceof CompositionType
								&& notification.getOldValue() == diagram.getModel())
						{
							change = false; 
						}
					}
				}
			}
		}
		return change;
	}

	
	protected CompositionDiagram30 createDiagram() 
	{
		// The input is expected to be the ABDiagramEditorInput built by OpenCompositionEditor; any
		// other input type fails this cast.
		ABDiagramEditorInput<CompositionType> editorInput = (ABDiagramEditorInput<CompositionType>) getEditorInput();
		diagram = new CompositionDiagram30(editorInput.getModel());
		diagram.init();
		return diagram;
	}

	protected CompositionDiagramController createDiagramController(Diagram diagram, Control canvas, int destinationKind) 
	{
		float scale = 1.0f;
		autosarDiagramController = new CompositionDiagramController(diagram, destinationKind, scale, canvas);
		applyPreferenceSetting(autosarDiagramController);
		autosarDiagramController.setKeyboardMoving(true);
		
		canvas.addKeyListener(new KeyListener()
		{
			public void keyPressed(KeyEvent e)
			{
		        // Key code 27 is Escape, which clears the current selection.
		        if (e.keyCode == 27)
		        {
	                noSelection();
		        }
			}

			public void keyReleased(KeyEvent e)
			{
			}
		});
		
		return autosarDiagramController;
	}

	
	/**
	 * The zoom preference holds either the fit-to-page label, which defers fitting to startup, or
	 * a zoom value passed to modifyZoom. Snap and grid visibility follow their own preferences.
	 */
	private void applyPreferenceSetting(CompositionDiagramController controller) 
	{
		String zoomValue = PreferenceValueUtils.eINSTANCE.getZoomValue();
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
	
	protected void noSelection()
	{
		// Selection is replaced by an empty list, then feedback is refreshed and the canvas
		// invalidated so the selection handles disappear.
		diagramController.setSelectedElements(new ArrayList<Element>()) ;
		diagramController.updateSelectionFeedback();
		diagramController.invalidateRectangle(null);
	}

	
	

	public String getText(Object obj) 
	{
		return UiUtil.getText(obj);
	}

	public String getContributorId() 
	{
		return "com.calveria.ab.aat.project.ui.software.logical";
	}
	

	public CompositionDiagramController getAutosarDiagramController() 
	{
		return autosarDiagramController;
	}

	public CompositionDiagram30 getDiagram() 
	{
		return diagram;
	}
	
	public void createPartControl(final Composite parent) 
	{
		super.createPartControl(parent);
		
		// The inherited listener is removed before its replacement is added, so only the
		// composition-specific one reacts to model transactions.
		getEditingDomain().removeResourceSetListener(resourceSetListener);
		
		resourceSetListener = new ResourceSetListenerImpl() 
		{
			// Runs before each commit. A non-null command is executed by the editing domain as a
			// trigger inside the committing transaction, so the rebuild and admin-data sync become
			// part of that same change; returning null adds nothing.
			public Command transactionAboutToCommit(ResourceSetChangeEvent event)
					throws RollbackException {
				if(isModelChanged(event.getNotifications())) {
					Command diseditBuild = new RecordingCommand(getEditingDomain()) 
					{
						public void doExecute() 
						{
							diagram.build();
							diagram.synchroniseAdminData();
						}
						
						public boolean canExecute() {
							return true;
						}
					};
					return diseditBuild;
				}
				return null;
			}

			public void resourceSetChanged(final ResourceSetChangeEvent event) 
			{
				// For undo and redo transactions the diagram cache is cleared and the diagram
				// rebuilt here, on the UI thread, rather than by the pre-commit rebuild.
				final boolean isUndoRedo = event.getTransaction() != null && Boolean.TRUE == event.getTransaction().getOptions()
						.get(Transaction.OPTION_IS_UNDO_REDO_TRANSACTION);
				// UI updates are posted to the display thread because the listener runs on
				// whichever thread committed the transaction.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() 
				{
					public void run() 
					{
						if (isUndoRedo) 
						{
							diagram.clearCache();
							diagram.build();
						}
						actionIfModelNameChange(event.getNotifications());
						diagramController.verifyAndUpdateSelection();
						diagramController.updateSelectionFeedback();
						diagramController.updateZoomScrollIndicators();
						diagramController.invalidateRectangle(null);
					}
				});
				super.resourceSetChanged(event);
			}
			
		};
		getEditingDomain().addResourceSetListener(resourceSetListener);

		
		// Dirty changes arrive from ModelSaveManager, and the PROP_DIRTY event is posted to the UI
		// thread so the workbench re-reads isDirty.
		modelDirtyChangedListener = new IModelDirtyChangeListener() {
			public void handleDirtyChangedEvent(final IModelDescriptor modelDescriptor) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						// Ensure that our part's isDirty() state matches that of the associated model descriptor
						firePropertyChange(ISaveablePart.PROP_DIRTY);
					}
				});
			}
		};
		Assert.isNotNull(modelDirtyChangedListener);

		// Register for notification of changes to dirty state of models
		ModelSaveManager.INSTANCE.addModelDirtyChangedListener(modelDirtyChangedListener);
		
	}
	
	/**
	 * Reacts only to SET notifications on the shown model or its resource, either a shortName
	 * change or a new URI value. Renaming the composition to "Body" updates both the tooltip and
	 * the part name to "Body". A resource URI change leaves newPartName null, so only the tooltip
	 * is refreshed and PROP_TITLE fired.
	 */
	protected void actionIfModelNameChange(List<Notification> notifications)
	{
		for (Notification notification: notifications)
		{
			boolean actionNeeded = false;
			String newPartName = null;
			
			Object obj = notification.getNotifier();
			EObject model = (EObject)diagram.getModel();
			if (model.equals(obj) || ((model.eResource() != null) && (model.eResource().equals(obj))))
			{
				if (notification.getEventType() == Notification.SET)
				{
					if (notification.getFeature() instanceof EAttribute
							&& ((EAttribute)notification.getFeature()).getName().equals("shortName"))
					{
						actionNeeded = true;
					}
					else // URI Change
					{
						if (notification.getNewValue() instanceof URI)
						{
							actionNeeded = true;
						}
					}
				}
				if (actionNeeded)
				{
					String newToolTip = getTitleToolTip();
					if (model.equals(obj))
					{
						newPartName = notification.getNewValue().toString();
					}
					
					if (model instanceof CompositionType)
					{
						String resource_uri = ((CompositionType)model).eResource().getURI().toString();
						// Uses the same path derivation as OpenCompositionEditor, so the tooltip
						// keeps its format after a rename or move.
						String project_filename = resource_uri.substring("platform:/resource/".length()).replaceAll("\\%20", " ");
						newToolTip = project_filename + ": Composition Diagram on " + ((CompositionType)model).getShortName();
					}
					
					IEditorInput editorInput = getEditorInput();
					if (editorInput instanceof ABDiagramEditorInput)
					{
						((ABDiagramEditorInput)editorInput).setToolTipText(newToolTip);
						if (newPartName != null) ((ABDiagramEditorInput)editorInput).setName(newPartName);
					}
					if (newPartName != null)
					{
						setPartName(newPartName);
					}
					else 
					{
						firePropertyChange(IEditorPart.PROP_TITLE);
					}
				}
			}
		}
	}
	
	
	/**
	 * Saves the whole resource holding the composition, so other pending changes in that resource
	 * are saved too; a model without a resource saves nothing.
	 */
	public void doSave(IProgressMonitor monitor) 
	{
		Resource resource = ((EObject)getDiagram().getModel()).eResource();
		if (resource != null)
		{
			ModelSaveManager.INSTANCE.saveModel(resource, false, monitor);
		}
	}

	/**
	 * Dirty state mirrors ModelSaveManager's view of the model's resource, not only edits made in
	 * this editor.
	 */
	public boolean isDirty() 
	{
		Resource resource = ((EObject)getDiagram().getModel()).eResource();
		if (resource != null)
		{
			return ModelSaveManager.INSTANCE.isDirty(resource);
		}
		return false;
	}

	/**
	 * 1 is ISaveablePart2.NO: closing the editor neither prompts nor saves, and unsaved changes
	 * stay pending on the model's resource.
	 */
	public int promptToSaveOnClose() 
	{
		return 1;

	}
	
	/**
	 * Detaches the diagram's adapters and unregisters the dirty listener before the superclass
	 * disposes the part.
	 */
	public void dispose() 
	{
		// stop all adapters here
		diagram.removeAllAdapters();
		if ((diagram.adapter != null) && (diagram.adapter instanceof DiagramAdapter))
		{
			((DiagramAdapter)diagram.adapter).dispose();
		}
		if (modelDirtyChangedListener != null)
		{
			ModelSaveManager.INSTANCE.removeModelDirtyChangedListener(modelDirtyChangedListener);
		}
		modelDirtyChangedListener = null;
		
		super.dispose();
	}
	

	/**
	 * Notes are offered to selection listeners as a "Note: <text>" string, and other elements as
	 * their model object.
	 */
	protected Object providedSelectionForElement(Element element)
	{
		if (element instanceof NoteElement)
		{
			return "Note: " + ((NoteElement)element).getText();
		}
		else
		{
			return element.getModel();
		}
	}
	


}
