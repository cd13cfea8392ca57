/*
 * Models the player's plane: it loads its textures and sounds, moves it up and down under simple
 * timed acceleration, tracks score, distance, kills and timed items, and draws the plane with a
 * countdown bar and its projectiles. The static load must run first, so that the shared managers
 * are set and the files are queued; the constructor then fetches those assets and calls reset.
 * Each update counts down the active item, picks an animation frame, advances either the run or
 * the death sequence, updates projectiles, applies physics and moves the collision rectangles.
 * Input calls such as flyUp, coast and drop only set flags and restart the motion timer, which
 * getNewVerticalVelocity reads on the next frame. Score, coins and item stock go out through the
 * request handler, and the retry dialog is requested once the death sequence ends.
 */
package com.prirevik.flyer.game.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.prirevik.flyer.GameActivity;
import com.prirevik.flyer.IActivityRequestHandler;
import com.prirevik.flyer.game.Game;
import com.prirevik.flyer.game.Game.ItemType;
import com.prirevik.flyer.game.LayoutInformation;
import com.prirevik.flyer.game.SoundManager;
import com.prirevik.flyer.game.components.pooled.Obstacle;
import com.prirevik.flyer.game.components.pooled.Projectile;
import com.prirevik.flyer.game.components.pooled.Reward;
import com.prirevik.flyer.structures.GameComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PlayerCharacter extends GameComponent {
	
	// Asset data
	private static AssetManager ASSET_MANAGER;
	private static SoundManager SOUND_MANAGER;
	private static IActivityRequestHandler REQUEST_HANDLER;
	
	// Paths
	private static final String CHARACTER_PATH = "images/character/";
	private static final String CHARACTER_FILE = CHARACTER_PATH + "plane.pack";			
	private static final String BOUNDING_BOX_FILE = CHARACTER_PATH + "boundingbox.pack";
	private static final String PROGRESS_PATCH_FILE = CHARACTER_PATH + "progress_patch.pack";
	private static final String PROGRESS_FILE = CHARACTER_PATH + "progress.pack";
	
	// Basic properties
	private final float DEFAULT_X_POSITION = DEVICE_HELPER.getScreenWidth() / 8;
	/**
	 * Seconds since the last flyUp, drop or fly. Vertical speed is this value times an
	 * acceleration, so setting it to zero restarts the motion from rest.
	 */
	private float timeInCurrentMotion;
	private float targetHeight;
	private float stateTime;
	private float duration;
	private float distance;
	private float score;
	private int crates;
	private int kills;
	private float velocityY;
	/**
	 * When set and the plane is not flying up, vertical velocity is zero.
	 */
	private boolean isLevel;
	private boolean isFlyingUp;
	private boolean isOnGround;
	private boolean isSliding;
	private boolean wasSliding;
	private boolean wasJumping;
	/**
	 * Lowest y the living plane can reach; applyPhysics snaps the sprite back to it.
	 * initialGroundHeight is where reset places the plane.
	 */
	private float groundHeight;
	private float initialGroundHeight;
	private Obstacle.ObstacleType causeOfDeath;
	private boolean isSlowing;
	
	// Death properties
	private boolean deathEndPlayed;
	private boolean showRetry;
	private float gravity;
	private final float MAX_DEATH_TIME = 1.0f;
	private final float MAX_CRASH_TIME = 0.3f;
	/**
	 * Seconds since die. It picks the crash or smoking frames and drives the rotation, the fall
	 * speed, the horizontal slowdown and the retry request.
	 */
	private float deadTime;
	private float deadVelocity;
	/**
	 * Fall speed at full death rotation; at -40 degrees the plane falls at half of it, -500.
	 */
	private final float DEATH_VELOCITY = -1000.0f;
	private boolean isDead;
	private int lifeRingsUsed;
	
	// Blaster properties
	private Projectile.ProjectileType projectileType;
	/**
	 * Points per second while alive after the tutorial, so 2.5 seconds adds 50 points.
	 */
	private static final int TIME_POINT_MULTIPLE = 20;
	private int projectileCount;
	private List projectiles;
	/**
	 * Velocity is elapsed time times these values, not a sum over frames; 0.5 seconds of climbing
	 * gives 350.
	 */
	private static final float UPWARD_ACCELERATION = 700;
	private static final float DOWNWARD_ACCELERATION = -700;
	private boolean shouldShoot;
	
	// Item flags
	private boolean hasShield;
	private boolean hasShotgun;
	private boolean hasAutomatic;
	private boolean hasBomb;
	private boolean detonatedBomb;
	/**
	 * One countdown shared by every timed item. Each use method requires it to be zero, so only
	 * one timed item runs at a time; the bomb starts it on detonation.
	 */
	private float timeLeft;
	
	// Bounding boxes
	private final Rectangle headRectangle;
	private final Rectangle tailRectangle;
	private final Sprite headBoundingBoxSprite;
	private final Sprite tailBoundingBoxSprite;
	private final Sprite timerSprite;
	
	// Sprites/animations
	private final TextureAtlas characterTextureAtlas;
	private final Sprite sprite;
	private Sprite progressPatch;
	private Sprite progressBar;
	/**
	 * Cache of animations keyed by atlas region name, filled lazily by getAnimation.
	 */
	private HashMap animations;
	private Animation animation;
	/**
	 * Bar layout, reread from LayoutInformation on every update.
	 */
	private int progressX;
	private int progressY;
	private int progressWidth;
	private int progressHeight;
	
	// Item durations and sounds
	private static final float SHIELD_DURATION = 15;
	private static final float SHOTGUN_DURATION = 25;
	private static final float AUTOMATIC_DURATION = 20;
	/**
	 * Automatic fire asks for a shot once the accumulated time passes this value, so at most about
	 * ten shots a second.
	 */
	private static final float AUTOMATIC_DELAY = 0.1f;
	private float automaticDelayTime;
	private static final float BOMB_DURATION = 3;
	private final List bulletSounds;
	private final List shotgunSounds;
	private final Sound automaticSound;
	private final Sound planeLoop;
	private final Sound planeGas;
	private final Sound deathStart;
	private final Sound deathEnd;
	private final Sound bombDrop;
	private final Sound bombDetonate;
	/**
	 * Instance ids used by die to turn off looping for these sounds.
	 */
	private long automaticSoundId;
	private long planeLoopId;
	
	// Upgrade properties
	private static final Level[] VALUES = Level.values();
    private static final int SIZE = VALUES.length;
    private int numShotgunsUsed;
    private int numBombsUsed;
    private int numAutomaticsUsed;
    private int numShieldsUsed;
	
	/**
	 * Score thresholds for each level. ZERO sits below INFANT with a threshold of -1, so only a
	 * negative score maps to it.
	 */
	public enum Level {
		
		ZERO(-1f, -1),
		INFANT(0, 0),
		ONE(400, 1),
		TWO(1000, 2),
		THREE(2000, 3),
		FOUR(3000, 4);
		
		
		private final float points;
		private final int level;
		
		Level(float points, int level) {
			this.points = points;
			this.level = level;
		}
		
		public final float getPoints() {
			return this.points;
		}
		
		public final int getLevel() {
			return this.level;
		}
		
	}

	/**
	 * Needs load to have run and the asset manager to have finished loading, since every get below
	 * expects a loaded asset. Origins are set to 0,0 so scaling grows up and right from each
	 * sprite's position.
	 */
	public PlayerCharacter() {

		characterTextureAtlas = ASSET_MANAGER.get(CHARACTER_FILE,
				TextureAtlas.class);
		
		final TextureAtlas boundingBoxAtlas = ASSET_MANAGER.get(BOUNDING_BOX_FILE, TextureAtlas.class);
		
		sprite = characterTextureAtlas.createSprite("plane");
		
		sprite.setOrigin(0, 0);
		sprite.setScale(DEVICE_HELPER.getTextureXScaleFactor(), DEVICE_HELPER.getTextureYScaleFactor());
		
		final TextureAtlas progressPatchAtlas = ASSET_MANAGER.get(PROGRESS_PATCH_FILE, TextureAtlas.class);
		
		progressPatch = progressPatchAtlas.createSprite("patch");
		progressPatch.setOrigin(0, 0);
		progressPatch.setScale(DEVICE_HELPER.getTextureXScaleFactor(), DEVICE_HELPER.getTextureYScaleFactor());
		
		final TextureAtlas progressAtlas = ASSET_MANAGER.get(PROGRESS_FILE, TextureAtlas.class);
		
		progressBar = progressAtlas.createSprite("progress");
		progressBar.setOrigin(0, 0);
		progressBar.setScale(DEVICE_HELPER.getTextureXScaleFactor(), DEVICE_HELPER.getTextureYScaleFactor());

		// Positioned first; widths and heights are set below.
		this.headRectangle = new Rectangle();
		this.tailRectangle = new Rectangle();
		// updateRectangles only sets x and y, so it can run before the sizes exist.
		updateRectangles();

		// The head box is 10% of the sprite's width and 60% of its height, and the tail box is 40%
		// by 20%. For a 100x50 sprite at scale 1 at x,y, the head is 10x30 at x+70,y+10 and the
		// tail is 40x10 at x+20,y+15.
		this.headRectangle.setWidth(sprite.getWidth() * .1f * DEVICE_HELPER.getTextureXScaleFactor());
		this.headRectangle.setHeight(sprite.getHeight() * .6f * DEVICE_HELPER.getTextureYScaleFactor());
		this.tailRectangle.setWidth(sprite.getWidth() * .4f * DEVICE_HELPER.getTextureXScaleFactor());
		this.tailRectangle.setHeight(sprite.getHeight() * .2f * DEVICE_HELPER.getTextureYScaleFactor());
		
		headBoundingBoxSprite = boundingBoxAtlas.createSprite("box");
		headBoundingBoxSprite.setOrigin(0, 0);
		// Scaled to the rectangle's size. Later updates move only the y of these sprites.
		headBoundingBoxSprite.setScale(this.headRectangle.getWidth(), this.headRectangle.getHeight());
		headBoundingBoxSprite.setPosition(this.headRectangle.getX(), this.headRectangle.getY());
		
		tailBoundingBoxSprite = boundingBoxAtlas.createSprite("box");
		tailBoundingBoxSprite.setOrigin(0, 0);
		tailBoundingBoxSprite.setScale(this.tailRectangle.getWidth(), this.tailRectangle.getHeight());
		tailBoundingBoxSprite.setPosition(this.tailRectangle.getX(), this.tailRectangle.getY());
		
		timerSprite = boundingBoxAtlas.createSprite("box");
		timerSprite.setOrigin(0, 0);
		timerSprite.setScale(1f, 5f);
		timerSprite.setPosition(0, 200f * DEVICE_HELPER.getTextureYScaleFactor());

		animations = new HashMap();
		animation = new Animation(.1f, characterTextureAtlas.findRegions("plane"));
		
		List temp = new LinkedList();
    	
    	// Bullet sounds are numbered 1 to 8 and shotgun sounds 0 to 2, the same paths load queues,
    	// so each get finds a queued asset.
    	for (int i = 1; i < 9; i++) {
    		temp.add(SOUND_MANAGER.get("sounds/bullet_" + i + ".ogg", Sound.class));
    	}
    	
    	bulletSounds = temp;
    	
		temp = new LinkedList();
    	
    	for (int i = 0; i < 3; i++) {
    		temp.add(SOUND_MANAGER.get("sounds/shotgun_" + i + ".ogg", Sound.class));
    	}
    	
    	shotgunSounds = temp;
		
		automaticSound = SOUND_MANAGER.get("sounds/automatic.ogg", Sound.class);
		
		planeLoop = SOUND_MANAGER.get("sounds/plane_loop.ogg", Sound.class);
		
		planeGas = SOUND_MANAGER.get("sounds/plane_gas.ogg", Sound.class);
		
		deathStart = SOUND_MANAGER.get("sounds/death_start.ogg", Sound.class);
		
		deathEnd = SOUND_MANAGER.get("sounds/death_end.ogg", Sound.class);
		
		bombDrop = SOUND_MANAGER.get("sounds/bomb_drop.ogg", Sound.class);
		
		bombDetonate = SOUND_MANAGER.get("sounds/bomb_detonate.ogg", Sound.class);
		
		// Called last because it needs the sprites and the request handler. initialGroundHeight is
		// still zero here, so setInitialGroundHeight later lifts the plane.
		reset();
	}

	/**
	 * Places the boxes at fixed fractions of the sprite size from its corner, scaled by the
	 * device's texture factors.
	 */
	private void updateRectangles() {
		
		headRectangle.setX(sprite.getX() + sprite.getWidth() * .7f * DEVICE_HELPER.getTextureXScaleFactor());
		headRectangle.setY(sprite.getY() + sprite.getHeight() * .2f * DEVICE_HELPER.getTextureYScaleFactor());
		tailRectangle.setX(sprite.getX() + sprite.getWidth() * .2f * DEVICE_HELPER.getTextureXScaleFactor());
		tailRectangle.setY(sprite.getY() + sprite.getHeight() * .3f * DEVICE_HELPER.getTextureYScaleFactor());

	}

	/**
	 * Builds the region name from "plane", then an item suffix (shield before shotgun before
	 * automatic), then "shoot". A shield with 1.5 seconds left while shooting gives
	 * "planeshieldendingshoot". When dead, the name is "planecrash" for the first 0.3 seconds and
	 * "planesmoking" after. New names become 0.1 second-per-frame animations and are cached.
	 */
	private Animation getAnimation() {

		String key = "plane";
		
		if (!isDead) {
		
			if (hasShield) {
				key = key + (timeLeft < 2f ? "shieldending" : "shield");
			} else if (hasShotgun) {
				key = key + "shotgun";
			} else if (hasAutomatic) {
				key = key + "automatic";
			}
			
			if (shouldShoot) {
				key = key + "shoot";
			}
		} else {
			
			key = key + (deadTime < MAX_CRASH_TIME ? "crash" : "smoking");
			
		}
		
		Animation animation = (Animation) animations.get(key);
		
		if (animation == null) {
			
			animation = new Animation(.1f, characterTextureAtlas.findRegions(key));
			animations.put(key, animation);
		}
		
		return animation; 
	}

	public boolean isOnGround() {
		return isOnGround;
	}
	
	public boolean isJumping() {
		return isFlyingUp;
	}
	
	public boolean wasJumping() {
		return wasJumping;
	}

	public boolean isSliding() {
		return isSliding;
	}
	
	public boolean isDead() {
		return isDead;
	}
	
	public void updateCauseOfDeath(Obstacle.ObstacleType type) {
		causeOfDeath = type;
	}
	
	public float getTimeLeft() {
		return timeLeft;
	}
	
	/**
	 * Clears the per-round state and reports a score of 0 and zero round coins to the handler.
	 * crates, isOnGround, isLevel and ground heights are left as they are.
	 */
	public void reset() {

		deathEndPlayed = false;
		showRetry = false;
		
		isSliding = false;
		isFlyingUp = false;
		isDead = false;
		
		// Uses initialGroundHeight, so the plane restarts on the ground set by
		// setInitialGroundHeight.
		sprite.setPosition(DEFAULT_X_POSITION, initialGroundHeight);
		sprite.setRotation(0f);
		
		updateRectangles();
		
		headBoundingBoxSprite.setPosition(headRectangle.getX(), headRectangle.getY());
		tailBoundingBoxSprite.setPosition(tailRectangle.getX(), tailRectangle.getY());
		
		lifeRingsUsed = 0;
		
		kills = 0;
		
		automaticDelayTime = 0;
		
		timeInCurrentMotion = 0;
		
		distance = 0;
		
		score = 0;
		
		velocityY = 0;
		
		stateTime = 0f;
		
		duration = 0;
		
		causeOfDeath = Obstacle.ObstacleType.NONE;
		
		// Blaster
		projectiles = new ArrayList();
		
		projectileType = Projectile.ProjectileType.BULLET;
		
		projectileCount = 0;
		
		detonatedBomb = false;
		hasShield = false;
		hasShotgun = false;
		hasAutomatic = false;
		hasBomb = false;
		timeLeft = 0f;
		
		REQUEST_HANDLER.updateScore((int) score);
		REQUEST_HANDLER.resetCoinsForRound();
		
		numShotgunsUsed = 0;
		numBombsUsed = 0;
		numAutomaticsUsed = 0;
		numShieldsUsed = 0;
		
	}
	
	/**
	 * Starts the climb from rest and plays the engine sound unless sounds are muted.
	 */
	public void flyUp() {
		
		
		isFlyingUp = true;
		isLevel = false;
		timeInCurrentMotion = 0;
		
		if (! GameActivity.SOUNDS_MUTE)
		planeGas.play();
	}
	
	/**
	 * Keeps the motion timer; with isLevel set, the next frame's vertical velocity is zero.
	 */
	public void coast() {

		isFlyingUp = false;
		isLevel = true;
		
	}
	
	/**
	 * Starts a fall that speeds up from rest.
	 */
	public void drop() {
		isFlyingUp = false;
		isLevel = false;
		timeInCurrentMotion = 0;
	}
	
	/**
	 * Starts a climb like flyUp but leaves isLevel as is and plays no sound.
	 */
	public void fly(int targetHeight) {
		this.targetHeight = targetHeight;
		isFlyingUp = true;
		timeInCurrentMotion = 0;
	}
	
	public void setShooting(boolean isShooting) {
		this.shouldShoot = isShooting;
	}
	
	public boolean shouldShoot() {
		return shouldShoot;
	}
	
	/**
	 * Enters the slide only when not climbing and the plane was already sliding or slowing.
	 */
	public void holdSlide() {
		if (! isFlyingUp && (wasSliding || isSlowing)) {
			isSliding = true;
			isSlowing = false;
		}
	}

	public Rectangle getHeadRectangle() {
		return headRectangle;
	}

	public Rectangle getTailRectangle() {
		return tailRectangle;
	}

	/**
	 * Stops the looping weapon and engine sounds, starts the death timer at zero and plays the
	 * death sound unless sounds are muted.
	 */
	public void die() {
		Gdx.app.log("PlayerCharacter", "dead");
		isDead = true;
		velocityY = 0;
		deadTime = 0;
		gravity = DEATH_VELOCITY;
		automaticSound.setLooping(automaticSoundId, false);
		automaticSound.stop();
		planeLoop.setLooping(planeLoopId, false);
		planeLoop.stop();
		
		if (! GameActivity.SOUNDS_MUTE)
		deathStart.play();
	}

	public float getDistance() {
		return distance;
	}
	
	public float getX() {
		return sprite.getX();
	}

	public float getY() {
		return sprite.getY();
	}
	
	/**
	 * Returns the last level whose threshold the score has reached. A score of 1500 passes INFANT,
	 * ONE and TWO and fails at THREE (2000), so it returns TWO. A negative score such as -0.5
	 * fails at INFANT and returns ZERO.
	 */
	public Level getLevel() {
		for (int i = 1; i < SIZE; i++) {
            if (score < VALUES[i].getPoints()) {
                return VALUES[i - 1];
            }
        }

		// The loop only falls through when the score has reached FOUR's threshold, so this gives
		// FOUR. It gives INFANT only for NaN, which fails every comparison.
		return score >= VALUES[SIZE - 1].getPoints() ? VALUES[SIZE - 1] : Level.INFANT;
	}
	
	public float getScore() {
		return score;
	}
	
	public void increaseKills() {
		kills++;
	}

	/**
	 * The total stays a float but is reported truncated; 12.7 plus 0.6 reports 13. The bonus shows
	 * only the added amount, truncated.
	 */
	public void increaseScore(float score, boolean showBonus) {
		
		this.score += score;
		REQUEST_HANDLER.updateScore((int) this.score);
		
		if (showBonus) REQUEST_HANDLER.updateBonus((int) score);
	}

	/**
	 * Sends an absolute coin total (the stored coins plus the truncated amount) and adds to the
	 * round's count. Rewards whose enum name starts with "CRATE" also bump crates.
	 */
	public void increaseCoins(float coins, Reward.RewardType type) {
		REQUEST_HANDLER.updateCoins(GameActivity.getCoins() + (int) coins);
		REQUEST_HANDLER.addCoinsForRound((int) coins);
		
		if (type.toString().startsWith("CRATE")) crates++;
	}

	/**
	 * Each use method needs stock above zero and no running countdown, and it lowers the stock by
	 * one through the handler. The shield runs for 15 seconds.
	 */
	public void useShield() {
		if (GameActivity.SHIELDS > 0 && timeLeft == 0) {
			REQUEST_HANDLER.updateItem(ItemType.SHIELD, -1);
			hasShield = true;
			timeLeft = SHIELD_DURATION;
			numShieldsUsed++;
		}
	}

	public boolean hasShield() {
		return hasShield;
	}

	public void useShotgun() {
		if (GameActivity.SHOTGUNS > 0 && timeLeft == 0) {
			REQUEST_HANDLER.updateItem(ItemType.SHOTGUN, -1);
			projectileType = Projectile.ProjectileType.SHOTGUN;
			hasShotgun = true;
			timeLeft = SHOTGUN_DURATION;
			numShotgunsUsed++;
		}
	}

	public boolean hasShotgun() {
		return hasShotgun;
	}

	public void useAutomatic() {
		if (GameActivity.AUTOMATICS > 0 && timeLeft == 0) {
			REQUEST_HANDLER.updateItem(ItemType.AUTOMATIC, -1);
			hasAutomatic = true;
			timeLeft = AUTOMATIC_DURATION;
			numAutomaticsUsed++;
		}
	}

	public boolean hasAutomatic() {
		return hasAutomatic;
	}

	public void useBomb() {
		// Unlike the others, this starts no countdown; the timer begins only when detonateBomb
		// runs.
		if (GameActivity.BOMBS > 0 && timeLeft == 0) {
			REQUEST_HANDLER.updateItem(ItemType.BOMB, -1);
			hasBomb = true;
			numBombsUsed++;
		}
	}

	public boolean hasBomb() {
		return hasBomb;
	}
	
	/**
	 * Runs once per countdown. It whites out the screen, swaps the drop sound for the detonation
	 * sound and starts a 3-second timer. update clears the flag when the timer reaches zero.
	 */
	public void detonateBomb() {
		if (! detonatedBomb) {
			REQUEST_HANDLER.whiteOutScreen();
			detonatedBomb = true;
			bombDrop.stop();
			
			if (! GameActivity.SOUNDS_MUTE)
			bombDetonate.play();
			
			timeLeft = BOMB_DURATION;
			
		}
	}
	
	public boolean detonatedBomb() {
		return detonatedBomb;
	}

	/**
	 * Stores the type and projectiles per shot.
	 */
	public void receiveBlasterUpgrade(Projectile.ProjectileType type, int projectilesPerShot) {
		projectileType = type;
		projectileCount = projectilesPerShot;
	}

	/**
	 * Returns BULLET whatever the current projectileType is.
	 */
	public Projectile.ProjectileType getNextProjectileType() {
		return Projectile.ProjectileType.BULLET;
	}

	/**
	 * Also moves the sprite and the boxes' y to the new height so the plane starts on that ground.
	 */
	public void setInitialGroundHeight(float height) {
		initialGroundHeight = height;
		setGroundHeight(height);
		sprite.setY(initialGroundHeight);
		updateRectangles();
		headBoundingBoxSprite.setY(headRectangle.y);
		tailBoundingBoxSprite.setY(tailRectangle.y);
	}

	public void setGroundHeight(float height) {
		this.groundHeight = height;
	}

	/**
	 * Stores the shared managers and queues every texture and sound the constructor later fetches;
	 * the same paths must stay in both places.
	 */
	public static void load(AssetManager assetManager, SoundManager soundManager, IActivityRequestHandler requestHandler) {
		ASSET_MANAGER = assetManager;
		SOUND_MANAGER = soundManager;
		REQUEST_HANDLER = requestHandler;
		assetManager.load(CHARACTER_FILE, TextureAtlas.class);
		assetManager.load(BOUNDING_BOX_FILE, TextureAtlas.class);
		assetManager.load(PROGRESS_PATCH_FILE, TextureAtlas.class);
		assetManager.load(PROGRESS_FILE, TextureAtlas.class);
		
		for (int i = 1; i < 9; i++) {
    		soundManager.load("sounds/bullet_" + i + ".ogg", Sound.class);
    	}
    	
    	for (int i = 0; i < 3; i++) {
    		SOUND_MANAGER.load("sounds/shotgun_" + i + ".ogg", Sound.class);
    	}
		
		SOUND_MANAGER.load("sounds/automatic.ogg", Sound.class);
		
		SOUND_MANAGER.load("sounds/plane_loop.ogg", Sound.class);
		
		SOUND_MANAGER.load("sounds/plane_gas.ogg", Sound.class);
		
		SOUND_MANAGER.load("sounds/death_start.ogg", Sound.class);
		
		SOUND_MANAGER.load("sounds/death_end.ogg", Sound.class);
		
		SOUND_MANAGER.load("sounds/bomb_drop.ogg", Sound.class);
		
		SOUND_MANAGER.load("sounds/bomb_detonate.ogg", Sound.class);
	}
	
	/**
	 * Order matters: the timer runs first so item flags are current when getAnimation picks the
	 * frame, and physics runs before the boxes are moved so they follow this frame's position.
	 */
	@Override
	public void update(float delta) {
		
		stateTime += delta;
		
		// Count down the active item; automatic fire triggers a shot every AUTOMATIC_DELAY
		if (timeLeft > 0) {
			// Clamped at zero so the else branch clears the item; 0.05 seconds left with a
			// 0.1-second delta gives 0.
			timeLeft = Math.max(0, timeLeft - delta);
			timerSprite.setSize(timeLeft, 10f);
			
			if (hasAutomatic) {
				automaticDelayTime += delta;
				
				// Uses a strict comparison, so at 60 frames a second a shot comes about every
				// sixth or seventh frame.
				if (automaticDelayTime > AUTOMATIC_DELAY) {
					shouldShoot = true;
					automaticDelayTime = 0;
				}
			}
		} else {
			
			// Runs on every frame while the timer is zero, clearing whichever timed item flag is
			// set. hasBomb is not touched here.
			if (hasShield) hasShield = false;
			
			if (hasAutomatic) {
				automaticSound.stop();
				hasAutomatic = false;
			}
			
			if (hasShotgun) hasShotgun = false;
			
			if (detonatedBomb) detonatedBomb = false;
		}
		
		sprite.setRegion((TextureRegion) getAnimation().getKeyFrame(stateTime, true));
		
		if (isDead) {
			
			showDeath(delta);
		} else {

			duration += delta;
			// Each frame's step is rounded up to a whole unit, so a step of 3.2 adds 4.
			distance += MathUtils.ceil(Game.SPEED * delta);
			
			if (GameActivity.TUTORIAL_COMPLETED) {
				increaseScore(TIME_POINT_MULTIPLE * delta, false);
			}
		}

		// A copy of the list, so changes to projectiles during the loop do not disturb it.
		Projectile[] projectiles = getProjectiles();
		
		
		for (Projectile projectile : projectiles) {
			projectile.update(delta);
		}

		applyPhysics(delta);

		updateRectangles();
		headBoundingBoxSprite.setY(headRectangle.y);
		tailBoundingBoxSprite.setY(tailRectangle.y);
		
		// Index 0 is x, 1 is the offset from the top, 2 is the width and 3 is the height. y is
		// converted to bottom-up coordinates: screen 720, top 20 and height 30 give 670.
		int[] progressUpdates = LayoutInformation.getProgressUpdates();
		
		progressX = progressUpdates[0];
		progressHeight = progressUpdates[3];
		progressY = DEVICE_HELPER.getScreenHeight() - progressUpdates[1] - progressHeight;
		progressWidth = progressUpdates[2];
		
		// The patch sits one pixel inside the bar's frame.
		progressPatch.setPosition(progressX + 1, progressY + 1);
		progressBar.setPosition(progressX, progressY);
	}

	/**
	 * Replaces the frame chosen in update with one timed from death. After one second it asks once
	 * for the retry dialog.
	 */
	private void showDeath(float delta) {
		deadTime += delta;
		
		if (deadTime < MAX_DEATH_TIME) {
			sprite.setRegion((TextureRegion) getAnimation().getKeyFrame(deadTime, true));
		}
		
		else {
			if (! showRetry) {
				REQUEST_HANDLER.showRetryDialog((long) duration, (int) score, GameActivity.getCoins(),
						(int) distance, kills, causeOfDeath.toString(), GameActivity.getCoins(), lifeRingsUsed);
				showRetry = true;
			}
		}

		// Horizontal drift falls linearly from Game.SPEED to zero over the death time; at 0.25
		// seconds it is 0.75 of SPEED.
		deadVelocity = Interpolation.linear.apply(Game.SPEED, 0f, deadTime
				/ MAX_DEATH_TIME);
		sprite.translateX(deadVelocity * delta);
	}

	/**
	 * Alive, tilt is velocity/50 clamped to ±20 degrees: 350 gives 7 and 1400 gives 20. Dead, tilt
	 * is -80 times the square root of the death fraction (0.25 gives -40), and the fall speed
	 * follows it at -500.
	 */
	private void applyPhysics(float delta) {
		
		if (!isDead) {
			velocityY = getNewVerticalVelocity(delta);
			sprite.setRotation(MathUtils.clamp(velocityY / 50, -20f, 20f));
		}
		else {
			sprite.setRotation((float) (-80 * Math.sqrt(deadTime / MAX_DEATH_TIME)));
			velocityY = DEATH_VELOCITY * (sprite.getRotation() / -80);
		}
		
		sprite.translateY(velocityY * delta * DEVICE_HELPER.getTextureYScaleFactor());
		
		// A living plane snaps to the ground and levels out. A dead one plays the end sound once,
		// and when its whole scaled height is below ground, deadTime jumps to twice the limit so
		// the retry comes on the next frame. Both steps run only while sound is on and the death
		// time has not run out.
		if (sprite.getY() <= groundHeight) {
			
			if (! isDead) {
				isOnGround = true;
				sprite.setRotation(0f);
				isFlyingUp = false;
				sprite.setY(groundHeight);
			} else {
				
				if (deadTime < MAX_DEATH_TIME && ! GameActivity.SOUNDS_MUTE) {
					
					if (! deathEndPlayed) {
						deathEndPlayed = true;
						deathEnd.play();
					}
					
					if (sprite.getY() + (sprite.getHeight() * DEVICE_HELPER.getTextureYScaleFactor()) <= groundHeight) {
						deadTime = MAX_DEATH_TIME * 2;
					}
				}
			}
		}
	}

	/**
	 * Climbing stops adding speed once the sprite's unscaled top reaches Game.getMaxHeight(). 0.2
	 * seconds of climbing gives 140 and 0.5 seconds of falling gives -350; level flight gives 0.
	 */
	private float getNewVerticalVelocity(float delta) {
		
		float velocityY = 0;

		timeInCurrentMotion += delta;
		
		if (isFlyingUp) {
			if (! (sprite.getY() + sprite.getHeight() >= Game.getMaxHeight())) {
				velocityY = timeInCurrentMotion * UPWARD_ACCELERATION;
			}
		}
		else if (! isLevel) {
			velocityY = timeInCurrentMotion * DOWNWARD_ACCELERATION;
		}
		
		return velocityY;
	}

	/**
	 * A hit on either box counts.
	 */
	public boolean overlaps(Rectangle rectangle) {
		return headRectangle.overlaps(rectangle)
				|| tailRectangle.overlaps(rectangle);
	}

	/**
	 * The bar's width is the fraction of time left for the active item (automatic, then bomb, then
	 * shield, then shotgun) times the inner width, progressWidth minus 2.
	 */
	@Override
	public void draw(SpriteBatch spriteBatch) {

		sprite.draw(spriteBatch);
		
		if (hasAutomatic || hasShield || hasShotgun ||  detonatedBomb) {
			
			float width = (hasAutomatic ? timeLeft / AUTOMATIC_DURATION : (detonatedBomb ? timeLeft / BOMB_DURATION : (hasShield ? timeLeft / SHIELD_DURATION : timeLeft / SHOTGUN_DURATION))) * (progressWidth - 2f);
		
			
			// The number of patch copies, each 20% of the patch width to the right of the last. A
			// width twice the patch's gives (2 - 0.8) / 0.2 = 6, and the loop draws ceil of that
			// many copies.
			float children = (width / progressPatch.getWidth()) - .8f;
			
			children /= .2f;
			
			// The bar background shows only when at least one copy is drawn and no unused bomb is
			// held.
			if (children > 0 && ! hasBomb) 
				progressBar.draw(spriteBatch);

			Sprite parent = progressPatch;

			for (int child = 0; child < children; child++) {
				
				// A copy, so progressPatch keeps its own position for the next frame.
				Sprite sprite = new Sprite(progressPatch);
				float x = parent.getX();
				sprite.setX(x + (parent.getWidth() * .2f * DEVICE_HELPER.getTextureXScaleFactor()));
				sprite.draw(spriteBatch);
				parent = sprite;
			}
		}
		
		// The list holds only Projectile objects, added by fireProjectile.
		for (Projectile projectile : (List<Projectile>) projectiles) {
			projectile.draw(spriteBatch);
		}
		
	}
	
	/**
	 * Picks one of the eight bullet sounds at random.
	 */
	private void playBulletSound() {
		if (! GameActivity.SOUNDS_MUTE)
		((Sound) bulletSounds.get(MathUtils.random.nextInt(bulletSounds.size()))).play();
	}
	
	private void playShotgunSound() {
		if (! GameActivity.SOUNDS_MUTE)
		((Sound) shotgunSounds.get(MathUtils.random.nextInt(shotgunSounds.size()))).play();
	}

	/**
	 * Spawns at the front edge of the head box, at its lower y. The shotgun sound plays for any
	 * projectile while the shotgun is active. A bomb clears hasBomb, so each use drops one bomb,
	 * and plain bullets play their own sound only without automatic or shotgun.
	 */
	public void fireProjectile(Projectile projectile) {
		projectiles.add(projectile);
		projectile.setPosition(headRectangle.x + headRectangle.width,
				headRectangle.y);
		
		if (hasShotgun)
			playShotgunSound();
		
		switch (projectile.getType()) {
		
		case BOMB:
			hasBomb = false;
			if (! GameActivity.SOUNDS_MUTE)
			bombDrop.play();
			break;
		case BULLET:
			if (! (hasAutomatic || hasShotgun))
				playBulletSound();
			break;
		default:
			break;
		
		}
	}
	
	
	/**
	 * Removes the first element equal to the argument.
	 */
	public void removeProjectile(Projectile projectile) {
		projectiles.remove(projectile);
	}

	/**
	 * A copy, safe to iterate while the list changes.
	 */
	public Projectile[] getProjectiles() {
		Projectile[] ret = new Projectile[projectiles.size()];
		for (int i = 0; i < projectiles.size(); i++) {
			ret[i] = (Projectile) projectiles.get(i);
		}
		return ret;
	}
	
	/**
	 * Counters are cleared by reset and raised by the matching use method.
	 */
	public int getNumShotgunsUsed() { return numShotgunsUsed; }
	
	public int getNumBombsUsed() { return numBombsUsed; }
	
	public int getNumAutomaticsUsed() { return numAutomaticsUsed; }
	
	public int getNumShieldsUsed() { return numShieldsUsed; }
}
