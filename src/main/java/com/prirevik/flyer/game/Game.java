package com.prirevik.flyer.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.prirevik.flyer.GameActivity;
import com.prirevik.flyer.IActivityRequestHandler;
import com.prirevik.flyer.game.components.Background;
import com.prirevik.flyer.game.components.Opening;
import com.prirevik.flyer.game.components.PlayerCharacter;
import com.prirevik.flyer.game.components.Tutorial;
import com.prirevik.flyer.structures.GameComponent;
import com.prirevik.flyer.structures.SmartMean;

import org.acra.ErrorReporter;

/**
 * Primary game class
 * 
 */

public final class Game implements ApplicationListener, AssetErrorListener {
	
	/**
	 * Different types of items that can be used
	 *
	 */
	public enum ItemType {
		SHIELD,
		BOMB,
		AUTOMATIC,
		SHOTGUN
	}
	
	private static DeviceHelper DEVICE_HELPER;
	
	/**
	 * One frame at 30 fps.
	 */
	private final static float MIN_FRAME_LENGTH = 1.0f / 30.0f;
	
	/**
	 * Defines the speed that the objects move on the screen, like obstacles
	 */
	public static float SPEED;
	
    // Max height of acceptable gameplay range
    private static int maxHeight = 0;
    private static int maxHeightOffset = 0;
    
	// Asset files
	private static final String CLICK_FILE = "sounds/click.ogg";
	private static final String MUSIC_FILE = "music/music.ogg";
	private static final String GENERAL_MUSIC_FILE = "music/general.ogg";
	private static final String PLANE_LOOP = "sounds/plane_loop.ogg";
	
	private final IActivityRequestHandler requestHandler;
	private AssetManager assetManager;
	private SoundManager soundManager;
	private SpriteBatch spriteBatch;
	private InputListener inputListener;
	private PlayerCharacter player;
	private Background background;
	private Spawner spawner;
	private Tutorial tutorial;
	private final SmartMean smartMean;
	private Music general;
	private Music click;
	private Music planeLoopSound;
	private Music music;
	private boolean paused = true;
	private boolean gameLoaded = false;
	private boolean started = false;
	
	/**
	 * Constructor for the Game
	 * @param requestHandler IActivityRequestHandler
	 */
	public Game(IActivityRequestHandler requestHandler) {
		this.requestHandler = requestHandler;
		// Frame times are averaged over a window of 7 samples to smooth out spikes in delta time.
		this.smartMean = new SmartMean(7);
	}

	/**
	 * Initializes the AssetManager, starts the loading of assets
	 */
	@Override
    public final void create() {
		DEVICE_HELPER = new DeviceHelper();
		GameComponent.DEVICE_HELPER = DEVICE_HELPER;

		// The speed is scaled like the textures so objects cross the screen in the same time on
		// every density.
		SPEED = 420.0f * DEVICE_HELPER.getTextureXScaleFactor();
		
		assetManager = new AssetManager();
		assetManager.setErrorListener(this);
		spriteBatch = new SpriteBatch();
		soundManager = new SoundManager();

		assetManager.load(GENERAL_MUSIC_FILE, Music.class);
		assetManager.load(CLICK_FILE, Music.class);
		assetManager.load(PLANE_LOOP, Music.class);
		assetManager.load(MUSIC_FILE, Music.class);
		// The music is loaded synchronously so it can start playing at once; the component assets
		// below load asynchronously through render().
		assetManager.finishLoading();
		general = assetManager.get(GENERAL_MUSIC_FILE, Music.class);
		click = assetManager.get(CLICK_FILE, Music.class);
		planeLoopSound = assetManager.get(PLANE_LOOP, Music.class);
		planeLoopSound.setLooping(true);
		music = assetManager.get(MUSIC_FILE, Music.class);
		music.setLooping(true);
		
		general.setLooping(true);
		playGeneralMusic();
		
		// Components being loaded
		Opening.load(assetManager, soundManager);
		// Tutorial assets are loaded only while the tutorial is unfinished, and initialize() and
		// reset() use the same check.
		if (!GameActivity.TUTORIAL_COMPLETED) {
			Tutorial.load(assetManager, soundManager);
		}
		PlayerCharacter.load(assetManager, soundManager, requestHandler);
		Background.load(assetManager);
		Spawner.load(assetManager, soundManager, requestHandler);
		InputListener.load(assetManager);
		ProgressNinePatch.load(assetManager);
	}

	/**
	 * Constructs the PlayerCharacter, Background, Spawner, Tutorial and InputListener
	 */
	public final void initialize() {
		player = new PlayerCharacter();
		this.background = new Background(player);
		this.spawner = new Spawner(player);
		if (!GameActivity.TUTORIAL_COMPLETED) {
			this.tutorial = new Tutorial(player, spawner);
		}
		this.inputListener = new InputListener(player);

		Gdx.input.setInputProcessor(inputListener);
	}

	@Override
	public final void dispose() {
		assetManager.dispose();
		soundManager.dispose();
		spriteBatch.dispose();
	}

	/**
	 * Main game loop. Handles the order of drawing and updating all
	 * of the game components after all of the assets are loaded
	 */
	@Override
	public final void render() {
		// The raw delta is used and smoothed here once enough samples exist; until then the raw
		// value is used.
		float deltaTime = Gdx.graphics.getRawDeltaTime();

		smartMean.addValue(deltaTime);

		if (smartMean.hasEnoughData()) {
			deltaTime = smartMean.getMean();
		}
		
		// update code...
		if (this.assetManager.update() && this.soundManager.update()) {
			
			// Components are built only once, on the first frame after loading completes, since
			// their constructors need the loaded assets.
			if (!gameLoaded) {
				initialize();

				System.gc();

				this.requestHandler.doneLoading();
				
				gameLoaded = true;
			} else if (!paused) {
				// The first unpaused frame only sets started, so the first update happens on the
				// following frame.
				if (started) {
					// Input is routed through the tutorial until it is completed.
					if (GameActivity.TUTORIAL_COMPLETED) {
						this.inputListener.update(deltaTime);
					} else {
						this.tutorial.update(deltaTime);
					}
					this.background.update(deltaTime);
					this.spawner.update(deltaTime);
					this.player.update(deltaTime);
				} else {
					started = true;
				}
			}

			// draw code...
			Gdx.gl.glClearColor(0, 0, 0, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			this.spriteBatch.begin();
			// The background is drawn with premultiplied-alpha blending, everything after it with
			// standard alpha blending.
			this.spriteBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
			
			this.background.draw(this.spriteBatch);
			
			this.spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			
			this.spawner.draw(this.spriteBatch);
			if (started) {
				this.player.draw(this.spriteBatch);
				if (!GameActivity.TUTORIAL_COMPLETED && !player.isDead()) {
					this.tutorial.draw(this.spriteBatch);
				}
				this.inputListener.draw(this.spriteBatch);
			}

			this.spriteBatch.end();
		}
	}

	@Override
	public final void resize(int width, int height) {}

	/**
	 * Returns if the game is currently paused
	 * 
	 * @return determines if game is paused
	 */
	public final boolean isPaused() {
		return this.paused;
	}

	/**
	 * Returns if a run is in progress: the world has moved and the player is still alive
	 */
	public final boolean isPlaying() {
		return player != null && !atStart() && !player.isDead();
	}

	/**
	 * Pauses the game
	 */
	@Override
	public final void pause() {
		this.paused = true;
	}

	/**
	 * Returns if the distance traveled in the world is equal to zero (start of the game)
	 * 
	 * @return determines if the world is at the start of the game
	 */
	public final boolean atStart() {
		// False before initialize() has run, because player is still null.
		return player != null && player.getDistance() == 0.0;
	}

	/**
	 * Sets paused to false, stops the general music and starts the plane loop and game music
	 */
	public final void start() {
		this.paused = false;
		stopGeneralMusic();
		playPlaneLoop();
		playMusic();
	}

	/**
	 * If menu is not showing, start the game if at start of game, or show pause dialog if not at the
	 * start
	 */
	@Override
	public final void resume() {
	    // While a menu is showing, resuming neither starts the game nor shows the pause dialog.
	    if (!GameActivity.MENU_SHOWING) {
    		if (atStart()) {
    			start();
    		} else {
    			this.requestHandler.showPauseDialog();
    		}
	    }
	}
	
	/**
	 * Checks if music is muted and current playing, if not it starts playing music
	 */
	public final void playGeneralMusic() {
		if (!GameActivity.MUSIC_MUTE) {
			if (general != null && !general.isPlaying()) {
				general.play();
			}
		}
	}
	
	/**
	 * Stops the general music if it is not null
	 */
	public final void stopGeneralMusic() {
		if (general != null) {
			general.stop();
		}
	}
	
	/**
	 * Checks if sounds are muted and if there is a plane loop sound that is playing.
	 * It it is not muted and there is a plane loop and it is not playing, it starts playing
	 */
	public final void playPlaneLoop() {
		if (!GameActivity.SOUNDS_MUTE) {
			if (planeLoopSound != null && !planeLoopSound.isPlaying()) {
				planeLoopSound.play();
			}
		}
	}
	
	/**
	 * If the plane loop sound is not null, it pauses it
	 */
	public final void stopPlaneLoop() {
		if (planeLoopSound != null) {
			planeLoopSound.pause();
		}
	}

	/**
	 * Checks if music is muted and music is not currently playing, if not it starts playing the music
	 */
	public final void playMusic() {
		if (!GameActivity.MUSIC_MUTE) {
			if (music != null && !music.isPlaying()) {
				music.play();
			}
		}
	}

	/**
	 * If music is not null, then it is paused
	 */
	public final void pauseMusic() {
		if (music != null) {
			music.pause();
		}
	}

	/**
	 * Checks if sounds are muted, if not, and click is not null, it plays the click sound
	 */
	public final void playClickSound() {
		if (click != null && !GameActivity.SOUNDS_MUTE) {
			click.play();
		}
	}
	
	/**
	 * Mutes or unmutes music based on the current status
	 */
	public final void changeMusicMute() {
		if (general != null) {
			if (!GameActivity.MUSIC_MUTE) {
				general.play();
			} else {
				general.stop();
			}
		}
	}

	/**
	 * Resets all of the game components
	 */
	public final void reset() {
	    // Before loading finishes the components are still null, so reset does nothing.
	    if (gameLoaded) {
    		this.started = false;
    		this.inputListener.reset();
    		this.player.reset();
    		this.background.reset();
    		this.spawner.reset();
    		if (!GameActivity.TUTORIAL_COMPLETED) {
    			this.tutorial.reset();
    		}
	    }
	}

	public final void useLifeRing() {
		player.useShield();
	}

	/**
	 * Error listener so that error is logged to ACRA
	 */
	@Override
	public final void error(AssetDescriptor asset, Throwable throwable) {
		String fileName = asset.fileName;
		Class type = asset.type;
		// Assumes that the Throwable passed in is an Exception.
		Gdx.app.error("Game", "couldn't load asset '" + fileName + "' '" + type.toString() + "'", (Exception) throwable);
		// log error to ACRA
		ErrorReporter.getInstance().handleSilentException(throwable);
	}
	
	/**
	 * Sets the maximum height of the gameplay range
	 * 
	 * @param height
	 *            maximum height, 0 to use the default
	 */
	public static void setMaxHeight(int height) {
	    maxHeight = height;
	}
	
	public static void setMaxHeightOffset(int offset) {
        maxHeightOffset = offset;
    }
	
	/**
	 * With no height set (0), the default is 85% of the shorter screen side.
	 */
	public static float getMaxHeight() {
        if (maxHeight == 0) {
            return DEVICE_HELPER.getScreenHeight() * 0.85f;
        }
	    return maxHeight;
	}
	
	/**
	 * Use the item chosen by player
	 * 
	 *  @param item Item to use
	 */
	public final void useItem(ItemType item) {
	    switch (item) {
			case SHIELD:
				player.useShield();
				break;
			case SHOTGUN:
				player.useShotgun();
				break;
			case AUTOMATIC:
				player.useAutomatic();
				break;
			case BOMB:
				player.useBomb();
				break;
			default:
				break;
		}
	}
	
	public final PlayerCharacter getPlayerCharacter() {
	    return player;
	}
	
}
