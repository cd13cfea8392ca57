package com.prirevik.promoter.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.prirevik.promoter.PromoteActivity.AssetDownloadReciever;
import com.prirevik.stubs.HttpStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AssetDownloader as the launcher starts it, fetching from the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AssetDownloaderTest {
    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpStandIn server;

    @Before
    public void startServer() throws Exception {
        server = new HttpStandIn(served.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void fetchesAFileIntoTheDownloadFolderBroadcastingProgress() throws Exception {
        // 50,000 random bytes, seeded with 1 so every run gets the same data.
        byte[] data = new byte[50000];
        new Random(1).nextBytes(data);
        Files.write(served.newFile("data.bin").toPath(), data);

        Intent last = download("data.bin");
        assertEquals(AssetDownloadReciever.ACTION_PROGRESS, last.getAction());
        // The final progress broadcast carries the site, the file name, 100 percent and the byte
        // count of the whole file.
        assertEquals(server.url() + "/", last.getStringExtra("site"));
        assertEquals("data.bin", last.getStringExtra("fileName"));
        assertEquals(100, last.getIntExtra("percent", 0));
        assertEquals(data.length, last.getIntExtra("bytesFileSize", 0));
        assertArrayEquals(data, Files.readAllBytes(new File(AssetDownloader.getDownloadDirectory(), "data.bin").toPath()));
    }

    @Test
    public void unpacksAZipIntoTheAssetFolder() throws Exception {
        // try-with-resources closes the zip, which writes its central directory so the file can be
        // read.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(served.newFile("pack.zip")))) {
            zip.putNextEntry(new ZipEntry("top.txt"));
            zip.write("top".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("images/inner.txt"));
            zip.write("inner".getBytes(StandardCharsets.UTF_8));
        }

        Intent last = download("pack.zip");
        assertEquals(AssetDownloadReciever.ACTION_PROGRESS, last.getAction());
        assertEquals(100, last.getIntExtra("percent", 0));
        assertEquals("top", read(new File(AssetDownloader.getAssetDirectory(), "top.txt")));
        // A nested entry must land in a matching subfolder under the asset directory.
        assertEquals("inner", read(new File(AssetDownloader.getAssetDirectory(), "images/inner.txt")));
    }

    @Test
    public void aFailedDownloadBroadcastsFailure() {
        // Nothing is served under this name, so the last broadcast must be a failure that names
        // the file.
        Intent last = download("missing.bin");
        assertEquals(AssetDownloadReciever.ACTION_FAILURE, last.getAction());
        assertEquals("missing.bin", last.getStringExtra("fileName"));
    }

    /** Starts the service as PromoteActivity does and returns the last broadcast it sent. */
    private Intent download(String fileName) {
        // DownloadRunner.run runs the service for this intent before returning, so the broadcasts
        // below are already recorded.
        DownloadRunner.run(new Intent(app, AssetDownloader.class)
                .putExtra("downloadSite", server.url() + "/")
                .putExtra("downloadFile", fileName)
                .putExtra("filesDir", app.getFilesDir().toString()));
        // Robolectric keeps every broadcast in order, and the last one is the download's final
        // state.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
