package com.prirevik.flyer.game;

import com.badlogic.gdx.Gdx;
import com.prirevik.flyer.structures.cache.EvictionPolicy;

import java.util.Iterator;

/**
 * Sets the sound cache to evict when there is too much sound memory loaded.
 *
 */
class SoundManager$SoundEvictionPolicy implements EvictionPolicy {
	final SoundManager this$0;

	SoundManager$SoundEvictionPolicy(SoundManager manager) {
		this$0 = manager;
	}

	@Override
	public int calculate(float pauseTime, int inactiveMinutes, long inactiveTime) {
		int size = 0;
		Iterator i = this$0.sounds.iterator();
		while (i.hasNext()) {
			String sound = (String) i.next();
			size += ((Integer) this$0.soundList.get(sound)).intValue();
		}
		Gdx.app.log(SoundManager.class.getName(), "" + size + " bytes loaded");
		if (size >= 1024 * 1024) {
			return 1;
		}
		return 0;
	}
}
