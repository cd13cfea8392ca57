package com.prirevik.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.facebook.android.Facebook;
import com.prirevik.flyer.game.components.PlayerCharacter;
import com.prirevik.flyer.network.messages.CoinsFound;
import com.prirevik.flyer.network.messages.FacebookInfo;
import com.prirevik.flyer.network.messages.Run;
import com.prirevik.stubs.GameServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A run after the tutorial: the left half flies, the right half shoots; the level scrolls with its obstacles until one ends the run; the score
 * reaches the HUD and the retry dialog, the high score is kept, and Run and CoinsFound reach the
 * game server, whose rank comes back (here as the leaderboard prompt of every third run). The
 * prompt's Yes signs the player in, and who signed in is kept, so the prompt does not come back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowGLES20.class, ShadowLegacyContextImpl.class, ShadowLoopingMediaPlayer.class }, qualifiers = "w800dp-h480dp-land")
public class RunTest {

	private GameServerStandIn server;

	@After
	public void stopServer() {
		// The signed-in player is static state; signing out keeps the next test starting with
		// nobody signed in.
		Facebook.signOut();
		server.stop();
		System.clearProperty(GameActivity.GAME_SERVER);
	}

	@Test
	public void crashEndsRunAndReportsIt() throws Exception {
		server = new GameServerStandIn();
		System.setProperty(GameActivity.GAME_SERVER, server.getAddress());
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("User", 0);
		// The tutorial is marked done so the run scores at once; with "Play Number" at 2 this run
		// is the third, which brings the leaderboard prompt, and the stored 500 lets the high
		// score check cover both outcomes.
		prefs.edit().putInt("High Score", 500).putBoolean("Tutorial Completed", true).putInt("Play Number", 2).commit();

		GameHost host = new GameHost().playing();
		PlayerCharacter player = GameActivity.game.getPlayerCharacter();
		float ground = player.getY();
		// On the 800dp-wide screen x = 200 is in the left half, which flies, and x = 600 in the
		// right half, which shoots.
		host.touch(MotionEvent.ACTION_DOWN, 200, 240);
		host.frames(20);
		assertTrue(player.getY() > ground);
		host.touch(MotionEvent.ACTION_UP, 200, 240);
		host.touch(MotionEvent.ACTION_DOWN, 600, 240);
		host.frame();
		// A single frame of touching the right half fires exactly one projectile.
		assertEquals(1, player.getProjectiles().length);
		host.touch(MotionEvent.ACTION_UP, 600, 240);
		// Keeps shooting every tenth frame until an obstacle ends the run; 4000 frames without a
		// crash fails the test instead of hanging it.
		for (int frame = 0; !host.activity.dialogs.getRetryDialog().isShowing(); frame++) {
			assertTrue("no crash in 4000 frames", frame < 4000);
			if (frame % 10 == 0) {
				host.tap(600, 240);
			}
			host.frame();
		}
		String score = host.activity.scoreHud.getText().toString();
		assertTrue(Integer.parseInt(score) > 0);
		assertEquals(score, host.activity.retryCurrentScore.getText().toString());
		// The kept high score is the larger of the stored 500 and this run's score.
		assertEquals(Math.max(500, Integer.parseInt(score)), prefs.getInt("High Score", 0));
		// Each run adds one to "Play Number": 2 before, 3 after.
		assertEquals(3, prefs.getInt("Play Number", 0));

		Run run = server.await(Run.class, 10000);
		assertNotNull(run);
		assertEquals(score, String.valueOf(run.score));
		// The run report must name what ended the run rather than "NONE".
		assertNotEquals("NONE", run.causeOfDeath);
		assertEquals(host.activity.deviceID, run.deviceID);
		assertNotNull(server.await(CoinsFound.class, 10000));
		// The prompt shows only after the server's reply comes back, so frames are run until it
		// does.
		host.framesUntil(() -> host.activity.compete.leaderboardDialog.isShowing(), 2000);

		// The sign-in happens before Yes is pressed, so Yes finds a signed-in player and sends who
		// it is.
		Facebook.signIn(new JSONObject("{id:'100', name:'Ann Flyer', first_name:'Ann', last_name:'Flyer', username:'ann',"
				+ " email:'ann@example.com', birthday:'01/02/1990', gender:'female'}"), new JSONArray());
		((AlertDialog) host.activity.compete.leaderboardDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.frame();
		assertTrue(host.activity.compete.isLeaderboardShowing());
		assertEquals("100", server.await(FacebookInfo.class, 10000).facebookID);
		// The signed-in id is kept in GameActivity, which keeps the prompt from coming back.
		assertEquals("100", GameActivity.FACEBOOK_ID);
	}
}
