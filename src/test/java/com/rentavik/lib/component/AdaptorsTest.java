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
import android.view.ViewGroup;

import com.medialets.advertising.AdManagerService;
import com.rentavik.lib.component.networkcomponent.medialets.MedialetsAdaptorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The network factories create adaptors that load an ad through the network's SDK and report
 * didLoad or failedToLoad to their listener; a stopped adaptor holds the result until it resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptorsTest {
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

    /** A Medialets adaptor, set up once the SDK's service is bound, as the device binds it. */
    private AbstractAdaptor medialets(Map params) {
        AdManagerService service = Robolectric.setupService(AdManagerService.class);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, AdManagerService.class), service.onBind(null));
        AbstractAdaptor adaptor = (AbstractAdaptor) new MedialetsAdaptorFactory().createAdaptor(activity, "slot1");
        assertFalse(adaptor.init(params, listener, null));
        idle();
        assertTrue(adaptor.init(params, listener, null));
        return adaptor;
    }

    @Test
    public void medialetsAdaptorLoadsABannerOrReportsNoAds() {
        ViewGroup ad = (ViewGroup) medialets(params("appId", "app1", "slotName", "top", "width", "320", "heigth", "50")).getNewAd();
        idle();
        assertEquals("[didLoad medialets false]", heard.toString());
        long now = SystemClock.uptimeMillis();
        ad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("[didLoad medialets false, didClick medialets]", heard.toString());

        heard.clear();
        medialets(params("appId", "app1")).getNewAd();
        idle();
        assertEquals("[failedToLoad medialets false No ads available]", heard.toString());
    }

    @Test
    public void stoppedAdaptorHoldsTheResultUntilResumed() {
        AbstractAdaptor adaptor = medialets(params("appId", "app1", "slotName", "top"));
        adaptor.getNewAd();
        adaptor.stop();
        idle();
        assertEquals("[]", heard.toString());
        adaptor.resume();
        assertEquals("[didLoad medialets false]", heard.toString());
    }
}
