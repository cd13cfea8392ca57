/*
 * Drives the tutorial with raw touches on the 800-wide landscape screen. A hold at x 200, on the
 * left half, lifts the player and releasing lets it fall. A tap at x 600, on the right half,
 * shoots. A shot taken before flying and dropping leaves the tutorial open, and the score stays 0
 * until the final shot completes it.
 */
package com.prirevik.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.prirevik.flyer.game.components.PlayerCharacter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The first run teaches fly, drop and shoot, in that order, and then normal play is on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowGLES20.class, ShadowLegacyContextImpl.class, ShadowLoopingMediaPlayer.class }, qualifiers = "w800dp-h480dp-land")
public class TutorialTest {

	@Test
	public void teachesFlyDropShootThenPlays() {
		GameHost host = new GameHost().playing();
		PlayerCharacter player = GameActivity.game.getPlayerCharacter();
		float ground = player.getY();
		assertFalse(GameActivity.TUTORIAL_COMPLETED);

		// Shooting first does not finish it.
		host.tap(600, 240);
		assertFalse(GameActivity.TUTORIAL_COMPLETED);

		host.touch(MotionEvent.ACTION_DOWN, 200, 240);
		host.frames(40);
		float high = player.getY();
		assertTrue(high > ground);
		host.touch(MotionEvent.ACTION_UP, 200, 240);
		// Sixty frames after release give the player time to fall below the height it reached.
		host.frames(60);
		assertTrue(player.getY() < high);
		assertEquals(0f, player.getScore(), 0f);
		assertFalse(GameActivity.TUTORIAL_COMPLETED);

		host.tap(600, 240);
		assertTrue(GameActivity.TUTORIAL_COMPLETED);
		host.frames(20);
		// Score starts to grow only after completion, once twenty frames have run.
		assertTrue(player.getScore() > 0);
	}
}
