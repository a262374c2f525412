/*
 * Builds and maintains an editable diagram of one AUTOSAR composition type. Components become
 * boxes, their ports become port or grouped multiport elements, composition ports become in/out
 * elements, and connectors become routed polylines. Layout saved earlier is read from an SDiagram
 * kept in the composition's extensions. Elements with no saved layout are placed by simple
 * stacking rules and queued for adding, while saved entries that match nothing are queued for
 * removal. One shared DiagramAdapter is attached to each shown model object, and the class also
 * supplies the context menu, drag-and-drop creation and connector adjustment during moves.
 */
package com.calveria.autosar.diagram.composition21.editor;

import autosar21.genericstructure.infrastructure.autosar.ARPackage;
import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import autosar21.swcomponent.components.ComponentType;
import autosar21.swcomponent.components.PPortPrototype;
import autosar21.swcomponent.components.PortPrototype;
import autosar21.swcomponent.components.RPortPrototype;
import autosar21.swcomponent.composition.AssemblyConnectorPrototype;
import autosar21.swcomponent.composition.ComponentPrototype;
import autosar21.swcomponent.composition.CompositionType;
import autosar21.swcomponent.composition.ConnectorPrototype;
import autosar21.swcomponent.composition.DelegationConnectorPrototype;
import autosar21.swcomponent.portinterface.ClientServerInterface;
import autosar21.swcomponent.portinterface.PortInterface;
import autosar21.util.Autosar21Factory;

import com.geensoft.ab.simulink21.actions.scripts.SimulinkImporterPlugletHook;
import com.geensoft.ab.simulink21.diagram.GMDiagramEditorInput;
import com.geensoft.ab.simulink21.diagram.editor.GPModelerEditor;
import com.geensoft.ab.simulink21.gpmodeller.GMInstance;
import com.geensoft.ab.simulink21.gpmodeller.GMModel;
import com.geensoft.ab.simulink21.gpmodeller.GMObject;
import com.geensoft.ab.simulink21.gpmodeller.functional_layer.GMUtil;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.ComponentPrototype_ExtendedApi;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.PPortPrototype_ExtendedApi;
import com.calveria.ab.aat21.ui.extendedapi.swcomponent.RPortPrototype_ExtendedApi;
import com.calveria.ab.aat21.ui.mainBrowser.software.CompositionTypeAssemblyConnectionsCategory;
import com.calveria.ab.aat21.ui.mainBrowser.software.CompositionTypeDelegationConnectionsCategory;
import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common21.utils.ARPackageUtil;
import com.calveria.ab.common21.utils.IdentifiableUtil21;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.NoteElement;
import com.calveria.autosar.diagram.composition21.elements.ComponentElement;
import com.calveria.autosar.diagram.composition21.elements.ConnectorElement;
import com.calveria.autosar.diagram.composition21.elements.ConnectorPointElement;
import com.calveria.autosar.diagram.composition21.elements.InOutElement;
import com.calveria.autosar.diagram.composition21.elements.MultiPortElement;
import com.calveria.autosar.diagram.composition21.elements.PortElement;
import com.calveria.autosar.diagram.composition21.utils.DiagramAdapter;
import com.calveria.autosar.diagram.composition21.utils.MySwtResources;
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
import com.calveria.eclipse.dialogs.ChoiceField;
import com.calveria.eclipse.dialogs.CustomDialog;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.swt.SwtResources;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;
import com.calveria.swt.graphics.DrawingKit;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.artop.ecl.emf.util.WorkspaceEditingDomainUtil;
import org.artop.ecl.emf.util.WorkspaceTransactionUtil;
import org.artop.ecl.platform.ui.util.ExtendedPlatformUI;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchMessages;

/**
 * The element list is rebuilt from the model by build. init loads savedDiagram and then calls
 * build, so init comes first.
 */
public class CompositionDiagram21 extends ABDiagram {
	/**
	 * Key under which the saved SDiagram is stored in the composition's extensions map; init reads
	 * it and synchroniseAdminData writes it.
	 */
	public static final String DIAGRAM_KEY = "composition.diagram";
	/**
	 * Margin passed to the Manhattan routing calls as the offset around source and target
	 * rectangles, both for new connectors and for connector ends re-fitted after changes.
	 */
	public static final int offset = 15;
	
	/**
	 * Port label policy applied by portsBuild. ShowShortNames and HideShortNames force every port
	 * label on or off. None keeps saved label settings and decides labels for new ports from how
	 * many components already show labels.
	 */
	public enum PortShortNameVisibilityModeEnum {
		None, ShowShortNames, HideShortNames
	}
	
	/**
	 * The composition shown. It is final, so a diagram instance never switches to another
	 * composition.
	 */
	private final CompositionType model;
	/**
	 * Stays null until setPortShortNameVisibility is called. While it is null, portsBuild sets no
	 * label visibility for either saved or new ports.
	 */
	protected PortShortNameVisibilityModeEnum portShortNameVisibility;
	
	/**
	 * Created lazily by getAdapter and shared by every model object the diagram observes;
	 * removeAdapter matches this exact instance.
	 */
	protected Adapter adapter = null;
	
	/**
	 * Impacted rectangle
	 */
	private static final float[] impactedRect = new float[4];
	
	/**
	 * List of new Elements
	 */
	protected List<Element> newelements = new ArrayList<Element>();

	/**
	 * Attaches the adapter to the composition immediately, but builds no elements; that happens in
	 * init.
	 */
	public CompositionDiagram21(CompositionType model) {
		this.model = model;
		addAdapters(model);
	}

	public void setPortShortNameVisibility(
			PortShortNameVisibilityModeEnum portShortNameVisibility) {
		this.portShortNameVisibility = portShortNameVisibility;
	}

	public String getDiagramTitle() {
		return this.getModel().getShortName();
	}
	
	/**
	 * For a component, returns the other components whose types have exactly the same runtime
	 * class, so two prototypes typed by composition types match each other but not an atomic one.
	 * Other elements fall back to the base behaviour.
	 */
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
	 * Restores drawing defaults from the context's resources: the draw colour as foreground, the
	 * paper colour as background, and one-unit lines.
	 */
	public void resetGc(GC gc, DisplayingContext context) {
		gc.setForeground(context.getResources().drawColor);
		gc.setBackground(context.getResources().paperColor);
		gc.setLineWidth(1);
	}
	
	/**
	 * Synchronisation des données administratives associées au diagramme
	 */
	public void synchroniseAdminData() {
		// Puts the live savedDiagram into the extensions only when nothing is stored under the key
		// yet, so an existing stored object is left in place before the base class synchronises.
		if (model.getExtensions().get(DIAGRAM_KEY) == null)	model.getExtensions().put(DIAGRAM_KEY, savedDiagram);
	    super.synchroniseAdminData();
	}

	public String getHeaderText() {
		return "Composition: " + model.getShortName();
	}

	/**
	 * Rebuilds all elements in dependency order. Components and their ports come first, then
	 * composition ports, then connectors, whose end lookups need the port and in/out elements to
	 * exist, and then notes. Each element is matched against its saved layout entry. Matched
	 * entries are remembered so the unmatched rest can be queued for removal at the end.
	 */
	public void build() {
		// Collects every saved layout entry matched during this build; anything saved but absent
		// from this set is queued for removal at the end.
		HashSet<SElement> usedSElements = new HashSet<SElement>();
		clearElements();
		newelements.clear();
		
		// The adapter goes on the composition and on each enclosing package up to the root, so
		// changes to the containing packages also reach the diagram.
		if (model != null) {
			ARPackage p;
			addAdapters(model);
			p = model.getARPackage();
			while (p != null) {
				addAdapters(p);
				p = p.getARPackage();
			}
		}

		// positionIndex numbers the components placed by stacking. componentNumber counts
		// components whose coordinates have been recorded. showPortNameComponentNumber counts
		// components with a visible saved port label, and portsBuild uses it for new ports.
		int positionIndex = 0;
		int componentNumber = -1;
		int showPortNameComponentNumber = 0;
		// Components without saved layout are placed only after every saved component has been
		// recorded, so their positions can be checked against the saved ones.
		List<ComponentElement> unlocatedComponentElements = new ArrayList<ComponentElement>();
		// Preparation of the array used to manage the Component position
		float[] usedComponentsCoordinates = new float[model.getComponents().size()*2];
		for (ComponentPrototype componentPrototype : model.getComponents()) {
			addAdapters(componentPrototype);
			ComponentType type = componentPrototype.getType();
			// The type gets the adapter only when Utils.isValid accepts it; portsBuild likewise
			// builds ports only for valid types.
			if (Utils.isValid(type)) addAdapters(type);
			ComponentElement componentDisplay = new ComponentElement(componentPrototype);
			SElement componentAdmin = getSElement(SElement.class, componentDisplay);
			addElement(componentDisplay);
			// A saved entry means the component keeps its stored rectangle. Its top-left corner is
			// recorded as an x,y pair for the overlap check of the unplaced components.
			if (componentAdmin != null) {
				componentNumber++;
				componentDisplay.refreshDisplay(componentAdmin);
				usedComponentsCoordinates[componentNumber*2] = componentDisplay.getRectangle()[0];
				usedComponentsCoordinates[componentNumber*2+1] = componentDisplay.getRectangle()[1];
				usedSElements.add(componentAdmin);				
				// ------------------------------------------------
				// Build Types/Ports
				showPortNameComponentNumber = portsBuild(componentDisplay, componentPrototype, type, showPortNameComponentNumber, usedSElements);
				// ------------------------------------------------
			} else {
				// This component doesn't not match an existing admin data in the diagram, we keep it to deal with later.
				addElementToAdd(componentDisplay);
				unlocatedComponentElements.add(componentDisplay);
			}
		}
		
		// Each unplaced component starts from the horizontal stacking slot for its index and is
		// then nudged away from the recorded corners.
		for (ComponentElement compelt : unlocatedComponentElements) {
			componentNumber++;
			float[] rect = this.algorithmHorizontalStacking(positionIndex++);
			// When a recorded x lies within 5 of the candidate's x, the candidate shifts 10 to the
			// right; the same happens for y, shifting down. The counter is reset after each shift
			// so the scan runs again. Example: candidate {300,200,400,300} against a recorded
			// corner (302,150) becomes {310,200,410,300}.
			for (int i=0; i<componentNumber; i++) {
				if (Math.abs(rect[0]-usedComponentsCoordinates[i*2]) <  5f) {
					rect[0] += 10f;
					rect[2] += 10f;
					i=0;
				}
				if (Math.abs(rect[1]-usedComponentsCoordinates[i*2+1]) <  5f) {
					rect[1] += 10f;
					rect[3] += 10f;
					i=0;
				}
			}
			// The rectangle must be final before portsBuild runs, because new port positions are
			// taken from its edges.
			compelt.setRectangle(rect);
			// ----------------------------------------
			// Build Types/Ports
			showPortNameComponentNumber = portsBuild(compelt, compelt.getModel(), compelt.getModel().getType(), showPortNameComponentNumber, usedSElements);
			// ----------------------------------------
		}

		// ------------------------------------------------
		// Build InOuts
		int yp = 100;
		// Default positions for composition ports that have no saved layout. Provided and required
		// ports each use their own column (see initialisePosition), starting at y=100 and moving
		// down 20 per port. Example: the third new provided port gets y=140.
		int y1 = yp, y2 = yp;
		for (PortPrototype pp : model.getPorts()) {
			addAdapters(pp);
			InOutElement inOutDisplay = new InOutElement(pp, model);
			SPort inOutAdmin = (SPort) getSElement(SPort.class, inOutDisplay);
			if (inOutAdmin != null) {
				inOutDisplay.refreshDisplay(inOutAdmin);
				usedSElements.add(inOutAdmin);
			} else {
				// Now we want to check the default positions (regarding automatic missing elements location algorithm)
				inOutDisplay.setSplit(true);
				addElementToAdd(inOutDisplay);
				float[] fs = null;
				if (pp instanceof PPortPrototype) {
					fs = initialisePosition (pp, y1);
					y1 = y1 + 20;
				}
				else {
					fs = initialisePosition (pp, y2);
					y2 = y2 + 20;
				}
				inOutDisplay.setPoints(fs);
				// Only these newly placed in/out elements are later checked for overlap by
				// repositeNewElements.
				newelements.add(inOutDisplay);
			}
			addElement(inOutDisplay);
		}
		
		// Runs after all in/out elements have been added, so the overlap test sees the saved ones
		// as well as the new ones.
		repositeNewElements(newelements);

		// Build connectors
		for (ConnectorPrototype connector : model.getConnectors()) {
			addAdapters(connector);
			ConnectorElement connectorDisplay = new ConnectorElement(connector);
			SConnector connectorAdmin = (SConnector) getSElement(SConnector.class, connectorDisplay);
			// A connector whose ends do not resolve to displayed elements is left out of the
			// diagram. Its saved entry is never marked as used, so it is queued for removal.
			if (updateSourceAndTargetElements(connectorDisplay)) {
				if (connectorAdmin != null) {
					connectorDisplay.refreshDisplay(connectorAdmin);
					usedSElements.add(connectorAdmin);
				} else {
					// Now we want to check the default positions
					addElementToAdd(connectorDisplay);
					// Without saved layout, a connector is routed afresh between its two
					// connection points, using both end boxes and the shared offset.
					connectorDisplay
							.setPolyline(Manhattan.routeFor2Rects(
									connectorDisplay.getSourcePoint()
											.getConnectionPoint(connectorDisplay),
									connectorDisplay.getSourceBox()
											.getRectangle(),
									offset,
									connectorDisplay.getTargetPoint()
											.getConnectionPoint(connectorDisplay),
									connectorDisplay.getTargetBox()
											.getRectangle(),
									offset));
					// Update the position of other connections
					updateOtherConnections(connectorDisplay);
					// Hide all the telement whose parents have been hidden.
					if (!connectorDisplay.getSourceBox().isVisible() || !connectorDisplay.getTargetBox().isVisible()) {
						// A connector to a hidden box starts hidden as well.
						connectorDisplay.setVisible(false);
					}
				}
				// Connectors are inserted at the front of the element list rather than appended.
				addElement(0, connectorDisplay);
			}
		}
		// ------------------------------------------------

		// Build Notes
		for (SNote noteAdmin : getAllSElements(SNote.class)) {
			// Each saved note entry becomes a note element again. Notes have no model object, so
			// they come only from the saved layout.
			NoteElement noteDisplay = new NoteElement();
			usedSElements.add(noteAdmin);
			noteDisplay.refreshDisplay(noteAdmin);
			addElement(noteDisplay);
		}
		
		// Leftover saved entries belong to model objects that no longer exist or no longer
		// resolve. They are queued for removal here rather than deleted.
		List<SElement> unsusedObject = getAllSElements(SElement.class);
		unsusedObject.removeAll(usedSElements);
		addSElementsToRemove(unsusedObject);
		this.invalidateBounds();
	}

	/**
	 * Builds the port elements of a component.
	 * @param componentDisplay
	 * @param componentPrototype
	 * @param type
	 * @param showPortNameComponentNumber
	 * @param usedSElements
	 * @return the number that it should add one, if one or more ports label is shown
	 */
	private int portsBuild(ComponentElement componentDisplay, ComponentPrototype componentPrototype, ComponentType type,
			int showPortNameComponentNumber, HashSet<SElement> usedSElements) {
		// Port positions come from the component's rectangle: x0 is the left edge, x1 the right
		// edge, and new ports start 20 below the top edge (yp). Two y counters run independently:
		// y2 for the left column and y1 for the right.
		int x0 = (int) componentDisplay.getRectangle()[0];
		int y0 = (int) componentDisplay.getRectangle()[1];
		int x1 = (int) componentDisplay.getRectangle()[2];
		int yp = y0 + 20;
		int y1 = yp, y2 = yp;
		// For an invalid type, no ports are built and the counter is returned unchanged.
		if (Utils.isValid(type)) {
			boolean firstPort = true;
			// Holds the x,y pairs of saved ports followed by those of each newly placed port,
			// indexed by portNumber, so placement can compare against all ports recorded so far.
			float[] usedPortsCoordinates = new float[type.getPorts().size()*2];
			int portNumber = -1;
			List<PortElement> unlocatedPorts = new ArrayList<PortElement>();
			List<PortElement> groupedPorts = new ArrayList<PortElement>();
			for (PortPrototype pp : type.getPorts()) {
				addAdapters(pp);
				PortElement portDisplay = new PortElement(componentDisplay, pp, componentPrototype);
				componentDisplay.getPortElements()
						.add(portDisplay);
				SPort portAdmin = (SPort) getSElement(SPort.class, portDisplay);
				portDisplay.setVisible(componentDisplay.isVisible());
				if (portAdmin != null) {
					portNumber++;
					portDisplay.refreshDisplay(portAdmin);
					usedPortsCoordinates[portNumber*2] = portDisplay.getPoints()[0];
					usedPortsCoordinates[portNumber*2+1] = portDisplay.getPoints()[1];
					// A port with a saved entry keeps its stored label setting under None;
					// ShowShortNames or HideShortNames overrides it.
					if (portShortNameVisibility == PortShortNameVisibilityModeEnum.ShowShortNames)
						portDisplay.setLabelVisible(true);
					else if (portShortNameVisibility == PortShortNameVisibilityModeEnum.HideShortNames)
						portDisplay.setLabelVisible(false);
					usedSElements.add(portAdmin);
					// The counter rises at most once per component. firstPort turns false only at
					// the first saved port whose "label.visible" property parses as true, so
					// further labelled ports of the same component do not count again.
					if (firstPort  && Boolean.valueOf(Utils.getProperty(portAdmin, "label.visible"))) {
						showPortNameComponentNumber++;
						firstPort=false;
					}
				} else {
					addElementToAdd(portDisplay);
					unlocatedPorts.add(portDisplay);
					// Under None, a new port's label follows the components seen so far. It is
					// visible when the count of components with labelled ports reaches half the
					// component total, with integer division. With 5 components the threshold is
					// 2.
					if (portShortNameVisibility == PortShortNameVisibilityModeEnum.None)
						portDisplay.setLabelVisible(showPortNameComponentNumber >= model.getComponents().size()/2);
					else if (portShortNameVisibility == PortShortNameVisibilityModeEnum.ShowShortNames)
						portDisplay.setLabelVisible(true);
					else if (portShortNameVisibility == PortShortNameVisibilityModeEnum.HideShortNames)
						portDisplay.setLabelVisible(false);
				}
				// Ports with a non-empty category are not added to the diagram one by one. They
				// stay in the component's port list and are shown through one multiport per
				// category below.
				if (pp.getCategory() != null && pp.getCategory().length() > 0)
					groupedPorts.add(portDisplay);
				else
					addElement(portDisplay);
			}

			// Side rules for new ports: a provided client-server port and a required
			// non-client-server port go on the left edge; a provided non-client-server port and a
			// required client-server port go on the right edge. getNotOverCoordinates moves each
			// one down past ports already recorded at that spot.
			for (PortElement pelt : unlocatedPorts) {
				portNumber++;
				float[] portDisplayPostion = null;
				if (pelt.getModel() instanceof PPortPrototype) {
					PPortPrototype provided = (PPortPrototype) pelt.getModel();
					if (provided.getProvidedInterface() instanceof ClientServerInterface) {
						portDisplayPostion = getNotOverCoordinates(x0, y2, usedPortsCoordinates, portNumber);
						y2 = y2 + 20;
					} else {
						portDisplayPostion = getNotOverCoordinates(x1,
								y1, usedPortsCoordinates, portNumber);
						y1 = y1 + 20;
					}
				} else {
					// Any port that is not a provided port is treated as required here.
					RPortPrototype required = (RPortPrototype) pelt.getModel();
					if (required.getRequiredInterface() instanceof ClientServerInterface) {
						portDisplayPostion = getNotOverCoordinates(x1,
								y1, usedPortsCoordinates, portNumber);
						y1 = y1 + 20;
					} else {
						portDisplayPostion = getNotOverCoordinates(x0, y2, usedPortsCoordinates, portNumber);
						y2 = y2 + 20;
					}
				}
				pelt.setPoints(portDisplayPostion);
			}

			// The ports of one category are shown as one multiport, placed first where its first port is.
			Map<String, MultiPortElement> multiPorts = new LinkedHashMap<String, MultiPortElement>();
			// Categories are kept in first-seen order. A fresh admin entry carries the first
			// port's position and visibility into the new multiport, and every port of the
			// category is added to that multiport's model list.
			for (PortElement pelt : groupedPorts) {
				MultiPortElement multiPort = multiPorts.get(pelt.getModel().getCategory());
				if (multiPort == null) {
					multiPort = new MultiPortElement(componentDisplay, pelt.getModel().getCategory());
					multiPort.setModel2(componentPrototype);
					SMultiPort multiPortAdmin = multiPort.createEmptySElement();
					multiPortAdmin.setLocation(Utils.writePosition(pelt.getPoints()));
					multiPortAdmin.setVisible(pelt.isVisible());
					multiPort.refreshDisplay(multiPortAdmin);
					multiPorts.put(multiPort.getCategory(), multiPort);
				}
				multiPort.addModel(pelt.getModel());
			}
			// A saved multiport entry, if found, replaces the provisional position and visibility;
			// otherwise the multiport is queued for adding.
			for (MultiPortElement multiPort : multiPorts.values()) {
				SMultiPort multiPortAdmin = getSElement(SMultiPort.class, multiPort);
				if (multiPortAdmin != null) {
					multiPort.refreshDisplay(multiPortAdmin);
					usedSElements.add(multiPortAdmin);
				} else
					addElementToAdd(multiPort);
				addElement(multiPort);
			}
			
			// If we have added new ports not at the same y coordinate that the previous ones, we have to modify the height of the component and reset the y2 coordinate of the ports on the bottom.
			if (unlocatedPorts.size() > 0) {
				// Finds the lowest recorded port y, but never less than yp. If it lies below the
				// bottom edge, the bottom moves down to it. Example: bottom 180 with ports
				// reaching 200 gives bottom 200.
				float max = yp;
				for (int i = 0; i < usedPortsCoordinates.length/2; i++) {
					max = Math.max(max, usedPortsCoordinates[i*2+1]);
				}
				if (componentDisplay.getRectangle()[3] < max) {
					List<PortElement> affectedPorts = new ArrayList<PortElement>();
					for (PortElement port : componentDisplay.getPortElements()) {
						// Ports on the old bottom edge whose x is neither the left nor the right
						// edge sit on the bottom side. They are collected before the rectangle
						// changes and then moved to the new bottom so they stay on that edge.
						if (port.getPoints()[1] == componentDisplay.getRectangle()[3] && port.getPoints()[0] != x0 && port.getPoints()[0] != x1) affectedPorts.add(port);
					}
					componentDisplay.getRectangle()[3] = max;
					addElementToUpdate(componentDisplay);
					for (PortElement port : affectedPorts) {
						port.getPoints()[1] = max;
						addElementToUpdate(port);
					}
				}
			}
		}
		// The updated count goes into the next component's call, so later new ports take into
		// account the labels of all components processed before them.
		return showPortNameComponentNumber;
	}
	
	/**
	 * Get a not over coordinate to the ports.
	 * @param x
	 * @param y
	 * @param usedCoordinates 
	 * @param eltNumber 
	 * @return a no over coordinate to the ports
	 */
	private float[] getNotOverCoordinates(int x, int y, float[] usedCoordinates, int eltNumber) {
		// Records x in slot eltNumber, then adds 10 to delta whenever an earlier slot lies within
		// 2 units of (x, y+delta), resetting the counter after each match. Example: with (100,120)
		// in slot 0 and (100,130) in slot 1, a request for (100,120) ends with delta 20 and
		// returns (100,140).
		usedCoordinates[eltNumber*2] = x;
		int delta = 0;
		for (int i=0; i<eltNumber; i++) {
			if (Math.abs(x-usedCoordinates[i*2]) < 2f && Math.abs(y+delta-usedCoordinates[i*2+1]) < 2f) {
				delta += 10;
				i=0;
			}
		}
		// The chosen y is written back, so later ports placed in the same call compare against
		// this one.
		usedCoordinates[eltNumber*2+1] = y + delta;
		return new float[] {x, y + delta};
	}

	/**
	 * Update the connections connected to the source and target elements.
	 * Must only be called after the source and target box and points are
	 * established.
	 * 
	 * @param element
	 *            the connector element
	 */

	public void updateOtherConnections(ConnectorElement element) {
		// For each end whose point is flagged for update, every connector attached to that point
		// has its matching end re-fitted to the point's connection position and rectangle. start
		// is false when the point is that connector's target. The flag is then cleared, and
		// connectors other than the given one are queued for update.
		List<ABElement<?>> updateConnections = new ArrayList<ABElement<?>>();
		ConnectorPointElement sourcePoint = element.getSourcePoint();
		ConnectorPointElement targetPoint = element.getTargetPoint();
		boolean start = true;
		if (sourcePoint.isUpdateConnection()) {
			for (ConnectorElement con : sourcePoint.getConnectionsElements()) {
				start = true;
				if (sourcePoint.equals(con.getTargetPoint())) start = false;
				con.setPolyline(Manhattan.adjustOneEnd(con.getPolyline(),
						sourcePoint.getConnectionPoint(con), sourcePoint.getRectangle(),
						offset, start, impactedRect));
				if (!con.equals(element)) updateConnections.add(con);
			}
			sourcePoint.setUpdateConnection(false);
		}
		if (targetPoint.isUpdateConnection()) {
			for (ConnectorElement con : targetPoint.getConnectionsElements()) {
				start = true;
				if (targetPoint.equals(con.getTargetPoint())) start = false;
				con.setPolyline(Manhattan.adjustOneEnd(con.getPolyline(),
						targetPoint.getConnectionPoint(con), targetPoint.getRectangle(), offset, start, impactedRect));
				if (!con.equals(element)) updateConnections.add(con);
			}
			targetPoint.setUpdateConnection(false);
		}
		addElementsToUpdate(updateConnections);
	}

	/**
	 * Resolves the connector's two ends to diagram elements and links them both ways; returns true
	 * only when both boxes were found. For an assembly connector, the provider port and component
	 * give the source and the requester port and component give the target, both boxes being
	 * components. For a delegation connector, the inner port is the source and the composition's
	 * in/out element for the outer port acts as both target point and target box.
	 */
	public boolean updateSourceAndTargetElements(ConnectorElement element) {
		ConnectorPrototype connector = element.getModel();
		ConnectorPointElement sourcePoint = null;
		BoxElement sourceBox = null;
		ConnectorPointElement targetPoint = null;
		BoxElement targetBox = null;
		if (connector instanceof AssemblyConnectorPrototype) {
			AssemblyConnectorPrototype link = (AssemblyConnectorPrototype) connector;
			if (link.getProvider() != null && link.getRequester() != null) {
				PPortPrototype pPortPrototype = link.getProvider().getPPortPrototype();
				ComponentPrototype sourceComponent = link.getProvider().getComponentPrototype();
				RPortPrototype rPortPrototype = link.getRequester().getRPortPrototype();
				ComponentPrototype targetComponent = link.getRequester().getComponentPrototype();
				if (Utils.isValid(pPortPrototype) && Utils.isValid(rPortPrototype) && Utils.isValid(sourceComponent) && Utils.isValid(targetComponent)) {
					sourcePoint = findPortElement(pPortPrototype, sourceComponent);
					// The component box is looked up through the point's second model, which for
					// the multiports built here is the component prototype.
					if (sourcePoint != null && sourcePoint.getModel2() != null) {
						sourceBox = (BoxElement) findElement(ComponentElement.class, sourcePoint.getModel2());
					}
					targetPoint = findPortElement(rPortPrototype, targetComponent);
					if (targetPoint != null && targetPoint.getModel2() != null) {
						targetBox = (BoxElement) findElement(ComponentElement.class, targetPoint.getModel2());
					}
				}
			}
		} else if (connector instanceof DelegationConnectorPrototype) {
			DelegationConnectorPrototype link = (DelegationConnectorPrototype) connector;
			if (link.getInnerPort() != null && link.getOuterPort() != null) {
				PortPrototype innerPort = link.getInnerPort().getPortPrototype();
				ComponentPrototype innerComponent = link.getInnerPort().getComponentPrototype();
				PortPrototype outerPort = link.getOuterPort();
				if (Utils.isValid(innerPort) && Utils.isValid(innerComponent) && Utils.isValid(outerPort)) {
					sourcePoint = findPortElement(link.getInnerPort().getPortPrototype(), link.getInnerPort().getComponentPrototype());
					if (sourcePoint != null && sourcePoint.getModel2() != null) {
						sourceBox = (BoxElement) findElement(ComponentElement.class, sourcePoint.getModel2());
					}
					targetPoint = (ConnectorPointElement) findElement(InOutElement.class, link.getOuterPort(), model);
					if (targetPoint != null) {
						targetBox = (BoxElement) targetPoint;
					}
				}
			}
		}

		// Both points register the connector only when both boxes were resolved, so a
		// half-resolved connector never appears in any point's connection list.
		if (sourceBox != null && targetBox != null) {
			element.setSourceBox(sourceBox);
			element.setSourcePoint(sourcePoint);
			sourcePoint.getConnectionsElements().add(element);
			element.setTargetBox(targetBox);
			element.setTargetPoint(targetPoint);
			targetPoint.getConnectionsElements().add(element);
			return sourceBox != null && targetBox != null;
		} else {
			return false;
		}
	}
	
	/**
	 * The element a connector of the port of the component prototype ends at: the port, else the multiport that groups it.
	 */
	public ConnectorPointElement findPortElement(PortPrototype port, ComponentPrototype componentPrototype) {
		// Falls back to the multiports because ports with a category are not added as separate
		// elements. A matching multiport must belong to the same component prototype object,
		// compared by identity, and must list the port among its models. Returns null when neither
		// kind matches.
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
	 * Add adapter to diagram to manage the model change. 
	 * @param eoject
	 */
	private void addAdapters(EObject eoject) {
		// Adds the shared adapter only if this exact instance is not already attached, so repeated
		// builds do not stack duplicate adapters on one object. A null object is ignored.
		boolean find = false;
		if (eoject != null) {
			for (Adapter adapter : eoject.eAdapters()) {
			    if (adapter == getAdapter()) {
			        find = true;
			        break;
			    }
			}
			if (!find) eoject.eAdapters().add(getAdapter());
		}
	}
	
	/**
	 * Removes the entries identical to the diagram's adapter from the object's adapter list; other
	 * adapters stay.
	 */
	protected void removeAdapter(EObject eobject) {
		for (int i=0; i<eobject.eAdapters().size(); i++) {
		    if (eobject.eAdapters().get(i) == adapter) {
				eobject.eAdapters().remove(i);
		    }
		}
	}
	
	/**
	 * Detaches the adapter from the same objects build attaches it to: the composition, its
	 * package chain, each component prototype, its type and that type's ports, the composition
	 * ports and the connectors.
	 */
	public void removeAllAdapters() {
		ARPackage p;
		if (model != null) {
			removeAdapter(model);
			p = model.getARPackage();
			while (p != null) {
				removeAdapter(p);
				p = p.getARPackage();
			}
		}
		
		for (ComponentPrototype cp : model.getComponents()) {
			removeAdapter(cp);
			if (cp.getType() != null) {
				removeAdapter(cp.getType());
				for (PortPrototype pp : cp.getType().getPorts()) {
					removeAdapter(pp);
				}
			}
		}
		
		for (PortPrototype pp : model.getPorts()) {
			removeAdapter(pp);
		}
		
		for (ConnectorPrototype con : model.getConnectors()) {
			removeAdapter(con);
		}
	}
	
	/**
	 * Lazily creates the single adapter for this diagram on first use.
	 */
	private Adapter getAdapter() {
		if (adapter == null) {
			adapter = new DiagramAdapter(this);
		}
		return adapter;
	}
	
	/**
	 * 
	 * Initalise la position de l'élément dans un cas d'un delegation connector.
	 * S'il existe des élément déjà dessiné connectés, les positions sont déduit.
	 * 
	 * @param pp
	 * @param y1
	 * @return the initialisation position
	 */
	private float[] initialisePosition(PortPrototype pp, int y1) {
		// Gives the default spot for a composition port: x=100 for required ports and x=500 for
		// provided ports, at the given y. If a delegation connector has this port as its outer
		// port and its inner port element is displayed, the port goes 50 to the left of that inner
		// port if required, or 50 to the right if provided, at the same height. Example: an inner
		// port at (300,140) gives (350,140) for a provided port.
		EList<ConnectorPrototype> connectors = model.getConnectors();
		int i = 1;
		float[] pos;
		if (pp instanceof RPortPrototype) {
			i=-1;
			pos = new float[] { 100, y1 };
		}
		else {
			i=1;
			pos = new float[] { 500, y1 };
		}
		// The first matching delegation connector with a displayed inner port decides the
		// position.
		for (ConnectorPrototype connectorPrototype : connectors) {
			if (connectorPrototype instanceof DelegationConnectorPrototype) {
				DelegationConnectorPrototype delegationConnectorPrototype = (DelegationConnectorPrototype)connectorPrototype;
				if (delegationConnectorPrototype.getOuterPort() != null && delegationConnectorPrototype.getOuterPort().equals(pp)) {
					PortElement findElement = (PortElement) findElement(PortElement.class, delegationConnectorPrototype.getInnerPort().getPortPrototype(), delegationConnectorPrototype.getInnerPort().getComponentPrototype());
					if (findElement != null) {
						float[] points = findElement.getPoints();
						return new float[] { points[0]+(i*50), points[1] };
					}
				}
			}
		}
		return pos;
	}

	/**
	 * 
	 * stacking horizontal algorithm
	 * 
	 * @param i
	 * @return the position
	 */
	private float[] algorithmHorizontalStacking(int i) {
		// Slot i is a 100 by 100 box from y 200 to 300, with its left edge at 300 + 150i. Example:
		// slot 2 spans x 600 to 700, leaving 50 units between neighbours.
		return new float[] { 300+150*i, 200, 400+150*i, 300 };
	}
	
	public CompositionType getModel() {
		return model;
	}

	/**
	 * Dragging a box carries along the selected boxes, connectors, ports and multiports; other
	 * combinations fall back to the base rules.
	 */
	protected boolean canMoveElementWith(Element anElement, Element clickedElement, EditingContext context) {
		if ((clickedElement instanceof BoxElement) && ((anElement instanceof BoxElement) || (anElement instanceof ConnectorElement) || (anElement instanceof PortElement) || (anElement instanceof MultiPortElement))) {
			return true;
		}
		return super.canMoveElementWith(anElement, clickedElement, context);
	}

	/**
	 * Connector handles never move together with another dragged handle.
	 */
	protected boolean canMoveHandleWith(Handle handle, Handle clickedHandle, EditingContext context) {
		if (handle.getElement() instanceof ConnectorElement) return false;
		return super.canMoveHandleWith(handle, clickedHandle, context);
	}

	/**
	 * Builds a fresh action list on each call. The creation, parent-navigation and
	 * show/hide/split/merge actions are added only when nothing is selected. Fit-to-selection is
	 * added only with a selection and a CompositionDiagramController context, and the clipboard
	 * actions only inside an embedding editor. The remaining actions decide their own visibility
	 * from the current selection.
	 */
	public List<Action> getActions(final EditingContext context) {
		List<Action> actions = super.getActions(context);
		
		// ----------------------------------
		Action openParentDiagram = new Action.Stub(
				"Open Parent Diagram",
				null,
				8) {
			
			@Override
			public int getVisibility() {
				// Returns 1 with an empty selection and 4 otherwise, matching the condition under
				// which the action is added.
				return context.getSelectedElements().isEmpty()?1:4;
			}
			
			@Override
			public void run() {
				// A parent is any composition found by ARPackageUtil from this model that has a
				// component prototype typed by this very composition. The set keeps one entry even
				// when a parent uses it several times.
				Set<CompositionType> possibleCompositions = new HashSet<CompositionType>();
				for (CompositionType currentComposition : ARPackageUtil.getAllElements(model, CompositionType.class)) {
					for (ComponentPrototype prototype : currentComposition.getComponents()) {
						if (prototype.getType() == model) possibleCompositions.add(currentComposition);
					}
				}
				
				CompositionType toOpen = null;
				// With no parent nothing happens, and with exactly one it opens directly. With
				// several, a choice dialog defaults to the first set entry and shows each as
				// "shortName [fully qualified name]".
				if (possibleCompositions.isEmpty()) return;
				else if (possibleCompositions.size() == 1) toOpen = possibleCompositions.iterator().next();
				else {
					ChoiceField<CompositionType> compositionToOpenField = new ChoiceField<CompositionType>("Open", possibleCompositions.iterator().next(), new ArrayList<CompositionType>(possibleCompositions)){
						@Override
						public String getText(CompositionType element) {
							return element.getShortName() + " [" + IdentifiableUtil21.getFullyQualifiedName(element) + "]";
						}
					};
					CustomDialog dialog = new CustomDialog(context.getControl().getShell(), "Autosar Builder", "Choose parent to open", "", new IField[]{compositionToOpenField});
					if (dialog.open() == 0) toOpen = compositionToOpenField.getValue();
				}
				// Cancelling the dialog, or choosing the composition already shown, opens nothing.
				if (toOpen == null || toOpen == context.getDiagram().getModel()) return;
				
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				ABDiagramEditorInput<CompositionType> input =  new ABDiagramEditorInput<CompositionType>(toOpen, toOpen.getShortName(), "Composition Diagram on " + toOpen.getShortName());
				// The new editor takes the undo context of the active part, so its edits share
				// that undo history.
				input.undoContext = (IUndoContext) page.getActivePart().getAdapter(IUndoContext.class);
				try {
					// An editor that fails to open only has its exception printed.
					page.openEditor(input, CompositionEditor.EDITOR_ID);
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public int getExecutionModel() {
				return 0;
			}
		};
		// ----------------------------------
		Action createAtomicComponent = new Action.Stub(
				"Create Application Software Component Prototype",
				null,
				3) {
			
			public void run() {
				ComponentPrototype_ExtendedApi.createAtomicSoftwareComponentPrototype(getModel());
			}
		};
		Action createCompositeComponent = new Action.Stub(
				"Create Composite Software Component Prototype",
				null,
				3) {
			
			public void run() {
				ComponentPrototype_ExtendedApi.createCompositeSoftwareComponentPrototype(getModel());
			}
		};
		Action createSensorComponent = new Action.Stub(
				"Create Sensor Actuator Software Component Prototype",
				null,
				3) {
			
			public void run() {
				ComponentPrototype_ExtendedApi.createSensorActuatorSoftwareComponentPrototype(getModel());
			}
		};
		Action createServiceComponent = new Action.Stub(
				"Create Service Component Prototype",
				null,
				3) {
			
			public void run() {
				ComponentPrototype_ExtendedApi.createServiceComponentPrototype(getModel());
			}
		};
		Action createCalibrationComponent = new Action.Stub(
				"Create Calibration Component Prototype",
				null,
				3) {
			
			public void run() {
				ComponentPrototype_ExtendedApi.createCalprmComponentPrototype(getModel());
			}
		};
		Action createProvidedPort = new Action.Stub("Provided Port", null, 67) {
			
			public List<Action> getActions() {
				ArrayList<Action> actions = new ArrayList<Action>();
				Action action = new Action.Stub("Create Provided Port Prototype",	null, 3) {
					public void run() {
						PPortPrototype_ExtendedApi.createSeveralPPortPrototypes(getModel());
					}
				};
				actions.add(action);
				return actions;
			}
			
			public void run() {}
		};
		Action createRequieredPort = new Action.Stub("Required Port", null, 67) {
			
			public List<Action> getActions() {
				ArrayList<Action> actions = new ArrayList<Action>();
				Action action = new Action.Stub("Create Required Port Prototype",	null, 3) {
					public void run() {
						RPortPrototype_ExtendedApi.createSeveralRPortPrototypes(getModel());
					}
				};
				actions.add(action);
				return actions;
			}
			
			public void run() {}
		};
		Action createAssemblyConnection = new Action.Stub("Assembly Connections", null, 67) {
			
			public List<Action> getActions() {
				ArrayList<Action> actions = new ArrayList<Action>();
				Action action = new Action.Stub("Assembly Connections Creation Wizard",	null, 3) {
					public void run() {
						new CompositionTypeAssemblyConnectionsCategory().assemblyConnectionsCreationWizard(getModel());
					}
				};
				actions.add(action);
				return actions;
			}
			
			public void run() {}
		};
		Action createDelegationConnection = new Action.Stub("Delegation Connections", null, 67) {
			
			public List<Action> getActions() {
				ArrayList<Action> actions = new ArrayList<Action>();
				Action action = new Action.Stub("Delegation Connections Creation Wizard",
						null, 3) {
					public void run() {
						new CompositionTypeDelegationConnectionsCategory().delegationConnectionsCreationWizard(getModel());
					}
				};
				actions.add(action);
				Action action2 = new Action.Stub("Delegation Connections Creation Wizard From Free Required Ports", null, 3) {
					public void run() {
						new CompositionTypeDelegationConnectionsCategory().delegationConnectionsCreationWizardFromFreeRequiredPorts(getModel());
					}
				};
				actions.add(action2);
				Action action3 = new Action.Stub("Delegation Connections Creation Wizard From Free Provided Ports", null, 3) {
					public void run() {
						new CompositionTypeDelegationConnectionsCategory().delegationConnectionsCreationWizardFromFreeProvidedPorts(getModel());
					}
				};
				actions.add(action3);
				return actions;
			}
			
			public void run() {}
		};
		
		if (context.getSelectedElements().isEmpty()) {
			actions.add(openParentDiagram);
			actions.add(createAtomicComponent);
			actions.add(createCompositeComponent);
			actions.add(createSensorComponent);
			actions.add(createServiceComponent);
			actions.add(createCalibrationComponent);
			actions.add(new Action.Stub(131));
			actions.add(createProvidedPort);
			actions.add(createRequieredPort);
			actions.add(createAssemblyConnection);
			actions.add(createDelegationConnection);
			actions.add(new Action.Stub(131));
		}
		
		if (context instanceof CompositionDiagramController && !context.getSelectedElements().isEmpty()) {
			CompositionDiagramController autosarDiagramController = (CompositionDiagramController) context;
			actions.add(autosarDiagramController.getFitToSelectionAction());
		}
		
		if (context.getSelectedElements().isEmpty()) actions.addAll(getCreateNewNoteAction(context));

		// Returns 1 while any element is hidden and 4 otherwise.
		Action showAll = new Action.Stub("Show All", null, 3) {
			public void run() {
				showAll();
			}
			public int getVisibility() {
				if (hasHiddenElement()) return 1;
				else return 4;
			}
		};
		actions.add(showAll);

		// The label follows the selection: "Re route all connections" with none, "Re route
		// selected connection" for one element, and the plural for more.
		Action rerouteAction = new Action.Stub("Re route connection", null, 7) {

			@Override
			public String getLabel() {
				StringBuilder label = new StringBuilder();
				label.append("Re route ");
				if (context.getSelectedElements().isEmpty()) label.append("all connections");
				else {
					label.append("selected connection");
					if (context.getSelectedElements().size() > 1) label.append("s");
				}
				return label.toString();
			}

			public Image getImage() {
				return context.getResources().getImage("/icons/full/etool16/reroute.gif");
			}

			public void run() {
				// With no selection, every visible connector whose target is not split is
				// re-routed. With a selection, the same test applies to selected connectors, to
				// connectors on the ports of selected components, and to those on selected ports
				// and in/out elements.
				if (context.getSelectedElements().isEmpty()) {
					for (Element element : context.getDiagram().getElements()) {
						if (element instanceof ConnectorElement) {
							ConnectorElement connectorElement = (ConnectorElement) element;
							if (!connectorElement.isTargetSplit() && connectorElement.isVisible()) connectorElement.routeConnection(context);
						}
					}
				} else {
					for (Element element : context.getSelectedElements()) {
						if (element instanceof ConnectorElement) {
							ConnectorElement connectorElement = (ConnectorElement) element;
							if (!connectorElement.isTargetSplit() && connectorElement.isVisible()) connectorElement.routeConnection(context);
						} else if (element instanceof ComponentElement) {
							ComponentElement component = (ComponentElement) element;
							for (PortElement port : component.getPortElements()) {
								for (ConnectorElement con : port.getConnectionsElements()) {
									if (!con.isTargetSplit() && con.isVisible()) {
										con.routeConnection(context);
									}
								}
							}
						}
						if (element instanceof PortElement) {
							PortElement port = (PortElement) element;
							for (ConnectorElement con : port.getConnectionsElements()) {
								if (!con.isTargetSplit() && con.isVisible()) {
									con.routeConnection(context);
								}
							}
						} else if (element instanceof InOutElement) {
							InOutElement inout = (InOutElement) element;
							for (ConnectorElement con : inout.getConnectionsElements()) {
								if (!con.isTargetSplit() && con.isVisible()) {
									con.routeConnection(context);
								}
							}
						}
					}
				}
			}

			// Returns 1 when nothing is selected or when any selected element is not a note; a
			// selection of notes only gives 4.
			public int getVisibility() {
				if (context.getSelectedElements().size() == 0) return 1;
				boolean hide = true;
				for (Element ele : context.getSelectedElements()) {
					if (!(ele instanceof NoteElement)) {
						hide = false;
						break;
					}
				}
				if (hide) {
					return 4;
				} else {
					return 1;
				}
			}
		};
		actions.add(rerouteAction);

		Action selectInBrowserView = new Action.Stub("Select in Software View",	null, 3) {
			
			// Same rule as for rerouting, except that several selected non-note elements give 3
			// instead of 1.
			public int getVisibility() {
				if (context.getSelectedElements().size() == 0) {
					return 1;
				}
				boolean hide = true;
				for (Element ele : context.getSelectedElements()) {
					if (!(ele instanceof NoteElement)) {
						hide = false;
						break;
					}
				}
				if (hide) {
					return 4;
				} else if (context.getSelectedElements().size() == 1) {
					return 1;
				} else {
					return 3;
				}
			}

			// Only the first selected element's model is shown, cast to EObject; with no
			// selection, the composition itself is shown in the view with that id.
			public void run() {
				String idAatSoftwareExplorer = "com.calveria.ab.aat.project.ui.software.logical";
				ArrayList<EObject> arrayList = new ArrayList<EObject>();
				if (!context.getSelectedElements().isEmpty()) {
					Element element = context.getSelectedElements().get(0);
					arrayList.add((EObject) element.getModel());
				} else {
					arrayList.add(model);
				}
				ExtendedPlatformUI.showObjectsInView(arrayList, idAatSoftwareExplorer);
			}
		};
		actions.add(selectInBrowserView);
		
		// getVisibility also sets selectedObj: the composition when nothing is selected, or the
		// model of a single selected Identifiable element. run uses that stored value, so it
		// depends on visibility having been evaluated for the same selection. getVisibility
		// returns 1 when the object's "_mdlFile" info ends in ".mdl" ignoring case, 3 when that
		// info is missing or different, and 4 with no suitable object.
		Action selectInSimulinkView = new Action.Stub("Select in Simulink View",	null, 3) {
			Identifiable selectedObj = null;
			public int getVisibility() {
				selectedObj = null;
				if (context.getSelectedElements().size() == 0) {
					selectedObj = getModel();
				} else if (context.getSelectedElements().size() == 1 && context.getSelectedElements().get(0).getModel() instanceof Identifiable) {
					selectedObj = (Identifiable)(context.getSelectedElements().get(0).getModel());
				}

				if (selectedObj != null) {
					String mo = GMUtil.getPersistanceInfo(selectedObj, "_mdlFile");
					if (mo != null && mo.toLowerCase().endsWith(".mdl")) return 1;
					else return 3;
				} else return 4;
			}
			
			
			// Opens the recorded model file under the top-level composition named by
			// "_topLevelRef", then looks up the element named by "_mdl". A model other than the
			// root is shown through its unique instance and top model, and an instance through its
			// own model. The root itself, or a lookup that yields neither kind, opens nothing
			// more. Any failure is only printed.
			public void run() {
			    String fic = GMUtil.getPersistanceInfo(selectedObj, "_mdlFile");
			    String compoRef = GMUtil.getPersistanceInfo(selectedObj, "_topLevelRef");
			    CompositionType compoTopLevel = null;
			    compoTopLevel = (CompositionType)GMUtil.getItemFromAbsoluteQualifiedName(compoRef, "CompositionType", selectedObj);
			    if (fic != null && compoTopLevel != null) {
					SimulinkImporterPlugletHook myImporter = new SimulinkImporterPlugletHook();
	
					try {
						GMModel rootModel = myImporter.openMDL(compoTopLevel, fic, false, selectedObj);
						String sub = GMUtil.getPersistanceInfo(selectedObj, "_mdl");
						if (sub != null) {
					        GMInstance inst = null;
							GMModel topModel = null;
	
							GMObject elt = rootModel.findGMelement(sub);
					        if (elt instanceof GMModel) {
					        	GMModel gm = (GMModel)elt;
					        	if (gm == rootModel) return;
					            inst = gm.getUniqInstance();
					            topModel = gm.getTopModel();
					        }
					        else if (elt instanceof GMInstance) {
					            inst = (GMInstance)elt;
					            topModel = inst.getGmmodel();
					        }
					        if (inst == null || topModel == null) return;
		
							// ----------------------------------
							IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
							IWorkbenchPartSite site = page.getActivePart().getSite();
							GMDiagramEditorInput<GMModel> input =  new GMDiagramEditorInput<GMModel>(rootModel, fic, rootModel.getName(), "Subsystem Diagram on " + rootModel.getName(), compoTopLevel, myImporter.getImporter());
							// The undo context here comes from the workspace editing domain of the
							// selected object, not from the active part.
							TransactionalEditingDomain editingDomain = WorkspaceEditingDomainUtil.getEditingDomain(selectedObj);
							input.undoContext = WorkspaceTransactionUtil.getUndoContext(editingDomain);
							
							try {
								GPModelerEditor editor = (GPModelerEditor) site.getPage().openEditor(input, "com.calveria.gpmodeler.diagrams.editor21");
								editor.updateDiagram(topModel,  inst);
							} catch (PartInitException e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }
			 	
			}
			
			public int getExecutionModel() {
				return 0;
			}
		};
		actions.add(selectInSimulinkView);
		
		// ----------------------------------
		Action showAllPortNames = new Action.Stub("Show all Component Port's name", null, 3) {
			
			// Only ports whose label actually changes are queued for update, and the diagram
			// bounds are invalidated afterwards.
			public void run() {
				for (Element element : getElements()) {
					if (element instanceof PortElement) {
						PortElement portElement = (PortElement) element;
						if (!portElement.isLabelVisible()) {
							portElement.setLabelVisible(true);
							addElementToUpdate(portElement);
						}
					}
				}
				invalidateBounds();
			}
			
			// Returns 1 while at least one port label is hidden and 3 otherwise; the hide action
			// below mirrors this.
			public int getVisibility() {
				for (Element element : getElements()) {
					if (element instanceof PortElement) {
						PortElement portElement = (PortElement) element;
						if (!portElement.isLabelVisible()) return 1;
					}
				}
				return 3;
			}
		};
		Action hideAllPortNames = new Action.Stub("Hide all Component Port's name", null, 3) {
			
			public void run() {
				for (Element element : getElements()) {
					if (element instanceof PortElement) {
						PortElement portElement = (PortElement) element;
						if (portElement.isLabelVisible()) {
							portElement.setLabelVisible(false);
							addElementToUpdate(portElement);
						}
					}
				}
				invalidateBounds();
			}
			
			public int getVisibility() {
				for (Element element : getElements()) {
					if (element instanceof PortElement) {
						PortElement portElement = (PortElement) element;
						if (portElement.isLabelVisible()) return 1;
					}
				}
				return 3;
			}
		};
		// ----------------------------------
		Action showAllDelegations = new Action.Stub("Show all Delegation Connections and ports", null, 3) {
			
			// Reveals hidden in/out elements and their connectors. A connector is shown only if
			// its source point is also visible, so connectors from hidden component ports stay
			// hidden.
			public void run() {
				for (Element element : getElements()) {
					if (element instanceof InOutElement) {
						InOutElement inOutElement = (InOutElement) element;
						if (!inOutElement.isVisible()) {
							inOutElement.setVisible(true);
							addElementToUpdate(inOutElement);
							for (ConnectorElement ce : inOutElement.getConnectionsElements()) {
								if (ce.getSourcePoint().isVisible()) {
									ce.setVisible(true);
									addElementToUpdate(ce);
								}
							}
						}
					}
				}
			}
			
			public int getVisibility() {
				for (Element element : getElements()) {
					if (element instanceof InOutElement) {
						InOutElement inOutElement = (InOutElement) element;
						if (!inOutElement.isVisible()) return 1;
					}
				}
				return 3;
			}
		};
		Action hideAllDelegations = new Action.Stub("Hide all Delegation Connections and ports", null, 3) {
			
			// Hides each visible in/out element together with all its connectors and drops them
			// from the selection, so no hidden element stays selected.
			public void run() {
				for (Element element : getElements()) {
					if (element instanceof InOutElement) {
						InOutElement inOutElement = (InOutElement) element;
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
			
			public int getVisibility() {
				for (Element element : getElements()) {
					if (element instanceof InOutElement) {
						InOutElement inOutElement = (InOutElement) element;
						if (inOutElement.isVisible()) return 1;
					}
				}
				return 3;
			}
		};
		Action splitAllDelegations = new Action.Stub("Split all Delegation ports", null, 3) {
			
			// Splits each merged in/out element and removes it from the selection; merging, below,
			// leaves the selection as it is.
			public void run() {
				for (Element element : getElements()) {
					if (element instanceof InOutElement) {
						InOutElement inOutElement = (InOutElement) element;
						if (!inOutElement.isSplit()) {
							inOutElement.setSplit(true);
							addElementToUpdate(inOutElement);
							context.getSelectedElements().remove(element);
						}
					}
				}
			}

			public int getVisibility() {
				for (Element element : getElements()) {
					if (element instanceof InOutElement) {
						InOutElement inOutElement = (InOutElement) element;
						if (!inOutElement.isSplit()) return 1;
					}
				}
				return 3;
			}
		};
		Action mergeAllDelegations = new Action.Stub("Merge all Delegation ports", null, 3) {
			
			public void run() {
				for (Element element : getElements()) {
					if (element instanceof InOutElement) {
						InOutElement inOutElement = (InOutElement) element;
						if (inOutElement.isSplit()) {
							inOutElement.setSplit(false);
							addElementToUpdate(inOutElement);
						}
					}
				}
			}

			public int getVisibility() {
				for (Element element : getElements()) {
					if (element instanceof InOutElement) {
						InOutElement inOutElement = (InOutElement) element;
						if (inOutElement.isSplit()) return 1;
					}
				}
				return 3;
			}
		};
		
		if (context.getSelectedElements().isEmpty()) {
			// ----------------------------------
			actions.add(new Action.Stub(131));
			actions.add(showAllPortNames);
			actions.add(hideAllPortNames);
			actions.add(new Action.Stub(131));
			// ----------------------------------
			actions.add(showAllDelegations);
			actions.add(hideAllDelegations);
			actions.add(splitAllDelegations);
			actions.add(mergeAllDelegations);
		}
		
		addExportAndPrintingActions(actions, context);
		if (context.getEmbeddingEditor() != null) {
			actions.add(new Action.Stub(131));
			actions.add(getDiagramCutAction(context));
			actions.add(getDiagramCopyAction(context));
			actions.add(getDiagramPasteAction(context));
			actions.add(getDeleteAction(context));
		}
		// This separator shows only when the selection supports hiding or property changes, which
		// are the actions that follow it.
		Action sep_temp = new Action.Stub("Sep2", null, 131) {
			public int getVisibility() {
				if (hasSelectedElementSupportHide(context.getSelectedElements()) || hasSelectedElementSupportChangeProperties(context.getSelectedElements())) return 1;
				else return 4;
			}
		};
		actions.add(sep_temp);
		actions.add(getFormatPropertiesAction(context));
		actions.add(getResetPropertiesAction(context));
		actions.add(getHideAction(context));
		return actions;
	}

	/**
	 * The handler is created once and cached in copyActionHandler. Its visibility first asks the
	 * copy action whether the selection can be copied, then refuses any selection that contains a
	 * connector, and enables or disables the copy action to match. The cut handler below follows
	 * the same rule.
	 */
	public Action getDiagramCopyAction(final EditingContext context) {
		if (copyActionHandler == null) {
			final CopyAction copy = getCustomizedCopyAction();
			copyActionHandler = new Action.Stub(WorkbenchMessages.Workbench_copy) {
				public void run() { copy.run(); }
				public int getVisibility() {
					boolean visibility = copy.updateSelection(getStructuredSelection(context.getSelectedElements()));
					for(int i=0; i<context.getSelectedElements().size(); i++) {
						if (context.getSelectedElements().get(i) instanceof ConnectorElement) {
							visibility = false;
							break;
						}
					}
					copy.setEnabled(visibility);
					return (visibility ? 1 : 3);
				}
				public int getExecutionModel() { return 0; }
				public Image getImage() { return copy.getImageDescriptor().createImage(); }
			};
		}
		return copyActionHandler;
	}

	public Action getDiagramCutAction(final EditingContext context) {
		if (cutActionHandler == null) {
			final CutAction cut = getCustomizedCutAction();
			cutActionHandler = new Action.Stub(WorkbenchMessages.Workbench_cut) {
				public void run() { cut.run(); }
				public int getVisibility() {
					boolean visibility = cut.updateSelection(getStructuredSelection(context.getSelectedElements()));
					for(int i=0; i<context.getSelectedElements().size(); i++) {
						if (context.getSelectedElements().get(i) instanceof ConnectorElement) {
							visibility = false;
							break;
						}
					}
					cut.setEnabled(visibility);
					return (visibility ? 1 : 3);
				}
				public int getExecutionModel() { return 0; }
				public Image getImage() { return cut.getImageDescriptor().createImage(); }
			};
		}
		return cutActionHandler;
	}

	/**
	 * True as soon as one ABElement is hidden; elements of other kinds are ignored.
	 */
	protected boolean hasHiddenElement() {
		boolean has = false;
		for (Element element : getElements()) {
			if (element instanceof ABElement) {
				if (!((ABElement<?>) element).isVisible()) {
					has = true;
					break;
				}
			}
		}
		return has;
	}

	/**
	 * Makes each hidden ABElement visible and queues it for update; elements that are already
	 * visible are left untouched.
	 */
	protected void showAll() {
		for (Element element : getElements()) {
			if (element instanceof ABElement) {
				ABElement<?> abElement = (ABElement<?>) element;
				if (!abElement.isVisible()) {
					abElement.setVisible(true);
					addElementToUpdate(abElement);
				}
			}
		}
	}
	
	/**
	 * Create a suitable component prototype according to internal model 
	 * 
	 * @param componentType
	 * @return the new component prototype
	 */
	public ComponentPrototype createComponentPrototype(ComponentType componentType) {
		// The prototype takes the type's short name. If a component of the composition already
		// uses it, the first free name among name0, name1 and so on is taken instead. Example:
		// type "Ctrl" with "Ctrl" and "Ctrl0" taken yields "Ctrl1". The prototype is then set on
		// this composition.
		ComponentPrototype createComponentPrototype = Autosar21Factory.eINSTANCE.createComponentPrototype();
		createComponentPrototype.setType(componentType);
		String currentName = "";
		boolean alreadyExist = false;
		currentName = componentType.getShortName();
		for (ComponentPrototype oneComponent : this.getModel().getComponents()) {
			if (currentName.equals(oneComponent.getShortName())) {
				alreadyExist = true;
				break;
			}
		}
		
		if (alreadyExist) {
			int intSuffix = 0;
			while (true) {
				alreadyExist = false;
				currentName = componentType.getShortName() + intSuffix;
				for (ComponentPrototype oneComponent : this.getModel().getComponents()) {
					if (currentName.equals(oneComponent.getShortName())) {
						alreadyExist = true;
						break;
					}
				}
				if (!alreadyExist) break;
				intSuffix++;
			}
		}
		createComponentPrototype.setShortName(currentName);
		createComponentPrototype.setCompositionType(model);
		return createComponentPrototype;
	}
	
	/**
	 * Convert Float to a String
	 * @param values
	 * @return the values separated by spaces
	 */
	public static String convertFloatToString(float[] values) {
		// Example: {1.0, 2.5} gives "1.0 2.5 ", where each value, the last one included, is
		// followed by one space.
		StringBuffer sb = new StringBuffer();
		for (float value : values) {
			sb.append(value);
			sb.append(" ");
		}
		return sb.toString();
	}
	
	/**
	 * Adds nothing to the base move.
	 */
	@Override
	public void move(int step, EditingContext context) {
		super.move(step, context);
	}

	/**
	 * A dropped component type gets a new prototype and a 100 by 100 box with its top-left corner
	 * at the drop point, queued for adding. A dropped port interface becomes a new provided or
	 * required port, as the user answers. The port goes on the target component's type, or on the
	 * composition itself when no component is the target.
	 */
	public void drop(DropTargetEvent event, Object object, Element targetElement, float x, float y) {
		
		if (object instanceof ComponentType) {
			ComponentType componentType = (ComponentType) object;
			//----------------------------------
			final ComponentPrototype createComponentPrototype = createComponentPrototype(componentType);
			//----------------------------------
			ComponentElement componentElement = new ComponentElement(createComponentPrototype);
			componentElement.setRectangle(new float[]{x, y, x+100, y+100});
			addElementToAdd(componentElement);
		}
		else if (object instanceof PortInterface) {
			PortInterface portIf = (PortInterface)object;
			String pStr = "Provided Port", rStr = "Required Port";
			// The port is provided only when the answer equals "Provided Port"; any other answer
			// creates a required port.
			boolean isPPort = pStr.equals(new DialogToolkit() {}.question("Which kind of PortPrototype do you want to create?", null, new String[] {pStr, rStr}));
			PortPrototype newPort = null;
			if (isPPort) {
				PPortPrototype o = Autosar21Factory.eINSTANCE.createPPortPrototype();
				o.setProvidedInterface(portIf);
				newPort = o;
			}
			else {
				RPortPrototype o = Autosar21Factory.eINSTANCE.createRPortPrototype();
				o.setRequiredInterface(portIf);
				newPort = o;
			}
			IdentifiableUtil21.computeIdentifiers(newPort);
			// Names start as "pP" or "rP" followed by the interface name, then are made unique
			// among the ports of the list the port joins.
			String shortName = isPPort ? "pP" + portIf.getShortName() : "rP" + portIf.getShortName();
			if (targetElement != null && targetElement instanceof ComponentElement) {
				// The port is added to the component type's port list, so it belongs to the type
				// rather than to this one prototype.
				List<PortPrototype> ports = ((ComponentElement)targetElement).getModel().getType().getPorts();
				shortName = computePortPrototypeShortName(ports, shortName);
				ports.add(newPort);
				PortElement newPortEle = new PortElement((ComponentElement)targetElement, newPort, ((ComponentElement)targetElement).getModel());
				float[] parentRec = ((ComponentElement)targetElement).getRectangle();
				// The port goes on whichever vertical edge is nearer the drop x and keeps the drop
				// y. Example: a box from x 100 to 200 dropped on at x 130 puts the port at x 100.
				float deltaX0 = Math.abs(x - parentRec[0]), deltaX2 = Math.abs(x - parentRec[2]);
				newPortEle.setPoints(new float[]{deltaX0 < deltaX2 ? parentRec[0] : parentRec[2], y});
				addElementToAdd(newPortEle);
			}
			else {
				// Without a component under the drop point, the port becomes a composition port,
				// shown as an in/out element at the drop point.
				shortName = computePortPrototypeShortName(model.getPorts(), shortName);
				model.getPorts().add(newPort);
				InOutElement ioe = new InOutElement(newPort, model);
				ioe.setPoints(new float[]{x, y});
				addElementToAdd(ioe);
			}
			// The unique name, computed before the port joined its list, is set last.
			newPort.setShortName(shortName);
		}
		
	}
	
	/**
	 * Tries the candidate, then candidate0, candidate1 and so on, each cut to 32 characters, until
	 * none of the listed ports has that name. Ports without a short name are ignored. Example:
	 * with "pPSpeed" taken, the result is "pPSpeed0".
	 */
	public String computePortPrototypeShortName(List<PortPrototype> ports, String shortNameCandidate) {
		Set<String> existedShortNames = new HashSet<String>();
		for (PortPrototype pp : ports) {
			if (pp.getShortName() != null) existedShortNames.add(pp.getShortName());
		}
		int i = 0;
		String finalShortName = cutShortName(shortNameCandidate, 32);
		while (existedShortNames.contains(finalShortName)) {
			finalShortName = cutShortName(shortNameCandidate + i, 32);
			i++;
		}
		
		return finalShortName;
	}

	/**
	 * A name longer than maxLength keeps its first leftLen and last rightLen characters joined by
	 * "__", which is exactly maxLength characters. With 32, a 40-character name keeps 15 + "__" +
	 * 15. Keeping the end preserves the numeric suffix added by computePortPrototypeShortName.
	 */
	private String cutShortName(String sn, int maxLength) {
		int len = sn.length();
		if (len > maxLength) {
			int leftLen = maxLength > 15 ? 15 : maxLength/2;
			int rightLen = maxLength - leftLen - 2;
			return sn.substring(0, leftLen) + "__" + sn.substring(len-rightLen);
		}
		return sn;
	}

	/**
	 * Re-fits each listed connector through adjustConnection, using the given context, resize flag
	 * and impacted rectangle.
	 */
	public void adjustConnections(List<ConnectorElement> connectionsElements, float[] newPoint, int step, EditingContext context, boolean resize, float[] impactedRect) {
		for (ConnectorElement connectorElement : connectionsElements) {
			adjustConnection(context, resize, impactedRect, connectorElement);
		}
	}

	/**
	 * @param context
	 * @param resize
	 * @param impactedRect
	 * @param connectorElement
	 */
	private void adjustConnection(EditingContext context, boolean resize,
			float[] impactedRect, ConnectorElement connectorElement) {
		// When both end boxes are moving and this is not a resize, only the connector's first and
		// last points are moved to the new connection points. Otherwise each end is re-fitted on
		// its own around its point's rectangle with the standard offset.
		boolean moveTogether = false;
		if (context.getMovingElements().contains(connectorElement
				.getSourceBox())
				&& context.getMovingElements().contains(connectorElement
						.getTargetBox()) && !resize) {
			moveTogether = true;
			
			float[] sourcePoint = connectorElement.getSourcePoint()
					.getConnectionPoint(connectorElement);
			Manhattan
					.movePointTo(connectorElement
							.getPolyline(), sourcePoint, 0, impactedRect);
			float[] targetPoint = connectorElement.getTargetPoint().getConnectionPoint(connectorElement);
			Manhattan.movePointTo(connectorElement.getPolyline(), targetPoint, Geometry.numPoints(connectorElement.getPoints()) - 1, impactedRect);
		}
		if (!moveTogether) {
			ConnectorPointElement p1 = connectorElement.getSourcePoint();
			ConnectorPointElement p2 = connectorElement.getTargetPoint();
			connectorElement.setPolyline(Manhattan.adjustOneEnd(connectorElement.getPolyline(), p1.getConnectionPoint(connectorElement), p1.getRectangle(), offset, true, impactedRect));
			connectorElement.setPolyline(Manhattan.adjustOneEnd(connectorElement.getPolyline(), p2.getConnectionPoint(connectorElement), p2.getRectangle(), offset, false, impactedRect));
		}
		// The impacted rectangle is grown by 5 on each axis, and the connector is recorded among
		// the context's touched elements.
		Geometry.expandRectangle(impactedRect, 5f, 5f);
		context.getTouchedElements().add(connectorElement);
	}
	
	/**
	 * Re-fits the connectors attached to a moved multiport. Assembly connectors re-fit one end
	 * against the multiport's points with a margin of 20. Which end is re-fitted depends on
	 * whether the multiport's direction is parallel to direction 0, and the touched area, reset
	 * first and grown by 10, is then invalidated.
	 */
	public void adjustMultiportConnections(List<ConnectorElement> connectionsElements, MultiPortElement multiPortElement, ComponentElement componentElement, EditingContext context) {
		for (ConnectorElement connectorElement : connectionsElements) {
			Object cp = connectorElement.getModel();
			if (cp instanceof AssemblyConnectorPrototype) {
				Geometry.setNullRectangle(impactedRect);
				if (Geometry.isParallelTo(multiPortElement.getDirection(), 0)) {
					connectorElement.setPolyline(Manhattan.adjustOneEnd(
							connectorElement.getPolyline(), multiPortElement.getPoints(), componentElement.getPoints(), 20f, false, impactedRect));
				} else {
					connectorElement.setPolyline(Manhattan.adjustOneEnd(
							connectorElement.getPolyline(), multiPortElement.getPoints(), componentElement.getPoints(), 20f, true, impactedRect));
				}
				Geometry.expandRectangle(impactedRect, 10f, 10f);
				context.invalidateRectangle(impactedRect);
			}
			// Delegation connectors get their first point moved onto the multiport and their outer
			// end re-fitted toward the composition's in/out element. The connector is invalidated
			// before and after, so both its old and new paths are redrawn.
			if (cp instanceof DelegationConnectorPrototype) {
				//------------------------------
				DelegationConnectorPrototype link = (DelegationConnectorPrototype) cp;
				InOutElement p2 = (InOutElement) findElement(InOutElement.class, link.getOuterPort());
				ConnectorElement linkel = connectorElement;
				context.invalidate(linkel);
				Manhattan.movePointTo(linkel.getPolyline(), multiPortElement.getPoints(), 0);
				Manhattan.adjustOneEnd(linkel.getPolyline(), p2.getConnectionPoint(linkel), p2.getRectangle(), 15f, false, DrawingKit.workRectangle1);
				context.invalidate(linkel);
				//------------------------------
			}
		}
	}

	/**
	 * A missing entry gives an empty SDiagram. A stored object of another type triggers a message,
	 * is removed from the extensions and is replaced by an empty SDiagram. build runs last, once
	 * savedDiagram is set.
	 */
	public void init() {
		Object obj = model.getExtensions().get(DIAGRAM_KEY);
		if (obj == null) savedDiagram = DiagramFactory.eINSTANCE.createSDiagram();
		else if (obj instanceof SDiagram) savedDiagram = (SDiagram) obj;
		else {
			new DialogToolkit(){}.info("Your diagram seems out-up-date, we don't support it anymore.\nPlease try our new diagram.");
			model.getExtensions().remove(DIAGRAM_KEY);
			savedDiagram = DiagramFactory.eINSTANCE.createSDiagram();
		}
		build();
	}

	/**
	 * Invalidates each connector in the list in the given context.
	 */
	public static void invalidateList(List<ConnectorElement> list, EditingContext context) {
		for (ConnectorElement element : list) context.invalidate(element);
	}

	/**
	 * Returns the SwtResources class associated with this diagram.
	 */
	public Class<? extends SwtResources> getSwtResourcesClass() {
		return MySwtResources.class;
	}
	
	/**
	 * Selects all elements, moving the first component element to the head of the selection list
	 * when the diagram's first element is not a component. The selection is applied only when the
	 * context is a DiagramController.
	 */
	protected void selectAllElements(EditingContext context) {
		List<Element> elements = context.getDiagram().getElements();
		if (elements.isEmpty()) return;
		ArrayList<Element> list = new ArrayList<Element>(elements);
		if (! (elements.get(0) instanceof ComponentElement)) {
			for (Element element : elements) {
				if (element instanceof ComponentElement) {
					list.remove(element);
					list.add(0, element);
					break;
				}
			}
		}
		if (context instanceof DiagramController) {
			DiagramController autosarDiagramController = (DiagramController) context;
			autosarDiagramController.setSelectedElements(list);
			autosarDiagramController.updateSelectionFeedback();
			autosarDiagramController.invalidate(null);
		}
	}

	protected void setVisible(EditingContext context, boolean visibility) {
		// The old selection is copied before visibility changes, so the controller can be given
		// both the old and the new selection.
		List<Element> oldSelectedElements = new ArrayList<Element>(context.getSelectedElements());
		int i = 0;
		while (i < context.getSelectedElements().size()) {
			ABElement<?> element = (ABElement<?>) context.getSelectedElements().get(i);
			element.setVisibleOfGroupRelatedItems(context, visibility);
		}
		if (context instanceof CompositionDiagramController) {
			CompositionDiagramController autosarDiagramController = (CompositionDiagramController) context;
			autosarDiagramController.updateSelectionChange(oldSelectedElements, context.getSelectedElements());
		}
	}

	/**
	 * Moves each newly placed in/out element down in steps of 20 while the centre of its rectangle
	 * lies inside another visible in/out element; other element kinds in the list are skipped.
	 */
	@SuppressWarnings("unchecked")
	protected void repositeNewElements(List<Element> elements) {
		// Placement des inout connector 
		for (Element newel : elements) {
			if (newel instanceof InOutElement && isOverlapedElement(newel, ((InOutElement) newel).getRectangle(), InOutElement.class )) {
				float y = ((InOutElement) newel).getPoints()[1];
				do {
					y+=20;
					((InOutElement) newel).getPoints()[1] = y;
				} while(isOverlapedElement(newel, ((InOutElement) newel).getRectangle(), InOutElement.class ));
			}
		}
	}

	/**
	 * @param element
	 * @param rectangle
	 * @param type
	 * @return true if the centre of the rectangle lies in another visible element of the given type
	 */
	boolean isOverlapedElement(Element element, float[] rectangle, Class<? extends BoxElement> type) {
		// Computes the centre of the given rectangle; for example {100,120,110,130} gives
		// (105,125). Only visible elements of the given type, other than the element itself, are
		// tested, and points on their edges count as inside.
		float[] centrePoint = new float[]{rectangle[0]+((rectangle[2]-rectangle[0])/2f), rectangle[1]+((rectangle[3]-rectangle[1])/2f)};
		boolean result = false;
		for (Element el : this.getElements()) {
			if (type.isInstance(el) && el!=element && ((ABElement<?>) el).isVisible()) {
				float[] rect = ((BoxElement)el).getRectangle();
				if (centrePoint[0] >= rect[0] && centrePoint[0] <= rect[2] && centrePoint[1] >= rect[1] && centrePoint[1] <= rect[3]) return true;
			}
		}
		return result;
	}
	
}
