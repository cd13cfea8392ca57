package com.prirevik.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.prirevik.stubs.GameServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** At the start the app checks for awards; the coins and items awarded are added and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowGLES20.class, ShadowLegacyContextImpl.class, ShadowLoopingMediaPlayer.class }, qualifiers = "w800dp-h480dp-land")
public class AwardsTest {

	@Test
	public void awardsAddedAndShown() throws Exception {
		GameServerStandIn server = new GameServerStandIn();
		System.setProperty(GameActivity.GAME_SERVER, server.getAddress());
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("User", 0);
		prefs.edit().putInt("Coins", 100).commit();
		GameHost host = new GameHost();
		// Uses the device ID, which exists once GameHost has set the activity up, and comes before
		// loaded() so the award is there when the check at start runs.
		server.award(host.activity.deviceID, 500, 1, 0, 0, 2);
		host.loaded();
		// 100 stored coins plus 500 awarded gives 600; fails after 2000 frames.
		host.framesUntil(() -> GameActivity.getCoins() == 600, 2000);

		AlertDialog awarded = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(awarded.isShowing());
		assertEquals("You have been awarded 500 coins, 1 shotguns, 2 shields!", shadowOf(awarded).getMessage().toString());
		assertEquals("600", host.activity.boostsCoinCount.getText().toString());
		assertEquals("2", host.activity.boostsShieldCount.getText().toString());
		assertEquals(1, prefs.getInt("Shotguns", 0));
		assertEquals(600, prefs.getInt("Coins", 0));
		// Clears the property so that later tests do not reach this stopped server.
		server.stop();
		System.clearProperty(GameActivity.GAME_SERVER);
	}
}
