/* Stand-in for the maker's Simulink modeler (not to be had): what its importer recorded on model elements, and path look-up. */
package com.geensoft.ab.simulink21.gpmodeller.functional_layer;

import autosar21.genericstructure.infrastructure.identifiable.Identifiable;
import java.util.List;
import org.artop.aal.common.resource.AutosarURIFactory;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;

public final class GMUtil {
	private GMUtil() {
	}

	/** What the Simulink importer recorded on an element under the key ("_mdlFile", "_topLevelRef", "_mdl"): a detail of the
	 * EAnnotation that is the element's "simulink" extension, or null. */
	public static String getPersistanceInfo(EObject element, String key) {
		return element instanceof Identifiable i && i.getExtensions().get("simulink") instanceof EAnnotation info ? info.getDetails().get(key) : null;
	}

	/** The object of the given metaclass at the AUTOSAR path in the context's resource set, or null. */
	public static EObject getItemFromAbsoluteQualifiedName(String path, String type, EObject context) {
		Resource resource = context.eResource();
		Notifier scope = resource == null ? EcoreUtil.getRootContainer(context) : resource.getResourceSet() != null ? resource.getResourceSet() : resource;
		TreeIterator<?> it = EcoreUtil.getAllContents(List.of(scope));
		while (path != null && it.hasNext()) {
			if (it.next() instanceof EObject o && o.eClass().getName().equals(type) && path.equals(AutosarURIFactory.getAbsoluteQualifiedName(o))) {
				return o;
			}
		}
		return null;
	}
}
