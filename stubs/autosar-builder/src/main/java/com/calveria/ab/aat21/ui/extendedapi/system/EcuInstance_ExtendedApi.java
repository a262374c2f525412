/* Stand-in for AUTOSAR Builder's model service EcuInstance_ExtendedApi (AUTOSAR 2.1): the connector of an ECU holding a communication port. */
package com.calveria.ab.aat21.ui.extendedapi.system;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public final class EcuInstance_ExtendedApi {
	private EcuInstance_ExtendedApi() {
	}

	/** The physical channels the connector of the ECU is attached to. */
	public static List<autosar21.system.topology.PhysicalChannel> getConnectedPhysicalChannelsOnConnector(EObject ecu, EObject connector) {
		List<autosar21.system.topology.PhysicalChannel> result = new ArrayList<>();
		for (autosar21.system.topology.PhysicalChannel pc : ModelUtil.all(ecu, autosar21.system.topology.PhysicalChannel.class))
			if (pc.getPhysicalSegments().stream().anyMatch(s -> s.getConnectedEcus().contains(connector)))
				result.add(pc);
		return result;
	}

	public static <T> T getConnector(EObject ecu, EObject port) {
		for (EObject o = port; o != null; o = o.eContainer())
			if (o.eContainer() == ecu)
				return (T) o;
		return null;
	}
}
