package com.prirevik.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirevik.flyer.network.messages.ErrorReport;
import com.prirevik.flyer.network.messages.ErrorReports;
import com.prirevik.flyer.network.messages.PageView;
import com.prirevik.flyer.network.messages.PageViews;
import com.prirevik.flyer.network.messages.Runs;
import com.prirevik.flyer.network.messages.Session;
import com.prirevik.flyer.network.messages.Sessions;
import com.prirevik.stubs.GameServerStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each page change is sent as a PageView. What can't be sent (the server is out of reach, or a run
 * is going on) waits in the message buffer and goes with the next message that gets through,
 * grouped by kind; the crash reports that ACRA makes of failed requests reach the server that way.
 * Leaving the app sends the session, under the server's session ID.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowGLES20.class, ShadowLegacyContextImpl.class, ShadowLoopingMediaPlayer.class }, qualifiers = "w800dp-h480dp-land")
public class AnalyticsTest {

	// The file unsent messages wait in; the test reads it directly.
	private final File buffer = new File(RuntimeEnvironment.getApplication().getFilesDir(), "messageBuffer");

	private boolean buffered(String messageName) {
		return occurrences(messageName) > 0;
	}

	private int occurrences(String messageName) {
		try {
			// ISO-8859-1 maps each byte to one char, so any content can be searched; the -1 keeps
			// a trailing empty part, so "xRun1" still counts one.
			return buffer.exists() ? new String(Files.readAllBytes(buffer.toPath()), StandardCharsets.ISO_8859_1)
					.split(messageName, -1).length - 1 : 0;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private static List<String> pages(PageViews views) {
		List<String> pages = new ArrayList<>();
		for (Object view : views.pageViews) {
			pages.add(((PageView) view).page);
		}
		return pages;
	}

	@Test
	public void unsentMessagesAndCrashReportsGoGroupedWithTheNextSend() throws Exception {
		GameServerStandIn server = new GameServerStandIn();
		RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit().putInt("High Score", 500)
				.putBoolean("Tutorial Completed", true).commit();
		// Every request of this first activity fails, so its messages stay in the buffer.
		System.setProperty(GameActivity.GAME_SERVER, GameHost.unreachableServer());
		GameHost offline = new GameHost().playing();
		offline.frames(10);
		offline.crash();
		// Read now, to be compared with the run the server gets later.
		String score = offline.activity.retryCurrentScore.getText().toString();
		// The start-up and awards requests to the server failed; ACRA reports both. Once both reports
		// wait in the buffer, this activity writes to it no more.
		offline.framesUntil(() -> buffered("Run1") && occurrences("ErrorReport1") == 2, 2000);
		offline.controller.pause().stop();
		// Leaving the app adds the session to the buffer, since the server still can't be reached.
		offline.framesUntil(() -> buffered("Session1"), 2000);

		System.setProperty(GameActivity.GAME_SERVER, server.getAddress());
		// A new activity with a reachable server sends what waits in the buffer, each kind as its
		// own message.
		GameHost online = new GameHost();
		Runs runs = server.await(Runs.class, 10000);
		assertEquals(score, String.valueOf(((com.prirevik.flyer.network.messages.Run) runs.runs.get(0)).score));
		List<String> pages = pages(server.await(PageViews.class, 10000));
		assertTrue(pages.toString(), pages.contains("SPLASH") && pages.contains("GAME") && pages.contains("RETRY_MENU"));
		ErrorReport report = (ErrorReport) server.await(ErrorReports.class, 10000).errorReports.get(0);
		assertEquals(offline.activity.deviceID, report.deviceID);
		assertTrue(String.valueOf(report.reportData.get("STACK_TRACE")).contains("GruntException"));
		Session left = (Session) server.await(Sessions.class, 10000).sessions.get(0);
		assertEquals(offline.activity.deviceID, left.deviceID);
		// The session's times are real: start after the epoch, and end not before start.
		assertTrue(!left.endTime.before(left.startTime) && left.startTime.getTime() > 0);

		// During a run page views wait, and go when the run is paused.
		online.playing();
		// During a run the page view is buffered, not sent.
		online.framesUntil(() -> buffered("PageView1"), 2000);
		online.activity.findViewById(R.id.pauseButton).performClick();
		// The second PageViews is the one held during the run, sent on pause.
		online.framesUntil(() -> server.getReceived(PageViews.class).size() == 2, 2000);
		assertEquals("GAME", pages(server.getReceived(PageViews.class).get(1)).get(0));
		// Once all is sent, the buffer file is gone.
		assertTrue(!buffer.exists());
		online.controller.pause().stop();
		// The session goes under the ID the server gave, 1 for the first.
		assertEquals(Integer.valueOf(1), server.await(Session.class, 10000).sessionID);
		server.stop();
		System.clearProperty(GameActivity.GAME_SERVER);
	}
}
