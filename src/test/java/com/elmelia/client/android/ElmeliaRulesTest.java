/*
 * Checks, with fixed inputs and exact expected strings, the rules the library's network jobs
 * depend on: how a URL's query gets its signature, how tracker URL placeholders are filled in two
 * passes, and how the playlist parser publishes or drops what it reads. Each test calls the
 * library's static methods directly, with no server. The playlist tests clear
 * PropertyList.mPlistHashMap first, because the parsed settings live in a static that other tests
 * may already have filled.
 */
package com.elmelia.client.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: URL signing, placeholders in tracker URLs, the playlist parser. */
@RunWith(RobolectricTestRunner.class)
public class ElmeliaRulesTest {

    @Test
    public void signingPutsTheSaltedMd5OfTheQueryUpToTheSignatureInItsPlace() {
        // md5("a=1&b=2test string to check logging")
        String signed = "http://ads.example/p?a=1&b=2&t=4da9e9be46d20a79f6bc48ce4af18687";
        // Both signing entry points must agree. The signature covers the query text up to "&t="
        // and takes the place of the [vdo_sign] placeholder.
        assertEquals(signed, VDOCommons.signUrl("http://ads.example/p?a=1&b=2&t=[vdo_sign]"));
        assertEquals(signed, Elmelia.signUrl("http://ads.example/p?a=1&b=2&t=[vdo_sign]"));
        // with no "&t=" after the query there is nothing to sign
        assertEquals("http://ads.example/p?t=", Elmelia.signUrl("http://ads.example/p?t=[vdo_sign]"));
    }

    @Test
    public void trackerPlaceholdersAreFilledFromTheAdTypeTrackerTypeAndDuration() {
        // The first pass fills what is known when a tracker is set up: version, ad type, key,
        // measure and ci. du, ts and t stay as placeholders until the tracker is sent.
        Map<String, String> map = Elmelia.createInitReplaceMap("na", "na", Elmelia.AdType.banner, "apiKey");
        Elmelia.updateReplaceMap(map, Elmelia.TrackerType.apl);
        String template = Elmelia.replaceVars("http://t.example/trk?v=[vdo_ver]&at=[vdo_at]&ak=[vdo_ak]&m=[vdo_measure]"
                + "&ci=[vdo_ci]&du=[vdo_du]&ts=[vdo_ts]&t=[vdo_sign]", map);
        assertEquals("http://t.example/trk?v=2_8_A&at=banner&ak=apiKey&m=apl&ci=na&du=[vdo_du]&ts=[vdo_ts]&t=[vdo_sign]",
                template);

        // The final pass fills the duration and a numeric timestamp. A duration of -1 becomes "na"
        // and 30 stays 30. The signature placeholder is still left for signing.
        assertTrue(Elmelia.replaceVars(template, Elmelia.createFinalReplaceMap(-1)).matches(".*&du=na&ts=\\d+&t=\\[vdo_sign\\]"));
        assertTrue(Elmelia.replaceVars(template, Elmelia.createFinalReplaceMap(30)).contains("&du=30&"));
    }

    @Test
    public void aCompletePlaylistIsPublishedAndOneCutShortClearsTheSettings() {
        // The parser writes into this static, so the test clears it before parsing.
        PropertyList.mPlistHashMap = null;
        PropertyList.initialize(new ByteArrayInputStream(("<plist><dict><key>title</key><string>Ads</string>"
                + "<key>chsettings</key><dict><key>skipas</key><integer>4</integer>"
                + "<key>hosts</key><array><string>a</string><string>b</string></array></dict>"
                + "<key>list</key><array><dict><key>x</key><string>1</string></dict></array>"
                + "<key>after</key><string>kept</string></dict></plist>").getBytes()));

        // Values keep their plist types: an integer becomes an Integer, an array a List and a
        // nested dict a HashMap. Dotted keys such as "chsettings.skipas" reach into nested dicts.
        assertTrue(VDO.boLoaded.get());
        assertEquals("Ads", PropertyList.getConfiguration("title"));
        assertEquals(4, PropertyList.getConfigurationObject("chsettings.skipas"));
        assertEquals(List.of("a", "b"), PropertyList.getHashConfiguration("chsettings").get("hosts"));
        assertEquals(List.of(new HashMap<>(Map.of("x", "1"))), PropertyList.getConfigurationObject("list"));
        assertEquals("kept", PropertyList.getConfiguration("after"));

        // The document stops before its closing tags. The parser then drops the settings and marks
        // the playlist as not loaded, instead of publishing a partly read map.
        PropertyList.initialize(new ByteArrayInputStream("<plist><dict><key>title</key><string>Ads</string></dict>".getBytes()));
        assertFalse(VDO.boLoaded.get());
        assertNull(PropertyList.mPlistHashMap);
    }

    @Test
    public void nestedDictsArraysAndChannelSettingsThatAreMissingOrNotNumbersAreRead() {
        PropertyList.mPlistHashMap = null;
        // The chsettings dict has no cache host lists, and both timeout keys hold strings that are
        // not numbers, so the getters below must fall back.
        PropertyList.initialize(new ByteArrayInputStream(("<plist><dict><key>chsettings</key><dict>"
                + "<key>size</key><dict><key>w</key><integer>320</integer></dict>"
                + "<key>hosts</key><array><string>a</string><string>b</string></array>"
                + "<key>preapptimeout</key><string>soon</string><key>vdoAdTO</key><string>later</string>"
                + "</dict></dict></plist>").getBytes()));

        assertEquals(Map.of("w", 320), PropertyList.getHashConfiguration("chsettings.size"));
        assertArrayEquals(new String[] {"a", "b"}, PropertyList.getArrayConfiguration("chsettings.hosts"));
        // no cache lists are given, and the timeout falls back to its default
        assertNull(VDOCommons.returnCacheIncludeHost());
        assertNull(VDOCommons.returnCacheExcludeHost());
        assertNull(VDOCommons.returnCacheIncludeNonHost());
        assertNull(VDOCommons.returnCacheExcludeNonHost());
        assertEquals(VDOCommons.VDO_PREAPP_TIMEOUT, VDOCommons.returnPreAppTimeOut());
        assertEquals(VDOCommons.VDO_MINIMUM_AD_TIMEOUT, VDOCommons.returnMinAdFetchTO(), 0);
    }
}
