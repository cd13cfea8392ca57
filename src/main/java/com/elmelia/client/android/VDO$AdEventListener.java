package com.elmelia.client.android;

/**
	 * AdEventListener
	 * <p>
	 * This interface provides for a better handling of different ad delivered events and corresponding actions
	 */
	public interface VDO$AdEventListener {
		/** Invoked when an ad is displayed and is being rendered by the webview
		 *  @param banner - the current banner on which task is being performed
		 */
		public void displayedBanner(VDOBannerView banner);
		/** Invoked when a finite Banner Ad does not render as for the request made
		 *  @param banner - the current banner on which task is being performed
		 */
		public void noBanner(VDOBannerView banner);
		/**Invoked when a pre-application Ad is displayed and is being rendered by the webview
		 * @param adObject - the current adObject -pre-roll in this case , on which the task is being performed 
		 */
		public void playedPreApp(VDOAdObject adObject);
		/**Invoked when an in-application Ad is displayed and is being rendered by the webview
		 * @param adObject - the current adObject -in-roll in this case, on which the task is being performed 
		 */
		public void playedInApp(VDOAdObject adObject);
		/**Invoked when a pre-application does not fetch any AdData from the server
		 * @param adObject - the current adObject -pre-roll in this case , on which the task is being performed 
		 */
		public void noPreApp(VDOAdObject adObject);
		/**Invoked when a in-application ad does not fetch any Ad data from the server
		 * @param adObject - the current adObject -in-roll in this case , on which the task is being performed 
		 */
		public void noInApp(VDOAdObject adObject);
		/**Invoked when banner is tapped
		 * @param banner - the current banner on which task is being performed
		 */
		public void bannerTapStarted(VDOBannerView banner);
	    /**Invoked when the banner is relegated to its start state 
	     * @param banner - the current banner on which task is being performed 
	     */
		public void bannerTapEnded(VDOBannerView banner);
		/**Invoked when an Video/HTML Ad is about to show itself
		 * @param adObject - the current adObject on which the task is being performed 
		 */
		public void interstitialWillShow(VDOAdObject adObject);
		/**Invoked when an interstitial video Ad is being dismissed
		 * @param adObject - the current adObject on which the task is being performed 
		 */
		public void interstitialDidDismiss(VDOAdObject adObject);
	}
