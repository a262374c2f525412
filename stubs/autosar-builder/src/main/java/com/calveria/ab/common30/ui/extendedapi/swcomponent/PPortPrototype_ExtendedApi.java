/* Stand-in for AUTOSAR Builder's model service PPortPrototype_ExtendedApi (AUTOSAR 3.x; the 2.1 service inherits it): creates provided ports (asking number, names, interface) and deletes them. */
package com.calveria.ab.common30.ui.extendedapi.swcomponent;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public class PPortPrototype_ExtendedApi {
	protected PPortPrototype_ExtendedApi() {
	}

	public static List<EObject> createSeveralPPortPrototypes(EObject type) {
		return createSeveralPPortPrototypes(type, false, false);
	}

	public static void delete(EObject port) {
		ModelUtil.delete(port);
	}

	public static List<EObject> createSeveralPPortPrototypes(EObject type, boolean a, boolean calprmOnly) {
		return ModelUtil.createSeveral(type, "ports", "PPortPrototype", "providedInterface", ModelUtil.allOf(type, calprmOnly ? "CalprmInterface" : "PortInterface"));
	}
}
