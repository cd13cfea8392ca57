package com.prirevik.flyer.structures.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps values by key in order of use. An eviction check asks the policy about the least recently
 * touched entry and evicts it when the answer reaches the threshold; the listener is told after the
 * entry is gone, so it may check again.
 */
public class Cache {

	private final EvictionPolicy policy;
	private final boolean autoEvict;
	private final CacheListener listener;
	private final int threshold;
	// Least recently touched entry first.
	private final LinkedHashMap entries;

	private static final class Entry {
		final Object value;
		/**
		 * Set when the entry is created and on each touch; the policy measures inactivity from
		 * here.
		 */
		long lastTouched = System.currentTimeMillis();
		/**
		 * Stays 0 until the first touch.
		 */
		int users;

		Entry(Object value) {
			this.value = value;
		}
	}

	/**
	 * @param autoEvict whether add and touch check for eviction themselves
	 * @param threshold policy result at or above which an entry is evicted
	 * @param initialCapacity initial number of entries room is made for
	 */
	public Cache(EvictionPolicy policy, boolean autoEvict, CacheListener listener, int threshold, int initialCapacity) {
		this.policy = policy;
		this.autoEvict = autoEvict;
		this.listener = listener;
		this.threshold = threshold;
		this.entries = new LinkedHashMap(initialCapacity);
	}

	public synchronized void add(Object key, Object value) throws DuplicateKey {
		// Rejecting the key keeps an existing entry's users and lastTouched from being reset.
		if (entries.containsKey(key)) {
			throw new DuplicateKey(key);
		}
		entries.put(key, new Entry(value));
		if (autoEvict) {
			checkAndDoEviction();
		}
	}

	/**
	 * Marks the entry as just used by the given number of users; an unknown key is ignored.
	 */
	public synchronized void touch(Object key, int users) {
		// Removing the entry and putting it back moves it to the end of the insertion order,
		// making it the most recently touched.
		Entry entry = (Entry) entries.remove(key);
		if (entry == null) {
			return;
		}
		entry.lastTouched = System.currentTimeMillis();
		entry.users = users;
		entries.put(key, entry);
		if (autoEvict) {
			checkAndDoEviction();
		}
	}

	public synchronized Object get(Object key) {
		Entry entry = (Entry) entries.get(key);
		return entry == null ? null : entry.value;
	}

	public synchronized int size() {
		return entries.size();
	}

	/**
	 * Evicts at most one entry per call, and only the oldest one, so newer entries that would also
	 * qualify stay until later calls.
	 */
	public void checkAndDoEviction() {
		Object key;
		synchronized (this) {
			Iterator it = entries.entrySet().iterator();
			if (!it.hasNext()) {
				return;
			}
			Map.Entry oldest = (Map.Entry) it.next();
			Entry entry = (Entry) oldest.getValue();
			long inactive = System.currentTimeMillis() - entry.lastTouched;
			// pauseTime and inactiveTime are the same age in seconds and in milliseconds; for
			// example, 2500 ms gives 2.5 and 2500.
			if (policy.calculate(inactive / 1000f, entry.users, inactive) < threshold) {
				return;
			}
			key = oldest.getKey();
			it.remove();
		}
		// Called after the lock is released, so other threads can use the cache while the listener
		// runs.
		listener.onEvicted(key);
	}
}
