package com.prirevik.flyer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prirevik.promoter.PromoteActivity;
import com.prirevik.promoter.network.DownloadRunner;
import com.prirevik.stubs.GameServerStandIn;
import com.prirevik.stubs.HttpStandIn;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app in Robolectric, its host here: the manifest's launcher activity, which goes on to
 * GameActivity; the game server stand-in on a free loopback port; the game's loop frame by frame.
 * It then plays the commands of the system property launcher.input (";"-separated) and prints what
 * each screen shows. Commands: play, frames N, press X Y, release X Y, tap X Y, click ID-NAME or
 * click BUTTON WORDS, back, leave (the player leaves the app and comes back), untilretry.
 * Run: mvn -q test -Dtest=FlyerLauncher [-Dlauncher.input="..."]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowGLES20.class, ShadowLegacyContextImpl.class, ShadowLoopingMediaPlayer.class }, qualifiers = "w800dp-h480dp-land")
public class FlyerLauncher {

	// Starts a run and holds a touch at 200,240 for 40 frames. It then releases, taps at 600,240,
	// plays on until the retry dialog, and returns to the main menu.
	private static final String DEFAULT_INPUT = "play; press 200 240; frames 40; release 200 240; frames 40; "
			+ "tap 600 240; frames 100; untilretry; click mainMenuButton";

	private GameHost host;

	@Test
	public void run() throws Exception {
		GameServerStandIn gameServer = new GameServerStandIn();
		System.setProperty(GameActivity.GAME_SERVER, gameServer.getAddress());
		// The promotion config is not served, so the launcher goes straight on to the game.
		HttpStandIn web = new HttpStandIn(Files.createTempDirectory("promo").toFile());
		System.setProperty("com.prirevik.promoter.PromoteActivity.CONFIG_URL", web.url() + "/");
		System.setProperty("com.prirevik.promoter.PromoteActivity.STATS_URL", web.url() + "/stats?");

		PromoteActivity launcher = Robolectric.buildActivity(PromoteActivity.class).setup().get();
		// Lets the launcher's download work run before asking which activity it started.
		DownloadRunner.runStarted();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		System.out.println("launcher started " + started.getComponent().flattenToShortString());
		// Builds GameActivity from the launcher's own intent, so the game sees the extras a real
		// launch gives it.
		host = new GameHost(Robolectric.buildActivity(GameActivity.class, started));
		show("start");
		host.loaded();
		show("loaded");

		for (String command : System.getProperty("launcher.input", DEFAULT_INPUT).split(";")) {
			// Trimmed before splitting, so "  frames 40" yields ["frames", "40"] with no empty
			// first word.
			String[] words = command.trim().split("\\s+");
			switch (words[0]) {
			case "play":
				// The same play click as GameHost.playing(), without waiting for the main menu.
				host.activity.onPlayButtonClicked(null);
				host.frames(3);
				break;
			case "frames":
				host.frames(Integer.parseInt(words[1]));
				break;
			case "press":
			case "release":
				host.touch(words[0].equals("press") ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP,
						Float.parseFloat(words[1]), Float.parseFloat(words[2]));
				host.frame();
				break;
			case "tap":
				host.tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
				break;
			case "click":
				// Keeps everything after "click", spaces included, so a button's text of several
				// words stays whole.
				click(command.trim().substring("click".length()).trim());
				host.frames(2);
				break;
			case "back":
				back();
				host.frames(2);
				break;
			case "leave":
				// The player leaves: pause then stop, and back: restart then resume.
				host.controller.pause().stop();
				host.controller.restart().resume();
				host.frames(2);
				break;
			case "untilretry":
				// Waits up to 20000 frames for the retry dialog, then 200 more frames to let it
				// settle before printing.
				host.framesUntil(() -> host.activity.dialogs.getRetryDialog().isShowing(), 20000);
				host.frames(200);
				break;
			default:
				throw new IllegalArgumentException("unknown command: " + command);
			}
			show(command.trim());
		}
		System.out.println("game server received: runs " + gameServer.getReceived(com.prirevik.flyer.network.messages.Run.class).size()
				+ ", page views " + gameServer.getReceived(com.prirevik.flyer.network.messages.PageView.class).size()
				+ ", sessions " + gameServer.getReceived(com.prirevik.flyer.network.messages.Session.class).size());
		gameServer.stop();
		web.stop();
	}

	/**
	 * Clicks the shown view of that id name, or else the shown button of those words, in the showing
	 * dialog, else in the activity.
	 */
	private void click(String name) {
		// getIdentifier gives 0 when no id has that name, and find then matches button text
		// instead.
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
				RuntimeEnvironment.getApplication().getPackageName());
		View view = null;
		// The first showing dialog in dialogs() order is searched; once a view is found, later
		// dialogs are skipped.
		for (Dialog dialog : dialogs()) {
			if (view == null && dialog.isShowing()) {
				view = find(dialog.getWindow().getDecorView(), id, name);
			}
		}
		if (view == null) {
			view = find(host.activity.getWindow().getDecorView(), id, name);
		}
		if (view == null) {
			// The command's name is in the message.
			throw new IllegalArgumentException("nothing shown to click: " + name);
		}
		view.performClick();
	}

	private static View find(View view, int id, String words) {
		// A hidden view hides its whole subtree, so the search never descends into it.
		if (!view.isShown()) {
			return null;
		}
		// Depth-first, returning the first match; button text is compared ignoring case.
		if (id != 0 ? view.getId() == id
				: view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(words)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id, words);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The back key, to the showing dialog, else to the activity. */
	private void back() {
		for (Dialog dialog : dialogs()) {
			if (dialog.isShowing()) {
				dialog.onBackPressed();
				return;
			}
		}
		host.activity.onBackPressed();
	}

	private Dialog[] dialogs() {
		// The order matters: DIALOG_NAMES names these by index, and show() treats index 0 as the
		// retry dialog.
		Dialogs d = host.activity.dialogs;
		Compete c = host.activity.compete;
		return new Dialog[] { d.getRetryDialog(), d.getPauseDialog(), d.getItemsDialog(), d.getOptionsDialog(),
				d.getBuyCoinsDialog(), c.getTrialDialog(), c.getCompletedDialog(), c.leaderboardDialog, d.exitDialog,
				d.shareDialog };
	}

	private static final String[] DIALOG_NAMES = { "retry", "pause", "items", "options", "buy coins", "trial",
			"completed", "leaderboard prompt", "exit", "share" };

	private void show(String after) {
		GameActivity a = host.activity;
		StringBuilder screen = new StringBuilder("[" + after + "] ");
		if (a.progressBar.getVisibility() == View.VISIBLE) {
			screen.append("loading; ");
		}
		if (a.mainLayout.getVisibility() == View.VISIBLE) {
			// The flipper's child index counts from 0, so page 1 is child 0.
			screen.append("main menu page ").append(((android.widget.ViewFlipper) a.mainLayout).getDisplayedChild() + 1)
					.append(" (coins ").append(a.boostsCoinCount.getText()).append("); ");
		}
		if (a.hudView.getVisibility() == View.VISIBLE) {
			screen.append("run: score ").append(a.scoreHud.getText()).append(", coins ").append(a.coinsHud.getText());
			if (a.bonusHud.getVisibility() == View.VISIBLE) {
				screen.append(", bonus ").append(a.bonusHud.getText());
			}
			// Item counts print in the order shotgun/bomb/automatic/shield.
			screen.append(", items ").append(text(a.shotgunSelectorCount)).append("/").append(text(a.bombSelectorCount))
					.append("/").append(text(a.automaticSelectorCount)).append("/").append(text(a.shieldSelectorCount))
					.append(GameActivity.TUTORIAL_COMPLETED ? "" : ", tutorial").append("; ");
			// Guards the distance read, since the game may have no player character at that point.
			if (GameActivity.game.getPlayerCharacter() != null) {
				screen.append("distance ").append((int) GameActivity.game.getPlayerCharacter().getDistance()).append("; ");
			}
		}
		if (a.compete.isLeaderboardShowing()) {
			screen.append("leaderboard; ");
		}
		Dialog[] dialogs = dialogs();
		for (int i = 0; i < dialogs.length; i++) {
			if (dialogs[i].isShowing()) {
				screen.append("dialog ").append(DIALOG_NAMES[i]);
				// Only the retry dialog adds the run's score and the high score.
				if (i == 0) {
					screen.append(" (score ").append(a.retryCurrentScore.getText()).append(", high score ")
							.append(GameActivity.HIGH_SCORE).append(")");
				}
				screen.append("; ");
			}
		}
		System.out.println(screen);
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}
}
