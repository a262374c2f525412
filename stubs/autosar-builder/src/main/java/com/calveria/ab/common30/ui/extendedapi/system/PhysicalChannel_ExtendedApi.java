/* Stand-in for AUTOSAR Builder's model service PhysicalChannel_ExtendedApi (AUTOSAR 3.x): the communication connectors on a physical channel. */
package com.calveria.ab.common30.ui.extendedapi.system;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public final class PhysicalChannel_ExtendedApi {
	private PhysicalChannel_ExtendedApi() {
	}

	public static <T> List<T> getConnectorsOn(EObject channel) {
		List<T> result = new ArrayList<>();
		for (EObject c : ModelUtil.allOf(channel, "CommunicationConnector"))
			if (channel.eCrossReferences().contains(c) || c.eCrossReferences().contains(channel))
				result.add((T) c);
		return result;
	}
}
