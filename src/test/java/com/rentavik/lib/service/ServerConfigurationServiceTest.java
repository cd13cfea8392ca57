/*
 * Runs ServerConfigurationService against an HttpStandIn or a test configuration and waits for
 * recipients on a CountDownLatch, since the configuration arrives on another thread. The service
 * keeps its state in statics: the configurator, CONFIGURATION_DATA and the test configuration,
 * along with the HOST property. The After method therefore shuts the service down, waits for
 * sConfigurator to clear and resets each of these before the next test starts.
 */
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
        CountDownLatch configured = new CountDownLatch(1);
        Map config;

        @Override
        public void configure(Map config) {
            // A copy is kept, so later changes to the map the service passed in don't alter what
            // the test compares.
            this.config = new HashMap(config);
            configured.countDown();
        }

        @Override
        public boolean isConstantRecepient() {
            return false;
        }

        /**
         * Waits at most 10 seconds; a recipient that is never configured fails the assertion
         * instead of hanging.
         */
        Map await() throws InterruptedException {
            assertTrue(configured.await(10, TimeUnit.SECONDS));
            return config;
        }
    }

    @After
    public void shutDown() throws InterruptedException {
        ServerConfigurationService.shutdown();
        // Polls up to 100 times at 50 ms, 5 seconds in all, for sConfigurator to turn null, so the
        // next test doesn't begin with the previous configurator still set.
        for (int i = 0; i < 100 && ServerConfigurationService.sConfigurator != null; i++) {
            Thread.sleep(50);
        }
        ServerConfigurationService.CONFIGURATION_DATA.clear();
        ServerConfigurationService.enableTestConfiguration(null);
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
        // refresh stays the string "30", and networks comes back as a list that prints as
        // [medialets].
        assertEquals("30", config.get("refresh"));
        assertEquals("[medialets]", String.valueOf(config.get("networks")));
        assertTrue(server.requests().get(0).uri, server.requests().get(0).uri.startsWith("/config?pub=pub1&deviceId="));
        // The copy saved under "server_cfg_" plus the publisher id equals what the recipient
        // received.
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
        // The recipient is added only after initService and still receives the saved
        // configuration.
        ServerConfigurationService.initService(context, "pub2");
        ServerConfigurationService.addRecipient(recipient);

        assertEquals(saved, recipient.await());
    }

    @Test
    public void constantRecipientIsConfiguredAgainAfterShutdown() throws Exception {
        // The test configuration supplies the JSON with no server, so HOST isn't set here.
        ServerConfigurationService.enableTestConfiguration("{\"refresh\":\"30\"}");
        Recipient constant = new Recipient() {
            @Override
            public boolean isConstantRecepient() {
                return true;
            }
        };
        ServerConfigurationService.addRecipient(constant);
        ServerConfigurationService.initService(context, "pub3");
        constant.await();
        // shutDown clears the test configuration, so a new one is given before the restart. The
        // latch is replaced because the first one is already at zero. The constant recipient isn't
        // added again, yet it is configured again with "45".
        shutDown();
        constant.configured = new CountDownLatch(1);
        ServerConfigurationService.enableTestConfiguration("{\"refresh\":\"45\"}");
        ServerConfigurationService.initService(context, "pub3");

        assertEquals("45", constant.await().get("refresh"));
    }

    @Test
    public void shutdownCalledAgainWhileItRunsThrowsNothing() throws Exception {
        Files.write(new File(folder.getRoot(), "config").toPath(), "{\"refresh\":\"30\"}".getBytes());
        HttpStandIn server = new HttpStandIn(folder.getRoot());
        System.setProperty(HOST, server.url().substring("http://".length()));
        // A 30-second deadline, in nanoseconds, for the whole test; if shutdown never clears
        // sConfigurator, the inner loop ends there and the assertion fails.
        long end = System.nanoTime() + 30_000_000_000L;
        for (int round = 0; round < 20; round++) {
            ServerConfigurationService.initService(context, "pub4");
            while (ServerConfigurationService.sConfigurator != null && System.nanoTime() < end) {
                // shutdown is called over and over while the configurator may still be starting;
                // an exception from any of these calls fails the test.
                ServerConfigurationService.shutdown();
            }
            assertEquals(null, ServerConfigurationService.sConfigurator);
        }
        server.stop();
    }
}
