/*
 * Integer resource IDs for the app_name and hello string resources.
 */
package com.elmelia.client.android;

public final class R$string {
	public static final int app_name = 0x7f040001;
	public static final int hello = 0x7f040000;
}
