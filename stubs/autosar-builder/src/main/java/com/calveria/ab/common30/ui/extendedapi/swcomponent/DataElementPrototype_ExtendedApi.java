/* Stand-in for AUTOSAR Builder's model service DataElementPrototype_ExtendedApi (AUTOSAR 3.x; the 2.1 service inherits it): creates data elements in a sender-receiver interface (asking names). */
package com.calveria.ab.common30.ui.extendedapi.swcomponent;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public class DataElementPrototype_ExtendedApi {
	protected DataElementPrototype_ExtendedApi() {
	}

	public static <T> T createDataElement(EObject sri) {
		List<EObject> l = ModelUtil.createSeveral(sri, "dataElements", "DataElementPrototype", null, null);
		return l.isEmpty() ? null : (T) l.get(0);
	}
}
