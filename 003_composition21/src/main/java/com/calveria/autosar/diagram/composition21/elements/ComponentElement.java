/*
 * Shows one component prototype of a composition as a box in the diagram. It draws the box with
 * the prototype's short name, answers hit tests and handle requests, and moves or resizes itself
 * together with its ports, multiports and connections. A move first collects the area to repaint
 * from the old bounds, visible port labels and split connectors. It then reshapes the rectangle,
 * carries the attached ports along by scaling transformations, and asks the diagram to adjust the
 * connections. The context menu creates ports and connections, hides unrelated elements, toggles
 * port labels and opens a sub-diagram for the component's type; layout and style are saved to an
 * SElement by updateAdminData and read back by refreshDisplay.
 */
package com.calveria.autosar.diagram.composition21.elements;

import autosar21.swcomponent.components.AtomicSoftwareComponentType;
import autosar21.swcomponent.components.ComponentType;
import autosar21.swcomponent.components.PPortPrototype;
import autosar21.swcomponent.components.RPortPrototype;
import autosar21.swcomponent.components.SensorActuatorSoftwareComponentType;
import autosar21.swcomponent.components.ServiceComponentType;
import autosar21.swcomponent.composition.AssemblyConnectorPrototype;
import autosar21.swcomponent.composition.ComponentPrototype;
import autosar21.swcomponent.composition.CompositionType;
import autosar21.swcomponent.composition.ConnectorPrototype;
import autosar21.swcomponent.internalbehavior.InternalBehavior;
import autosar21.swcomponent.internalbehavior.RunnableEntity;
import autosar21.swcomponent.portinterface.PortInterface;
import autosar21.util.Autosar21Factory;

import com.calveria.ab.aat21.ui.extendedapi.swcomponent.AtomicSoftwareComponentType_ExtendedApi;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.ComponentPrototype_ExtendedApi;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.PPortPrototype_ExtendedApi;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.RPortPrototype_ExtendedApi;
import com.calveria.ab.aat21.ui.mainBrowser.software.CompositionTypeAssemblyConnectionsCategory;
import com.calveria.ab.aat21.ui.mainBrowser.software.CompositionTypeDelegationConnectionsCategory;
import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common21.utils.IdentifiableUtil21;
import com.calveria.ab.compatibility.EObjectUtil;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.composition21.editor.CompositionDiagram21;
import com.calveria.autosar.diagram.composition21.editor.CompositionEditor;
import com.calveria.autosar.diagram.composition21.utils.ConfigSetting21;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABTextDrawingKit;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.dialogs.CustomDialog;
import com.calveria.swt.dialogs.IField;
import com.calveria.swt.dialogs.ListField;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * The layout is a float[4] read as {x1, y1, x2, y2}: width is rectangle[2] - rectangle[0], height
 * is rectangle[3] - rectangle[1], and the centre is the mean of the opposite corners.
 */
public class ComponentElement extends ABElement<SElement> implements
        Element, BoxElement {
    
    /**
     * The prototype whose type may be null or unresolved; drawing, menus, tooltips and drops all
     * check the type before relying on it.
     */
    protected ComponentPrototype model;
    
    /**
     * getPoints, getRectangle, setPoints and setRectangle all pass this array by reference, and
     * move mutates it in place, so any holder of the array sees every move.
     */
    private float[ ] rectangle;
    
    /**
     * Set through setHighlight; a highlighted component is still drawn when hidden, at reduced
     * alpha, and gets a thick outline in the handle colour.
     */
    private boolean highlight = false;
    
    /**
     * Stays null until the first display call loads it from the context resources; after that
     * getImage returns the cached icon.
     */
    private Image image = null;
    
    private Set<PortElement> portElements = null;
    
    /**
     * Creates the set on first use so callers never receive null; the returned set is the live
     * one, so adding to it attaches a port to this box for moves, hiding and label toggling.
     */
    public Set<PortElement> getPortElements() {
        if (portElements == null) {
            portElements = new HashSet<PortElement>();
        }
        return portElements;
    }
    
    public Image getImage() {
        return image;
    }
    
    public ComponentElement(ComponentPrototype model) {
        this.model = model;
        // getDefaultProperties reads model.getType(), so the model must be assigned before this
        // call.
        this.properties = getDefaultProperties();
    }
    
    public ComponentPrototype getModel() {
        return model;
    }
    
    public float[ ] getPoints() {
        return getRectangle();
    }
    
    /**
     * Copies the rectangle and then grows it by 12 in x and y, so the bound is larger than the
     * drawn outline; move starts its repaint area from this bound.
     */
    public void getBounds(float[ ] boundingRectangle,
            DisplayingContext context) {
        Geometry.copyPoints(getRectangle(), boundingRectangle);
        Geometry.expandRectangle(boundingRectangle, 12, 12);
    }
    
    @Override
    public void display(GC gc, DisplayingContext context) {
        // The icon is loaded lazily because the resources are only reachable through the
        // displaying context.
        if (image == null) {
            image = context.getResources().getImage(
                    "/icons/status/ComponentPrototype.gif");
        }
        
        // Draws nothing when the component is neither visible nor highlighted; a hidden but
        // highlighted one is drawn with alpha 100.
        if (isVisible() || isHighlight()) {
            if ((!isVisible()) && (isHighlight())) {
                gc.setAlpha(100);
            }
            
            Color oldColor = gc.getForeground();
            Color oldBackground = gc.getBackground();
            
            // Without a background colour in the properties, the GC keeps whatever background it
            // already had.
            if (properties.getBgColor() != null) {
                gc.setBackground(context.getResources().getColor(
                        properties.getBgColor()));
            }
            
            // A missing type is flagged by a red outline instead of the default component colour.
            if (model.getType() != null) {
                gc.setForeground(context.getResources().getColor(
                        ConfigSetting21.SWC_DEFAULT_COLOR));
            } else {
                gc.setForeground(context.getResources().getSystemColor(
                        SWT.COLOR_RED));
            }
            
            final int lineWidth = gc.getLineWidth();
            // Composition types get an outline four times the current line width, e.g. 1 becomes
            // 4.
            if (model.getType() instanceof CompositionType) {
                gc.setLineWidth(4 * lineWidth);
            }
            DrawingKit.drawRectangle(gc, getRectangle(), false);
            
            Rectangle clipping = Geometry.toSWTRectangle(rectangle);
            
            String[ ] texts = new String[ ] { model.getShortName() };
            
            // Leaves 20 units of margin for the text, e.g. a box from x=10 to x=130 gives a text
            // width of 100, centred on (70, centre y) and clipped to the box.
            int width = (int) ((rectangle[2] - rectangle[0])) - 20;
            
            ABTextDrawingKit.drawText(gc, texts,
                    (int) ((rectangle[0] + rectangle[2]) / 2), (int) ((rectangle[1] + rectangle[3]) / 2),
                    clipping, context.getResources(), properties, -1, width, false);
            
            // The highlight outline is drawn after the text so it lies on top, with line width 5.
            if (isHighlight()) {
                gc.setForeground(context.getResources().handleColor);
                gc.setLineWidth(5);
                DrawingKit.drawRectangle(gc, getRectangle(), true);
            }
            
            // Only the two colours are restored here; the caller's GC is otherwise left as the
            // drawing set it.
            gc.setForeground(oldColor);
            gc.setBackground(oldBackground);
        }
    }
    
    @Override
    public boolean hitTesting(float[ ] detectionPoint,
            float[ ] detectionRectangle, EditingContext context) {
        // Hidden components are never hit, even when highlighted and drawn translucently.
        if (isVisible()) {
            return Geometry.rectangleIntersectsRectangle(getRectangle(),
                    detectionRectangle);
        }
        return false;
    }
    
    @Override
    public List<Handle> getHandles(EditingContext context) {
        List<Handle> handles = ABSimpleHandle.createRectangleHandles(this,
                getRectangle(), true, true);
        
        return handles;
    }
    
    /**
     * With a null handle, moves the whole box so its first corner lands on newPoint; with a
     * handle, drags that handle's point while respecting getMinimumSize. In both cases ports,
     * multiports and connections follow, and the union of old and new affected areas is repainted.
     */
    public void move(Handle handle, float[ ] newPoint, int step,
            EditingContext context) {
        float[ ] impactedRect = new float[4];
        
        // Taken before anything moves, so the repaint area covers the old position.
        getBounds(impactedRect, context);
        
        // Grid snapping comes first so both translation and resize use the snapped point.
        context.applyGrid(newPoint);
        
        // The old rectangle is needed for the scale ratios and for classifying multiports against
        // the side they sat on.
        float[ ] oldRectangle = Geometry.copyPoints(getRectangle());
        
        List<PortElement> nsPortElements = new ArrayList<PortElement>();
        List<PortElement> wePortElements = new ArrayList<PortElement>();
        
        float[ ] portBound = new float[4];
        
        // Each port is sorted into the north/south or west/east list by isParallelTo on its
        // direction, and contributes its label bounds and split-target connector bounds to the
        // repaint area.
        for (PortElement portElement : getPortElements()) {
            if (Geometry.isParallelTo(portElement.getDirection(), 6)) {
                nsPortElements.add(portElement);
            } else {
                wePortElements.add(portElement);
            }
            if (portElement.isLabelVisible()) {
                portElement.getBounds(portBound, context);
                Geometry.rectangleMergeWithRectangle(impactedRect, portBound);
            }
            for (ConnectorElement con : portElement.getConnectionsElements()) {
                if (con.isTargetSplit()) {
                    con.getBounds(portBound, context);
                    Geometry.rectangleMergeWithRectangle(impactedRect,
                            portBound);
                }
            }
        }
        
        // E.g. rectangle (10,20,110,70) and newPoint (30,40) shift the box by (20,20) to
        // (30,40,130,90).
        if (handle == null) {
            Geometry.translatePointsBy(getRectangle(), newPoint[0]
                    - getRectangle()[0], newPoint[1] - getRectangle()[1]);
        } else {
            // The minimum width and height keep the box large enough for connector points attached
            // to it.
            float[ ] minimum = getMinimumSize(context);
            Geometry.moveRectanglePointTo(getRectangle(), newPoint[0],
                    newPoint[1], handle.getIndex(), minimum[0], minimum[1]);
        }
        
        // ports on the north/south sides scale vertically, west/east ports horizontally
        float[ ] transformationNS = Transformation.newTransformation(1, ((rectangle[3] - rectangle[1]) / (oldRectangle[3] - oldRectangle[1])),
                Geometry.getRectanglePoint(oldRectangle, 5), Geometry.getRectanglePoint(
                        rectangle, 5));
        
        // The transformations scale by new/old extent and map rectangle point 5 of the old box
        // onto that of the new. E.g. old (0,0,200,100) resized to (0,0,300,100) gives factors
        // (1.5, 1) for west/east ports and (1, 1) for north/south ports. A plain translation gives
        // ratios of 1, so ports are only shifted.
        float[ ] transformationWE = Transformation.newTransformation(((rectangle[2] - rectangle[0]) / (oldRectangle[2] - oldRectangle[0])),
                1, Geometry.getRectanglePoint(oldRectangle, 5),
                Geometry.getRectanglePoint(rectangle, 5));
        
        // Passed to adjustConnections so connections can be treated differently for a resize than
        // for a translation.
        boolean resize = (handle != null);
        
        for (PortElement portElement : nsPortElements) {
            // Ports are transformed before their connections are adjusted, so the adjustment sees
            // the new port positions.
            movePort(portElement, transformationNS, newPoint, step, context);
            ((CompositionDiagram21) context.getDiagram()).adjustConnections(
                    portElement.getConnectionsElements(), newPoint, step,
                    context, resize, impactedRect);
            // Marking connections as touched lets the editing context know they changed during
            // this step.
            context.getTouchedElements().addAll(
                    portElement.getConnectionsElements());
        }
        
        for (PortElement portElement : wePortElements) {
            movePort(portElement, transformationWE, newPoint, step, context);
            ((CompositionDiagram21) context.getDiagram()).adjustConnections(
                    portElement.getConnectionsElements(), newPoint, step,
                    context, resize, impactedRect);
            context.getTouchedElements().addAll(
                    portElement.getConnectionsElements());
        }
        
        // multiports follow their side as ports do, with their connections
        for (Element element : context.getDiagram().getElements()) {
            // Multiports belong to this component through getModel2 and are separate diagram
            // elements, not members of the port set.
            if (element instanceof MultiPortElement && element.getModel2() == model) {
                float[ ] multiPortPoint = Geometry.copyPoints(((MultiPortElement) element).getPoints());
                // The side is found against the old rectangle, because the multiport point has not
                // moved yet.
                boolean northSouth = Geometry.isParallelTo(Geometry.positionOfPointRelativeToRectangle(multiPortPoint, oldRectangle), 6);
                Transformation.transform(northSouth ? transformationNS : transformationWE, multiPortPoint);
                // The transformed copy is handed to the multiport's own move with no handle, so it
                // translates itself and its connections.
                element.move(null, multiPortPoint, step, context);
                context.getTouchedElements().add(element);
            }
        }
        
        // A 5-unit margin is added before invalidating, so the edges of the outline and handles
        // are repainted too.
        Geometry.expandRectangle(impactedRect, 5, 5);
        context.invalidateRectangle(impactedRect);
    }
    
    /**
     * Transforms the port's point array in place and marks the port touched; protected so a
     * subclass can change how ports follow the box.
     */
    protected void movePort(PortElement portElement, float[ ] transformation,
            float[ ] newPoint, int step, EditingContext context) {
        Transformation.transform(transformation, portElement.getPoints());
        context.getTouchedElements().add(portElement);
    }
    
    /**
     * Returns {minWidth, minHeight}, measured from the first corner. It starts from that corner,
     * takes the furthest attached connector point per axis, adds 20 and never goes below 50. E.g.
     * a corner at (10,10) and a point at x=80 on a side classified by isParallelTo give width
     * 80+20-10=90; with no point on the other axis the height is 20, raised to 50.
     */
    protected float[ ] getMinimumSize(EditingContext context) {
        float[ ] max = new float[2];
        max[0] = getRectangle()[0];
        max[1] = getRectangle()[1];
        for (Element element : context.getDiagram().getElements()) {
            // Only connector points whose getModel2 is this prototype limit the size.
            if ((element instanceof ConnectorPointElement)
                    && (element.getModel2() == getModel())) {
                final ConnectorPointElement point = (ConnectorPointElement) element;
                int pointDirection = Geometry.positionOfPointRelativeToRectangle(
                        point.getConnectionPoint(null), getRectangle());
                if (Geometry.isParallelTo(pointDirection, 6)) {
                    max[0] = Math.max(max[0], point.getConnectionPoint(null)[0]);
                } else {
                    max[1] = Math.max(max[1], point.getConnectionPoint(null)[1]);
                }
            }
        }
        float[ ] min = new float[] { (max[0] + 20 - getRectangle()[0]),
                (max[1] + 20 - getRectangle()[1]) };
        for (int i = 0; i < min.length; i++) {
            min[i] = Math.max(50, min[i]);
        }
        return min;
    }
    
    /**
     * Stores the array itself, not a copy.
     */
    public void setRectangle(float[ ] rectangle) {
        this.rectangle = rectangle;
    }
    
    public float[ ] getRectangle() {
        return rectangle;
    }
    
    /**
     * Builds the menu in a fixed order: the provided port, required port, assembly and delegation
     * submenus; the hide-unrelated action; the show and hide port name actions; the sub-diagram
     * action; and finally the inherited actions. Unlabelled Action.Stub entries sit between these
     * groups.
     */
    public List<Action> getActions(final EditingContext context) {
        List<Action> actions = new ArrayList<Action>();
        
        final Action openSubDiagram = new Action.Stub("Open sub Diagram..",
                null, 8) {
            @Override
            public void run() {
                ComponentType type = ComponentElement.this.model.getType();
                // An unresolved or null type cannot be opened, so the user gets an error dialog
                // and nothing else happens.
                if (!Utils.isValid(type)) {
                    DialogToolkit toolkit = new DialogToolkit() {
                    };
                    toolkit.error("Its type is unresolved or null, cannot open diagram.");
                    return;
                }
                
                if (type instanceof CompositionType) {
                    // No editor is opened when the type is the composition this diagram already
                    // shows.
                    if (type != context.getDiagram().getModel()) {
                    
                        CompositionType c = (CompositionType) ComponentElement.this.getModel().getType();
                        final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                        ABDiagramEditorInput<CompositionType> input = new ABDiagramEditorInput<CompositionType>(
                                c, c.getShortName(), "Composition Diagram on "
                                        + c.getShortName());
                        // The new editor shares the undo context of the active part, so undo
                        // history spans both editors.
                        input.undoContext = (IUndoContext) page.getActivePart().getAdapter(
                                IUndoContext.class);
                        try {
                            page.openEditor(input,
                                    CompositionEditor.EDITOR_ID);
                        } catch (PartInitException e) {
                            // A failing editor open is only printed to the error stream.
                            e.printStackTrace();
                        }
                    }
                    
                } else if (type instanceof AtomicSoftwareComponentType) {
                    // Sensor/actuator and service component types are also atomic and take this
                    // branch; a type without internal behaviours opens nothing, and types of any
                    // other kind are ignored.
                    List<InternalBehavior> internalBehaviors = AtomicSoftwareComponentType_ExtendedApi.getInternalBehaviors(type);
                    if (!internalBehaviors.isEmpty()) {
                        InternalBehavior internalBehavior = null;
                        // With several behaviours the user picks one in a list dialog labelled by
                        // short names; a single behaviour is used directly.
                        if (internalBehaviors.size() > 1) {
                            ListField<InternalBehavior> field = new ListField<InternalBehavior>(
                                    "Internal Behaviors: ", internalBehaviors) {
                                @Override
                                public String getText(
                                        InternalBehavior element) {
                                    return element.getShortName();
                                }
                            };
                            CustomDialog dialog = new CustomDialog(
                                    context.getControl().getShell(),
                                    "Autosar Builder",
                                    "Choice a Internal Behavior", "",
                                    new IField[ ] { field });
                            int open = dialog.open();
                            // 1 means the dialog was cancelled
                            if (open == 1) {
                                return;
                            }
                            internalBehavior = (InternalBehavior) field.getSelection();
                            
                        } else {
                            internalBehavior = internalBehaviors.get(0);
                        }
                        final InternalBehavior finalInternalBehavior = internalBehavior;
                        final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                        
                        // The editor is opened inside an EMF operation on the prototype's editing
                        // domain, run through the workbench operation history with the active
                        // part's undo context.
                        TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(ComponentElement.this.getModel());
                        org.eclipse.emf.workspace.AbstractEMFOperation operation = new org.eclipse.emf.workspace.AbstractEMFOperation(
                                domain, "Open", null) {
                            @Override
                            protected IStatus doExecute(
                                    IProgressMonitor monitor,
                                    IAdaptable info)
                                    throws ExecutionException {
                                ABDiagramEditorInput<InternalBehavior> input = new ABDiagramEditorInput<InternalBehavior>(
                                        finalInternalBehavior,
                                        finalInternalBehavior.getShortName(),
                                        "Runnable Diagram on "
                                                + finalInternalBehavior.getShortName());
                                input.undoContext = (IUndoContext) page.getActivePart().getAdapter(
                                        IUndoContext.class);
                                
                                try {
                                    page.openEditor(
                                            input,
                                            "com.calveria.autosar.diagram.runnableEditor21");
                                } catch (PartInitException e) {
                                    // A failed open becomes an error status, which the history
                                    // returns.
                                    return new Status(IStatus.ERROR,
                                            "com.calveria.swt.diagrams.rcp",
                                            "can't open", e);
                                }
                                return Status.OK_STATUS;
                            }
                        };
                        operation.addContext((IUndoContext) page.getActivePart().getAdapter(
                                IUndoContext.class));
                        IOperationHistory history = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
                        // An exception from the history is written to the platform log under the
                        // diagrams plug-in id.
                        try {
                            history.execute(operation,
                                    new NullProgressMonitor(), null);
                        } catch (ExecutionException e) {
                            final String pluginId = "com.calveria.swt.diagrams.rcp";
                            Platform.getLog(Platform.getBundle(pluginId)).log(
                                    new Status(IStatus.ERROR, pluginId,
                                            "Action execution failed", e));
                        }
                    }
                    
                }
            }
            
            @Override
            public int getExecutionModel() {
                return 0;
            }
            
        };
        Action createProvidedPort = new Action.Stub("Provided Port", null,
                67) {
            // Returns 1 when the type is valid and 3 otherwise.
            public int getVisibility() {
                if (Utils.isValid(ComponentElement.this.getModel().getType())) {
                    return 1;
                }
                return 3;
            }
            
            public List<Action> getActions() {
                final ArrayList<Action> actions = new ArrayList<Action>();
                Action action = new Action.Stub(
                        "Create Provided Port Prototype", null,
                        3) {
                    
                    public void run() {
                        // Port creation is delegated to the extended API for the component's type;
                        // the parent entry's run is empty and only groups this entry.
                        PPortPrototype_ExtendedApi.createSeveralPPortPrototypes(ComponentElement.this.getModel().getType());
                    }
                    
                };
                actions.add(action);
                return actions;
            }
            
            public void run() {
            
            }
            
        };
        Action createRequieredPort = new Action.Stub("Required Port", null,
                67) {
            public int getVisibility() {
                if (Utils.isValid(ComponentElement.this.getModel().getType())) {
                    return 1;
                }
                return 3;
            }
            
            @Override
            public void run() {
            
            }
            
            @Override
            public List<Action> getActions() {
                final ArrayList<Action> actions = new ArrayList<Action>();
                Action action = new Action.Stub(
                        "Create Required Port Prototype", null,
                        3) {
                    @Override
                    public void run() {
                        RPortPrototype_ExtendedApi.createSeveralRPortPrototypes(ComponentElement.this.getModel().getType());
                    }
                };
                actions.add(action);
                return actions;
            }
            
        };
        Action createAssemblyConnection = new Action.Stub(
                "Assembly Connections", null, 67) {
            @Override
            public int getVisibility() {
                // Assembly connections need a valid type with at least one port.
                if ((Utils.isValid(ComponentElement.this.getModel().getType()))
                        && (ComponentElement.this.getModel().getType().getPorts().size() > 0)) {
                    return 1;
                }
                return 3;
            }
            
            @Override
            public void run() {
            
            }
            
            @Override
            public List<Action> getActions() {
                final ArrayList<Action> actions = new ArrayList<Action>();
                Action action = new Action.Stub(
                        "Assembly Connections Creation for ComponentPrototype Wizard",
                        null, 3) {
                    
                    @Override
                    public void run() {
                        // The wizard receives the enclosing composition and this prototype.
                        new CompositionTypeAssemblyConnectionsCategory().assemblyConnectionsCreationWizard(
                                ComponentElement.this.getModel().getCompositionType(), ComponentElement.this.getModel());
                    }
                    
                };
                actions.add(action);
                return actions;
            }
            
        };
        
        Action createDelegationConnection = new Action.Stub(
                "Delegation Connections", null, 67) {
            @Override
            public int getVisibility() {
                // Returns 1 when the type is valid or, failing that, when the enclosing
                // composition has ports; otherwise 3.
                if ((Utils.isValid(ComponentElement.this.getModel().getType()))) {
                    return 1;
                }
                if (ComponentElement.this.getModel().getCompositionType().getPorts().size() > 0) {
                    return 1;
                }
                return 3;
            }
            
            @Override
            public void run() {
            
            }
            
            @Override
            public List<Action> getActions() {
                final ArrayList<Action> actions = new ArrayList<Action>();
                Action action = new Action.Stub(
                        "Delegation Connections Creation for ComponentPrototype Wizard",
                        null, 3) {
                    
                    @Override
                    public void run() {
                        new CompositionTypeDelegationConnectionsCategory().delegationConnectionsCreationWizard(
                                ComponentElement.this.getModel().getCompositionType(), ComponentElement.this.getModel());
                    }
                    
                };
                actions.add(action);
                return actions;
            }
            
        };
        actions.add(createProvidedPort);
        actions.add(createRequieredPort);
        actions.add(createAssemblyConnection);
        actions.add(createDelegationConnection);
        actions.add(new Action.Stub(131));
        actions.add(new Action.Stub("Hide unrelated elements", null,
                19) {
            @Override
            public void run() {
                // Hides every unselected component not joined by an assembly connector to a
                // selected element's model, and every InOut element whose connections do not start
                // at a selected box. E.g. with A selected and a connector A to B, B stays and an
                // unconnected C is hidden. Elements of other kinds are left as they are.
                final List<Element> selectedElements = context.getSelectedElements();
                final List<Object> selectedCPs = new ArrayList<Object>();
                for (Element ele : selectedElements) {
                    selectedCPs.add(ele.getModel());
                }
                
                // Only assembly connectors of the composition shown by the diagram count;
                // delegation connectors are not considered.
                final List<AssemblyConnectorPrototype> relatedCons = new ArrayList<AssemblyConnectorPrototype>();
                final CompositionType compo = (CompositionType) context.getDiagram().getModel();
                for (ConnectorPrototype con : compo.getConnectors()) {
                    if (con instanceof AssemblyConnectorPrototype) {
                        AssemblyConnectorPrototype acp = (AssemblyConnectorPrototype) con;
                        if ((selectedCPs.contains(acp.getProvider().getComponentPrototype()))
                                || (selectedCPs.contains(acp.getRequester().getComponentPrototype()))) {
                            relatedCons.add(acp);
                        }
                    }
                }
                boolean hide = true;
                for (Element element : context.getDiagram().getElements()) {
                    // Reset for every element so a previous element's result does not carry over.
                    hide = true;
                    if (element instanceof ComponentElement
                            && !selectedElements.contains(element)) {
                        ComponentElement component = (ComponentElement) element;
                        Object obj = element.getModel();
                        // With no related connectors, every unselected component is hidden.
                        if (relatedCons.size() == 0) {
                            component.setVisibleOfGroupRelatedItems(context,
                                    false);
                        } else {
                            for (AssemblyConnectorPrototype acp : relatedCons) {
                                if (obj.equals(acp.getProvider().getComponentPrototype())
                                        || obj.equals(acp.getRequester().getComponentPrototype())) {
                                    hide = false;
                                    break;
                                }
                            }
                            if (hide)
                                component.setVisibleOfGroupRelatedItems(
                                        context, false);
                        }
                    } else if (element instanceof InOutElement) {
                        InOutElement inoutEle = (InOutElement) element;
                        for (ConnectorElement con : inoutEle.getConnectionsElements()) {
                            // An InOut element stays visible if any of its connections has a
                            // source box whose model is selected.
                            if (selectedCPs.contains(con.getSourceBox().getModel())) {
                                hide = false;
                                break;
                            }
                        }
                        if (hide) {
                            inoutEle.setVisibleOfGroupRelatedItems(context,
                                    false);
                        }
                    }
                }
                
            }
        });
        actions.add(new Action.Stub(147));
        
        actions.add(new Action.Stub("Show Component Ports name", null,
                19) {
            @Override
            public void run() {
                // Acts on every selected component, not only this one, and queues only ports whose
                // label state actually changes.
                for (Element element : context.getSelectedElements()) {
                    if (!(element instanceof ComponentElement)) {
                        continue;
                    }
                    for (PortElement port : ((ComponentElement) element).getPortElements()) {
                        if (!port.isLabelVisible()) {
                            port.setLabelVisible(true);
                            ((CompositionDiagram21) context.getDiagram()).addElementToUpdate(port);
                        }
                    }
                }
            };
            
            @Override
            public int getVisibility() {
                // Offered only when some visible port of a selected component has a hidden label.
                if (ComponentElement.this.hasAtLeastComponentPortName(false, context))
                    return 1;
                return 3;
            }
        });
        
        actions.add(new Action.Stub("Hide Component Ports name", null,
                19) {
            @Override
            public void run() {
                for (Element element : context.getSelectedElements()) {
                    if (!(element instanceof ComponentElement)) {
                        continue;
                    }
                    for (PortElement port : ((ComponentElement) element).getPortElements()) {
                        if (port.isLabelVisible()) {
                            port.setLabelVisible(false);
                            ((CompositionDiagram21) context.getDiagram()).addElementToUpdate(port);
                        }
                    }
                }
            };
            
            @Override
            public int getVisibility() {
                // Offered only when some visible port of a selected component shows its label.
                if (ComponentElement.this.hasAtLeastComponentPortName(true, context))
                    return 1;
                return 3;
            }
        });
        
        actions.add(new Action.Stub(147));
        
        actions.add(openSubDiagram);
        actions.addAll(super.getActions(context));
        return actions;
    }
    
    /**
     * True when any visible port of any selected component has a label visibility equal to the
     * argument; hidden ports are ignored, and with no selected components the result is false.
     */
    private boolean hasAtLeastComponentPortName(boolean visibility,
            EditingContext context) {
        boolean has = false;
        for (Element element : context.getSelectedElements()) {
            if (element instanceof ComponentElement) {
                ComponentElement compo = (ComponentElement) element;
                for (PortElement port : compo.getPortElements()) {
                    if (port.isVisible() && port.isLabelVisible() == visibility) {
                        has = true;
                    }
                }
            }
        }
        return has;
    }
    
    /**
     * Shows the type name in a balloon and, for atomic types, the runnables of each internal
     * behaviour with a total count. E.g. a type T with behaviour IB1 holding runnables r1 and one
     * without a symbol gives "Type: T", then "Runnables (2):", "Internal Behavior IB1:", "r1" and
     * "<null>" on separate lines. Always returns true.
     */
    public boolean toolTipRequest(float[ ] point, EditingContext context) {
        String text = "Type: ";
        final ComponentType type = getModel().getType();
        if (!Utils.isValid(type)) {
            text = text.concat("<null>");
        } else {
            text = text.concat(type.getShortName());
            if (type instanceof AtomicSoftwareComponentType) {
                text = text.concat("\nRunnables");
                AtomicSoftwareComponentType atomic = (AtomicSoftwareComponentType) type;
                int count = 0;
                String runnableList = "";
                for (InternalBehavior ib : findInternalBehaviorOfAtomic(atomic)) {
                    runnableList = runnableList.concat("\n  Internal Behavior "
                            + ib.getShortName() + ":");
                    for (RunnableEntity runnable : ib.getRunnables()) {
                        String symbol = runnable.getSymbol();
                        // Null and empty symbols are both shown as "<null>".
                        if ((symbol == null) || (symbol.equals(""))) {
                            symbol = "<null>";
                        }
                        runnableList = runnableList.concat("\n   " + symbol);
                        count++;
                    }
                }
                // The count is known only after the loop, so the runnable lines are gathered first
                // and appended after it.
                text = text.concat(" (" + count + "):");
                text = text.concat(runnableList);
            }
        }
        context.showBalloon(text);
        
        return true;
    }
    
    /**
     * Scans all InternalBehavior instances found in the context of the type and keeps those whose
     * component is that type; a null type yields an empty list.
     */
    private List<InternalBehavior> findInternalBehaviorOfAtomic(
            AtomicSoftwareComponentType swc) {
        List<InternalBehavior> internalBehaviors = new ArrayList<InternalBehavior>();
        if (swc != null) {
            for (InternalBehavior ib : EObjectUtil.getAllInstancesInContextOf(
                    swc, InternalBehavior.class, true)) {
                if (swc.equals(ib.getComponent())) {
                    internalBehaviors.add(ib);
                }
            }
            return internalBehaviors;
        }
        return internalBehaviors;
    }
    
    public void setHighlight(boolean hightlight) {
        this.highlight = hightlight;
    }
    
    public boolean isHighlight() {
        return highlight;
    }
    
    /**
     * The empty SElement is the carrier that updateAdminData fills for this element.
     */
    public SElement createEmptySElement() {
        return DiagramFactory.eINSTANCE.createSElement();
    }
    
    /**
     * Describes the element by the absolute qualified name of its prototype.
     */
    public List<String> getModelDescription() {
        return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(model));
    }
    
    /**
     * Writes the rectangle, background colour, visibility and text properties into the SElement;
     * refreshDisplay reads the same fields back.
     */
    public void updateAdminData(SElement element) {
        element.setLocation(Utils.writePosition(rectangle));
        
        element.setColor(Utils.stringOfRGB(properties.getBgColor()));
        element.setVisible(visible);
        properties.updateAdminData_Text(element);
    }
    
    public void refreshDisplay(SElement element) {
        // Replaces the rectangle array with a new one, so arrays obtained earlier through
        // getPoints no longer follow this element.
        rectangle = Utils.readPosition(element.getLocation());
        properties.setBkColor(Utils.RGBOfString(element.getColor()));
        this.visible = element.isVisible();
        properties.refreshDisplay_Text(element);
    }
    
    /**
     * Builds a provided port with the given short name and interface, sets its component type to
     * the prototype's type, and returns it.
     */
    public PPortPrototype createPPortPrototype(String value,
            PortInterface portInterface) {
        PPortPrototype createPPortPrototype = Autosar21Factory.eINSTANCE.createPPortPrototype();
        createPPortPrototype.setShortName(value);
        createPPortPrototype.setProvidedInterface(portInterface);
        createPPortPrototype.setComponentType(this.model.getType());
        return createPPortPrototype;
    }
    
    /**
     * The required counterpart of createPPortPrototype, setting the required interface instead.
     */
    public RPortPrototype createRPortPrototype(String string,
            PortInterface portInterface) {
        RPortPrototype createRPortPrototype = Autosar21Factory.eINSTANCE.createRPortPrototype();
        createRPortPrototype.setShortName(string);
        createRPortPrototype.setRequiredInterface(portInterface);
        createRPortPrototype.setComponentType(this.model.getType());
        return createRPortPrototype;
    }
    
    @Override
    public boolean canBeDeleted() {
        return true;
    }
    
    @Override
    public void delete(ABDiagram diagram) {
        // Deletion works on the model prototype through the extended API.
        ComponentPrototype_ExtendedApi.delete(getModel());
    }
    
    @Override
    public boolean canBeHidden() {
        return true;
    }
    
    /**
     * Hiding cascades to every port of the box and to each port's connectors, queuing all of them
     * for update. Showing only calls the inherited behaviour, so ports and connectors are not
     * shown again from here.
     */
    @Override
    public void setVisibleOfGroupRelatedItems(EditingContext context,
            boolean visibility) {
        super.setVisibleOfGroupRelatedItems(context, visibility);
        if (!visibility) {
            for (PortElement portElement : getPortElements()) {
                portElement.setVisible(false);
                ((ABDiagram) context.getDiagram()).addElementToUpdate(portElement);
                for (ConnectorElement connectorElement : portElement.getConnectionsElements()) {
                    connectorElement.setVisible(false);
                    ((ABDiagram) context.getDiagram()).addElementToUpdate(connectorElement);
                }
            }
        }
    }
    
    @Override
    public ABElementProperties getDefaultProperties() {
        // Picks the fill colour and label by type kind. E.g. a service component type gives
        // "ServiceComponent elements" with the service fill colour; a null type or another kind
        // keeps the default fill and "AtomicSoftware elements".
        final ComponentType type = model.getType();
        RGB bkcolor = ConfigSetting21.SWC_DEFAULT_FILL_COLOR;
        String text = "AtomicSoftware";
        if (type instanceof AtomicSoftwareComponentType) {
            // The sensor/actuator and service checks sit inside the atomic branch, so those
            // subtypes get their own colours before the generic atomic one.
            if (type instanceof SensorActuatorSoftwareComponentType) {
                bkcolor = ConfigSetting21.SensorActuatorSoftwareComponentType_FILL_COLOR;
                text = "SensorActuatorSoftware";
            } else if (type instanceof ServiceComponentType) {
                bkcolor = ConfigSetting21.ServiceComponentType_FILL_COLOR;
                text = "ServiceComponent";
            } else {
                bkcolor = ConfigSetting21.AtomicSoftwareComponentType_FILL_COLOR;
            }
        } else if (type instanceof CompositionType) {
            bkcolor = ConfigSetting21.CompositionType_FILL_COLOR;
            text = "Composition";
        }
        text += " elements";
        // The font is built from the string form of the configured FontData, so each element gets
        // its own FontData instance.
        final ABElementProperties abp = new ABElementProperties(text, true,
                bkcolor,
                new FontData(ConfigSetting21.SWC_FONTDATA.toString()),
                ConfigSetting21.SWC_FONTCOLOR);
        return abp;
    }
    
    @Override
    public void setPoints(float[ ] point) {
        // Stores the given array itself as the rectangle, as setRectangle does.
        this.rectangle = point;
    }
    
    @Override
    public Class<?> getParentModelType() {
        // Component prototypes are placed only in composition diagrams.
        return CompositionType.class;
    }
    
    @Override
    public void setModel(Object obj) {
        // Arguments that are not component prototypes are ignored and the old model stays.
        if (obj instanceof ComponentPrototype)
            this.model = (ComponentPrototype) obj;
    }
    
    /**
     * Accepts a dropped provided or required port only when the type is valid. It builds a port of
     * the same kind with the same interface, named from the dropped port's short name as adjusted
     * by IdentifiableUtil21 against the type's existing ports. It returns true for a port and
     * false for anything else.
     */
    @Override
    public boolean performDrop(ABElement<?> element, boolean cut,
            ABDiagramEditor editor, float[ ] newTopLeftPos) {
        
        final Object dropped = element.getModel();
        editor.getABDiagram();
        if (!Utils.isValid(model.getType()))
            return false;
        if (dropped instanceof PPortPrototype) {
            PPortPrototype pp = (PPortPrototype) dropped;
            final String fShortName = IdentifiableUtil21.computeValidShortname(pp.getShortName(),
                    model.getType().getPorts());
            createPPortPrototype(fShortName, pp.getProvidedInterface());
            return true;
        } else if (dropped instanceof RPortPrototype) {
            RPortPrototype rp = (RPortPrototype) dropped;
            final String fShortName = IdentifiableUtil21.computeValidShortname(rp.getShortName(),
                    model.getType().getPorts());
            createRPortPrototype(fShortName, rp.getRequiredInterface());
            return true;
            
        }
        return false;
    }
    
}
