/* Stand-in for AUTOSAR Builder's model service CommunicationConnector_ExtendedApi (AUTOSAR 3.x): connects an ECU to a physical channel through a communication connector and a controller of the channel's cluster kind. */
package com.calveria.ab.common30.ui.extendedapi.system;

import autosar3x.system.fibex.fibex4can.cantopology.CanCluster;
import autosar3x.system.fibex.fibex4flexray.flexraytopology.FlexrayCluster;
import autosar3x.system.fibex.fibex4lin.lintopology.LinCluster;
import autosar3x.util.Autosar3xFactory;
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
		ModelUtil.set(connector, "commController", createController(ecu, channel));
		if (withPorts)
			createDefaultPorts(connector, ecu);
	}

	/** A controller of the channel's cluster kind in the ECU, named after the channel. */
	private static EObject createController(EObject ecu, EObject channel) {
		Object cluster = ModelUtil.get(channel, "communicationCluster");
		Autosar3xFactory f = Autosar3xFactory.eINSTANCE;
		EObject controller = cluster instanceof CanCluster ? f.createCanCommunicationController()
				: cluster instanceof FlexrayCluster ? f.createFlexrayCommunicationController()
				: cluster instanceof LinCluster ? f.createLinMaster() : f.createCommunicationController();
		List<EObject> names = new ArrayList<>(ModelUtil.list(ecu, "connectors"));
		names.addAll(ModelUtil.list(ecu, "commControllers"));
		ModelUtil.set(controller, "shortName", ModelUtil.uniqueName("ctl_" + ModelUtil.name(channel), names));
		ModelUtil.list(ecu, "commControllers").add(controller);
		return controller;
	}

	public static void createDefaultPorts(EObject connector, EObject ecu) {
		if (connector.eClass().getEStructuralFeature("ecuCommPortInstances") != null && ModelUtil.list(connector, "ecuCommPortInstances").isEmpty())
			ModelUtil.set(ModelUtil.createChild(connector, "ecuCommPortInstances"), "shortName", "port_" + ModelUtil.name(connector));
	}
}
