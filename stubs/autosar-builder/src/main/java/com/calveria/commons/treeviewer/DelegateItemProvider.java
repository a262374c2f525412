/* Stand-in for the host product's (AUTOSAR Builder) tree viewer commons: an explorer item (project, file, category …)
 * wrapping an object under a parent item, with its label. */
package com.calveria.commons.treeviewer;

import com.calveria.commons.treeviewer.decorator.StructuralTree;

public class DelegateItemProvider implements IWrapper, IDelegateItemProvider {
	private final Object parent;
	private final Object wrapped;
	private final String text;

	public DelegateItemProvider(Object parent, Object wrapped, String text) {
		this.parent = parent;
		this.wrapped = wrapped;
		this.text = text;
		StructuralTree.getInstance().add(this);
	}

	@Override
	public Object getWrapped() {
		return wrapped;
	}

	@Override
	public Object getParent() {
		return parent;
	}

	@Override
	public Object getDelegatingItemProvider() {
		return parent;
	}

	public String getText() {
		return text;
	}

	/** A category groups its parent's object's content: it wraps the same object as its parent. */
	public boolean isCategory() {
		return parent instanceof IWrapper && ((IWrapper) parent).getWrapped() == wrapped;
	}

	/** Items are equal when they stand at the same place of the tree, so that the viewer keeps them across refreshes. */
	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && java.util.Objects.equals(((DelegateItemProvider) o).wrapped, wrapped)
				&& text.equals(((DelegateItemProvider) o).text) && java.util.Objects.equals(parent, ((DelegateItemProvider) o).parent);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(wrapped) * 31 + text.hashCode();
	}
}
