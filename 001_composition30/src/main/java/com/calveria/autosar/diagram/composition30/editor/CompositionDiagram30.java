package com.calveria.autosar.diagram.composition30.editor;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.components.PPortPrototype;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.composition.AssemblyConnectorPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.swcomponent.composition.CompositionType;
import autosar3x.swcomponent.composition.ConnectorPrototype;
import autosar3x.swcomponent.composition.DelegationConnectorPrototype;
import autosar3x.swcomponent.portinterface.ClientServerInterface;
import autosar3x.swcomponent.portinterface.PortInterface;
import autosar3x.util.Autosar3xFactory;

import com.autosarbuilder.diagram.ecumapping.context.ComponentMappingDescription;
import com.calveria.ab.aat30.ui.mainBrowser.software.CompositionTypeAssemblyConnectionsCategory;
import com.calveria.ab.aat30.ui.mainBrowser.software.CompositionTypeDelegationConnectionsCategory;
import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.ComponentPrototype_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.PPortPrototype_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.RPortPrototype_ExtendedApi;
import com.calveria.ab.common30.utils.ARPackageUtil;
import com.calveria.ab.common30.utils.IdentifiableUtil30;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.NoteElement;
import com.calveria.autosar.diagram.composition30.elements.ComponentElement;
import com.calveria.autosar.diagram.composition30.elements.ConnectorElement;
import com.calveria.autosar.diagram.composition30.elements.ConnectorPointElement;
import com.calveria.autosar.diagram.composition30.elements.InOutElement;
import com.calveria.autosar.diagram.composition30.elements.MultiPortElement;
import com.calveria.autosar.diagram.composition30.elements.PortElement;
import com.calveria.autosar.diagram.composition30.utils.DiagramAdapter;
import com.calveria.autosar.diagram.composition30.utils.MySwtResources;
import com.calveria.autosar.diagram.emf.copypaste.CopyAction;
import com.calveria.autosar.diagram.emf.copypaste.CutAction;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SConnector;
import com.calveria.autosar.diagram.emf.diagram.SDiagram;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.SMultiPort;
import com.calveria.autosar.diagram.emf.diagram.SNote;
import com.calveria.autosar.diagram.emf.diagram.SPort;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.eclipse.dialogs.CustomDialog;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.eclipse.dialogs.ListField;
import com.calveria.swt.SwtResources;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.Diagram;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;
import com.calveria.swt.geometry.Polyline;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.artop.ecl.platform.ui.util.ExtendedPlatformUI;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchMessages;

/**
 * Diagram over a single CompositionType; every element list and saved layout entry it manages
 * belongs to that one composition.
 */
public class CompositionDiagram30 extends ABDiagram {
	
	/**
	 * In portsBuild only ShowMappedSignals changes anything; with None or HideMappedSignals the
	 * port elements are left as they were created.
	 */
	public enum MappedSignalsVisibilityModeEnum {
		None, ShowMappedSignals, HideMappedSignals
	}

	/**
	 * ShowShortNames and HideShortNames force the label of every port built, saved or new; with
	 * None a port that has saved data keeps its saved label state and a new port uses the
	 * half-of-the-components rule in portsBuild.
	 */
	public enum PortShortNameVisibilityModeEnum {
		None, ShowShortNames, HideShortNames
	}

	/**
	 * Fixed at construction; every build, action and drop reads and writes this composition.
	 */
	private final CompositionType model;

	/**
	 * Adapter used to maintain diagram in synch with model
	 */
	protected Adapter adapter = null;


	/**
	 * Scratch rectangle shared by all instances and handed to Manhattan.adjustOneEnd in
	 * updateOtherConnections; its contents after the call are not read here.
	 */
	private static final float[] impactedRect = new float[4];
	/**
	 * In/out elements created during the current build without a saved entry; cleared at the start
	 * of build and passed to repositeNewElements so only these are moved to avoid overlap.
	 */
	protected List<Element> newelements = new ArrayList<Element>();

	// Used to store diagram for the external control
	protected Diagram externalControl = null;

	public Diagram getExternalControl() {
		return externalControl;
	}

	public void setExternalControl(Diagram externalControl) {
		this.externalControl = externalControl;
	}

	/**
	 * When non-null it is handed to each ComponentElement during build, and it also makes move
	 * ignore every move request.
	 */
	protected Map<List<ComponentPrototype>,ComponentMappingDescription> mappingCache = null;
	/**
	 * Handed to each PortElement in portsBuild, together with the system; set both before build
	 * for them to reach the ports.
	 */
	protected List<ComponentPrototype> componentPrototypesContext;
	protected autosar3x.system.System system;
	/**
	 * Both modes are read only in portsBuild, so changing them needs a rebuild to show.
	 */
	protected PortShortNameVisibilityModeEnum portShortNameVisibility;
	protected MappedSignalsVisibilityModeEnum mappedSignalsVisibility;

	public Map<List<ComponentPrototype>,ComponentMappingDescription> getMappingCache() {
		return mappingCache;
	}

	public void setMappingCache(
			Map<List<ComponentPrototype>,ComponentMappingDescription> mappingCache) {
		this.mappingCache = mappingCache;
	}

	public CompositionDiagram30(CompositionType model) {
		super();
		this.model = model;
	}

	/**
	 * The title is the composition's short name, unlike the header text, which adds a prefix.
	 */
	public String getDiagramTitle() {
		return getModel().getShortName();
	}

	/**
	 * For a component, the result holds the other component elements whose types share the same
	 * Java class, not the same type instance; two prototypes of different types of one kind match.
	 * Other element kinds are resolved by the base class.
	 */
	@Override
	protected List<Element> getSameTypeElements(Element element) {
		if (element instanceof ComponentElement) {
			ComponentElement component = (ComponentElement) element;
			List<Element> result = new ArrayList<Element>();
			for (Element ele : getElements()) {
				if (ele instanceof ComponentElement && !ele.equals(element)) {
					ComponentElement temp = (ComponentElement) ele;
					if (component.getModel().getType().getClass().equals(temp.getModel().getType().getClass())) {
						result.add(ele);
					}
				}
			}
			return result;
		}
		return super.getSameTypeElements(element);
	}

	/**
	 * Restores the default drawing state: the theme's draw colour as foreground, paper colour as
	 * background, line width 1 and full opacity.
	 */
	@Override
	public void resetGc(GC gc, DisplayingContext context) {
		gc.setForeground(context.getResources().drawColor);
		gc.setBackground(context.getResources().paperColor);
		gc.setLineWidth(1);
		gc.setAlpha(255);
	}

	/**
	 * Writes the layout into the composition's extension map only when no entry exists yet, so an
	 * entry already present, which init reused as savedDiagram, is not replaced.
	 */
	@Override
	public void synchroniseAdminData() {
		if (model.getExtensions().get("composition.diagram") == null)
		{
			model.getExtensions().put("composition.diagram", savedDiagram);
		}
		super.synchroniseAdminData();
	}

	/*
	 *************************************************************************
	 * 
	 * HEADER
	 * 
	 ************************************************************************* 
	 */

	public String getHeaderText() {
		// Produces, for example, "Composition: Body" for a composition whose short name is Body.
		return new StringBuilder("Composition: ").append(model.getShortName())
				.toString();
	}

	/**
	 * Recreates all display elements from the model and the saved layout; safe to call repeatedly
	 * because adapters are not attached twice and elements are cleared first.
	 */
	public void build() {

		// Collects every saved entry matched to a new element; whatever is left out of it at the
		// end is queued for removal.
		HashSet<SElement> usedSElements = new HashSet<SElement>();
		newelements.clear();

		// Elements are rebuilt from scratch on each call; saved positions survive only through the
		// SDiagram entries.
		clearElements();

		// Add an Adapter to the Composition and all the Software Components
		// that can be affected by modifications.
		if (model != null) {
			// The adapter goes on the composition and on every enclosing package up the chain, so
			// changes at any of those levels reach this diagram.
			addAdapters(model);
			ARPackage arPackage = model.getARPackage();
			while(arPackage != null)
			{
				addAdapters(arPackage);
				arPackage = arPackage.getARPackage(); 
			}
		}

		// Position of the ComponentElement without SElement
		int positionIndex = 0;

		//Variables used to calculate the shift of the ComponentElement without SElement
		int componentNumber = -1;

		// Variable used to know if the Component prototype's port need to show or not their names
		int showPortNameComponentNumber = 0;

		// Components without saved data are placed only after all saved components are known, so
		// their stacking positions can be nudged away from the saved ones.
		List <ComponentElement> unlocatedComponentElements = new ArrayList <ComponentElement>();

		//Store the position of all the ComponentElements with SElement to be able to shift all the ComponentElements not located in case of superposition
		float [] usedComponentsCoordinates = new float[model.getComponents().size()*2];
		for (ComponentPrototype componentPrototype : model.getComponents()) {

			// Add an Adapter to the Component and its type and all the Software Components
			// that can be affected by modifications.
			addAdapters(componentPrototype);
			ComponentType type = componentPrototype.getType();
			// The type and, in portsBuild, its ports are attached only when Utils.isValid accepts
			// the type.
			if (Utils.isValid(type)){
				addAdapters(type);
			}

			// Find the SComponent existing.
			ComponentElement componentDisplay = new ComponentElement(componentPrototype);
			if (externalControl != null) {
				componentDisplay.setExternalControl(externalControl);
			}
			if (mappingCache != null) {
				componentDisplay.setMappingCache(mappingCache);
			}
			// Looks up the saved layout entry that belongs to this component element, or null when
			// it has none.
			SElement componentAdmin = getSElement(SElement.class, componentDisplay);

			addElement(componentDisplay);

			if (componentAdmin != null) {

				// Saved components take the first slots of usedComponentsCoordinates; the later
				// loop continues numbering from here.
				componentNumber++;	
				// Position of existing component Prototype
				componentDisplay.refreshDisplay(componentAdmin);
				usedComponentsCoordinates[componentNumber*2] = componentDisplay.getRectangle()[0];
				usedComponentsCoordinates[componentNumber*2+1] = componentDisplay.getRectangle()[1];

				usedSElements.add(componentAdmin);
				// portsBuild returns the running count of components with a visible saved port
				// label, which feeds the label rule for new ports of later components.
				showPortNameComponentNumber = portsBuild(componentDisplay, componentPrototype, type, showPortNameComponentNumber, usedSElements);
			}
			else {

				// Queued for adding to the saved layout; its rectangle is set in the loop below,
				// after all saved components are known.
				addElementToAdd(componentDisplay); 
				unlocatedComponentElements.add(componentDisplay);
			}
		}

		// Each new component takes its next stacking position and is moved 10 units right or down
		// whenever it lies within 5 units in x or y of an earlier slot. Example: a saved component
		// at (100,100) and a first new one at {100,100,200,200}: x is within 5, so the box becomes
		// {110,100,210,200}; y is still within 5, so it becomes {110,110,210,210}.
		for (ComponentElement compelt : unlocatedComponentElements) { 

			componentNumber++;	
			// Position of the new Component prototype
			float [] rect = algorithmHorizontalStacking(positionIndex++);

			for (int i=0; i<componentNumber; i++) 
			{
				if (Math.abs(rect[0] - usedComponentsCoordinates[i*2]) < 5f){
					rect[0] = rect[0]+10f; 
					rect[2] = rect[2]+10f;
					i=0;
				}
				if (Math.abs(rect[1] - usedComponentsCoordinates[i*2+1]) < 5f){
					rect[1] = rect[1]+10f; 
					rect[3] = rect[3]+10f;
					i=0;
				}
			}

			compelt.setRectangle(rect);
			// Ports are built after the rectangle is set because portsBuild reads the rectangle's
			// edges.
			showPortNameComponentNumber = portsBuild(compelt, compelt.getModel(), compelt.getModel().getType(), showPortNameComponentNumber, usedSElements);
		}

		//Variable used to store the initial position for the display of in or out Port
		int yp = 100;
		int y1 = yp;
		int y2 = yp;

		// Display all PortPrototype not only connected to ComponentPrototype
		for (PortPrototype pp : model.getPorts()) {

			// Add an Adapter to the Port prototype and all the Software Components
			// that can be affected by modifications.
			addAdapters(pp);
			
			// Find the SComponent existing.
			InOutElement inOutDisplay = new InOutElement(pp, model);
			SPort inOutAdmin = getSElement(SPort.class, inOutDisplay);
			if (inOutAdmin != null) {
				inOutDisplay.refreshDisplay(inOutAdmin);
				usedSElements.add(inOutAdmin);
			}
			else {
				// New composition ports start split; saved ones keep the split state from their
				// saved entry.
				inOutDisplay.setSplit(true);
				addElementToAdd(inOutDisplay);

				// initialisePosition puts required ports at x 100 and others at x 500, or next to
				// the inner port of a delegation connector when that port already has an element.
				float [] fs = null;
				if (pp instanceof PPortPrototype) {

					fs = initialisePosition(pp, y1);
					y1=y1+20;
				}
				else
				{
					fs = initialisePosition(pp, y2);
					y2=y2+20;
				}
				inOutDisplay.setPoints(fs);
				newelements.add(inOutDisplay);
			}

			addElement(inOutDisplay);
		}

		// Run only after all in/out elements are added, because the overlap test scans the
		// diagram's elements.
		repositeNewElements(newelements);

		// Boucle Connector Prototype.
		for (ConnectorPrototype connector : model.getConnectors()) {

			// Add an Adapter to the Connector prototype and all the Software Components
			// that can be affected by modifications.
			addAdapters(connector);

			// Find the SComponent existing.
			ConnectorElement connectorDisplay = new ConnectorElement(connector);
			// Connectors come after all boxes and ports so their ends can be resolved among
			// existing elements.
			SConnector connectorAdmin = getSElement(SConnector.class, connectorDisplay); 

			// A connector whose ends cannot be resolved is not added at all, and its saved entry,
			// never marked used, is removed at the end.
			if(updateSourceAndTargetElements(connectorDisplay)){

				if (connectorAdmin != null) {
					connectorDisplay.refreshDisplay(connectorAdmin);
					usedSElements.add(connectorAdmin);
				}
				else {
					addElementToAdd(connectorDisplay);
					// A fresh route is drawn orthogonally between the two connection points,
					// keeping a margin of 15 around the source and target boxes.
					connectorDisplay.setPolyline(Manhattan.routeFor2Rects(
							connectorDisplay.getSourcePoint().getConnectionPoint(connectorDisplay),
							connectorDisplay.getSourceBox().getRectangle(), 15L, 
							connectorDisplay.getTargetPoint().getConnectionPoint(connectorDisplay),
							connectorDisplay.getTargetBox().getRectangle(), 15L));
					// Re-adjusts every connector attached at the same endpoints when those
					// endpoints are flagged for update.
					updateOtherConnections(connectorDisplay);

					// A connector is hidden when either end box is hidden, so no line is drawn to
					// an invisible box.
					if(!connectorDisplay.getSourceBox().isVisible() ||
							!connectorDisplay.getTargetBox().isVisible()){
						connectorDisplay.setVisible(false);
					}
				}

				// Inserted at the front of the element list, ahead of boxes and ports.
				addElement(0,connectorDisplay);
			}
		}

		// Notes have no model object, so every saved note entry becomes an element and is marked
		// used.
		for (SNote noteAdmin : getAllSElements(SNote.class)) {
			NoteElement noteDisplay = new NoteElement();
			usedSElements.add(noteAdmin);
			noteDisplay.refreshDisplay(noteAdmin);
			addElement(noteDisplay);
		}

		// To manage deleted component prototype admin data
		List<SElement> unsusedObject = getAllSElements(SElement.class);
		unsusedObject.removeAll(usedSElements);
		addSElementsToRemove(unsusedObject);

		// Bounds are recomputed once after all elements are in place.
		invalidateBounds();
	}

	/**
	 * Builds the port elements of one component, places new ones on its edges, groups categorised
	 * ports into multiports and grows the component downward if new ports go past its bottom edge.
	 * The returned count equals the passed one plus one when this component has a saved port with
	 * a visible label.
	 */
	private int portsBuild(ComponentElement componentDisplay, ComponentPrototype componentPrototype, ComponentType type, int showPortNameComponentNumber, HashSet<SElement> usedSElements)
	{	
		//Variables used to store the initial position for the display of Provider or server Port 
		int x0 = (int)componentDisplay.getRectangle()[0];
		int y0 = (int)componentDisplay.getRectangle()[1];
		int x1 = (int)componentDisplay.getRectangle()[2];
		int yp = y0+20;
		int y1 = yp;
		int y2 = yp;

		// An invalid type gets no port elements, so connectors to this component's ports cannot be
		// resolved later.
		if (Utils.isValid(type)){

			// bool used to mesure if the port mast be display per default with name
			boolean firstPort = true;

			//Tab used to store the position of one Component Diagram Element
			float [] usedPortsCoordinates = new float[type.getPorts().size()*2];
			int portNumber = -1;

			//List used to the ports non used 
			List<PortElement> unlocatedPorts = new ArrayList<PortElement>();

			//List used to the ports shown in a multiport (those with a category)
			List<PortElement> groupedPorts = new ArrayList<PortElement>();

			// Display all PortElements
			for (PortPrototype currentPortPrototype : type.getPorts()) {

				// Add an Adapter to the Port prototype and all the Software Components
				// that can be affected by modifications.
				addAdapters(currentPortPrototype);

				// Find the SPort for this PortElement existing if it will be re used.
				PortElement portDisplay = new PortElement(componentDisplay, currentPortPrototype, componentPrototype);
				// The port joins the component's own list before any placement; that list is used
				// later for resizing and for rerouting the connectors of a selected component.
				componentDisplay.getPortElements().add(portDisplay);
				SPort portAdmin = getSElement(SPort.class, portDisplay);
				// A port is hidden whenever its component is.
				portDisplay.setVisible(componentDisplay.isVisible());

				// If this element existed
				if (portAdmin != null) {

					// Saved ports record their positions first so new ports can avoid them.
					portNumber++;
					portDisplay.refreshDisplay(portAdmin);
					usedPortsCoordinates[portNumber*2] = portDisplay.getPoints()[0];
					usedPortsCoordinates[portNumber*2+1] = portDisplay.getPoints()[1];

					//Only use to display or not the name of the port
					if (portShortNameVisibility == PortShortNameVisibilityModeEnum.ShowShortNames) {
						portDisplay.setLabelVisible(true);
					} else if (portShortNameVisibility == PortShortNameVisibilityModeEnum.HideShortNames) {
						portDisplay.setLabelVisible(false);
					}

					usedSElements.add(portAdmin);

					//Use to show the first PortPrototype
					if (firstPort && Boolean.valueOf(Utils.getProperty(portAdmin, "label.visible"))){

						showPortNameComponentNumber++;
						firstPort = false;
					}

				} 
				// Else if the port has not yet displayed or used
				else 
				{
					addElementToAdd(portDisplay);
					unlocatedPorts.add(portDisplay);

					//Only use to display or not the name of the port
					if (portShortNameVisibility == PortShortNameVisibilityModeEnum.None) {

						// Under None a new port shows its label when at least half the components,
						// rounded down, have been counted so far. Example: with 5 components the
						// threshold is 2, so the ports of the third component built show labels
						// once two earlier components counted.
						portDisplay.setLabelVisible(showPortNameComponentNumber >= model.getComponents().size()/2);

					} else if (portShortNameVisibility == PortShortNameVisibilityModeEnum.ShowShortNames) {

						portDisplay.setLabelVisible(true);

					} else if (portShortNameVisibility == PortShortNameVisibilityModeEnum.HideShortNames) {

						portDisplay.setLabelVisible(false);
					}
				}

				portDisplay.setComponentPrototypesContext(componentPrototypesContext);
				portDisplay.setSystem(system);
				if (mappedSignalsVisibility == MappedSignalsVisibilityModeEnum.ShowMappedSignals) {
					portDisplay.setMappedSignalsVisible(true);
				}

				// A port with a non-empty category is not added on its own; it is shown only
				// through the multiport of its category.
				if (currentPortPrototype.getCategory() != null && currentPortPrototype.getCategory().length() > 0) groupedPorts.add(portDisplay);
				else addElement(portDisplay);

			}

			// Provided client-server ports and required ports of other interface kinds go on the
			// left edge; provided ports of other interface kinds and required client-server ports
			// go on the right edge, each stacked 20 units apart.
			for (PortElement pelt : unlocatedPorts) { 

				//Index of the port prototype not located
				portNumber++;	

				//Initialise the calculated position
				float [] portDisplayPostion = null;

				// Logic insert the air gaps between the ports
				if(pelt.getModel() instanceof PPortPrototype) {

					PPortPrototype provided = (PPortPrototype)pelt.getModel();
					if(provided.getProvidedInterface() instanceof ClientServerInterface){

						//Calculate the not superposed coordinates
						portDisplayPostion = getNotOverCoordinates(x0, y2, usedPortsCoordinates, portNumber);
						y2 += 20;
					}
					else {

						//Calculate the not superposed coordinates
						portDisplayPostion = getNotOverCoordinates(x1, y1, usedPortsCoordinates, portNumber);
						y1 += 20;
					}
				}
				else {

					RPortPrototype required = (RPortPrototype)pelt.getModel();
					if(required.getRequiredInterface() instanceof ClientServerInterface){

						//Calculate the not superposed coordinates
						portDisplayPostion = getNotOverCoordinates(x1, y1, usedPortsCoordinates, portNumber);
						y1 += 20;
					}
					else {

						//Calculate the not superposed coordinates
						portDisplayPostion = getNotOverCoordinates(x0, y2, usedPortsCoordinates, portNumber);
						y2 += 20;
					}
				}

				//Add display elements' position to the new port display
				pelt.setPoints(portDisplayPostion);
			}

			//The ports of one category are shown as one multiport, placed first where its first port is
			Map<String, MultiPortElement> multiPorts = new LinkedHashMap<String, MultiPortElement>();
			for (PortElement pelt : groupedPorts) {
				MultiPortElement multiPort = multiPorts.get(pelt.getModel().getCategory());
				if (multiPort == null) {
					multiPort = new MultiPortElement(componentDisplay, pelt.getModel().getCategory());
					multiPort.setModel2(componentPrototype);
					// A new multiport gets a fresh saved entry at the position and visibility of
					// its first port; the loop below replaces it with a stored entry when one
					// exists.
					SMultiPort multiPortAdmin = multiPort.createEmptySElement();
					multiPortAdmin.setLocation(Utils.writePosition(pelt.getPoints()));
					multiPortAdmin.setVisible(pelt.isVisible());
					multiPort.refreshDisplay(multiPortAdmin);
					multiPorts.put(multiPort.getCategory(), multiPort);
				}
				// Every port of the category joins the multiport, the first one included.
				multiPort.addModel(pelt.getModel());
			}
			for (MultiPortElement multiPort : multiPorts.values()) {
				SMultiPort multiPortAdmin = getSElement(SMultiPort.class, multiPort);
				if (multiPortAdmin != null) {
					multiPort.refreshDisplay(multiPortAdmin);
					usedSElements.add(multiPortAdmin);
				}
				else addElementToAdd(multiPort);
				addElement(multiPort);
			}

			//Logic to resize component display if necessary
			if(unlocatedPorts.size()>0){

				//Look how is the max coordinates in y on the ports
				float max = yp;
				// max starts at the first port row and takes the largest y of any port slot.
				for(int i = 0; i<(usedPortsCoordinates.length)/2; i++){

					max = (float) Math.max(max, usedPortsCoordinates[i*2+1]);
				}

				// Example: a component with bottom edge 200 whose lowest new port lands at y 220
				// gets its bottom edge moved to 220.
				if (componentDisplay.getRectangle()[3] < max){
					//calculate the ports located at the bottom of the component.
					List<PortElement> affectedPorts = new ArrayList<PortElement>();
					// Ports lying on the old bottom edge, away from the left and right edge x
					// positions, are collected first so they can move down with the edge.
					for(PortElement port : componentDisplay.getPortElements())
					{ 
						if (port.getPoints()[1] == componentDisplay.getRectangle()[3] && port.getPoints()[0] != x0 && port.getPoints()[0] != x1)
						{
							affectedPorts.add(port);
						}
					}

					//Recalculate the Component display size.
					componentDisplay.getRectangle()[3] = max;
					addElementToUpdate(componentDisplay);

					//Recalculate the Port display size.
					for (PortElement port : affectedPorts){
						port.getPoints()[1] = max;
						addElementToUpdate(port);
					}
					return showPortNameComponentNumber;
				}
				else return showPortNameComponentNumber; 
			}
			else return showPortNameComponentNumber;
		}
		else return showPortNameComponentNumber; 
	}

	/**
	 * Finds a free spot on a vertical edge: writes x into the port's slot, then adds 10 to y
	 * whenever an earlier slot lies within 2 units in both x and y, resetting the scan index.
	 * Example: x 100, y 120 with an earlier port at (100,120) gives (100,130).
	 */
	private float[] getNotOverCoordinates(int x, int y, float[] usedCoordinates, int eltNumber)
	{
		usedCoordinates[eltNumber*2] = x;
		int delta =0;

		for (int i=0; i<eltNumber; i++){
			if (Math.abs(x - usedCoordinates[i*2]) < 2f && Math.abs(y+delta - usedCoordinates[i*2+1]) < 2f){
				delta = delta + 10;

				//Reset parse to iterate all the used port to be sure, the new geometry
				//is not on the close to another one.
				i=0;
			}
		}
		// The chosen y is recorded so later ports avoid this one too.
		usedCoordinates[eltNumber*2+1] = y+delta;
		return new float[]{x,y+delta};
	}


	/**
	 * Moves each new in/out element down in steps of 20 until its centre no longer falls inside
	 * another visible in/out element; the y is written straight into the element's point array.
	 */
	protected void repositeNewElements(List<Element> elements) {

		for (Element newel : elements) {
			if (newel instanceof InOutElement) {
				if (isOverlapedElement(newel, ((InOutElement) newel).getRectangle(), InOutElement.class))
				{
					float y = ((InOutElement) newel).getPoints()[1];
					do {
						y = y+20;
						((InOutElement) newel).getPoints()[1] = y;
					}
					while(isOverlapedElement(newel, ((InOutElement) newel).getRectangle(), InOutElement.class));
				}
			}
		}
	}

	/**
	 * True when the centre of the given rectangle lies inside, edges included, the rectangle of
	 * any other visible element of the given type. Example: rectangle {100,100,120,110} has centre
	 * (110,105).
	 */
	boolean isOverlapedElement(Element element, float [] rectangle, Class<? extends BoxElement> type) {

		float[] centrePoint = new float[] { (float) rectangle[0] + (rectangle[2] - rectangle[0])/2f,  (float) rectangle[1] + (rectangle[3] - rectangle[1])/2f};
		boolean result = false;

		for (Element el : getElements()) {
			if (type.isInstance(el) && el != element&& ((ABElement<?>) el).isVisible())
			{
				float [] rect = ((BoxElement) el).getRectangle();

				if (	centrePoint [0] >=rect [0]&& centrePoint [0] <=rect[2] && centrePoint [1] >=rect[1] &&centrePoint [1] <=rect[3])
				{
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * For each endpoint flagged for update, re-adjusts the matching end of every connector
	 * attached there and then clears the flag, so a second call does nothing until the flag is set
	 * again.
	 */
	public void updateOtherConnections(ConnectorElement element){

		// This temporary list is used because some connections can be updated multiple time.
		List<ABElement<?>> updateConnections = new ArrayList<ABElement<?>>();

		// Adjust source point and target extremity of other connector.
		ConnectorPointElement sourcePoint = element.getSourcePoint();
		ConnectorPointElement targetPoint = element.getTargetPoint();

		boolean start=true;
		// Source extremity update other connector
		if(sourcePoint.isUpdateConnection())
		{
			for(ConnectorElement con : sourcePoint.getConnectionsElements()){

				start =true;
				// The end to adjust is the start of the polyline unless this point is that
				// connector's target.
				if(sourcePoint.equals(con.getTargetPoint())){
					start = false;
				}

				con.setPolyline(Manhattan.adjustOneEnd(con.getPolyline(),
						sourcePoint.getConnectionPoint(con),
						sourcePoint.getRectangle(), 15L, start, impactedRect)); 
				// The connector passed in is left out of the update list; in build it is already
				// queued for adding.
				if (!con.equals(element)){
					updateConnections.add(con);
				}
			}
			sourcePoint.setUpdateConnection(false);
		}

		// Target extremity update other connector
		if(targetPoint.isUpdateConnection())
		{
			for(ConnectorElement con : targetPoint.getConnectionsElements()){

				start =true;
				if(targetPoint.equals(con.getTargetPoint())){
					start = false;
				}

				con.setPolyline(Manhattan.adjustOneEnd(con.getPolyline(),
						targetPoint.getConnectionPoint(con),
						targetPoint.getRectangle(), 15L, start, impactedRect)); 
				if (!con.equals(element)){
					updateConnections.add(con);
				}
			}
			targetPoint.setUpdateConnection(false);
		}

		addElementsToUpdate(updateConnections);
	}

	/**
	 * Resolves the display elements at both ends of a connector, registers the connector in each
	 * endpoint's connection list and sets its ends; returns false, registering nothing, when
	 * either box cannot be found.
	 */
	public boolean updateSourceAndTargetElements(ConnectorElement element){
		ConnectorPrototype connector = element.getModel();
		ConnectorPointElement sourcePoint=null;
		BoxElement sourceBox=null;
		ConnectorPointElement targetPoint=null;
		BoxElement targetBox=null;

		// For an assembly connector the provider port is the source and the requester port the
		// target; both boxes are the component elements found through the ports' second model, the
		// component prototype.
		if (connector instanceof AssemblyConnectorPrototype) {
			AssemblyConnectorPrototype link = (AssemblyConnectorPrototype) connector;

			if (link.getProvider() != null && link.getRequester() != null) {

				PPortPrototype pPortPrototype = link.getProvider().getPPortPrototype();
				ComponentPrototype sourceComponent = link.getProvider().getComponentPrototype();

				RPortPrototype rPortPrototype = link.getRequester().getRPortPrototype();
				ComponentPrototype targetComponent = link.getRequester().getComponentPrototype();

				if (Utils.isValid(pPortPrototype) && Utils.isValid(rPortPrototype) 
						&& Utils.isValid(sourceComponent) && Utils.isValid(targetComponent)) {

					sourcePoint = findPortElement(pPortPrototype, sourceComponent);
					if (sourcePoint != null && sourcePoint.getModel2() != null) {
						sourceBox = (BoxElement) findElement(ComponentElement.class,	sourcePoint.getModel2());
					}
					targetPoint = findPortElement(rPortPrototype, targetComponent);
					if (targetPoint != null && targetPoint.getModel2() != null) {
						targetBox = (BoxElement) findElement(ComponentElement.class, targetPoint.getModel2());
					}
				}
			}
		}
		else if (connector instanceof DelegationConnectorPrototype) {
			DelegationConnectorPrototype link = (DelegationConnectorPrototype) connector;

			if (link.getInnerPort() != null && link.getOuterPort() != null) {

				PortPrototype innerPort = link.getInnerPort().getPortPrototype();
				ComponentPrototype innerComponent = link.getInnerPort().getComponentPrototype();
				PortPrototype outerPort = link.getOuterPort();

				if (Utils.isValid(innerPort) && 
						Utils.isValid(innerComponent) && 
						Utils.isValid(outerPort)) 
				{
					sourcePoint = findPortElement(link.getInnerPort().getPortPrototype(), 
							link.getInnerPort().getComponentPrototype());

					if (sourcePoint != null && sourcePoint.getModel2() != null) {
						sourceBox = (BoxElement) findElement(ComponentElement.class,	sourcePoint.getModel2());
					}

					targetPoint = (ConnectorPointElement)findElement(InOutElement.class, link.getOuterPort(), model);
					if (targetPoint != null) {
						targetBox = (BoxElement)targetPoint;
					}
				}
			}
		}

		if (sourceBox == null || targetBox == null) {
			return false;
		}

		element.setSourceBox(sourceBox);
		element.setSourcePoint(sourcePoint);
		sourcePoint.getConnectionsElements().add(element);

		element.setTargetBox(targetBox);
		element.setTargetPoint(targetPoint);
		targetPoint.getConnectionsElements().add(element);

		if (sourceBox != null && targetBox != null){
			return true;
		}
		else return false;
	}

	/** The element a connector of the port of the component prototype ends at: the port, else the multiport that groups it. */
	public ConnectorPointElement findPortElement(PortPrototype port, ComponentPrototype componentPrototype) {
		PortElement portElement = findElement(PortElement.class, port, componentPrototype);
		if (portElement != null) {
			return portElement;
		}
		for (Element element : getElements()) {
			if (element instanceof MultiPortElement && element.getModel2() == componentPrototype && ((MultiPortElement) element).getModel().contains(port)) {
				return (MultiPortElement) element;
			}
		}
		return null;
	}

	/**
	 * Attaches this diagram's adapter once; the identity test keeps repeated builds from adding it
	 * again, and a null object is ignored.
	 */
	private void addAdapters(EObject eoject){

		boolean find = false;
		if (eoject != null) {
			for (Adapter adapter : eoject.eAdapters()) {
				if (adapter == getAdapter()) {
					find = true;
					break;
				}
			}

			if (!find) {
				eoject.eAdapters().add(getAdapter());
			}
		}
	}

	/**
	 * Removes entries identical to the adapter field from the object's adapter list.
	 */
	protected void removeAdapter (EObject eobject){

		for (int i=0; i<eobject.eAdapters().size();i ++)
		{
			if (eobject.eAdapters().get(i) == adapter)
			{
				eobject.eAdapters().remove(i);
			}
		}
	}

	/**
	 * Removes CompositionType diagram adapter
	 */
	public void removeAllAdapters(){

		//remove Composition adapter
		if (model != null) {
			removeAdapter(model);

			ARPackage arPackage = model.getARPackage();
			while(arPackage != null)
			{
				removeAdapter(arPackage);
				arPackage = arPackage.getARPackage(); 
			}
		}

		//remove component adapters
		for (ComponentPrototype cp : model.getComponents()){
			removeAdapter(cp);
			
			if (cp.getType() != null) {
				removeAdapter(cp.getType());
				
				for(PortPrototype pp: cp.getType().getPorts()) {
					removeAdapter(pp);
				}
			}
		}

		//remove InOutElements adapters
		for (PortPrototype pp : model.getPorts()){
			removeAdapter(pp);
		}
		//remove connector adapters
		for (ConnectorPrototype con : model.getConnectors())	{
			removeAdapter(con);
		}
	}

	/**
	 * Lazily creates the single DiagramAdapter bound to this diagram.
	 */
	private Adapter getAdapter()
	{
		if (adapter == null)
		{
			adapter = new DiagramAdapter(this); 
		}
		return adapter;
	}

	/**
	 * Default x is 100 for required ports and 500 for others. If a delegation connector links this
	 * composition port to an inner port element already built, the port is placed 50 units outward
	 * from it at the same height. Example: inner port at (250,140) and a required outer port gives
	 * (200,140); a provided one gives (300,140).
	 */
	private float[] initialisePosition(PortPrototype pp, int y1) {

		EList<ConnectorPrototype> connectors = model.getConnectors();

		// Put the port Display on the left or the right
		int i = 1;
		float [] pos;
		if (pp instanceof RPortPrototype){
			i=-1;
			pos = new float[] {100f, y1};
		}
		else {			
			i=1;
			pos = new float[] {500f, y1};
		}

		for (ConnectorPrototype connectorPrototype : connectors){

			// Look if the port prototype has a connector 
			if (connectorPrototype instanceof DelegationConnectorPrototype){

				DelegationConnectorPrototype delegationConnectorPrototype = (DelegationConnectorPrototype)connectorPrototype;

				// Look if the port is connected
				if (delegationConnectorPrototype.getOuterPort() != null && delegationConnectorPrototype.getOuterPort().equals(pp)){
					PortElement findElement = (PortElement)findElement(PortElement.class, delegationConnectorPrototype.getInnerPort().getPortPrototype(), delegationConnectorPrototype.getInnerPort().getComponentPrototype());

					if (findElement != null ){
						float [] points = findElement.getPoints();
						return new float[] {points[0] + i*50, points[1]};
					}
				}
			}
		}
		return pos;
	}

	/**
	 * Lays new components five per row, 150 units apart across and 200 down, each box 100 by 100.
	 * Example: i 7 gives column 2, row 1, so {400,300,500,400}.
	 */
	private float[] algorithmHorizontalStacking(int i)
	{
		int maxOnLine = 5;
		int xfactor = i%maxOnLine;
		int yfactor = i/maxOnLine;

		return new float[] { 100+xfactor*(150), 100+yfactor*(200), 200+xfactor*(150), 100+yfactor*(200)+100};
	}

	@Override
	public CompositionType getModel() {
		return model;
	}

	/**
	 * When a box is dragged, other selected boxes, connectors, ports and multiports move with it.
	 */
	@Override
	protected boolean canMoveElementWith(Element anElement, Element clickedElement, EditingContext context) {
		if(clickedElement instanceof BoxElement)
		{
			if (anElement instanceof BoxElement || anElement instanceof ConnectorElement || anElement instanceof PortElement || anElement instanceof MultiPortElement)
				return true;
		}
		return super.canMoveElementWith(anElement, clickedElement, context);
	}

	/**
	 * Connector handles are not dragged along with other handles.
	 */
	@Override
	protected boolean canMoveHandleWith(Handle handle, Handle clickedHandle, EditingContext context) {
		if(handle.getElement() instanceof ConnectorElement)
		{
			return false;
		}
		return super.canMoveHandleWith(handle, clickedHandle, context);
	}

	/**
	 * Builds the context menu; creation, parent, note and display-wide actions appear only with an
	 * empty selection, while fit-to-selection needs a selection and a
	 * CompositionDiagramController.
	 */
	@Override
	public List<Action> getActions(final EditingContext context) {
		List<Action> actions = super.getActions(context);

		Action openParentDiagram = new Action.Stub("Open Parent Diagram", null, 8) {
			@Override
			public int getVisibility() {
				return context.getSelectedElements().isEmpty() ? 1 : 4;
			}

			@Override
			public void run() {
				// Parents are the compositions, found through ARPackageUtil.getAllElements, that
				// hold a prototype typed by this composition; the set keeps a parent with several
				// such prototypes once.
				Set<CompositionType> possibleCompositions = new HashSet<CompositionType>();
				for (CompositionType currentComposition : ARPackageUtil.getAllElements(model, CompositionType.class)) {
					for (ComponentPrototype prototype : currentComposition.getComponents()) {
						if (prototype.getType() == model) {
							possibleCompositions.add(currentComposition);
						}
					}
				}
				CompositionType toOpen = null;
				if (possibleCompositions.isEmpty()) {
					return;
				}
				// One parent opens directly; several are offered in a dialog listing short name
				// and qualified name, with the first preselected, and only a dialog result of 0
				// opens one.
				if (possibleCompositions.size() == 1)
				{
					toOpen = possibleCompositions.iterator().next();
				}
				else
				{
					ListField<CompositionType> compositionToOpenField = new ListField<CompositionType>("Open", new ArrayList<CompositionType>(possibleCompositions)) {

						@Override
						public String getText(CompositionType element) {
							return new StringBuilder(String.valueOf(element.getShortName())).append(" [").append(IdentifiableUtil30.getFullyQualifiedName(element)).append("]").toString(); 
						}
					};

					compositionToOpenField.setSelection(possibleCompositions.iterator().next());
					
					CustomDialog dialog = new CustomDialog(context.getControl().getShell(), "Autosar Builder", "Choose parent to open", "", new IField[]{compositionToOpenField});	
					if (dialog.open() == 0) {
						toOpen = (CompositionType) compositionToOpenField.getSelection();
					}
				}				
				// Nothing opens when the dialog gives no choice or the choice is the composition
				// already shown.
				if (toOpen == null || toOpen == context.getDiagram().getModel()) {
					return;
				}
				
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				ABDiagramEditorInput<CompositionType> input = new ABDiagramEditorInput<CompositionType>(toOpen, toOpen.getShortName(), new StringBuilder ("Composition Diagram on ").append(toOpen.getShortName()).toString());
				// The active part's undo context is passed along with the editor input.
				input.undoContext = (IUndoContext) page.getActivePart().getAdapter(IUndoContext.class);
				try {
					page.openEditor(input, CompositionEditor.EDITOR_ID);
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		};

		// Each creation action adds a prototype to this composition in the composition's package
		// through ComponentPrototype_ExtendedApi; the diagram itself is not changed here.
		Action createAtomicComponent = new Action.Stub("Create Application Software Component Prototype", null, 3) {
			@Override
			public void run() {
				ComponentPrototype_ExtendedApi.createApplicationSoftwareComponentPrototype(getModel(), getModel().getARPackage());
			}
		};
		Action createCompositeComponent = new Action.Stub("Create Composite Software Component Prototype", null, 3) {
			@Override
			public void run() {
				ComponentPrototype_ExtendedApi.createCompositeSoftwareComponentPrototype(getModel(), getModel().getARPackage());
			}
		};
		Action createSensorComponent = new Action.Stub("Create Sensor Actuator Software Component Prototype", null, 3) {
			@Override
			public void run() {
				ComponentPrototype_ExtendedApi.createSensorActuatorSoftwareComponentPrototype(getModel(), getModel().getARPackage());
			}
		};

		Action createServiceComponent = new Action.Stub("Create Service Component Prototype", null, 3) {
			@Override
			public void run() {
				ComponentPrototype_ExtendedApi.createServiceComponentPrototype(getModel(), getModel().getARPackage());
			}
		};

		Action createComplexComponent = new Action.Stub("Create Complex Device Driver Component Prototype", null, 3) {
			@Override
			public void run() {
				ComponentPrototype_ExtendedApi.createComplexDeviceDriverComponentPrototype(getModel(), getModel().getARPackage());
			}
		};
		Action createECUComponent = new Action.Stub("Create Ecu Abstraction Component Prototype", null, 3) {
			@Override
			public void run() {
				ComponentPrototype_ExtendedApi.createEcuAbstractionComponentPrototype(getModel(), getModel().getARPackage());
			}
		};
		Action createCalibrationComponent = new Action.Stub("Create Calibration Component Prototype", null, 3) {
			@Override
			public void run() {
				ComponentPrototype_ExtendedApi.createCalprmComponentPrototype(getModel(), getModel().getARPackage());
			}
		};


		// Submenu entries: run does nothing and getActions supplies the child action.
		Action createProvidedPort = new Action.Stub("Provided Port", null, 67) {

			@Override
			public List<Action> getActions() {

				ArrayList<Action>  actions = new ArrayList<Action>();
				Action action = new Action.Stub("Create Provided Port Prototype", null, 3) {
					public void run() {
						PPortPrototype_ExtendedApi.createSeveralPPortPrototypes(getModel());
					}
				};
				actions.add(action);
				return actions;
			}

			@Override
			public void run() {
			}
		};

		Action createRequieredPort = new Action.Stub("Required Port", null, 67) {

			@Override
			public List<Action> getActions() {

				ArrayList<Action>  actions = new ArrayList<Action>();

				Action action = new Action.Stub("Create Required Port Prototype", null, 3) {
					public void run() {
						RPortPrototype_ExtendedApi.createSeveralRPortPrototypes(getModel());
					}
				};
				actions.add(action);
				return actions;
			}

			@Override
			public void run() {
			}
		};

		Action createAssemblyConnection = new Action.Stub("Assembly Connections", null, 67) {

			@Override
			public List<Action> getActions() {

				ArrayList<Action>  actions = new ArrayList<Action>();
				Action action = new Action.Stub("Assembly Connections Creation Wizard", null, 3) {
					public void run() {
						new CompositionTypeAssemblyConnectionsCategory().assemblyConnectionsCreationWizard(getModel());
					}
				};
				actions.add(action);
				return actions;
			}

			@Override
			public void run() {
			}
		};

		Action createDelegationConnection = new Action.Stub("Delegation Connections", null, 67) {

			@Override
			public List<Action> getActions() {

				ArrayList<Action>  actions = new ArrayList<Action>();
				Action action = new Action.Stub("Delegation Connections Creation Wizard", null, 3) {
					public void run() {
						new CompositionTypeDelegationConnectionsCategory().delegationConnectionsCreationWizard(getModel());
					}
				};
				actions.add(action);
				action = new Action.Stub("Delegation Connections Creation Wizard From Free Required Ports", null, 3) {
					public void run() {
						new CompositionTypeDelegationConnectionsCategory().delegationConnectionsCreationWizardFromFreeRequiredPorts(getModel());
					}
				};
				actions.add(action);
				action = new Action.Stub("Delegation Connections Creation Wizard From Free Provided Ports", null, 3) {
					public void run() {
						new CompositionTypeDelegationConnectionsCategory().delegationConnectionsCreationWizardFromFreeProvidedPorts(getModel());
					}
				};
				actions.add(action);
				return actions;
			}

			@Override
			public void run() {
			}
		};

		if (context.getSelectedElements().isEmpty()) {


			actions.add(openParentDiagram);


			actions.add(createAtomicComponent);
			actions.add(createCompositeComponent);
			actions.add(createSensorComponent);
			actions.add(createServiceComponent);
			actions.add(createComplexComponent);
			actions.add(createECUComponent);
			actions.add(createCalibrationComponent);

			actions.add(new Action.Stub(131));

			actions.add(createProvidedPort);
			actions.add(createRequieredPort);
			actions.add(createAssemblyConnection);
			actions.add(createDelegationConnection);

			actions.add(new Action.Stub(131));
		}

		// Fit to selection is taken from the controller only when the context is one and something
		// is selected.
		if (context instanceof CompositionDiagramController && !context.getSelectedElements().isEmpty()) {
			CompositionDiagramController autosarDiagramController = (CompositionDiagramController)context;
			actions.add(autosarDiagramController.getFitToSelectionAction());
		}

		if (context.getSelectedElements().isEmpty())
		{
			actions.addAll(getCreateNewNoteAction(context));
		}

		// Shown with code 1 while any element is hidden, otherwise with code 4.
		Action showAll = new Action.Stub("Show All", null, 3) {
			@Override
			public void run() {
				showAll();
			}

			public int getVisibility() {
				if (hasHiddenElement())return 1;

				return 4;
			}			

		};
		actions.add(showAll);

		// The label reads "Re route all connections" with no selection, otherwise "selected
		// connection" or "selected connections" for more than one.
		Action rerouteAction = new Action.Stub("Re route connection", null, 7) {

			@Override
			public String getLabel() {

				StringBuilder label = new StringBuilder();
				label.append("Re route ");

				if(context.getSelectedElements().isEmpty())label.append("all connections");
				else {

					label.append("selected connection");

					if (context.getSelectedElements().size()>1)label.append("s");
				}

				return label.toString();
			}

			@Override
			public Image getImage() {
				return context.getResources().getImage("/icons/full/etool16/reroute.gif");
			}

			@Override
			public void run() {



				// With no selection every visible connector whose target is not split is rerouted;
				// otherwise selected connectors, the connectors of every port of selected
				// components, of selected ports and of selected in/out elements, with the same
				// filter.
				if(context.getSelectedElements().isEmpty()){

					for(Element element : context.getDiagram().getElements()){
						if(element instanceof ConnectorElement){
							ConnectorElement connectorElement = (ConnectorElement)element;
							if (!connectorElement.isTargetSplit() && connectorElement.isVisible())connectorElement.routeConnection(context);
						}
					}
				}
				else {

					for(Element element : context.getSelectedElements()){
						if (element instanceof ConnectorElement){
							ConnectorElement connectorElement = (ConnectorElement)element;
							if (!connectorElement.isTargetSplit() && connectorElement.isVisible())connectorElement.routeConnection(context);
						}
						else
							if (element instanceof ComponentElement)
							{
								ComponentElement component =  (ComponentElement)element;

								for(PortElement port : component.getPortElements()){

									for(ConnectorElement con : port.getConnectionsElements()){
										if (!con.isTargetSplit() && con.isVisible())con.routeConnection(context);
									}
								}
							}

						if (element instanceof PortElement)
						{
							PortElement port =  (PortElement)element;

							for(ConnectorElement con : port.getConnectionsElements()){
								if (!con.isTargetSplit() && con.isVisible())con.routeConnection(context);
							}
						} 
						else
							if (element instanceof InOutElement)
							{
								InOutElement inout =  (InOutElement)element;

								for(ConnectorElement con : inout.getConnectionsElements()){
									if (!con.isTargetSplit() && con.isVisible())con.routeConnection(context);
								}

							}
					}
				}
			}

			// Returns 4 only when every selected element is a note; an empty or mixed selection
			// returns 1.
			@Override
			public int getVisibility() {
				if(context.getSelectedElements().size()==0){
					return 1;
				}

				boolean hide = true;
				for(Element ele : context.getSelectedElements()){
					if(!(ele instanceof NoteElement))  {
						hide = false;
						break;
					}
				}
				if (hide){
					return 4;
				}

				return 1;
			}
		};
		actions.add(rerouteAction);

		Action selectInBrowserView = new Action.Stub("Select in Software View", null, 3) {

			// Returns 1 for an empty or single selection, 3 for several elements, and 4 when all
			// selected elements are notes.
			@Override	
			public int getVisibility() {
				if(context.getSelectedElements().size()==0){
					return 1;
				}

				boolean hide = true;
				for(Element ele : context.getSelectedElements()){
					if(!(ele instanceof NoteElement))  {
						hide = false;
						break;
					}
				}
				if (hide){
					return 4;
				}

				if(context.getSelectedElements().size()==1) {
					return 1;
				}
				return 3;
			}

			public void run() { 

				String idAatSoftwareExplorer = "com.calveria.ab.aat.project.ui.software.logical";
				ArrayList<EObject> arrayList = new ArrayList<EObject>();

				// Only the first selected element's model is shown; with nothing selected the
				// composition itself is.
				if (!context.getSelectedElements().isEmpty())
				{
					Element element = context.getSelectedElements().get(0);
					arrayList.add((EObject) element.getModel());
				}
				else
				{
					arrayList.add(model);
				}
					
				ExtendedPlatformUI.showObjectsInView(arrayList, idAatSoftwareExplorer);
			}
		};
		actions.add(selectInBrowserView);

		// Shows the label of every port element; visibility is 1 while any port label is hidden,
		// otherwise 3.
		Action showAllPortNames = new Action.Stub("Show all Component Port's name", null, 3) {
			@Override
			public void run() {
				
				for (Element element : getElements()) {
					if (element instanceof PortElement) 
					{
						PortElement portElement = (PortElement)element;
						
						if (!portElement.isLabelVisible()) {
							portElement.setLabelVisible(true);
							addElementToUpdate(portElement);
						}
					}
				}
				// Bounds are recomputed after the labels change.
				invalidateBounds();
			}
			
			@Override
			public int getVisibility() {
				for (Element element : getElements()) {
					if (element instanceof PortElement) 
					{
						PortElement portElement = (PortElement)element;
						if (!portElement.isLabelVisible()) return 1;
					}
				}
				return 3;
			}
		};

		// Mirror of the show action: hides every visible port label, visibility 1 while any label
		// is visible.
		Action hideAllPortNames = new Action.Stub("Hide all Component Port's name", null, 3) {
			@Override
			public void run() {
				
				for (Element element : getElements()) {
					if (element instanceof PortElement) 
					{
						PortElement portElement = (PortElement)element;
						
						if (portElement.isLabelVisible()) {
							portElement.setLabelVisible(false);
							addElementToUpdate(portElement);
						}
					}
				}
				invalidateBounds();
			}
			
			@Override
			public int getVisibility() {
				for (Element element : getElements()) {
					if (element instanceof PortElement) 
					{
						PortElement portElement = (PortElement)element;
						if (portElement.isLabelVisible()) return 1;
					}
				}
				return 3;
			}
		};
		
		// Shows each hidden in/out element and its connectors, but a connector only when its
		// source point is visible, so connectors to hidden component ports stay hidden.
		Action showAllDelegations = new Action.Stub("Show all Delegation Connections and ports", null, 3) {
			@Override
			public void run() {
				
				for (Element element : getElements()) {
					if (element instanceof InOutElement) 
					{
						InOutElement inOutElement = (InOutElement)element;
						
						if (!inOutElement.isVisible()) {
							inOutElement.setVisible(true);
							addElementToUpdate(inOutElement);
							
							for (ConnectorElement ce : inOutElement.getConnectionsElements()) {
								if (ce.getSourcePoint().isVisible()){
									ce.setVisible(true);
									addElementToUpdate(ce);
								}
							}
						}
					}
				}
			}
			
			@Override
			public int getVisibility() {
				for (Element element : getElements()) {
					if (element instanceof InOutElement) 
					{
						InOutElement inOutElement = (InOutElement)element;
						if (!inOutElement.isVisible()) return 1;
					}
				}
				return 3;
			}
		};
		
		// Hides each visible in/out element and all its connectors, and removes them from the
		// selection so no hidden element stays selected.
		Action hideAllDelegations = new Action.Stub("Hide all Delegation Connections and ports", null, 3) {
			@Override
			public void run() {
				
				for (Element element : getElements()) {
					if (element instanceof InOutElement) 
					{
						final InOutElement inOutElement = (InOutElement)element;
						
						if (inOutElement.isVisible()) {
							inOutElement.setVisible(false);
							addElementToUpdate(inOutElement);

							context.getSelectedElements().remove(element);

							for (ConnectorElement ce : inOutElement.getConnectionsElements()) {
								
								ce.setVisible(false);
								addElementToUpdate(ce);
								context.getSelectedElements().remove(ce);
							}
						}
					}
				}
			}
			
			@Override
			public int getVisibility() {
				for (Element element : getElements()) {
					if (element instanceof InOutElement) 
					{
						InOutElement inOutElement = (InOutElement)element;
						if (inOutElement.isVisible()) return 1;
					}
				}
				return 3;
			}
		};
		
		// Splits each merged in/out element and drops it from the selection; visibility is 1 while
		// any is still merged.
		Action splitAllDelegations = new Action.Stub("Split all Delegation ports", null, 3) {
			@Override
			public void run() {
				
				for (Element element : getElements()) {
					if (element instanceof InOutElement) 
					{
						InOutElement inOutElement = (InOutElement)element;
						
						if (!inOutElement.isSplit()) {
							inOutElement.setSplit(true);
							addElementToUpdate(inOutElement);

							context.getSelectedElements().remove(element);
						}
					}
				}
			
			}
			
			@Override
			public int getVisibility() {
				for (Element element : getElements()) {
					if (element instanceof InOutElement) 
					{
						InOutElement inOutElement = (InOutElement)element;
						if (!inOutElement.isSplit()) return 1;
					}
				}
				return 3;
			}
		};

		// Merges each split in/out element; visibility is 1 while any is still split.
		Action mergeAllDelegations = new Action.Stub("Merge all Delegation ports", null, 3) {
			@Override
			public void run() {
				
				for (Element element : getElements()) {
					if (element instanceof InOutElement) 
					{
						InOutElement inOutElement = (InOutElement)element;
						
						if (inOutElement.isSplit()) {
							inOutElement.setSplit(false);
							addElementToUpdate(inOutElement);
						}
					}
				}
			}
			
			@Override
			public int getVisibility() {
				for (Element element : getElements()) {
					if (element instanceof InOutElement) 
					{
						InOutElement inOutElement = (InOutElement)element;
						if (inOutElement.isSplit()) return 1;
					}
				}
				return 3;
			}
		};


		if (context.getSelectedElements().isEmpty())
		{
			actions.add(new Action.Stub(131));
			actions.add(showAllPortNames);
			actions.add(hideAllPortNames);
			actions.add(new Action.Stub(131));
			actions.add(showAllDelegations);
			actions.add(hideAllDelegations);
			actions.add(splitAllDelegations);
			actions.add(mergeAllDelegations);

		}

		addExportAndPrintingActions(actions, context);

		// Clipboard and delete actions are added only when the context has an embedding editor.
		if (context.getEmbeddingEditor() != null) {
			actions.add(new Action.Stub(131));
			actions.add(getDiagramCutAction(context));
			actions.add(getDiagramCopyAction(context));
			actions.add(getDiagramPasteAction(context));
			actions.add(getDeleteAction(context));
		}


		// Returns 1 when a selected element supports hiding or property changes, otherwise 4.
		Action sep_temp2 = new Action.Stub("Sep2", null, 131) {
			@Override
			public int getVisibility() {
				if (hasSelectedElementSupportHide(context.getSelectedElements())
						|| hasSelectedElementSupportChangeProperties(context.getSelectedElements()))
					return 1;
				else
					return 4;
			}
		};
		actions.add(sep_temp2);
		actions.add(getFormatPropertiesAction(context));
		actions.add(getResetPropertiesAction(context));
		actions.add(getHideAction(context));

		return actions;
	}

	//copy/past

	public Action getDiagramCopyAction(EditingContext context) {		
		// Created once and cached, so the context captured on the first call is the one every
		// later visibility check reads.
		if (copyActionHandler == null){
			final CopyAction copy = getCustomizedCopyAction();
			copyActionHandler = new Action.Stub(WorkbenchMessages.Workbench_copy){

				@Override
				public void run() {
					copy.run();
				}

				@Override
				public int getVisibility() 
				{
					// Copy is offered when the copy action accepts the selection and no connector
					// is selected; the enabled state of the copy action is kept in step.
					boolean visibility = copy.updateSelection(getStructuredSelection(context
							.getSelectedElements()));

					for (int i=0; i< context.getSelectedElements().size();i++){

						if (context.getSelectedElements().get(i) instanceof ConnectorElement) {
							visibility = false;
							break;
						}
					}
					copy.setEnabled(visibility);
					if (visibility)
					{
						return 1;
					}
					return 3;
				}

				@Override
				public int getExecutionModel() {
					return 0;
				}

				@Override
				public Image getImage() {
					// A new image is created from the descriptor on each call.
					return copy.getImageDescriptor().createImage();
				}
			};
		}
		return copyActionHandler;
	}
	
	public Action getDiagramCutAction(EditingContext context) {		
		// Same caching and connector rule as copy, applied to cut.
		if (cutActionHandler == null){
			final CutAction cut = getCustomizedCutAction();
			cutActionHandler = new Action.Stub(WorkbenchMessages.Workbench_cut){

				@Override
				public void run() {
					cut.run();
				}

				@Override
				public int getVisibility() 
				{
					boolean visibility = cut.updateSelection(getStructuredSelection(context
							.getSelectedElements()));

					for (int i=0; i< context.getSelectedElements().size();i++){

						if (context.getSelectedElements().get(i) instanceof ConnectorElement) {
							visibility = false;
							break;
						}
					}

					cut.setEnabled(visibility);
					if (visibility)
					{
						return 1;
					}
					return 3;
				}

				@Override
				public int getExecutionModel() {
					return 0;
				}

				@Override
				public Image getImage() {
					return cut.getImageDescriptor().createImage();
				}
			};
		}
		return cutActionHandler;
	}

	//end copy/past

	protected void showAll() {

		for (Element element : getElements()) {
			if (element instanceof ABElement) {
				ABElement<?> abElement = (ABElement<?>) element;
				if(!abElement.isVisible())
				{
					abElement.setVisible(true);
					addElementToUpdate(abElement);

				}
			}
		}
	}

	/**
	 * True as soon as one diagram element is hidden.
	 */
	protected boolean hasHiddenElement() {
		boolean has = false;
		for (Element element : getElements()) {
			if (element instanceof ABElement) {
				if(!((ABElement<?>) element).isVisible())
				{
					has = true;
					break;
				}
			}
		}
		return has;
	}

	/**
	 * Create a ComponentPrototype that references a given ComponentType.
	 * Note that the ComponentPrototype isn't added to the model yet.
	 */
	public ComponentPrototype createComponentPrototype(ComponentType componentType) {
		ComponentPrototype createComponentPrototype = Autosar3xFactory.eINSTANCE.createComponentPrototype();
		createComponentPrototype.setType(componentType);

		// Compute a unique SHORT-NAME for the ComponentPrototype.
		String currentName = "";
		boolean alreadyExist = false;
		// The type's short name is tried first, then the name with 0, 1, 2 appended. Example: type
		// Engine with Engine and Engine0 already present gives Engine1.
		currentName = componentType.getShortName();
		for (ComponentPrototype oneComponent : getModel().getComponents()) {
			if (currentName.equals(oneComponent.getShortName())) {
				alreadyExist = true;
				break;
			}
		}

		//If it exist already, found an other name
		if(alreadyExist)
		{
			int intSuffix = 0;
			do {
				// Search if the name is not already used by an other ComponentPrototype
				alreadyExist = false;

				currentName =componentType.getShortName() + intSuffix; 
				for (ComponentPrototype oneComponent : getModel().getComponents()) {
					if (currentName.equals(oneComponent.getShortName())) {
						alreadyExist = true;
						break;
					}
				}
				intSuffix ++;
			}while(alreadyExist);
		}

		// Set short-name of the ComponentPrototype
		createComponentPrototype.setShortName(currentName);
		// Set parent Composition
		createComponentPrototype.setCompositionType(model);

		return createComponentPrototype;
	}

	/**
	 * Each value is followed by a space, so {1.0, 2.5} gives "1.0 2.5 " and an empty array gives
	 * an empty string.
	 */
	public static String convertFloatToString(float [] values)
	{
		StringBuffer sb = new StringBuffer();

		for (float value: values){
			sb.append(value);
			sb.append(" ");
		}
		return sb.toString();
	}

	/**
	 * With a mapping cache set, moves are ignored.
	 */
	@Override
	public void move(int step, EditingContext context) {
		if (mappingCache == null) {
			super.move(step, context);
		}
	}

	/**
	 * Dropping a component type creates a uniquely named prototype shown as a 100 by 100 box at
	 * the drop point; dropping a port interface asks for provided or required, names the port "pP"
	 * or "rP" plus the interface name and adds it to the target component's type or to the
	 * composition.
	 */
	public void drop(DropTargetEvent event, Object object, Element targetElement, float x, float y) {
		if (object instanceof ComponentType) {

			ComponentType componentType = (ComponentType) object;

			ComponentPrototype componentPrototype = createComponentPrototype(componentType);

			ComponentElement componentElement = new ComponentElement(componentPrototype);
			componentElement.setRectangle(new float[]{x, y, x+100, y+100});
			addElementToAdd(componentElement);

		} else if (object instanceof PortInterface) {
			final PortInterface portIf = ((PortInterface) object);
			String pStr = "Provided Port";
			String rStr = "Required Port";
			DialogToolkit dt = new DialogToolkit() {
			};

			// Any answer other than the provided label, including a dismissed dialog, creates a
			// required port.
			boolean isPPort = pStr.equals(dt.question("Which kind of PortPrototype do you want to create?", null, new String[] {
					pStr, rStr }));
			
			PortPrototype newPort = null;
			if (isPPort) {
				newPort = Autosar3xFactory.eINSTANCE.createPPortPrototype();
				((PPortPrototype) newPort).setProvidedInterface(portIf);
			} else {
				newPort = Autosar3xFactory.eINSTANCE.createRPortPrototype();
				((RPortPrototype) newPort).setRequiredInterface(portIf);
			}
			IdentifiableUtil30.computeIdentifiers(newPort);
			
			//Compute short name
			String shortName = isPPort ? "pP" + portIf.getShortName() : "rP" + portIf.getShortName();
			
			if (targetElement != null && targetElement instanceof ComponentElement) {				
				//Compute and set short-name
				List<PortPrototype> ports = ((ComponentElement) targetElement).getModel().getType().getPorts();
				shortName = computePortPrototypeShortName(ports, shortName);
				newPort.setShortName(shortName);
				// The port is added to the component's type, so it belongs to the type rather than
				// to the prototype dropped on.
				ports.add(newPort);
				
				//Create Port Element 
				PortElement newPortEle = new PortElement((ComponentElement) targetElement, newPort, ((ComponentElement) targetElement).getModel());

				// Move element to ports nearest side
				float [] parentRec = ((ComponentElement) targetElement).getRectangle();
				float deltaX0 = Math.abs(x-parentRec[0]);
				float deltaX2 = Math.abs(x-parentRec[2]);
				// The port goes on the nearer vertical edge at the drop height. Example: parent
				// {100,100,200,200} and x 180 give distances 80 and 20, so x becomes 200.
				newPortEle.setPoints(new float[]{deltaX0<deltaX2 ? parentRec[0] : parentRec[2], y});
				addElementToAdd(newPortEle);
			}
			else {
				//Compute and set short-name
				shortName = computePortPrototypeShortName(model.getPorts(), shortName);
				newPort.setShortName(shortName);
				model.getPorts().add(newPort);

				// Without a component target the port becomes a composition port shown at the drop
				// point.
				InOutElement ioe = new InOutElement(newPort, model);
				ioe.setPoints(new float[]{x, y});
				addElementToAdd(ioe);
			}
		}
	}
	
	/**
	 * Compute the short name of a port prototype that is found in the current context.
	 * The short name may be modified in order to avoid conflicts 
	 */
	public String computePortPrototypeShortName(List<PortPrototype> ports, String shortNameCandidate) {
		// Get all available shortnames
		Set<String> existedShortNames	= new HashSet<String>();		
		// Null short names are skipped; duplicates collapse in the set.
		for (PortPrototype pp : ports){
			if (pp.getShortName() != null) {
				existedShortNames.add(pp.getShortName());
			}				
		}
		
		//Look unused short name for the new Port
		int i = 0;
		String finalShortName = cutShortName(shortNameCandidate, 32); // 15 + '__' + 15 => 32
		// Suffixes 0, 1, 2 are tried in turn, each cut again to 32 characters. Example: pPSpeed
		// taken gives pPSpeed0.
		while (existedShortNames.contains(finalShortName)) {
			finalShortName = cutShortName(shortNameCandidate + i, 32);
			i++;
		}
		return finalShortName;
	}
	
	/**
	 * A name over maxLength keeps its first 15 and last 15 characters, for a limit of 32, joined
	 * by "__", so a numeric suffix at the end survives the cut. Shorter names pass through
	 * unchanged.
	 */
	private String cutShortName(String sn, int maxLength) {
		// Cut short name if necessary
		final int len = sn.length();
		if (len > maxLength){
			int leftLen = maxLength>15 ? 15 : maxLength/2;
			int rightLen = maxLength - leftLen - 2;
			return sn.substring(0, leftLen) + "__" + sn.substring(len - rightLen);
		}
		return sn;
	}

	public void adjustConnections(List<ConnectorElement> connectionsElements,
			float[] newPoint, int step, EditingContext context,
			boolean resize, float[] impactedRect) {
		for(ConnectorElement connectorElement : connectionsElements)
		{
			adjustConnection(step, context, resize, impactedRect, connectorElement);
		}
	}

	/**
	 * When both end boxes move together and this is not a resize, only the polyline's first and
	 * last points follow the connection points, keeping the route. Otherwise each end is
	 * re-adjusted with margin 15; if adjusting the target end moved the first point, the old first
	 * point is put back in front so the source end stays attached.
	 */
	private void adjustConnection(int step, EditingContext context,
			boolean resize, float[] impactedRect, ConnectorElement connectorElement) {
		// Adjust connection in the route locations before/after the current Point
		boolean moveTogether = false;
		if (context.getMovingElements().contains(connectorElement.getSourceBox()) &&
				context.getMovingElements().contains(connectorElement.getTargetBox()) 
				&& !resize)
		{
			moveTogether = true;

			float [] sourcePoint = connectorElement.getSourcePoint().getConnectionPoint(connectorElement);
			float [] targetPoint = (float[]) connectorElement.getTargetPoint().getConnectionPoint(connectorElement);

			// Manhattan? Polyline should already be OK
			Manhattan.movePointTo(connectorElement.getPolyline(), sourcePoint, 0, impactedRect);
			Manhattan.movePointTo(connectorElement.getPolyline(), targetPoint, Geometry.numPoints(connectorElement.getPoints())-1, impactedRect);
		}

		if (!moveTogether)
		{					
			// Adjust connection		
			ConnectorPointElement p1 = connectorElement.getSourcePoint();
			ConnectorPointElement p2 = connectorElement.getTargetPoint();

			connectorElement.setPolyline(Manhattan.adjustOneEnd(
					connectorElement.getPolyline(),	p1.getConnectionPoint(connectorElement),
					p1.getRectangle(), 15, true, impactedRect));

			float [] firstPoint = Polyline.getPoint(connectorElement.getPolyline(), 0);

			connectorElement.setPolyline(Manhattan.adjustOneEnd(
					connectorElement.getPolyline(),	p2.getConnectionPoint(connectorElement),
					p2.getRectangle(), 15, false, impactedRect));

			float [] firstPoint_after = Polyline.getPoint(connectorElement.getPolyline(), 0);

			if ((firstPoint[0] != firstPoint_after[0]) || (firstPoint[1] != firstPoint_after[1])){

				// Keep the original first point in front of the adjusted polyline
				int oldSize = connectorElement.getPolyline().length;
				float[] newPolyline = new float[oldSize + 2];
				System.arraycopy(connectorElement.getPolyline(), 0,
						newPolyline, 2, oldSize);
				newPolyline[0] = firstPoint[0];
				newPolyline[1] = firstPoint[1];
				connectorElement.setPolyline(newPolyline);
			}
		}

		// The impacted area grows by 5 on each side before the connector is marked touched.
		Geometry.expandRectangle(impactedRect, 5, 5);

		// Add connection to the list of "touched" elements
		context.getTouchedElements().add(connectorElement);
	}

	/**
	 * Must run before the diagram is shown: it picks or creates savedDiagram, which build and
	 * synchroniseAdminData read, and then builds.
	 */
	public void init() {

		Object obj = model.getExtensions().get("composition.diagram");
		if (obj == null) {
			// The SDiagram is initialized if it doesn't exists
			savedDiagram = DiagramFactory.eINSTANCE.createSDiagram();
		}
		else
		{
			if (obj instanceof SDiagram) {
				// Existed:
				savedDiagram = (SDiagram) obj;
			}
			else { // out of date
				// An entry of another kind is reported, removed from the extension map and
				// replaced by an empty layout.
				DialogToolkit dialogToolkit = new DialogToolkit() {
				};
				dialogToolkit.info("Your diagram seems out-up-date, we don't support it anymore.\nPlease try our new diagram.");
				model.getExtensions().remove("composition.diagram");
				savedDiagram = DiagramFactory.eINSTANCE.createSDiagram();
			}
		}

		build(); 
	}

	/**
	 * Invalidates each connector in the list for repaint through the context.
	 */
	public static void invalidateList(List<ConnectorElement> list, EditingContext context) {

		for(ConnectorElement element : list){
			context.invalidate(element);
		}
	}

	@SuppressWarnings("unchecked")
	public Class<? extends SwtResources> getSwtResourcesClass() {
		// The cast passes through Class<?> and is unchecked.
		return (Class<? extends SwtResources>) (Class<?>) MySwtResources.class;
	}
	
	
	/**
	 * Selects every element, moving the first component element to the head of the selection when
	 * the element list does not start with one; the selection is applied only through a
	 * DiagramController.
	 */
	protected void selectAllElements(final EditingContext context) {
		List<Element> elements = context.getDiagram().getElements();
		if (elements.isEmpty()) {
			return;
		}
		List<Element> list=new ArrayList<Element>(elements);
		
		// Put the first ComponentElement at the head of the selection
		if ( !(elements.get(0) instanceof ComponentElement)){
			for (Element element : elements) {
				if(element instanceof ComponentElement)
				{
					list.remove(element);
					list.add(0,element);
					break;
				}
			}
		}
		
		if (context instanceof DiagramController) {
			
			DiagramController autosarDiagramController=(DiagramController) context;
			autosarDiagramController.setSelectedElements(list);
			autosarDiagramController.updateSelectionFeedback();
			autosarDiagramController.invalidate(null);
		}
	}
	
	protected void setVisible(EditingContext context, boolean visibility) {

		// The selection is copied first so the controller can compare it before and after the
		// visibility change.
		List<Element> oldSelectedElements = new ArrayList<Element>(context.getSelectedElements());
		int i = 0;
		while (i < context.getSelectedElements().size()) {
			Element element = context.getSelectedElements().get(i);
			ABElement<?> abElement = (ABElement<?>) element;
			abElement.setVisibleOfGroupRelatedItems(context, visibility);
		}
		
		//CompositionDiagramController for this diagram
		if (context instanceof CompositionDiagramController) {
			((CompositionDiagramController)context).updateSelectionChange(oldSelectedElements, context.getSelectedElements());
		}
	}
	/**
	 * Stored for portsBuild, which hands it to each port element.
	 */
	public void setComponentPrototypesContext (List<ComponentPrototype> componentPrototypesCntext) {
		this.componentPrototypesContext = componentPrototypesCntext;				
	}
	public void setSystem(autosar3x.system.System system) {
		this.system = system;		
	}
	/**
	 * Read in portsBuild; takes effect on the next build.
	 */
	public void setPortShortNameVisibility(PortShortNameVisibilityModeEnum mode) {
		this.portShortNameVisibility = mode;
		
	}

	public void setMappedSignalsVisibility(MappedSignalsVisibilityModeEnum mode) {
		this.mappedSignalsVisibility = mode;		
	}

}
