/* Stand-in for AUTOSAR Builder's model service RPortPrototype_ExtendedApi (AUTOSAR 3.x): creates required ports (asking number, names, interface) and deletes them. */
package com.calveria.ab.common30.ui.extendedapi.swcomponent;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public final class RPortPrototype_ExtendedApi {
	private RPortPrototype_ExtendedApi() {
	}

	public static List<EObject> createSeveralRPortPrototypes(EObject type) {
		return ModelUtil.createSeveral(type, "ports", "RPortPrototype", "requiredInterface", ModelUtil.allOf(type, "PortInterface"));
	}

	public static void delete(EObject port) {
		ModelUtil.delete(port);
	}
}
