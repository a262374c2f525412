/* Stand-in for the host product's (AUTOSAR Builder) system explorer: the "Topology" category of an ARPackage, creating clusters. */
package com.calveria.ab.aat30.ui.mainBrowser.system;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;

import com.calveria.ab.host.ExplorerItem;

public class ARPackageSystemTopologyCategory extends ExplorerItem {
	public void createSeveralCanClusters(ARPackage p) {
		createCluster(p, "CanCluster");
	}

	public void createSeveralFlexrayClusters(ARPackage p) {
		createCluster(p, "FlexrayCluster");
	}

	public void createSeveralLinClusters(ARPackage p) {
		createCluster(p, "LinCluster");
	}

	public void createSeveralCommunicationClusters(ARPackage p) {
		createCluster(p, "CommunicationCluster");
	}
}
