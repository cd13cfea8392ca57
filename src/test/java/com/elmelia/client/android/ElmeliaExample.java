package com.elmelia.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.prirevik.stubs.HttpStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A host app's part, run with {@code mvn -q test -Dtest=ElmeliaExample}: it initialises the
 * library against the loopback stand-in ad server, shows one interstitial and one banner, and
 * prints what the listener hears. Robolectric is the device: it opens the screen that the library
 * starts, and attaches the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class ElmeliaExample {
    @Test
    public void showAnInterstitialAndABanner() throws Exception {
        // The ad server: the stand-in serves a playlist and an ad from its folder.
        File folder = Files.createTempDirectory("elmelia-example").toFile();
        HttpStandIn server = new HttpStandIn(folder);
        Files.writeString(new File(folder, "playlist.plist").toPath(), String.format(VDOTest.PLAYLIST, server.url()));
        Files.writeString(new File(folder, "ad.html").toPath(), VDOTest.AD);
        System.setProperty("com.elmelia.client.android.VDOCommons.VDOADS_API_URI", server.url() + "/playlist.plist?ak=[vdo_ak]&t=[vdo_sign]");
        System.setProperty("com.elmelia.client.android.VDOCommons.AD_FETCH_URI", server.url() + "/ad.html?output=xhtml");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Printing inside add shows each callback in the order it is heard.
        VDO.setListener(VDOTest.recorder(new CopyOnWriteArrayList<String>() {
            @Override
            public boolean add(String callback) {
                System.out.println("listener heard: " + callback);
                return super.add(callback);
            }
        }));
        VDO.initialize("EXAMPLE_KEY", activity);
        // A host asks for its first ad a while after start; here, once the playlist has loaded.
        VDOTest.await(VDO.boLoaded::get);

        // 5.0 is the timeout; VDOTest shows that 1.0 is refused as incorrect.
        VDO.requestInApp(activity).loadAndDisplayAd(null, 5.0);
        Intent[] started = new Intent[1];
        // The library only asks for its ad screen; Robolectric records the intent, and the example
        // builds the activity from it.
        VDOTest.await(() -> (started[0] = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<VDOWebActivity> screen = Robolectric.buildActivity(VDOWebActivity.class, started[0]).setup();
        // Runs two seconds of looper time so that the screen loads the fetched page.
        VDOTest.idleFor(2000);
        WebView web = VDOTest.find(screen.get().getWindow().getDecorView(), WebView.class, null);
        System.out.println("interstitial shows: " + shadowOf(web).getLastLoadData().data.trim());
        VDO.closeAd();
        // Robolectric moves the screen through its lifecycle only when told, so the example ends
        // it by hand.
        screen.pause().stop().destroy();

        VDOBannerView banner = new VDOBannerView(activity, VDO.STANDARD_BANNER, 0);
        // Nothing tells the host when the banner's ad is ready; the example waits for it.
        VDOTest.await(() -> VDOTest.bannerReady(banner));
        activity.setContentView(banner);
        web = VDOTest.find(banner, WebView.class, null);
        System.out.println("banner shows: " + shadowOf(web).getLastLoadData().data.trim());
        // The device's web engine finishes the page.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);

        System.out.println("the ad server got: " + server.requests());
        server.stop();
    }
}
