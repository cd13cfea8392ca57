package com.elmelia.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.prirevik.stubs.HttpStandIn;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The library's jobs as a host app calls them, against the loopback HTTP stand-in as the ad
 * server: initialise, show an interstitial, show a banner.
 */
@RunWith(RobolectricTestRunner.class)
public class VDOTest {
    static final String PLAYLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
            + "<key>basetracker</key><string>%s/trk?m=[vdo_measure]&amp;at=[vdo_at]&amp;t=[vdo_sign]</string>"
            + "<key>chsettings</key><dict><key>vdoTitle</key><string>Sponsored</string>"
            + "<key>skipas</key><integer>0</integer><key>vdoAdTO</key><string>2</string></dict>"
            + "</dict></plist>\n";
    /**
     * The tests expect the WebView to be given this page with one newline added.
     */
    static final String AD = "<html><body><a href=\"http://shop.example/landing.html\">Fly more</a></body></html>";
    /** A 1x1 PNG, the close button's image. */
    static final String CLOSE_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    private File folder;
    private HttpStandIn server;
    private Activity activity;
    /**
     * The listener appends callback names to this list while await polls it, so the list must
     * allow reads during writes.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        folder = Files.createTempDirectory("elmelia").toFile();
        server = new HttpStandIn(folder);
        // The playlist URL keeps the library's placeholders, so the recorded request shows how
        // each one was filled.
        System.setProperty("com.elmelia.client.android.VDOCommons.VDOADS_API_URI",
                server.url() + "/playlist.plist?ver=[vdo_ver]&di=[vdo_di]&ak=[vdo_ak]&st=[vdo_st]&t=[vdo_sign]");
        System.setProperty("com.elmelia.client.android.VDOCommons.AD_FETCH_URI", server.url() + "/ad.html?output=xhtml");
        System.setProperty("com.elmelia.client.android.VDOWebViewClient.CLOSE_BUTTON_URL", server.url() + "/close.png");
        // The library keeps its state in statics, which live as long as the test's class loader.
        VDO.isInitialized = false;
        VDO.boLoaded.set(false);
        VDO.currentAdObject = null;
        VDO.currentBannerView = null;
        VDO.closeButtonImage = null;
        PropertyList.mPlistHashMap = null;
        // The listener is set after the reset, with a fresh list for each test.
        VDO.setListener(recorder(heard));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("com.elmelia.client.android.VDOCommons.VDOADS_API_URI");
        System.clearProperty("com.elmelia.client.android.VDOCommons.AD_FETCH_URI");
        System.clearProperty("com.elmelia.client.android.VDOWebViewClient.CLOSE_BUTTON_URL");
    }

    @Test
    public void initializeStoresTheKeyAndLoadsThePlaylist() throws Exception {
        // Before initialisation there is no ad object to request.
        assertNull(VDO.requestInApp(activity));
        initialize();

        assertEquals("SITE_KEY", PreferenceManager.getDefaultSharedPreferences(activity).getString("vdo_api_key", null));
        String request = server.requests().get(0).uri;
        // Every placeholder is filled: version 2_8_A, a device id, the key, a numeric st, and a
        // 32-hex-digit signature last.
        assertTrue(request, request.matches("/playlist.plist\\?ver=2_8_A&di=[^&]+&ak=SITE_KEY&st=\\d+&t=[0-9a-f]{32}"));
        assertEquals("Sponsored", VDOCommons.returnAdTitle());
        assertEquals(2.0, VDOCommons.returnMinAdFetchTO(), 0);
        // The in-app tracker is built from basetracker, with measure "ato" and ad type "inapp"
        // filled in and the signature left for sending.
        assertEquals(server.url() + "/trk?m=ato&at=inapp&t=[vdo_sign]",
                ((Map) PropertyList.getConfigurationObject("inapptracker")).get(Elmelia.TrackerType.ato));
    }

    @Test
    public void interstitialShowsTheFetchedAdAndReportsItsDismissal() throws Exception {
        write("ad.html", AD);
        initialize();
        VDOAdObject ad = VDO.requestInApp(activity);
        // 1.0 s is below the playlist's 2 s minimum, so the call is refused; 5.0 is accepted and
        // starts the ad fetch.
        assertEquals(VDO.VDO_API_INCORRECT_TIMEOUT, ad.loadAndDisplayAd(null, 1.0));
        assertEquals(VDO.VDO_API_SUCCESS, ad.loadAndDisplayAd(null, 5.0));
        Intent shown = startedActivity();

        assertEquals(VDOWebActivity.class.getName(), shown.getComponent().getClassName());
        // Request 0 was the playlist, so request 1 is the interstitial's ad fetch, carrying the
        // format and key.
        assertTrue(server.requests().get(1).uri.startsWith("/ad.html?output=xhtml&caller=vdosdk&adFormat=inappvideo&ak=SITE_KEY&"));
        ActivityController<VDOWebActivity> screen = Robolectric.buildActivity(VDOWebActivity.class, shown).setup();
        // Runs the screen's delayed steps so the WebView has been given the page.
        idleFor(2000);
        View content = screen.get().getWindow().getDecorView();
        assertEquals(AD + "\n", shadowOf(find(content, WebView.class, null)).getLastLoadData().data);
        assertEquals(List.of("interstitialWillShow"), heard);

        // After Done the screen finishes. Once it has been destroyed, the dismiss and played
        // callbacks have followed the first one, in that order.
        find(content, Button.class, "Done").performClick();
        idleFor(1000);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals(List.of("interstitialWillShow", "interstitialDidDismiss", "playedInApp"), heard);
    }

    @Test
    public void interstitialLinkBackFromTheOverlayPutsThePageBelowTheBarAgain() throws Exception {
        WebView web = find(openInterstitial().get().getWindow().getDecorView(), WebView.class, null);
        WebViewClient links = shadowOf(web).getWebViewClient();
        // A link with vdotransparentview=true opens the overlay, which changes the WebView's
        // placement. The ordinary link after it must restore the placement.
        links.shouldOverrideUrlLoading(web, "http://shop.example/video.html?vdotransparentview=true");
        links.shouldOverrideUrlLoading(web, "http://shop.example/landing.html");
        idleFor(1000);

        // Only the rule below the bar (id 18) places it, as when the screen opened.
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) web.getLayoutParams();
        assertEquals(18, place.getRule(RelativeLayout.BELOW));
        // A rule value of 0 means the rule is not set.
        assertEquals(0, place.getRule(RelativeLayout.ALIGN_PARENT_TOP));
    }

    @Test
    public void closeButtonImageThatArrivesAfterTheAdIsGoneIsDropped() throws Exception {
        Files.write(new File(folder, "close.png").toPath(), Base64.getDecoder().decode(CLOSE_PNG));
        WebView web = find(openInterstitial().get().getWindow().getDecorView(), WebView.class, null);
        // The overlay brings the close button, whose image is fetched while the main thread goes on.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/video.html?vdotransparentview=true");
        // The image is fetched off the main thread, so this loop polls the static without idling
        // the looper.
        for (long end = System.currentTimeMillis() + 10000; VDO.closeButtonImage == null; Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        Thread.sleep(100);

        ((VDOWebViewClient) web.getParent()).destroy();
        idleFor(1000);
    }

    @Test
    public void interstitialFetchThatFailsReportsNoAdAndSendsTheTimeoutTracker() throws Exception {
        initialize();
        VDOAdObject ad = VDO.requestInApp(activity);
        ad.loadAndDisplayAd(null, 5.0);
        await(() -> !heard.isEmpty());

        assertEquals(List.of("noInApp"), heard);
        // Three requests are expected: the playlist, the failed ad fetch, and then the ato tracker
        // reporting the timeout.
        await(() -> server.requests().size() == 3);
        assertTrue(server.requests().get(2).uri.startsWith("/trk?m=ato&at=inapp&t="));
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void bannerShowsWhenAttachedAndATapOpensTheAdScreen() throws Exception {
        write("ad.html", AD);
        initialize();
        VDOBannerView banner = new VDOBannerView(activity, "320x48", 0);
        await(() -> bannerReady(banner));
        assertTrue(server.requests().get(1).uri.contains("adFormat=vdobanner&ak=SITE_KEY&")
                && server.requests().get(1).uri.endsWith("&bannerSize=320X48&locbot=0"));
        assertEquals(320, banner.getLayoutParams().width);

        activity.setContentView(banner);
        WebView web = find(banner, WebView.class, null);
        assertEquals(AD + "\n", shadowOf(web).getLastLoadData().data);
        // Robolectric does not finish pages by itself, so onPageFinished is called by hand;
        // displayedBanner is heard after it.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        assertEquals(List.of("displayedBanner"), heard);

        long now = SystemClock.uptimeMillis();
        // A touch-up comes before the link load, as a user's tap would. The link then opens the ad
        // screen with the URL as its clickurl extra.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/landing.html");
        Intent shown = startedActivity();
        assertEquals(VDOWebActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("http://shop.example/landing.html", shown.getStringExtra("clickurl"));
        assertEquals(List.of("displayedBanner", "bannerTapStarted"), heard);
    }

    @Test
    public void bannerAttachedWhileItsAdLoadsShowsItWhenReadyAndOneOfAnotherSizeIsMade() throws Exception {
        write("ad.html", AD);
        initialize();
        VDOBannerView banner = new VDOBannerView(activity, "320x48", 0);
        activity.setContentView(banner);
        // Attached before its ad is ready, the banner adds its WebView later, once the ad has
        // loaded.
        await(() -> find(banner, WebView.class, null) != null);
        assertEquals(AD + "\n", shadowOf(find(banner, WebView.class, null)).getLastLoadData().data);

        // a size it does not know gets the layout params of the parent it is added to
        assertNull(new VDOBannerView(activity, "468x60", 0).getLayoutParams());
    }

    /** Initialises the library against the stand-in and waits until the playlist has loaded. */
    private void initialize() throws Exception {
        // The playlist file must exist before initialising, because initialise sends the playlist
        // request.
        write("playlist.plist", String.format(PLAYLIST, server.url()));
        VDO.initialize("SITE_KEY", activity);
        // The playlist thread publishes the settings, then builds the trackers from them.
        await(() -> VDO.boLoaded.get() && PropertyList.getConfigurationObject("inapptracker") != null);
    }

    /** Shows an interstitial ad as a host does and opens its screen. */
    private ActivityController<VDOWebActivity> openInterstitial() throws Exception {
        write("ad.html", AD);
        initialize();
        VDO.requestInApp(activity).loadAndDisplayAd(null, 5.0);
        ActivityController<VDOWebActivity> screen = Robolectric.buildActivity(VDOWebActivity.class, startedActivity()).setup();
        idleFor(2000);
        return screen;
    }

    /**
     * The banner gives no signal when its ad is ready, so its private ad object is read by
     * reflection. A missing field fails the test.
     */
    static boolean bannerReady(VDOBannerView banner) {
        try {
            java.lang.reflect.Field field = VDOBannerView.class.getDeclaredField("bannerObject");
            field.setAccessible(true);
            return ((VDOAdObject) field.get(banner)).isAdReady();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Intent startedActivity() throws Exception {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the start request it returns, so each call consumes one.
        // The array lets the lambda pass the intent out.
        await(() -> (started[0] = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    private void write(String name, String text) throws Exception {
        Files.writeString(new File(folder, name).toPath(), text);
    }

    /** Runs the main looper until the condition holds, as the device would while threads work. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 10 s, idling the main looper on each round so that posted
        // work can run.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void idleFor(long millis) {
        // Advances the main looper's clock by that many ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first view of the given type under root, with the given text if one is given. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        // When text is given, a matching view is read as a Button and compared by its label.
        if (type.isInstance(root) && (text == null || text.equals(((Button) root).getText().toString()))) {
            return type.cast(root);
        }
        // Searches depth first, children in order, so the first match in that order is returned.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A listener that records the name of each callback it hears. */
    static VDO$AdEventListener recorder(List<String> heard) {
        // A dynamic proxy implements the listener interface: each call records the method's name
        // and returns null.
        return (VDO$AdEventListener) java.lang.reflect.Proxy.newProxyInstance(VDOTest.class.getClassLoader(),
                new Class<?>[] {VDO$AdEventListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                });
    }
}
