/* Stand-in for AUTOSAR Builder's model service SoftwareComposition_ExtendedApi (AUTOSAR 3.x): component prototypes and their paths in a software composition. */
package com.calveria.ab.common30.ui.extendedapi.system;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public final class SoftwareComposition_ExtendedApi {
	private SoftwareComposition_ExtendedApi() {
	}

	/** The composition type of a system's software composition (or the composition type itself). */
	private static EObject type(EObject composition) {
		return composition.eClass().getName().equals("SoftwareComposition") ? (EObject) ModelUtil.get(composition, "softwareComposition") : composition;
	}

	public static List<autosar3x.swcomponent.composition.ComponentPrototype> getAllComponentPrototypesOfType(EObject composition, EObject type) {
		List<autosar3x.swcomponent.composition.ComponentPrototype> result = new ArrayList<>();
		for (autosar3x.swcomponent.composition.ComponentPrototype cp : ModelUtil.<autosar3x.swcomponent.composition.ComponentPrototype>list(type(composition), "components")) {
			if (ModelUtil.get(cp, "type") == type)
				result.add(cp);
			if (ModelUtil.get(cp, "type") instanceof EObject t && t != composition)
				result.addAll(getAllComponentPrototypesOfType(t, type));
		}
		return result;
	}

	public static List<List<autosar3x.swcomponent.composition.ComponentPrototype>> getComponentPrototypePaths(EObject composition, EObject prototype) {
		List<List<autosar3x.swcomponent.composition.ComponentPrototype>> result = new ArrayList<>();
		for (autosar3x.swcomponent.composition.ComponentPrototype cp : ModelUtil.<autosar3x.swcomponent.composition.ComponentPrototype>list(type(composition), "components")) {
			if (cp == prototype)
				result.add(new ArrayList<>(List.of(cp)));
			else if (ModelUtil.get(cp, "type") instanceof EObject t && t != composition)
				for (List<autosar3x.swcomponent.composition.ComponentPrototype> p : getComponentPrototypePaths(t, prototype)) {
					p.add(0, cp);
					result.add(p);
				}
		}
		return result;
	}

	public static <P> HashMap<P, List<List<autosar3x.swcomponent.composition.ComponentPrototype>>> getAllFinalPortsWithPaths(EObject composition, EObject port) {
		HashMap<P, List<List<autosar3x.swcomponent.composition.ComponentPrototype>>> result = new HashMap<>();
		for (EObject connector : ModelUtil.<EObject>list(composition, "connectors")) {
			if (!connector.eCrossReferences().contains(port))
				continue;
			for (EObject iref : connector.eContents())
				if (ModelUtil.get(iref, "componentPrototype") instanceof autosar3x.swcomponent.composition.ComponentPrototype cp && ModelUtil.get(iref, "portPrototype") instanceof EObject inner) {
					EObject type = (EObject) ModelUtil.get(cp, "type");
					Map<P, List<List<autosar3x.swcomponent.composition.ComponentPrototype>>> below = type != null && type.eClass().getName().equals("CompositionType") ? getAllFinalPortsWithPaths(type, inner) : Map.of((P) inner, List.of(new ArrayList<>()));
					below.forEach((p, paths) -> paths.forEach(path -> {
						List<autosar3x.swcomponent.composition.ComponentPrototype> full = new ArrayList<>(path);
						full.add(0, cp);
						result.computeIfAbsent(p, k -> new ArrayList<>()).add(full);
					}));
				}
		}
		return result;
	}
}
