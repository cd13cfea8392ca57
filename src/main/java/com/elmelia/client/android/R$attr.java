/*
 * Empty holder class that declares no attribute resource constants.
 */
package com.elmelia.client.android;

public final class R$attr {
}
