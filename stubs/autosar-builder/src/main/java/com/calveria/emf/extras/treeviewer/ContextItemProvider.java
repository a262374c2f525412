/* Stand-in for the host product's (AUTOSAR Builder) EMF tree viewer extras: an explorer item for a model object, or for a
 * category grouping a model object's content (then it holds the same value as its parent and the category's item). */
package com.calveria.emf.extras.treeviewer;

import com.calveria.commons.treeviewer.DelegateItemProvider;

public class ContextItemProvider extends DelegateItemProvider {
	private final Object javaItemProvider;

	public ContextItemProvider(Object parent, Object value, String label, Object javaItemProvider) {
		super(parent, value, label);
		this.javaItemProvider = javaItemProvider;
	}

	public Object getValue() {
		return getWrapped();
	}

	public Object getParent(Object element) {
		return getParent();
	}

	/** The item this provider shows (here the provider itself, giving the label). */
	public ContextItemProvider getItem() {
		return this;
	}

	public String getLabel() {
		return getText();
	}

	/** The host's category item class behind a category (e.g. ARPackageSystemTopologyCategory), null for a plain model item. */
	public Object getJavaItemProvider() {
		return javaItemProvider;
	}
}
