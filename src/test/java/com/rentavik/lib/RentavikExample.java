package com.rentavik.lib;

import static com.rentavik.lib.component.AdaptorsTest.params;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prirevik.stubs.HttpStandIn;
import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.AdaptorsTest;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.networkcomponent.ivdopia.IvdopiaAdaptorFactory;
import com.rentavik.lib.component.networkcomponent.medialets.MedialetsAdaptorFactory;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.service.IServerConfigurable;
import com.rentavik.lib.service.ServerConfigurationService;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A host app's part, run with {@code mvn -q test -Dtest=RentavikExample}: it points the library
 * at the loopback stand-in (configuration server, and elmelia's ad server), starts it, loads one
 * banner through each adaptor and prints what the listener hears. Robolectric is the device: it
 * binds the Medialets service, attaches the banners and finishes their web page.
 */
@RunWith(RobolectricTestRunner.class)
public class RentavikExample {
    @Test
    public void loadOneAdThroughEachAdaptor() throws Exception {
        File folder = Files.createTempDirectory("rentavik-example").toFile();
        HttpStandIn server = new HttpStandIn(folder);
        Files.writeString(new File(folder, "config").toPath(), "{\"networks\":[\"ivdopia\",\"medialets\"]}");
        Files.writeString(new File(folder, "playlist.plist").toPath(), String.format(AdaptorsTest.PLAYLIST, server.url()));
        Files.writeString(new File(folder, "ad.html").toPath(), "<html><body>Fly more</body></html>");
        System.setProperty("com.rentavik.lib.constants.UriConstants.HOST", server.url().substring("http://".length()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        RequestManager.initRquestManager(activity);
        IServerConfigurable recipient = new IServerConfigurable() {
            public void configure(Map config) {
                System.out.println("configuration: " + config);
            }

            // Returning false makes this a recipient for one configuration, unlike a constant
            // recipient, which the service configures again after a restart.
            public boolean isConstantRecepient() {
                return false;
            }
        };
        ServerConfigurationService.addRecipient(recipient);
        ServerConfigurationService.initService(activity, "PUB_ID");
        IRentavikAdaptorListener listener = new IRentavikAdaptorListener() {
            public void didLoad(String network, boolean isInterstitial) {
                System.out.println("listener heard: didLoad " + network + (isInterstitial ? " interstitial" : " banner"));
            }

            public void failedToLoad(String network, boolean isInterstitial, String message) {
                System.out.println("listener heard: failedToLoad " + network + " '" + message + "'");
            }

            public void didClick(String network) {
                System.out.println("listener heard: didClick " + network);
            }
        };
        // The layout becomes the activity's content, so the banners added to it are attached, as
        // finishPage expects.
        LinearLayout slots = new LinearLayout(activity);
        activity.setContentView(slots);

        // ivdopia: elmelia is started early, so that its playlist is there for the first ad.
        AdaptorsTest.startElmelia(activity, server, "EXAMPLE_KEY");
        AbstractAdaptor ivdopia = (AbstractAdaptor) new IvdopiaAdaptorFactory().createAdaptor(activity, "top");
        ivdopia.init(params("appKey", "EXAMPLE_KEY", "adType", "banner", "bannerSize", "320X48", "bannerLocation", "top"), listener, null);
        // The view returned nests the elmelia banner view as its first child's first child, which
        // awaitIvdopiaBanner inspects.
        ViewGroup ivdopiaAd = (ViewGroup) ivdopia.getNewAd();
        AdaptorsTest.awaitIvdopiaBanner(ivdopiaAd);
        slots.addView(ivdopiaAd);
        // Finishing the page only after the banner is attached is what makes the adaptor report
        // didLoad, as the adaptor test asserts right after finishPage.
        AdaptorsTest.finishPage(ivdopiaAd);

        // medialets: its service is bound asynchronously, so the first init asks to try later.
        AdaptorsTest.bindMedialetsService(activity);
        AbstractAdaptor medialets = (AbstractAdaptor) new MedialetsAdaptorFactory().createAdaptor(activity, "bottom");
        Map medialetsParams = params("appId", "EXAMPLE_APP", "slotName", "bottom banner", "width", "320", "heigth", "50");
        // The first call prints false because the service connection has not been delivered yet;
        // the idle below delivers it and the second call prints true.
        System.out.println("medialets ready: " + medialets.init(medialetsParams, listener, null));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("medialets ready: " + medialets.init(medialetsParams, listener, null));
        slots.addView(medialets.getNewAd());
        // This idle lets the medialets adaptor hand its load result to the listener before
        // teardown.
        shadowOf(Looper.getMainLooper()).idle();

        // The adaptors are destroyed before the services and the request manager they used are
        // shut down.
        ivdopia.destroy();
        medialets.destroy();
        ServerConfigurationService.shutdown();
        RequestManager.shutdown(activity);
        System.out.println("the stand-in got: " + server.requests());
        server.stop();
    }
}
