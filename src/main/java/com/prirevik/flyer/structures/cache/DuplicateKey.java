package com.prirevik.flyer.structures.cache;

/**
 * Thrown when a key is added that the cache already holds.
 */
public class DuplicateKey extends Exception {

	private static final long serialVersionUID = 1L;

	public DuplicateKey(Object key) {
		// The key's string form goes into the message, so a null key reads as null.
		super("Duplicate key: " + key);
	}
}
