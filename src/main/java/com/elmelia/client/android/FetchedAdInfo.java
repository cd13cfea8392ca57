package com.elmelia.client.android;

/**
 * The markup and display settings of one fetched ad. A setting left null falls back to the
 * playlist's channel settings; numbers are kept as strings, which the ad screen parses.
 */
class FetchedAdInfo {
	/**
	 * Set by VDOParser only to a body that is not blank.
	 */
	String adDataString;
	String vdoTransparentView;
	String vdoTitle;
	String skBtnLoc;
	String skBarLoc;
	String animationID;
	String vdoAlpha;
	String skipas;
}
