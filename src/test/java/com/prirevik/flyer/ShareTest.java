/*
 * One long test plays a tutorial run into a crash, then follows every share path in turn. "Share
 * Prompt" is preset to 4 so the share dialog's positive button composes an email. The two click
 * helpers return the next activity the click started. The Dialog one clicks a view in the dialog's
 * layout. The AlertDialog one clicks a button and then idles the main looper, because AlertDialog
 * delivers button clicks to its listener through a handler message. The rate prompt is held in no
 * field, so it is found among the shown dialogs.
 */
package com.prirevik.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;

import com.facebook.android.Facebook;
import com.prirevik.flyer.network.messages.FacebookInfo;
import com.prirevik.stubs.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * After a high score: the rate prompt and the share prompt (of the channel stored under "Share
 * Prompt"), then the retry dialog's share buttons start their intents with the score; Facebook
 * shares nothing while nobody is signed in. Back on the main menu asks before exiting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowGLES20.class, ShadowLegacyContextImpl.class, ShadowLoopingMediaPlayer.class }, qualifiers = "w800dp-h480dp-land")
public class ShareTest {

	// Held in a field so both click helpers can read the activity's started intents.
	private GameHost host;

	private Intent click(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
		// getNextStartedActivity removes the intent it returns, so each click reads only its own,
		// and gets null when nothing started.
		return shadowOf(host.activity).getNextStartedActivity();
	}

	private Intent click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(host.activity).getNextStartedActivity();
	}

	@Test
	public void highScorePromptsThenShareButtonsAndExitPrompt() throws Exception {
		GameServerStandIn server = new GameServerStandIn();
		System.setProperty(GameActivity.GAME_SERVER, server.getAddress());
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("User", 0);
		// Channel 4 is the one whose positive button composes an email, as the mailto: check below
		// shows.
		prefs.edit().putInt("Share Prompt", 4).commit();
		host = new GameHost().playing();
		// The first run is the tutorial: fly, drop, shoot; then the run scores.
		host.touch(MotionEvent.ACTION_DOWN, 200, 240);
		host.frames(40);
		host.touch(MotionEvent.ACTION_UP, 200, 240);
		host.frames(60);
		host.tap(600, 240);
		host.frames(20);
		host.crash();
		String score = host.activity.retryCurrentScore.getText().toString();
		assertTrue(Integer.parseInt(score) > 0);

		AlertDialog share = (AlertDialog) host.activity.dialogs.shareDialog;
		assertTrue(share.isShowing());
		Intent email = click(share, DialogInterface.BUTTON_POSITIVE);
		assertEquals("mailto:", email.getDataString());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("I just scored " + score + "!"));

		AlertDialog rate = null;
		// The rate prompt is taken to be whichever other AlertDialog is still showing; if several
		// match, the last one listed wins.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog && dialog != share) {
				rate = (AlertDialog) dialog;
			}
		}
		// Accepting opens the app's store page and stores "Rated Token" as true.
		assertEquals("market://details?id=com.prirevik.flyer", click(rate, DialogInterface.BUTTON_POSITIVE).getDataString());
		assertTrue(prefs.getBoolean("Rated Token", false));

		Dialog retry = host.activity.dialogs.getRetryDialog();
		Intent sms = click(retry, R.id.sms);
		assertEquals("sms:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("Bugduster"));
		// Each button carries the score or the game's name in its intent: the SMS body and the
		// Twitter link text.
		assertTrue(click(retry, R.id.twitter).getDataString().contains("Just scored " + score + " on Bugduster"));
		// Nobody is signed in: the sign-in is cancelled and nothing is shared or sent.
		assertNull(click(retry, R.id.facebook));
		assertNull(Facebook.getLastDialog());
		// Twenty frames give any FacebookInfo sent in the background time to reach the server
		// before the empty check.
		host.frames(20);
		assertTrue(server.getReceived(FacebookInfo.class).isEmpty());

		retry.findViewById(R.id.mainMenuButton).performClick();
		// Pressed after going back to the main menu; the neutral button opens the developer page
		// and leaves the activity running, so back is pressed again before the positive button
		// finishes it.
		host.activity.onBackPressed();
		AlertDialog exit = (AlertDialog) host.activity.dialogs.exitDialog;
		assertTrue(exit.isShowing());
		assertEquals("market://developer?id=ExampleStudio", click(exit, DialogInterface.BUTTON_NEUTRAL).getDataString());
		assertFalse(host.activity.isFinishing());
		host.activity.onBackPressed();
		click(exit, DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.activity.isFinishing());
		server.stop();
		System.clearProperty(GameActivity.GAME_SERVER);
	}
}
