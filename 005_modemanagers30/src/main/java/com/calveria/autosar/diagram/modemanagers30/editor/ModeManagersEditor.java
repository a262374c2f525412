/*
 * Runs an Eclipse editor that shows a state machine diagram next to a tabbed mode manager tree.
 * The diagram is built from the mode declarations and mode switch events of project components
 * that provide sender-receiver mode groups. createPartControl builds the canvas, controller and
 * toolbars, registers model listeners, and then selects the first component found to own a mode
 * group. createStateMachine builds a state machine from scratch, and updateStateMachine reconciles
 * an existing one in place. Both create model objects through one entity manager per machine,
 * cached in stateMachineManagersMap. A commit with relevant notifications adds a command that
 * reconciles and rebuilds the diagram, and a later asynchronous refresh redraws it.
 */
package com.calveria.autosar.diagram.modemanagers30.editor;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.components.PPortPrototype;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.modedeclaration.ModeActivationKind;
import autosar3x.swcomponent.modedeclaration.ModeDeclaration;
import autosar3x.swcomponent.modedeclaration.ModeDeclarationGroup;
import autosar3x.swcomponent.portinterface.ModeDeclarationGroupPrototype;
import autosar3x.swcomponent.portinterface.SenderReceiverInterface;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.ModeSwitchEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.RTEEvent;

import autosarStateMachine3x.ABState;
import autosarStateMachine3x.ABStateMachine;
import autosarStateMachine3x.ABStateMachineAction;
import autosarStateMachine3x.ABTransition;
import autosarStateMachine3x.AutosarStateMachine3xFactory;

import com.calveria.ab.common30.ui.treeitems.UiUtil;
import com.calveria.ab.common30.utils.ARPackageUtil;
import com.calveria.ab.common30.utils.IdentifiableUtil30;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.NoteElement;
import com.calveria.autosar.diagram.modemanagers30.statemachine.StateMachineDiagram30;
import com.calveria.autosar.diagram.modemanagers30.statemachine.StateMachineDiagramController;
import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.ABStateElement;
import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.ActionInStateElement;
import com.calveria.autosar.diagram.modemanagers30.statemachine.elements.TransitionElement;
import com.calveria.autosar.diagram.modemanagers30.utils.ABStateMachineEntityManager;
import com.calveria.autosar.diagram.modemanagers30.utils.ComponentMdgpCouple;
import com.calveria.autosar.diagram.modemanagers30.utils.MySwtResources;
import com.calveria.autosar.diagram.modemanagers30.utils.PreferenceValueUtils;
import com.calveria.autosar.diagram.preferences.DiagramPreferenceMessages;
import com.calveria.swt.SwtResources;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.Element;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.artop.ecl.emf.model.IModelDescriptor;
import org.artop.ecl.emf.util.WorkspaceEditingDomainUtil;
import org.artop.ecl.emf.util.WorkspaceTransactionUtil;
import org.artop.ecl.emf.workspace.saving.IModelDirtyChangeListener;
import org.artop.ecl.emf.workspace.saving.ModelSaveManager;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.jface.viewers.StructuredSelection;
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
 * <p>Editor showing the state machines of the mode managers of a project.</p>
 */
public class ModeManagersEditor extends ABDiagramEditor implements ISaveablePart2
{
	/**
	 * Public identifier string for this editor.
	 */
	public static String EDITOR_ID = "com.calveria.autosar.diagram.modeManagersEditor30";

	/**
	 * Panel shown in the right-hand tab. State machine building also reads its maps of mode switch
	 * events and of runnables per component.
	 */
	private ModeManagersControl modeManagersControl;


	/**
	 * The diagram returned by createDiagram, kept with its concrete type so its mode-manager
	 * accessors can be reached without a cast.
	 */
	private StateMachineDiagram30 diagram;
	
	/**
	 * SWT resources manager.
	 */
	protected SwtResources resources;

	/**
	 * Listener for Saving Saveable
	 */
	private IModelDirtyChangeListener modelDirtyChangedListener = null;
	
	/**
	 * Entity manager of each state machine
	 */
	private HashMap<ABStateMachine, ABStateMachineEntityManager> stateMachineManagersMap = new HashMap<ABStateMachine, ABStateMachineEntityManager>();

	/**
	 * Drawing area of the diagram
	 */
	Control canvas;

	/**
	 * Builds a key from the prototype's fully qualified name, appended straight after the fixed
	 * prefix with no separator.
	 */
	public String getStateMachineID(ModeDeclarationGroupPrototype mdgp)
	{
		return "com.calveria.statemachine" + IdentifiableUtil30.getFullyQualifiedName(mdgp);
	}
	
	/**
	 * Lazily creates and caches one entity manager per state machine. Repeated calls for the same
	 * machine reuse the same manager, and this class never removes an entry.
	 */
	public ABStateMachineEntityManager getStateMachineManager(ABStateMachine stateMachine)
	{
		ABStateMachineEntityManager stateMachineManager = stateMachineManagersMap.get(stateMachine);
		if (stateMachineManager == null)
		{
			stateMachineManager = new ABStateMachineEntityManager(stateMachine);
			stateMachineManagersMap.put(stateMachine, stateMachineManager);
		}
		return stateMachineManager;
	}

	/**
	 * Indicates whether the physical model has been changed relevantly into a list of notifications or not.
	 * 
	 * @param notifications
	 *            a list of notifications that must be amongst resource set changes
	 * @return <code>true</code> if the model has been relevantly changed and <code>false</code> otherwise.
	 */
	protected boolean isModelChanged(List<Notification> notifications)
	{
		// Stops at the first relevant notifier. An empty list gives false.
		boolean change = false;
		for (Notification notification : notifications)
		{
			Object obj = notification.getNotifier();
			
			// Every mode declaration, runnable, RTE event or port change counts, whichever
			// component owns it.
			if (obj instanceof ModeDeclaration)
			{
				change = true;
				break;
			}
			// A mode declaration group counts only when it is the type of the prototype currently
			// shown. When no prototype is shown, the group is ignored.
			if (obj instanceof ModeDeclarationGroup)
			{
				if (diagram.getModeDeclarationGroupPrototype() != null)
				{
					if (diagram.getModeDeclarationGroupPrototype().getType() == obj)
					{
						change = true;
						break;
					}
				}
			}
			if (obj instanceof RunnableEntity)
			{
				change = true;
				break;
			}
			// A component counts only if it currently provides at least one mode group. For
			// example, a component whose ports are all required ports is ignored.
			if (obj instanceof ComponentType)
			{
				if (!getModeDeclarationGroupPrototypes((ComponentType)obj).isEmpty())
				{
					change = true;
					break;
				}
			}
			if (obj instanceof RTEEvent)
			{
				change = true;
				break;
			}
			if (obj instanceof PortPrototype)
			{
				change = true;
				break;
			}
			
		}
		return change;
	}

	/**
	 * Returns the SWT resource manager.
	 * 
	 * @return the SWT resource manager
	 */
	public SwtResources getSwtResources()
	{
		return resources;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TransactionalEditingDomain getEditingDomain()
	{
		// Prefers the domain of the object the diagram shows. The editor input's model is used
		// only when the diagram has no model yet.
		Object model = diagramController.getDiagram().getModel();
		if (model != null)
		{
			return WorkspaceEditingDomainUtil.getEditingDomain(model);
		}
		ModeManagersEditorInput input = (ModeManagersEditorInput) getEditorInput();
		return WorkspaceEditingDomainUtil.getEditingDomain(input.getModel());
	}

	/**
	 * Creates the diagram for the current architecture application editor.
	 * 
	 * @return the diagram.
	 */
	@Override
	protected StateMachineDiagram30 createDiagram()
	{
		// Keeps the new diagram in the field so the rest of this class can use it later.
		this.diagram = new StateMachineDiagram30(this, null, null);
		return diagram;
	}

	/**
	 * Initializes the current diagram.
	 */
	protected void initDiagram()
	{
		// Must run after createDiagramComposite, because the diagram field is only set once the
		// controller has been created.
		diagram.init();
	}

	/**
	 * Initializes the current model manager.
	 */
	protected void initModeManager()
	{
		ComponentType aModeManager=null;
		ModeDeclarationGroupPrototype mdgp=null;
		// getFirstModeManager only returns components whose prototype list is non-empty, so get(0)
		// below cannot fail on an empty list.
		aModeManager = getFirstModeManager();
		
		if(aModeManager != null)
		{
			mdgp = getModeDeclarationGroupPrototypes(aModeManager).get(0);
			
			if(mdgp != null)
				modeManagersControl.setSelectionFromComponent(aModeManager);
		}
		else
			modeManagersControl.setSelectionFromComponent(null);
	}
	
	
	/**
	 * Walks every component under the input model and returns the first one that provides a mode
	 * group, or null if none does. The order is that of ARPackageUtil.getAllElements.
	 */
	private ComponentType getFirstModeManager()
	{
		ComponentType comp=null;
		
		ModeManagersEditorInput input = (ModeManagersEditorInput) getEditorInput();
		Iterator<ComponentType> iterator = ARPackageUtil.getAllElements((EObject) input.getModel(), ComponentType.class).iterator();
		while (iterator.hasNext())
		{
			comp = iterator.next();
			List<ModeDeclarationGroupPrototype> mdgps = getModeDeclarationGroupPrototypes(comp);
			
			if (!mdgps.isEmpty())
			{
				return comp;
			}
		}
	return null;
	}
	
	// Search within the model the component providing a port whose mode group is typed by the given modeDeclGroup
	public ComponentType getModeManager(ModeDeclarationGroup mdg)
	{
		// Returns the first component with a provided prototype typed by mdg, compared by
		// identity, or null when none matches.
		ComponentType comp=null;
		
		ModeManagersEditorInput input = (ModeManagersEditorInput) getEditorInput();
		Iterator<ComponentType> iterator = ARPackageUtil.getAllElements((EObject) input.getModel(), ComponentType.class).iterator();
		while (iterator.hasNext())
		{
			comp = iterator.next();
			List<ModeDeclarationGroupPrototype> mdgps = getModeDeclarationGroupPrototypes(comp);
			
			for (ModeDeclarationGroupPrototype mdgp : mdgps)
			{
				if (mdgp != null && mdgp.getType() == mdg)
					return comp;
					
			}
		}
	return null;
	}
	
	/**
	 * Collects mode group prototypes only from provided ports whose interface is a sender-receiver
	 * interface; required ports are skipped. When two ports share one interface, each prototype is
	 * listed once, in first-seen order. A component with no such ports gives an empty list, never
	 * null.
	 */
	public List<ModeDeclarationGroupPrototype> getModeDeclarationGroupPrototypes(ComponentType comp)
	{
		List<ModeDeclarationGroupPrototype> mdgps = new ArrayList<ModeDeclarationGroupPrototype>();
		for (PortPrototype port : comp.getPorts())
		{
			if (port instanceof PPortPrototype && ((PPortPrototype) port).getProvidedInterface() instanceof SenderReceiverInterface)
			{
				if (!((SenderReceiverInterface)((PPortPrototype)port).getProvidedInterface()).getModeGroups().isEmpty())
				{
					EList<ModeDeclarationGroupPrototype> modeGroups = ((SenderReceiverInterface)((PPortPrototype)port).getProvidedInterface()).getModeGroups();
					for (ModeDeclarationGroupPrototype mdgp : modeGroups)
					{
						if (!mdgps.contains(mdgp))
						{
							mdgps.add(mdgp);
						}
					}
				}
			}
		}
		return mdgps;
	}
	
	
	
	/**
	 * Release selection
	 */
	protected void noSelection()
	{
		// Bound to the ESC key in createDiagramController. It empties the selection, then updates
		// feedback and repaints so the selection highlights disappear.
		diagramController.setSelectedElements(new ArrayList<Element>());
		diagramController.updateSelectionFeedback();
		diagramController.invalidateRectangle(null);
	}

	/**
	 * Computes the text for the given object.
	 * 
	 * @param obj
	 *            the object
	 * @return the text for the given object
	 */
	public String getText(Object obj)
	{
		return UiUtil.getText(obj);
	}

	/**
	 * Returns the identifier of the contributor. This identifier is used to match the name of the editor part for
	 * viewers.
	 * 
	 * @return the identifier of the contributor.
	 */
	public String getContributorId()
	{
		return "com.calveria.ab.aat.project.ui.software.logical";
	}

	/**
	 * Returns the diagram associated to the current editor part.
	 * 
	 * @return the diagram.
	 */
	public StateMachineDiagram30 getDiagram()
	{
		return diagram;
	}

	/**
	 * Creates the SWT controls for this workbench part.
	 * 
	 * @param composite
	 *            the parent control
	 */
	public void createPartControl(Composite composite)
	{
		// The control has to exist before createDiagramComposite and the tab are built, since both
		// use it.
		this.modeManagersControl = new ModeManagersControl(this);

		// The resources must be set before any drawing that reads getSwtResources.
		resources = SwtResources.getSharedInstance(MySwtResources.class);

		composite.setLayout(new FillLayout());
		
		// The diagram composite is added first, so it becomes the left pane of the sash.
		SashForm globalSashform = new SashForm(composite, SWT.SMOOTH | SWT.HORIZONTAL);
		createDiagramComposite(globalSashform);       
				
		CTabFolder mappingFolder = new CTabFolder(globalSashform, SWT.BORDER);
		mappingFolder.setSimple(false);
		CTabItem modeManagersItem = new CTabItem(mappingFolder, SWT.NONE);
		modeManagersItem.setText("Mode Managers");
		modeManagersItem.setControl(modeManagersControl.createModeManagersControl(mappingFolder));
		// Needs the diagram created inside createDiagramComposite.
		initDiagram();
	
		// Create the mode managers tree
		modeManagersControl.createModeManagersTree();			

		mappingFolder.setSelection(0);
		
		// Gives the diagram 70 percent of the width and the mode managers tab 30 percent.
		globalSashform.setWeights(new int[] { 70, 30 });          
		
		// Draws the diagram once before any model listener is registered.
		refresh();

		// Dirty-state changes may be reported outside the UI thread, so the PROP_DIRTY event is
		// posted to the display thread. The workbench then asks isDirty again.
		modelDirtyChangedListener = new IModelDirtyChangeListener()
		{
			public void handleDirtyChangedEvent(IModelDescriptor modelDescriptor)
			{
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						firePropertyChange(IEditorPart.PROP_DIRTY);
					}
				});
			}
		};
		Assert.isNotNull(modelDirtyChangedListener);

		ModelSaveManager.INSTANCE.addModelDirtyChangedListener(modelDirtyChangedListener);

		// Before commit, relevant changes add a command to the same transaction. After commit, a
		// redraw is queued on the UI thread.
		resourceSetListener = new ResourceSetListenerImpl()
		{
			/**
			 * {@inheritDoc}
			 */
			public Command transactionAboutToCommit(ResourceSetChangeEvent event) throws RollbackException
			{
				final List<Notification> notifications = event.getNotifications();
				// Irrelevant transactions return null, so no command is added.
				if (isModelChanged(notifications))
				{
					return new RecordingCommand(getEditingDomain())
					{
						public void doExecute()
						{
							// Reconciles only when a state machine is shown. The true flag also
							// refreshes the mode managers tree.
							if(getDiagram().getStateMachine() != null)
								updateStateMachineTransaction(getDiagram().getStateMachine(), getDiagram().getModeManager(), getDiagram().getModeDeclarationGroupPrototype(),true);
							
							// Rebuild the diagram
							diagram.build();
							
							// Runs after build so the administrative data matches the rebuilt
							// diagram.
							diagram.synchroniseAdminData();
						}

						/**
						 * {@inheritDoc}
						 */
						@Override
						public boolean canExecute()
						{
							return true;
						}
					};
				}
				return null;
			}
			@Override
		    public void resourceSetChanged(
			            ResourceSetChangeEvent event)
			    {
				// resourceSetChanged may run outside the UI thread, so the redraw is posted to the
				// display thread.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						refresh();
					}
				});
			         super.resourceSetChanged(event);
			}
		};
		// These listeners are registered only after the diagram and controller exist, because
		// their handlers use both.
		editingDomain.addResourceSetListener(resourceSetListener);
		editingDomain.addResourceSetListener(getObjectRemovedListener());
		editingDomain.addResourceSetListener(getResourceRemovedListener());
		// Runs last, because selecting a component needs the tree created above.
		initModeManager();
	}
	
	
	/* Update the diagram and selection		 
	 */
	public void refresh()
	{
	      // Rebuilds the diagram from the model, then fixes a selection that may point at removed
	      // elements, and only then updates feedback, zoom indicators and repaint.
	      diagramController.getDiagram().build();
	      diagramController.verifyAndUpdateSelection();
	      diagramController.updateSelectionFeedback();
	      diagramController.updateZoomScrollIndicators();
	      diagramController.invalidateRectangle(null);
	}

	
	/**
	 * Creates the Diagram area Composite.
	 * 
	 * @param parent
	 *            the parent control
	 */
	protected Composite createDiagramComposite(Composite parent)
	{

	    Composite composite = new Composite(parent, SWT.NONE);
	    composite.setLayout(new FormLayout());
	    // Orientation is fixed to horizontal here, so the cool bar spans the top edge and the
	    // canvas fills the area below it.
	    int orientation = SWT.HORIZONTAL;
	    // Create cool bar
	    final CoolBar coolBar = new CoolBar(composite, orientation);
	    FormData coolData = new FormData();
	    coolData.left = new FormAttachment(0);
	    coolData.top = new FormAttachment(0);
	    if (orientation == SWT.HORIZONTAL)
	    {
	        coolData.right = new FormAttachment(100);
	    }
	    if (orientation == SWT.VERTICAL)
	    {
	        coolData.bottom = new FormAttachment(100);
	    }
	    coolBar.setLayoutData(coolData);

	    // Create drawing area
	    canvas = new Canvas(composite, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND | SWT.V_SCROLL | SWT.H_SCROLL);
	    FormData canvasData = new FormData();
	    canvasData.right = new FormAttachment(100);
	    if (orientation == SWT.HORIZONTAL)
	    {
	        canvasData.left = new FormAttachment(0);
	        canvasData.top = new FormAttachment(coolBar);
	    }
	    if (orientation == SWT.VERTICAL)
	    {
	        canvasData.left = new FormAttachment(coolBar);
	        canvasData.top = new FormAttachment(0);
	    }
	    canvasData.bottom = new FormAttachment(100);
	    canvas.setLayoutData(canvasData);

	    // Adjust the composite layout whenever the cool bar is resized.
	    coolBar.addListener(SWT.Resize, new Listener()
	    {
	        public void handleEvent(Event event)
	        {
	            // The cool bar can change height when its items wrap, so re-laying out keeps the
	            // canvas attached just below it.
	            composite.layout();
	        }
	    });

	    // Create diagram and controller
	    createDiagramAndController(canvas, coolBar, orientation);
	    return composite;
	}
	
    private void createDiagramAndController(Control canvas, CoolBar coolBar, int orientation)
    {

        // Create the diagram and controller
        Diagram diagram = createDiagram();
        // The controller has to exist before the toolbars, since every toolbar action is taken
        // from it.
        diagramController = createDiagramController(diagram, canvas, SWT.NONE);

        // Create a toolbar for zooming
        ArrayList<Action> zoomActions = new ArrayList<Action>();
        zoomActions.add(diagramController.getZoomInAction());
        zoomActions.add(diagramController.getZoomOutAction());
        zoomActions.add(diagramController.getFitToPageAction());
        zoomActions.add(diagramController.getShowGridAction());
        zoomActions.add(diagramController.getSnapToGridAction());
        diagramController.getToolManager().createZoomToolbar(coolBar, zoomActions, orientation);

        // Create a toolbar for selection dependent operations
        diagramController.getToolManager().createSelectionDependentToolbar(coolBar, orientation);

        // Setup the controller appropriately
        diagramController.setEmbeddingEditor(this);
        diagramController.setActionExecuter(this);	
        diagramController.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Each diagram selection change becomes a workbench selection of model objects
                // built by providedStructuredSelection.
                if ("selection".equals(evt.getPropertyName()))
                {
		      setSelection(providedStructuredSelection());
		}
            }
        });
    }

	/**
	 * Creates the controller for the given Diagram.
	 * 
	 * @param diag
	 *            the diagram
	 * @param contr
	 *            the control to draw on
	 * @param destinationKind
	 *            the destination kind
	 * @return the controller for the given diagram
	 */
	@Override
	protected StateMachineDiagramController createDiagramController(Diagram diag, Control contr, int destinationKind)
	{
	    // Starting scale is 1.0; the zoom preference applied next may change it.
	    float scale = 1.0f;
	    final StateMachineDiagramController stateMachineDiagramController = new StateMachineDiagramController(diag, destinationKind, scale, contr);

		applyPreferenceSetting(stateMachineDiagramController);

	    // Lets selected diagram elements be moved with the keyboard.
	    stateMachineDiagramController.setKeyboardMoving(true);

	    // Handle keyboard events
	    contr.addKeyListener(new KeyListener()
	    {
		        public void keyPressed(KeyEvent e)
		        {
		        	 if(e.keyCode==SWT.ESC)
		             {
		                 noSelection();
		             }
		        }

		        public void keyReleased(KeyEvent e)
		        {
		        }
	    });

	    return stateMachineDiagramController;
	}

	/**
	 * Process the existing setting from preference page.
	 * 
	 * @param controller
	 *            the controller
	 */
	private void applyPreferenceSetting(StateMachineDiagramController controller)
	{
		// Initialize the Zoom setting
		String zoomValue = PreferenceValueUtils.eINSTANCE.getZoomValue();
		// A zoom preference equal to the fit-to-page label means fit at startup. Any other value
		// is passed as text to modifyZoom.
		if (zoomValue.equals(DiagramPreferenceMessages.DiagramPreferencePage_fitToPageText))
		{
			controller.setFitToPageAtStartUp(true);
		}
		else
		{
			controller.modifyZoom(zoomValue);
		}

		// The snap-to-grid preference controls whether the grid is enabled, and the show-grid
		// preference controls whether it is drawn.
		controller.setGridEnabled(PreferenceValueUtils.eINSTANCE.isSnapToGrid());
		controller.setGridVisible(PreferenceValueUtils.eINSTANCE.isShowGrid());
	}

	/**
	 * Initializes the editor and sets its part name from the project.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		super.init(site, input);
		
		// The cast fails with ClassCastException for any other kind of input. The part name
		// becomes "Mode Managers on " followed by the project name.
		ModeManagersEditorInput editorInput=(ModeManagersEditorInput)input;
		setPartName("Mode Managers on "+editorInput.getProject().getName());
	}

	/**
	 * Save the model of the current editor. This method is called when "Save" menu is activated.
	 */
	@Override
	public void doSave(IProgressMonitor monitor)
	{
		// Saves the whole resource that holds the diagram's model through the shared save manager.
		// Nothing is saved when the model is not in a resource.
		Resource eResource = ((EObject) getDiagram().getModel()).eResource();

		// save the resource of the model
		if (eResource != null)
		{
			ModelSaveManager.INSTANCE.saveModel(eResource, false, monitor);
		}
	}
	
	public void setLastControlSelection(ARObject elt)
	{
		// Publishes a single model element as the workbench selection.
		StructuredSelection structuredSelection = new StructuredSelection(elt);
		setSelection(structuredSelection);
	}
	protected StructuredSelection providedStructuredSelection()
	{
		List<Object> models = new ArrayList<Object>();
        Element selection = getDiagramController().getPrimarySelection();
        // A selected state exposes its mode declaration.
        if (selection instanceof ABStateElement)
        {
            models.add(((ABStateElement) selection).getModel().getModeDeclaration());
        }
        if (selection instanceof ActionInStateElement)
        {
        	ABStateMachineAction action = ((ActionInStateElement) selection).getModel();
            // For an action, its trigger event takes priority. The runnable task is used only when
            // there is no trigger.
            if(action.getTrigger() != null)
            {
        		models.add(action.getTrigger());
    		}
    		else if(action.getTask() != null)
    		{
    			models.add(action.getTask());
    		}

        }
        // A transition exposes the trigger or task of its action, with the same priority. A
        // transition without an action adds nothing.
        if (selection instanceof TransitionElement)
        {
        	ABTransition transition = ((TransitionElement) selection).getABTransition();
        	if(transition != null)
        	{
        		ABStateMachineAction action = transition.getAction();
        		if(action != null)
        		{
            		if(action.getTrigger() != null)
            		{
                		models.add(action.getTrigger());
            		}
            		else if(action.getTask() != null)
            		{
            			models.add(action.getTask());
            		}
        		}
        	}
        }

		// Any other element, or no selection, gives an empty selection.
		StructuredSelection structuredSelection = new StructuredSelection(models);
		return structuredSelection;
	}

	/**
	 * Return true if the current resource is dirty.
	 */
	public boolean isDirty()
	{
		Resource eResource = null;
		// With no model, or a model outside any resource, the editor reports clean.
		if (getDiagram().getModel() != null)
		{
			eResource = ((EObject) getDiagram().getModel()).eResource();
		}
		if (eResource != null)
		{
			return ModelSaveManager.INSTANCE.isDirty(eResource);
		}
		return false;
	}

	/**
	 * Asks whether the contents of this saveable should be saved because it is being closed. Closing the saveable
	 * typically entails closing the corresponding workbench parts(s) (for instance, editors).
	 *
	 * @see ISaveablePart2#DEFAULT
	 * @see ISaveablePart2#YES
	 * @see ISaveablePart2#NO
	 * @see ISaveablePart2#CANCEL
	 */
	public int promptToSaveOnClose()
	{
		// Returning NO makes the workbench close the editor without asking and without saving.
		// Saving is left to the shared save manager.
		return ISaveablePart2.NO;
	}

	@Override
	public void dispose()
	{
		// Unregisters from the singleton save manager so it no longer calls back into a disposed
		// editor.
		if (modelDirtyChangedListener != null)
		{
			ModelSaveManager.INSTANCE.removeModelDirtyChangedListener(modelDirtyChangedListener);
		}
		modelDirtyChangedListener = null;
		super.dispose();
	}
	
	protected Object providedSelectionForElement(Element element)
	{
		// Notes have no model element, so their text with a "Note: " prefix is offered instead.
		if (element instanceof NoteElement)
		{
			return "Note: " + ((NoteElement) element).getText();
		}
		return element.getModel();
	}

	public ModeManagersControl getModeManagersControl()
	{
		return modeManagersControl;
	}
	
	/**
	 * Builds a new machine with one state for each mode declaration of the prototype's type, in
	 * declaration order, then adds the transitions. The result is not attached to any container
	 * here.
	 */
	public ABStateMachine createStateMachine(ComponentType component,
			ModeDeclarationGroupPrototype mdgp)
	{
		ABStateMachine stateMachine = AutosarStateMachine3xFactory.eINSTANCE.createABStateMachine();
		stateMachine.setModeDeclarationGroupPrototype(mdgp);
		List<ModeSwitchEvent> listOfModeSwitchEvents = new ArrayList<ModeSwitchEvent>();
		
		Set<RunnableEntity> runnables = new HashSet<RunnableEntity>();

		// Events and runnables come from the control's maps. The event list is keyed by the
		// component and prototype pair, and the runnables by component alone.
		ComponentMdgpCouple refCouple = ComponentMdgpCouple.find(
				component, mdgp);
		if (refCouple != null)
		{
			listOfModeSwitchEvents.addAll(getModeManagersControl().getMapOfModeSwitchEvents().get(refCouple));
			runnables.addAll(getModeManagersControl().getMapOfRunnablesByModeManager().get(component));
		}
		
		for (ModeDeclaration modedecl:mdgp.getType().getModeDeclarations())
		{
			createStateOnModeDeclaration(stateMachine, modedecl, listOfModeSwitchEvents, runnables, mdgp);
		}
		createTransitions(stateMachine);
		return stateMachine;
	}
	

	
	/**
	 * Rebuilds every transition from scratch. Each entry-activated mode switch event on a state
	 * gives one incoming transition from every other state, and its action carries that event as
	 * trigger. For example, with states A, B and C and one entry event on A, this gives B to A and
	 * C to A, and nothing into B or C.
	 */
	private void createTransitions(ABStateMachine stateMachine)
	{
		ABStateMachineEntityManager smManager = getStateMachineManager(stateMachine);
		// Because the list is cleared first, the search below only prevents duplicates within this
		// pass, for example when two actions of one state share a trigger.
		stateMachine.getTransitions().clear();
		EList<ABState> states = stateMachine.getStates();
		for (ABState state : states)
		{
			for (ABStateMachineAction stateAction : state.getActions())
			{
				if (stateAction.getTrigger() instanceof ModeSwitchEvent)
				{
					ModeSwitchEvent msevt = (ModeSwitchEvent)stateAction.getTrigger();
					if (msevt.getActivation() == ModeActivationKind.ENTRY)
					{
						for (ABState state2 : states)
						{
							if (state != state2)
							{
								boolean found=false;
								for (ABTransition trans : stateMachine.getTransitions())
								{
									// A transition counts as existing only if it has the same
									// source, target and trigger object.
									if (trans.getSource() == state2 && trans.getTarget() == state && trans.getAction() != null )
									{
										if (trans.getAction().getTrigger() == msevt)
										{
											found = true;
											break;
										}
									}
								}
								if (!found)
								{
									ABTransition transition = smManager.createABTransition();
									stateMachine.getTransitions().add(transition);
									transition.setSource(state2);
									transition.setTarget(state);
									
									ABStateMachineAction newAction = smManager.createABStateMachineAction();
									transition.setAction(newAction);
									newAction.setTrigger(msevt);
								}
							}
						}					
					}
				}
			}	
		}	
	}
	
	/**
	 * Adds one state for modedecl, plus an empty initial action when modedecl is the group's
	 * initial mode. It then adds all entry-event actions first and all exit-event actions after,
	 * each in list order. getIndexes and updateStateMachine depend on that entry-before-exit
	 * layout.
	 */
	private void createStateOnModeDeclaration(ABStateMachine stateMachine, ModeDeclaration modedecl,List<ModeSwitchEvent> listOfModeSwitchEvents, Set<RunnableEntity> runnables, ModeDeclarationGroupPrototype mdgp)
	{
		ABStateMachineEntityManager smManager = getStateMachineManager(stateMachine);
		ABState state = smManager.createABState();
		stateMachine.getStates().add(state);
		state.setModeDeclaration(modedecl);
		if(mdgp.getType().getInitialMode() == modedecl)
		{
			ABStateMachineAction initialAction = smManager.createABStateMachineAction();
			state.getInitialAction().add(initialAction);
		}
		int nextRunnableIndex=0;

		for (ModeSwitchEvent msevt:listOfModeSwitchEvents)
		{
			// Only events whose mode refers to this very declaration are used; events for other
			// modes are skipped.
			if (msevt.getMode().getModeDeclaration() == modedecl)
			{
				if (msevt.getActivation() == ModeActivationKind.ENTRY)
				{
		    		ABStateMachineAction action = smManager.createABStateMachineAction();
		    		state.getActions().add(action);
		    		// The task is the runnable the event starts, and the event itself is stored as
		    		// the trigger.
		    		action.setTask(msevt.getStartOnEvent());
		    		action.setTrigger(msevt);
		    		nextRunnableIndex++;
				}
			}
		}

		// A second pass places exit actions after every entry action, whatever their order in the
		// list.
		for (ModeSwitchEvent msevt:listOfModeSwitchEvents)
		{
			if (msevt.getMode().getModeDeclaration() == modedecl)
			{
				if (msevt.getActivation() == ModeActivationKind.EXIT)
				{
		    		ABStateMachineAction action = smManager.createABStateMachineAction();
		    		state.getActions().add(action);
		    		action.setTask(msevt.getStartOnEvent());
		    		action.setTrigger(msevt);
				}
			}
		}
	}
	
	// Refresh the model with context menu action
	// Used for update StateMachine
	public void updateStateMachineTransaction(final ABStateMachine stateMachine, 
			final ComponentType component, 
			final ModeDeclarationGroupPrototype mdgp, 
			boolean refreshModeManagersTree)
	{
		// The editing domain is taken from the component, not from the diagram.
		TransactionalEditingDomain editingDomain = WorkspaceEditingDomainUtil.getEditingDomain(component);
		// Runs the reconciliation as a workspace operation, so it is recorded with the domain's
		// undo context and can be undone from the workbench.
		AbstractEMFOperation operation = new AbstractEMFOperation(editingDomain, "Mode Manager action",
				WorkspaceTransactionUtil.getDefaultTransactionOptions())
		{

			@Override
			protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
			{
				updateStateMachine(stateMachine, component, mdgp);
				// Refreshes the tree inside the same operation when asked to.
				if(refreshModeManagersTree)
					getModeManagersControl().refreshModeManagersTree();

				return Status.OK_STATUS;

			}
		};
		operation.addContext(WorkspaceTransactionUtil.getUndoContext(editingDomain));
		IOperationHistory history = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
		try
		{
			// Execution failures are logged to the plugin log and not rethrown, so callers cannot
			// tell that it failed.
			history.execute(operation, new NullProgressMonitor(), null);
		}
		catch (ExecutionException e)
		{
			String pluginId ="com.calveria.autosar.diagram.modemanagers30";
			Platform.getLog(Platform.getBundle(pluginId)).log(
					new Status(IStatus.ERROR, pluginId, "Update StateMachine\" action execution failed", e));
		}
	}
	
	/**
	 * Reconciles an existing machine with the model in place. First it drops states whose
	 * declaration is missing, is a proxy or has left the group, together with the transitions that
	 * touch them. Then it creates states for new declarations, refreshes the actions and initial
	 * action of the kept states, and drops transitions whose trigger has become a proxy. No
	 * transitions are added here.
	 */
	public void updateStateMachine(ABStateMachine stateMachine, 
			ComponentType component,
			ModeDeclarationGroupPrototype mdgp)
	{
		ABStateMachineEntityManager smManager = getStateMachineManager(stateMachine);
		List<ModeSwitchEvent> listOfModeSwitchEvents = new ArrayList<ModeSwitchEvent>();
		Set<RunnableEntity> runnables = new HashSet<RunnableEntity>();
		ComponentMdgpCouple refCouple = ComponentMdgpCouple.find(
				component, mdgp);
		
		// Unlike createStateMachine, missing map entries are treated as empty here.
		if (refCouple != null)
		{
			List<ModeSwitchEvent> list = getModeManagersControl().getMapOfModeSwitchEvents().get(refCouple);
			if (list != null)
				listOfModeSwitchEvents.addAll(list);
			
			Set<RunnableEntity> set = getModeManagersControl().getMapOfRunnablesByModeManager().get(component);
			if (set != null)
				runnables.addAll(set);
		}
		
		List<ModeDeclaration> modeDeclsInStateMachine = new ArrayList<ModeDeclaration>();
		List<ABState> statesToRemove = new ArrayList<ABState>();
		for (ABState state:stateMachine.getStates())
		{
			if (state.getModeDeclaration() == null) {
				statesToRemove.add(state);
			} else if (!mdgp.getType().getModeDeclarations().contains(state.getModeDeclaration()) || state.getModeDeclaration().eIsProxy()) {
				statesToRemove.add(state);
			} else
				modeDeclsInStateMachine.add(state.getModeDeclaration());
		}
		
		List<ABTransition> transitionsToRemove = new ArrayList<ABTransition>();
		for (ABTransition trans:stateMachine.getTransitions())
		{
			// Transitions are removed before their states, so no kept transition refers to a
			// removed state.
			if (statesToRemove.contains(trans.getSource()) || statesToRemove.contains(trans.getTarget()))
				transitionsToRemove.add(trans);
		}
		stateMachine.getTransitions().removeAll(transitionsToRemove);
		stateMachine.getStates().removeAll(statesToRemove);
		
		for (ModeDeclaration modedecl:mdgp.getType().getModeDeclarations())
		{

			// A kept state's declaration is in this list, so the search below always finds its
			// state and currentABState is not null.
			if (!modeDeclsInStateMachine.contains(modedecl))
			{
				createStateOnModeDeclaration(stateMachine, modedecl, listOfModeSwitchEvents, runnables, mdgp);
			}
			else
			{
				ABState currentABState = null;
				for (ABState state : stateMachine.getStates())
				{
					if(state.getModeDeclaration() == modedecl)
					{
						currentABState = state;
						break;
					}
				}
				List<ModeSwitchEvent> entryModeSwitchEvts = new ArrayList<ModeSwitchEvent>();
				List<ModeSwitchEvent> exitModeSwitchEvts = new ArrayList<ModeSwitchEvent>();
				List<ABStateMachineAction> actionsToRemove = new ArrayList<ABStateMachineAction>();
				for (ABStateMachineAction action : currentABState.getActions())
				{
					// Resets each action's task to the runnable its trigger currently starts,
					// following changes made in the model.
					if((action.getTrigger() != null) && (action.getTrigger().getStartOnEvent() != null)) {
						action.setTask(action.getTrigger().getStartOnEvent());
					}

					if (action.getTrigger() instanceof ModeSwitchEvent)
					{
						ModeSwitchEvent msevt = (ModeSwitchEvent) action.getTrigger();
						// Actions whose event has become a proxy are dropped. The remaining events
						// are recorded so existing ones are not added again.
						if (msevt.eIsProxy())
						{
							actionsToRemove.add(action);
						}
						else
						{
							if (msevt.getActivation() == ModeActivationKind.ENTRY)
								entryModeSwitchEvts.add(msevt);
							if (msevt.getActivation() == ModeActivationKind.EXIT)
								exitModeSwitchEvts.add(msevt);
						}
					}
				}
				currentABState.getActions().removeAll(actionsToRemove);
				
				// Only the first value, the last entry index, is used. For actions [entryA, exitB]
				// it is 0, so a new entry action goes to index 1, between entryA and exitB.
				int indexes[]=getIndexes(currentABState, (ABStateMachineAction)null);
				int lastEntryIndex=indexes[0];
				
				for (ModeSwitchEvent msevt:listOfModeSwitchEvents)
				{
					if (msevt.getMode().getModeDeclaration() == modedecl)
					{
						if (msevt.getActivation() == ModeActivationKind.ENTRY && !entryModeSwitchEvts.contains(msevt))
						{
			        		ABStateMachineAction action = smManager.createABStateMachineAction();
			        		currentABState.getActions().add(lastEntryIndex+1, action);
			        		action.setTask(msevt.getStartOnEvent());
			        		action.setTrigger(msevt);
						}
					}
					if (msevt.getMode().getModeDeclaration() == modedecl)
					{
						if (msevt.getActivation() == ModeActivationKind.EXIT && !exitModeSwitchEvts.contains(msevt))
						{
							ABStateMachineAction action = smManager.createABStateMachineAction();
							// New exit actions are appended after all existing actions.
							currentABState.getActions().add(currentABState.getActions().size(),action);
							action.setTask(msevt.getStartOnEvent());
							action.setTrigger(msevt);
						}
					}
				}
                // The initial mode is read from the declaration's own group. Only the initial
                // mode's state keeps one initial action; every other state loses any it has.
                ModeDeclarationGroup modeDeclarationGroup = currentABState.getModeDeclaration().getModeDeclarationGroupForModeDeclarations();
                ModeDeclaration initialMode = modeDeclarationGroup.getInitialMode();

                if (currentABState.getModeDeclaration() == initialMode)
                {
                     // Add an initial action if none exists
                     if (currentABState.getInitialAction().isEmpty())
                     {
                          ABStateMachineAction action = smManager.createABStateMachineAction();
                          currentABState.getInitialAction().add(action);
                     }
                }
                else
                     currentABState.getInitialAction().clear();	
            }
		}
		
		// Remove useless transitions
		transitionsToRemove.clear();
		// Final pass: transitions whose trigger event has become a proxy are removed.
		for (ABTransition trans:stateMachine.getTransitions())
		{
			if (trans.getAction() != null && trans.getAction().getTrigger() != null && trans.getAction().getTrigger().eIsProxy())
				transitionsToRemove.add(trans);
		}
		
		stateMachine.getTransitions().removeAll(transitionsToRemove);
	}
	/**
	 * Returns three values: the number of entry-event actions minus one, the position of the first
	 * exit-event action, and the position of selectedAction. Each value is -1 when it does not
	 * apply, and selectedAction is found only if its trigger is not a mode switch event. For
	 * [entryA, entryB, exitC, plainD] with plainD selected, the result is [1, 2, 3].
	 */
	public int[] getIndexes(ABState state, ABStateMachineAction selectedAction)
	{
		int lastEntryIndex=-1;
		int firstExitIndex=-1;
		int selectionIndex=-1;
		int count=0;
		
		for (ABStateMachineAction action :state.getActions())
		{
			if (action.getTrigger() instanceof ModeSwitchEvent)
			{
				ModeSwitchEvent msevt = (ModeSwitchEvent) action.getTrigger();
				// The first value counts entry actions; it is not a position. It equals the index
				// of the last entry action only when all entry actions come first, as
				// createStateOnModeDeclaration arranges.
				if (msevt.getActivation() == ModeActivationKind.ENTRY)
					lastEntryIndex++;
				if (firstExitIndex == -1)
				{
					if (msevt.getActivation() == ModeActivationKind.EXIT)
						firstExitIndex = count;
				}
			}
			else
			{
				if (selectedAction != null && selectedAction == action)
					selectionIndex = count;
			}
			count++;
		}
		int indexes[] = new int[]{lastEntryIndex,firstExitIndex,selectionIndex};
		return indexes;
		
	}

}
