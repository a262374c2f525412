/* Stand-in for AUTOSAR Builder's model service PortPrototype_ExtendedApi (AUTOSAR 3.x): a port's interface and icon name. */
package com.calveria.ab.common30.ui.extendedapi.swcomponent;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public final class PortPrototype_ExtendedApi {
	private PortPrototype_ExtendedApi() {
	}

	public static <T> T getInterface(EObject port) {
		return (T) ModelUtil.portInterface(port);
	}

	public static String getImageName(EObject port) {
		return port.eClass().getName();
	}
}
