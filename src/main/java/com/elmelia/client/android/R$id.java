/*
 * Holds the integer resource ID for the textView1 view element.
 */
package com.elmelia.client.android;

public final class R$id {
	public static final int textView1 = 0x7f050000;
}
