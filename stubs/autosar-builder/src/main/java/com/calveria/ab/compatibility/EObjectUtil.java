/* Stand-in for AUTOSAR Builder's compatibility EObject utilities. */
package com.calveria.ab.compatibility;

import com.calveria.ab.common.utils.ModelUtil;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

public final class EObjectUtil {
	private EObjectUtil() {
	}

	/** All instances of the type in the model of the context. */
	public static <T> List<T> getAllInstancesInContextOf(EObject context, Class<T> type, boolean wholeModel) {
		return ModelUtil.all(context, type);
	}
}
