/*
 * Reads the game's Music objects by reflection and unchecks both toggles in the options dialog. It
 * then checks that each track is silent, both in the menu and after a run starts. Finally the
 * static mute flags are cleared and a new GameActivity is created, so they can only turn true
 * again by being read back from the "User" preferences.
 */
package com.prirevik.flyer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.badlogic.gdx.audio.Music;
import com.prirevik.flyer.game.Game;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Muting music and sounds in the options persists, and the game plays neither. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowGLES20.class, ShadowLegacyContextImpl.class, ShadowLoopingMediaPlayer.class }, qualifiers = "w800dp-h480dp-land")
public class OptionsTest {

	// Looks a field of Game up by name, so renaming one of these fields in Game fails here with
	// NoSuchFieldException.
	private static Music music(String name) throws Exception {
		Field field = Game.class.getDeclaredField(name);
		field.setAccessible(true);
		return (Music) field.get(GameActivity.game);
	}

	@Test
	public void mutedMusicAndSoundsStayMuted() throws Exception {
		GameHost host = new GameHost().loaded();
		assertTrue(music("general").isPlaying());

		host.activity.onOptionsButtonClicked(null);
		assertTrue(host.activity.dialogs.getOptionsDialog().isShowing());
		((CompoundButton) host.activity.dialogs.getOptionsDialog().findViewById(R.id.musicToggle)).setChecked(false);
		((CompoundButton) host.activity.dialogs.getOptionsDialog().findViewById(R.id.soundsToggle)).setChecked(false);
		// The menu track stops as soon as the toggle is unchecked, not at the next play.
		assertFalse(music("general").isPlaying());
		// The click of opening the options may still be sounding.
		music("click").stop();

		host.activity.onPlayButtonClicked(null);
		host.frames(3);
		assertFalse(music("music").isPlaying());
		assertFalse(music("planeLoopSound").isPlaying());
		assertFalse(music("click").isPlaying());

		// Cleared by hand so the three checks below pass only if create() restores the flags from
		// storage.
		GameActivity.MUSIC_MUTE = false;
		GameActivity.SOUNDS_MUTE = false;
		Robolectric.buildActivity(GameActivity.class).create();
		assertTrue(GameActivity.MUSIC_MUTE);
		assertTrue(GameActivity.SOUNDS_MUTE);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).getBoolean("Music Mute", false));
	}
}
