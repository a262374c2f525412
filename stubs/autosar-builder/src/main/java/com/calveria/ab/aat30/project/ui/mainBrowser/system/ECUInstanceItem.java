/* Stand-in for the host product's (AUTOSAR Builder) system explorer: an ECU instance item, connecting it to physical channels. */
package com.calveria.ab.aat30.project.ui.mainBrowser.system;

import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel;

import com.calveria.ab.aat30.ui.mainBrowser.system.PhysicalChannelItem;

public class ECUInstanceItem extends PhysicalChannelItem {
	/** Connects the ECU instance to the physical channels the user picks. */
	public void connectToPhysicalChannel(EcuInstance ecu) {
		for (Object channel : pick(ecu, PhysicalChannel.class, "Connect " + dialogUtil.print(ecu) + " to Physical Channels")) {
			connect(ecu, (PhysicalChannel) channel);
		}
	}
}
