package com.prirevik.flyer.structures;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.prirevik.flyer.game.DeviceHelper;

/**
 * Base of every part of the game that is updated and drawn each frame.
 */
public abstract class GameComponent {

	/**
	 * Screen sizes and scales shared by every component; Game.create sets it before any component
	 * class is used.
	 */
	public static DeviceHelper DEVICE_HELPER;

	/**
	 * Advances the component by delta, which the caller passes to every component each frame.
	 */
	public abstract void update(float delta);

	/**
	 * Draws into the caller's batch; ComponentPool calls this only for enabled components.
	 */
	public abstract void draw(SpriteBatch batch);
}
