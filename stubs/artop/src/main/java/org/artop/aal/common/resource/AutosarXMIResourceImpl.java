/* Stand-in for Artop's AUTOSAR resources (Artop is not to be had): the base of the metamodels' XMI resources, which also
 * resolves AUTOSAR paths (/Package/Element), optionally with "?type=" an EClass name the object must be of. */
package org.artop.aal.common.resource;

import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

public class AutosarXMIResourceImpl extends XMIResourceImpl {

	public AutosarXMIResourceImpl(URI uri) {
		super(uri);
	}

	@Override
	public EObject getEObject(String uriFragment) {
		String path = uriFragment.replaceFirst("\\?type=.*", "");
		if (!path.matches("/[^/@0-9].*")) {
			return super.getEObject(uriFragment);
		}
		List<EObject> children = getContents().isEmpty() ? List.of() : getContents().get(0).eContents();
		EObject found = null;
		for (String name : path.substring(1).split("/")) {
			found = children.stream().filter(o -> o.eClass().getEStructuralFeature("shortName") != null
					&& name.equals(o.eGet(o.eClass().getEStructuralFeature("shortName")))).findFirst().orElse(null);
			if (found == null) {
				return null;
			}
			children = found.eContents();
		}
		String type = uriFragment.substring(path.length()).replace("?type=", "");
		return type.isEmpty() || type.equals(found.eClass().getName())
				|| found.eClass().getEAllSuperTypes().stream().map(EClass::getName).anyMatch(type::equals) ? found : null;
	}
}
