package com.rentavik.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prirevik.stubs.HttpStandIn;
import com.rentavik.lib.persistance.ObjectSaveLoadHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * initService fetches the configuration from the configuration server, saves it and hands it to
 * each registered recipient; the saved one serves when the server can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigurationServiceTest {
    private static final String HOST = "com.rentavik.lib.constants.UriConstants.HOST";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Remembers the configuration it is given. */
    static class Recipient implements IServerConfigurable {
        final CountDownLatch configured = new CountDownLatch(1);
        Map config;

        @Override
        public void configure(Map config) {
            this.config = new HashMap(config);
            configured.countDown();
        }

        @Override
        public boolean isConstantRecepient() {
            return false;
        }

        Map await() throws InterruptedException {
            assertTrue(configured.await(10, TimeUnit.SECONDS));
            return config;
        }
    }

    @After
    public void shutDown() throws InterruptedException {
        ServerConfigurationService.shutdown();
        for (int i = 0; i < 100 && ServerConfigurationService.sConfigurator != null; i++) {
            Thread.sleep(50);
        }
        ServerConfigurationService.CONFIGURATION_DATA.clear();
        System.clearProperty(HOST);
    }

    @Test
    public void fetchesSavesAndHandsOnConfiguration() throws Exception {
        Files.write(new File(folder.getRoot(), "config").toPath(), "{\"refresh\":\"30\",\"networks\":[\"medialets\"]}".getBytes());
        HttpStandIn server = new HttpStandIn(folder.getRoot());
        System.setProperty(HOST, server.url().substring("http://".length()));
        Recipient recipient = new Recipient();
        ServerConfigurationService.addRecipient(recipient);
        ServerConfigurationService.initService(context, "pub1");

        Map config = recipient.await();
        server.stop();
        assertEquals("30", config.get("refresh"));
        assertEquals("[medialets]", String.valueOf(config.get("networks")));
        assertTrue(server.requests().get(0).uri, server.requests().get(0).uri.startsWith("/config?pub=pub1&deviceId="));
        assertEquals(config, new ObjectSaveLoadHandler(context, "server_cfg_pub1").load());
    }

    @Test
    public void usesSavedConfigurationWhenServerIsUnreachable() throws Exception {
        HashMap saved = new HashMap();
        saved.put("refresh", "60");
        new ObjectSaveLoadHandler(context, "server_cfg_pub2").save(saved);
        HttpStandIn server = new HttpStandIn(folder.getRoot());
        server.stop();
        System.setProperty(HOST, server.url().substring("http://".length()));
        Recipient recipient = new Recipient();
        ServerConfigurationService.initService(context, "pub2");
        ServerConfigurationService.addRecipient(recipient);

        assertEquals(saved, recipient.await());
    }
}
