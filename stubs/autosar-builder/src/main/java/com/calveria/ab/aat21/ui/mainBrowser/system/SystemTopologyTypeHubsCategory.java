/* Stand-in for the host product's (AUTOSAR Builder) system explorer (2.1): the hubs category of a system topology. */
package com.calveria.ab.aat21.ui.mainBrowser.system;

import autosar21.system.topology.SystemTopologyType;

import com.calveria.ab.host.ExplorerItem;

public class SystemTopologyTypeHubsCategory extends ExplorerItem {
	public void createHub(SystemTopologyType topology) {
		create(topology, "Hub", "Hub");
	}
}
