package com.autosarbuilder.diagram.ecumapping.context;

import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.system.fibex.fibexcore.corecommunication.AbstractSignal;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mapping of one component prototype (given by its path of prototypes) on the ECU instances:
 * the instances it is mapped on, whether the whole content is mapped, the signals mapped on its ports
 * and, for a composition, the inner components each outer port is delegated to.
 */
public class ComponentMappingDescription {

	public final Collection<EcuInstance> instances = new LinkedHashSet<EcuInstance>();

	/** true when the component and all its content are mapped */
	public boolean complete;

	public final Map<PortPrototype, PortInformation> portInformations = new HashMap<PortPrototype, PortInformation>();

	protected final Map<PortPrototype, List<List<ComponentPrototype>>> portDependencies = new HashMap<PortPrototype, List<List<ComponentPrototype>>>();

	public ComponentMappingDescription() {
	}

	public ComponentMappingDescription(EcuInstance instance) {
		instances.add(instance);
		complete = true;
	}

	/**
	 * @param port an outer port of the composition
	 * @param path the path of the inner component prototype the port is delegated to
	 */
	public void addPortDependency(PortPrototype port, List<ComponentPrototype> path) {
		List<List<ComponentPrototype>> paths = portDependencies.get(port);
		if (paths == null) {
			paths = new ArrayList<List<ComponentPrototype>>();
			portDependencies.put(port, paths);
		}
		paths.add(path);
	}

	public void addPortInformation(PortPrototype port, Set<AbstractSignal> signals) {
		PortInformation information = portInformations.get(port);
		if (information == null) {
			information = new PortInformation();
			portInformations.put(port, information);
		}
		information.mappedSignals.addAll(signals);
	}

	/**
	 * @param port an outer port of the composition
	 * @param visiblePaths the paths of the inner component prototypes that are shown
	 * @return true if the port is delegated to one of the shown inner components
	 */
	public boolean isPortVisible(PortPrototype port, List<List<ComponentPrototype>> visiblePaths) {
		List<List<ComponentPrototype>> paths = portDependencies.get(port);
		if (paths != null) {
			for (List<ComponentPrototype> path : paths) {
				if (visiblePaths.contains(path)) {
					return true;
				}
			}
		}
		return false;
	}

	public static class PortInformation {
		public final Set<AbstractSignal> mappedSignals = new HashSet<AbstractSignal>();
	}
}
