/* Stand-in for AUTOSAR Builder's ARPackage utilities (AUTOSAR 3.0). */
package com.calveria.ab.common30.utils;

import com.calveria.ab.common.utils.ModelUtil;

import autosar3x.genericstructure.infrastructure.identifiable.Identifiable;

import java.util.Comparator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

public final class ARPackageUtil {
	private ARPackageUtil() {
	}

	/** All elements of the type in the model of the context. */
	public static <T> List<T> getAllElements(EObject context, Class<T> type) {
		return ModelUtil.all(context, type);
	}

	public static <T extends Identifiable> List<T> getAllIdentifiablesSorted(EObject context, Class<T> type) {
		List<T> result = ModelUtil.all(context, type);
		result.sort(Comparator.comparing(i -> String.valueOf(ModelUtil.name(i))));
		return result;
	}
}
