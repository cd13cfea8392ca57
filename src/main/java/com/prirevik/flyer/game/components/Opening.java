package com.prirevik.flyer.game.components;

import com.badlogic.gdx.assets.AssetManager;
import com.prirevik.flyer.game.SoundManager;

/**
 * The opening sequence. It has no assets of its own yet, so loading only keeps the managers.
 */
public class Opening {

	private static AssetManager ASSET_MANAGER;
	private static SoundManager SOUND_MANAGER;

	/**
	 * This only keeps both managers. Nothing is queued on the asset manager, so it adds no loading
	 * work.
	 */
	public static void load(AssetManager assetManager, SoundManager soundManager) {
		ASSET_MANAGER = assetManager;
		SOUND_MANAGER = soundManager;
	}
}
