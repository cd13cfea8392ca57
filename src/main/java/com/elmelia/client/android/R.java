package com.elmelia.client.android;

public final class R {
}
