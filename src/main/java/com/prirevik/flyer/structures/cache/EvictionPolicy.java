package com.prirevik.flyer.structures.cache;

/**
 * Decides whether an entry is evicted: the cache evicts it when the result reaches its threshold.
 */
public interface EvictionPolicy {
	/**
	 * pauseTime is inactiveTime in seconds; the cache compares the result with its threshold.
	 */
	int calculate(float pauseTime, int users, long inactiveTime);
}
