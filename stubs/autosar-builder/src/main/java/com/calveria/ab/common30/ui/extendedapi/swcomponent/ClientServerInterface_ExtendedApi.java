/* Stand-in for AUTOSAR Builder's model service ClientServerInterface_ExtendedApi (AUTOSAR 3.x; the 2.1 service inherits it): creates a client-server interface in a package (asking its name). */
package com.calveria.ab.common30.ui.extendedapi.swcomponent;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public class ClientServerInterface_ExtendedApi {
	protected ClientServerInterface_ExtendedApi() {
	}

	public static <T> T createClientServerInterface(EObject pkg) {
		List<EObject> l = ModelUtil.createSeveral(pkg, "elements", "ClientServerInterface", null, null);
		return l.isEmpty() ? null : (T) l.get(0);
	}
}
