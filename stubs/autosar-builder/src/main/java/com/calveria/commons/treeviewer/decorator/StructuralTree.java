/* Stand-in for the host product's (AUTOSAR Builder) tree viewer commons: finds the explorer items showing an object. */
package com.calveria.commons.treeviewer.decorator;

import com.calveria.commons.treeviewer.IWrapper;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class StructuralTree {
	private static final StructuralTree INSTANCE = new StructuralTree();
	/** Items by wrapped object; items are held weakly, dropped once no viewer shows them. */
	private final Map<Object, Set<IWrapper>> wrappers = new WeakHashMap<>();

	public static StructuralTree getInstance() {
		return INSTANCE;
	}

	public synchronized void add(IWrapper item) {
		wrappers.computeIfAbsent(item.getWrapped(), k -> Collections.newSetFromMap(new WeakHashMap<>())).add(item);
	}

	public synchronized Set<IWrapper> getWrappers(Object wrapped) {
		Set<IWrapper> set = wrappers.get(wrapped);
		return set == null ? Set.of() : Set.copyOf(set);
	}
}
