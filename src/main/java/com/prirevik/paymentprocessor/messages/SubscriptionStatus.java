/*
 * The two subscription states, ACTIVE and INACTIVE, with no attached data.
 */
package com.prirevik.paymentprocessor.messages;

public enum SubscriptionStatus {

	ACTIVE,

	INACTIVE
}
