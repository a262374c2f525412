/* Stand-in for AUTOSAR Builder's model service InterRunnableVariable_ExtendedApi (AUTOSAR 3.x; the 2.1 service inherits it): creates inter-runnable variables (asking number and names). */
package com.calveria.ab.common30.ui.extendedapi.swcomponent;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

public class InterRunnableVariable_ExtendedApi {
	protected InterRunnableVariable_ExtendedApi() {
	}

	public static List<EObject> createSeveralInterRunnableVariables(EObject internalBehavior, com.calveria.ab.common.ui.dialogs.DialogToolkit toolkit) {
		return ModelUtil.createSeveral(internalBehavior, "interRunnableVariables", "InterRunnableVariable", null, null);
	}
}
