/*
 * Error kinds that ErrorResponse sends as ordinals, so the order of the constants fixes their wire
 * values.
 */
package com.prirevik.flyer.network.messages;

public enum ErrorType {
	DEFAULT,
	RETRY
	}
