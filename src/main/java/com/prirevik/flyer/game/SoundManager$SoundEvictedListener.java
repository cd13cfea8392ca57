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
	final SoundManager this$0;

	SoundManager$SoundEvictedListener(SoundManager manager) {
		this$0 = manager;
	}

	@Override
	public void onEvicted(Object key) {
		onEvicted((String) key);
	}

	/**
	 * After unloading one sound, recheck the remaining total and evict again until it falls below
	 * 1 MiB.
	 */
	public void onEvicted(String name) {
		Gdx.app.log(SoundManager.class.getName(), "Evicted " + name);
		this$0.onEvicted(name);
		this$0.sounds.remove(name);
		int size = 0;
		Iterator i = this$0.sounds.iterator();
		while (i.hasNext()) {
			String sound = (String) i.next();
			size += ((Integer) this$0.soundList.get(sound)).intValue();
		}
		// Same threshold as MAX_SOUND_SIZE: 1024 * 1024 = 1048576 bytes.
		if (size >= 1024 * 1024) {
			this$0.getCache(Sound.class).checkAndDoEviction();
		}
	}
}
