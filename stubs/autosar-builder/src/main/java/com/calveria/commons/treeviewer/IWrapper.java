/* Stand-in for the host product's (AUTOSAR Builder) tree viewer commons: an explorer item wrapping an object. */
package com.calveria.commons.treeviewer;

public interface IWrapper {
	Object getWrapped();

	Object getParent();
}
