/* Stand-in for AUTOSAR Builder's model service AtomicSoftwareComponentType_ExtendedApi (AUTOSAR 2.1): the 3.x service's operations (same features in both metamodels) and the creation of 2.1's plain atomic component types. */
package com.calveria.ab.aat21.ui.extendedapi.swcomponent;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

public final class AtomicSoftwareComponentType_ExtendedApi extends com.calveria.ab.common30.ui.extendedapi.swcomponent.AtomicSoftwareComponentType_ExtendedApi {
	private AtomicSoftwareComponentType_ExtendedApi() {
	}

	public static List<EObject> createSeveralAtomicSoftwareComponentTypes(EObject pkg, com.calveria.ab.common.ui.dialogs.DialogToolkit toolkit) {
		return ModelUtil.createSeveral(pkg, "elements", "AtomicSoftwareComponentType", null, null);
	}
}
