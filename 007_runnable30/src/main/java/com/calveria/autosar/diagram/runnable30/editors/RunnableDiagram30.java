/*
 * Builds and edits a diagram of one InternalBehavior: its runnables with their access points, RTE
 * events and read or written inter-runnable variables, the ports and data or operation prototypes
 * these reach, and the connectors between them. init loads or creates the saved SDiagram kept in
 * the behavior's "runnable.diagram" extension, calls build, attaches one change adapter to the
 * shown model objects and stores the saved diagram back. build clears the element collection,
 * refills it layer by layer and refreshes the single layout. getActions assembles the context
 * menu, whose show, hide, split and mode-filter actions change element visibility; the mode filter
 * is kept in hiddenmode_filters. The adjust and limitScope methods keep connector polylines
 * attached while elements move.
 */
package com.calveria.autosar.diagram.runnable30.editors;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;
import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.components.AtomicSoftwareComponentType;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.swcomponent.composition.CompositionType;
import autosar3x.swcomponent.swcinternalbehavior.InternalBehavior;
import autosar3x.swcomponent.swcinternalbehavior.RunnableEntity;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataReadAccess;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataReceivePoint;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataSendPoint;
import autosar3x.swcomponent.swcinternalbehavior.dataelements.DataWriteAccess;
import autosar3x.swcomponent.swcinternalbehavior.interrunnablecommunication.InterRunnableVariable;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.AsynchronousServerCallReturnsEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.DataReceiveErrorEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.DataReceivedEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.DataSendCompletedEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.ModeSwitchEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.ModeSwitchedAckEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.OperationInvokedEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.RTEEvent;
import autosar3x.swcomponent.swcinternalbehavior.rteevents.TimingEvent;
import autosar3x.swcomponent.swcinternalbehavior.servercall.ServerCallPoint;
import autosar3x.swcomponent.swcinternalbehavior.servercall.instanceref.ServerCallPointOperation;
import autosar3x.swcomponent.modedeclaration.ModeDeclaration;
import autosar3x.swcomponent.modedeclaration.ModeDeclarationGroup;
import autosar3x.swcomponent.modedeclaration.instanceref.ModeDisablingDependencyDependentOnMode;
import autosar3x.swcomponent.portinterface.DataElementPrototype;
import autosar3x.swcomponent.portinterface.ModeDeclarationGroupPrototype;
import autosar3x.swcomponent.portinterface.OperationPrototype;
import autosar3x.swcomponent.portinterface.PortInterface;
import autosar3x.swcomponent.portinterface.SenderReceiverInterface;

import com.calveria.ab.common30.ui.extendedapi.swcomponent.InterRunnableVariable_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.InternalBehavior_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.RunnableEntity_ExtendedApi;
import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common30.utils.ARPackageUtil;
import com.calveria.ab.common30.utils.IdentifiableUtil30;
import com.calveria.autosar.diagram.commons.ABDiagram;
import com.calveria.autosar.diagram.commons.ABDiagramEditorInput;
import com.calveria.autosar.diagram.commons.ABElement;
import com.calveria.autosar.diagram.commons.BoxElement;
import com.calveria.autosar.diagram.commons.NoteElement;
import com.calveria.autosar.diagram.emf.diagram.DiagramFactory;
import com.calveria.autosar.diagram.emf.diagram.SDiagram;
import com.calveria.autosar.diagram.emf.diagram.SElement;
import com.calveria.autosar.diagram.emf.diagram.util.Utils;
import com.calveria.autosar.diagram.layout.IElementCollection;
import com.calveria.autosar.diagram.layout.ILayout;
import com.calveria.autosar.diagram.runnable30.elements.AccessPointElement;
import com.calveria.autosar.diagram.runnable30.elements.ConnectorElement;
import com.calveria.autosar.diagram.runnable30.elements.ExcludingModeElement;
import com.calveria.autosar.diagram.runnable30.elements.InterRunnableVariableElement;
import com.calveria.autosar.diagram.runnable30.elements.OneWayConnectorElement;
import com.calveria.autosar.diagram.runnable30.elements.PortPrototypeElement;
import com.calveria.autosar.diagram.runnable30.elements.RTEEventElement;
import com.calveria.autosar.diagram.runnable30.elements.RTEEventElement_ConnectAP;
import com.calveria.autosar.diagram.runnable30.elements.RTEEventElement_ConnectPort;
import com.calveria.autosar.diagram.runnable30.elements.RTEEventReferenceConnectorElement;
import com.calveria.autosar.diagram.runnable30.elements.ReadWrittenVarElement;
import com.calveria.autosar.diagram.runnable30.elements.RunnableElement;
import com.calveria.autosar.diagram.runnable30.elements.SubElement;
import com.calveria.autosar.diagram.runnable30.elements.TextElement;
import com.calveria.autosar.diagram.runnable30.layout.RunnableElementCollection;
import com.calveria.autosar.diagram.runnable30.layout.RunnableLayout1;
import com.calveria.autosar.diagram.runnable30.utils.DiagramAdapter;
import com.calveria.autosar.diagram.runnable30.utils.ModeAction;
import com.calveria.autosar.diagram.runnable30.utils.MySwtResources;
import com.calveria.ecl.pluglet.scripting.context.ScriptContext;
import com.calveria.ecl.pluglet.scripting.script.IScriptManager;
import com.calveria.ecl.pluglet.scripting.script.impl.ScriptManager;
import com.calveria.eclipse.dialogs.CustomDialog;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.eclipse.dialogs.ListField;
import com.calveria.swt.SwtResources;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.DisplayingContext;
import com.calveria.swt.diagrams.EditingContext;
import com.calveria.swt.diagrams.Element;
import com.calveria.swt.diagrams.Handle;
import com.calveria.swt.geometry.Geometry;
import com.calveria.swt.geometry.Manhattan;
import com.calveria.swt.geometry.Polyline;
import com.calveria.swt.geometry.Transformation;
import com.calveria.swt.graphics.GC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.artop.ecl.platform.ui.util.ExtendedPlatformUI;
import org.artop.ecl.emf.util.CodeBlock;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class RunnableDiagram30 extends ABDiagram {

	/**
	 * Created lazily by getAdapter; removeAdapter compares each object's adapters with this field
	 * by identity.
	 */
	protected Adapter adapter = null;
	private final InternalBehavior model;
	/**
	 * Four-float array passed as the last argument of every Manhattan.adjustOneEnd call in this
	 * class; being static, it is shared by all diagram instances.
	 */
	private static float[] impactedRect = new float[4];
	
	/**
	 * Modes unchecked in the mode menu. hideRunnablesOnMode hides runnables with an event
	 * depending on one of them; Show All and "Select all Modes" empty the list.
	 */
	private List<ModeDeclaration> hiddenmode_filters = new ArrayList<ModeDeclaration>();
	/**
	 * Passed to every RTE event element that build creates, so setting it affects only elements
	 * from later builds.
	 */
	private boolean displayTextExcludingMode = false;
	/**
	 * Passed to every access point element created in build; it is only assigned here.
	 */
	private boolean showAccessPointName = true;
	/**
	 * Null until the first build, then replaced on each build by a fresh map from runnable to the
	 * events that start it.
	 */
	private HashMap<RunnableEntity, List<RTEEvent>> mapRunnable_RTEEvents = null;

	/**
	 * layouts and collection are field initialisers declared further down; Java runs them before
	 * the constructor body, so both exist when the layout is added here.
	 */
	public RunnableDiagram30(InternalBehavior model) {
		super();
		this.model = model;
		layouts.add(new RunnableLayout1(this, collection));
	}

	/**
	 * Text shown as the diagram's header, built from the behavior's short name.
	 */
	public String getHeaderText() {
		return "InternalBehavior : " + model.getShortName();
	}
	
	public SDiagram getSDiagram() {
		return savedDiagram;
	}
	
	public HashMap<RunnableEntity, List<RTEEvent>> getMapRunnable_RTEEvents() {
		return mapRunnable_RTEEvents;
	}
	
	public boolean isDisplayTextExlucdingMode() {
		return displayTextExcludingMode;
	}

	public void setDisplayTextEcludingMode(boolean b) {
		displayTextExcludingMode = b;
	}
	
	/**
	 * One DiagramAdapter per diagram, shared by every model object it observes.
	 */
	private Adapter getAdapter() {
		if (adapter == null) {
			adapter = new DiagramAdapter(this);
		}
		return adapter;
	}
	
	/**
	 * Collects the elements treated as the same type as the given one. An access point yields
	 * every access point of every runnable; an RTE event yields the events in all runnables whose
	 * model has exactly the same class, so a TimingEvent collects only TimingEvents; a SubElement
	 * yields the sub elements of every port. Other kinds go to the superclass.
	 */
	@Override
	protected List<Element> getSameTypeElements(Element element) {
		List<Element> result = new ArrayList<Element>();
		if (element instanceof AccessPointElement) {
			for (Element ele : getElements()) {
				if (ele instanceof RunnableElement) {
					RunnableElement runnable = (RunnableElement) ele;
					result.addAll(runnable.getAccessPointList());
				}
			}
			return result;
		} else if (element instanceof RTEEventElement) {
			for (Element ele : getElements()) {
				if (ele instanceof RunnableElement) {
					RunnableElement runnable = (RunnableElement) ele;
					for (RTEEventElement rte : runnable.getRTEEventList()) {
						if (rte.getModel().getClass().equals(element.getModel().getClass()))
							result.add(rte);
					}
				}
			}
			return result;
		} else if (element instanceof SubElement) {
			for (Element ele : getElements()) {
				if (ele instanceof PortPrototypeElement) {
					PortPrototypeElement pp = (PortPrototypeElement) ele;
					result.addAll(pp.getDataPrototypeElementList());
				}
			}
			return result;
		}
		return super.getSameTypeElements(element);
	}

	/**
	 * The selection is copied first because the loop empties the live list. The loop ends only if
	 * each setVisibleOfGroupRelatedItems call removes that element from the selection, and the
	 * cast requires every selected element to be an ABElement.
	 */
	protected void setVisible(EditingContext context,boolean visibility) {
		List<Element> oldSelectedElements = new ArrayList<Element>(context.getSelectedElements());
		
		// always handles the first selected element, until the selection is empty
		while (!context.getSelectedElements().isEmpty()) {
			ABElement<?> element = (ABElement<?>) context.getSelectedElements().get(0);
			element.setVisibleOfGroupRelatedItems(context, visibility);
		}
		
		// Reports the old and new selection to the runnable controller so it can react to the
		// change.
		if (context instanceof RunnableDiagramController) {
			((RunnableDiagramController) context).updateSelectionChange(oldSelectedElements, context.getSelectedElements());
		}
	}
	
	/**
	 * Besides the superclass elements, empties the pending add, update and remove queues and every
	 * layer of the collection, so build always starts from an empty diagram.
	 */
	@Override
	public void clearElements() {
		super.clearElements();
		clearAdminToRemove();
		toAdd.clear();
		toUpdate.clear();
		toRemove.clear();
		collection.clearElements();
	}
	
	/**
	 * The order of steps matters. Inter-runnable variables go into the "irv" layer first, because
	 * createReadWrittenVarElement only connects to a variable element it finds there. The event
	 * map is built before the runnables are walked, port elements are created on first use and
	 * reused through the "port" layer, and the layout refreshes only after every element exists.
	 */
	@SuppressWarnings({ "unchecked" })
	public void build() {
		ILayout layout = getLayouts().get(0);
		clearElements();
		for (InterRunnableVariable interRunnableVar : model.getInterRunnableVariables()) {
			InterRunnableVariableElement intRunVarEl = new InterRunnableVariableElement(interRunnableVar);
			collection.getLayer("irv").add(intRunVarEl);
		}
		
		// Events without a start runnable are left out. Example: E1 and E2 starting R1 and E3
		// starting R2 give {R1: [E1, E2], R2: [E3]}.
		mapRunnable_RTEEvents = new HashMap<RunnableEntity, List<RTEEvent>>();
		for (RTEEvent evt : model.getEvents()) {
			RunnableEntity temp = evt.getStartOnEvent();
			if (temp != null) {
				List<RTEEvent> evtList = mapRunnable_RTEEvents.get(temp);
				if (evtList == null)
					evtList = new ArrayList<RTEEvent>();
				evtList.add(evt);
				mapRunnable_RTEEvents.put(temp, evtList);
			}
		}
		
		for (RunnableEntity runnable : model.getRunnables()) {
			RunnableElement runEl = new RunnableElement(runnable);
			collection.getLayer("runnable").add(runEl);
			
			// Per runnable: access point model to the list of [port, data or operation prototype]
			// pairs it references, filled by createDataAccessReferenceMap.
			HashMap<Identifiable, List<Identifiable []>> refElements = new HashMap<Identifiable, List<Identifiable []>>();
			createDataAccessReferenceMap(runnable, refElements);
			
			List<Identifiable> accesspointList = runEl.getAllAccessPoints();
			for (Identifiable ap : accesspointList) {
				AccessPointElement apEl = new AccessPointElement(runEl, ap, runnable, showAccessPointName);
				runEl.getAccessPointList().add(apEl);
				
				// Access points without a usable reference still get an element, just no
				// connector.
				List<Identifiable []> refElement = refElements.get(ap);
				if (refElement == null) {
					continue;
				}
				
				// For each pair the port element is looked up in the "port" layer, or created. A
				// SubElement is reused only when both its prototype and its port match, so each
				// port and prototype combination appears once however many access points reach it.
				// The new connector is recorded on both ends and in the "ap_dep" layer.
				for (Identifiable [] obj : refElement) {
					PortPrototypeElement ppEl = null;
					for (Element element : collection.getLayer("port")) {
						if (element.getModel().equals(obj[0])) {
							ppEl = (PortPrototypeElement) element;
						}
					}
					if (ppEl == null) {
						ppEl = new PortPrototypeElement((PortPrototype) obj[0]);
						collection.getLayer("port").add(ppEl);
					}
					
					SubElement depEl = null;
					for (SubElement dep : ppEl.getDataPrototypeElementList()) {
						if (dep.getModel().equals(obj[1]) && dep.getModel2().equals(obj[0])) {
							depEl = dep;
						}
					}
					if (depEl == null) {
						depEl = new SubElement(ppEl, obj[1], (PortPrototype) obj[0]);
						ppEl.addDataPrototypeElement(depEl);
					}
					
					ConnectorElement connection = new ConnectorElement(apEl, depEl);
					apEl.getConnectionElements().add(connection);
					depEl.getConnectionElements().add(connection);
					collection.getLayer("ap_dep").add(connection);
				}
			}
			
			List<RTEEvent> evtList = mapRunnable_RTEEvents.get(runnable);
			if (evtList != null) {
				for (RTEEvent evt : evtList) {
					RTEEventElement rteEvtEl = createNewRTEEventElement(runEl, evt, runnable);
					runEl.getRTEEventList().add(rteEvtEl);
					
					// Excluding modes are collected without duplicates and without null
					// declarations. Example: dependent-on modes A, A, null, B give two
					// ExcludingModeElements, for A and B.
					if (evt.getModeDependency() != null) {
						int size = evt.getModeDependency().getDependentOnModes().size();
						if (size > 0) {
							List<ModeDeclaration> modeList = new ArrayList<ModeDeclaration>();
							for (ModeDisablingDependencyDependentOnMode excludingMode : evt.getModeDependency().getDependentOnModes()) {
								ModeDeclaration mode = excludingMode.getModeDeclaration();
								if (mode != null && !modeList.contains(mode)) {
										modeList.add(mode);
								}
							}
							for (ModeDeclaration mode : modeList) {
								ExcludingModeElement exclModeEl = new ExcludingModeElement(mode, evt, rteEvtEl);
								rteEvtEl.getExclusingModeList().add(exclModeEl);
							}
						}
					}
					
					// An event tied to an access point is connected to the access point of the
					// same runnable whose model equals the event source; the event stays
					// unconnected when the source is null or no such access point exists.
					if (rteEvtEl instanceof RTEEventElement_ConnectAP) {
						Identifiable evtSource = ((RTEEventElement_ConnectAP) rteEvtEl).getEventSource();
						if (evtSource == null)
							continue;
						
						AccessPointElement apEl = null;
						for (AccessPointElement access : runEl.getAccessPointList()) {
							if (access.getModel().equals(evtSource)) {
								apEl = access;
								break;
							}
						}
						if (apEl == null)
							continue;
						
						RTEEventReferenceConnectorElement connection = new RTEEventReferenceConnectorElement(rteEvtEl, apEl);
						rteEvtEl.setRteReferenceConnectionElement(connection);
						apEl.getRteReferenceConnectionElements().add(connection);
					}
					
					// A port-tied event is connected only when its port passes both validity
					// checks; the port element is reused from the "port" layer or created, and the
					// connector goes into the "runnable" layer.
					if (rteEvtEl instanceof RTEEventElement_ConnectPort) {
						PortPrototype pp = ((RTEEventElement_ConnectPort) rteEvtEl).getPortPrototype();
						
						if (!Utils.isValid(pp) || 
								!Utils.isValidPortPrototype3x(getModel(), pp))
							continue;
						
						PortPrototypeElement ppEl = null;
						for (Element element : collection.getLayer("port")) {
							if (element.getModel().equals(pp)) {
								ppEl = (PortPrototypeElement) element;
							}
						}
						if (ppEl == null) {
							ppEl = new PortPrototypeElement(pp);
							collection.getLayer("port").add(ppEl);
						}
						
						RTEEventReferenceConnectorElement connection = new RTEEventReferenceConnectorElement(rteEvtEl, ppEl);
						rteEvtEl.setRteReferenceConnectionElement(connection);
						ppEl.getRteReferenceConnectionElements().add(connection);
						collection.getLayer("runnable").add(connection);
					}
				}
			}
			
			// Written variables are handled before read ones; the type string "WrittenVar" or
			// "ReadVar" is passed to each element.
			for (InterRunnableVariable writtenVar : runnable.getWrittenVariables()) {
				createReadWrittenVarElement(layout, runEl, writtenVar, "WrittenVar");
			}
			for (InterRunnableVariable readVar : runnable.getReadVariables()) {
				createReadWrittenVarElement(layout, runEl, readVar, "ReadVar");
			}
		}
		
		layout.refresh();
	}
	
	/**
	 * Fills refElements with one [port, prototype] pair per valid data access. Read accesses and
	 * receive points use the R port of their reference, write accesses and send points its P port.
	 * An access is skipped when its reference is missing, the port or prototype fails
	 * Utils.isValid, or the port fails isValidPortPrototype3x for this behavior.
	 */
	private void createDataAccessReferenceMap(RunnableEntity runnable, HashMap<Identifiable, List<Identifiable []>> refElements) {
		for (DataReadAccess dra : runnable.getDataReadAccess()) {
			if (dra.getDataElement() == null) 
				continue;
			
			PortPrototype pp = dra.getDataElement().getRPortPrototype();
			DataElementPrototype dep = dra.getDataElement().getDataElementPrototype();
			
			if (!Utils.isValid(pp) ||
					!Utils.isValid(dep) ||
					!Utils.isValidPortPrototype3x(getModel(), pp))
					continue;
			
			List<Identifiable []> val = new ArrayList<Identifiable []>();
			val.add(new Identifiable [] { pp, dep });
			refElements.put(dra, val);
		}
		for (DataWriteAccess dwa : runnable.getDataWriteAccess()) {
			if (dwa.getDataElement() == null) 
				continue;
			
			PortPrototype pp = dwa.getDataElement().getPPortPrototype();
			DataElementPrototype dep = dwa.getDataElement().getDataElementPrototype();
			
			if (!Utils.isValid(pp) ||
					!Utils.isValid(dep) ||
					!Utils.isValidPortPrototype3x(getModel(), pp))
					continue;
			
			List<Identifiable []> val = new ArrayList<Identifiable []>();
			val.add(new Identifiable [] { pp, dep });
			refElements.put(dwa, val);
		}
		for (DataReceivePoint drp : runnable.getDataReceivePoints()) {
			if (drp.getDataElement() == null) 
				continue;
			
			PortPrototype pp = drp.getDataElement().getRPortPrototype();
			DataElementPrototype dep = drp.getDataElement().getDataElementPrototype();
			
			if (!Utils.isValid(pp) ||
					!Utils.isValid(dep)||
					!Utils.isValidPortPrototype3x(getModel(), pp))
					continue;
			
			List<Identifiable []> val = new ArrayList<Identifiable []>();
			val.add(new Identifiable [] { pp, dep });
			refElements.put(drp, val);
		}
		for (DataSendPoint dsp : runnable.getDataSendPoints()) {
			if (dsp.getDataElement() == null) 
				continue;
			
			PortPrototype pp = dsp.getDataElement().getPPortPrototype();
			DataElementPrototype dep = dsp.getDataElement().getDataElementPrototype();
			
			if (!Utils.isValid(pp) ||
					!Utils.isValid(dep) ||
					!Utils.isValidPortPrototype3x(getModel(), pp))
				continue;
			
			List<Identifiable []> val = new ArrayList<Identifiable []>();
			val.add(new Identifiable [] { pp, dep });
			refElements.put(dsp, val);
		}
		// A server call point gets one pair per valid operation reference and is always put into
		// the map, even with an empty list, so its access point gets an element but no connector.
		for (ServerCallPoint scp : runnable.getServerCallPoints()) {
			List<Identifiable []> val = new ArrayList<Identifiable []>();
			for (ServerCallPointOperation scpo : scp.getOperations()) {
				PortPrototype pp = scpo.getRPortPrototype();
				OperationPrototype op = scpo.getOperationPrototype();
				if (!Utils.isValid(pp) ||
						!Utils.isValid(op) ||
						!Utils.isValidPortPrototype3x(getModel(), pp))
						continue;
				
				val.add(new Identifiable [] { pp, op });
			}
			refElements.put(scp, val);
		}
	}
	
	/**
	 * The variable must already have an element in the "irv" layer; otherwise no read or written
	 * element is created for it.
	 */
	private void createReadWrittenVarElement(ILayout layout, 
			RunnableElement runEl, InterRunnableVariable irv, String type) {
		
		InterRunnableVariableElement varEl = null;
		for (Element element : collection.getLayer("irv")) {
			if (element.getModel().equals(irv)) {
				varEl = (InterRunnableVariableElement) element;
				break;
			}
		}
		if (varEl == null) return;
		
		ReadWrittenVarElement writtenEle = new ReadWrittenVarElement(runEl, runEl.getModel(), irv, type);
		runEl.getReadWrittenVarElements().add(writtenEle);
		createConnectionForReadWriteVar(layout, varEl, writtenEle);
	}

	/**
	 * A one-way connector runs from the runnable's read or written element to the variable
	 * element. It is recorded on both ends and in the "runnable_irv" layer; the method does
	 * nothing if either end is null.
	 */
	private void createConnectionForReadWriteVar(ILayout layout, InterRunnableVariableElement irvEle, ReadWrittenVarElement rwEle) {
		if (rwEle == null || irvEle == null) {
			return;
		}
		OneWayConnectorElement connection = new OneWayConnectorElement(rwEle, irvEle);
		rwEle.getConnectionElements().add(connection);
		irvEle.getConnectionsElements().add(connection);
		collection.getLayer("runnable_irv").add(connection);
	}
	
	/**
	 * Elements of the saved SDiagram set up in init.
	 */
	public List<SElement> getAllSElements() {
		return savedDiagram.getElements();
	}
	
	/**
	 * Restores the colours and a line width of 1 from the display resources.
	 */
	public void resetGc(GC gc, DisplayingContext context) {
		gc.setForeground(context.getResources().drawColor);
		gc.setBackground(context.getResources().paperColor);
		gc.setLineWidth(1);
	}
	
	@Override
	public InternalBehavior getModel() {
		return model;
	}

	private List<ILayout> layouts = new ArrayList<ILayout>();
	private IElementCollection collection = new RunnableElementCollection();

	public List<ILayout> getLayouts() {
		return layouts;
	}

	/**
	 * Adds to the superclass actions, in order: "Open Composition Diagram" when a script context
	 * for the composition30 plug-in is present; creation actions and note actions with an empty
	 * selection; fit-to-selection with a non-empty selection on a runnable controller; Show All,
	 * re-routing and "Select in Software View" always; the view actions with an empty selection;
	 * export and print; clipboard and delete actions when embedded in an editor; and finally the
	 * separator, format, reset and hide actions.
	 */
	@Override
	public List<Action> getActions(EditingContext context) {
		List<Action> actions = super.getActions(context);
		
		// Matches on the text of each script project containing the composition30 plug-in id.
		boolean isExist = false;
		IScriptManager scmanager = ScriptManager.getInstance();
		for (ScriptContext<?> sc : scmanager.getScriptContexts()) {
			if (sc.getScriptProject().toString().indexOf("com.calveria.autosar.diagram.composition30") != -1) {
				isExist = true;
				break;
			}
		}
		
		if (isExist) {
			// Looks for every CompositionType reachable from the behavior that holds a component
			// prototype typed by the behavior's component. None: nothing happens; one: it opens
			// directly; several: a dialog lists short and qualified names with the first
			// preselected, and opens the choice only when open returns 0. The undo context of the
			// active part is passed on to the new editor's input.
			Action openCompositionDiagram = new Action.Stub("Open Composition Diagram", null, 8) {
				@Override
				public void run() {
					if (getModel() == null || getModel().getComponent() == null) {
						return;
					}
					AtomicSoftwareComponentType atomicType = getModel().getComponent();
					Set<CompositionType> desiredCompoList = new HashSet<CompositionType>();
					for(CompositionType compoType : ARPackageUtil.getAllElements(getModel(), CompositionType.class)) {
						for (ComponentPrototype prototype : compoType.getComponents()) {
							if (atomicType.equals(prototype.getType())) {
								desiredCompoList.add(compoType);
							}
						}
					}
					CompositionType toOpen = null;
					if (desiredCompoList.isEmpty()) {
						return;
					} else if (desiredCompoList.size() == 1) {
						toOpen = desiredCompoList.iterator().next();
					} else { 
						//We show a selection dialog to chose which CompositionType to open.
						ListField<CompositionType> compositionToOpenField = new ListField<CompositionType>("Open", new ArrayList<CompositionType>(desiredCompoList)) {
							@Override
							public String getText(CompositionType element) {
								return element.getShortName() + " [" + IdentifiableUtil30.getFullyQualifiedName(element) + "]";
							}
						};
						compositionToOpenField.setSelection(desiredCompoList.iterator().next());
						CustomDialog dialog = new CustomDialog(context.getControl().getShell(), "Autosar Builder", "Choose CompositionType to open", "", new IField[] {compositionToOpenField});
						if (dialog.open() == 0) {
							toOpen = compositionToOpenField.getSelection();
						}
					}
					if (toOpen != null) {
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						ABDiagramEditorInput<CompositionType> input = new ABDiagramEditorInput<CompositionType>(toOpen, toOpen.getShortName(),
								"Composition Diagram on " + toOpen.getShortName());
						input.undoContext = (IUndoContext) page.getActivePart().getAdapter(IUndoContext.class);
						try {
							page.openEditor(input, "com.calveria.autosar.diagram.compositonEditor30");
						} catch (PartInitException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public int getVisibility() {
					// Returns 1 when nothing is selected and 4 otherwise.
					if (context.getSelectedElements().isEmpty()) {
						return 1;
					} else {
						return 4;
					}
				}
			};
			actions.add(openCompositionDiagram);
		}
		
		
		Action createRunnableEntity = new Action.Stub("Create RunnableEntity", null, 3) {
			@Override
			public void run() {
				RunnableEntity_ExtendedApi.createSeveralRunnableEntities(getModel(), new DialogToolkit() {});
			}	
		};
				
		Action createInterRunnableVariable = new Action.Stub("Create Inter RunnableVariable", null, 3) {
			@Override
			public void run() {
				InterRunnableVariable_ExtendedApi.createSeveralInterRunnableVariables(getModel(), new DialogToolkit() {});
			}
		};
		
		Action createImplementation = new Action.Stub("Create Implementation", null, 3) {
			@Override
			public void run() {
				InternalBehavior_ExtendedApi.createImplementation(getModel());
			}
		};

		if (context.getSelectedElements().isEmpty()) {
			actions.add(createRunnableEntity);
			actions.add(createInterRunnableVariable);
			actions.add(createImplementation);
			actions.add(new Action.Stub(131));
		}
		
		if (context instanceof RunnableDiagramController && !context.getSelectedElements().isEmpty()) {
			RunnableDiagramController autosarDiagramController = (RunnableDiagramController) context;
			actions.add(autosarDiagramController.getFitToSelectionAction());
		}
		
		if (context.getSelectedElements().isEmpty()) {
			actions.addAll(getCreateNewNoteAction(context));
		}
		
		// After showing everything, the mode filters are cleared so that every mode in the mode
		// menu reads as checked again.
		Action showAll = new Action.Stub("Show All", null, 3) {

			@Override
			public void run() {
				showAll(context);
				hiddenmode_filters.clear();
			}
			
			@Override
			public int getVisibility() {
				if (hasHiddenElement()) {
					return 1;
				} else {
					return 4;
				}
			}
		};
		actions.add(showAll);
		
		// The label follows the selection size: 0 re-routes all connections, 1 the selected
		// connection, more the selected connections.
		String rerouteName = "Re route all connections";
		if (context.getSelectedElements().size() == 1) {
			rerouteName = "Re route selected connection";
		} else if (context.getSelectedElements().size() > 1) {
			rerouteName = "Re route selected connections";
		}
		
		Action rerouteAction = new Action.Stub(rerouteName, null, 7){

			// With an empty selection every visible connector of the three connector kinds is
			// re-routed. With a selection, selected connectors are re-routed themselves, and for a
			// selected node the visible connectors attached to it or to its children are. In the
			// selection branch one-way connectors whose target is split are left alone.
			@Override
			public void run() {
				if (context.getSelectedElements().isEmpty()) {
					for (Element element : context.getDiagram().getElements()) {
						if (element instanceof ConnectorElement) {
							ConnectorElement connectorElement = (ConnectorElement) element;
							if (connectorElement.isVisible()) {
								connectorElement.routeConnection(context);
							}
						} else if (element instanceof OneWayConnectorElement) {
							OneWayConnectorElement con = (OneWayConnectorElement) element;
							if (con.isVisible()) {
								con.routeConnection(context);
							}
						} else if (element instanceof RTEEventReferenceConnectorElement) {
							RTEEventReferenceConnectorElement con = (RTEEventReferenceConnectorElement) element;
							if (con.isVisible()) {
								con.routeConnection(context);
							}
						}
					}
				} else {
					for (Element element : context.getSelectedElements()) {
						if (element instanceof ConnectorElement) {
							ConnectorElement connectorElement = (ConnectorElement) element;
							if (connectorElement.isVisible()) {
								connectorElement.routeConnection(context);
							}
						} else if (element instanceof OneWayConnectorElement) {
							OneWayConnectorElement con = (OneWayConnectorElement) element;
							if (!con.isTargetSplit() && con.isVisible()) {
								con.routeConnection(context);
							}
						} else if (element instanceof RTEEventReferenceConnectorElement) {
							RTEEventReferenceConnectorElement con = (RTEEventReferenceConnectorElement) element;
							if (con.isVisible()) {
								con.routeConnection(context);
							}
						} else if (element instanceof RunnableElement) {
							RunnableElement run = (RunnableElement) element;
							for (AccessPointElement ap : run.getAccessPointList()) {
								for (ConnectorElement con : ap.getConnectionElements()) {
									if (con.isVisible()) {
										con.routeConnection(context);
									}
								}
								for (RTEEventReferenceConnectorElement con : ap.getRteReferenceConnectionElements()) {
									if (con.isVisible())
										con.routeConnection(context);
								}
							}
							for (ReadWrittenVarElement rw : run.getReadWrittenVarElements()) {
								for (OneWayConnectorElement con : rw.getConnectionElements()) {
									if (con.isVisible() && !con.isTargetSplit()) {
										con.routeConnection(context);
									}
								}
							}
							for (RTEEventElement rte : run.getRTEEventList()) {
								if (rte.getRteReferenceConnectionElement() != null &&
										rte.getRteReferenceConnectionElement().isVisible())
									rte.getRteReferenceConnectionElement().routeConnection(context);
							}
						} else if (element instanceof ReadWrittenVarElement) {
							ReadWrittenVarElement var = (ReadWrittenVarElement) element;
							for (OneWayConnectorElement con : var.getConnectionElements()) {
								if (con.isVisible() && !con.isTargetSplit()) {
									con.routeConnection(context);
								}
							}
						} else if (element instanceof InterRunnableVariableElement) {
							InterRunnableVariableElement irv = (InterRunnableVariableElement) element;
							for (OneWayConnectorElement con : irv.getConnectionsElements()) {
								if (con.isVisible() && !con.isTargetSplit()) {
									con.routeConnection(context);
								}
							}
						} else if (element instanceof SubElement) {
							SubElement subEle = (SubElement) element;
							for (ConnectorElement con : subEle.getConnectionElements()) {
								if (con.isVisible()) {
									con.routeConnection(context);
								}
							}
						} else if (element instanceof AccessPointElement) {
							AccessPointElement apEle = (AccessPointElement) element;
							for (ConnectorElement con : apEle.getConnectionElements()) {
								if (con.isVisible()) {
									con.routeConnection(context);
								}
							}
							for (RTEEventReferenceConnectorElement con : apEle.getRteReferenceConnectionElements()) {
								if (con.isVisible())
									con.routeConnection(context);
							}
						} else if (element instanceof PortPrototypeElement) {
							PortPrototypeElement ppEle = (PortPrototypeElement) element;
							for (RTEEventReferenceConnectorElement con : ppEle.getRteReferenceConnectionElements()) {
								if (con.isVisible())
									con.routeConnection(context);
							}
							for (SubElement sub : ppEle.getDataPrototypeElementList()) {
								for (ConnectorElement con : sub.getConnectionElements()) {
									if (con.isVisible()) {
										con.routeConnection(context);
									}
								}
							}
						} else if (element instanceof RTEEventElement) {
							RTEEventElement rteEle = (RTEEventElement) element;
							if (rteEle.getRteReferenceConnectionElement() != null &&
									rteEle.getRteReferenceConnectionElement().isVisible())
								rteEle.getRteReferenceConnectionElement().routeConnection(context);
						}
					}
				}
			}

			@Override
			public Image getImage() {
				return context.getResources().getImage("/icons/full/etool16/reroute.gif");
			}

			// 1 when nothing is selected, 4 when only notes are selected, 3 when every selected
			// class name ends in "RTEEventElement", otherwise 1. The name test matches the base
			// RTEEventElement class only, so a selection holding an RTEEventElement_ConnectAP
			// returns 1.
			@Override
			public int getVisibility() {
				if (context.getSelectedElements().size() == 0)
					return 1;
				
				boolean hide = true;
				for (Element ele : context.getSelectedElements()) {
					if (!(ele instanceof NoteElement)) {
						hide = false;
						break;
					}
				}
				if (hide)
					return 4;
				
				hide = true;
				for (Element ele : context.getSelectedElements()) {
					if (!ele.getClass().getName().endsWith("RTEEventElement")) {
						hide = false;
						break;
					}
				}
				if (hide)
					return 3;
				
				return 1;
			}};
		
		actions.add(rerouteAction);
		
		// Shows the first selected element's model, or the behavior itself when nothing is
		// selected, in the software view.
		Action selectInSoftwareView = new Action.Stub("Select in Software View", null, 3) {

			@Override
			public void run() {
				String idAatSoftwareExplorer = "com.calveria.ab.aat.project.ui.software.logical";

				ArrayList<EObject> arrayList = new ArrayList<EObject>();
				if (!context.getSelectedElements().isEmpty()) {
					Element element = (Element) context.getSelectedElements().get(0);
					arrayList.add((EObject) element.getModel());
				} else {
					arrayList.add(RunnableDiagram30.this.model);
				}

				ExtendedPlatformUI.showObjectsInView(arrayList, idAatSoftwareExplorer);
			}
			
			// 1 when nothing is selected; 4 when only notes are selected; 1 for a single variable,
			// runnable, port, RTE event, sub element or access point; 3 in every other case,
			// including any multiple selection with a non-note.
			@Override
			public int getVisibility() {
				if (context.getSelectedElements().size() == 0)
					return 1;

				boolean hide = true;
				for (Element ele : context.getSelectedElements()) {
					if (!(ele instanceof NoteElement)) {
						hide = false;
						break;
					}
				}
				if (hide)
					return 4;

				if (context.getSelectedElements().size() == 1) {
					Element element = (Element) context.getSelectedElements().get(0);
					if (element instanceof InterRunnableVariableElement ||
							element instanceof RunnableElement ||
							element instanceof PortPrototypeElement ||
							element instanceof RTEEventElement ||
							element instanceof SubElement ||
							element instanceof AccessPointElement) {
						return 1;
					}
				}
				return 3;
			}
		};
		actions.add(selectInSoftwareView);
		
		// run does nothing; the entries come from getActions. The submenu holds "Select all
		// Modes", a separator, then one check action per mode of each group, with a separator
		// between groups but not after the last one. Example: groups G1 {A, B} and G2 {C} give
		// Select all, separator, A, B, separator, C.
		Action showAllRunnablesOnMode = new Action.Stub("Show all Runnables having Mode Dependency", null, 67) {
			@Override
			public void run() {
				// We don't do anything here, only list all modes
			}
			
			@Override
			public List<Action> getActions() {
				List<Action> actions = new ArrayList<Action>();
				List<ModeDeclarationGroup> modeGroups = getAllModeGroups();
				int i = 0, max = modeGroups.size();
				Action selectAllModes = new Action.Stub("Select all Modes", null, 3) {
					@Override
					public void run() {
						hiddenmode_filters.clear();
						hideRunnablesOnMode(context);
					}
					
					@Override
					public int getVisibility() {
						if (hiddenmode_filters.isEmpty()) {
							return 3;
						} else {
							return 1;
						}
					}
				};
				actions.add(selectAllModes);
				actions.add(new Action.Stub(131));
				for (ModeDeclarationGroup modeGroup : modeGroups) {
					i++;
					for (ModeDeclaration mode : modeGroup.getModeDeclarations()) {
						Action action = new ModeAction(mode, null, 35) {

							@Override
							public void run() {
								// getBooleanState is true while the mode is not filtered, so
								// running a checked mode adds it to the filters and hides its
								// runnables, and running an unchecked one removes it again.
								if (getBooleanState()) {
									hiddenmode_filters.add(getMode());
								} else {
									hiddenmode_filters.remove(getMode());
								}
								hideRunnablesOnMode(context);
							}

							@Override
							public boolean getBooleanState() {
								if (hiddenmode_filters.contains(getMode())) return false;
								return true;
							}
						};
						actions.add(action);
					}
					if (i != max)
						actions.add(new Action.Stub(131));
				}
				return actions;
			}
			
			// Returns 3 when no mode group has any mode declaration, otherwise 1.
			@Override
			public int getVisibility() {
				List<ModeDeclarationGroup> mdgs = getAllModeGroups();
				if (mdgs.size() == 0)
					return 3;

				boolean hasMode = false;
				for (ModeDeclarationGroup mdg : mdgs) {
					if (mdg.getModeDeclarations().size() > 0) {
						hasMode = true;
						break;
					}
				}
				
				if (hasMode) 
					return 1;
				else
					return 3;
			}
		};
		
		// Offered (visibility 1) only when some visible event of a visible runnable has excluding
		// modes not yet shown as text; the icon action below mirrors this.
		Action exclusingMode_textAction = new Action.Stub("Display all Exclusing modes in text", null, 3) {
			@Override
			public void run() {
				switchDisplayModeOfAllExclusingModes(context, true);
			}
			
			@Override
			public int getVisibility() {
				if (hasAtLeastExclusingModeInMode(false))
					return 1;
				else
					return 3;
			}
		};
		
		Action exclusingMode_pinksquareAction = new Action.Stub("Display all Exclusing modes in icon", null, 3) {
			@Override
			public void run() {
				switchDisplayModeOfAllExclusingModes(context, false);
			}
			
			@Override
			public int getVisibility() {
				if (hasAtLeastExclusingModeInMode(true))
					return 1;
				else 
					return 3;
			}
		};
		
		Action showAllAccessPointNames = new Action.Stub("Show all AccessPoint's names", null, 3) {
			@Override
			public void run() {
				showHideAllAccessPointNames(context, true);
			}
			
			@Override
			public int getVisibility() {
				if (hasAtLeastAPName(false))
					return 1;
				else
					return 3;
			}
		};
		
		Action hideAllAccessPointNames = new Action.Stub("Hide all AccessPoint's names", null, 3) {
			@Override
			public void run() {
				showHideAllAccessPointNames(context, false);
			}
			
			@Override
			public int getVisibility() {
				if (hasAtLeastAPName(true))
					return 1;
				else
					return 3;
			}
		};
		
		Action showAllRTEEvents = new Action.Stub("Show all RTEEvents", null, 3) {
			@Override
			public void run() {
				showHideAllRTEEvents(context, true);
			}
			
			@Override
			public int getVisibility() {
				if (hasAtLeastRTEvent(false))
					return 1;
				else
					return 3;
			}
		};
		
		Action hideAllRTEEvents = new Action.Stub("Hide all RTEEvents", null, 3) {
			@Override
			public void run() {
				showHideAllRTEEvents(context, false);
			}
			
			@Override
			public int getVisibility() {
				if (hasAtLeastRTEvent(true)) 
					return 1;
				else
					return 3;
			}
		};
		
		Action showAllRTEEventRefs = new Action.Stub("Show all RTEEvent's references", null, 3) {
			@Override
			public void run() {
				showHideAllRTEEventRefs(context, true);
			}
			
			@Override
			public int getVisibility() {
				if (hasAtLeastRTEventRef(false))
					return 1;
				else
					return 3;
			}
		};
		
		Action hideAllRTEEventRefs = new Action.Stub("Hide all RTEEvent's references", null, 3) {
			@Override
			public void run() {
				showHideAllRTEEventRefs(context, false);
			}
			
			@Override
			public int getVisibility() {
				if (hasAtLeastRTEventRef(true))
					return 1;
				else
					return 3;
			}
		};
		
		// Only visible variables that have at least one connector are split, matching the check in
		// hasAtLeastIRV; each changed variable is queued for update.
		Action splitAllIRVs = new Action.Stub("Split all InterRunnableVariables", null, 3) {
			@Override
			public void run() {
				for (Element element : getElements()) {
					if (element instanceof InterRunnableVariableElement) {
						InterRunnableVariableElement irv = (InterRunnableVariableElement) element;
						if (irv.isVisible() && irv.getConnectionsElements().size() > 0) {
							irv.setSplit(true);
							addElementToUpdate(irv);
						}
					}
				}
			}
			
			@Override
			public int getVisibility() {
				if (hasAtLeastIRV(false))
					return 1;
				else
					return 3;
			}
		};
		
		// Merges every visible variable, with or without connectors, and queues each one for
		// update.
		Action mergeAllIRVs = new Action.Stub("Merge all InterRunnableVariables", null, 3) {
			@Override
			public void run() {
				for (Element element : getElements()) {
					if (element instanceof InterRunnableVariableElement) {
						InterRunnableVariableElement irv = (InterRunnableVariableElement) element;
						if (irv.isVisible()) {
							irv.setSplit(false);
							addElementToUpdate(irv);
						}
					}
				}
			}
			
			@Override
			public int getVisibility() {
				if (hasAtLeastIRV(true))
					return 1;
				else
					return 3;
			}
		};
		
		Action repositionAllAccessPoints_RTEEvents = new Action.Stub("Reposition all Access/Points and RTEEvents", null, 3) {
			@Override
			public void run() {
				repositionAllAccessPoints_RTEEvents(context);
			}
			
			// Active when some visible runnable has at least one access point or at least one
			// visible RTE event.
			@Override
			public int getVisibility() {
				boolean active = false;
				for (Element element : getElements()) {
					if (element instanceof RunnableElement) {
						RunnableElement run = (RunnableElement) element;
						if (run.isVisible()) {
							active |= run.getAccessPointList().size() > 0;
							for (RTEEventElement rte : run.getRTEEventList()) {
								if (rte.isVisible()) {
									active |= true;
									break;
								}
							}
						}
					}
				}
				
				if (active)
					return 1;
				else
					return 3;				
			}
			
		};
		
		// Diagram-wide view actions are offered only when nothing is selected.
		if (context.getSelectedElements().isEmpty()) {
			actions.add(showAllRunnablesOnMode);
			actions.add(new Action.Stub(131));
			actions.add(exclusingMode_textAction);
			actions.add(exclusingMode_pinksquareAction);
			actions.add(new Action.Stub(131));
			actions.add(showAllAccessPointNames);
			actions.add(hideAllAccessPointNames);
			actions.add(new Action.Stub(131));
			actions.add(showAllRTEEvents);
			actions.add(hideAllRTEEvents);
			actions.add(showAllRTEEventRefs);
			actions.add(hideAllRTEEventRefs);
			actions.add(new Action.Stub(131));
			actions.add(splitAllIRVs);
			actions.add(mergeAllIRVs);			
			actions.add(new Action.Stub(131));
			actions.add(repositionAllAccessPoints_RTEEvents);
		}

		addExportAndPrintingActions(actions, context);	
		
		// Clipboard and delete actions exist only when the diagram is embedded in an editor.
		if (context.getEmbeddingEditor() != null) {
			actions.add(new Action.Stub(131));
			actions.add(getDiagramCutAction(context));
			actions.add(getDiagramCopyAction(context));
			actions.add(getDiagramPasteAction(context));
			actions.add(getDeleteAction(context));
		}
	
		Action sep2 = new Action.Stub("Sep2", null, 131) {
			@Override
			public int getVisibility() {
				if (hasSelectedElementSupportHide(context.getSelectedElements()) 
						|| hasSelectedElementSupportChangeProperties(context.getSelectedElements())) 
					return 1;
				else 
					return 4;
			}
		};
		actions.add(sep2);
		actions.add(getFormatPropertiesAction(context));
		actions.add(getResetPropertiesAction(context));
		actions.add(getHideAction(context));
		
		return actions;
	}
	
	/**
	 * Gathers the mode group types of the mode group prototypes in the sender-receiver interfaces
	 * required by the component's R ports, in port order and without duplicates; the list is empty
	 * when the behavior has no component.
	 */
	private List<ModeDeclarationGroup> getAllModeGroups() {
		List<ModeDeclarationGroup> mdgs = new ArrayList<ModeDeclarationGroup>();
		
		AtomicSoftwareComponentType asct = getModel().getComponent();
		if (asct != null) {
			for (PortPrototype pp : asct.getPorts()) {
				if (pp instanceof RPortPrototype) {
					PortInterface pi = ((RPortPrototype) pp).getRequiredInterface();
					if (pi instanceof SenderReceiverInterface) {
						for (ModeDeclarationGroupPrototype mdgp : ((SenderReceiverInterface) pi).getModeGroups()) {
							if (!mdgs.contains(mdgp.getType())) {
								mdgs.add(mdgp.getType());
							}
						}
					}
				}
			}
		} else {
			return mdgs;
		}
		
		return mdgs;
	}

	/**
	 * True when a visible variable with the given split state has at least one connector; the
	 * split and merge actions use it for their visibility.
	 */
	private boolean hasAtLeastIRV(boolean split) {
		boolean has = false;
		for (Element element : getElements()) {
			if (!(element instanceof InterRunnableVariableElement))
				continue;
			
			InterRunnableVariableElement irv = (InterRunnableVariableElement) element;
			if (irv.isVisible() && irv.isSplit() == split) {
				if (!irv.getConnectionsElements().isEmpty()) {
					has = true;
					break;
				}
			}
		}
		
		return has;
	}
	
	/**
	 * The break leaves only the inner loop; the outer loop keeps running, but once has is true it
	 * stays true, so the result is unchanged.
	 */
	private boolean hasAtLeastExclusingModeInMode(boolean textMode) {
		boolean has = false;
		for (Element element : getElements()) {
			if (element instanceof RunnableElement) {
				RunnableElement run = (RunnableElement) element;
				if (run.isVisible()) {
					for (RTEEventElement evt : run.getRTEEventList()) {
						if (evt.isVisible())
							if (evt.getExclusingModeList().size() > 0) {
								if (evt.isExclusingMode_Text() == textMode) {
									has = true;
									break;
								}
							}
					}
				}
			}
		}
		
		return has;
	}
	
	/**
	 * True when some visible access point of a visible runnable has its name visibility equal to
	 * the argument; the two name actions ask for false and true.
	 */
	private boolean hasAtLeastAPName(boolean visibility) {
		boolean has = false;
		for (Element element : getElements()) {
			if (element instanceof RunnableElement) {
				RunnableElement run = (RunnableElement) element;
				if (run.isVisible()) {
					for (AccessPointElement ap : run.getAccessPointList()) {
						if (ap.isVisible())
							if (ap.getTextVisible() == visibility) {
								has = true;
								break;
							}
					}
				}
			}
		}
		return has;
	}
	
	/**
	 * True when some event of a visible runnable has visibility equal to the argument, so false
	 * asks whether any event is hidden.
	 */
	private boolean hasAtLeastRTEvent(boolean visibility) {
		boolean has = false;
		for (Element element : getElements()) {
			if (element instanceof RunnableElement) {
				RunnableElement run = (RunnableElement) element;
				if (run.isVisible()) {
					for (RTEEventElement evt : run.getRTEEventList()) {
						if (evt.isVisible() == visibility) {
							has = true;
							break;
						}
					}
				}
			}
		}
		return has;
	}
	
	/**
	 * Counts only visible events that have a reference connector, comparing that connector's
	 * visibility with the argument.
	 */
	private boolean hasAtLeastRTEventRef(boolean visibility) {
		boolean has = false;
		for (Element element : getElements()) {
			if (element instanceof RunnableElement) {
				RunnableElement run = (RunnableElement) element;
				if (run.isVisible()) {
					for (RTEEventElement rte : run.getRTEEventList()) {
						if (rte.isVisible() &&
								rte.getRteReferenceConnectionElement() != null &&
								rte.getRteReferenceConnectionElement().isVisible() == visibility) {
							has = true;
							break;
						}
					}
				}
			}
		}
		return has;
	}
	
	/**
	 * Delegates to every visible runnable; hidden runnables keep their current display mode.
	 */
	public void switchDisplayModeOfAllExclusingModes(EditingContext context, boolean textMode) {
		for (Element element : getElements()) {
			if (element instanceof RunnableElement) {
				RunnableElement run = (RunnableElement) element;
				if (run.isVisible())
					run.switchDisplayModeOfExclusingMode(context, textMode);
			}
		}
	}
	
	private void showHideAllAccessPointNames(EditingContext context, boolean visibility) {
		for (Element element : getElements()) {
			if (element instanceof RunnableElement) {
				RunnableElement runEl = (RunnableElement) element;
				if (runEl.isVisible())
					runEl.showHideAccessPointNames(context, visibility);
			}
		}
	}
	
	private void showHideAllRTEEvents(EditingContext context, boolean visibility) {
		for (Element element : getElements()) {
			if (element instanceof RunnableElement) {
				RunnableElement run = (RunnableElement) element;
				if (run.isVisible())
					run.showHideRTEEvents(context, visibility);
			}
		}
	}
	
	private void showHideAllRTEEventRefs(EditingContext context, boolean visibility) {
		for (Element element : getElements()) {
			if (element instanceof RunnableElement) {
				RunnableElement runEl = (RunnableElement) element;
				if (runEl.isVisible())
					runEl.showHideRTEEventRefs(context, visibility);
			}
		}
	}
	
	private void repositionAllAccessPoints_RTEEvents(EditingContext context) {
		for (Element element : getElements()) {
			if (element instanceof RunnableElement) {
				RunnableElement run = (RunnableElement) element;
				if (run.isVisible())
					run.repositionAccessPoints_RTEEvents(context);
			}
		}
	}
	
	/**
	 * Selects every visible element except excluding-mode and text elements. After each removal
	 * the index steps back so the element that moved into that slot is checked. Example: [hidden
	 * A, B] removes A at index 0, i becomes -1, and the next turn checks B at index 0.
	 */
	protected void selectAllElements(EditingContext context) {
		
		List<Element> elements = context.getDiagram().getElements();

		if (elements.isEmpty())
			return;

		List<Element> list = new ArrayList<Element>(elements);

		for (int i = 0; i < list.size(); i++) {
			if (!((ABElement<?>) list.get(i)).isVisible()) {
				list.remove(i);
				i--;
			} else if (list.get(i) instanceof ExcludingModeElement) {
				list.remove(i);
				i--;
			} else if (list.get(i) instanceof TextElement) {
				list.remove(i);
				i--;
			}
		}

		if (context instanceof DiagramController) {
			DiagramController controller = (DiagramController)context;
			controller.setSelectedElements(list);
			controller.updateSelectionFeedback();
			controller.invalidate(null);
		}
	}
	
	/**
	 * The show list is every mode of every group minus the filters. The map gives each runnable
	 * the concatenated dependent-on modes of its events that have a mode dependency. The first
	 * pass hides runnables depending on a filtered mode; the second shows runnables depending on
	 * an unfiltered one, so a runnable with both kinds ends visible. Runnables without mode
	 * dependencies are left as they are. Example: R1 depends on A, R2 on A and B, filter {A}: R1
	 * is hidden; R2 is hidden, then shown.
	 */
	@SuppressWarnings("unchecked")
	protected void hideRunnablesOnMode(EditingContext context) {
		HashMap<RunnableEntity, List<ModeDeclaration>> map = new HashMap<RunnableEntity, List<ModeDeclaration>>();
		
		List<ModeDeclaration> showmodeList = new ArrayList<ModeDeclaration>();
		for (ModeDeclarationGroup mdg : getAllModeGroups())
			showmodeList.addAll(mdg.getModeDeclarations());
		showmodeList.removeAll(hiddenmode_filters);
		
		for (RTEEvent evt : model.getEvents()) {
			RunnableEntity runnable = evt.getStartOnEvent();
			if (runnable != null) {
				List<ModeDeclaration> modeList_run = new ArrayList<ModeDeclaration>();
				if (evt.getModeDependency() != null) {
					for (ModeDisablingDependencyDependentOnMode modeDependent : evt.getModeDependency().getDependentOnModes()) {
						modeList_run.add(modeDependent.getModeDeclaration());
					}
					
					// The first list is stored as is; later events of the same runnable append to
					// it in place.
					if (map.get(runnable) == null)
						map.put(runnable, modeList_run);
					else { 
						List<ModeDeclaration> modes = map.get(runnable);
						modes.addAll(modeList_run);
						map.put(runnable, modes);
					}
				}
			}
		}
		
		List<RunnableElement> hideRunnables = new ArrayList<RunnableElement>();
		for (RunnableEntity runnable : model.getRunnables()) {
			List<ModeDeclaration> avaiModeList = map.get(runnable);
			if (avaiModeList == null) continue;
			
			for (ModeDeclaration mode_tmp : hiddenmode_filters) {
				if (avaiModeList.contains(mode_tmp)) {
					// The cast requires findElement to return the runnable's element, which build
					// creates for every runnable of the behavior.
					RunnableElement runEl = (RunnableElement) findElement(RunnableElement.class, runnable);
					hideRunnables.add(runEl);
					runEl.setVisibleOfGroupRelatedItems(context, false);
					break;
				}
			}
		}
		
		//show all
		for (RunnableEntity runnable : model.getRunnables()) {
			List<ModeDeclaration> avaiModeList = map.get(runnable);
			if (avaiModeList == null) continue;
			
			for (ModeDeclaration mode_tmp : showmodeList) {
				if (avaiModeList.contains(mode_tmp)) {
					RunnableElement runEl = (RunnableElement) findElement(RunnableElement.class, runnable);
					hideRunnables.add(runEl);
					runEl.setVisibleOfGroupRelatedItems(context, true);
					break;
				}
			}
		}
	}
	
	protected boolean hasHiddenElement() {
		boolean has = false;
		for (Element element : getElements()) {
			if (element instanceof ABElement<?>)
				if (!((ABElement<?>)element).isVisible()) {
					has = true;
					break;
				}
		}
		return has;
	}
	
	/**
	 * Runnables and ports are shown together with their related items first; any ABElement still
	 * hidden after that is made visible directly and queued for update.
	 */
	protected void showAll(EditingContext context) {
		for (Element element : getElements()) {
			if (element instanceof RunnableElement) {
				RunnableElement runEl = (RunnableElement) element;
				runEl.setVisibleOfGroupRelatedItems(context, true);
			}
			
			if (element instanceof PortPrototypeElement) {
				PortPrototypeElement ppEl = (PortPrototypeElement) element;
				ppEl.setVisibleOfGroupRelatedItems(context, true);
			}
			
			if (element instanceof ABElement) {
				ABElement<?> abElement = (ABElement<?>) element;
				if (!abElement.isVisible()) {
					abElement.setVisible(true);
					this.addElementToUpdate(abElement);
				}
			}
			
		}
	}
	
	/**
	 * Runnables, variables, ports and notes move together; RTE event elements of any of the three
	 * kinds move with each other; every other pair is decided by the superclass.
	 */
	@Override
	protected boolean canMoveElementWith(Element anElement, Element clickedElement, EditingContext context) {
		if ((clickedElement instanceof RunnableElement || 
				clickedElement instanceof InterRunnableVariableElement || 
				clickedElement instanceof PortPrototypeElement ||
				clickedElement instanceof NoteElement) && 
				(anElement instanceof RunnableElement || 
				anElement instanceof InterRunnableVariableElement || 
				anElement instanceof PortPrototypeElement ||
				anElement instanceof NoteElement)) {
			return true;
		} else if ((clickedElement instanceof RTEEventElement || 
				clickedElement instanceof RTEEventElement_ConnectAP ||
				clickedElement instanceof RTEEventElement_ConnectPort) &&
				(anElement instanceof RTEEventElement ||
				anElement instanceof RTEEventElement_ConnectAP ||
				anElement instanceof RTEEventElement_ConnectPort)) {
			return true;
		} else {
			return super.canMoveElementWith(anElement, clickedElement, context);
		}
		
	}
	
	/**
	 * Handles of the three connector kinds never move together with other handles; other handles
	 * are decided by the superclass.
	 */
	@Override
	protected boolean canMoveHandleWith(Handle handle, Handle clickedHandle, EditingContext context) {
		if (handle.getElement() instanceof ConnectorElement || 
				handle.getElement() instanceof OneWayConnectorElement ||
				handle.getElement() instanceof RTEEventReferenceConnectorElement) {
			return false;
		} else {
			return super.canMoveHandleWith(handle, clickedHandle, context);
		}
	}

	/**
	 * The "runnable.diagram" extension decides the saved diagram: absent gives a new SDiagram, an
	 * SDiagram is reused, and anything else shows an info dialog, removes the extension and starts
	 * a new SDiagram. The diagram is then built, adapters are attached to the shown objects, and
	 * the saved diagram is written back through a CodeBlock.execRW on the model.
	 */
	public void init() {
		Object obj = model.getExtensions().get("runnable.diagram");
		if (obj == null) {
			savedDiagram = DiagramFactory.eINSTANCE.createSDiagram();
		} else if (obj instanceof SDiagram){
			savedDiagram = (SDiagram) obj;
		} else {
			DialogToolkit dialogToolkit = new DialogToolkit() {};
			dialogToolkit.info("Your diagram seems out-up-date, we don't support it anymore.\nPlease try our new diagram.");
			model.getExtensions().remove("runnable.diagram");
			savedDiagram = DiagramFactory.eINSTANCE.createSDiagram();
		}
		build();
		addAllAdapters();
		new CodeBlock.ReturnVoid(model) {
			public void block() {
				synchroniseAdminData();
			}
		}.execRW("");
	}

	/**
	 * Acts only for step -1, queuing every touched ABElement except text elements for update and
	 * then recomputing the bounds.
	 */
	public void move(int step, EditingContext context) {
		if (step == -1) {
			for (Element touchElement : context.getTouchedElements()) {
				if (touchElement instanceof TextElement)
					continue;
				if (touchElement instanceof ABElement) {
					addElementToUpdate((ABElement<?>) touchElement);
				}
			}
			invalidateBounds();
		}
	}

	/**
	 * Clamps the point in place into the rectangle [x1, y1, x2, y2], inset by 3 on the left, right
	 * and bottom and by 20 at the top. Example: rectangle [0, 0, 100, 50] moves point (1, 5) to
	 * (3, 20) and (120, 60) to (97, 47).
	 */
	public void limitScopeOfPoint(float[] point, float[] rectangle) {
		float min_x = rectangle[0] + 3;
		float min_y = rectangle[1] + 20;
		float max_x = rectangle[2] - 3;
		float max_y = rectangle[3] - 3;
		if (point[0] < min_x) {
			point[0] = min_x;
		} else if (point[0] > max_x) {
			point[0] = max_x;
		}
		
		if (point[1] < min_y) {
			point[1] = min_y;
		} else if (point[1] > max_y) {
			point[1] = max_y;
		}
	}
	
	/**
	 * Applies the same inset clamp to every coordinate of each polyline in place: even indices are
	 * x values, odd indices y values.
	 */
	public void limitScopeOfConnection(List<RTEEventReferenceConnectorElement> conList, float[] rectangle) {
		float min_x = rectangle[0] + 3;
		float min_y = rectangle[1] + 20;
		float max_x = rectangle[2] - 3;
		float max_y = rectangle[3] - 3;
		for (RTEEventReferenceConnectorElement con : conList) {
			float [] polyline = con.getPolyline();
			for (int i=0; i<polyline.length; i++) {
				if (i%2 == 0) {
					if (polyline[i] < min_x) {
						polyline[i] = min_x;
					} else if (polyline[i] > max_x) {
						polyline[i] = max_x;
					}
				} else {
					if (polyline[i] < min_y) {
						polyline[i] = min_y;
					} else if (polyline[i] > max_y) {
						polyline[i] = max_y;
					}
				}
			}
		}
	}
	
	/**
	 * For each connector, the end attached to boundElement is transformed. When the source's
	 * runnable and the target (or, for an access point, its runnable) are both moving, the whole
	 * polyline is translated. Otherwise step 1 saves the polyline and every later step restores it
	 * first, so each step applies the full movement to the polyline saved at step 1 instead of
	 * adding up; both ends are then placed with Manhattan.movePointTo.
	 */
	public void adjustRteReferenceConnections(List<RTEEventReferenceConnectorElement> connectionsElements, float[] transformation,
			Element boundElement, int step, EditingContext context) {
		for (RTEEventReferenceConnectorElement connectorElement : connectionsElements) { 
			context.invalidate(connectorElement);
			boolean start = true;
			float [] point = null;
			float [] otherPoint = null;
			int numPoints = Polyline.numPoints(connectorElement.getPolyline());
			if (connectorElement.getTarget().equals(boundElement)) {
				start = false;
				point = Polyline.getPoint(connectorElement.getPolyline(), numPoints - 1);
				otherPoint = Polyline.getPoint(connectorElement.getPolyline(), 0);
			} else {
				point = Polyline.getPoint(connectorElement.getPolyline(), 0);
				otherPoint = Polyline.getPoint(connectorElement.getPolyline(), numPoints - 1);
			}
			
			Transformation.transform(transformation, point);
			ABElement<?> targetParentEle = connectorElement.getTarget();
			if (targetParentEle instanceof AccessPointElement)
				targetParentEle = ((AccessPointElement)targetParentEle).getParentElement();
			if (context.getMovingElements().contains(connectorElement.getSource().getParentElement()) &&
					context.getMovingElements().contains(targetParentEle)) {
				if (start)
					Geometry.translatePointsTo(connectorElement.getPolyline(), point[0], point[1]);
				else
					Geometry.translatePointsTo(connectorElement.getPolyline(), otherPoint[0], otherPoint[1]);
			} else {
				if (step == 1) {
					connectorElement.savePolyline();
				} else {
					connectorElement.restoreSavedPolyline();
				}
				
				Manhattan.movePointTo(connectorElement.getPolyline(), point, start ? 0 : numPoints - 1);
				Manhattan.movePointTo(connectorElement.getPolyline(), otherPoint, start ? numPoints -1 : 0);
			}
			context.invalidate(connectorElement);
		}
	}
	
	/**
	 * The whole edge is translated to the source connection point only when both ends move and no
	 * handle is being dragged. Otherwise the last point (index length/2 - 1; 8 floats give point
	 * 3) is transformed when a bound element is given, the polyline is saved at step 1 or restored
	 * later, and both ends are re-routed with a margin of 15.
	 */
	public void adjustConnections(List<OneWayConnectorElement> connectionsElements, float[] transformation,
			BoxElement boundElement, int step, EditingContext context, Handle handle) { 
		for (OneWayConnectorElement connectorElement : connectionsElements) {
			context.invalidate(connectorElement);
			if (context.getMovingElements().contains(connectorElement.getSource().getParentElement()) &&
					context.getMovingElements().contains(connectorElement.getTarget()) &&
					handle == null) {
				//move the entire edge
				float [] point = connectorElement.getSource().getConnectionPoint();
				Geometry.translatePointsTo(connectorElement.getPolyline(), point[0], point[1]);
			} else {
				float [] point = Polyline.getPoint(connectorElement.getPolyline(), (connectorElement.getPolyline().length/2) - 1);
				if (boundElement != null) {
					Transformation.transform(transformation, point);
				}
				
				if (step == 1) {
					connectorElement.savePolyline();
				} else {
					connectorElement.restoreSavedPolyline();
				}
				
				connectorElement.setPolyline(Manhattan.adjustOneEnd(connectorElement.getPolyline(), connectorElement.getSource().getConnectionPoint(), 
						connectorElement.getSource().constraintRectangle(), 15, true, impactedRect));
				// If re-routing the target end shifts the first point, that point is prepended
				// again so the polyline still starts where the source adjustment put it; the array
				// grows by 2 floats.
				float [] firstPoint = Polyline.getPoint(connectorElement.getPolyline(), 0);
				connectorElement.setPolyline(Manhattan.adjustOneEnd(connectorElement.getPolyline(), point, 
						connectorElement.getTarget().getRectangle(), 15, false, impactedRect));
				float [] firstPoint_after = Polyline.getPoint(connectorElement.getPolyline(), 0);
				if (firstPoint[0] != firstPoint_after[0] || firstPoint[1] != firstPoint_after[1]) {
					int oldSize = connectorElement.getPolyline().length;
					float[] newPolyline = new float[oldSize + 2];
					System.arraycopy(connectorElement.getPolyline(), 0, newPolyline, 2, oldSize);
					newPolyline[0] = firstPoint[0];
					newPolyline[1] = firstPoint[1];
					connectorElement.setPolyline(newPolyline);
				}
			}
			context.invalidate(connectorElement);
		}
	}
	
	/**
	 * Same scheme for access point to sub element connectors: both ends come from the elements'
	 * connection points with a margin of 20, and the source connection point is prepended whenever
	 * the adjusted polyline no longer starts on it.
	 */
	public void adjustConnections(List<ConnectorElement> connectionsElements, int step, EditingContext context) { 
		for (ConnectorElement connectorElement : connectionsElements) {
			context.invalidate(connectorElement);
			if (context.getMovingElements().contains(connectorElement.getSource().getParentElement()) &&
				context.getMovingElements().contains(connectorElement.getTarget().getParentElement())) {
				//move the entire edge
				float [] sourcePoint = connectorElement.getSource().getConnectionPoint();
				Geometry.translatePointsTo(connectorElement.getPolyline(), sourcePoint[0], sourcePoint[1]);
			} else {
				if (step == 1) {
					connectorElement.savePolyline();
				} else {
					connectorElement.restoreSavedPolyline();
				}
				connectorElement.setPolyline(Manhattan.adjustOneEnd(connectorElement.getPolyline(), connectorElement.getSource().getConnectionPoint(), 
						connectorElement.getSource().getRectangle(), 20, true, impactedRect));
				connectorElement.setPolyline(Manhattan.adjustOneEnd(connectorElement.getPolyline(), connectorElement.getTarget().getConnectionPoint(), 
						connectorElement.getTarget().getRectangle(), 20, false, impactedRect));
				
				float [] firstPoint = connectorElement.getSource().getConnectionPoint();
				float [] firstPoint_after = Polyline.getPoint(connectorElement.getPolyline(), 0);
				if (firstPoint[0] != firstPoint_after[0] || firstPoint[1] != firstPoint_after[1]) {
					int oldSize = connectorElement.getPolyline().length;
					float[] newPolyline = new float[oldSize + 2];
					System.arraycopy(connectorElement.getPolyline(), 0, newPolyline, 2, oldSize);
					newPolyline[0] = firstPoint[0];
					newPolyline[1] = firstPoint[1];
					connectorElement.setPolyline(newPolyline);
				}
			}
			context.invalidate(connectorElement);
		}
	}

	/**
	 * The saved diagram is put into the extension only when none is stored, so a diagram loaded in
	 * init is not replaced; the superclass then synchronises the rest.
	 */
	@Override
	public void synchroniseAdminData() {
		if (model.getExtensions().get("runnable.diagram") == null) {
			model.getExtensions().put("runnable.diagram", savedDiagram);
		}
		super.synchroniseAdminData();
	}

	public String getDiagramTitle() {
		return getModel().getShortName();
	}

	public Class<? extends SwtResources> getSwtResourcesClass() {
		return MySwtResources.class;
	}
	
	/**
	 * Finds the element in this diagram that matches one from another build. Child elements are
	 * found through their parent runnable or port, compared by model, and then by model
	 * description; a text element maps to the text element of the matching access point, and a
	 * connector of an access-point event to the connector of the matching event. Other elements
	 * use findElement with class, model and second model. Returns null when nothing matches.
	 */
	public Element findEquivalentElement(Element element) {
		if (element instanceof TextElement) {
			RunnableElement runEl = ((TextElement)element).getAccessPoint().getParentElement();
			
			for (Element ele : getElements()) {
				if (ele instanceof RunnableElement) {
					RunnableElement run = (RunnableElement) ele;
					if (run.getModel().equals(runEl.getModel())) {
						for (AccessPointElement apEl : run.getAccessPointList()) {
							if (((TextElement)element).getAccessPoint().getModelDescription().equals(
									apEl.getModelDescription())) 
								return apEl.getTextElement();
						}
					}
				}
			}
			return null;
		} else if (element instanceof SubElement) {
			SubElement subEl = (SubElement) element;
			PortPrototypeElement ppEl = subEl.getParentElement();
			
			for (Element ele : getElements()) {
				if (ele instanceof PortPrototypeElement) {
					PortPrototypeElement pp = (PortPrototypeElement) ele;
					if (pp.getModel().equals(ppEl.getModel())) {
						for (SubElement sub : pp.getDataPrototypeElementList()) {
							if (sub.getModelDescription().equals(subEl.getModelDescription())) 
								return sub;
						}
					}
				}
			}
			return null;
		} else if (element instanceof AccessPointElement) {
			AccessPointElement apEl = (AccessPointElement) element;
			RunnableElement runEl = apEl.getParentElement();
			
			for (Element ele : getElements()) {
				if (ele instanceof RunnableElement) {
					RunnableElement run = (RunnableElement) ele;
					if (run.getModel().equals(runEl.getModel())) {
						for (AccessPointElement ap : run.getAccessPointList()) {
							if (ap.getModelDescription().equals(apEl.getModelDescription())) 
								return ap;
						}
					}
				}
			}
			return null;
		}else if (element instanceof RTEEventElement) {
			RTEEventElement rteEl = (RTEEventElement) element;
			RunnableElement runEl = rteEl.getParentElement();
			
			for (Element ele : getElements()) {
				if (ele instanceof RunnableElement) {
					RunnableElement run = (RunnableElement) ele;
					if (run.getModel().equals(runEl.getModel())) {
						for (RTEEventElement rte : run.getRTEEventList()) {
							if (rte.getModelDescription().equals(rteEl.getModelDescription())) 
								return rte;
						}
					}
				}
			}
			return null;
		} else if (element instanceof ReadWrittenVarElement) {
			ReadWrittenVarElement rwEl = (ReadWrittenVarElement) element;
			RunnableElement runEl = rwEl.getParentElement();
			
			for (Element ele : getElements()) {
				if (ele instanceof RunnableElement) {
					RunnableElement run = (RunnableElement) ele;
					if (run.getModel().equals(runEl.getModel())) {
						for (ReadWrittenVarElement rw : run.getReadWrittenVarElements()) {
							if (rw.getModelDescription().equals(rwEl.getModelDescription()))
								return rw;
						}
					}
				}
			}
			return null;
		} else if (element instanceof OneWayConnectorElement) {
			for (Element ele : getElements()) {
				if (ele instanceof OneWayConnectorElement) {
					if (((OneWayConnectorElement) element).getModelDescription().equals(
							((OneWayConnectorElement) ele).getModelDescription())) {
						return ele;
					}
				}
			}
			return null;
		} else if (element instanceof RTEEventReferenceConnectorElement) {
			RTEEventReferenceConnectorElement con = (RTEEventReferenceConnectorElement) element;
			if (con.getSource() instanceof RTEEventElement_ConnectAP) {
				RTEEventElement rteEl = con.getSource();
				RunnableElement runEl = rteEl.getParentElement();
				
				for (Element ele : getElements()) {
					if (ele instanceof RunnableElement) {
						RunnableElement run = (RunnableElement) ele;
						if (run.getModel().equals(runEl.getModel())) {
							for (RTEEventElement rte : run.getRTEEventList()) {
								if (rte.getModelDescription().equals(rteEl.getModelDescription())) 
									return rte.getRteReferenceConnectionElement();
							}
						}
					}
				}
				return null;
			} else {
				return (Element) findElement(element.getClass(), element.getModel(), element.getModel2());
			}
		}
		
		return (Element) findElement(element.getClass(), element.getModel(), element.getModel2());
	}
	
	/**
	 * Attaches the shared adapter only when the object does not already hold it (identity check),
	 * so repeated builds do not attach it twice.
	 */
	@SuppressWarnings("unchecked")
	protected void addAdapter(EObject eoject) {
		boolean find = false;
		for (Adapter adapter : (List<Adapter>)(List<?>)eoject.eAdapters()) {
			if (adapter == getAdapter()) {
				find = true;
				break;
			}
		}
		if (!find) {
			eoject.eAdapters().add(getAdapter());
		}
	}
	
	protected void removeAdapter(EObject eobject) {
		for (int i=0; i<eobject.eAdapters().size(); i++) {
			if (eobject.eAdapters().get(i) == adapter)
				eobject.eAdapters().remove(i);
		}
	}
	
	/**
	 * Timing and mode-switched-ack events get a plain event element; data-send-completed and
	 * asynchronous-server-call-returns events one tied to an access point; mode switch, operation
	 * invoked, data received and data receive error events one tied to a port. Any other event
	 * class yields null.
	 */
	private RTEEventElement createNewRTEEventElement(RunnableElement parentEle, Identifiable evt, Identifiable runnable) {
		if (evt instanceof TimingEvent || evt instanceof ModeSwitchedAckEvent) {
			return new RTEEventElement(parentEle, evt, runnable, displayTextExcludingMode);
		} else if (evt instanceof DataSendCompletedEvent || evt instanceof AsynchronousServerCallReturnsEvent) {
			return new RTEEventElement_ConnectAP(parentEle, evt, runnable, displayTextExcludingMode);
		} else if (evt instanceof ModeSwitchEvent || 
				evt instanceof OperationInvokedEvent ||
				evt instanceof DataReceivedEvent ||
				evt instanceof DataReceiveErrorEvent) {
			return new RTEEventElement_ConnectPort(parentEle, evt, runnable, displayTextExcludingMode);
		}
		return null;
	}

	/**
	 * Observes the behavior and every enclosing ARPackage up the package chain, then the models of
	 * all variables, runnables with their events and access points, and ports with their sub
	 * elements. removeAllAdapters walks the same objects.
	 */
	@SuppressWarnings("unchecked")
	public void addAllAdapters() {
		if (model != null) {
			addAdapter(model);
			ARPackage arPackage = model.getARPackage();
			while (arPackage != null) {
				addAdapter(arPackage);
				arPackage = arPackage.getARPackage();
			}
		}
		
		for (Element element : getElements()) {
			if (element instanceof InterRunnableVariableElement) {
				addAdapter((EObject) element.getModel());
				
			} else if (element instanceof RunnableElement) {
				RunnableElement run = (RunnableElement) element;
				addAdapter(run.getModel());
				
				for (RTEEventElement rte : run.getRTEEventList()) {
					addAdapter(rte.getModel());
				}
				
				for (AccessPointElement ap : run.getAccessPointList()) {
					addAdapter(ap.getModel());
				}
			} else if (element instanceof PortPrototypeElement) {
				PortPrototypeElement pp = (PortPrototypeElement) element;
				addAdapter(pp.getModel());
				
				for (SubElement sub : pp.getDataPrototypeElementList()) {
					addAdapter(sub.getModel());
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void removeAllAdapters() {
		if (model != null) {
			removeAdapter(model);
			ARPackage arPackage = model.getARPackage();
			while (arPackage != null) {
				removeAdapter(arPackage);
				arPackage = arPackage.getARPackage();
			}
		}
		
		for (Element element : getElements()) {
			if (element instanceof InterRunnableVariableElement) {
				removeAdapter((EObject) element.getModel());
			} else if (element instanceof RunnableElement) {
				RunnableElement run = (RunnableElement) element;
				removeAdapter(run.getModel());
				for (RTEEventElement rte : run.getRTEEventList()) {
					removeAdapter(rte.getModel());
				}
				
				for (AccessPointElement ap : run.getAccessPointList()) {
					removeAdapter(ap.getModel());
				}
			}  else if (element instanceof PortPrototypeElement) {
				PortPrototypeElement pp = (PortPrototypeElement) element;
				removeAdapter(pp.getModel());
				
				for (SubElement sub : pp.getDataPrototypeElementList()) {
					removeAdapter(sub.getModel());
				}
			}
		}
	}
	
	/**
	 * Before the superclass move, a dropped inter-runnable variable is removed from the read and
	 * written lists of every runnable of its current behavior, so none of them still lists it.
	 */
	@Override
	public EObject performDropMove(EObject dropped, EObject target) {
		if (dropped instanceof InterRunnableVariable) {
			InterRunnableVariable irv = (InterRunnableVariable)dropped;
			InternalBehavior ib = irv.getInternalBehavior();
			for (RunnableEntity runnable : ib.getRunnables()) {
				runnable.getReadVariables().remove(irv);
				runnable.getWrittenVariables().remove(irv);
			}
		}
		return super.performDropMove(dropped, target);
	}
}
