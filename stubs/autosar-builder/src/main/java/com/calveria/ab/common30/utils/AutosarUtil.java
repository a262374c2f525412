/* Stand-in for AUTOSAR Builder's AUTOSAR utilities (AUTOSAR 3.0). */
package com.calveria.ab.common30.utils;

import java.util.Iterator;

import org.eclipse.emf.common.util.TreeIterator;

public class AutosarUtil {
	protected AutosarUtil() {
	}

	/** The instances of the type among the contents walked by the iterator. */
	public static <E> TreeIterator<E> instanceIterator(TreeIterator<?> contents, Class<E> type) {
		return new TreeIterator<E>() {
			private E next;

			public boolean hasNext() {
				while (next == null && contents.hasNext()) {
					Object o = contents.next();
					if (type.isInstance(o))
						next = type.cast(o);
				}
				return next != null;
			}

			public E next() {
				hasNext();
				E e = next;
				next = null;
				return e;
			}

			public void prune() {
				contents.prune();
			}
		};
	}
}
