/* Stand-in for AUTOSAR Builder's model service ModeDeclarationGroupPrototype_ExtendedApi (AUTOSAR 3.x; the 2.1 service inherits it): creates mode group prototypes in a sender-receiver interface (asking names). */
package com.calveria.ab.common30.ui.extendedapi.swcomponent;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public class ModeDeclarationGroupPrototype_ExtendedApi {
	protected ModeDeclarationGroupPrototype_ExtendedApi() {
	}

	public static <T> T createModeDeclarationGroupPrototype(EObject sri) {
		List<EObject> l = ModelUtil.createSeveral(sri, "modeGroups", "ModeDeclarationGroupPrototype", null, null);
		return l.isEmpty() ? null : (T) l.get(0);
	}
}
