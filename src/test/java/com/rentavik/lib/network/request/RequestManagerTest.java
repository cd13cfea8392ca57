package com.rentavik.lib.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.prirevik.stubs.HttpStandIn;
import com.rentavik.lib.network.beans.ResponseBean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Ad requests: the last saved response while allowed, else the ad server's JSON mapped onto
 * ResponseBean; aborted requests call nobody back. Install and event tracking reach the server
 * once.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    /**
     * One ad item, 320 by 48, with expiresAfter 600 and two cbia paths; the expected ResponseBean
     * strings below are built from these values.
     */
    static final String AD_JSON = "{\"Id\":\"r1\",\"type\":\"banner\",\"cookie\":[{}],\"data\":[{\"name\":\"ad one\","
            + "\"adType\":{\"width\":320,\"height\":48},\"expiresAfter\":600,\"cbia\":[\"/t/1\",\"/t/2\"]}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * overrideExecutor routes every AsyncTask here, and nothing runs until runTasks takes it.
     */
    private final List<Runnable> tasks = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();
    private HttpStandIn server;

    /** Writes down each callback with what it was given. */
    private final IRequestCallback callback = new IRequestCallback() {
        public void onNoConnection() {
            heard.add("noConnection");
        }

        public void onSuccessInBackground(Object result) {
            heard.add("successInBackground " + result);
        }

        public void onFailInBackground(Object result) {
            heard.add("failInBackground " + result);
        }

        public void onSuccessUi(Object result) {
            heard.add("successUi " + result);
        }
    };

    @Before
    public void startServer() throws Exception {
        Files.write(new File(folder.getRoot(), "ads").toPath(), AD_JSON.getBytes());
        server = new HttpStandIn(folder.getRoot());
        System.setProperty("com.rentavik.lib.constants.UriConstants.HOST", server.url().substring("http://".length()));
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        RequestManager.initRquestManager(context);
    }

    @After
    public void stopServer() {
        RequestManager.shutdown(context);
        server.stop();
        System.clearProperty("com.rentavik.lib.constants.UriConstants.HOST");
    }

    /** Runs the queued background work and the main thread's until both are done. */
    private void runTasks() {
        // After each background task the main looper is idled, so its main-thread follow-up and
        // any tasks that follow-up queues are also run; the loop ends only when none is left.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private RequestDataObject adRequest() {
        // An ad request for the path /ads, answered as a ResponseBean for view1, reporting to the
        // recording callback.
        return new RequestDataObject(null, "/ads", ResponseBean.class, "view1", callback, null);
    }

    @Test
    public void mapsTheServersAnswerOntoResponseBean() {
        new RequestManager(context, "pub").makeAdRequest(adRequest());
        runTasks();

        assertEquals("[GET /ads]", server.requests().toString());
        // Two callbacks with the same result, first in the background and then on the UI thread,
        // so swapping the prefix makes the two strings equal.
        assertEquals(2, heard.size());
        assertEquals(heard.get(0).replace("successInBackground", "successUi"), heard.get(1));
        assertTrue(heard.get(1), heard.get(1).startsWith("successUi ResponseBean [Id=r1, color=null, cookie=[CookieHolder []], "
                + "data=[ResponseData [adPool=null, adType=[extendedProperty=null, height=48, width=320]"));
        assertTrue(heard.get(1), heard.get(1).contains("cbia=[/t/1, /t/2]") && heard.get(1).contains("expiresAfter=600"));
    }

    @Test
    public void returnsTheSavedResponseOnceThenAsksTheServer() {
        RequestManager manager = new RequestManager(context, "pub");
        ResponseBean saved = new com.google.gson.Gson().fromJson(AD_JSON, ResponseBean.class);
        // With a response saved, the first request is answered from the saver.
        manager.getResponseSaver().saveResponse(saved);

        final List<Object> results = new ArrayList<>();
        manager.makeAdRequest(new RequestDataObject(null, "/ads", ResponseBean.class, "view1", new IRequestCallback() {
            public void onNoConnection() {
            }

            public void onSuccessInBackground(Object result) {
            }

            public void onFailInBackground(Object result) {
            }

            public void onSuccessUi(Object result) {
                results.add(result);
            }
        }, null));
        runTasks();
        assertEquals(0, server.requests().size());
        assertEquals(saved, results.get(0));
        assertTrue(((ResponseBean) results.get(0)).isIsLoadedFromCache());

        manager.makeAdRequest(adRequest());
        runTasks();
        assertEquals(1, server.requests().size());
    }

    @Test
    public void abortedRequestsCallNobodyBack() {
        new RequestManager(context, "pub").makeAdRequest(adRequest()).abortRequest();
        runTasks();
        assertEquals(0, server.requests().size());
        assertEquals("[]", heard.toString());
    }

    @Test
    public void requestsFallBackOnTheDownloadedServerList() throws Exception {
        HttpStandIn listed = new HttpStandIn(folder.getRoot());
        Files.write(new File(folder.getRoot(), "servers").toPath(),
                ("[\"" + listed.url().substring("http://".length()) + "\"]").getBytes());
        RequestManager.makeIpListRequest(new RequestDataObject(null, "/servers", String[].class, null, null, null));
        runTasks();
        server.stop();
        try {
            RequestManager.makeAdRequest(adRequest(), true);
            runTasks();
            assertEquals("[GET /ads]", listed.requests().toString());
            // Index 1 is the UI success that follows the background one.
            assertTrue(heard.toString(), heard.get(1).startsWith("successUi ResponseBean [Id=r1"));
        } finally {
            listed.stop();
            // UriConstants is a singleton, so its list is emptied here; otherwise it would carry
            // into later tests.
            com.rentavik.lib.constants.UriConstants.getInstance().setServerList(new String[0]);
        }
    }

    @Test
    public void withoutConnectionOnlyOnNoConnectionIsHeard() {
        // With no active network, makeAdRequest returns null at once and only onNoConnection is
        // called, with no task to run.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertSame(null, RequestManager.makeAdRequest(adRequest(), true));
        assertEquals("[noConnection]", heard.toString());
    }

    @Test
    public void installAndEventTrackingReachTheServerOnce() throws Exception {
        new File(folder.getRoot(), "track").mkdir();
        Files.write(new File(folder.getRoot(), "track/install").toPath(), "{}".getBytes());
        RequestManager.makeDownloadTrackRequest(context, "pub", "app.one", callback);
        runTasks();
        RequestManager.makeDownloadTrackRequest(context, "pub", "app.one", callback);
        RequestManager.makeTrackEventRequest("/event?id=7", "shown");
        runTasks();

        assertEquals(2, server.requests().size());
        // Only the prefix is compared because the deviceId part varies from device to device.
        assertTrue(server.requests().get(0).uri, server.requests().get(0).uri.startsWith("/track/install?pub=pub&appId=app.one&deviceId="));
        // Event tracking is a POST, with the event name as its body.
        assertEquals("POST /event?id=7 shown", server.requests().get(1) + " " + server.requests().get(1).body);
        assertFalse(heard.toString(), heard.toString().contains("fail"));
    }
}
