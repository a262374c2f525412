/* Stand-in for Artop's IdentifiableUtil: shortName access on AUTOSAR Identifiables, UUIDs. */
package org.artop.aal.common.util;

import java.util.UUID;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public final class IdentifiableUtil {

	private IdentifiableUtil() {
	}

	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}

	private static EStructuralFeature shortName(Object object) {
		return object instanceof EObject eObject ? eObject.eClass().getEStructuralFeature("shortName") : null;
	}

	/** Whether the object is an AUTOSAR Identifiable, i.e. has a shortName. */
	public static boolean isIdentifiable(Object object) {
		return shortName(object) != null;
	}

	public static String getShortName(Object object) {
		EStructuralFeature feature = shortName(object);
		return feature == null ? null : (String) ((EObject) object).eGet(feature);
	}

	public static void setShortName(Object object, String name) {
		((EObject) object).eSet(shortName(object), name);
	}
}
