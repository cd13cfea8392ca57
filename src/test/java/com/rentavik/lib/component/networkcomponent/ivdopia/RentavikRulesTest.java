/*
 * Checks library rules the network code rests on, each apart from the rest. A ResponseSaver hands
 * back its saved ResponseBean only until that response expires, and it keeps responses per
 * publisher id. IvdopiaConfigurator turns bad parameters into an IllegalArgumentException naming
 * the field. An AbstractAdaptorFactory whose SDK class is absent gives null. Utils encodes URLs,
 * parses ints and JSON and checks for null.
 */
package com.rentavik.lib.component.networkcomponent.ivdopia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.gson.Gson;
import com.rentavik.lib.component.AdaptorsTest;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the jobs rest on: saved responses expire, network parameters are checked, adaptors
 * need their SDK, and the helpers of Utils.
 */
@RunWith(RobolectricTestRunner.class)
public class RentavikRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a response with two items; the argument is spliced into the first item's JSON, so ""
     * leaves it without expiresAfter, while ",\"expiresAfter\":0" gives it an expiry of zero.
     */
    private static ResponseBean response(String expiresAfter) {
        return new Gson().fromJson("{\"Id\":\"r\",\"data\":[{\"name\":\"a\"" + expiresAfter + "},{\"name\":\"b\"}]}",
                ResponseBean.class);
    }

    @Test
    public void savedResponsesLoadUntilTheyExpire() {
        ResponseSaver saver = new ResponseSaver(context, "pub");
        // Before anything is saved, loading isn't allowed and loadLastResponse gives null.
        assertFalse(saver.isAllowedToLoad());
        assertNull(saver.loadLastResponse());

        saver.saveResponse(response(""));
        assertTrue(saver.isAllowedToLoad());
        // Compared with a freshly parsed bean, so the loaded ResponseBean has to equal it by
        // value.
        assertEquals(response(""), saver.loadLastResponse());

        // With expiresAfter 0 the response counts as expired at once, so the saver refuses it
        // right after saving.
        saver.saveResponse(response(",\"expiresAfter\":0"));
        assertFalse(saver.isAllowedToLoad());
        assertNull(saver.loadLastResponse());
        // A saver for another publisher id sees nothing of what "pub" saved.
        assertFalse(new ResponseSaver(context, "other").isAllowedToLoad());
    }

    /**
     * Returns either the configurator's verdict or the exception's message, so every case is
     * checked as one string.
     */
    private static String check(String... keysAndValues) {
        try {
            IvdopiaConfigurator configurator = new IvdopiaConfigurator();
            configurator.initConfigurator(AdaptorsTest.params(keysAndValues));
            return configurator.isInterstitial() ? "interstitial" : "banner";
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
    }

    @Test
    public void ivdopiaParametersAreChecked() {
        assertEquals("appKey can not be null", check("adType", "inApp"));
        // An adType that isn't known, such as "video", is reported as if it were missing.
        assertEquals("adType can not be null", check("appKey", "k", "adType", "video"));
        // adType is matched without regard to case: "INAPP" still makes an interstitial.
        assertEquals("interstitial", check("appKey", "k", "adType", "INAPP"));
        // A size that isn't accepted, such as "10X10", is reported as a missing bannerSize; the
        // next case shows that a lower-case "320x48" passes the size check.
        assertEquals("If adType is banner, then bannerSize can not be null",
                check("appKey", "k", "adType", "banner", "bannerSize", "10X10", "bannerLocation", "top"));
        assertEquals("If adType is banner, then bannerLocation can not be null",
                check("appKey", "k", "adType", "banner", "bannerSize", "320x48"));
        assertEquals("banner", check("appKey", "k", "adType", "banner", "bannerSize", "320X48", "bannerLocation", "bottom"));
    }

    @Test
    public void noAdaptorWithoutItsSdk() {
        // createInstance throws, so the test fails if the factory tries to build an adaptor
        // although the class it names is absent.
        AbstractAdaptorFactory factory = new AbstractAdaptorFactory("com.example.MissingSdk", "test") {
            @Override
            protected IRentavikAdaptor createInstance(Context context, String viewId) {
                throw new AssertionError("created without its SDK");
            }
        };
        assertNull(factory.createAdaptor(context, "v"));
    }

    @Test
    public void utils() throws Exception {
        // The space and ü are percent-encoded as UTF-8, while ?, & and = are kept and the existing
        // %25 isn't encoded a second time.
        assertEquals("http://a.example/x%20y/%C3%BC?q=1&r=a%20b%25", Utils.encodeUrl("http://a.example/x y/\u00fc?q=1&r=a b%25"));
        assertNull(Utils.encodeUrl(null));
        // A leading space is tolerated; "12px" and null both fall back to the default of 5.
        assertEquals(12, Utils.getIntValue(" 12", 0));
        assertEquals(5, Utils.getIntValue("12px", 5));
        assertEquals(5, Utils.getIntValue(null, 5));
        try {
            Utils.checkNotNull(null, "no value");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("no value", e.getMessage());
        }
        Map map = Utils.fromJson("{\"a\":{\"b\":[1,\"c\"]},\"d\":true}");
        // Numbers come back as doubles, so 1 prints as 1.0, and nested objects become maps.
        assertEquals("{b=[1.0, c]}", map.get("a").toString());
        assertEquals(Boolean.TRUE, map.get("d"));
        // Writing the parsed map to an ObjectOutputStream throws unless the map and the values
        // nested in it are serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(map);
    }
}
