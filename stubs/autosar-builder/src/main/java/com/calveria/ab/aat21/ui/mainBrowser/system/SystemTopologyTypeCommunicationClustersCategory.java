/* Stand-in for the host product's (AUTOSAR Builder) system explorer (2.1): the communication clusters category of a system topology. */
package com.calveria.ab.aat21.ui.mainBrowser.system;

import autosar21.system.topology.SystemTopologyType;

import com.calveria.ab.host.ExplorerItem;

public class SystemTopologyTypeCommunicationClustersCategory extends ExplorerItem {
	public void createCANBus(SystemTopologyType topology) {
		createCluster(topology, "CANBus");
	}

	public void createFLEXRAYCluster(SystemTopologyType topology) {
		createCluster(topology, "FlexrayCluster");
	}

	public void createLINSUBBus(SystemTopologyType topology) {
		createCluster(topology, "LINSubBus");
	}

	public void createUnspecifiedConnection(SystemTopologyType topology) {
		createCluster(topology, "CommunicationCluster");
	}
}
