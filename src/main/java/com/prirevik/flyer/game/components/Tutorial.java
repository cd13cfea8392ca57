package com.prirevik.flyer.game.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.prirevik.flyer.GameActivity;
import com.prirevik.flyer.game.SoundManager;
import com.prirevik.flyer.game.Spawner;
import com.prirevik.flyer.structures.GameComponent;

/**
 * Teaches the controls on the first runs: fly by touching the left half, drop by letting go, shoot
 * by touching the right half. Until it is done the input listener ignores touches, so the tutorial
 * reads them itself; finishing it turns normal play on.
 */
public class Tutorial extends GameComponent {

	private static final String TUTORIAL_FILE = "images/tutorial/tutorial.pack";
	/**
	 * This order must match FLY, DROP and SHOOT, which index both this array and steps.
	 */
	private static final String[] STEP_REGIONS = { "fly", "drop", "shoot" };
	private static final int FLY = 0;
	private static final int DROP = 1;
	private static final int SHOOT = 2;
	/**
	 * Pointer indices from 10 upward are never polled.
	 */
	private static final int MAX_POINTERS = 10;

	private static AssetManager ASSET_MANAGER;

	private final PlayerCharacter player;
	private final Spawner spawner;
	private final Sprite[] steps = new Sprite[STEP_REGIONS.length];
	private final boolean[] touched = new boolean[MAX_POINTERS];
	private final boolean[] flying = new boolean[MAX_POINTERS];
	private int step;

	/**
	 * load must have run and the atlas must have finished loading first, because AssetManager.get
	 * throws for an asset that is not loaded.
	 */
	public Tutorial(PlayerCharacter player, Spawner spawner) {
		this.player = player;
		this.spawner = spawner;
		TextureAtlas atlas = ASSET_MANAGER.get(TUTORIAL_FILE, TextureAtlas.class);
		for (int i = 0; i < STEP_REGIONS.length; i++) {
			steps[i] = atlas.createSprite(STEP_REGIONS[i]);
			// The corner origin makes scaling grow away from the corner, which is why centring
			// uses the scaled width. A screen 800 wide with a 200 px sprite at scale 1.5 gives x =
			// (800 - 300) / 2 = 250.
			steps[i].setOrigin(0, 0);
			steps[i].setScale(DEVICE_HELPER.getTextureXScaleFactor(), DEVICE_HELPER.getTextureYScaleFactor());
			// Centred horizontally, in the upper part of the screen.
			steps[i].setPosition((DEVICE_HELPER.getScreenWidth() - steps[i].getWidth() * DEVICE_HELPER.getTextureXScaleFactor()) / 2,
					DEVICE_HELPER.getScreenHeight() * 0.6f);
		}
		reset();
	}

	public static void load(AssetManager assetManager, SoundManager soundManager) {
		ASSET_MANAGER = assetManager;
		assetManager.load(TUTORIAL_FILE, TextureAtlas.class);
	}

	public void reset() {
		step = FLY;
		for (int i = 0; i < MAX_POINTERS; i++) {
			touched[i] = false;
			flying[i] = false;
		}
	}

	@Override
	public void update(float delta) {
		// While the player is dead, touches are neither tracked nor acted on.
		if (player.isDead()) {
			return;
		}
		for (int pointer = 0; pointer < MAX_POINTERS; pointer++) {
			boolean down = Gdx.input.isTouched(pointer);
			// Only changes of state count, so a held finger triggers touchDown once.
			if (down && !touched[pointer]) {
				touchDown(pointer, Gdx.input.getX(pointer));
			} else if (!down && touched[pointer]) {
				touchUp(pointer);
			}
			touched[pointer] = down;
		}
	}

	// The same split as the input listener: the left half flies, the right half shoots.
	private void touchDown(int pointer, int x) {
		if (x < DEVICE_HELPER.getScreenWidth() / 2) {
			player.flyUp();
			flying[pointer] = true;
			if (step == FLY) {
				step = DROP;
			}
		} else if (!player.hasShield()) {
			// This is reached only without a shield. With one up, a right-half touch neither
			// shoots nor finishes the tutorial.
			player.setShooting(true);
			if (step == SHOOT) {
				// Completion is only flagged here, and step stays at SHOOT afterwards.
				GameActivity.TUTORIAL_COMPLETED = true;
			}
		}
	}

	private void touchUp(int pointer) {
		if (!flying[pointer]) {
			return;
		}
		flying[pointer] = false;
		// Drop only when no other finger is still flying, so lifting one of two fingers keeps the
		// player up.
		for (int i = 0; i < MAX_POINTERS; i++) {
			if (flying[i]) {
				return;
			}
		}
		player.drop();
		if (step == DROP) {
			step = SHOOT;
		}
	}

	@Override
	public void draw(SpriteBatch batch) {
		steps[step].draw(batch);
	}
}
