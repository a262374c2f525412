/* Stand-in for the host product's (AUTOSAR Builder) system explorer (2.1): an ECU instance item, creating communication ports (each on a new connector of the ECU). */
package com.calveria.ab.aat21.ui.mainBrowser.system;

import autosar21.system.topology.Connector;
import autosar21.system.topology.ECUCommunicationPortInstance;
import autosar21.system.topology.ECUInstance;

import com.calveria.ab.host.ExplorerItem;

public class ECUInstanceECUinstancesItem extends ExplorerItem {
	public ECUCommunicationPortInstance createCANCommunicationPort(ECUInstance ecu) {
		return createPort(ecu, "CAN");
	}

	public ECUCommunicationPortInstance createLINCommunicationPort(ECUInstance ecu) {
		return createPort(ecu, "LIN");
	}

	public ECUCommunicationPortInstance createFlexrayCommunicationPort(ECUInstance ecu) {
		return createPort(ecu, "Flexray");
	}

	public ECUCommunicationPortInstance createECUCommunicationPort(ECUInstance ecu) {
		return createPort(ecu, "ECU");
	}

	private ECUCommunicationPortInstance createPort(ECUInstance ecu, String kind) {
		Connector connector = create(ecu, "Connector", kind + "Connector");
		return connector == null ? null : create(connector, "ECUCommunicationPortInstance", kind + "CommunicationPort");
	}
}
