/*
 * Lets ten frames pass so there is distance to compare, then pauses through the button. Across
 * twenty more frames the distance must stay exactly equal, with a delta of 0. After resume, the
 * dialog and MENU_SHOWING are cleared, the distance has grown, and the pause count is one.
 */
package com.prirevik.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pausing a run shows the pause dialog and stops the world; resuming carries the run on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowGLES20.class, ShadowLegacyContextImpl.class, ShadowLoopingMediaPlayer.class }, qualifiers = "w800dp-h480dp-land")
public class PauseTest {

	@Test
	public void pauseDialogStopsAndResumeContinues() {
		GameHost host = new GameHost().playing();
		host.frames(10);
		host.activity.findViewById(R.id.pauseButton).performClick();
		host.frame();
		assertTrue(host.activity.dialogs.getPauseDialog().isShowing());
		assertTrue(GameActivity.game.isPaused());
		float distance = GameActivity.game.getPlayerCharacter().getDistance();
		host.frames(20);
		assertEquals(distance, GameActivity.game.getPlayerCharacter().getDistance(), 0f);

		host.activity.dialogs.getPauseDialog().findViewById(R.id.resumeButton).performClick();
		host.frames(20);
		assertFalse(host.activity.dialogs.getPauseDialog().isShowing());
		assertFalse(GameActivity.MENU_SHOWING);
		assertTrue(GameActivity.game.getPlayerCharacter().getDistance() > distance);
		// A count of exactly one shows that resuming is not counted as another pause.
		assertEquals(1, host.activity.dialogs.getTimesPaused());
	}
}
