/*
 * Drives the leaderboard against a GameServerStandIn. Another device's Run is sent and awaited
 * first, so the server already holds a score when the game loads. The test then reads the compete
 * screen's list and clicks its row. A second GameHost is then built with the server property
 * pointing at an unreachable address. The game learns the server address only from the GAME_SERVER
 * system property, so the property must be set before each GameHost is built.
 */
package com.prirevik.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirevik.flyer.network.messages.FacebookInfo;
import com.prirevik.flyer.network.messages.Round;
import com.prirevik.flyer.network.messages.Run;
import com.prirevik.stubs.GameServerStandIn;

import java.io.File;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The leaderboard lists the server's high scores and keeps them for the next start; a tap on
 * another player's row challenges them. Without the server, the kept list is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowGLES20.class, ShadowLegacyContextImpl.class, ShadowLoopingMediaPlayer.class }, qualifiers = "w800dp-h480dp-land")
public class LeaderboardTest {

	private GameServerStandIn server;

	@After
	public void stop() {
		// ROUND is static and the row click sets it to FIRST, so it is put back to NONE for
		// whatever runs next.
		GameActivity.ROUND = Round.NONE;
		server.stop();
		System.clearProperty(GameActivity.GAME_SERVER);
	}

	private static ListView list(GameHost host) {
		// The list lives in the compete screen's leaderboard view, not the activity layout; the
		// same lookup serves the offline host.
		return (ListView) host.activity.compete.getLeaderboardView().findViewById(R.id.leaderboardContent);
	}

	private static void assertRow(ListView list, String name, String score) {
		assertEquals(1, list.getAdapter().getCount());
		// A null convertView makes the adapter build a new row, so the check reads what it binds
		// rather than a recycled view.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(score, ((TextView) row.findViewById(R.id.highscore)).getText().toString());
	}

	@Test
	public void highScoresListedKeptAndChallenged() throws Exception {
		server = new GameServerStandIn();
		System.setProperty(GameActivity.GAME_SERVER, server.getAddress());
		FacebookInfo bob = new FacebookInfo();
		bob.deviceID = "bob-device";
		bob.facebookID = "200";
		bob.name = "Bob Flyer";
		Run bobsRun = new Run();
		bobsRun.deviceID = "bob-device";
		bobsRun.score = 900;
		bobsRun.endTime = new Date();
		// Sent before the game starts and awaited on the server, so Bob's 900 is stored before the
		// leaderboard is requested.
		GameHost.sendAsOtherDevice(server.getAddress(), bob, bobsRun);
		server.await(Run.class, 10000);

		GameHost host = new GameHost().loaded();
		host.activity.flipRight(null);
		host.activity.findViewById(R.id.leaderboardButton).performClick();
		assertTrue(host.activity.compete.isLeaderboardShowing());
		ListView list = list(host);
		// The adapter is set only once the server answers, so frames are stepped until it appears,
		// with 2000 as the limit.
		host.framesUntil(() -> list.getAdapter() != null, 2000);
		assertRow(list, "Bob Flyer", "900");
		assertTrue(new File(host.activity.getFilesDir(), "leaderboardCache").exists());

		shadowOf(list).performItemClick(0);
		assertFalse(host.activity.compete.isLeaderboardShowing());
		assertEquals("200", GameActivity.CHALLENGER.facebookID);
		assertEquals(Round.FIRST, GameActivity.ROUND);
		assertTrue(host.activity.compete.getTrialDialog().isShowing());

		// The next start can't reach the server: the kept list shows, and a failed request leaves it.
		System.setProperty(GameActivity.GAME_SERVER, GameHost.unreachableServer());
		GameHost offline = new GameHost();
		// Checked before any click: the kept list is already shown at start, before a refresh
		// fails.
		assertRow(list(offline), "Bob Flyer", "900");
		offline.activity.findViewById(R.id.leaderboardButton).performClick();
		offline.frames(50);
		assertTrue(offline.activity.compete.isLeaderboardShowing());
		assertRow(list(offline), "Bob Flyer", "900");
	}
}
