/* Stand-in for AUTOSAR Builder's model service SenderReceiverToSignalGroupMapping_ExtendedApi (AUTOSAR 3.x): the signals matching a name filter. */
package com.calveria.ab.common30.ui.extendedapi.system;

import com.calveria.ab.common.utils.ModelUtil;
import java.util.*;
import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("unchecked")
public final class SenderReceiverToSignalGroupMapping_ExtendedApi {
	private SenderReceiverToSignalGroupMapping_ExtendedApi() {
	}

	public static <T> List<T> candidateSignals(List<T> signals, EObject cluster, Object a, String match, Object c, Object d) {
		List<T> result = new ArrayList<>();
		for (T s : signals)
			if (com.calveria.ab.common30.ui.treeitems.UiUtil.matches(ModelUtil.name(s), match))
				result.add(s);
		return result;
	}
}
