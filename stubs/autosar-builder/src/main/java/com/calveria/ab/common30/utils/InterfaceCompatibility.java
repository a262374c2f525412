/* Stand-in for AUTOSAR Builder's port interface compatibility (AUTOSAR 3.0): which ports may be connected. */
package com.calveria.ab.common30.utils;

import com.calveria.ab.common.utils.ModelUtil;

import autosar3x.swcomponent.components.PPortPrototype;
import autosar3x.swcomponent.components.PortPrototype;
import autosar3x.swcomponent.components.RPortPrototype;
import autosar3x.swcomponent.composition.ComponentPrototype;
import autosar3x.swcomponent.composition.CompositionType;

import java.util.ArrayList;
import java.util.List;

public final class InterfaceCompatibility {
	private InterfaceCompatibility() {
	}

	/** R ports of the other components able to use the P port: {component prototype, port}. */
	public static List<Object[]> requesterPortRange(CompositionType composition, ComponentPrototype component, PPortPrototype port, Object filter, boolean a, boolean b) {
		return ModelUtil.portRange(composition, component, port, true);
	}

	/** P ports of the other components able to serve the R port: {component prototype, port}. */
	public static List<Object[]> providerPortRange(CompositionType composition, ComponentPrototype component, RPortPrototype port, Object filter, boolean a, boolean b) {
		return ModelUtil.portRange(composition, component, port, true);
	}

	/** Ports of the components that can be delegated to the composition's port: {component prototype, port}. */
	public static List<Object[]> innerPortRange(CompositionType composition, PortPrototype outerPort, Object filter, boolean a) {
		return ModelUtil.portRange(composition, null, outerPort, false);
	}

	/** The composition's own ports a component's port can be delegated to. */
	public static List<PortPrototype> outerPortRange(CompositionType composition, PortPrototype port, ComponentPrototype component, boolean a) {
		List<PortPrototype> result = new ArrayList<>();
		for (PortPrototype outer : ModelUtil.<PortPrototype>list(composition, "ports"))
			if (ModelUtil.connectable(port, outer, false))
				result.add(outer);
		return result;
	}
}
