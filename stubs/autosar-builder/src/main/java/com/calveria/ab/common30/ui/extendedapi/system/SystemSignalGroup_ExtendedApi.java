/* Stand-in for AUTOSAR Builder's model service SystemSignalGroup_ExtendedApi (AUTOSAR 3.x): the system signal groups of the system's model. */
package com.calveria.ab.common30.ui.extendedapi.system;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public final class SystemSignalGroup_ExtendedApi {
	private SystemSignalGroup_ExtendedApi() {
	}

	public static <T extends EObject> List<T> candidateSystemSignalsForEcuInstanceInSystem(EObject system, EObject ecu) {
		return ModelUtil.allOf(system, "SystemSignalGroup");
	}
}
