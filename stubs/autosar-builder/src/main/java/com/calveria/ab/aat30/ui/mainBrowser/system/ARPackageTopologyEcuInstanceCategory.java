/* Stand-in for the host product's (AUTOSAR Builder) system explorer: the ECU instances category of an ARPackage. */
package com.calveria.ab.aat30.ui.mainBrowser.system;

import autosar3x.genericstructure.infrastructure.autosar.ARPackage;

import com.calveria.ab.host.ExplorerItem;

public class ARPackageTopologyEcuInstanceCategory extends ExplorerItem {
	public void createEcuInstance(ARPackage p) {
		create(p, "EcuInstance", "EcuInstance");
	}
}
