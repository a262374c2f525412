/* Stand-in for Artop's AutosarURIFactory: AUTOSAR absolute qualified names (/Package/Sub/Element). */
package org.artop.aal.common.resource;

import org.artop.aal.common.util.IdentifiableUtil;
import org.eclipse.emf.ecore.EObject;

public final class AutosarURIFactory {

	private AutosarURIFactory() {
	}

	/** The shortNames of the object and its Identifiable containers, outermost first, each after a '/'; an unnamed object
	 * adds its containment feature (and index) so that it is told from its container; another object, its text. */
	public static String getAbsoluteQualifiedName(Object object) {
		if (!(object instanceof EObject)) {
			return String.valueOf(object);
		}
		StringBuilder name = new StringBuilder();
		for (EObject eObject = (EObject) object; eObject != null; eObject = eObject.eContainer()) {
			if (IdentifiableUtil.isIdentifiable(eObject)) {
				name.insert(0, "/" + IdentifiableUtil.getShortName(eObject));
			} else if (eObject.eContainmentFeature() != null) {
				Object siblings = eObject.eContainer().eGet(eObject.eContainmentFeature());
				name.insert(0, "/@" + eObject.eContainmentFeature().getName()
						+ (siblings instanceof java.util.List<?> l ? "." + l.indexOf(eObject) : ""));
			}
		}
		return name.toString();
	}
}
