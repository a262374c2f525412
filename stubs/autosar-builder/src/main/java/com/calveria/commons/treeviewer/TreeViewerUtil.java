/* Stand-in for the host product's (AUTOSAR Builder) tree viewer commons. */
package com.calveria.commons.treeviewer;

import java.util.LinkedList;

import org.eclipse.jface.viewers.TreePath;

public final class TreeViewerUtil {
	private TreeViewerUtil() {
	}

	/** The path of items from the top item down to the given one. */
	public static TreePath getTreePath(IWrapper item) {
		LinkedList<Object> path = new LinkedList<>();
		for (Object o = item; o != null; o = o instanceof IWrapper ? ((IWrapper) o).getParent() : null) {
			path.addFirst(o);
		}
		return new TreePath(path.toArray());
	}
}
