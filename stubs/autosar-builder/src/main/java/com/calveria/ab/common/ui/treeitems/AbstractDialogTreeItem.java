/* Stand-in for AUTOSAR Builder's explorer tree item base: only the feature lookup the code calls. */
package com.calveria.ab.common.ui.treeitems;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

public abstract class AbstractDialogTreeItem {
	/** The only containment feature of the owner that can hold all the objects, or null. */
	public static EReference getNonAmbiguousFeature(EObject owner, Collection<?> objects) {
		EReference found = null;
		for (EReference r : owner.eClass().getEAllContainments()) {
			if (!r.isChangeable() || !objects.stream().allMatch(o -> r.getEReferenceType().isInstance(o)))
				continue;
			if (found != null)
				return null;
			found = r;
		}
		return found;
	}
}
