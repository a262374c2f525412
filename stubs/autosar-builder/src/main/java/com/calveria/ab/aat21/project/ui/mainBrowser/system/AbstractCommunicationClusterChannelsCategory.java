/* Stand-in for the host product's (AUTOSAR Builder) system explorer (2.1): the physical channels category of a communication cluster. */
package com.calveria.ab.aat21.project.ui.mainBrowser.system;

import autosar21.system.topology.CommunicationCluster;

import com.calveria.ab.host.ExplorerItem;

public class AbstractCommunicationClusterChannelsCategory extends ExplorerItem {
	public void createPhysicalChannel(CommunicationCluster cluster) {
		create(cluster, "PhysicalChannel", "PhysicalChannel");
	}
}
