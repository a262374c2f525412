/*
 * Builds and drives the signal side of the ECU mapping editor: a filtered tree of system signals
 * and signal groups, and a second tree of the ports and component prototype paths where the
 * selected signal is mapped. Picking a cluster or typing a filter rebuilds the signal list.
 * Selecting a signal rebuilds the related ports tree and highlights the mapped ports in the
 * diagram. Map, unmap and toggle actions change the data mappings through DataMapping_ExtendedApi
 * and then rebuild the related ports tree. createSignalMappingControl must run before the refresh
 * methods, because it creates every field they read; refreshSignalMapping then fills the cluster
 * choice and both trees.
 */
package com.calveria.autosar.diagram.ecumapping.editor;

import autosar3x.genericstructure.infrastructure.ARObject;
import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;
import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.swcomponent.portinterface.SenderReceiverInterface;
import autosar3x.system.datamapping.DataMapping;
import autosar3x.system.datamapping.SenderReceiverToSignalGroupMapping;
import autosar3x.system.datamapping.SenderReceiverToSignalMapping;
import autosar3x.system.fibex.fibexcore.corecommunication.AbstractSignal;
import autosar3x.system.fibex.fibexcore.corecommunication.SystemSignal;
import autosar3x.system.fibex.fibexcore.corecommunication.SystemSignalGroup;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;
import autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel;
import autosar3x.system.swmapping.instanceref.SwCompToEcuMappingComponent;

import com.calveria.ab.common.ui.dialogs.DialogToolkit;
import com.calveria.ab.common.ui.dialogs.fields.TreeFieldPath;
import com.calveria.ab.common30.ui.extendedapi.swcomponent.PortPrototype_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.system.DataMapping_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.system.EcuInstance_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.system.IPduMapping_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.system.SenderReceiverToSignalGroupMapping_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.system.SenderReceiverToSignalMapping_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.system.SoftwareComposition_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.system.SystemSignalGroup_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.system.SystemSignal_ExtendedApi;
import com.calveria.ab.common30.utils.IdentifiableUtil30;
import com.calveria.autosar.diagram.composition30.elements.PortElement;
import com.calveria.eclipse.dialogs.CheckBoxField;
import com.calveria.eclipse.dialogs.ChoiceField;
import com.calveria.eclipse.dialogs.CustomDialog;
import com.calveria.eclipse.dialogs.HLine;
import com.calveria.eclipse.dialogs.IFactory;
import com.calveria.eclipse.dialogs.IField;
import com.calveria.eclipse.dialogs.ListField;
import com.calveria.eclipse.dialogs.StaticText;
import com.calveria.eclipse.dialogs.TextField;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Element;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Holds the widgets and cached signal lists for one editor instance; every field is set up in
 * createSignalMappingControl except system and editor, which the constructor sets.
 */
public class SignalMappingControl {
	private static String SIGNAL_HIGHLIGHT_LABEL = "Highlight in diagram";
	private static String SIGNAL_HIGHLIGHT_LABEL_TOOLTIP = "If checked, when a signal is selected in the tree,\n" + 
																				"the ports where this signal is mapped are highlighted\n" + 
																				"in the diagram.";
	private static String RELATED_PORTS_LABEL_TOOLTIP = "By clicking on a port, the first found path of ComponentPrototypes\n" + 
																						"is taken to show the corresponding Ecu Mapping Diagram.\n" + 
																						"By clicking on a path of ComponentPrototypes, it opens\n" + 
																						"the corresponding Ecu Mapping Diagram.";
	private static String RELATED_PORTS_FILTER = "Only Component Prototypes in current diagram";
	private static String RELATED_PORTS_FILTER_TOOLTIP = "When check box 'Only Component Prototypes in current diagram'\n" +
		  																						"is checked, only paths of ComponentPrototypes that are present\n" + 
		  																						"in the current diagram are shown in the tree.";
	
	/**
	 * The AUTOSAR system whose software composition is searched for component prototypes and
	 * prototype paths.
	 */
	protected autosar3x.system.System system;
	protected EcuMappingEditor editor;
	
	/**
	 * Distinct communication clusters of the physical channels on the editor's ECU instance; it
	 * fills the cluster choice.
	 */
	private final List<CommunicationCluster> communicationClustersList = new ArrayList<CommunicationCluster>();
	/**
	 * Signals and signal groups that are candidates for the ECU, minus those used only by IPdu
	 * mappings, sorted by short name; it is filled once and only appended to.
	 */
	private final List<AbstractSignal> baseSignalsList = new ArrayList<AbstractSignal>();
	/**
	 * The SystemSignal entries of baseSignalsList, in the same order; refreshSignalList filters
	 * them by cluster and match string.
	 */
	private final List<SystemSignal> baseSystemSignalsList = new ArrayList<SystemSignal>();
	/**
	 * The SystemSignalGroup entries of baseSignalsList, in the same order; refreshSignalList
	 * filters them the same way.
	 */
	private final List<SystemSignalGroup> baseSystemSignalGroupsList = new ArrayList<SystemSignalGroup>();
	
	protected CheckBoxField fPropagateToPortsWithSameSRI;
	protected CheckBoxField fHighlightInDiagramOnSignalSelection;
	public ChoiceField<CommunicationCluster> communicationClusterField;
	protected TextField signalFilterTextField;
	protected TreeFieldPath<AbstractSignal> signalExplorer;
	
	protected CheckBoxField fShowOnlyPathsInCurrentDiagram;
	/**
	 * Two-level tree: each root node is a single-element list holding a port, and each child is a
	 * list of component prototypes forming one path to a prototype of that port's component type.
	 */
	protected TreeFieldPath<List<Identifiable>> relatedPortsField;
	
	
	/**
	 * Only stores its arguments; no widgets exist until createSignalMappingControl is called.
	 */
	SignalMappingControl(autosar3x.system.System system, EcuMappingEditor editor)
	{
		this.system = system;
		this.editor = editor;
	}

	private EcuMappingDiagram getDiagram() {
		return editor.getDiagram();
	}
	
	private DiagramController getDiagramController() {
		return editor.getDiagramController();
	}

	public TreeFieldPath<AbstractSignal> getSignalExplorer() {
		return signalExplorer;
	}

	/**
	 * Returns true while the propagation check box does not exist yet, so callers get propagation
	 * before the widgets are built.
	 */
	public boolean getPropagateSignalMapping() {
		if (fPropagateToPortsWithSameSRI != null)
			return fPropagateToPortsWithSameSRI.getValue();
		else
			return true;
	}
	
	/**
	 * Creates all fields, wires their listeners and actions, and lays them out in a vertical sash:
	 * signal controls above, related ports below. computeBaseSignalsList runs here, before the
	 * signal tree is built on baseSignalsList.
	 */
	protected Composite createSignalMappingControl(Composite parent) {
		HLine hline = new HLine();
		
		fPropagateToPortsWithSameSRI = new CheckBoxField(DataMapping_ExtendedApi.PROPAGATION_LABEL);
		fPropagateToPortsWithSameSRI.setTooltip(DataMapping_ExtendedApi.PROPAGATION_LABEL_TOOLTIP);
		
		fHighlightInDiagramOnSignalSelection = new CheckBoxField(SIGNAL_HIGHLIGHT_LABEL);
		fHighlightInDiagramOnSignalSelection.setTooltip(SIGNAL_HIGHLIGHT_LABEL_TOOLTIP);
		
		// Cluster choice shows each cluster by short name; a change of cluster refilters the
		// signal list.
		communicationClusterField = new ChoiceField<CommunicationCluster>("Cluster") {
			public String getText(CommunicationCluster element) {
				return element.getShortName();
			}
		};
		
		communicationClusterField.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				refreshSignalList();
			}
		});
		
		// Any change of the filter text rebuilds the signal tree through refreshSignalList.
		signalFilterTextField = new TextField("Filter", null);
		signalFilterTextField.addPropertyChangeListener(new PropertyChangeListener() {
			 public void propertyChange(PropertyChangeEvent evt) {
				 refreshSignalList();
			 }
		});
		
		// Must run before the tree below is built, because the tree takes baseSignalsList as its
		// initial content.
		computeBaseSignalsList();
		
		// Signal tree: roots are signals and signal groups, and only a group has children, its
		// system signals.
		signalExplorer = new TreeFieldPath<AbstractSignal>(null, baseSignalsList) {
			public Image getImage(List<AbstractSignal> path) {
				if (path.isEmpty())
					return null;
				AbstractSignal element = path.get(path.size() - 1);
				// The icon file is chosen by the EMF class name of the node's signal, so a
				// SystemSignal and a SystemSignalGroup get different icons.
				return editor.getSwtResources().getImage("icons/" + element.eClass().getName() + ".gif");
			}
			
			public String getText(List<AbstractSignal> path) {
				if (path.isEmpty())
					return null;
				AbstractSignal element = path.get(path.size() - 1);
				return IdentifiableUtil30.getNameAndPath(element);
			}
			
			// An empty path or a plain SystemSignal yields an empty list; a group yields its
			// system signals sorted by short name.
			public List<AbstractSignal> getChildren(List<AbstractSignal> path) {
				List<AbstractSignal> children = new ArrayList<AbstractSignal>();
				if (path.isEmpty())
					return children;
				AbstractSignal element = path.get(path.size() - 1);
				if (element instanceof SystemSignalGroup) {
					children.addAll(((SystemSignalGroup)element).getSystemSignals());
				}
				Collections.sort(children, new Comparator<AbstractSignal>() {
					public int compare(AbstractSignal o1, AbstractSignal o2) {
						return o1.getShortName().compareTo(o2.getShortName());
					}				
				});
				return children;
			}
			
			// Drag text is "|" plus the signal's fully qualified name, then "|" plus each
			// prototype's name on the composition explorer's selection path; for example one
			// signal and two prototypes give three "|"-separated parts.
			public String getDndText(List<AbstractSignal> path) {
				if (path.isEmpty())
					return null;
				String str = "";
				AbstractSignal element = path.get(path.size() - 1);
				str += "|" + IdentifiableUtil30.getFullyQualifiedName(element);
				for (ComponentPrototype proto : editor.getComponentMappingControl().getCompositionExplorer().getSelectionPath()) {
					str += "|" + IdentifiableUtil30.getFullyQualifiedName(proto);
				}
				return str;
			}
		};
		// Drag and drop is turned on, and the editor runs the tree's actions.
		signalExplorer.setCanDragAndDrop(true);
		signalExplorer.setActionExecuter(editor);
		
		// Maps the selected signal on ports of the current diagram chosen in a dialog of
		// components and their ports.
		signalExplorer.addAction(new Action.Stub("Map Signal\u2026", null, 3) {
			// Component prototype to the ports on which the selected signal can still be mapped;
			// run reads it as last filled by getVisibility.
			private HashMap<ComponentPrototype, List<PortPrototype>> portsMap;
			// Keeps a sender-receiver port only when a PortElement in the composition layer
			// diagram shows that port on that prototype, does not yet list the signal among its
			// mapped signals, and canMap accepts the signal on the port for the selected cluster.
			private void computePortsMap()
			{
				List<PortElement> portElements = new ArrayList<PortElement>();
				// Gathers the PortElements drawn in the composition layer diagram; each candidate
				// port below is matched against them by port and prototype.
				for (Element elt : getDiagram().getCompositionLayerElement().getDiagram().getElements()) {
					if (elt instanceof PortElement) {
						portElements.add((PortElement)elt);
					}
				}
				
				// Only prototypes directly in the current composition are examined; nested ones
				// are not searched.
				EList<ComponentPrototype> dgrmComponents = getDiagram().getCurrentComposition().getComponents();
				portsMap = new HashMap<ComponentPrototype, List<PortPrototype>>();
				AbstractSignal signalSelection = (AbstractSignal) signalExplorer.getSelection();
				for (ComponentPrototype cp : dgrmComponents) {
					for (PortPrototype port : cp.getType().getPorts()) {
						if (PortPrototype_ExtendedApi.getInterface(port) instanceof SenderReceiverInterface) {
							boolean canAdd = false;
							for (PortElement elt : portElements) {
								if (elt.getModel() == port && elt.getModel2() == cp) {
									if (!(elt.getMappedSignals().contains(signalSelection)) && DataMapping_ExtendedApi.canMap(signalSelection, port, getDiagram().getModel(), (CommunicationCluster)communicationClusterField.getValue())) {
										canAdd = true;
										break;
									}
								}
							}
							// Lists are created lazily per prototype, so prototypes without any
							// mappable port never become keys.
							if (canAdd) {
								if (portsMap.get(cp) == null) {
									List<PortPrototype> newList = new ArrayList<PortPrototype>();
									portsMap.put(cp, newList);
								}
								portsMap.get(cp).add(port);
							}
						}
					}
				}
			}
			// Returns 3 when there is no current composition or no mappable port, and 1 otherwise;
			// the ports map is rebuilt on each call.
			public int getVisibility()
			{
				if (getDiagram().getCurrentComposition() == null) {
					return 3;
				}
				
				computePortsMap();
				return portsMap.keySet().isEmpty() ? 3 : 1;
			}
			
			// Shows an info dialog and stops when the ports map is empty; otherwise it offers the
			// prototypes and maps on each selected port.
			public void run() {
				
				final AbstractSignal signalSelection = (AbstractSignal) signalExplorer.getSelection();
				if (portsMap.keySet().isEmpty()) {
					DialogToolkit dialogUtil = new DialogToolkit() {/*abstract*/};
					dialogUtil.info("The signal cannot be mapped on a port of the current diagram:\ncannot perform this action.");
					return;
				}
				
				final ListField<ComponentPrototype> componentsField = new ListField<ComponentPrototype>("Components") {
					public String getText(ComponentPrototype element) {
						return element.getShortName();
					}
				};
				// Copy of the map's keys, so pruning it below does not change portsMap.
				final List<ComponentPrototype> availableCPs = new ArrayList<ComponentPrototype>(portsMap.keySet());
				
				List<ComponentPrototype> mappedPrototypes = new ArrayList<ComponentPrototype>();
				// Collects the target prototypes of every SwCompToEcuMappingComponent under the
				// editor's software component to ECU mapping.
				for (Object o : IPduMapping_ExtendedApi.getChildren(editor.getSwcToEcuMapping())) {
					if (o instanceof SwCompToEcuMappingComponent) {
						SwCompToEcuMappingComponent component = (SwCompToEcuMappingComponent)o;
						if (component.getTargetComponentPrototype() != null) {
							mappedPrototypes.add(component.getTargetComponentPrototype());
						}
					}
				}
				
				// Keeps only prototypes mapped to the ECU; the iterator's remove is needed to
				// delete while walking the list.
				for (Iterator<ComponentPrototype> it = availableCPs.iterator(); it.hasNext(); ) {
					ComponentPrototype cp = it.next();
					if (!mappedPrototypes.contains(cp))
						it.remove(); // remove non-mapped CP's
				}
				componentsField.setValue(availableCPs);
				
				// Multi-select list of ports; it is filled from portsMap when a component is
				// selected.
				final ListField<PortPrototype> portsField = new ListField<PortPrototype>("Ports") {
					public Image getImage(PortPrototype element) {
						return super.getImage(element);
					}
					
					public String getText(PortPrototype element) {
						return element.getShortName();
					}
				};
				portsField.setMultiple(true);
				// Reacts only to the "selections" property; selecting a component shows its ports,
				// and no selection empties the list.
				componentsField.addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						if ("selections".equals(evt.getPropertyName())) {
							ComponentPrototype component = componentsField.getSelection();
							if (component != null) {
								portsField.setValue(portsMap.get(component));
							}
							else
								portsField.setValue(null);
						}
					}
				});
				
				CustomDialog dialog = new CustomDialog(Display.getCurrent().getActiveShell(), "Autosar Builder", "Map SystemSignal on PortPrototype", "", new IField[] {componentsField, portsField});
				// The dialog returns 0 on confirmation; any other result leaves the model
				// unchanged.
				if (dialog.open() == 0) {
					ComponentPrototype component = componentsField.getSelection();
					List<PortPrototype> portSelections = portsField.getSelections();
					if (component != null && !portSelections.isEmpty()) {
						// The mapping path is the editor's access path followed by the chosen
						// prototype.
						List<ComponentPrototype> path = editor.getAccessPath();
						path.add(component);
						AbstractSignal mappedSignal = signalSelection;
						for (PortPrototype port : portSelections) {
							// Ports already carrying the signal on this path are skipped; the rest
							// are mapped with the propagation flag.
							if (!DataMapping_ExtendedApi.isMappedSignal(mappedSignal, port, path, system))
								DataMapping_ExtendedApi.mapSignalOnAnyPort(mappedSignal, port, path, editor.getSwcToEcuMapping(), fPropagateToPortsWithSameSRI.getValue());
						}
						getDiagram().refreshDiagram();
					}
					// Runs after any confirmed dialog, even when no component or port was chosen.
					refreshRelatedPortsField();
				}
			}
		});
		// Selection events rebuild the related ports tree, set or clear highlighting, record the
		// selection in the editor and redraw the diagram.
		signalExplorer.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Matches every property name that starts with "selection", so more than one
				// selection event can trigger the refresh.
				if (evt.getPropertyName().startsWith("selection")) {
					refreshRelatedPortsField();
					if (fHighlightInDiagramOnSignalSelection.getValue())
						highlightMappedPorts();
					else
						getDiagram().setHighlightedPorts(null);
					editor.setLastControlSelection((ARObject)signalExplorer.getSelection());
					
					getDiagram().refreshDiagram();
				}
			}
		});
		
		// When the highlight option changes and a signal is selected,
		// update the highlighted ports in the diagram.
		fHighlightInDiagramOnSignalSelection.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Does nothing while no signal is selected; otherwise it applies the new highlight
				// setting at once.
				if (signalExplorer.getSelection() != null) {
					refreshRelatedPortsField();
					if (fHighlightInDiagramOnSignalSelection.getValue())
						highlightMappedPorts();
					else
						getDiagram().setHighlightedPorts(null);
					getDiagram().refreshDiagram();
				}
			}
		});
		
		StaticText relatedPortsTextField = new StaticText("Related Ports and paths of ComponentPrototypes");
		relatedPortsTextField.setTooltip(RELATED_PORTS_LABEL_TOOLTIP + "\n\n" + RELATED_PORTS_FILTER_TOOLTIP);
		
		fShowOnlyPathsInCurrentDiagram = new CheckBoxField(RELATED_PORTS_FILTER);
		// After the path filter changes, keeps the related ports selection valid against the new
		// children of the selected port.
		fShowOnlyPathsInCurrentDiagram.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().startsWith("value")) {
					List<List<Identifiable>> oldSelectionPath = relatedPortsField.getSelectionPath();
					// A port alone or an empty selection cannot be removed by the filter, so it is
					// set again unchanged.
					if (oldSelectionPath.size() <= 1) 
						relatedPortsField.setSelectionPath(oldSelectionPath);
					else {
						// Children are recomputed for the selected port, and the old leaf path is
						// compared with them by list equality.
						List<List<Identifiable>> newChildren = relatedPortsField.getChildren(oldSelectionPath.subList(0, 1));
						if (newChildren.contains(oldSelectionPath.get(oldSelectionPath.size()-1)))
							relatedPortsField.setSelectionPath(oldSelectionPath);
						else if (newChildren.isEmpty()) { 
							// No path passes the filter, so the selection falls back to the port
							// node.
							relatedPortsField.setSelectionPath(oldSelectionPath.subList(0, 1));
						}
						else {
							// The old path was filtered out, so the first remaining path under the
							// same port is selected.
							List<List<Identifiable>> newSelectionPath = new ArrayList<List<Identifiable>>(oldSelectionPath.subList(0, 1));
							newSelectionPath.add(newChildren.get(0));
							relatedPortsField.setSelectionPath(newSelectionPath);
						}
					}
				}
			}
		});
		// Node texts, icons and children are all derived from the node path; a port node's
		// children are computed from the software composition, not stored.
		relatedPortsField = new TreeFieldPath<List<Identifiable>>(null) {
			// A port node shows the port's name and path; a prototype path [A, B, C] yields "/A",
			// then "/A/B", then "C [/A/B]".
			public String getText(List<List<Identifiable>> elements) {
				String result = "";
				if (!elements.isEmpty()) {
					List<Identifiable> element = elements.get(elements.size()-1);
					// Counts prototypes so the last one can be told apart; only the last prototype
					// is put in front of the bracketed prefix.
					int index = 1;
					for (Identifiable elt : element) {
						if (elt instanceof PortPrototype) {
							result += IdentifiableUtil30.getNameAndPath(elt);
						}
						else if (elt instanceof ComponentPrototype) {
							if (index == element.size())
								result = elt.getShortName() + " [" + result + "]";
							else
								result += "/" + elt.getShortName();
							index ++;
						}
					}
					return result;
				}
				return result;
			}
			
			// Icons show mapping state: a prototype path is grayed when the signal has no data
			// mapping on it, and a port node is grayed when only some of its paths carry one.
			public Image getImage(List<List<Identifiable>> path) {
				if (path.isEmpty())
					return null;
				
				AbstractSignal signal = (AbstractSignal) signalExplorer.getSelection();
				PortPrototype port = getPort(path);
				List<ComponentPrototype> componentPrototypePath = getComponentPrototypePath(path);
				// An empty prototype path means a port node, so the state of its children decides
				// the icon.
				if (componentPrototypePath.isEmpty()) {
					// Each child path is cast to prototypes and counted when it has at least one
					// data mapping of the signal on the port.
					List<List<Identifiable>> children = getChildren(path);
					int count = 0;
					for (List<Identifiable> childpath : children) {
						List<ComponentPrototype> cppath = new ArrayList<ComponentPrototype>();
						for (Identifiable elt : childpath) {
							cppath.add((ComponentPrototype) elt);
						}
						List<DataMapping> datamappings = DataMapping_ExtendedApi.getDataMappings(port, signal, cppath, editor.getSystem().getSoftwareComposition());
						if (!datamappings.isEmpty())
							count ++;
					}
					
					// No icon at all when none of the port's paths carries the signal.
					if (count == 0)
						return null;
					
					String imageName = PortPrototype_ExtendedApi.getImageName(port);
					// For example 3 mapped of 3 paths gives the normal port icon; 1 of 3 gives the
					// grayed one.
					if (count == children.size())
						return editor.getSwtResources().getImage("icons/" + imageName + ".gif");
					else 
						return editor.getSwtResources().getImage("icons/" + imageName + "Grayed.gif");
				}
				else {
					// On a prototype path node the port comes from the root of the path and the
					// prototypes from the node itself.
					List<DataMapping> datamappings = DataMapping_ExtendedApi.getDataMappings(port, signal, componentPrototypePath, editor.getSystem().getSoftwareComposition());
					if (datamappings.isEmpty())
						return editor.getSwtResources().getImage("icons/ComponentPrototypeGrayed.gif");
					else
						return editor.getSwtResources().getImage("icons/ComponentPrototype.gif");
				}
			}
			
			// Only a port node has children: every path to every prototype of the port's component
			// type; a prototype path node returns an empty list, so the tree stops at two levels.
			public List<List<Identifiable>> getChildren(List<List<Identifiable>> elements) {
				List<List<Identifiable>> children = new ArrayList<List<Identifiable>>();
				List<ComponentPrototype> accessPath = editor.getAccessPath();
				if (!elements.isEmpty()) {
					List<Identifiable> element = elements.get(elements.size()-1);
					if (!element.isEmpty() && element.get(0) instanceof PortPrototype) {
						// The port's component type decides which prototypes in the system
						// composition are candidates.
						ComponentType componentType = ((PortPrototype)element.get(0)).getComponentType();
						List<ComponentPrototype> candidateCompProtos = SoftwareComposition_ExtendedApi.getAllComponentPrototypesOfType(system.getSoftwareComposition(), componentType);
						
						
						for (ComponentPrototype compProto : candidateCompProtos) {
							for (List<ComponentPrototype> path : SoftwareComposition_ExtendedApi.getComponentPrototypePaths(system.getSoftwareComposition(), compProto)) {
								
								// When the filter is on, a path is kept only if its prefix without
								// the last prototype equals the editor's access path; with access
								// path [A], [A, B] is kept and [C, B] is dropped.
								if (fShowOnlyPathsInCurrentDiagram.getValue()) {
									// The described path should point to the current composition...
									List<ComponentPrototype> currentPath = path.subList(0, path.size() - 1);
									if (!accessPath.equals(currentPath))
										continue;
								}
								List<Identifiable> newList = new ArrayList<Identifiable>();
								newList.addAll(path);
								children.add(newList);
							}
						}
						
					}
				}
				return children;
			}
		};
		relatedPortsField.setActionExecuter(editor);
		// Maps the selected signal on the selected port node or path.
		relatedPortsField.addAction(new Action.Stub("Map Signal", null, 3) {
			// Returns 1 when at least one path under a selected port, or the selected path itself,
			// does not carry the signal yet, and 3 otherwise or with no selection.
			public int getVisibility()
			{
				List<List<Identifiable>> selectionPath = relatedPortsField.getSelectionPath();
				if (selectionPath.isEmpty())
					return 3;
				PortPrototype port = getPort(selectionPath);
				AbstractSignal mappedSignal = (AbstractSignal)signalExplorer.getSelection();
				// With only a port selected, each of its children is tried in turn by appending it
				// to the selection path.
				if (selectionPath.size() == 1) {
					for (List<Identifiable> child : relatedPortsField.getChildren(selectionPath)) {
						List<List<Identifiable>> path = new ArrayList<>(selectionPath);
						path.add(child);
						if (!DataMapping_ExtendedApi.isMappedSignal(mappedSignal, port, getComponentPrototypePath(path), editor.getSystem()))
							return 1;
					}
				}
				else if (selectionPath.size() > 1) {
					// A selected prototype path is checked on its own.
					if (!DataMapping_ExtendedApi.isMappedSignal(mappedSignal, port, getComponentPrototypePath(selectionPath), editor.getSystem()))
						return 1;
				}
				return 3;
			}
			
			public void run() {
				mapSelectedSignalOnSelectedPort();
			}
		});
		// Removes the selected signal from the selected port node or path.
		relatedPortsField.addAction(new Action.Stub("Unmap Signal", null, 3) {
			public int getVisibility()
			{
				List<List<Identifiable>> selectionPath = relatedPortsField.getSelectionPath();
				if (selectionPath.isEmpty())
					return 3;
				PortPrototype port = getPort(selectionPath);
				AbstractSignal mappedSignal = (AbstractSignal)signalExplorer.getSelection();
				
				// A selected port always gives 1; a selected path gives 1 only when the signal is
				// mapped on it.
				if (selectionPath.size() == 1
					|| (selectionPath.size() > 1 && DataMapping_ExtendedApi.isMappedSignal(mappedSignal, port, getComponentPrototypePath(selectionPath), editor.getSystem())))
					return 1;
				else
					return 3;
			}
			
			public void run() {
				unmapSelectedSignalOnSelectedPort();				
			}
		});
		
		// Action to automatically perform map/unmap depending on current state
		relatedPortsField.addAction(new Action.Stub("Map/Unmap Signal", null, 8) {

			// Toggles the mapping on one selected path: unmaps when the signal is mapped there,
			// maps otherwise.
			@Override
			public void run() {

				// Nothing to do unless a path of ComponentPrototypes is selected below the port
				List<List<Identifiable>> selectionPath = relatedPortsField.getSelectionPath();
				// A selection shorter than two levels is a port node or nothing, and this action
				// does nothing then.
				if (selectionPath.size() < 2) return;
			
				// Test if signal is already mapped at this particular place
				PortPrototype port = getPort(selectionPath);
				AbstractSignal signal = (AbstractSignal)signalExplorer.getSelection();
				
				List<ComponentPrototype> componentsProtoPath = getComponentPrototypePath(selectionPath);

				// Unmap
				if (DataMapping_ExtendedApi.isMappedSignal(signal, port, componentsProtoPath, editor.getSystem())) {
					unmapSelectedSignalOnSelectedPort();
				}
				// Map
				else
					mapSelectedSignalOnSelectedPort();
			}
			
		});
		
		// Follows related ports selections in the diagram: it selects the matching prototypes and
		// port, moves the composition explorer, and switches the diagram's current composition.
		relatedPortsField.addPropertyChangeListener(new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().startsWith("selection")) {
					// The selection is the last node of the selection path, that is a one-element
					// port list or a list of prototypes.
					List<Identifiable> selection = relatedPortsField.getSelection();
					
					if (selection == null || selection.isEmpty())
						return;
					
					editor.setSelectedControl(EcuMappingEditor.LastSelectedControlEnum.SIGNAL_MAPPING_CONTROL);
					editor.setLastControlSelection((ARObject) selection.get(selection.size()-1));
					
					// A node whose first element is not a port is a prototype path.
					if (selection.get(0) instanceof PortPrototype == false) {
						List<ComponentPrototype> path = new ArrayList<ComponentPrototype>();
						for (Identifiable elt : selection) {
							if (elt instanceof ComponentPrototype) {
								path.add((ComponentPrototype)elt);
							}
						}
						
						List<ComponentPrototype> candidateCompProtos = new ArrayList<ComponentPrototype>();
		
						// Focus on the last component of the path...
						ComponentPrototype selectedComponentPrototype = path.get(path.size()-1);
						// Only the last prototype of the path is selected in the diagram.
						candidateCompProtos.add(selectedComponentPrototype);
						getDiagram().setSelectedComponents(candidateCompProtos);

						// We need to aim the selected port as well.
						List<List<Identifiable>> selectionPath = relatedPortsField.getSelectionPath();
						// The port comes from the root node of the selection path, since a path
						// node holds only prototypes.
						PortPrototype port = (PortPrototype) selectionPath.get(0).get(0);
						getDiagram().setSelectedPorts(Collections.singleton(port));
						
						// The composition explorer is moved to the full prototype path of the
						// selected node.
						editor.getComponentMappingControl().getCompositionExplorer().setSelectionPath(path);

						editor.setLastControlSelection((ARObject) selection.get(selection.size()-1));
						
						// The diagram switches to the composition given by the last prototype's
						// getCompositionType.
						getDiagram().setCurrentComposition(selectedComponentPrototype.getCompositionType());
					}
					else {
						// For a port node, every prototype of the port's component type in the
						// system composition is selected.
						PortPrototype port = (PortPrototype) selection.get(0);
						ComponentType componentType = port.getComponentType();
						List<ComponentPrototype> candidateCompProtos = SoftwareComposition_ExtendedApi.getAllComponentPrototypesOfType(system.getSoftwareComposition(), componentType);
						getDiagram().setSelectedComponents(candidateCompProtos);
						getDiagram().setSelectedPorts(Collections.singleton(port));
						
						// Now set the diagram on the first component of the component list
						if (!candidateCompProtos.isEmpty()) {
							ComponentPrototype selectedComponentPrototype = candidateCompProtos.get(0);
							
							// The composition explorer takes the first path found for the first
							// candidate; this needs at least one path.
							List<List<ComponentPrototype>> paths = SoftwareComposition_ExtendedApi.getComponentPrototypePaths(system.getSoftwareComposition(), selectedComponentPrototype);
							editor.getComponentMappingControl().getCompositionExplorer().setSelectionPath(paths.get(0));

							getDiagram().setCurrentComposition(selectedComponentPrototype.getCompositionType());
						}
					}

					// Highlighting follows the check box, as in the signal tree listener.
					if (fHighlightInDiagramOnSignalSelection.getValue())
						highlightMappedPorts();
					else
						getDiagram().setHighlightedPorts(null);
					
					getDiagram().refreshDiagram();
				}
			}
		});
		
		// The standard factory builds the composites and the standard layouts for both panes.
		IFactory.Standard factory = new IFactory.Standard();
		
		// The vertical sash holds the signal pane on top and the related ports pane below.
		SashForm signalTabSashform = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		
		Composite signalComposite = factory.createComposite(signalTabSashform, SWT.BORDER);
		signalComposite.setLayout(factory.createStandardLayout());
		fPropagateToPortsWithSameSRI.createWidgets(signalComposite, factory);
		fHighlightInDiagramOnSignalSelection.createWidgets(signalComposite, factory);
		hline.createWidgets(signalComposite, factory);
		// Fields are created in display order, so this order is the order seen on screen.
		communicationClusterField.createWidgets(signalComposite, factory);
		signalFilterTextField.createWidgets(signalComposite, factory);
		signalExplorer.createWidgets(signalComposite, factory);

		// Propagation is ON by default
		fPropagateToPortsWithSameSRI.setValue(true);
		
		// Highlight checkbox is ON by default
		fHighlightInDiagramOnSignalSelection.setValue(true);

		// The lower pane holds the related ports label, the path filter check box and the related
		// ports tree.
		Composite portComposite = new Composite(signalTabSashform, SWT.BORDER);
		portComposite.setLayout(factory.createStandardLayout());
		relatedPortsTextField.createWidgets(portComposite, factory);
		fShowOnlyPathsInCurrentDiagram.createWidgets(portComposite, factory);
		relatedPortsField.createWidgets(portComposite, factory);
		
		// The signal pane gets 60 of every 100 units of height and the ports pane 40.
		signalTabSashform.setWeights(new int[] { 60, 40 });
		
		return signalTabSashform;
	}

	

	  /**
	   * Does nothing without a selected signal; otherwise it hands the diagram the map of
	   * prototype path to ports that carry the signal.
	   */
	  protected void highlightMappedPorts() {
		  AbstractSignal selectedSignal = (AbstractSignal) signalExplorer.getSelection();

		  if (selectedSignal == null)
			  return;
		  
		  // An empty map is still passed on, which leaves no port highlighted.
		  HashMap<List<ComponentPrototype>, Set<PortPrototype>> mappedPorts = getPortsMappedOn(selectedSignal);
		  
		  getDiagram().setHighlightedPorts(mappedPorts);
	  }
	  
	  /**
	   * Searches in the current composition for ports that map the given signal.
	   */
	  private HashMap<List<ComponentPrototype>, Set<PortPrototype>> getPortsMappedOn(AbstractSignal selectedSignal) {

		  // The access path is the prefix of every key built below.
		  List<ComponentPrototype> accessPath = editor.getAccessPath();
		  
		  HashMap<List<ComponentPrototype>, Set<PortPrototype>> mappedPorts = new HashMap<List<ComponentPrototype>, Set<PortPrototype>>();
		  
		  // Only prototypes directly in the current composition are examined; each key is the
		  // access path plus one prototype.
		  for (ComponentPrototype proto : editor.getDiagram().getCurrentComposition().getComponents()) {
			  // A new list per prototype, so keys stay distinct; with access path [A], prototype B
			  // gives key [A, B].
			  List<ComponentPrototype> path = new ArrayList<ComponentPrototype>(accessPath);
			  path.add(proto);
			  
			  for (PortPrototype port : proto.getType().getPorts()) {
				  
				  if (DataMapping_ExtendedApi.getMappedSignals(port, path, system).contains(selectedSignal)) {
					  
					  // The first mapped port of a prototype creates its set; later ports are
					  // added to it.
					  if (mappedPorts.containsKey(path) == false) {
						  Set<PortPrototype> portsList = new HashSet<PortPrototype>();
						  portsList.add(port);
						  mappedPorts.put(path, portsList);
					  } else {
						  mappedPorts.get(path).add(port);
					  }
				  }
			  }
		  }

		  return mappedPorts;
	  }
	  
	/**
	 * Fills the cluster choice, selects the first cluster when there is one, then rebuilds both
	 * trees; it needs createSignalMappingControl to have run.
	 */
	protected void refreshSignalMapping() {
		computeCommunicationClustersList();
		// The choice offers exactly the clusters computed for the ECU.
		communicationClusterField.setValueRange(communicationClustersList);
		if (!communicationClustersList.isEmpty())
			communicationClusterField.setValue(communicationClustersList.get(0));
		
		refreshSignalList();
		refreshRelatedPortsField();
	}
	/**
	 * Adds the cluster of each non-null physical channel on the ECU, skipping clusters already in
	 * the list.
	 */
	private void computeCommunicationClustersList() {
		for (PhysicalChannel pc : EcuInstance_ExtendedApi.getPhysicalChannelsOn(editor.getEcuInstance())) {
			if (pc != null && !communicationClustersList.contains(pc.getCommunicationCluster())) {
				communicationClustersList.add(pc.getCommunicationCluster());
			}
		}
	}
	
	/**
	 * Builds the candidate signal lists once; the result is sorted by short name and split by type
	 * into the two typed lists.
	 */
	private void computeBaseSignalsList() {
		// Candidate SystemSignals and SystemSignalGroups for the ECU in the system are collected
		// first.
		baseSignalsList.addAll(SystemSignal_ExtendedApi.candidateSystemSignalsForEcuInstanceInSystem(editor.getSystem(), editor.getEcuInstance(), null));
		baseSignalsList.addAll(SystemSignalGroup_ExtendedApi.candidateSystemSignalsForEcuInstanceInSystem(editor.getSystem(), editor.getEcuInstance()));
		List<AbstractSignal> signalsToExclude = new ArrayList<AbstractSignal>();
		// Signals and groups used only by IPdu mappings are excluded from the candidates.
		signalsToExclude.addAll(IPduMapping_ExtendedApi.getSystemSignalsUsedOnlyByIPduMappings(editor.getSystem()));
		signalsToExclude.addAll(IPduMapping_ExtendedApi.getSystemSignalGroupsUsedOnlyByIPduMappings(editor.getSystem()));
		
		// removeAll drops every occurrence of each excluded element.
		baseSignalsList.removeAll(signalsToExclude);
		Collections.sort(baseSignalsList, new Comparator<AbstractSignal>() {
			public int compare(AbstractSignal o1, AbstractSignal o2) {
				return o1.getShortName().compareTo(o2.getShortName());
			}
		});
		
		// The two loops split the sorted list, so each typed list keeps the sorted order.
		for (AbstractSignal sig : baseSignalsList) {
			if (sig instanceof SystemSignal)
				baseSystemSignalsList.add((SystemSignal)sig);
		}
		for (AbstractSignal sig : baseSignalsList) {
			if (sig instanceof SystemSignalGroup)
				baseSystemSignalGroupsList.add((SystemSignalGroup)sig);
		}
	}
	
	/**
	 * Filters the cached signals and groups by the selected cluster and the filter text, merges
	 * them, sorts them by short name and sets them as the tree's roots.
	 */
	protected void refreshSignalList() {
		// An empty filter field becomes "*", and that value is the match string used below.
		if (signalFilterTextField.getValue() == null)
			signalFilterTextField.setValue("*");
		List<AbstractSignal> signals = new ArrayList<AbstractSignal>();
		String matchString = signalFilterTextField.getValue();
		CommunicationCluster cluster = (CommunicationCluster) communicationClusterField.getValue();
		// Signals and groups are filtered by separate candidateSignals calls, with their own
		// parameter lists.
		signals.addAll(SenderReceiverToSignalMapping_ExtendedApi.candidateSignals(baseSystemSignalsList, cluster, null, matchString, false, null, null));
		signals.addAll(SenderReceiverToSignalGroupMapping_ExtendedApi.candidateSignals(baseSystemSignalGroupsList, cluster, null, matchString, null, null));
		Collections.sort(signals, new Comparator<AbstractSignal>() {
			public int compare(AbstractSignal o1, AbstractSignal o2) {
				return o1.getShortName().compareTo(o2.getShortName());
			}
		});
		// Replaces the tree's roots with the newly filtered list.
		signalExplorer.setValue(signals);
	}
	
	/**
	 * The port is the single element of the first node; an empty path gives null, and a first node
	 * holding no port fails the cast.
	 */
	private PortPrototype getPort(List<List<Identifiable>> path)
	{
		if (path.isEmpty())
			return null;
		List<Identifiable> firstElement = path.get(0);
		PortPrototype port = (PortPrototype) firstElement.get(0);
		return port;
	}

	/**
	 * A path with fewer than two nodes gives an empty list; otherwise the second node's elements
	 * are cast to prototypes.
	 */
	private List<ComponentPrototype> getComponentPrototypePath(List<List<Identifiable>> path)
	{
		if (path.size() < 2)
			return Collections.emptyList();
		List<ComponentPrototype> newPath = new ArrayList<ComponentPrototype>();
		// Only the second node is read, which matches a tree of two levels.
		for (Identifiable elt : path.get(1)) {
			newPath.add((ComponentPrototype)elt);
		}
		return newPath;
	}
	
	/**
	 * Rebuilds the root nodes for the selected signal: one single-port node per distinct port that
	 * has a data mapping of that signal in the system's software composition. With no selected
	 * signal the tree is left unchanged.
	 */
	public void refreshRelatedPortsField()
	{
		AbstractSignal selectedSignal = (AbstractSignal) signalExplorer.getSelection();
		if (selectedSignal != null) {
			// All data mappings of the system are scanned; the mapping type checked depends on
			// whether a signal or a group is selected.
			EList<DataMapping> dataMappings = editor.getSystem().getMapping().getDataMappings();
			List<List<Identifiable>> result = new ArrayList<List<Identifiable>>();
			if (selectedSignal instanceof SystemSignal) {
				for (DataMapping dataMap : dataMappings) {
					if (dataMap instanceof SenderReceiverToSignalMapping) {
						SenderReceiverToSignalMapping map = (SenderReceiverToSignalMapping) dataMap;
						PortPrototype port = map.getDataElement().getPortPrototype();
						if (map.getSignal() == selectedSignal) {
							// Mappings whose data element belongs to another software composition
							// are skipped.
							if (map.getDataElement().getSoftwareComposition() == editor.getSystem().getSoftwareComposition()) {
								List<Identifiable> newElt = new ArrayList<Identifiable>();
								newElt.add(port);
								// A port is added once even when several mappings use it;
								// ArrayList equality compares the single port element.
								if (!result.contains(newElt))
									result.add(newElt);
							}
						}
					}
				}
			}
			// Signal groups are matched through SenderReceiverToSignalGroupMapping.
			if (selectedSignal instanceof SystemSignalGroup) {
				for (DataMapping dataMap : dataMappings) {
					if (dataMap instanceof SenderReceiverToSignalGroupMapping) {
						SenderReceiverToSignalGroupMapping map = (SenderReceiverToSignalGroupMapping) dataMap;
						PortPrototype port = map.getDataElement().getPortPrototype();
						if (map.getSignalGroup() == selectedSignal) {
							if (map.getDataElement().getSoftwareComposition() == editor.getSystem().getSoftwareComposition()) {
								List<Identifiable> newElt = new ArrayList<Identifiable>();
								newElt.add(port);
								if (!result.contains(newElt))
									result.add(newElt);
							}
						}
					}
				}
			}
			// Replaces the root nodes, which drops any child paths shown before.
			relatedPortsField.setValue(result);
		}
	}
	
	/**
	 * With a port node selected it maps the signal on each child path not yet mapped; with a path
	 * selected it maps on that path only. The old selection path is restored afterwards.
	 */
	private void mapSelectedSignalOnSelectedPort() {
		List<List<Identifiable>> selectionPath = relatedPortsField.getSelectionPath();
		PortPrototype port = getPort(selectionPath);
		AbstractSignal signal = (AbstractSignal)signalExplorer.getSelection();
		// A selection of one node is a port node, whose children are its prototype paths.
		if (selectionPath.size() == 1) {
			for (List<Identifiable> child : relatedPortsField.getChildren(selectionPath)) {
				List<ComponentPrototype> path = new ArrayList<ComponentPrototype>();
				for (Identifiable elt : child) {
					path.add((ComponentPrototype) elt);
				}
				// Each path is checked first, so an already mapped path is not mapped again.
				if (!DataMapping_ExtendedApi.isMappedSignal(signal, port, path, editor.getSystem()))
					DataMapping_ExtendedApi.mapSignal(signal, port, path, editor.getSwcToEcuMapping(), fPropagateToPortsWithSameSRI.getValue());
			}
		}
		else {
			// Here mapSignal is called without an isMappedSignal check.
			DataMapping_ExtendedApi.mapSignal(signal, port, getComponentPrototypePath(selectionPath), editor.getSwcToEcuMapping(), fPropagateToPortsWithSameSRI.getValue());
		}
		// The rebuilt root nodes reset the tree, so the saved selection path is set again on the
		// next line.
		refreshRelatedPortsField();
		// The saved path was read before the refresh, and it is set again now.
		relatedPortsField.setSelectionPath(selectionPath);
	}

	/**
	 * Unmaps the signal on every child path of a selected port, or on the selected path only, then
	 * clears the diagram selection and pointing of that port.
	 */
	private void unmapSelectedSignalOnSelectedPort() {
		List<List<Identifiable>> selectionPath = relatedPortsField.getSelectionPath();
		PortPrototype port = getPort(selectionPath);
		AbstractSignal mappedSignal = (AbstractSignal)signalExplorer.getSelection();
		
		// Unlike mapping, each child path is unmapped without first checking it is mapped.
		if (selectionPath.size() == 1) {
			for (List<Identifiable> child : relatedPortsField.getChildren(selectionPath)) {
				List<ComponentPrototype> path = new ArrayList<ComponentPrototype>();
				for (Identifiable elt : child) {
					path.add((ComponentPrototype) elt);
				}
				DataMapping_ExtendedApi.unmapSignal(mappedSignal, port, path, editor.getSystem());
			}
		}
		else {
			
			DataMapping_ExtendedApi.unmapSignal(mappedSignal, port, getComponentPrototypePath(selectionPath), editor.getSystem());
		}
		
		// Each composition layer's PortElements that show the port are unselected and no longer
		// pointed out.
		for (Element el : getDiagram().getElements())  {
			if (el instanceof CompositionLayerElement) {
				CompositionLayerElement cle = (CompositionLayerElement) el;
				
				for (Element sel : cle.getDiagram().getElements()) {
					if (sel instanceof PortElement) {
						PortElement pe = (PortElement) sel;
						// The port is compared with equals against the element's model.
						if (pe.getModel().equals(port)) {
							getDiagram().getSelectedPorts().remove(port);
							pe.setPointedOut(false);
						}
					}
				}
			}
		}
		// A port with no remaining mapping disappears from the rebuilt tree.
		refreshRelatedPortsField();
	}
}
