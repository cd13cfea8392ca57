/*
 * Decides eviction for the sound cache from memory use alone and ignores the pause time, user
 * count and inactivity arguments. It sums the table sizes of every name in the manager's
 * loaded-sound set and logs the total. It returns 1 at or above MAX_SOUND_SIZE, otherwise 0.
 */
package com.prirevik.flyer.game;

import com.badlogic.gdx.Gdx;
import com.prirevik.flyer.structures.cache.EvictionPolicy;

import java.util.Iterator;

/**
 * Sets the sound cache to evict when there is too much sound memory loaded.
 *
 */
class SoundManager$SoundEvictionPolicy implements EvictionPolicy {
	final SoundManager manager;

	SoundManager$SoundEvictionPolicy(SoundManager manager) {
		this.manager = manager;
	}

	@Override
	public int calculate(float pauseTime, int users, long inactiveTime) {
		int size = 0;
		Iterator i = manager.sounds.iterator();
		while (i.hasNext()) {
			String sound = (String) i.next();
			size += ((Integer) manager.soundSizes.get(sound)).intValue();
		}
		Gdx.app.log(SoundManager.class.getName(), "" + size + " bytes loaded");
		// The comparison includes the limit itself, so exactly 1,048,576 bytes already returns 1.
		if (size >= SoundManager.MAX_SOUND_SIZE) {
			return 1;
		}
		return 0;
	}
}
