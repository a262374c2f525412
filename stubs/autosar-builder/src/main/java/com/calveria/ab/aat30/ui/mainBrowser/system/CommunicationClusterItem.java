/* Stand-in for the host product's (AUTOSAR Builder) system explorer: a communication cluster item. */
package com.calveria.ab.aat30.ui.mainBrowser.system;

import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;

import com.calveria.ab.host.ExplorerItem;

public class CommunicationClusterItem extends ExplorerItem {
	public void createPhysicalChannel(CommunicationCluster cluster) {
		create(cluster, "PhysicalChannel", "PhysicalChannel");
	}
}
