/* Stand-in for AUTOSAR Builder's model service SystemSignal_ExtendedApi (AUTOSAR 3.x): the system signals of the system's model. */
package com.calveria.ab.common30.ui.extendedapi.system;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public final class SystemSignal_ExtendedApi {
	private SystemSignal_ExtendedApi() {
	}

	public static <T extends EObject> List<T> candidateSystemSignalsForEcuInstanceInSystem(EObject system, EObject ecu, Object filter) {
		return ModelUtil.allOf(system, "SystemSignal");
	}
}
