/*
 * Acts as the sound cache's eviction listener. On each eviction it unloads the asset through the
 * manager and drops the name from the loaded-sound set. It then re-sums the sizes of the sounds
 * still loaded and asks the cache to check eviction again while that total is at or above
 * MAX_SOUND_SIZE.
 */
package com.prirevik.flyer.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.prirevik.flyer.structures.cache.CacheListener;

import java.util.Iterator;

/**
 * Unloads evicted sounds and keeps evicting while too much sound data is loaded.
 *
 */
class SoundManager$SoundEvictedListener implements CacheListener {
	final SoundManager manager;

	SoundManager$SoundEvictedListener(SoundManager manager) {
		this.manager = manager;
	}

	@Override
	public void onEvicted(Object key) {
		onEvicted((String) key);
	}

	public void onEvicted(String name) {
		Gdx.app.log(SoundManager.class.getName(), "Evicted " + name);
		manager.onEvicted(name);
		// Removing the name before re-summing keeps the evicted sound's bytes out of the total
		// below.
		manager.sounds.remove(name);
		int size = 0;
		Iterator i = manager.sounds.iterator();
		while (i.hasNext()) {
			String sound = (String) i.next();
			// Each name in sounds needs an entry in soundSizes, because a missing one unboxes null
			// and throws.
			size += ((Integer) manager.soundSizes.get(sound)).intValue();
		}
		if (size >= SoundManager.MAX_SOUND_SIZE) {
			manager.getCache(Sound.class).checkAndDoEviction();
		}
	}
}
