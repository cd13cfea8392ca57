/*
 * Buys items from the boosts page with enough coins, then uses each one in a run. The shield and
 * automatic are used from the HUD by tapping the centre of their selector rectangles, and the
 * shotgun and bomb from the items dialog. Afterwards the stored stock of every item must be zero
 * and the coins must hold what was left after buying. The second test only opens the store screen
 * with 4000 coins and checks which buy buttons are enabled.
 */
package com.prirevik.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.prirevik.flyer.game.LayoutInformation;
import com.prirevik.flyer.game.components.PlayerCharacter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Items are bought with coins on the boosts page at the code's prices, and used in a run from the
 * HUD and from the items dialog (a bomb's white-out comes and goes); stock and coins persist. The store screen offers what the coins
 * cover.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowGLES20.class, ShadowLegacyContextImpl.class, ShadowLoopingMediaPlayer.class }, qualifiers = "w800dp-h480dp-land")
public class ItemsTest {

	private GameHost host;

	private void tapSelector(Rect rect) {
		// Taps the centre of the rectangle the game lays the selector out in, held for two frames.
		host.tap(rect.centerX(), rect.centerY());
	}

	private void useFromDialog(int button) {
		// Opens the items dialog, lets a frame pass, uses the item, then draws two frames.
		host.activity.findViewById(R.id.itemsButton).performClick();
		host.frame();
		host.activity.dialogs.getItemsDialog().findViewById(button).performClick();
		host.frames(2);
	}

	@Test
	public void buyThenUseEachItem() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("User", 0);
		// A completed tutorial and a high score are stored so the run starts in normal play.
		prefs.edit().putInt("Coins", 20000).putInt("High Score", 500).putBoolean("Tutorial Completed", true).commit();
		host = new GameHost().loaded();

		// Five purchase clicks, the shield twice.
		host.activity.findViewById(R.id.buyShieldBoost).performClick();
		host.activity.findViewById(R.id.buyBombBoost).performClick();
		host.activity.findViewById(R.id.buyShotgunBoost).performClick();
		host.activity.findViewById(R.id.buyAutomaticBoost).performClick();
		host.activity.findViewById(R.id.buyShieldBoost).performClick();
		host.frame();
		// After these clicks, 500 of the 20000 coins are left and one shield is in stock.
		assertEquals("500", host.activity.boostsCoinCount.getText().toString());
		assertEquals("1", host.activity.boostsShieldCount.getText().toString());
		assertEquals(500, prefs.getInt("Coins", 0));
		assertEquals(1, prefs.getInt("Bombs", 0));

		host.playing();
		PlayerCharacter player = GameActivity.game.getPlayerCharacter();
		tapSelector(LayoutInformation.shieldButtonRect);
		// The shield is taken from stock at once, so its count is 0 and its selector is disabled.
		assertTrue(player.hasShield());
		assertEquals("0", host.activity.shieldSelectorCount.getText().toString());
		assertTrue(!host.activity.shieldSelector.isEnabled());

		host.activity.onPlayButtonClicked(null);
		host.frames(2);
		useFromDialog(R.id.dialog_shotgun);
		assertTrue(player.hasShotgun());
		// Using an item from the dialog closes it and lets the game run on.
		assertTrue(!host.activity.dialogs.getItemsDialog().isShowing());
		assertTrue(!GameActivity.game.isPaused());

		host.activity.onPlayButtonClicked(null);
		host.frames(2);
		tapSelector(LayoutInformation.automaticButtonRect);
		assertTrue(player.hasAutomatic());

		host.activity.onPlayButtonClicked(null);
		host.frames(2);
		useFromDialog(R.id.dialog_bomb);
		// The bomb shows a white-out first; the test waits for it to appear and then to go again.
		host.framesUntil(() -> host.activity.bombWhiteOut.getVisibility() == View.VISIBLE, 200);
		assertTrue(player.detonatedBomb());
		host.framesUntil(() -> host.activity.bombWhiteOut.getVisibility() == View.GONE, 1000);

		// The default of -1 makes a missing key fail, instead of passing as 0.
		assertEquals(0, prefs.getInt("Shields", -1));
		assertEquals(0, prefs.getInt("Shotguns", -1));
		assertEquals(0, prefs.getInt("Automatics", -1));
		assertEquals(0, prefs.getInt("Bombs", -1));
		// The static bomb count must match the stored one.
		assertEquals(0, GameActivity.BOMBS);
	}

	@Test
	public void storeScreenEnablesWhatTheCoinsCover() {
		// With 4000 coins stored, the bomb and shotgun buttons are expected enabled, and the
		// machine gun and shield buttons disabled.
		RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit().putInt("Coins", 4000).commit();
		// Only created, not set up; the store is built after it.
		Robolectric.buildActivity(GameActivity.class).create();
		StockActivity store = Robolectric.buildActivity(StockActivity.class).setup().get();
		assertEquals("COINS: 4000", ((TextView) store.findViewById(R.id.coinsView)).getText().toString());
		assertTrue(store.findViewById(R.id.buyBombs).isEnabled());
		assertTrue(store.findViewById(R.id.buyShotgun).isEnabled());
		assertFalse(store.findViewById(R.id.buyMachineGun).isEnabled());
		assertFalse(store.findViewById(R.id.buyShield).isEnabled());
	}
}
