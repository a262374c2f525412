/* Stand-in for AUTOSAR Builder's cache of computed values that expire after a delay. */
package com.calveria.ab.common.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ExpiringCache {
	private final long delay;
	private final Map<Object, Object[]> entries = new HashMap<>();

	public ExpiringCache(long delayMillis) {
		delay = delayMillis;
	}

	/** The cached value of the key, computed again when missing or expired. */
	public Object get(EvalWhenMissing eval) {
		Object key = eval.key();
		long now = System.currentTimeMillis();
		Object[] e = entries.get(key);
		if (e == null || now - (Long) e[1] > delay) {
			e = new Object[] { eval.value(), now };
			entries.put(key, e);
		}
		return e[0];
	}

	public void clear() {
		entries.clear();
	}

	public abstract static class EvalWhenMissing {
		public abstract Object key();

		public abstract Object value();

		/** The value from the cache (computed when missing or expired). */
		public Object getFrom(ExpiringCache cache) {
			return cache.get(this);
		}

		protected Object keys(Object[] parts) {
			return Arrays.asList(parts);
		}
	}
}
