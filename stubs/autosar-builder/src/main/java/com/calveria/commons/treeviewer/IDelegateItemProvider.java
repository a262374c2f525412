/* Stand-in for the host product's (AUTOSAR Builder) tree viewer commons: an explorer item created by another item. */
package com.calveria.commons.treeviewer;

public interface IDelegateItemProvider {
	/** The item that made this one (its parent item), null for a top item. */
	Object getDelegatingItemProvider();
}
