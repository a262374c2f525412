/* Stand-in for AUTOSAR Builder's model service CalprmInterface_ExtendedApi (AUTOSAR 3.x; the 2.1 service inherits it): creates calibration interfaces and their element prototypes (asking names). */
package com.calveria.ab.common30.ui.extendedapi.swcomponent;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public class CalprmInterface_ExtendedApi {
	protected CalprmInterface_ExtendedApi() {
	}

	public static <T> T createCalibrationParameterInterface(EObject pkg, com.calveria.ab.common.ui.dialogs.DialogToolkit toolkit) {
		List<EObject> l = ModelUtil.createSeveral(pkg, "elements", "CalprmInterface", null, null);
		return l.isEmpty() ? null : (T) l.get(0);
	}

	public static <T> T createCalParamElementPrototype(EObject calprmInterface, com.calveria.ab.common.ui.dialogs.DialogToolkit toolkit) {
		List<EObject> l = ModelUtil.createSeveral(calprmInterface, "calprmElements", "CalprmElementPrototype", null, null);
		return l.isEmpty() ? null : (T) l.get(0);
	}
}
