package com.prirevik.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.prirevik.flyer.network.messages.FacebookInfo;
import com.prirevik.flyer.network.messages.RoundCompleted;
import com.prirevik.flyer.network.messages.Round;
import com.prirevik.stubs.GameServerStandIn;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A score shared on Facebook signs the player in (FacebookInfo to the server, the feed dialog);
 * the compete page then lists the friends from the server, and a friend who has challenged the
 * player is answered in three rounds, each sent as RoundCompleted, ending in the completed dialog,
 * from which the challenge starts over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowGLES20.class, ShadowLegacyContextImpl.class, ShadowLoopingMediaPlayer.class }, qualifiers = "w800dp-h480dp-land")
public class CompeteTest {

	// Created inside the test but stopped in stop().
	private GameServerStandIn server;

	@After
	public void stop() {
		// Sign-in and round are static, so they would leak into the next test without this.
		Facebook.signOut();
		GameActivity.ROUND = Round.NONE;
		server.stop();
		System.clearProperty(GameActivity.GAME_SERVER);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void facebookShareThenFriendChallengedInThreeRounds() throws Exception {
		server = new GameServerStandIn();
		System.setProperty(GameActivity.GAME_SERVER, server.getAddress());
		// The tutorial is marked done so that a run starts straight into play.
		RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit().putInt("High Score", 500)
				.putBoolean("Tutorial Completed", true).commit();
		// Ann's profile is ID 100, and her single friend is Bob, ID 200.
		Facebook.signIn(new JSONObject("{id:'100', name:'Ann Flyer', first_name:'Ann', last_name:'Flyer', username:'ann',"
				+ " email:'ann@example.com', birthday:'01/02/1990', gender:'female'}"), new JSONArray("[{id:'200', name:'Bob Flyer'}]"));
		// Bob has played a challenge against Ann on his own device.
		FacebookInfo bob = new FacebookInfo();
		bob.deviceID = "bob-device";
		bob.facebookID = "200";
		bob.name = "Bob Flyer";
		RoundCompleted bobsRound = new RoundCompleted();
		bobsRound.deviceID = "bob-device";
		// Bob challenges ID 100, Ann, so his round shows on her "your turn" list with score 700.
		bobsRound.challengedFacebookID = "100";
		bobsRound.score = 700;
		bobsRound.round = Round.THIRD;
		GameHost.sendAsOtherDevice(server.getAddress(), bob, bobsRound);
		// Waits until the server holds Bob's round before Ann's app starts and asks for its
		// friends.
		server.await(RoundCompleted.class, 10000);

		GameHost host = new GameHost().playing();
		host.frames(10);
		host.crash();
		String score = host.activity.retryCurrentScore.getText().toString();
		host.activity.dialogs.getRetryDialog().findViewById(R.id.facebook).performClick();
		assertEquals("feed", Facebook.getLastDialog());
		assertTrue(Facebook.getLastDialogParameters().getString("description").contains("I just scored " + score));
		// Two FacebookInfo messages: Bob's, sent first, and then Ann's, which is why index 1 is
		// hers.
		host.framesUntil(() -> server.getReceived(FacebookInfo.class).size() == 2, 2000);
		FacebookInfo ann = server.getReceived(FacebookInfo.class).get(1);
		assertEquals(host.activity.deviceID, ann.deviceID);
		assertEquals("100", ann.facebookID);
		assertEquals("ann@example.com", ann.email);
		assertEquals("Ann Flyer", GameActivity.NAME);

		host.activity.dialogs.getRetryDialog().findViewById(R.id.mainMenuButton).performClick();
		// Moves the main menu to the compete page, which loads the friends list from the server.
		host.activity.flipRight(null);
		ViewGroup yourTurn = (ViewGroup) host.activity.findViewById(R.id.yourTurnInnerLayout);
		host.framesUntil(() -> yourTurn.getChildCount() == 1, 2000);
		View row = yourTurn.getChildAt(0);
		assertEquals("Bob Flyer", text(row, R.id.name));
		assertEquals("700", text(row, R.id.score));
		// The friends list is also written to a cache file in the app's files directory.
		assertTrue(new File(host.activity.getFilesDir(), "competitionCache").exists());

		Dialog trial = host.activity.compete.getTrialDialog();
		row.performClick();
		// Each pass checks that the trial dialog shows the expected round, plays it and crashes;
		// the round then moves on.
		for (Round round : new Round[] { Round.FIRST, Round.SECOND, Round.THIRD }) {
			assertEquals(round, GameActivity.ROUND);
			assertTrue(trial.isShowing());
			trial.findViewById(R.id.playButton).performClick();
			host.frames(10);
			host.crash();
		}
		// Four RoundCompleted in all: Bob's one plus Ann's three, so index 3 is Ann's last round.
		host.framesUntil(() -> server.getReceived(RoundCompleted.class).size() == 4, 2000);
		List<RoundCompleted> rounds = server.getReceived(RoundCompleted.class);
		assertEquals(Round.THIRD, rounds.get(3).round);
		assertEquals(host.activity.deviceID, rounds.get(3).deviceID);
		assertEquals("200", rounds.get(3).challengedFacebookID);

		Dialog completed = host.activity.compete.getCompletedDialog();
		assertTrue(completed.isShowing());
		assertEquals("Bob Flyer", text(completed.getWindow().getDecorView(), R.id.theirName));
		assertEquals("700", text(completed.getWindow().getDecorView(), R.id.theirScore));
		// Ann's shown score is the one kept in CHALLENGE_HIGH_SCORE.
		assertEquals(String.valueOf(GameActivity.CHALLENGE_HIGH_SCORE), text(completed.getWindow().getDecorView(), R.id.yourScore));
		// Challenging again closes the completed dialog and restarts at the first round.
		completed.findViewById(R.id.challengeAgainButton).performClick();
		assertFalse(completed.isShowing());
		assertEquals(Round.FIRST, GameActivity.ROUND);
		assertTrue(trial.isShowing());
	}
}
