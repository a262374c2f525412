/* Stand-in for Artop's AutosarURIFactory: AUTOSAR absolute qualified names (/Package/Sub/Element). */
package org.artop.aal.common.resource;

import org.artop.aal.common.util.IdentifiableUtil;
import org.eclipse.emf.ecore.EObject;

public final class AutosarURIFactory {

	private AutosarURIFactory() {
	}

	/** The shortNames of the object and its Identifiable containers, outermost first, each after a '/'. */
	public static String getAbsoluteQualifiedName(Object object) {
		StringBuilder name = new StringBuilder();
		for (EObject eObject = (EObject) object; eObject != null; eObject = eObject.eContainer()) {
			if (IdentifiableUtil.isIdentifiable(eObject)) {
				name.insert(0, "/" + IdentifiableUtil.getShortName(eObject));
			}
		}
		return name.toString();
	}
}
