/*
 * Renders one component prototype as a labelled box in a composition diagram and keeps its port,
 * multiport and connector elements in step when the box is moved or resized. The move path
 * captures the old rectangle, moves or resizes the box, then maps every attached port and
 * multiport from the old geometry to the new one, asks the diagram to re-route their connections
 * and invalidates the merged area. It also builds the context menu, the type tooltip and the port
 * creation used on drop. Its position, fill colour, visibility and text settings are written to
 * and read back from a persisted SElement.
 */
package com.calveria.autosar.diagram.composition30.elements;

import autosar3x.swcomponent.components.AtomicSoftwareComponentType;
import autosar3x.swcomponent.components.CalprmComponentType;
import autosar3x.swcomponent.components.ComplexDeviceDriverComponentType;
import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.components.EcuAbstractionComponentType;
import autosar3x.swcomponent.components.PPortPrototype;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.components.SensorActuatorSoftwareComponentType;
import autosar3x.swcomponent.components.ServiceComponentType;
import autosar3x.swcomponent.composition.AssemblyConnectorPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.swcomponent.composition.CompositionType;
import autosar3x.swcomponent.composition.ConnectorPrototype;
import autosar3x.swcomponent.portinterface.PortInterface;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.util.Autosar3xFactory;

import com.autosarbuilder.diagram.ecumapping.context.ComponentMappingDescription;
import com.calveria.ab.aat30.ui.mainBrowser.software.CompositionTypeAssemblyConnectionsCategory;
import com.calveria.ab.aat30.ui.mainBrowser.software.CompositionTypeDelegationConnectionsCategory;
import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.ComponentPrototype_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.PPortPrototype_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.RPortPrototype_ExtendedApi;
import com.calveria.ab.common30.utils.IdentifiableUtil30;
import com.calveria.ab.compatibility.EObjectUtil;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditor;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.ABElementProperties;
import com.calveria.autosar.diagram.commons.ABSimpleHandle;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.composition30.editor.CompositionDiagram30;
import com.calveria.autosar.diagram.composition30.editor.CompositionEditor;
import com.calveria.autosar.diagram.composition30.utils.ConfigSetting30;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.ABTextDrawingKit;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Diagram element whose model is a ComponentPrototype; most behaviour depends on the prototype's
 * type, which may be unresolved, so nearly every action first checks Utils.isValid on it.
 */
public class ComponentElement extends ABElement<SElement> implements Element, BoxElement
{

    /**
     * The prototype shown by this box; setModel replaces it only when given another
     * ComponentPrototype.
     */
    protected ComponentPrototype model ;

    /**
     * Box corners as {x1, y1, x2, y2}, as the centre and width arithmetic in display shows; move
     * changes this array in place, which is why it copies the old values before moving.
     */
    private float[] rectangle ;
    
    /**
     * Port elements drawn on this box's border; they are filled from outside this class and are
     * read by move, the visibility actions and the port-name actions.
     */
    private Set<PortElement> portElements = null;
    
    /**
     * Creates the set on first access so callers never see null, even before any port has been
     * attached.
     */
    public Set<PortElement> getPortElements(){
        if (portElements == null){
            portElements = new HashSet<PortElement>();
        }
        return portElements;
    }

    /**
     * When true, display draws an extra frame and draws the box even if it is hidden.
     */
    private boolean highlight = false ;

    /**
     * Icon cache filled on the first display call.
     */
    private Image image = null ;
    
    /**
     * Diagram held for other code; nothing in this class uses it besides its accessors.
     */
    protected Diagram externalControl = null ;
    
    public Diagram getExternalControl()
    {
    	return externalControl ;
    }
    
    public void setExternalControl(Diagram diagram)
    {
    	externalControl = diagram ;
    }
    
    /**
     * When non-null, getActions returns an empty menu, so a box used with this cache gets none of
     * the component actions.
     */
    protected Map<List<ComponentPrototype>, ComponentMappingDescription> mappingCache = null ;
	public Map<List<ComponentPrototype>, ComponentMappingDescription> getMappingCache() {
		return mappingCache;
	}

	public void setMappingCache(Map<List<ComponentPrototype>, ComponentMappingDescription> cache) {
		mappingCache = cache;
	}

	/**
	 * Returns null until display has run at least once, because the icon is only loaded there.
	 */
	public Image getImage()
    {
        return image ;
    }

    /**
     * The model is assigned before getDefaultProperties runs, because the defaults depend on the
     * model's type.
     */
    public ComponentElement(ComponentPrototype model)
    {
        this.model = model ;
        this.properties = getDefaultProperties();
    }

    public ComponentPrototype getModel()
    {
        return model ;
    }

    public float[] getPoints()
    {
        return getRectangle() ;
    }

    /**
     * Reports the box grown by 12 on each axis, so invalidation based on these bounds also covers
     * a margin outside the drawn outline.
     */
    public void getBounds(float[] boundingRectangle, DisplayingContext context)
    {
        Geometry.copyPoints(getRectangle(), boundingRectangle) ;
        Geometry.expandRectangle(boundingRectangle, 12, 12) ;
    }

    /**
     * Draws only when visible or highlighted; the foreground and background colours are saved
     * first and restored at the end so later elements drawn with the same GC are not tinted.
     */
    public void display(GC gc, DisplayingContext context)
    {
        // Loaded lazily because the resources come from the displaying context, which is not
        // available in the constructor.
        if (image == null)
            image = context.getResources().getImage("/icons/status/ComponentPrototype.gif") ;

        if (isVisible() || isHighlight())
        {
            // A hidden but highlighted box is drawn semi-transparent so it can still be located.
            if (!isVisible() && isHighlight())
                gc.setAlpha(100) ;

            Color oldColor = gc.getForeground() ;
            Color oldBackground = gc.getBackground() ;
            
            if (properties.getBgColor() != null)
                gc.setBackground(context.getResources().getColor(properties.getBgColor())) ;
            
            // Prototypes with a type use the configured component colour; untyped ones get a
            // system colour instead.
            if (model.getType() != null)
                gc.setForeground(context.getResources().getColor(ConfigSetting30.SWC_DEFAULT_COLOR)) ;
            else
                gc.setForeground(context.getResources().getSystemColor(3)) ;

            
            int lineWidth = gc.getLineWidth() ;
            
            // Composition-typed prototypes get a line four times as wide, for example 4 pixels
            // when the GC was at 1.
            if (model.getType() instanceof CompositionType)
                gc.setLineWidth(4*lineWidth) ;

            
            DrawingKit.drawRectangle(gc, this.getRectangle(), false) ;
            
            // Text drawing
    		Rectangle clipping = Geometry.toSWTRectangle(rectangle);
    		// Only the short name is drawn, centred in the box and clipped to its rectangle.
    		String[] texts = { model.getShortName()};
    		// Text width leaves 10 units on each side, so a box 120 units wide lays out its name
    		// in 100.
    		int width = (int) ( rectangle[2] - rectangle[0]) - 20 ;
    		ABTextDrawingKit.drawText(gc, texts,
    			(int) ( (rectangle[0] + rectangle[2]) / 2 ),
    			(int) ( (rectangle[1] + rectangle[3]) / 2 ),
    			clipping, context.getResources(), properties, -1, width, false);
    		
            // The highlight frame is drawn after the text with a 5 pixel line, on top of the
            // normal outline.
            if (isHighlight())
            {
                gc.setForeground(context.getResources().handleColor) ;
                gc.setLineWidth(5) ;
                DrawingKit.drawRectangle(gc, this.getRectangle(), true) ;
            }

            gc.setForeground(oldColor) ;
            gc.setBackground(oldBackground) ;
        }
    }

    /**
     * Invisible boxes are never hit; a non-null point is tested for containment and takes
     * precedence over the rectangle, which is tested for intersection.
     */
    public boolean hitTesting(float[] detectionPoint, float[] detectionRectangle, EditingContext context)
    {
        if (isVisible())
        {
            if (detectionPoint != null)
                return Geometry.rectangleContainsPoint(this.getRectangle(), detectionPoint) ;
            else if (detectionRectangle != null)
                return Geometry.rectangleIntersectsRectangle(this.getRectangle(), detectionRectangle) ;
        }
        return false ;
    }

    public List<Handle> getHandles(EditingContext context)
    {
        List<Handle> handles = ABSimpleHandle.createRectangleHandles(this, this.getRectangle(), true, true) ;
        return handles ;
    }

    /**
     * A null handle moves the whole box so its top-left corner lands on the grid-snapped point; a
     * handle resizes by moving that handle's corner or side. Afterwards every port, multiport and
     * connector of the box is mapped to the new geometry and marked as touched.
     */
    public void move(Handle handle, float[] newPoint, int step, EditingContext context)
    {
        // Starts from the pre-move bounds so the area the box leaves is repainted as well as the
        // area it enters.
        float[] impactedRect = new float[4] ;
        this.getBounds(impactedRect, context) ;

        context.applyGrid(newPoint) ;

        // Snapshot of the pre-move rectangle, needed to build the scale factors and to classify
        // multiports against the old sides.
        float[] oldRectangle = Geometry.copyPoints(getRectangle()) ;
        List<PortElement> nsPortElements = new ArrayList<PortElement>() ;
        List<PortElement> wePortElements = new ArrayList<PortElement>() ;

        float[] portBound = new float[4] ;
        // Ports whose direction is parallel to 6 use the north-south transform; all others use the
        // west-east transform.
        for (PortElement portElement : this.getPortElements())
        {
            if (Geometry.isParallelTo(portElement.getDirection(), 6))
                nsPortElements.add(portElement) ;
            else
                wePortElements.add(portElement) ;
            // Visible labels reach beyond the port, so their bounds are merged into the repaint
            // area.
            if (portElement.isLabelVisible())
            {
            	portElement.getBounds(portBound, context) ;
            	Geometry.rectangleMergeWithRectangle(impactedRect, portBound) ;
            }
            
            // Split connectors are merged too, because they may extend outside the port bounds.
            for(ConnectorElement con:portElement.getConnectionsElements()){
            	if(con.isTargetSplit()){
            		con.getBounds(portBound, context);
            		Geometry.rectangleMergeWithRectangle(impactedRect, portBound);
            	}
            }
        }

        // Passing impactedRect lets the translation contribute its own affected area.
        if (handle == null)
        {
            Geometry.translatePointsBy(getRectangle(), newPoint[0] - getRectangle()[0], newPoint[1] - getRectangle()[1], impactedRect) ;
        }
        else
        {
            // The minimum size keeps a resize from shrinking the box past its own connector
            // points.
            float[] minimum = getMinimumSize(context) ;
            Geometry.moveRectanglePointTo(getRectangle(), newPoint[0], newPoint[1], handle.getIndex(), minimum[0], minimum[1]) ;
        }

        // Init the vertical (north south) port transformations
        float[] transformationNS = Transformation.newTransformation(
                                        1.0f,
                                        (rectangle[3] - rectangle[1]) / (oldRectangle[3] - oldRectangle[1]),
                                        Geometry.getRectanglePoint(oldRectangle, 5),
                                        Geometry.getRectanglePoint(rectangle, 5)) ;

        // Init the horizontal (west east) port transformations
        float[] transformationWE = Transformation.newTransformation(
                                        (rectangle[2] - rectangle[0]) / (oldRectangle[2] - oldRectangle[0]),
                                        1.0f,
                                        Geometry.getRectanglePoint(oldRectangle, 5),
                                        Geometry.getRectanglePoint(rectangle, 5)) ;

        // Tells adjustConnections whether the box was resized rather than only translated.
        boolean resize = (handle != null) ;

        // For north-south ports x is unscaled and y is scaled by new height over old height; if a
        // 100-high box is stretched to 150, the factor is 1.5, and the old and new reference
        // points of the rectangles anchor the mapping.
        for (PortElement portElement : nsPortElements)
        {
            movePort(portElement, transformationNS, newPoint, step, context, impactedRect) ;
            ((CompositionDiagram30) context.getDiagram()).adjustConnections(portElement.getConnectionsElements(), newPoint, step, context, resize, impactedRect) ;
            // Add port connections to touched elements
            context.getTouchedElements().addAll(portElement.getConnectionsElements()) ;
        }

        for (PortElement portElement : wePortElements)
        {
            // West-east ports get the opposite transform: the width ratio on x and 1 on y.
            movePort(portElement, transformationWE, newPoint, step, context, impactedRect) ;
            ((CompositionDiagram30) context.getDiagram()).adjustConnections(portElement.getConnectionsElements(), newPoint, step, context, resize, impactedRect) ;
            // Add port connections to touched elements
            context.getTouchedElements().addAll(portElement.getConnectionsElements()) ;
        }

        // Multiports follow their side as ports do, with their connections
        for (Element element : context.getDiagram().getElements())
        {
            // Multiports are separate diagram elements linked to this box only through getModel2,
            // so the whole diagram is scanned for them.
            if (element instanceof MultiPortElement && element.getModel2() == model)
            {
                float[] multiPortPoint = Geometry.copyPoints(((MultiPortElement) element).getPoints()) ;
                // The side is judged against the old rectangle, because the new one may no longer
                // contain the multiport.
                boolean northSouth = Geometry.isParallelTo(Geometry.positionOfPointRelativeToRectangle(multiPortPoint, oldRectangle), 6) ;
                Transformation.transform(northSouth ? transformationNS : transformationWE, multiPortPoint) ;
                element.move(null, multiPortPoint, step, context) ;
                context.getTouchedElements().add(element) ;
            }
        }

        // Add a border margin around the boundaries
        Geometry.expandRectangle(impactedRect, 5, 5) ;

        // Invalidate the handle rectangle
        context.invalidateRectangle(impactedRect) ;
    }

    /**
     * Only maps the port's points through the transform and marks it touched; the remaining
     * parameters are unused here and are left for subclasses that override it.
     */
    protected void movePort(PortElement portElement, float[] transformation, float[] newPoint, int step, EditingContext context, float[] impactedRect)
    {
        Transformation.transform(transformation, portElement.getPoints()) ;
        context.getTouchedElements().add(portElement) ;
    }

    /**
     * Returns {minimum width, minimum height}. Connector points of this prototype on sides
     * parallel to 6 push the width, others push the height, each needing 20 beyond the furthest
     * point, and never less than 50.
     */
    protected float[] getMinimumSize(EditingContext context)
    {
        float[] max = new float[2] ;
        max[0] = getRectangle()[0] ;
        max[1] = getRectangle()[1] ; 

        for (Element element : context.getDiagram().getElements())
        {
            if (element instanceof ConnectorPointElement && element.getModel2() == getModel())
            {
                ConnectorPointElement point = (ConnectorPointElement) element ;
                // Each point's side is computed relative to the current rectangle before the
                // resize is applied.
                int pointDirection = Geometry.positionOfPointRelativeToRectangle(point.getConnectionPoint(null),getRectangle()) ;
                if(Geometry.isParallelTo(pointDirection, 6)){
	                max[0] = Math.max(max[0], point.getConnectionPoint(null)[0]) ;
                }
                else{
                	max[1] = Math.max(max[1], point.getConnectionPoint(null)[1]) ;
                }
            }
        }

        // Example: a box at x1 = 100 with a point at x = 180 needs width 180 + 20 - 100 = 100;
        // with no points the width is 20, raised to 50 below.
        float[] min = new float[] { max[0] + 20 - getRectangle()[0] , max[1] + 20 - getRectangle()[1] } ;
        
        for (int i = 0; i < min.length; i++)
        {
        	min[i] = Math.max(50, min[i]) ;
        }
        return min ;
    }

    /**
     * Stores the caller's array itself, so later changes to it by either side show up in this box;
     * setPoints does the same.
     */
    public void setRectangle(float[] rectangle)
    {
        this.rectangle = rectangle ;
    }

    public float[] getRectangle()
    {
        return rectangle ;
    }

    public void setPoints(float[] point)
    {
        this.rectangle = point ;
    }

    /**
     * Builds a new menu on each call: the two port submenus, the two connection submenus, a
     * separator, hide unrelated, a separator, show and hide port names, a separator, open sub
     * diagram, then the inherited actions.
     */
    public List<Action> getActions(EditingContext context)
    {
        List<Action> actions = new ArrayList<Action>() ;
        
        if ( mappingCache != null )
        {
        	return actions;
        }
        
    	// Opens the editor that fits the type: a composition diagram for composition types,
    	// otherwise the component-type diagram editor.
    	Action.Stub openSubDiagram = new Action.Stub("Open sub Diagram..", null, 8)
		{	
			public int getExecutionModel()
			{	
				return 0;
			}

			public void run()
			{
		        final ComponentType type = model.getType();
				// An unresolved or missing type gets an error dialog and opens nothing.
				if (!Utils.isValid(type))
	            {
	                DialogToolkit toolkit = new DialogToolkit() {};
	                toolkit.error("Its type is unresolved or null, cannot open diagram.") ;

	                return ;
	            }

				// When the type is the composition already shown in this diagram, nothing is
				// opened.
				if (type instanceof CompositionType)
				{
					// Open the Composition Diagram of that component
					if (type != context.getDiagram().getModel())
					{
						CompositionType c = (CompositionType) getModel().getType();
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

						ABDiagramEditorInput<CompositionType> input = new ABDiagramEditorInput<CompositionType>(c, c.getShortName(), "Composition Diagram on " + c.getShortName());
						// The new editor shares the undo context of the currently active part, so
						// its edits join the same undo history.
						input.undoContext = (IUndoContext)page.getActivePart().getAdapter(IUndoContext.class);		
						try
						{
							page.openEditor(input, CompositionEditor.EDITOR_ID);
						}
						catch (PartInitException e)
						{
							e.printStackTrace();	
						}
						
					}
				}
				else
				{
					// Every type that is not a composition opens the component-type diagram editor
					// with the type's name in the tooltip.
					ComponentType atomicType = type;
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					String toolTip = "SwComponentType Diagram : " + atomicType.getShortName() ;
		            ABDiagramEditorInput<ComponentType> input = new ABDiagramEditorInput<ComponentType>(atomicType, atomicType.getShortName(), toolTip);
		            input.undoContext = (IUndoContext)page.getActivePart().getAdapter(IUndoContext.class);
		                   
		            try
		            {
		                page.openEditor(input, "com.calveria.autosar.diagram.swcomponent30.one");
		            }
		            catch (PartInitException e)
		            {
		                e.printStackTrace() ;
		            }
				}				
			}
		};
			    
        // Submenu holder whose own run does nothing; getVisibility returns 1 when the type is
        // valid and 3 otherwise, and its single child does the work.
        Action createProvidedPort = new Action.Stub("Provided Port", null, 67)
        {
            @Override
            public int getVisibility()
            {
                if (Utils.isValid(getModel().getType()))
                	return 1 ;
                return 3 ;
            }

            @Override
            public List<Action> getActions()
            {
                ArrayList<Action> actions = new ArrayList<Action>() ;

                Action action = new Action.Stub("Create Provided Port Prototype", null, 3)
                {
                    public void run()
                    {
                    	// Port creation is delegated to the extended API with the prototype's
                    	// type, so the new ports belong to the type and not to this prototype.
                    	PPortPrototype_ExtendedApi.createSeveralPPortPrototypes(getModel().getType());
                    }
                } ;
                actions.add(action) ;

                return actions ;
            }
            public void run(){}
        } ;

        Action createRequieredPort = new Action.Stub("Required Port", null, 67)
        {
            @Override
            public int getVisibility()
            {
                if (Utils.isValid(getModel().getType()))
                    return 1 ;
                return 3 ;
            }

            @Override
            public List<Action> getActions()
            {
                ArrayList<Action> actions = new ArrayList<Action>() ;

                Action action = new Action.Stub("Create Required Port Prototype", null, 3)
                {
                    public void run()
                    {
                    	RPortPrototype_ExtendedApi.createSeveralRPortPrototypes(getModel().getType());
                    }
                } ;
                actions.add(action) ;

                return actions ;
            }
            public void run(){}
        } ;
        
    	Action createAssemblyConnection = new Action.Stub("Assembly Connections", null, 67)
        {
            @Override
            public int getVisibility()
            {	
            	// Assembly connections also need the type to have at least one port; otherwise
            	// getVisibility returns 3.
            	if (Utils.isValid(getModel().getType()) && getModel().getType().getPorts().size() > 0)
            		return 1 ;
            	
            	return 3 ;
            }

            @Override
            public List<Action> getActions()
            {
                ArrayList<Action> actions = new ArrayList<Action>() ;

                Action action = new Action.Stub("Assembly Connections Creation for ComponentPrototype Wizard", null, 3)
                {
                    public void run()
                		{
		            		// The wizard receives both the owning composition and this prototype.
		            		new CompositionTypeAssemblyConnectionsCategory().assemblyConnectionsCreationWizard(getModel().getCompositionType(), getModel());
		            	}
					} ;
                actions.add(action) ;

                return actions ;
            }
            public void run(){}
        } ;
        
        Action createDelegationConnection = new Action.Stub("Delegation Connections", null, 67)
        {
            @Override
            public int getVisibility()
            {	
            	// Returns 1 for a valid type even when it has no ports; an invalid type still
            	// returns 1 when the parent composition has ports.
            	if (Utils.isValid(getModel().getType()))
            		return 1 ;
            	
            	// Otherwise, depends on the ports of the parent composition
            	if (getModel().getCompositionType().getPorts().size() > 0)
            		return 1 ;
            	
            	return 3 ;
            }

            @Override
            public List<Action> getActions()
            {
                ArrayList<Action> actions = new ArrayList<Action>() ;

                Action action = new Action.Stub("Delegation Connections Creation for ComponentPrototype Wizard", null, 3)
                {
                    public void run()
                    {
                    	new CompositionTypeDelegationConnectionsCategory().delegationConnectionsCreationWizard(getModel().getCompositionType(), getModel());
                    }
                } ;
                actions.add(action) ;

                return actions ; 
            }
            public void run(){}
        } ;

        
        actions.add(createProvidedPort) ;
        actions.add(createRequieredPort) ;
		actions.add(createAssemblyConnection) ;
		actions.add(createDelegationConnection) ;
		
		actions.add(new Action.Stub(131));
		
        // Keeps visible only the selected elements and what is linked to them by assembly
        // connectors or through in/out elements; other element kinds are left as they are.
        actions.add(new Action.Stub("Hide unrelated elements", null, 19)
        {
			@Override
			public void run() {
				List<Element> selectedElements = context.getSelectedElements();
				// Selection is compared by model objects, because connectors refer to prototypes,
				// not to diagram elements.
				List<Object> selectedCPs = new ArrayList<Object>();
				for (Element ele : selectedElements) {
					selectedCPs.add(ele.getModel());
				}
				
				// Assembly connectors of the displayed composition where any selected prototype is
				// provider or requester.
				List<AssemblyConnectorPrototype> relatedCons = new ArrayList<AssemblyConnectorPrototype>();
				CompositionType compo = (CompositionType) context.getDiagram().getModel();
				for (ConnectorPrototype con : compo.getConnectors()) {
					if (con instanceof AssemblyConnectorPrototype) {
						AssemblyConnectorPrototype acp = (AssemblyConnectorPrototype) con;
						if (selectedCPs.contains(acp.getProvider().getComponentPrototype()) || selectedCPs.contains(acp.getRequester().getComponentPrototype())) {
							relatedCons.add(acp);
						}
					}
				}
				
				boolean hide = true;
				for (Element element : context.getDiagram().getElements()) {
					// Reset on every element so one element's result does not carry over to the
					// next.
					hide = true;
					if (element instanceof ComponentElement && !selectedElements.contains(element)) {
						ComponentElement component = (ComponentElement) element;
						Object obj = element.getModel();
						// With no related connectors every unselected component is hidden.
						if (relatedCons.size() == 0) {
							component.setVisibleOfGroupRelatedItems(context, false);
							continue;
						}
						// An unselected component stays visible when it is provider or requester
						// of a related connector.
						for (AssemblyConnectorPrototype acp : relatedCons) {
							if (obj.equals(acp.getProvider().getComponentPrototype()) || obj.equals(acp.getRequester().getComponentPrototype())) {
								hide = false;
								break;
							}
						}
						if (hide)
							component.setVisibleOfGroupRelatedItems(context, false);
						
					} else if (element instanceof InOutElement) {
						// In/out elements stay visible only when one of their connectors starts at
						// a selected prototype.
						InOutElement inoutEle = (InOutElement) element;
						for (ConnectorElement con : inoutEle.getConnectionsElements()) {
							if (selectedCPs.contains(con.getSourceBox().getModel())) {
								hide = false;
								break;
							}
						}
						if (hide)
							inoutEle.setVisibleOfGroupRelatedItems(context, false);
					}
				}
			}
        });
        
        actions.add(new Action.Stub(147));
        
        // Only labels that are currently hidden are changed and queued for update, so unchanged
        // ports cause no redraw.
        actions.add(new Action.Stub("Show Component Ports name", null, 19)
        {
			@Override
			public void run() {
				for (Element element : context.getSelectedElements()) {
					if (!(element instanceof ComponentElement))
						continue;
					ComponentElement compo = (ComponentElement) element;
					for (PortElement port : compo.getPortElements()) {
						if (!port.isLabelVisible()) {
							port.setLabelVisible(true);
							((CompositionDiagram30)context.getDiagram()).addElementToUpdate(port);
						}
					}
				}
			}

			@Override
			public int getVisibility() {
				// Offered only when some selected component has a visible port whose label is
				// hidden.
				if (hasAtLeastComponentPortName(false, context))
					return 1;
				return 3;
			}
        });
        
        actions.add(new Action.Stub("Hide Component Ports name", null, 19)
        {
			@Override
			public void run() {
				for (Element element : context.getSelectedElements()) {
					if (!(element instanceof ComponentElement))
						continue;
					ComponentElement compo = (ComponentElement) element;
					for (PortElement port : compo.getPortElements()) {
						if (port.isLabelVisible()) {
							port.setLabelVisible(false);
							((CompositionDiagram30)context.getDiagram()).addElementToUpdate(port);
						}
					}
				}
			}

			@Override
			public int getVisibility() {
				// Offered only when some selected component has a visible port whose label is
				// shown.
				if (hasAtLeastComponentPortName(true, context))
					return 1;
				return 3;
			}
        });
        
        actions.add(new Action.Stub(147));
        
        actions.add(openSubDiagram) ;
        
        actions.addAll(super.getActions(context)) ;
        

        return actions ;
       
    }
    
    /**
     * True when any selected component has a visible port whose label visibility equals the
     * argument; the break leaves only the port loop, but the result cannot turn false again.
     */
    private boolean hasAtLeastComponentPortName(boolean visibility, EditingContext context) {
    	boolean has = false;
		for (Element element : context.getSelectedElements()) {
			if (element instanceof ComponentElement) {
				ComponentElement compo = (ComponentElement) element;
				for (PortElement port : compo.getPortElements()) {
					if (port.isVisible() && port.isLabelVisible() == visibility) {
						has = true;
						break;
					}
				}
			}
		}
    	return has;
    }

    /**
     * Builds the balloon text and always returns true. Example: an atomic type Ctrl with behaviour
     * IB holding runnables with symbols run1 and an empty symbol gives "Type: Ctrl", "Runnables
     * (2):", "Internal Behavior IB:", "* run1", "* <null>" on successive lines.
     */
    public boolean toolTipRequest(float[] point, EditingContext context)
    {
        String text = "Type: " ;
        ComponentType type = getModel().getType() ;

        if (!Utils.isValid(type))
            text = text.concat("<null>") ;
        else
        {
            text = text.concat(type.getShortName()) ;

            if (type instanceof AtomicSoftwareComponentType)
            {
                text = text.concat("\nRunnables") ;

                AtomicSoftwareComponentType atomic = (AtomicSoftwareComponentType) type ;
                int count = 0 ;
                String runnableList = "" ;
                
                // Behaviours are found by search rather than read from the type, so each one whose
                // component is this type is listed.
                List<InternalBehavior> internalBehaviorOfAtomic = findInternalBehaviorOfAtomic(atomic);
                for (InternalBehavior ib : internalBehaviorOfAtomic)
                {
					runnableList = runnableList.concat("\n  Internal Behavior " + ib.getShortName() + ":");
					for (RunnableEntity runnable : ib.getRunnables())
                    {
                        String symbol = runnable.getSymbol() ;

                        // Null and empty symbols both print as <null>, and still count.
                        if (symbol == null || symbol.equals(""))
                            symbol = "<null>" ;

                        runnableList = runnableList.concat("\n     * " + symbol) ;
                        count++ ;
                    }
                }
                // The count comes before the list, so the list is built in its own string first
                // and appended afterwards.
                text = text.concat(" (" + count + "):") ;
                text = text.concat(runnableList) ;
            }
        }

        context.showBalloon(text) ;
        return true ;
    }
    
    /**
     * Returns an empty list for null; otherwise it keeps only behaviours whose component equals
     * the given type, in search order.
     */
    private List<InternalBehavior> findInternalBehaviorOfAtomic(AtomicSoftwareComponentType swc)
    {  
    	List<InternalBehavior> internalBehaviors = new ArrayList<InternalBehavior>() ;
    	
    	if ( swc != null )
		{
		  List<InternalBehavior> allInstancesInContextOf = EObjectUtil
        	    .getAllInstancesInContextOf(swc, InternalBehavior.class, true);
   		  for ( InternalBehavior ib : allInstancesInContextOf)
    		if (swc.equals(ib.getComponent()))
    			internalBehaviors.add(ib);	    	
		} 
    		
        return internalBehaviors;
    }

    public void setHighlight(boolean highlighted)
    {
        this.highlight = highlighted ;
    }

    public boolean isHighlight()
    {
        return highlight ;
    }

    @Override
    public SElement createEmptySElement()
    {
        return DiagramFactory.eINSTANCE.createSElement() ;
    }

    /**
     * A single-entry list with the prototype's absolute qualified name.
     */
    public List<String> getModelDescription()
    {
        return Collections.singletonList(AutosarURIFactory.getAbsoluteQualifiedName(model)) ;
    }

    /**
     * Writes the state that refreshDisplay reads back: position, fill colour, visibility and text
     * settings; both methods must handle the same fields for a save and reload to round-trip.
     */
    public void updateAdminData(SElement element)
    {
    	element.setLocation(Utils.writePosition(this.rectangle)) ;
    	element.setColor(Utils.stringOfRGB(this.properties.getBgColor())) ;
    	
    	element.setVisible(this.visible) ;

    	properties.updateAdminData_Text(element);
    }

    /**
     * Replaces the rectangle array with a new one read from the stored location, so arrays
     * obtained earlier from getRectangle no longer reflect this box.
     */
    public void refreshDisplay(SElement element)
    {
        this.rectangle = Utils.readPosition(element.getLocation()) ;
        properties.setBkColor(Utils.RGBOfString(element.getColor()));

        this.visible = element.isVisible() ;
        
        properties.refreshDisplay_Text(element);
    }
    
    /**
     * Creates a provided port with the given name and interface and sets its component type to
     * this prototype's type; it does not create a diagram element for it.
     */
    public PPortPrototype createPPortPrototype(String value, PortInterface portInterface)
    {
    	PPortPrototype createPPortPrototype = Autosar3xFactory.eINSTANCE.createPPortPrototype();
		createPPortPrototype.setShortName(value);
		createPPortPrototype.setProvidedInterface(portInterface);
		createPPortPrototype.setComponentType(model.getType());
		
		return createPPortPrototype;
    }
    
    
    /**
     * Required-port counterpart of createPPortPrototype, with the interface set as the required
     * interface.
     */
    public RPortPrototype createRPortPrototype(String value, PortInterface portInterface)
    {
    	RPortPrototype createRPortPrototype = Autosar3xFactory.eINSTANCE.createRPortPrototype();
		createRPortPrototype.setShortName(value);
		createRPortPrototype.setRequiredInterface(portInterface);
		createRPortPrototype.setComponentType(model.getType());
		
		return createRPortPrototype;
    }

    
    @Override
    public boolean canBeDeleted()
    {
        return true ;
    }

    /**
     * Deletes the model prototype through the extended API; the diagram argument is not used here.
     */
    @Override
    public void delete(ABDiagram diagram)
    {
        ComponentPrototype_ExtendedApi.delete(getModel());
    }
    
    
    // Implements Hide/ Not Hide Menu
    @Override
	public boolean canBeHidden() 
    {
		return true;
	}
	
    // Implements Hide/ Not Hide Menu
    @Override
    public void setVisibleOfGroupRelatedItems(EditingContext context, boolean visibility)
    {
    	// Hiding also hides every port of this box and each port's connectors and queues them for
    	// update; showing only runs the inherited behaviour, so ports and connectors stay hidden.
    	super.setVisibleOfGroupRelatedItems(context, visibility);
    	
    	if (!visibility) {
    	
    		for (PortElement portElement : this.getPortElements()) {		
				portElement.setVisible(false) ;
				((ABDiagram)context.getDiagram()).addElementToUpdate(portElement);
				
				for ( ConnectorElement connectorElement : portElement.getConnectionsElements()){				
					connectorElement.setVisible(false) ;
					((ABDiagram)context.getDiagram()).addElementToUpdate(connectorElement);
				}
			} 

    	} else {
    		return ;
    	}
    }
    
	/**
	 * Chooses fill colour, text colour and a label from the type. Checks run in order: atomic
	 * subtypes, then composition, then calibration, which also switches to white text. An untyped
	 * or unmatched prototype keeps the default colours and "AtomicSoftware"; for example a service
	 * type yields "ServiceComponent elements".
	 */
	@Override
	public ABElementProperties getDefaultProperties()
    {
		ComponentType type = model.getType();
    	
    	RGB  bkcolor = ConfigSetting30.SWC_DEFAULT_FILL_COLOR;
    	RGB textcolor = ConfigSetting30.SWC_FONTCOLOR;
    	String text = "AtomicSoftware";
    	
        if (type instanceof AtomicSoftwareComponentType)
        {
        	// A plain atomic type that is none of these four subtypes keeps the label
        	// "AtomicSoftware" with the atomic fill colour.
        	if (type instanceof SensorActuatorSoftwareComponentType) {
        		bkcolor = ConfigSetting30.SensorActuatorSoftwareComponentType_FILL_COLOR;
        		text = "SensorActuatorSoftware";
        	} else if (type instanceof ServiceComponentType) {
        		bkcolor = ConfigSetting30.ServiceComponentType_FILL_COLOR;
        		text = "ServiceComponent";
        	} else if (type instanceof EcuAbstractionComponentType) {
        		bkcolor = ConfigSetting30.EcuAbstractionComponentType_FILL_COLOR;
        		text = "EcuAbstractionComponent";
        	} else if (type instanceof ComplexDeviceDriverComponentType) {
        		bkcolor = ConfigSetting30.ComplexDeviceDriverComponentType_FILL_COLOR;
        		text = "ComplexDeviceDriverComponent";
        	} else {
        		bkcolor = ConfigSetting30.AtomicSoftwareComponentType_FILL_COLOR;
        	}   	   
        }

		if (type instanceof CompositionType) {
			bkcolor = ConfigSetting30.CompositionType_FILL_COLOR;
			text = "Composition";
		}
		
		if (type instanceof CalprmComponentType){
			bkcolor = ConfigSetting30.CalibrationComponentType_FILL_COLOR;
			textcolor = new RGB(255, 255, 255);
			text = "CalprmComponent";
		}
		
		// Every label ends with " elements".
		text += " elements";
    	
    	ABElementProperties abp = new ABElementProperties(text,
    			true, bkcolor , new FontData(ConfigSetting30.SWC_FONTDATA.toString()), textcolor);
    	return abp;
    }

	@Override
	 public Class<?> getParentModelType()
	 {
		// the elements are shown inside a composition
		return CompositionType.class; 	
	 }
	
	/**
	 * Objects that are not component prototypes are ignored, leaving the current model.
	 */
	public void setModel(Object obj){
		if (obj instanceof ComponentPrototype)
			this.model = (ComponentPrototype)obj;
	}
	
	/**
	 * A dropped port is copied onto this prototype's type rather than moved, reusing its
	 * interface; the copy gets a short name made unique among the type's ports. Returns false for
	 * an invalid type or any other dropped model.
	 */
	@Override
	public boolean performDrop(ABElement<?> element, boolean cut, ABDiagramEditor editor, float[] newTopLeftPos) {
		Object dropped = element.getModel();
		editor.getABDiagram();
		// Without a valid type there is nowhere to add a port, so the drop is refused.
		if (!Utils.isValid(this.getModel().getType()))
			return false;
		
		if (dropped instanceof PPortPrototype){
			PPortPrototype pp = (PPortPrototype)dropped;
			// computeValidShortname turns the dropped name into one that does not clash with the
			// existing ports.
			String fShortName = IdentifiableUtil30.computeValidShortname(pp.getShortName(), this.getModel().getType().getPorts());		                        				
			createPPortPrototype(fShortName, pp.getProvidedInterface());
			return  true;
		}
		
		
		if (dropped instanceof RPortPrototype){
			RPortPrototype rp = (RPortPrototype)dropped;
			String fShortName = IdentifiableUtil30.computeValidShortname(rp.getShortName(), this.getModel().getType().getPorts());		                        				
			createRPortPrototype(fShortName, rp.getRequiredInterface());
			return  true;
		}
		
		return false;
	}
}
