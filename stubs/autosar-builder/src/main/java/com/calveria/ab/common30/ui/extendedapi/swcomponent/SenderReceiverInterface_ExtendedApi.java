/* Stand-in for AUTOSAR Builder's model service SenderReceiverInterface_ExtendedApi (AUTOSAR 3.x; the 2.1 service inherits it): creates a sender-receiver interface in a package (asking its name). */
package com.calveria.ab.common30.ui.extendedapi.swcomponent;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public class SenderReceiverInterface_ExtendedApi {
	protected SenderReceiverInterface_ExtendedApi() {
	}

	public static <T> T createSenderReceiverInterface(EObject pkg) {
		List<EObject> l = ModelUtil.createSeveral(pkg, "elements", "SenderReceiverInterface", null, null);
		return l.isEmpty() ? null : (T) l.get(0);
	}
}
