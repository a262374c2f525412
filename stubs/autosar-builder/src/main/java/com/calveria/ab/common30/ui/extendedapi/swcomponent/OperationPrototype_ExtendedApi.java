/* Stand-in for AUTOSAR Builder's model service OperationPrototype_ExtendedApi (AUTOSAR 3.x; the 2.1 service inherits it): creates operations in a client-server interface (asking names). */
package com.calveria.ab.common30.ui.extendedapi.swcomponent;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public class OperationPrototype_ExtendedApi {
	protected OperationPrototype_ExtendedApi() {
	}

	public static <T> T createOperationPrototype(EObject csi) {
		List<EObject> l = ModelUtil.createSeveral(csi, "operations", "OperationPrototype", null, null);
		return l.isEmpty() ? null : (T) l.get(0);
	}
}
