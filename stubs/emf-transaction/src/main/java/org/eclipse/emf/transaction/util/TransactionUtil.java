/* Stand-in for EMF Transaction's TransactionUtil: finds the transactional editing domain of a model element. */
package org.eclipse.emf.transaction.util;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public final class TransactionUtil {

	private TransactionUtil() {
	}

	/** The domain owning the resource set of an EObject, Resource or ResourceSet, else null. */
	public static TransactionalEditingDomain getEditingDomain(Object object) {
		Resource resource = object instanceof EObject eObject ? eObject.eResource() : null;
		ResourceSet set = object instanceof ResourceSet s ? s
				: object instanceof Resource r ? r.getResourceSet()
				: resource != null ? resource.getResourceSet()
				: null;
		return set != null && EcoreUtil.getExistingAdapter(set, IEditingDomainProvider.class) instanceof IEditingDomainProvider provider
				&& provider.getEditingDomain() instanceof TransactionalEditingDomain domain ? domain : null;
	}
}
