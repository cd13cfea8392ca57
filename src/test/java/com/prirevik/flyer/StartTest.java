/*
 * The GameHost is built without loaded() so the state before loading can be seen: the newest
 * dialog is the splash, the spinner is visible and the main layout is gone. After loaded(), the
 * splash and spinner are gone and the game waits, paused at its start, behind the menu.
 */
package com.prirevik.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Start: splash and spinner while the game loads, then the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowGLES20.class, ShadowLegacyContextImpl.class, ShadowLoopingMediaPlayer.class }, qualifiers = "w800dp-h480dp-land")
public class StartTest {

	@Test
	public void splashUntilLoadedThenMainMenu() {
		GameHost host = new GameHost();
		// Taken right after construction, before any other dialog could become the latest one.
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		assertEquals(View.VISIBLE, host.activity.progressBar.getVisibility());
		assertEquals(View.GONE, host.activity.mainLayout.getVisibility());

		host.loaded();
		assertFalse(splash.isShowing());
		assertEquals(View.GONE, host.activity.progressBar.getVisibility());
		assertTrue(GameActivity.MENU_SHOWING);
		assertTrue(GameActivity.game.isPaused());
		assertTrue(GameActivity.game.atStart());
	}
}
