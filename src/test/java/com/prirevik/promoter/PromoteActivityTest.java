package com.prirevik.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.prirevik.promoter.network.AssetDownloader;
import com.prirevik.promoter.network.DownloadRunner;
import com.prirevik.promoter.pref.PreferenceKey;
import com.prirevik.promoter.pref.PreferenceManager;
import com.prirevik.stubs.HttpStandIn;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The launcher as the app runs it, with the HTTP stand-in serving config, images and stats. */
@RunWith(RobolectricTestRunner.class)
public class PromoteActivityTest {
    /**
     * Prefix of the system properties the test sets and clears around each test.
     */
    private static final String SETTING = "com.prirevik.promoter.PromoteActivity.";

    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpStandIn server;

    @Before
    public void startServer() throws Exception {
        server = new HttpStandIn(served.getRoot());
        // The config URL ends in "/" and the stats URL in "?", so a file name or a query string is
        // appended directly.
        System.setProperty(SETTING + "CONFIG_URL", server.url() + "/");
        System.setProperty(SETTING + "STATS_URL", server.url() + "/XPromo.ashx?");
        // Serves the stats endpoint, so stats requests get an answer.
        write("XPromo.ashx", "ok");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(SETTING + "CONFIG_URL");
        System.clearProperty(SETTING + "STATS_URL");
    }

    @Test
    public void firstLaunchesGoStraightToTheGameAndFetchTheImagesForLater() throws Exception {
        serveConfig(line("a.png", "com.example.one", ".Main", "-"), line("b.png", "com.example.two", ".Main", "-"));

        // On the first launch the activity goes straight to the game and finishes, but it still
        // fetches both images into the download directory.
        PromoteActivity first = launch();
        assertStarted(gameActivity(), first);
        assertTrue(first.isFinishing());
        assertTrue(new File(AssetDownloader.getDownloadDirectory(), "a.png").isFile());
        assertTrue(new File(AssetDownloader.getDownloadDirectory(), "b.png").isFile());

        // The second launch also skips the promotion screen, so there is no grid.
        PromoteActivity second = launch();
        assertStarted(gameActivity(), second);
        assertTrue(second.isFinishing());
        assertNull(second.findViewById(R.id.gridView1));
    }

    @Test
    public void goesToTheGameWhenTheConfigCannotBeHad() throws Exception {
        // No config file is written, so the config request gets nothing usable; that request must
        // still have been the first one made.
        PromoteActivity activity = launch();
        assertEquals("/" + configFile(), server.requests().get(0).uri);
        assertStarted(gameActivity(), activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promotionStartsTheTappedAppOrItsStoreAndPlayAndBackStartTheGame() throws Exception {
        // Makes Robolectric refuse to start activities that nothing resolves, so the intents below
        // must match the registered components.
        shadowOf(app).checkActivities(true);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Registers an installed app with a launcher entry for the first promotion, and a store
        // activity that handles http VIEW intents for the second.
        ComponentName installed = new ComponentName("com.example.one", "com.example.one.Main");
        packages.addActivityIfNotPresent(installed);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(installed, main);
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Browse");
        packages.addActivityIfNotPresent(store);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        packages.addIntentFilterForActivity(store, view);

        PromoteActivity activity = promotionScreen(line("a.png", "com.example.one", ".Main", "-"),
                line("b.png", "com.example.two", ".Main", "http://store.example/app?from=<cur_game>"));
        GridView grid = (GridView) activity.findViewById(R.id.gridView1);
        // Runs pending main-thread work so the grid creates its children and loads their images.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getChildCount());
        // Width 8 matches the PNG that line() wrote, so the downloaded image is what is shown.
        assertEquals(8, ((BitmapDrawable) ((ImageView) grid.getChildAt(1)).getDrawable()).getBitmap().getWidth());
        grid.performItemClick(null, 0, 0);
        // Tapping position 0 starts the installed app, and stats record its package and position
        // "0".
        assertStarted(installed, activity);
        assertStats(activity, "com.example.one", "0");

        // The activity finishes after each choice, so every scenario uses a new launch.
        activity = launch();
        ((GridView) activity.findViewById(R.id.gridView1)).performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // <cur_game> was replaced by the game's package.
        assertEquals("http://store.example/app?from=com.prirevik.flyer", opened.getDataString());
        assertStats(activity, "com.example.two", "1");

        activity = launch();
        activity.findViewById(R.id.button1).performClick();
        // The play button records position -1, and the back press below records -2; both start the
        // game.
        assertStarted(gameActivity(), activity);
        assertStats(activity, "com.prirevik.flyer", "-1");

        activity = launch();
        activity.onBackPressed();
        assertStarted(gameActivity(), activity);
        assertStats(activity, "com.prirevik.flyer", "-2");
    }

    @Test
    public void dashFieldsAreLeftEmptyAndShortLinesSkipped() throws Exception {
        // The line of dashes leaves package, activity and store empty; the blank line and the
        // two-field "b.png" line are skipped, leaving a single item.
        PromoteActivity activity = promotionScreen(line("a.png", "-", "-", "-"), "", "b.png\t-");
        assertEquals(1, ((GridView) activity.findViewById(R.id.gridView1)).getAdapter().getCount());
        ((GridView) activity.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        // An item with no package or store starts nothing, and stats record an empty clickedGame.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertStats(activity, "", "0");
    }

    /** Serves the config, lets a first launch fetch the images, then launches the promotion screen. */
    private PromoteActivity promotionScreen(String... lines) throws Exception {
        serveConfig(lines);
        // Sets the stored boot count so the second launch shows the promotion screen.
        new PreferenceManager(app).setInteger(PreferenceKey.APP_BOOTS, 2);
        launch();
        // Drops whatever the first launch started, so later checks see only the promotion screen's
        // starts.
        shadowOf(app).clearNextStartedActivities();
        return launch();
    }

    private PromoteActivity launch() {
        // setup() drives the activity through create, start and resume.
        PromoteActivity activity = Robolectric.buildActivity(PromoteActivity.class).setup().get();
        DownloadRunner.runStarted();
        return activity;
    }

    private void assertStats(PromoteActivity activity, String clickedGame, String clickedPosition) {
        // Lets the stats request finish, then takes the server's last request as that request.
        DownloadRunner.runStarted();
        List<HttpStandIn.Request> requests = server.requests();
        // The recorded URI is relative, so the server URL is prefixed to let Uri parse its path
        // and query.
        Uri stats = Uri.parse(server.url() + requests.get(requests.size() - 1).uri);
        assertEquals("/XPromo.ashx", stats.getPath());
        assertEquals("com.prirevik.flyer", stats.getQueryParameter("game"));
        assertEquals("ANDROID", stats.getQueryParameter("platform"));
        assertEquals(new DeviceManager(app).getDeviceID(), stats.getQueryParameter("deviceID"));
        assertEquals(clickedGame, stats.getQueryParameter("clickedGame"));
        assertEquals(clickedPosition, stats.getQueryParameter("clickedPosition"));
        // The boot value reported must equal the count stored in preferences.
        assertEquals(String.valueOf(new PreferenceManager(app).getInteger(PreferenceKey.APP_BOOTS, 0)),
                stats.getQueryParameter("boot"));
        assertTrue(activity.isFinishing());
    }

    private static ComponentName gameActivity() {
        return new ComponentName("com.prirevik.flyer", "com.prirevik.flyer.GameActivity");
    }

    private static void assertStarted(ComponentName component, PromoteActivity activity) {
        // getNextStartedActivity consumes the recorded start, so each start can be checked only
        // once, in order.
        assertEquals(component, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    /**
     * Writes an 8×8 PNG for the image unless it is "-", and returns one config line: image URL,
     * package, activity, store URL and a "-" fifth column.
     */
    private String line(String image, String appPackage, String mainActivity, String storeURL) throws Exception {
        if (!image.equals("-")) {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", served.newFile(image));
        }
        return server.url() + "/" + image + "\t" + appPackage + "\t" + mainActivity + "\t" + storeURL + "\t-";
    }

    private void serveConfig(String... lines) throws Exception {
        // A header row comes first, and every line, the last included, ends in a newline.
        write(configFile(), "image\tpackage\tactivity\tstore\ttagline\n" + String.join("\n", lines) + "\n");
    }

    private static String configFile() throws Exception {
        // CONFIG_FILE is private and static, so it is read reflectively to follow whatever name
        // the activity uses.
        Field name = PromoteActivity.class.getDeclaredField("CONFIG_FILE");
        name.setAccessible(true);
        return (String) name.get(null);
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(served.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
