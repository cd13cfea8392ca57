/*
 * Shows an ad inside a WebView hosted by a RelativeLayout, in one of two modes chosen by the
 * constructor. In banner mode, built from a Context, a finger lift marks the next page load as a
 * click, and that URL is passed to the banner view as a message instead of being loaded. In
 * interstitial mode, built from an Activity, the preference bundle picks the starting layout: a
 * full-page overlay with a close button, or a navigation layout with a top bar holding a Done
 * button, a title and a loading spinner. shouldOverrideUrlLoading sends phone, mail, map, SMS and
 * video links to other apps, switches between the two layouts for other links using viewState, and
 * loads them itself. The interstitial slides in as soon as it is built and slides out when Done or
 * close is pressed, after which it destroys the WebView and tells the helper through
 * animationEndListener.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 *         This class is for controlling webview.
 */
class VDOWebViewClient extends RelativeLayout implements
		AsyncImageLoader.AsyncImageCallback {

	private RelativeLayout.LayoutParams baseLayoutParams;
	/**
	 * Full-width top bar layout, topBarheight tall and pushed down by statusBarHeight; built by
	 * createTopBarLayout.
	 */
	private RelativeLayout.LayoutParams topBarLayoutParams;

	/**
	 * Pixel height of the top bar; updateWebViewArea adds it to or subtracts it from the web view
	 * height when the layout switches.
	 */
	private int topBarheight;

	/**
	 * Rebuilt by each setUpCloseButton and set to null by destroy; the image handler checks for
	 * null before styling it.
	 */
	Button btnClose;
	RelativeLayout topBar;
	/**
	 * Built lazily on the first addDoneButton call and reused after that.
	 */
	RelativeLayout.LayoutParams doneButtonLayout;
	/**
	 * Sized from the close-button bitmap once one is known; while it is null, addCloseButton falls
	 * back to a text "X" button sized from the screen.
	 */
	RelativeLayout.LayoutParams closeButtonLayout;

	/**
	 * Right-hand top-bar view, defaulting to the spinner; onProgressChanged toggles it only when
	 * it is a ProgressBar.
	 */
	View topRight;

	/**
	 * Left-hand top-bar view, defaulting to the Done button, and added only after the skipAfter
	 * delay.
	 */
	View topLeft;

	private String barTitle;

	/**
	 * Filled by setWebViewLayout, so createTopBarLayout and the fallback sizing in addCloseButton
	 * need that call to have run first.
	 */
	private DisplayMetrics metrics;
	/**
	 * Used as the top margin of the close button, the top bar and the full-page web view, so none
	 * of them sits under the status bar.
	 */
	int statusBarHeight;

	/**
	 * Holds one of the three viewstate constants; the banner constructor sets banner, and
	 * createAdExperience sets overlay or navigation.
	 */
	int viewState;
	private final int viewstateBanner = 0;
	private final int viewstateOverlay = 1;
	private final int viewstateNavigation = 2;

	/**
	 * Set once the close button is attached; after that onImageReceived ignores downloaded images.
	 */
	boolean boButtonAdded;

	/**
	 * Starts from the "vdoTransparentView" preference and is overwritten by every isOverlay call.
	 */
	private Boolean isTransparent = false;
	/**
	 * Cast to animationEndListener for the enter and exit callbacks, so the object passed in must
	 * implement that interface or the casts throw ClassCastException.
	 */
	ActivityHelper helper;

	private Button doneButton;

	private ProgressBar pb;

	/**
	 * Either "interstitial" or "banner"; the web client compares it to "Banner" ignoring case.
	 */
	String adFormat = null;

	/**
	 * Seconds to wait before adding the Done and close buttons; with 0 they are still posted to
	 * the handler rather than added at once.
	 */
	int skipAfter = 0;

	/**
	 * Set by a finger lift on the banner web view and cleared when its loadUrl passes the click
	 * on.
	 */
	boolean boBannerClick = false;
	/**
	 * While this is false, every finished page in banner format calls displayedBanner on the
	 * banner view.
	 */
	boolean boMessagePublished = false;
 
	Context ctx;
	/**
	 * Copy of the banner ad data; each click puts its URL under "clickurl" and sends the bundle as
	 * the message data.
	 */
	Bundle bannerAdData = null;
	private RelativeLayout.LayoutParams webViewLayoutParams;

	/**
	 * Handed to the listener when the enter animation ends.
	 */
	Bundle interstitialData;
	Activity activity;

	private double bgAlpha;

	private int skipBtnLoc;

	private int navBarLocation;

	private int animationID;

	/**
	 * Remembers the enter animation ID so that exitFromActivity plays the matching exit.
	 */
	int animationOption;

	/**
	 * Implemented by the helper: the enter callback receives interstitialData, and the exit
	 * callback receives true.
	 */
	public interface animationEndListener {
		public void onEnterAnimationEnd(Bundle data);

		public void onExitAnimationEnd(boolean val);
	}

	/**
	 * Receives click messages and display notices in banner mode; it must be set before a banner
	 * page finishes loading or is tapped.
	 */
	VDOBannerView bannerView;

	public void setEventListener(VDOAdController ac) {

	}

	public void setEventListener(VDOBannerView banner) {
		bannerView = banner;
	}

	/**
	 * Replaced on each createWebView call and set to null by destroy.
	 */
	WebView webView;

	/**
	 * Preferences must be read before createAdExperience, because isTransparent picks the layout
	 * and skipAfter sets the button delays. Enter animation 0 then starts straight away.
	 */
	public VDOWebViewClient(Activity act, Bundle interstitialData,
			ActivityHelper helper) {

		super(act);
		this.activity = act;
		adFormat = "interstitial";

		this.helper = helper;
		// This copy, not the caller's bundle, is what the listener receives when the enter
		// animation ends.
		this.interstitialData = new Bundle(interstitialData);

		// Setup initial layout
		baseLayoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		loadPreferenceData(interstitialData);
		createAdExperience();
		showAppearanceAnimation(0, (animationEndListener) this.helper);
	}


	/**
	 * Banner constructor: a null params argument means the web view fills its parent.
	 */
	public VDOWebViewClient(Context aContext,
			RelativeLayout.LayoutParams params, Bundle adData,
			VDOBannerView bannerView) {
		super(aContext);
		viewState = viewstateBanner;
		adFormat = "banner";
		this.ctx = aContext;

		if (params != null) {
			webViewLayoutParams = params;
		} else {
			webViewLayoutParams = new LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);

		}
		bannerAdData = new Bundle(adData);
		// Because aContext is declared as Context, this call always resolves to the banner
		// overload, even when an Activity is passed in.
		createWebView(aContext);
		setupWebView();
		addView(webView, webViewLayoutParams);
		webView.setBackgroundColor(Color.TRANSPARENT);
		this.setId(1233);
	}

	private void createWebView(Context ctx) {
		webView = new WebView(ctx) {

			@Override
			public boolean onTouchEvent(MotionEvent event) {

				// Only the lift ends a gesture, so it is what arms the click diversion in loadUrl
				// below.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					boBannerClick = true;
				}
				return super.onTouchEvent(event);
			}

			// After a finger lift, the next load is diverted: the URL goes to the banner view as a
			// banner-click message under "clickurl" and is not loaded here. The flag is cleared only
			// when no ad is playing, so while one plays the click stays pending and nothing loads.
			@Override
			public void loadUrl(String url) {
				if (boBannerClick) {

					if (!VDOCommons.checkIfAdIsPlaying(true)) {
						Message message = new Message();
						message.what = VDOCommons.MESSAGE_TYPE_DATA_BANNER_CLICK;
						bannerAdData.putString("clickurl", url);
						message.setData(bannerAdData);
						bannerView.setExpandState(true);
						bannerView.sendMessage(message);
						boBannerClick = false;
					}
				} else {
					super.loadUrl(url);
				}
			}
		};
	}

	/**
	 * Interstitial variant: each load first blanks the current content, so the old page does not
	 * stay visible while the next one loads.
	 */
	private void createWebView(Activity act) {
		webView = new WebView(act) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return super.onTouchEvent(event);

			}

			@Override
			public void loadUrl(String url) {
				clearView();
				super.loadUrl(url);
			}

		};
	}

	/**
	 * Starts each web view with no history or cache and with JavaScript on. An initial scale of 1
	 * together with a wide viewport shows the page zoomed out to its full width.
	 */
	private void setupWebView() {
        
		webView.clearHistory();
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setInitialScale(1);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setUseWideViewPort(true);

		// Setup WebViewClient. Note, links are handled in shouldOverrideUrlLoading
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Elmelia.VLog
						.d(this, "onReceivedError in webview code:" + errorCode);
				super
						.onReceivedError(view, errorCode, description,
								failingUrl);
			}

			// Video MIME types are opened in an external viewer. Without an Activity, the intent
			// needs FLAG_ACTIVITY_NEW_TASK to be started from a plain Context.
			private boolean handleMimeType(String url, String mimetype) {
				// Check against video mime types
				if (mimetype != null && mimetype.startsWith("video/")) {
					Elmelia.VLog.d(this, "Launching VIEW for video URL...");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), mimetype);
					if (activity != null) {
						activity.startActivity(intent);
					} else {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);
					}
					return true;
				}

				// No URL was handled
				return false;
			}

			// Only banner pages report display; interstitial pages report nothing when they finish
			// loading.
			@Override
			public void onPageFinished(WebView view, String url) {
				if (adFormat.equalsIgnoreCase("Banner")){
					if(!boMessagePublished){
						bannerView.displayedBanner();
					}
                }
			}

			// Returns true for every URL, so the WebView never navigates by itself, and "replay:"
			// URLs are simply dropped. The schemes are tested in order; a URL that matches none of
			// them either opens as video or goes through view.loadUrl, which is the overridden
			// loadUrl. For banners, that override is what turns a tapped link into a click
			// message.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith("replay:")) {
					if (url.startsWith("tel:")) {
						Elmelia.VLog.d(this, "Launching dialer for " + url);
						Intent intent = Intent
								.createChooser(new Intent(Intent.ACTION_DIAL,
										Uri.parse(url)), "Choose Dialer");

						if (activity != null) {
							activity.startActivity(intent);
						} else {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ctx.startActivity(intent);
						}
					} else if (url.startsWith("mailto:")) {
						Elmelia.VLog.d(this, "Launching mailer for " + url);
						Intent intent = Intent
								.createChooser(new Intent(
										Intent.ACTION_SENDTO, Uri.parse(url)),
										"Send Message");
						if (activity != null) {
							activity.startActivity(intent);
						} else {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ctx.startActivity(intent);
						}
					} else if (url.startsWith("geo:0,0?q=")) {
						Elmelia.VLog.d(this, "Launching app for " + url);
						Intent intent = Intent.createChooser(new Intent(
								Intent.ACTION_VIEW, Uri.parse(url)),
								"Choose Viewer");
						if (activity != null) {
							activity.startActivity(intent);
						} else {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ctx.startActivity(intent);
						}
					} else if (url.startsWith("sms")) {
						Elmelia.VLog.d(this, "Launching sms app for " + url);

						Intent smsIntent = new Intent(Intent.ACTION_VIEW);
						// The address is the text after the first colon, so "sms:12345" gives
						// "12345".
						smsIntent.putExtra("address", url.substring(url
								.indexOf(":") + 1));
						smsIntent.setType("vnd.android-dir/mms-sms");
						if (activity != null) {
							activity.startActivity(smsIntent);
						} else {
							smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ctx.startActivity(smsIntent);
						}
					} else {
						String extension = MimeTypeMap
								.getFileExtensionFromUrl(url);
						MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
						String mimeType = mimeTypeMap
								.getMimeTypeFromExtension(extension);
						Elmelia.VLog.d(this, "URL = " + url + "\t" + "MIMETYPE = "
								+ mimeType);
						if (handleMimeType(url, mimeType)) {
							// Done.
						} else {
							// Banners keep their layout, and the load below still goes through the
							// click diversion.
							if (adFormat.equalsIgnoreCase("Banner")) {

							} else {
								// In interstitial mode the link's vdotransparentview query
								// parameter picks the layout, and the switch happens only when the
								// state differs.
								if (isOverlay(url)) {
									if (viewState != viewstateOverlay) {
										animateToTransparentLayout();
									}
								} else {
									// animate to non-transparent window.
									if (viewState != viewstateNavigation) {
										animateToNavigationLayout();
									}
								}
							}
							// Goes through the overridden loadUrl of whichever variant
							// createWebView built.
							view.loadUrl(url);
						}
					}
				}
				return (true);
			}

		});
		// Shows the spinner, and the top bar with it, while the page is loading, and hides the
		// spinner at 100. In banner mode topRight is null, so the instanceof test fails and the
		// null topBar is never touched.
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				if (topRight instanceof ProgressBar) {
					if (progress == 100) {
						topRight.setVisibility(View.INVISIBLE);
					} else {
						topBar.setVisibility(View.VISIBLE);
						topRight.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Makes a new spinner and Done button on each call, but uses them only when topRight and
	 * topLeft are still unset. The bar gets a grey-to-black gradient.
	 */
	private void setupTopBar() {
		createProgressBar();
		createDoneButton();
		topBar = new RelativeLayout(activity);
		if (topRight == null) {
			topRight = pb;
		}
		if (topLeft == null) {
			topLeft = doneButton;
		}
		GradientDrawable grad = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff5a5a5a,
						0xff020202 });
		topBar.setBackgroundDrawable(grad);
		addTopBarViews();
	}

	/**
	 * Copies topRight's own layout params, so topRight must already have some; the spinner's are
	 * 30 by 30 pixels.
	 */
	private void addTopBarViews() {
		RelativeLayout.LayoutParams pbLayout = new RelativeLayout.LayoutParams(
				topRight.getLayoutParams());
		pbLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		pbLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		topBar.addView(topRight, pbLayout); // pb

		TextView title = new TextView(activity);
		title.setText(barTitle);
		RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		topBar.addView(title, centerParams);

		addDoneButton();
	}

	/**
	 * Adds topLeft after skipAfter seconds; for example "skipas" set to "5" gives 5000 ms. If
	 * destroy has cleared topBar by then, nothing is added.
	 */
	private void addDoneButton() {
		if (doneButtonLayout == null) {
			doneButtonLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			doneButtonLayout.setMargins(10, 4, 0, 4);
			doneButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL);
			doneButton.requestFocus();

		}
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			public void run() {

				if (topBar != null) {
					topBar.addView(topLeft, doneButtonLayout);
				}
			}
		}, skipAfter * 1000);

	}

	/**
	 * Uses the image layout if a close image arrived before this ran. Otherwise it builds a
	 * translucent rounded button with a red "X" sized from the screen: 9% of the width by 6% of
	 * the height, so 720 by 1280 pixels gives 64 by 76. That path reads metrics, so
	 * setWebViewLayout must have run first.
	 */
	final void addCloseButton() {
		if (btnClose != null) {
			if (closeButtonLayout == null) {

				int width = (int) (metrics.widthPixels * 0.09);
				int height = (int) (metrics.heightPixels * 0.06);

				int[] colors = { 0xaa000000, 0xaa000000 };
				GradientDrawable background = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, colors);
				background.setCornerRadius(5f);

				int[] pressedColors = { 0xaa000001, 0xaa000001 };
				GradientDrawable pressedBackground = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM, pressedColors);
				pressedBackground.setCornerRadius(5f);

				StateListDrawable roundButton = new StateListDrawable();
				roundButton.addState(new int[] { android.R.attr.state_pressed },
						pressedBackground);
				roundButton.addState(new int[] {}, background);

				btnClose.setBackgroundDrawable(roundButton);
				btnClose.setTextColor(Color.RED);
				btnClose.setText("X");
				btnClose.setTextSize(12.0f);

				btnClose.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						exitFromActivity((animationEndListener) helper);

					}
				});
				RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
						width, height);
				closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				closeParams.topMargin = statusBarHeight;

				addView(btnClose, closeParams);

			} else {
				addView(btnClose, closeButtonLayout);
			}
			btnClose.requestFocus();

			boButtonAdded = true;
			// Marks the button as added before the slide-in, so an image that arrives later is
			// ignored.
			animateCloseButton(true);
		}
	}

	/**
	 * Slides the button 100 pixels down into place, or up out of view, over 700 ms; setFillAfter
	 * keeps the end position. On the way out, the end listener also makes it invisible so it
	 * cannot be tapped. With no button yet, a new one is set up instead, and it is added after the
	 * skipAfter delay.
	 */
	private void animateCloseButton(boolean isAppear) {

		if (btnClose != null) {
			if (isAppear) {
				btnClose.setVisibility(View.VISIBLE);
				TranslateAnimation translateIn = new TranslateAnimation(0, 0,
						-100, 0);
				translateIn.setDuration(700);
				translateIn.setFillAfter(true);
				btnClose.startAnimation(translateIn);
			} else {
				TranslateAnimation translateOut = new TranslateAnimation(0, 0,
						0, -100);
				translateOut.setDuration(700);
				translateOut.setFillAfter(true);
				btnClose.startAnimation(translateOut);
				translateOut
						.setAnimationListener(new Animation.AnimationListener() {

							public void onAnimationStart(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationEnd(Animation animation) {
								btnClose.setVisibility(View.INVISIBLE);
							}
						});
			}
		} else {
			setUpCloseButton();
		}
	}

	/**
	 * Indeterminate 30 by 30 pixel spinner that starts invisible; addTopBarViews copies these
	 * layout params.
	 */
	private void createProgressBar() {
		pb = new ProgressBar(activity);
		RelativeLayout.LayoutParams pbLayoutParams = new LayoutParams(30, 30);
		pb.setLayoutParams(pbLayoutParams);
		pb.setIndeterminate(true);
		pb.setClickable(false);
		pb.setVisibility(View.INVISIBLE);
	}

	/**
	 * Rounded blue gradient button whose colours are reversed while it is pressed; a click starts
	 * the exit animation.
	 */
	private void createDoneButton() {
		doneButton = new Button(activity);
		doneButton.setText("Done");
		doneButton.setTextSize(12.0f);
		int[] colors = { 0xaa7a9dea, 0xaa2463de };
		GradientDrawable background = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		background.setCornerRadius(10f);

		int[] pressedColors = { 0xaa2463de, 0xaa7a9dea };
		GradientDrawable pressedBackground = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, pressedColors);
		pressedBackground.setCornerRadius(10f);

		StateListDrawable roundButton = new StateListDrawable();
		roundButton.addState(new int[] { android.R.attr.state_pressed }, pressedBackground);
		roundButton.addState(new int[] {}, background);

		doneButton.setBackgroundDrawable(roundButton);
		doneButton.setPadding(10, 0, 10, 0);
		doneButton.setTextColor(Color.WHITE);
		doneButton.setClickable(true);
		doneButton.setFocusable(true);
		doneButton.setFocusableInTouchMode(true);
		doneButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				exitFromActivity((animationEndListener) helper);

			}

		});
	}

	/**
	 * This method sets up the initial controls based on the User preferences.
	 */
	private void createAdExperience() {

		// viewState is set before the transform, so the animateTo call at the end of each
		// transform finds the state already matching and does nothing; the create step alone
		// builds the starting layout.
		if (startWithOverlay()) {
			viewState = viewstateOverlay;
			transformInTransparentOverlay();
		} else {
			viewState = viewstateNavigation;
			transformInNavigationView();
		}
	}

	/**
	 * 
	 * @return true if transparent-embedded webview has been requested.
	 */
	private boolean startWithOverlay() {

		return isTransparent;
	}

	private void transformInNavigationView() {

		createNavigationControls();
		animateToNavigationLayout();
	}

	/**
	 * Overlay to navigation: the close button slides out, the top bar slides in (and is created if
	 * needed), and the web view shrinks to sit below the bar.
	 */
	private void removeOverlayLayout() {
		animateCloseButton(false);
		animateTopBar(true, true);
		updateWebViewArea(false, true);

	}

	/**
	 * Navigation to overlay: the bar slides up but stays attached, the close button slides in, and
	 * the web view grows back to full page.
	 */
	private void removeNavigationLayout() {

		animateTopBar(false, true);
		animateCloseButton(true);
		updateWebViewArea(true, true);
	}

	/**
	 * setWebViewLayout(false) must come first, because it computes the metrics and top bar params
	 * that animateTopBar uses when it creates the bar. The BELOW rule then refers to the id that
	 * animateTopBar has just set on the bar.
	 */
	private void createNavigationControls() {

		setWebViewLayout(false);
		createWebView(activity);
		setupWebView();
		animateTopBar(true, true);

		webViewLayoutParams.addRule(RelativeLayout.BELOW, topBar.getId());

		addView(webView, webViewLayoutParams);
		webView.setBackgroundColor(Color.BLACK);
		this.setId(1232);
  
	}

	/**
	 * With a screen 1280 pixels high and a 50-pixel status bar, the full-page height is 1230 with
	 * a 50 top margin; with the bar, 1280 × 0.075 = 96, so the height is 1134.
	 */
	private void setWebViewLayout(Boolean full) {

		statusBarHeight = VDOCommons.findStatusBarHeight(activity);

		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		if (full) {
			webViewLayoutParams = new LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, metrics.heightPixels
							- statusBarHeight);
			webViewLayoutParams.topMargin = statusBarHeight;
		} else {
			createTopBarLayout();
			webViewLayoutParams = new LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, metrics.heightPixels
							- statusBarHeight - topBarheight);
		}
	}

	void createTopBarLayout() {

		// Truncated to 7.5% of the screen height, for example 96 pixels on a 1280-pixel screen.
		topBarheight = (int) (metrics.heightPixels * 0.075);

		topBarLayoutParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, topBarheight);
		topBarLayoutParams.topMargin = statusBarHeight;
	}

	/**
	 * Acts only from overlay, so calling it again while already in navigation changes nothing.
	 */
	final void animateToNavigationLayout() {
		if (viewState == viewstateOverlay) {
			removeOverlayLayout();
			viewState = viewstateNavigation;
		}
	}

	/**
	 * 
	 * @param isAppear
	 *            true if topbar should be visible.
	 * @param animate
	 *            true if the action needs to be animated.
	 */
	public void animateTopBar(boolean isAppear, boolean animate) {
		// The bar is created and attached lazily on the first appear; hiding only animates it, so
		// hiding needs a bar that already exists.
		if (isAppear) {
			if (topBar == null) {
				setupTopBar();
				if (topBarLayoutParams == null) {
					createTopBarLayout();
				}
				addView(topBar, topBarLayoutParams);
			}

			if (animate) {
				TranslateAnimation translateIn = new TranslateAnimation(0, 0,
						-100, 0);
				translateIn.setDuration(700);
				translateIn.setFillAfter(true);
				topBar.startAnimation(translateIn);
			}

		} else {
			if (animate) {
				TranslateAnimation translateOut = new TranslateAnimation(0, 0,
						0, -100);
				translateOut.setDuration(700);
				translateOut.setFillAfter(true);
				topBar.startAnimation(translateOut);
			}
		}
		// The web view's BELOW rule refers to this id.
		topBar.setId(18);
	}

	private void transformInTransparentOverlay() {

		createFullPageControls();
		animateToTransparentLayout();
	}

	/**
	 * setWebViewLayout(true) runs before setUpCloseButton, because the close button later reads
	 * metrics and statusBarHeight.
	 */
	private void createFullPageControls() {
		setWebViewLayout(true);
		createWebView(activity);
		setupWebView();
		addView(webView, webViewLayoutParams);
		webView.setBackgroundColor(Color.BLACK);
		this.setId(1233);
		setUpCloseButton();
	}

	/**
	 * Acts only from navigation, so calling it again while already in overlay changes nothing.
	 */
	final void animateToTransparentLayout() {

		if (viewState == viewstateNavigation) {
			viewState = viewstateOverlay;
			removeNavigationLayout();
		}
	}

	/**
	 * Swaps between the two heights from setWebViewLayout by adding or removing topBarheight; for
	 * example 1134 + 96 = 1230. Full page is transparent, so the dimmed backdrop set by appear
	 * shows through; the area under the bar is white.
	 */
	void updateWebViewArea(boolean goingFull, boolean animate) {
		if (goingFull) {
			webViewLayoutParams.height += topBarheight;
			webViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			webViewLayoutParams.topMargin = statusBarHeight;
			webView.setLayoutParams(webViewLayoutParams);
			webView.setBackgroundColor(Color.TRANSPARENT);
		} else {
			webViewLayoutParams.height -= topBarheight;
			webViewLayoutParams.addRule(RelativeLayout.BELOW, topBar.getId());
			// A value of 0 removes ALIGN_PARENT_TOP, which would otherwise conflict with the BELOW
			// rule.
			webViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			webViewLayoutParams.topMargin = 0;
			webView.setLayoutParams(webViewLayoutParams);
			webView.setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * This method creates the close button.
	 */
	private void setUpCloseButton() {
		btnClose = new Button(activity);
		btnClose.setFocusable(true);
		btnClose.setFocusableInTouchMode(true);
		btnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				exitFromActivity((animationEndListener) helper);
			}
		});
		// With no cached image, a download starts with this view as the callback, and the URL can
		// be replaced through a system property. The image reaches the button only if it arrives
		// before the delayed addCloseButton runs.
		if (VDO.closeButtonImage == null) {
			new AsyncImageLoader(System.getProperty("com.elmelia.client.android.VDOWebViewClient.CLOSE_BUTTON_URL", "http://images.example/assets/closeButton.png"), this);
		} else {
			// downloading successful
			Bitmap pictureBitmap = VDO.closeButtonImage;
			btnClose.setBackgroundDrawable(new BitmapDrawable(pictureBitmap));
			closeButtonLayout = new LayoutParams(pictureBitmap.getWidth(),
					pictureBitmap.getHeight());
			closeButtonLayout.topMargin = statusBarHeight;
			closeButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				addCloseButton();
			}
		}, skipAfter * 1000);

	}

	/**
	 * A URL goes through the overridden loadUrl; anything else is shown as UTF-8 HTML.
	 */
	public void loadAdData(String data, boolean isUrl) {

		if (isUrl) {
			webView.loadUrl(data);
		} else {
			webView.loadData(data, "text/html", "UTF-8");
		}
	}

	/**
	 * Each key, when present, overrides a default from VDOCommons. Values are cast to String and
	 * parsed, so a non-String value throws ClassCastException and a non-numeric one throws
	 * NumberFormatException; for example "skipas" set to "3" gives skipAfter 3.
	 * "vdoTransparentView" is true only for "true", ignoring case.
	 */
	public void loadPreferenceData(Bundle data) {

		if (data.get("vdoTitle") != null) {
			barTitle = (String) data.get("vdoTitle");
		} else {
			barTitle = VDOCommons.returnAdTitle();
		}

		skipBtnLoc = VDOCommons.returnBtnLoc();
		if (data.get("skBtnLoc") != null) {
			skipBtnLoc = Integer.parseInt((String) data.get("skBtnLoc"));
		}

		navBarLocation = VDOCommons.returnSkBarLoc();
		if (data.get("skBarLoc") != null) {
			navBarLocation = Integer.parseInt((String) data.get("skBarLoc"));
		}

		animationID = VDOCommons.returnAnimationID();
		if (data.get("animationID") != null) {
			animationID = Integer.parseInt((String) data.get("animationID"));
		}

		bgAlpha = VDOCommons.returnAlpha();
		if (data.get("vdoAlpha") != null) {
			bgAlpha = Double.parseDouble((String) data.get("vdoAlpha"));
		}

		skipAfter = VDOCommons.showCloseButtonAfter();
		if (data.get("skipas") != null) {
			skipAfter = Integer.parseInt((String) data.get("skipas"));
		}

		if (data.get("vdoTransparentView") != null) {
			isTransparent = Boolean.parseBoolean((String) data
					.get("vdoTransparentView"));
		} else {
			isTransparent = false;
		}
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	/**
	 * Returns false, and does nothing, when the web view has no history to go back to.
	 */
	public Boolean goBack() {
		Boolean result = Boolean.valueOf(false);
		if (this.webView.canGoBack()) {
			this.webView.goBack();
			result = Boolean.valueOf(true);
		}
		return result;
	}

	public void loadUrl(String url) {
		this.webView.loadUrl(url);
	}

	/**
	 * Only ID 0 is defined; any other ID plays nothing and the listener never gets
	 * onEnterAnimationEnd, though the ID is still stored for the exit. ID 0 slides up from one
	 * full view height below over 1000 ms.
	 */
	public void showAppearanceAnimation(final int animationID,
			final animationEndListener listener) {

		animationOption = animationID;
		double fromYDelta, fromXDelta, toXDelta, toYDelta;
		int duration;
		boolean replaceLayout;
		double pivotXValue;
		double pivotYValue;
		double pivotScaleValue;

		switch (animationID) {
		case 0:
			fromXDelta = 0.0;
			fromYDelta = 1.0;
			toXDelta = fromXDelta;
			toYDelta = 0.0;
			pivotXValue = 0.5;
			pivotYValue = 0.5;
			pivotScaleValue = 0.5;
			duration = 1000;
			replaceLayout = true;
			appear(fromXDelta, fromYDelta, toXDelta, toYDelta, pivotXValue,
					pivotYValue, pivotScaleValue, duration, replaceLayout,
					listener);
		default:
			break;
		}
	}

	/**
	 * Slides the view in while fading it in, then notifies the listener.
	 */
	public void appear(double fromXDelta, double fromYDelta, double toXDelta,
			double toYDelta, double pivotXValue, double pivotYValue,
			double pivotScaleValue, int duration, final boolean replaceLayout,
			final animationEndListener listener) {

		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, (float) fromXDelta,
				Animation.RELATIVE_TO_SELF, (float) fromXDelta,
				Animation.RELATIVE_TO_SELF, (float) fromYDelta,
				Animation.RELATIVE_TO_SELF, (float) toYDelta);
		translate.setDuration(duration);

		animationSet.addAnimation(translate);

		translate.setInterpolator(new AccelerateInterpolator());
		AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);

		animationSet.addAnimation(alpha);

		animationSet.setFillAfter(true);

		// The final steps are posted so they run after the animation callback returns. They set a
		// black backdrop at alpha 128 of 255, make the web view transparent, and pass
		// interstitialData to the listener.
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				VDOWebViewClient.this.clearAnimation();
				VDOWebViewClient.this.post(new Runnable() {
					public void run() {
						ColorDrawable dimmed = new ColorDrawable(Color.BLACK);
						dimmed.setAlpha(128);

						VDOWebViewClient.this.setBackgroundDrawable(dimmed);
						webView.setBackgroundColor(Color.TRANSPARENT);
						listener.onEnterAnimationEnd(interstitialData);
					}
				});
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}

		});

		startAnimation(animationSet);
	}

	/**
	 * Slides the view out, then clears the given layout and notifies the
	 * listener.
	 */
	public void disappear(double fromXDelta, double fromYDelta,
			double toXDelta, double toYDelta, double pivotXValue,
			double pivotYValue, double pivotScaleValue, int duration,
			boolean replaceLayout, final RelativeLayout parentLayout,
			final animationEndListener listener) {

		// With option 0 the view slides down by its own height over 500 ms. Once it ends, the
		// posted step empties parentLayout, destroys the web view and reports true to the
		// listener.
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, (float) fromXDelta,
				Animation.RELATIVE_TO_SELF, (float) fromXDelta,
				Animation.RELATIVE_TO_SELF, (float) fromYDelta,
				Animation.RELATIVE_TO_SELF, (float) toYDelta);
		translate.setDuration(duration);

		animationSet.addAnimation(translate);
		translate.setInterpolator(new AccelerateInterpolator());

		translate.setFillAfter(true);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {

				VDOWebViewClient.this.post(new Runnable() {
					public void run() {
						parentLayout.removeAllViews();
						VDOWebViewClient.this.destroy();
						listener.onExitAnimationEnd(true);
					}
				});

			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}

		});

		startAnimation(animationSet);

	}

	/**
	 * Once the button has been added, images are ignored. The first image received is cached in
	 * VDO.closeButtonImage for later ads; what 1 is the only message type the handler acts on.
	 */
	@Override
	public void onImageReceived(String url, Bitmap image, int width, int height) {

		try {
			if (boButtonAdded) {
				return;
			}

			if (image == null) {
				Elmelia.VLog.d(this, "Could not load picture '" + url + "'!");
			} else {
				// downloading successful
				if (VDO.closeButtonImage == null) {
					VDO.closeButtonImage = Bitmap.createBitmap(image);
				}

				Bundle imgBundle = new Bundle();
				imgBundle.putInt("width", width);
				imgBundle.putInt("height", height);

				Message msg = new Message();
				msg.setData(imgBundle);
				msg.obj = image;
				msg.what = 1;
				// Put at the front of the queue so the button is dressed before other pending
				// handler work.
				handler.sendMessageAtFrontOfQueue(msg);
			}

		} catch (Exception e) {
			Elmelia.VLog.d(this, "Exception in onImageReceived " + e);
		}
	}

	/**
	 * Created by the field initializer on the constructing thread's Looper, so the view must be
	 * built on a Looper thread. It sizes closeButtonLayout from the bitmap's reported width and
	 * height.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After destroy() there is no button to dress.
			if (msg.what == 1 && btnClose != null) {
				Bundle b = msg.getData();
				int width = b.getInt("width");
				int height = b.getInt("height");

				Bitmap bitmap = (Bitmap) msg.obj;

				btnClose.setBackgroundDrawable(new BitmapDrawable(bitmap));
				closeButtonLayout = new RelativeLayout.LayoutParams(width,
						height);
				closeButtonLayout.topMargin = statusBarHeight;
				closeButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
		}
	};

	/**
	 * Resets isTransparent, then looks for a "vdotransparentview" parameter in the text after the
	 * first "?". For example "a.html?x=1&vdotransparentview=true" gives true, and "…=false" gives
	 * false. The key test is case-sensitive, and a URL with no query gives false.
	 */
	public boolean isOverlay(String url) {
		isTransparent = false;
		try {
			String[] urlParts = url.split("\\?");
			if (urlParts.length >= 2) {
				String query = urlParts[1];
				String[] params = query.split("\\&");
				if (params != null) {
					if (params.length != 0) {
						for (int i = 0; i < params.length; i++) {
							if (params[i].startsWith("vdotransparentview")) {
								if (params[i].endsWith("true")) {
									isTransparent = true;
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Elmelia.VLog.d(this, "Exception in isOverlay " + e);
		}
		return isTransparent;
	}

	/**
	 * Only option 0 has an exit, so with any other option pressing Done or close does nothing.
	 * Exceptions are logged, not rethrown.
	 */
	void exitFromActivity(animationEndListener helper) {

		double fromXDelta, fromYDelta, toXDelta, toYDelta, pivotXValue, pivotYValue, pivotScaleValue;
		int duration;
		boolean replaceLayout;
		try {
			switch (animationOption) {
			case 0:
				fromXDelta = 0.0;
				fromYDelta = 0.0;
				toXDelta = fromXDelta;
				toYDelta = 1.0;
				pivotScaleValue = 0.5;
				pivotXValue = 0.5;
				pivotYValue = 0.5;
				duration = 500;
				replaceLayout = false;
				disappear(fromXDelta, fromYDelta, toXDelta, toYDelta,
						pivotXValue, pivotYValue, pivotScaleValue, duration,
						replaceLayout, this, helper);
				break;
			default:
				break;
			}

		} catch (Exception e) {
			Elmelia.VLog.d(this, "Exception in exitFromActivity " + e);
		}
	}

	/**
	 * Stops and destroys the web view before dropping it. A second call finds webView null and
	 * throws NullPointerException.
	 */
	public void destroy() {
		webView.stopLoading();
		webView.destroy();
		topBar = null;
		webView = null;
		btnClose = null;

	}

	/**
	 * Tears everything down at once, with no exit animation, and still notifies the helper as if
	 * an exit had finished.
	 */
	public void forceAndAbortActiveActivity() {
		this.removeAllViews();
		this.destroy();
		((animationEndListener) helper).onExitAnimationEnd(true);
	}
}
