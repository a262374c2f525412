/* Stand-in for AUTOSAR Builder's model service IPduMapping_ExtendedApi (AUTOSAR 3.x): children of a mapping, signals used only by I-PDU mappings. */
package com.calveria.ab.common30.ui.extendedapi.system;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public final class IPduMapping_ExtendedApi {
	private IPduMapping_ExtendedApi() {
	}

	public static List<EObject> getChildren(EObject mapping) {
		return mapping == null ? new ArrayList<>() : new ArrayList<>(mapping.eContents());
	}

	private static <T> List<T> usedOnlyByIPdus(EObject system, String type) {
		List<T> result = new ArrayList<>();
		for (EObject s : ModelUtil.allOf(system, type)) {
			Collection<org.eclipse.emf.ecore.EStructuralFeature.Setting> uses = org.eclipse.emf.ecore.util.EcoreUtil.UsageCrossReferencer.find(s, s.eResource() == null ? List.of(org.eclipse.emf.ecore.util.EcoreUtil.getRootContainer(s)) : List.of(s.eResource()));
			if (!uses.isEmpty() && uses.stream().allMatch(u -> u.getEObject().eClass().getName().contains("IPdu") || u.getEObject().eClass().getName().contains("ISignal")))
				result.add((T) s);
		}
		return result;
	}

	public static <T> List<T> getSystemSignalsUsedOnlyByIPduMappings(EObject system) {
		return usedOnlyByIPdus(system, "SystemSignal");
	}

	public static <T> List<T> getSystemSignalGroupsUsedOnlyByIPduMappings(EObject system) {
		return usedOnlyByIPdus(system, "SystemSignalGroup");
	}
}
