/* Stand-in for the host product's (AUTOSAR Builder) system explorer (2.1): a system topology item. */
package com.calveria.ab.aat21.ui.mainBrowser.system;

import autosar21.system.topology.SystemTopologyType;

import com.calveria.ab.host.ExplorerItem;

public class SystemTopologyTypeTopologiesItem extends ExplorerItem {
	public void createECUInstance(SystemTopologyType topology) {
		create(topology, "ECUInstance", "ECUInstance");
	}
}
