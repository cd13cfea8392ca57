/*
 * Checks two network adaptors on Robolectric by recording every listener callback as a string in
 * heard and comparing the whole list. The public static helpers play the device's and the host's
 * parts, and the example run and the rules test use them too. A medialets adaptor needs the SDK
 * service's binding registered and two init calls around a looper idle, because the connection
 * arrives on the main thread. An ivdopia adaptor needs elmelia restarted against an HttpStandIn
 * first, and its results are awaited by polling while the main looper is idled.
 */
package com.rentavik.lib.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elmelia.client.android.VDO;
import com.elmelia.client.android.VDOAdObject;
import com.elmelia.client.android.VDOBannerView;
import com.medialets.advertising.AdManagerService;
import com.prirevik.stubs.HttpStandIn;
import com.rentavik.lib.component.networkcomponent.ivdopia.IvdopiaAdaptorFactory;
import com.rentavik.lib.component.networkcomponent.medialets.MedialetsAdaptorFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The network factories create adaptors that load an ad through the network's SDK and report
 * didLoad or failedToLoad to their listener; a stopped adaptor holds the result until it resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptorsTest {
    /** An ad server's playlist for elmelia. */
    public static final String PLAYLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
            + "<key>basetracker</key><string>%s/trk?m=[vdo_measure]&amp;t=[vdo_sign]</string></dict></plist>\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit creates a new instance for each test, so every test starts with a fresh activity and
     * an empty heard list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    /** Writes down what it hears. */
    private final IRentavikAdaptorListener listener = new IRentavikAdaptorListener() {
        public void didLoad(String network, boolean isInterstitial) {
            heard.add("didLoad " + network + " " + isInterstitial);
        }

        public void failedToLoad(String network, boolean isInterstitial, String message) {
            heard.add("failedToLoad " + network + " " + isInterstitial + " " + message);
        }

        public void didClick(String network) {
            heard.add("didClick " + network);
        }
    };

    /**
     * Pairs alternate arguments as key and value: params("a", "1", "b", "2") gives {a=1, b=2}. It
     * needs an even count; with an odd one the last key throws ArrayIndexOutOfBoundsException.
     */
    public static Map params(String... keysAndValues) {
        Map params = new HashMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the device would while threads work. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks every 10 ms and gives up after 10000 ms. Between checks it idles the main looper
        // so that callbacks posted by background threads get to run. The assertion fails only once
        // the deadline has passed with the condition still false.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /**
     * Opens a private declared field; static ones are then read and set with a null target, as
     * startElmelia does.
     */
    private static Field field(Class type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Elmelia keeps its state in statics that outlive a test: it is started afresh against the
     * stand-in, as a host starts it, and its playlist awaited.
     */
    public static void startElmelia(Activity activity, HttpStandIn server, String key) throws Exception {
        // Clearing the initialised flag and the current ad and banner lets VDO.initialize run
        // again in a JVM where an earlier test already started it.
        field(VDO.class, "isInitialized").set(null, false);
        field(VDO.class, "currentAdObject").set(null, null);
        field(VDO.class, "currentBannerView").set(null, null);
        field(Class.forName("com.elmelia.client.android.PropertyList"), "mPlistHashMap").set(null, null);
        // The AtomicBoolean the SDK holds is set back to false rather than replaced, so the await
        // below waits for this start's playlist and not an earlier one.
        AtomicBoolean loaded = (AtomicBoolean) field(VDO.class, "boLoaded").get(null);
        loaded.set(false);
        System.setProperty("com.elmelia.client.android.VDOCommons.VDOADS_API_URI", server.url() + "/playlist.plist?ak=[vdo_ak]&t=[vdo_sign]");
        System.setProperty("com.elmelia.client.android.VDOCommons.AD_FETCH_URI", server.url() + "/ad.html?output=xhtml");
        VDO.initialize(key, activity);
        await(loaded::get);
    }

    /** Waits until the ivdopia banner in an adaptor's view has its ad, as a host waits to show it. */
    public static void awaitIvdopiaBanner(ViewGroup ad) throws Exception {
        // bannerObject is private, so it is read through reflection from the banner view two
        // levels down; its isAdReady is then polled.
        VDOAdObject bannerAd = (VDOAdObject) field(VDOBannerView.class, "bannerObject").get(((ViewGroup) ad.getChildAt(0)).getChildAt(0));
        await(bannerAd::isAdReady);
    }

    /** The device's web engine finishes the page of an attached ivdopia banner. */
    public static void finishPage(View ad) {
        // find searches depth first, so the first WebView in child order is the one that gets
        // finished.
        WebView web = find(ad);
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
    }

    /** The device binds the Medialets SDK's service when asked. */
    public static void bindMedialetsService(Activity activity) {
        // The binder that the service's onBind returns is registered for its ComponentName, so a
        // later bindService from the activity connects to this instance.
        AdManagerService service = Robolectric.setupService(AdManagerService.class);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, AdManagerService.class), service.onBind(null));
    }

    /** A Medialets adaptor, set up once the SDK's service is bound. */
    private AbstractAdaptor medialets(Map params) {
        // The binding is registered before the adaptor is created and asks for it.
        bindMedialetsService(activity);
        AbstractAdaptor adaptor = (AbstractAdaptor) new MedialetsAdaptorFactory().createAdaptor(activity, "slot1");
        // While the connection is pending, init returns false. The idle delivers the connection,
        // and a second init with the same params then returns true.
        assertFalse(adaptor.init(params, listener, null));
        idle();
        assertTrue(adaptor.init(params, listener, null));
        return adaptor;
    }

    @Test
    public void medialetsAdaptorLoadsABannerOrReportsNoAds() {
        // With slotName and a size, the SDK serves a banner (didLoad, not interstitial). A down
        // and up touch pair at (1, 1) then reaches the listener as didClick.
        ViewGroup ad = (ViewGroup) medialets(params("appId", "app1", "slotName", "top", "width", "320", "heigth", "50")).getNewAd();
        idle();
        assertEquals("[didLoad medialets false]", heard.toString());
        long now = SystemClock.uptimeMillis();
        ad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("[didLoad medialets false, didClick medialets]", heard.toString());

        heard.clear();
        // Without slotName the SDK has no ad, which reaches the listener as failedToLoad with the
        // message "No ads available".
        medialets(params("appId", "app1")).getNewAd();
        idle();
        assertEquals("[failedToLoad medialets false No ads available]", heard.toString());
    }

    @Test
    public void ivdopiaAdaptorShowsABannerOrReportsNoInterstitial() throws Exception {
        HttpStandIn server = new HttpStandIn(folder.getRoot());
        Files.writeString(new File(folder.getRoot(), "playlist.plist").toPath(), String.format(PLAYLIST, server.url()));
        Files.writeString(new File(folder.getRoot(), "ad.html").toPath(), "<html><body>Fly more</body></html>");
        startElmelia(activity, server, "key1");

        AbstractAdaptor banner = (AbstractAdaptor) new IvdopiaAdaptorFactory().createAdaptor(activity, "top");
        assertTrue(banner.init(params("appKey", "key1", "adType", "banner", "bannerSize", "320X48", "bannerLocation", "top"), listener, null));
        ViewGroup ad = (ViewGroup) banner.getNewAd();
        awaitIvdopiaBanner(ad);
        activity.setContentView(ad);
        finishPage(ad);
        assertEquals("[didLoad ivdopia false]", heard.toString());

        heard.clear();
        new File(folder.getRoot(), "ad.html").delete();
        AbstractAdaptor interstitial = (AbstractAdaptor) new IvdopiaAdaptorFactory().createAdaptor(activity, "full");
        assertTrue(interstitial.init(params("appKey", "key1", "adType", "inApp"), listener, null));
        assertEquals(null, interstitial.getNewAd());
        await(() -> !heard.isEmpty());
        assertEquals("[failedToLoad ivdopia true ]", heard.toString());
        server.stop();
        System.clearProperty("com.elmelia.client.android.VDOCommons.VDOADS_API_URI");
        System.clearProperty("com.elmelia.client.android.VDOCommons.AD_FETCH_URI");
    }

    /**
     * Returns the view itself if it is a WebView, otherwise the first WebView among its
     * descendants, or null when there is none; for a plain View the loop condition ends the loop
     * at once.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void stoppedAdaptorHoldsTheResultUntilResumed() {
        // The adaptor is stopped before idling, so the load finishes while it is stopped and
        // nothing is heard. resume hands the held didLoad over at once, without another idle.
        AbstractAdaptor adaptor = medialets(params("appId", "app1", "slotName", "top"));
        adaptor.getNewAd();
        adaptor.stop();
        idle();
        assertEquals("[]", heard.toString());
        adaptor.resume();
        assertEquals("[didLoad medialets false]", heard.toString());
    }
}
