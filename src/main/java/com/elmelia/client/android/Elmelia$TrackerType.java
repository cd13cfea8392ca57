package com.elmelia.client.android;

enum Elmelia$TrackerType {
	cui, ato, apl
}
