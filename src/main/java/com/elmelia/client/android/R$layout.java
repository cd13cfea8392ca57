/*
 * Holds the integer resource ID of the main layout resource.
 */
package com.elmelia.client.android;

public final class R$layout {
	public static final int main = 0x7f030000;
}
