/* Stand-in for AUTOSAR Builder's model service CommunicationConnector_ExtendedApi (AUTOSAR 3.x): connects an ECU to a physical channel through a communication connector. */
package com.calveria.ab.common30.ui.extendedapi.system;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public final class CommunicationConnector_ExtendedApi {
	private CommunicationConnector_ExtendedApi() {
	}

	public static void commConnectorCreationActions(EObject ecu, EObject channel, EObject connector, boolean withPorts) {
		if (connector.eContainer() == null)
			ModelUtil.addNamed(ModelUtil.list(ecu, "connectors"), connector, "cc_" + ModelUtil.name(channel));
		ModelUtil.set(connector, "channel", channel);
		if (withPorts)
			createDefaultPorts(connector, ecu);
	}

	public static void createDefaultPorts(EObject connector, EObject ecu) {
		if (connector.eClass().getEStructuralFeature("ecuCommPortInstances") != null && ModelUtil.list(connector, "ecuCommPortInstances").isEmpty())
			ModelUtil.set(ModelUtil.createChild(connector, "ecuCommPortInstances"), "shortName", "port_" + ModelUtil.name(connector));
	}
}
