/* Stand-in for the host product's (AUTOSAR Builder) system explorer (2.1): the communication clusters category of a system topology. */
package com.calveria.ab.aat21.ui.mainBrowser.system;

import autosar21.system.topology.SystemTopologyType;

import com.calveria.ab.host.ExplorerItem;

public class SystemTopologyTypeCommunicationClustersCategory extends ExplorerItem {
	public void createCANBus(SystemTopologyType topology) {
		create(topology, "CANBus", "CANBus");
	}

	public void createFLEXRAYCluster(SystemTopologyType topology) {
		create(topology, "FlexrayCluster", "FlexrayCluster");
	}

	public void createLINSUBBus(SystemTopologyType topology) {
		create(topology, "LINSubBus", "LINSubBus");
	}

	public void createUnspecifiedConnection(SystemTopologyType topology) {
		create(topology, "CommunicationCluster", "CommunicationCluster");
	}
}
