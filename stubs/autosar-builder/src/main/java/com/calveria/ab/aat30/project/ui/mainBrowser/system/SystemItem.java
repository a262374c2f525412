/* Stand-in for AUTOSAR Builder's system explorer item of a System (AUTOSAR 3.x): updating its mapping environment. */
package com.calveria.ab.aat30.project.ui.mainBrowser.system;

import com.calveria.ab.common.utils.ModelUtil;
import com.calveria.ab.common30.ui.extendedapi.system.PhysicalChannel_ExtendedApi;
import com.calveria.ab.common30.ui.extendedapi.system.System_ExtendedApi;

import autosar3x.system.System;
import autosar3x.system.SystemMapping;
import autosar3x.system.fibex.fibexcore.FibexElement;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationCluster;
import autosar3x.system.fibex.fibexcore.coretopology.CommunicationConnector;
import autosar3x.system.fibex.fibexcore.coretopology.EcuInstance;
import autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

public class SystemItem {
	/** Gives the system its mapping, and the mapping a software component to ECU mapping per ECU instance of the system's topology. */
	public void updateSystemMapping(System system) {
		SystemMapping mapping = system.getMapping();
		if (mapping == null) {
			mapping = ModelUtil.createChild(system, "mapping");
			mapping.setShortName(system.getShortName() + "Mapping");
		}
		Set<EcuInstance> ecus = new LinkedHashSet<>();
		for (FibexElement e : system.getFibexElements()) {
			if (e instanceof EcuInstance ecu)
				ecus.add(ecu);
			if (e instanceof CommunicationCluster cluster)
				for (PhysicalChannel channel : cluster.getPhysicalChannels())
					for (CommunicationConnector c : PhysicalChannel_ExtendedApi.<CommunicationConnector>getConnectorsOn(channel))
						ecus.add(c.getEcuInstance());
		}
		ecus.remove(null);
		for (EcuInstance ecu : ecus)
			if (System_ExtendedApi.getSwcToEcuMapping(system, ecu) == null) {
				EObject m = ModelUtil.createChild(mapping, "swMappings");
				ModelUtil.set(m, "shortName", ModelUtil.uniqueName(ecu.getShortName() + "_SwMapping", mapping.getSwMappings()));
				ModelUtil.set(m, "ecuInstance", ecu);
			}
	}
}
