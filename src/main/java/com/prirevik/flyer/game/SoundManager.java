/*
 * Extends the libGDX AssetManager so every load registers the file in a per-asset-class Cache, and
 * every get or touch marks it as used. Sounds get a cache whose policy and listener work on summed
 * byte sizes. Other types use this manager as both policy and listener. Its calculate always
 * returns 0, and its onEvicted unloads the file. Sound sizes come from a tab-separated table read
 * once in the constructor. Load failures are logged and passed to the error reporter.
 */
package com.prirevik.flyer.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.MusicLoader;
import com.badlogic.gdx.assets.loaders.SoundLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.prirevik.flyer.structures.cache.Cache;
import com.prirevik.flyer.structures.cache.CacheListener;
import com.prirevik.flyer.structures.cache.DuplicateKey;
import com.prirevik.flyer.structures.cache.EvictionPolicy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.acra.ErrorReporter;

public class SoundManager extends AssetManager implements AssetErrorListener, CacheListener, EvictionPolicy {
	protected static final String SOUND_PATH = "sounds/";
	
	// Total size in bytes of loaded sounds above which sounds get evicted.
	static final int MAX_SOUND_SIZE = 1024 * 1024;
	
	/**
	 * Holds one Cache per asset class, created on demand by getCache and emptied by clear().
	 */
	private final Map cacheMap = new HashMap();
	/**
	 * File names of currently loaded sounds; their sizes from soundSizes are summed to decide on
	 * eviction.
	 */
	final Set sounds = new HashSet();
	/**
	 * Maps each sound file name to its size in bytes, as read from sounds.tab. clear() does not
	 * empty it, because it is only filled at construction.
	 */
	final Map soundSizes = new HashMap();
	
	@Override
	public void onEvicted(Object key) {
		onEvicted((String) key);
	}

	public SoundManager () {
		// Registering itself routes every failed load to error() below.
		setErrorListener(this);
		loadSoundSizes();
	}

	@Override
	public synchronized <T> T get(String fileName, Class<T> type) {
		T result = super.get(fileName, type);
		// The cache key is the file name the asset was registered under, which is the same key
		// load() added.
		String assetFileName = getAssetFileName(result);
		getCache(type).touch(assetFileName, 0);
		return result;
	}
	
	@Override
	public synchronized void load(String fileName, Class type, AssetLoaderParameters parameter) {
		if (type == Sound.class) {
			// Adding the name before the eviction check counts the new sound's size toward the
			// limit, so older sounds can be evicted to make room. The new name is not yet a cache
			// key at that point.
			sounds.add(fileName);
			getCache(type).checkAndDoEviction();
		}
		try {
			// Key and value are both the file name. A DuplicateKey is ignored and super.load still
			// runs, so repeated loads reach the AssetManager's own reference counting.
			getCache(type).add(fileName, fileName);
		} catch (DuplicateKey e) {
			// Already tracked by the cache
		}
		super.load(fileName, type, parameter);
	}

	/**
	 * Returns the sound only if it is already loaded, otherwise null. A load is queued only when a
	 * callback is given, and that callback fires once the AssetManager's update finishes the load.
	 */
	public Sound lookupSound(String file, AssetLoaderParameters.LoadedCallback loadCallback) {
		Sound snd = null;
		if (!isLoaded(file, Sound.class)) {
			if(loadCallback!=null) {
				SoundLoader.SoundParameter params = new SoundLoader.SoundParameter();
				params.loadedCallback = loadCallback;
				load(file, Sound.class, params);
			}
		} else {
			snd = get(file, Sound.class);
		}
		
		return snd;
	}
	
	/**
	 * Mirrors lookupSound for Music: null until loaded, and a load is queued only when a callback
	 * is supplied.
	 */
	public Music lookupMusic(String file, AssetLoaderParameters.LoadedCallback loadCallback) {
		Music music = null;
		if (!isLoaded(file, Music.class)) {
			if(loadCallback!=null) {
				MusicLoader.MusicParameter params = new MusicLoader.MusicParameter();
				params.loadedCallback = loadCallback;
				load(file, Music.class, params);
			}
		} else {
			music = get(file, Music.class);
		}
		return music;
	}
	
	@Override
	public synchronized void clear () {
		super.clear();
		// The caches are dropped along with the assets, so each type gets a fresh Cache on its
		// next use.
		cacheMap.clear();
		sounds.clear();
	}

	public void touch(String fileName, Class type) {
		getCache(type).touch(fileName, 0);
	}
	
	final Cache getCache(Class type) {
		Cache result = (Cache) cacheMap.get(type);
		if (result == null) {
			if (type == Sound.class) {
				// Sounds get the size-based policy and listener. Every other class shares this
				// manager as both policy and listener.
				result = new Cache(new SoundManager$SoundEvictionPolicy(this), false,
						new SoundManager$SoundEvictedListener(this), 1, 16);
			} else {
				result = new Cache(this, true, this, 1, 16);
			}
			cacheMap.put(type, result);
		}
		return result;
	}
	
	public void onEvicted(String filename) {
		if (isLoaded(filename)) {
			// Zeroing the reference count first makes unload dispose the asset no matter how many
			// load calls referenced it.
			setReferenceCount(filename, 0);
			unload(filename);
		}
	}
	
	@Override
	public int calculate(float currentPauseTime, int numberOfUsers, long inactivityTime) {
		return 0;
	}
	
	private void loadSoundSizes() {
		FileHandle handle = Gdx.files.internal(SOUND_PATH + "sounds.tab");
		Scanner scanner = new Scanner(handle.read());
		while (scanner.hasNextLine()) {
			String line = scanner.nextLine();
			// Only lines with exactly two tab-separated fields count. For example,
			// "boom.ogg\t2048" maps boom.ogg to 2048, and a non-numeric size throws
			// NumberFormatException.
			String[] parts = line.split("\t");
			if (parts.length == 2) {
				soundSizes.put(parts[0], Integer.parseInt(parts[1]));
			}
		}
		scanner.close();
	}

	@Override
	public void error(AssetDescriptor asset, Throwable exception) {
		String fileName = asset.fileName;
		Class type = asset.type;
		Gdx.app.error("Game", "couldn't load asset '" + fileName + "' '" + type.toString() + "'", exception);
		// Reports the exception without rethrowing, so a failed asset does not stop the game.
		ErrorReporter.getInstance().handleSilentException(exception);
	}
}
