/* Stand-in for AUTOSAR Builder's model service EcuInstance_ExtendedApi (AUTOSAR 3.x): the physical channels an ECU is connected to. */
package com.calveria.ab.common30.ui.extendedapi.system;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public final class EcuInstance_ExtendedApi {
	private EcuInstance_ExtendedApi() {
	}

	public static List<autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel> getPhysicalChannelsOn(EObject ecu) {
		List<autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel> result = new ArrayList<>();
		for (autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel pc : ModelUtil.all(ecu, autosar3x.system.fibex.fibexcore.coretopology.PhysicalChannel.class))
			if (PhysicalChannel_ExtendedApi.<EObject>getConnectorsOn(pc).stream().anyMatch(c -> c.eContainer() == ecu))
				result.add(pc);
		return result;
	}
}
