/*
 * Builds the component-mapping panel of the ECU mapping editor: a "Show other mappings" checkbox,
 * a multi-select tree of component prototype paths and an action toolbar. A cache keyed by path
 * (prototypes from the outermost composition down to the target) is filled by refreshCache from
 * the system's SwcToEcuMappings and then rolled up through nested compositions. Tree icons, labels
 * and the map action read only this cache, so they reflect the model as of the last refreshCache.
 * Mapping and unmapping edit the model directly. Tree selection changes are pushed into the
 * diagram.
 */
package com.calveria.autosar.diagram.ecumapping.editor;

import autosar3x.swcomponent.components.ComponentType;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.composition.AssemblyConnectorPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.swcomponent.composition.CompositionType;
import autosar3x.swcomponent.composition.ConnectorPrototype;
import autosar3x.swcomponent.composition.DelegationConnectorPrototype;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.swmapping.SwcToEcuMapping;
import autosar3x.system.swmapping.instanceref.InstancerefFactory;
import autosar3x.system.swmapping.instanceref.SwCompToEcuMappingComponent;

import com.autosarbuilder.diagram.ecumapping.context.ComponentMappingDescription;
import com.calveria.ab.common.ui.dialogs.fields.TreeFieldPath;
import com.calveria.ab.common30.ui.extendedapi.system.DataMapping_ExtendedApi;
import com.calveria.eclipse.dialogs.ActionsField;
import com.calveria.eclipse.dialogs.CheckBoxField;
import com.calveria.eclipse.dialogs.IFactory;
import com.calveria.swt.actions.Action;
import com.calveria.swt.diagrams.DiagramController;
import com.calveria.swt.diagrams.Element;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class ComponentMappingControl {


	protected autosar3x.system.System system;
	protected EcuMappingEditor editor;
	
	/**
	 * Keys are ArrayLists compared by content, so a lookup with any equal path finds the entry. A
	 * list must not be changed after it is used as a key, or its hash no longer matches.
	 */
	protected final Map<List<ComponentPrototype>, ComponentMappingDescription> componentMappingCache = new HashMap<List<ComponentPrototype>, ComponentMappingDescription>();
	

	protected CheckBoxField showOtherMappingsField;
	
	protected TreeFieldPath<ComponentPrototype> compositionExplorer;
	
	
	protected ActionsField compositionActions;
	

	public Map<List<ComponentPrototype>, ComponentMappingDescription> getComponentMappingCache() {
		return componentMappingCache;
	}

	
	ComponentMappingControl(autosar3x.system.System system, EcuMappingEditor editor) {
		this.system = system;
		this.editor = editor;
	}

	private EcuMappingDiagram getDiagram() {
		return editor.getDiagram();
	}
	
	private DiagramController getDiagramController() {
		return editor.getDiagramController();
	}
	
	public TreeFieldPath<ComponentPrototype> getCompositionExplorer() {
		return compositionExplorer;
	}

	protected Composite createCompositionMappingControl(Composite parent) {
		// Toggling the box reloads the tree roots, which rebuilds the labels so they gain or lose
		// the other-ECU suffix.
		showOtherMappingsField = new CheckBoxField("Show other mappings", true);
		showOtherMappingsField.setTooltip("If checked, the explorer shows all compositions");
		showOtherMappingsField.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				refreshCompositionMapping();
			}
		});
		
		compositionExplorer = new TreeFieldPath<ComponentPrototype>(null) {
			
			// An icon is shown only for paths mapped on the editor's current ECU; the error icon
			// is used when componentMappedHasNoError finds a port with no connector and no mapped
			// signal.
			public Image getImage(List<ComponentPrototype> path) {
				if (isComponentMappedOnCurrentEcuInstance(path)) {
					if (componentMappedHasNoError(path)) {
						return editor.getSwtResources().getImage("/icons/ComponentPrototype.gif");
					}
					else {
						return editor.getSwtResources().getImage("/icons/ComponentPrototypeError.gif");
					}
				}
				return null;
			}
			
			// The label is the short name of the last prototype in the path. When the box is
			// checked and the path has a cache entry, every ECU other than the current one is
			// appended. For instances {current, E2, E3} the label becomes "Name --> E2, E3"; for
			// {current} alone it stays "Name".
			@Override
			public String getText(List<ComponentPrototype> path) {
				ComponentPrototype element = path.get(path.size() - 1);
				
				StringBuilder builder = new StringBuilder();
				builder.append(element.getShortName());
				
				if (showOtherMappingsField.getValue()) {
					if (isComponentMapped(path)) {
						ComponentMappingDescription desc = componentMappingCache.get(path);
						
						boolean first = true;
						for (EcuInstance instance : desc.instances) {
							if (instance != editor.getEcuInstance()) {
								if (first) {
									builder.append(" --> ");
									first = false;
								}
								else {
									builder.append(", ");
								}
								builder.append(instance.getShortName());
							}
						}
					}
				}
				
				return builder.toString();
			}

			// Children are the prototypes of the last element's composition type, each kept only
			// if isVisible accepts the extended path; atomic types give an empty list.
			@Override
			public List<ComponentPrototype> getChildren(List<ComponentPrototype> path) {
				ComponentPrototype element = null;
				if (!path.isEmpty()) {
					element = path.get(path.size() - 1);
				}
				List<ComponentPrototype> result = new ArrayList<ComponentPrototype>();
				
				if (element.getType() instanceof CompositionType) {
					CompositionType type = (CompositionType) element.getType();
					for (ComponentPrototype prototype : type.getComponents()) {
						List<ComponentPrototype> childPath = new ArrayList<ComponentPrototype>(path);
						childPath.add(prototype);
						if (isVisible(childPath)) {
							result.add(prototype);
						}
					}
				}
				
				// Children and roots are both ordered by short name, so the tree order does not
				// depend on model order.
				Collections.sort(result, new Comparator<ComponentPrototype>() {
					@Override
					public int compare(ComponentPrototype o1, ComponentPrototype o2) {
						return o1.getShortName().compareTo(o2.getShortName());
					}
				});
				
				return result;
			}
			
		};
		compositionExplorer.setMultiple(true);
		
		compositionExplorer.setActionExecuter(editor);
		
		compositionExplorer.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// The toolbar is refreshed on every property change so the action's enabled and
				// checked state follows the selection.
				compositionActions.refreshToolBar();
				if (evt.getPropertyName().startsWith("selection")) {
					// This must be read before componentMappingSelectionChanged, which resets the
					// last selected control to the component mapping control. Ports stay selected
					// only when the signal mapping control was active.
					boolean deselectPorts = true;
					if (editor.getSelectedControl() == EcuMappingEditor.LastSelectedControlEnum.SIGNAL_MAPPING_CONTROL) {
						deselectPorts = false;
					}
					componentMappingSelectionChanged();
					
					// The diagram's selection is copied into the composition layer's own
					// controller, and the change is reported with an empty old selection. The
					// first selected element is then scrolled into view.
					DiagramController localContext = getDiagram().getCompositionLayerElement().getLocalContext();
					EcuMappingDiagramController dgrmCtrl = (EcuMappingDiagramController)getDiagramController();
					localContext.setSelectedElements(getDiagram().getSelectedElements());
					dgrmCtrl.updateSelectionChange(new ArrayList<Element>(),localContext.getSelectedElements());
					if (deselectPorts) {
						getDiagram().setSelectedPorts(Collections.EMPTY_LIST);
					}
					List<Element> selection = localContext.getSelectedElements();
					if (!selection.isEmpty()) {
						dgrmCtrl.revealElement(selection.get(0));
						dgrmCtrl.zoomOrScrollChanged();
					}
				}
			}
		});
		
		compositionActions = new ActionsField();
		// One action type is registered twice: once on the tree and once in the toolbar below it,
		// each with its own style bits.
		compositionExplorer.addAction(new MapCompositionAction("Mapped to current ECU",11));
		compositionActions.addAction(new MapCompositionAction("Mapped to current ECU",4));
		compositionActions.setActionExecuter(editor);
		
		IFactory.Standard factory = new IFactory.Standard();
		
		Composite compositionTreeComposite = factory.createComposite(parent, 0);
		compositionTreeComposite.setLayout(factory.createStandardLayout());
		
		showOtherMappingsField.createWidgets(compositionTreeComposite, factory);
		compositionExplorer.createWidgets(compositionTreeComposite, factory);
		compositionActions.createWidgets(compositionTreeComposite, factory);
		
		showOtherMappingsField.setValue(true);
		return compositionTreeComposite;
	}

	/**
	 * A path counts as error-free when each port of the target's type is connected inside the
	 * composition that holds the target. An assembly connector must name the port on this exact
	 * prototype as provider or requester, or a delegation connector must name it as inner port. An
	 * empty path, or a type with no ports, counts as error-free.
	 */
	protected boolean componentMappedHasNoError(List<ComponentPrototype> path) {
		if (path.isEmpty()) {
			return true;
		}
		ComponentPrototype target = path.get(path.size() - 1);
		ComponentType targetType = target.getType();
		CompositionType composition = target.getCompositionType();
		for (PortPrototype port : targetType.getPorts()) {
			boolean portHasNoError = false;
			for (ConnectorPrototype connector : composition.getConnectors()) {
				if (connector instanceof AssemblyConnectorPrototype) {
					AssemblyConnectorPrototype assembly = (AssemblyConnectorPrototype) connector;
					if ((assembly.getProvider().getPPortPrototype() == port && assembly.getProvider().getComponentPrototype() == target ) 
							|| (assembly.getRequester().getRPortPrototype() == port && assembly.getRequester().getComponentPrototype() == target )) {
						portHasNoError = true;
						break;
					}
				}
				if (connector instanceof DelegationConnectorPrototype) {
					DelegationConnectorPrototype deleg = (DelegationConnectorPrototype) connector;
					if (deleg.getInnerPort().getPortPrototype() == port && deleg.getInnerPort().getComponentPrototype() == target) {
						portHasNoError = true;
						break;
					}
				}
			}
			// A port with no connector still passes if the cached description lists signals mapped
			// to it. The cache entry exists here because getImage calls this only for mapped
			// paths.
			if (!portHasNoError) {
				ComponentMappingDescription description = componentMappingCache.get(path);
				ComponentMappingDescription.PortInformation portInformation = (ComponentMappingDescription.PortInformation) description.portInformations.get(port);
				if (portInformation != null && !portInformation.mappedSignals.isEmpty()) {
					portHasNoError = true;
				}
			}
			if (!portHasNoError) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A checkable action that maps every selected path to the current ECU, or removes the mapping.
	 */
	protected final class MapCompositionAction extends Action.Stub {
		protected MapCompositionAction(String label, int style) {
			super(label, null, 0x20|style);
		}
		
		/**
		 * The first selected path fixes whether the selection is "mapped"; any later path that
		 * differs returns 3 at once. Otherwise the result is 1.
		 */
		public int getVisibility() {
			boolean first = true;
			boolean mapped = false;
			
			// disabled when nothing is selected or the selection mixes mapped and unmapped components
			for (List<ComponentPrototype> protos : compositionExplorer.getSelectionPaths()) {
				if (isComponentMappedOnCurrentEcuInstance(protos)) {
					if (first) {
						mapped = true;
						first = false;
					}
					else if (!mapped) {
						return 3;
					}
				}
				else {
					if (first) {
						mapped = false;
						first = false;
					}
					else if (mapped) {
						return 3;
					}
				}
			}
			
			if (first) {
				return 3;
			}
			return 1;
		}
		
		/**
		 * The action shows as checked when the primary selection is mapped on the current ECU;
		 * with no selection it is unchecked.
		 */
		public boolean getBooleanState() {
			return compositionExplorer.getSelectionPath() != null ? isComponentMappedOnCurrentEcuInstance(compositionExplorer.getSelectionPath()) : false;
		}
		
		public void run() {
			// Each selected path is toggled on its own. The primary selection captured before the
			// edits is then selected again.
			List<ComponentPrototype> backupSelection = compositionExplorer.getSelectionPath();
			for (List<ComponentPrototype> selectionPath : compositionExplorer.getSelectionPaths()) {
				if (selectionPath != null && !selectionPath.isEmpty()) {
					mapOrUmapComponentPrototype(selectionPath);
				}
			}
			compositionExplorer.setSelectionPath(backupSelection);
		}
	}
	
	/**
	 * Creates the mapping entries needed to put a path on the current ECU. A composition recurses
	 * into its children, while an atomic prototype yields one new entry that points at the root
	 * software composition.
	 */
	protected List<SwCompToEcuMappingComponent> createSwCompToEcuMappingComponents(List<ComponentPrototype> path) {
		List<SwCompToEcuMappingComponent> result = new ArrayList<SwCompToEcuMappingComponent>();
		
		ComponentPrototype target = path.get(path.size() - 1);
		if (target.getType() instanceof CompositionType) {
			CompositionType type = (CompositionType) target.getType();
			for (ComponentPrototype subPrototype : type.getComponents()) {
				List<ComponentPrototype> newPath = new ArrayList<ComponentPrototype>();
				newPath.addAll(path);
				newPath.add(subPrototype);
				// The test reduces to "not mapped on the current ECU", since that implies a cache
				// entry. Children already mapped there are skipped, so no duplicate entries are
				// created for them.
				if (!isComponentMapped(newPath)
						|| !isComponentMappedOnCurrentEcuInstance(newPath)) {
					result.addAll(createSwCompToEcuMappingComponents(newPath));
				}
			}
		}
		else {
			
			
			SwCompToEcuMappingComponent mappedComponent = InstancerefFactory.eINSTANCE.createSwCompToEcuMappingComponent();
			mappedComponent.setSoftwareComposition(system.getSoftwareComposition());
			mappedComponent.setTargetComponentPrototype(target);
			
			// the mapping stores the enclosing prototypes from the innermost to the outermost
			List<ComponentPrototype> revertpath = new ArrayList<ComponentPrototype>();
			// For path [A, B, C] the loop runs i = 1, 0 and stores [B, A], while C becomes the
			// target prototype.
			for (int i = path.size() - 2 ; i >= 0 ; i--) {
				revertpath.add(path.get(i));
			}
			mappedComponent.getComponentPrototypes().addAll(revertpath);
			
			result.add(mappedComponent);
		}
		return result;
	}
	
	/**
	 * Finds the existing mapping entries for a path on the given ECU. For a composition, it
	 * recurses into all children only when the composition path itself is mapped on the current
	 * ECU.
	 */
	protected List<SwCompToEcuMappingComponent> getSwCompToEcuMappingComponents(List<ComponentPrototype> path, EcuInstance ecuinst) {
		List<SwCompToEcuMappingComponent> result = new ArrayList<SwCompToEcuMappingComponent>();
		
		ComponentPrototype target = path.get(path.size() - 1);
		if (target.getType() instanceof CompositionType) {
			CompositionType type = (CompositionType) target.getType();
			for (ComponentPrototype subPrototype : type.getComponents()) {
				List<ComponentPrototype> newPath = new ArrayList<ComponentPrototype>();
				newPath.addAll(path);
				newPath.add(subPrototype);
				if (isComponentMappedOnCurrentEcuInstance(path)) {
					result.addAll(getSwCompToEcuMappingComponents(newPath, ecuinst));
				}
			}
		}
		else {
			for (SwcToEcuMapping mapping : system.getMapping().getSwMappings()) {
				if (mapping.getEcuInstance() == ecuinst) {
					for (SwCompToEcuMappingComponent component : mapping.getComponents()) {
						List<ComponentPrototype> componentPath = new ArrayList<ComponentPrototype>();
						 
						// The stored prototypes are reversed and the target appended, which
						// rebuilds the outermost-first path. For stored [B, A] with target C this
						// gives [A, B, C], which List.equals then compares element by element.
						for (int i = component.getComponentPrototypes().size() - 1 ; i >= 0 ; i--) {
							componentPath.add((ComponentPrototype) component.getComponentPrototypes().get(i));
						}
						componentPath.add(component.getTargetComponentPrototype());
						
						if (componentPath.equals(path)) {
							result.add(component);
						}
						
						
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * For a composition the cache holds the union of its children's ECUs. A composition with any
	 * child on the current ECU is therefore unmapped rather than mapped.
	 */
	protected void mapOrUmapComponentPrototype(List<ComponentPrototype> path) {
		if (isComponentMappedOnCurrentEcuInstance(path)) {
			unmapComponent(path);
		} else {
			mapComponent(path);
		}
	}
	
	protected void mapComponent(List<ComponentPrototype> path) {
		// The new entries are added to every SwcToEcuMapping of the current ECU; with none, the
		// model is left unchanged. The cache is not updated here.
		for (SwcToEcuMapping mapping : system.getMapping().getSwMappings()) {
			if (editor.getEcuInstance() == mapping.getEcuInstance()) {
				mapping.getComponents().addAll(createSwCompToEcuMappingComponents(path));
			}
		}
		
	}
	
	protected void unmapComponent(List<ComponentPrototype> path) {
		for (SwCompToEcuMappingComponent oneComponent : getSwCompToEcuMappingComponents(path, editor.getEcuInstance())) {
			// EcoreUtil.remove detaches each found entry from the mapping that contains it.
			EcoreUtil.remove(oneComponent);
		}
	}
	
	/**
	 * 
	 * @param path a set of components description
	 * @return true if the component is complete
	 */
	public boolean isComponentComplete(List<ComponentPrototype> path) {
		// A path without a cache entry is reported as incomplete.
		return componentMappingCache.containsKey(path) ? componentMappingCache.get(path).complete : false;
	}
	
	/**
	 * 
	 * @param path a set of components description
	 * @return true if the component is mapped on the current ECU instance
	 */
	public boolean isComponentMappedOnCurrentEcuInstance(List<ComponentPrototype> path) {
		return componentMappingCache.containsKey(path) ? componentMappingCache.get(path).instances.contains(editor.getEcuInstance()) : false;
	}
	
	/**
	 * 
	 * @param path a set of components description
	 * @return true if the component is mapped on one or more instances
	 */
	public boolean isComponentMapped(List<ComponentPrototype> path) {
		// After refreshCache every path reachable from the root composition has an entry, so this
		// can be true even when the entry lists no ECU.
		return componentMappingCache.containsKey(path);
	}

	/**
	 * override this method to determine which component is visible
	 */
	protected boolean isVisible(List<ComponentPrototype> path) {
		return true;
	}
	
	/**
	 * Does nothing while the system has no root software composition. Otherwise the root's visible
	 * components, sorted by name, become the tree's top level.
	 */
	protected void refreshCompositionMapping() {	
		if (system.getSoftwareComposition() == null ||
				system.getSoftwareComposition().getSoftwareComposition() == null) {
			return;
		}
		List<ComponentPrototype> roots = new ArrayList<ComponentPrototype>();
		for (ComponentPrototype oneComponent : system.getSoftwareComposition().getSoftwareComposition().getComponents()) {
			List<ComponentPrototype> path = new ArrayList<ComponentPrototype>();
			path.add(oneComponent);
			if (isVisible(path)) {
				roots.add(oneComponent);
			}
		}
		Collections.sort(roots, new Comparator<ComponentPrototype>() {
			@Override
			public int compare(ComponentPrototype o1, ComponentPrototype o2) {
				return o1.getShortName().compareTo(o2.getShortName());
			}
		});
		compositionExplorer.setValue(roots);
	}

	public ComponentMappingDescription getMappingDescription(List<ComponentPrototype> path) {
		return componentMappingCache.get(path);
	}
	
	/**
	 * The cache is rebuilt in two passes. First one entry is made per mapped atomic path,
	 * gathering every ECU that maps it. Then the entries are rolled up from the root composition
	 * downward.
	 */
	protected void refreshCache() {
		componentMappingCache.clear();
				
		if (system.getMapping() == null) {
			return;
		}
		
		for (SwcToEcuMapping mapping : system.getMapping().getSwMappings()) {
			for (SwCompToEcuMappingComponent component : mapping.getComponents()) {
				List<ComponentPrototype> protosPath = new ArrayList<ComponentPrototype>();

				for (int i = component.getComponentPrototypes().size() - 1 ; i >= 0 ; i--) {
					protosPath.add((ComponentPrototype) component.getComponentPrototypes().get(i));
				}
				protosPath.add(component.getTargetComponentPrototype());
				
				// When the same path is mapped on a second ECU, that ECU is added to the existing
				// entry instead of replacing it.
				if (!componentMappingCache.containsKey(protosPath)) {
					ComponentMappingDescription componentMappingDescription = new ComponentMappingDescription(mapping.getEcuInstance());
					
					for (ComponentPrototype prototype : protosPath) {
					}
					componentMappingCache.put(protosPath, componentMappingDescription);
				}
				else {
					componentMappingCache.get(protosPath).instances.add(mapping.getEcuInstance());
				}
			}
		}

		if (system.getSoftwareComposition() == null ||
				system.getSoftwareComposition().getSoftwareComposition() == null) {
			return;
		}
		for (ComponentPrototype prototype : system.getSoftwareComposition().getSoftwareComposition().getComponents()) {
			List<ComponentPrototype> path = new ArrayList<ComponentPrototype>();
			path.add(prototype);
			refreshCompositionCache(path);
		}
	}

	/**
	 * Recursion visits children before their composition, so the children's entries exist before
	 * they are merged. A composition entry is then built fresh and replaces any entry already
	 * stored for that path.
	 */
	private void refreshCompositionCache(List<ComponentPrototype> protosPath) {
		ComponentPrototype prototype = protosPath.get(protosPath.size() - 1);
		
		if (prototype.getType() instanceof CompositionType) {
			CompositionType compositionType = (CompositionType) prototype.getType();
			// A composition is complete only when every child entry is complete. Its ECU set is
			// the union of the children's sets.
			boolean complete = true;
			ComponentMappingDescription desc = new ComponentMappingDescription();
			for (ComponentPrototype child : compositionType.getComponents()) {
				List<ComponentPrototype> path = new ArrayList<ComponentPrototype>(protosPath);
				path.add(child);
				refreshCompositionCache(path);
				if (componentMappingCache.containsKey(path)) {			
					ComponentMappingDescription childDesc = componentMappingCache.get(path);
					desc.instances.addAll(childDesc.instances);
					
					if (!childDesc.complete) {
						complete = false;
					}
				}
				else {
					complete = false;
				}
			}
			desc.complete = complete;
			
			// Each delegation connector links the composition's outer port to the path of the
			// inner component that owns the delegated port.
			for (ConnectorPrototype connector : compositionType.getConnectors()) {
				
				if (connector instanceof DelegationConnectorPrototype) {
					DelegationConnectorPrototype delegation = (DelegationConnectorPrototype) connector;
					
					List<ComponentPrototype> path = new ArrayList<ComponentPrototype>(protosPath);
					path.add(delegation.getInnerPort().getComponentPrototype());

					desc.addPortDependency(delegation.getOuterPort(), path);
				}
			}
			
			componentMappingCache.put(protosPath, desc);
		}
		
		
		// Any path still without an entry gets an empty one. This way every path below the root
		// composition ends up in the cache before its port information is added.
		ComponentMappingDescription desc = componentMappingCache.get(protosPath);
		if (desc == null) {
			desc = new ComponentMappingDescription();
			componentMappingCache.put(protosPath, desc);
		}
		
		// complete the description with port informations
		for (PortPrototype port : prototype.getType().getPorts()) {
			// Mapped signals are looked up per port for this exact path, so the same port type
			// used at two places in the hierarchy gets separate information.
			desc.addPortInformation(port, DataMapping_ExtendedApi.getMappedSignals(port, protosPath, editor.getSystem()));
		}
	}
	
	
	/**
	 * Marks this control as the last one used and hands every selected prototype to the diagram.
	 */
	public void componentMappingSelectionChanged() {
		editor.setSelectedControl(EcuMappingEditor.LastSelectedControlEnum.COMPONENT_MAPPING_CONTROL);
		getDiagram().setSelectedComponents(compositionExplorer.getSelections());
		ComponentPrototype selection = (ComponentPrototype) compositionExplorer.getSelection();
		// With a primary selection, the diagram switches to the composition that contains the
		// selected prototype and redraws.
		if (selection != null) {
			getDiagram().setCurrentComposition(selection.getCompositionType());
			getDiagram().refreshDiagram();
		}
	}

}
