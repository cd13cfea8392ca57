package com.prirevik.flyer.structures.cache;

/**
 * Told of each entry the cache evicts.
 */
public interface CacheListener {
	/**
	 * Called without the cache's lock held, after the key has already been removed.
	 */
	void onEvicted(Object key);
}
