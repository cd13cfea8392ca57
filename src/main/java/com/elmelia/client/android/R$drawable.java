/*
 * Integer resource IDs for the two drawable images, icon and splash.
 */
package com.elmelia.client.android;

public final class R$drawable {
	public static final int icon = 0x7f020000;
	public static final int splash = 0x7f020001;
}
