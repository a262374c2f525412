/*
 * Shows an AUTOSAR InternalBehavior as a runnable diagram in an Eclipse editor, keeps the diagram
 * in step with model edits and tracks the editor's dirty state. createDiagram builds the diagram
 * from the editor input. createPartControl replaces the inherited resource set listener with one
 * that works in two steps: before a commit it appends a rebuild command when isModelChanged finds
 * a relevant edit, and after the commit it updates the dirty flag, title and selection on the UI
 * thread. A save manager listener clears the flag once the model file is no longer dirty, and
 * dispose unregisters it and the diagram adapters.
 */
package com.calveria.autosar.diagram.runnable21.editors;

import autosar21.genericstructure.infrastructure.autosar.ARPackage;
import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.components.PortPrototype;
import autosar21.swcomponent.internalbehavior.InternalBehavior;
import autosar21.swcomponent.internalbehavior.interrunnablecommunication.InterRunnableVariable;
import autosar21.swcomponent.modedeclaration.ModeDisablingDependency;
import autosar21.swcomponent.modedeclaration.instanceref.ModeDisablingDependencyDependentOnMode;
import autosar21.swcomponent.portinterface.DataElementPrototype;
import autosar21.swcomponent.portinterface.OperationPrototype;

import com.calveria.ab.common21.ui.treeitems.UiUtil;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.commons.NoteElement;
import com.calveria.autosar.diagram.emf.diagram.SDiagram;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.preferences.DiagramPreferenceMessages;
import com.calveria.autosar.diagram.runnable21.elements.ConnectorElement;
import com.calveria.autosar.diagram.runnable21.elements.OneWayConnectorElement;
import com.calveria.autosar.diagram.runnable21.elements.RTEEventReferenceConnectorElement;
import com.calveria.autosar.diagram.runnable21.elements.ReadWrittenVarElement;
import com.calveria.autosar.diagram.runnable21.elements.TextElement;
import com.calveria.autosar.diagram.runnable21.utils.DiagramAdapter;
import com.calveria.autosar.diagram.runnable21.utils.PreferenceValueUtils;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Element;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.artop.ecl.emf.model.IModelDescriptor;
import org.artop.ecl.emf.workspace.saving.IModelDirtyChangeListener;
import org.artop.ecl.emf.workspace.saving.ModelSaveManager;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PlatformUI;

/**
 * Saves go through ModelSaveManager on the model's resource, and closing the editor never shows a
 * save prompt.
 */
public class RunnableEditor extends ABDiagramEditor implements ISaveablePart2 {

    public static String EDITOR_ID = "com.calveria.autosar.diagram.runnableEditor21";

    /**
     * Set by createDiagram and stays null until then; dispose and both listeners dereference it,
     * so they rely on createDiagram having run first.
     */
    private RunnableDiagram21 diagram = null;

    /**
     * Editor-local dirty flag shared by doSave, both listeners and isDirty(); each change to it is
     * followed by a PROP_DIRTY event so the workbench refreshes its save state.
     */
    private boolean isDirty = false;

    /**
     * Kept in a field so that dispose can remove the same instance that createPartControl
     * registered.
     */
    private IModelDirtyChangeListener modelDirtyChangedListener = null;

    @Override
    public String getContributorId() {
        return "com.calveria.ab.aat.project.ui.software.logical";
    }

    @Override
    protected Diagram createDiagram() {
        // Unchecked cast: the input must be an ABDiagramEditorInput whose model is an
        // InternalBehavior, otherwise a ClassCastException or a wrong model type follows.
        ABDiagramEditorInput<InternalBehavior> editorInput = (ABDiagramEditorInput<InternalBehavior>) getEditorInput();

        diagram = new RunnableDiagram21(editorInput.getModel()); 
        // init runs before the diagram is handed back to the base class, which uses the returned
        // diagram.
        diagram.init();

        return diagram;
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // Saving works on the whole resource that holds the behavior; if the model is not in a
        // resource, nothing is saved and the dirty flag is left unchanged.
        Resource resource = ((EObject) getDiagram().getModel()).eResource();
        if (resource != null) {
            ModelSaveManager.INSTANCE.saveModel(resource,
                            false, monitor);
            monitor.done();

            isDirty = false;
            firePropertyChange(ISaveablePart2.PROP_DIRTY);
        }
    }

    public RunnableDiagram21 getDiagram() { 
        return diagram;
    }

    public boolean isDirty() {
        return isDirty;
    }

    /**
     * Always answers NO, so the workbench closes the part without saving it and without asking.
     */
    public int promptToSaveOnClose() {
        return NO;
    }

    @Override
    public void dispose() {

        // Adapters are removed first so no model notification reaches the diagram while the editor
        // is shutting down.
        diagram.removeAllAdapters();
        // The instanceof test already fails on null, so only a DiagramAdapter is disposed here.
        if (diagram.adapter != null && (diagram.adapter instanceof DiagramAdapter)) {
            ((DiagramAdapter)diagram.adapter).dispose();
        }

        if (modelDirtyChangedListener != null) {
            ModelSaveManager.INSTANCE
                            .removeModelDirtyChangedListener(modelDirtyChangedListener);
        }
        // Clearing the field makes a repeated dispose skip the removal.
        modelDirtyChangedListener = null;

        super.dispose();
    }

    /**
     * Decides whether a transaction's notifications need a diagram rebuild. The first pass stops
     * at the first relevant notifier. Diagram objects (SDiagram, SElement) never count. An
     * InternalBehavior counts unless the new value is a map entry. Ports, data elements,
     * operations and mode disabling dependencies always count. Any other EObject counts when its
     * runtime class's package name contains "swcomponent.internalbehavior". An empty list gives
     * false.
     */
    private boolean isModelChanged(List<Notification> notifications) {
        boolean change = false;

        for (Notification notification : notifications) {
            Object obj = notification.getNotifier();

            if ((obj instanceof SDiagram) || (obj instanceof SElement) ) {
                //do nothing
            } else {
                if ( obj instanceof InternalBehavior ) {
                    // ignore map entries added to the behavior
                    if (!(notification.getNewValue() instanceof BasicEMap.Entry<?, ?>)) {
                        change = true;
                        break;
                    }
                } else if (obj instanceof PortPrototype || obj instanceof DataElementPrototype || obj instanceof OperationPrototype  ) {
                    change = true;
                    break;
                } else if (obj instanceof ModeDisablingDependency || obj instanceof ModeDisablingDependencyDependentOnMode) {
                    change = true;
                    break;
                } else if (obj instanceof EObject) {
                    EObject eObj = (EObject)obj;
                    // The runtime implementation class is used, so an implementation subpackage
                    // such as "...swcomponent.internalbehavior.impl" still matches.
                    String fullPackageName = eObj.getClass().getPackage().getName();
                    // The double negation reads as "the package name contains the text", at any
                    // position.
                    if (!(fullPackageName.indexOf("swcomponent.internalbehavior")==-1)) {
                        change = true;
                        break;
                    }
                }
            }
        }

        if (change) {
            // The second pass checks every notification, not only the one that matched. A REMOVE
            // of an InternalBehavior from an ARPackage vetoes the rebuild, so deleting the
            // behavior does not rebuild a diagram whose model is gone. Example: a rename of a
            // runnable together with that removal in one transaction returns false.
            Iterator<Notification> iter = notifications.iterator();
            while (iter.hasNext()) {
                Notification notification = iter.next();

                // an InternalBehavior was removed from a package: skip the rebuild
                if ((notification.getEventType()==Notification.REMOVE)
                        && ( notification.getNotifier() instanceof ARPackage)
                        && ( notification.getOldValue() instanceof InternalBehavior ) ) {
                    change = false;
                    break;
                }
            }
        }

        return change;
    }

    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);

        // update the resource set change listener to focus on interesting modifications
        getEditingDomain().removeResourceSetListener(resourceSetListener);
        resourceSetListener = new ResourceSetListenerImpl() {
            @Override
            public Command transactionAboutToCommit(ResourceSetChangeEvent event)
                            throws RollbackException {
                // also check if the modification has been initialised outside of the
                // diagram
                if (isModelChanged(event.getNotifications())) {
                    // A command returned from transactionAboutToCommit runs as a trigger inside
                    // the same transaction, so the rebuild and the admin data changes commit
                    // together with the edit that caused them.
                    Command myCmd = new RecordingCommand( getEditingDomain() ) {
                        @Override
                        public void doExecute() {
                            // rebuild the diagram and synchronise its admin data
                            diagram.build();
                            diagram.synchroniseAdminData();
                        }
                        @Override
                        public boolean canExecute() {
                            // Always executable, so the trigger is never dropped for lack of an
                            // executable state.
                            return true;
                        };
                    };
                    return myCmd;
                }
                // Returning null adds no trigger for transactions that isModelChanged rejects.
                return null;
            }
            @Override
            public void resourceSetChanged(final ResourceSetChangeEvent event) {
                // The transaction counts as undo or redo only when it carries the option
                // "is_undo_redo_transaction" set to TRUE; a missing transaction or option means a
                // normal edit.
                boolean isUndoRedo = (event.getTransaction() != null && Boolean.TRUE == event.getTransaction().getOptions().get(
                                "is_undo_redo_transaction"));
                // The work is posted to the UI thread and runs later, after this method and the
                // super call have returned, so diagram and controller calls happen on the display
                // thread.
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // After undo or redo the cache is cleared and the diagram rebuilt here,
                        // because the restored model state must be redrawn from scratch.
                        if (isUndoRedo) {
                            diagram.clearCache();
                            diagram.build();
                        }
                        // Title and tooltip are updated before the dirty check, using the same
                        // notifications.
                        actionIfModelNameChange(event.getNotifications());
                        // The scan starts from the current flag and can only raise it. A
                        // notification from an element of this diagram, from this diagram itself,
                        // or from an inter-runnable variable of the shown behavior makes the
                        // editor dirty; nothing in this method clears the flag.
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
                            }  else if (notifier instanceof InterRunnableVariable) {
                                InterRunnableVariable irv = (InterRunnableVariable) notifier;
                                if (irv.getInternalBehavior()!= null && irv.getInternalBehavior().equals(diagram.getModel())) {
                                    diagramChanged = true;
                                    break;
                                }
                            }
                        }
                        // PROP_DIRTY fires only on an actual change, so repeated edits of an
                        // already dirty editor send no extra events.
                        if (diagramChanged != isDirty) {
                            isDirty = diagramChanged;
                            firePropertyChange(ISaveablePart2.PROP_DIRTY);
                        }
                        // Selection, selection feedback, zoom and scroll indicators and the canvas
                        // are refreshed after every committed transaction, whether or not it
                        // touched this diagram.
                        diagramController.verifyAndUpdateSelection();
                        diagramController.updateSelectionFeedback();
                        diagramController.updateZoomScrollIndicators();
                        diagramController.invalidateRectangle(null);
                    }
                });
                super.resourceSetChanged(event);
            }
        };
        // The replacement listener now occupies the inherited field and receives all later
        // transactions of the editing domain.
        getEditingDomain().addResourceSetListener(resourceSetListener);

        // Reacts to dirty changes of any model. Only when the save manager reports the file
        // holding this behavior as not dirty is the flag cleared, for example after a save made
        // outside this editor; it never sets the flag. PROP_DIRTY fires even if the flag was
        // already false.
        modelDirtyChangedListener = new IModelDirtyChangeListener() {
            public void handleDirtyChangedEvent(IModelDescriptor modelDescriptor) {
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        if (!ModelSaveManager.INSTANCE.isDirty(WorkspaceSynchronizer
                                        .getFile(diagram.getModel().eResource()))) {
                            isDirty = false;
                            firePropertyChange(ISaveablePart2.PROP_DIRTY);
                        }
                    }
                });
            }
        };

        Assert.isNotNull(modelDirtyChangedListener);
        ModelSaveManager.INSTANCE
                        .addModelDirtyChangedListener(modelDirtyChangedListener);
    }

    /**
     * Updates tooltip and part name for notifications whose notifier is the shown model or its
     * resource. Because && binds tighter than ||, the test is either a SET of an attribute named
     * "shortName" or any SET whose new value is a URI. Only a notification from the model itself
     * yields a new part name; a resource notification refreshes just the tooltip.
     */
    protected void actionIfModelNameChange(List<Notification> notifications) {
        for (Notification notification : notifications) {
            Object obj = notification.getNotifier();
            EObject model = (EObject) diagram.getModel();

            if (model.equals(obj)
                    || (model.eResource() != null && model.eResource().equals(obj))) {

                if ((notification.getEventType() == Notification.SET)
                        && (notification.getFeature() instanceof EAttribute)
                        && ((EAttribute) notification.getFeature()).getName().equals(
                                        "shortName")
                        || (notification.getEventType() == Notification.SET)
                        && (notification.getNewValue() instanceof URI)) {
                    String newToolTip = getTitleToolTip();
                    String newPartName = null;
                    if (model.equals(obj)) {
                        // For a shortName SET the new value is the new name, which becomes the
                        // part name.
                        newPartName = notification.getNewValue().toString();
                    }
                    if (model instanceof InternalBehavior) {
                        String resource_uri = model.eResource().getURI().toString();
                        // The platform prefix length is cut off without checking, so the resource
                        // URI is expected to start with "platform:/resource/". Example:
                        // "platform:/resource/proj/My%20File.arxml" with behavior "Beh" gives
                        // "proj/My File.arxml: Runnable Diagram on Beh".
                        String project_filename
                            = resource_uri.substring("platform:/resource/".length()).replaceAll("\\%20", " ");
                        newToolTip = project_filename + ": Runnable Diagram on "
                                        + ((InternalBehavior) model)
                                                        .getShortName();
                    }
                    IEditorInput editorInput = getEditorInput();
                    if (editorInput instanceof ABDiagramEditorInput) {
                        ((ABDiagramEditorInput) editorInput).setToolTipText(newToolTip);
                        if (newPartName != null) {
                            ((ABDiagramEditorInput) editorInput).setName(newPartName);
                        }
                    }
                    // Without a new part name, PROP_TITLE is fired so the workbench rereads the
                    // changed tooltip.
                    if (newPartName != null) {
                        setPartName(newPartName);
                    } else {
                        firePropertyChange(PROP_TITLE);
                    }
                }
            }
        }
    }

    @Override
    public String getText(Object obj) {
        return UiUtil.getText(obj);
    }

    @Override
    protected DiagramController createDiagramController(Diagram diagram,
                    Control control, int destinationKind) {
        // The controller starts at zoom 1 and is then adjusted by the stored preferences.
        RunnableDiagramController result = new RunnableDiagramController(diagram,
                        destinationKind, 1f, control);
        applyPreferenceSetting(result);
        result.setKeyboardMoving(true);
        control.addKeyListener(new KeyListener() {

            public void keyPressed(KeyEvent e) {
                // Key code 27 is Escape, which clears the current selection.
                if (e.keyCode == 27) {
                    noSelection();
                }
            }

            public void keyReleased(KeyEvent e) {
                // nothing to do here...
            }
        });
        return result;
    }

    /**
     * The stored zoom text is compared with the fit-to-page label; any other value is passed
     * unchanged to modifyZoom.
     */
    private void applyPreferenceSetting(RunnableDiagramController result) {
        String zoomValue = PreferenceValueUtils.eINSTANCE
                        .getZoomValue();
        if (zoomValue.equals(DiagramPreferenceMessages.DiagramPreferencePage_fitToPageText)) {
            result.setFitToPageAtStartUp(true);
        } else {
            result.modifyZoom(zoomValue);
        }
        result.setGridEnabled(PreferenceValueUtils.eINSTANCE.isSnapToGrid());
        result.setGridVisible(PreferenceValueUtils.eINSTANCE
                        .isShowGrid());
    }

    /**
     * The screen is not redrawn by the selection change alone, so feedback and repaint are
     * requested explicitly.
     */
    protected void noSelection() {
        diagramController.setSelectedElements(Collections.EMPTY_LIST);
        // force to update the screen
        diagramController.updateSelectionFeedback();
        diagramController.invalidateRectangle(null);
    }

    @Override
    protected Object providedSelectionForElement(Element element) {
        if (element instanceof NoteElement) {
            NoteElement noteElement = (NoteElement) element;
            return "Note: " + noteElement.getText();
        }
        if (element instanceof TextElement) {
            TextElement textElement = (TextElement) element;
            return textElement.getText();
        }
        if (element instanceof OneWayConnectorElement) {
            OneWayConnectorElement con = (OneWayConnectorElement) element;
            // Example: a one-way connector from "RunA" to "RunB" gives "Connection: RunA - RunB ("
            // followed by the source's type and ")".
            return "Connection: "
                            + con.getSource().getModel().getShortName() + " - "
                            + con.getTarget().getModel().getShortName() + " (" + con.getSource().getType()
                            + ")";
        }
        if (element instanceof ConnectorElement) {
            ConnectorElement con = (ConnectorElement) element;
            return "Connection: "
                            + con.getSource().getModel().getShortName() + " - "
                            + con.getTarget().getModel().getShortName();
        }
        if (element instanceof RTEEventReferenceConnectorElement) {
            RTEEventReferenceConnectorElement con = (RTEEventReferenceConnectorElement) element;
            return "Connection: "
                            + con.getSource().getModel().getShortName() + " - "
                            + ((Identifiable)con.getTarget().getModel()).getShortName();
        }
        if (element instanceof ReadWrittenVarElement) {
            ReadWrittenVarElement var = (ReadWrittenVarElement) element;
            return var.getText();
        }
        // Any other element yields its model object itself, so selection listeners receive the
        // AUTOSAR object rather than a label.
        return element.getModel();
    }
}
