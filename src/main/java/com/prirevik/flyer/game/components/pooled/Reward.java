/*
 * A pooled pickup that a player can collect: a coin, or a crate that falls from the top or rises
 * from the bottom once it comes into view. reset sets the sprite, hit rectangle and a random sound
 * for the type. update moves crates vertically and, after die, runs a short death phase before
 * draw stops showing the reward. Static fields shared by all rewards track a coin streak:
 * handleCoins counts coins collected within a quarter second of each other, staticUpdate advances
 * its clock, and staticReset clears it. load must run, and its assets finish loading, before any
 * Reward is built.
 */
package com.prirevik.flyer.game.components.pooled;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.prirevik.flyer.GameActivity;
import com.prirevik.flyer.IActivityRequestHandler;
import com.prirevik.flyer.game.Game;
import com.prirevik.flyer.game.SoundManager;
import com.prirevik.flyer.game.components.PlayerCharacter;
import com.prirevik.flyer.structures.pool.PooledComponent;

import java.util.LinkedList;

public class Reward extends PooledComponent {

	public static final int		DEFAULT_HEIGHT		= 100;
	/**
	 * Computed once when the class initializes, so it keeps the texture scale that was current
	 * then.
	 */
	public static final float	SHIFT_HEIGHT		= 50 * DEVICE_HELPER.getTextureYScaleFactor();
	
	private static final float	CRATE_RISE_SPEED	= 150f;
	private static final float CRATE_FALL_SPEED = 300f;
	
	private static final RewardType[] VALUES = RewardType.values();
	private static final int		SIZE		= VALUES.length;

	private final TextureAtlas	crateTextureAtlas;
	private final TextureAtlas	coinTextureAtlas;
	private final Animation		coinDeathAnimation;
	private static final String	REWARD_PATH	= "images/rewards/";

	private final PlayerCharacter player;
	private RewardType rewardType;

	private boolean shouldRemove;
	private boolean isDead;
	private float deadTime;
	/**
	 * Seconds the death phase lasts before shouldRemove is set and the reward stops drawing.
	 */
	private final float MAX_DEATH_TIME = 0.3f;
	
	private Sprite sprite;
	private Animation animation;
	private float stateTime;
	private final Rectangle rectangle;
	
	private static final float COIN_COOLDOWN = 0.25f;
	/**
	 * Seconds since the last coin was collected; static, so one clock serves every reward.
	 */
	private static float COIN_TIME;
	/**
	 * Count of coins collected in a row; it restarts when more than COIN_COOLDOWN passes between
	 * coins.
	 */
	private static int COIN_STREAK;
	private static boolean COIN_STREAK_ACTIVATED;
	
	private Sound sound;
	
	private LinkedList crateSounds;
	private LinkedList coinSounds;
	
	private static AssetManager ASSET_MANAGER;
	private static SoundManager SOUND_MANAGER;
	
	/**
	 * The constructor reads atlases and sounds from the managers stored by load. The coin loop
	 * runs once, for Coin_0, and the crate loop covers Crate_0 to Crate_2, matching what load
	 * queues.
	 */
	public Reward(PlayerCharacter player) {
		super();
		this.player = player;
		rectangle = new Rectangle();
		crateTextureAtlas = ASSET_MANAGER.get( REWARD_PATH + "crates.pack", TextureAtlas.class );
		coinTextureAtlas = ASSET_MANAGER.get( REWARD_PATH + "coin.pack", TextureAtlas.class );
		coinDeathAnimation = new Animation( 0.10f, coinTextureAtlas.findRegions("coin_death") );
		
		shouldRemove = false;
		isDead = false;
		
		coinSounds = new LinkedList();
		for(int i = 0; i <= 0; i++) {
			coinSounds.add( SOUND_MANAGER.get("sounds/Coin_" + i + ".ogg", Sound.class) );
		}
		crateSounds = new LinkedList();
		for(int i = 0; i < 3; i++) {
			crateSounds.add( SOUND_MANAGER.get("sounds/Crate_" + i + ".ogg", Sound.class) );
		}
	}

	public void translateX( float xAmount ) {
		sprite.translateX( xAmount );
	}
	
	public void setX(float x) {
		sprite.setX( x );
	}
	
	public void setHeight(float y) {
		sprite.setY( y );
	}
	
	/**
	 * Offsets the hit rectangle by an eighth of the sprite size times the texture scale, e.g. 8
	 * units for a 64-wide sprite at scale 1.
	 */
	public void updateRectangle() {
		rectangle.setX( sprite.getX() + (sprite.getWidth() * (DEVICE_HELPER.getTextureXScaleFactor() / 8)));
		rectangle.setY( sprite.getY() + (sprite.getHeight() * (DEVICE_HELPER.getTextureYScaleFactor() / 8)));
	}

	public float getY() {
		return sprite.getY();
	}

	public void resetHeight() {
		sprite.setY( getRewardHeight( rewardType ) );
	}

	/**
	 * Starting height: falling crates begin at the game's max height, and every other type at 0.
	 */
	public static int getRewardHeight( RewardType type) {
		switch ( type ) {
			case CRATE_FALL:
				return ( int    ) Game.getMaxHeight();
		}
		return 0;
	}

	/**
	 * Uniform over all five types, NONE included; RewardPool.get returns null for NONE.
	 */
	public static RewardType randomReward() {
		return VALUES[MathUtils.random.nextInt( SIZE )];
	}

	public void reset( RewardType rewardType) {
		stateTime = 0;

		// A new sprite is created only when switching in from another kind; between the two crate
		// kinds the existing sprite just takes the new region. setBounds moves the sprite to 0,0,
		// so callers position it afterwards.
		switch ( rewardType ) {
			case CRATE_FALL:
			case CRATE_RISE:
				if(this.rewardType != RewardType.CRATE_FALL && this.rewardType != RewardType.CRATE_RISE) {
					sprite = crateTextureAtlas.createSprite(rewardType.toString().toLowerCase());
				}
				TextureRegion crateTextureRegion = crateTextureAtlas.findRegion( rewardType.toString().toLowerCase() );
				
				sprite.setRegion( crateTextureRegion );
				sprite.setBounds( 0, 0, crateTextureRegion.getRegionWidth(), crateTextureRegion.getRegionHeight() );
				break;
			case COIN:
				if(this.rewardType != RewardType.COIN) {
					sprite = coinTextureAtlas.createSprite("coin");
				}
				TextureRegion coinTextureRegion = coinTextureAtlas.findRegion("coin");
				sprite.setRegion( coinTextureRegion );
				sprite.setBounds( 0, 0, coinTextureRegion.getRegionWidth(), coinTextureRegion.getRegionHeight() );
			// LIFE_RING and NONE keep the sprite from the previous use.
			default:
				break;
		}
		
		// The hit box is offset by an eighth of the sprite size, spans 1.5 times the scaled width
		// and the full scaled height; a 64x64 sprite at scale 1 gives a 96x64 box starting 8 units
		// in.
		rectangle.set( sprite.getX() + (sprite.getWidth() * (DEVICE_HELPER.getTextureXScaleFactor() / 8)), sprite.getY() + (sprite.getHeight() * (DEVICE_HELPER.getTextureYScaleFactor() / 8)), sprite.getWidth() * 1.5f * DEVICE_HELPER.getTextureXScaleFactor(), sprite.getHeight() * 1f * DEVICE_HELPER.getTextureYScaleFactor() );

		// Coins and crates pick a random sound from their list; other types keep the previous
		// sound.
		if(rewardType == RewardType.COIN) {
			sound = (Sound) coinSounds.get(MathUtils.random.nextInt(coinSounds.size()));
		} else if(rewardType.isCrate()) {
			sound = (Sound) crateSounds.get(MathUtils.random.nextInt(crateSounds.size()));
		}
		
		this.rewardType = rewardType;
		// Clearing removal and death state lets a reward reused from the pool show again after an
		// earlier death.
		shouldRemove = false;
		isDead = false;
		deadTime = 0;
		
		disabled = false;
	}
	
	public static void staticReset() {
		COIN_STREAK = 0;
		COIN_TIME = 0;
		COIN_STREAK_ACTIVATED = false;
	}

	/**
	 * Stores both managers for the constructor and queues every atlas and sound the constructor
	 * and reset will request.
	 */
	public static void load( AssetManager assetManager, SoundManager soundManager, IActivityRequestHandler arh ) {
		ASSET_MANAGER = assetManager;
		SOUND_MANAGER = soundManager;
		for ( int i = 0; i < SIZE; i++ ) {
			RewardType rewardType = VALUES[i];
			if ( rewardType.isAnimated() ) {
				assetManager.load( REWARD_PATH + rewardType.toString().toLowerCase() + ".pack", TextureAtlas.class );
			}
		}
		assetManager.load( REWARD_PATH + "crates.pack", TextureAtlas.class );
		assetManager.load( REWARD_PATH + "coin.pack", TextureAtlas.class );
		
		for(int i = 0; i <= 0; i++) {
			soundManager.load("sounds/Coin_" + i + ".ogg", Sound.class);
		}
		for(int i = 0; i < 3; i++) {
			soundManager.load("sounds/Crate_" + i + ".ogg", Sound.class);
		}
	}

	@Override
	public void update( float delta ) {
		if(isDead) {
			showDeath(delta);
			
			// The check is strictly greater than, so at 16 ms frames removal comes when deadTime
			// first exceeds 0.3, about the nineteenth frame.
			if(deadTime > MAX_DEATH_TIME) {
				shouldRemove = true;
			}
			return;
		}
		
		// The rectangle snaps to the sprite's corner each frame, dropping the eighth-size offset
		// set by reset and updateRectangle.
		rectangle.setX( this.sprite.getX() );
		rectangle.setY( this.sprite.getY() );
		
		// Vertical speed scales the max height by Game.SPEED over the screen width; 480 high,
		// SPEED 200 and 800 wide give 120 units per second.
		float descendingSpeed = Game.getMaxHeight() * Game.SPEED / DEVICE_HELPER.getScreenWidth();
		
		// Rewards still beyond the right edge do not move vertically, so they enter the screen at
		// their start height.
		if(sprite.getX() >= DEVICE_HELPER.getScreenWidth()) {
			descendingSpeed = 0;
		}

		switch(rewardType) {
			case CRATE_FALL:
				// Falling crates stop once they reach y 0; rising crates have no limit here.
				if(sprite.getY() > 0) {
					sprite.translateY(-1 * descendingSpeed * delta);
					rectangle.setY(rectangle.y - (descendingSpeed * delta));
					
				}
				break;
			case CRATE_RISE:
				sprite.translateY(descendingSpeed * delta);
				rectangle.setY(rectangle.y + (descendingSpeed * delta));
				break;
			default:
				break;
		}
	}
	
	public static void staticUpdate(float delta) {
		// The activated flag clears once the cooldown passes without a new coin.
		if(COIN_STREAK_ACTIVATED && COIN_TIME > COIN_COOLDOWN) {
			COIN_STREAK_ACTIVATED = false;
		}
		COIN_TIME += delta;
	}

	public Rectangle getRectangle() {
		return rectangle;
	}

	public boolean shouldRemove() {
		return shouldRemove;
	}

	public boolean isDead() {
		return isDead;
	}

	public void die() {
		isDead = true;
	}

	/**
	 * The coin death animation plays once without looping and holds its last frame; crates stay
	 * still during death.
	 */
	private void showDeath(float delta) {
		deadTime += delta;
		
		if(rewardType == RewardType.COIN) {
			sprite.setRegion( (TextureRegion) coinDeathAnimation.getKeyFrame( deadTime, false ) );
		}
		
	}

	public RewardType getType() {
		return rewardType;
	}

	/**
	 * Called for each collected coin. A gap over 0.25 s restarts the streak, so coins 0.1 s apart
	 * count 1, 2, 3, while a coin after a 0.3 s gap counts 1 again. The sound is skipped while
	 * GameActivity.SOUNDS_MUTE is set.
	 */
	public void handleCoins() {
		if(COIN_TIME > COIN_COOLDOWN) {
			COIN_STREAK = 0;
		}
		if ( !GameActivity.SOUNDS_MUTE ) {
			sound.play();
		}
		COIN_STREAK ++;
		COIN_TIME = 0;
		COIN_STREAK_ACTIVATED = true;
	}

	@Override
	public void draw( SpriteBatch batch ) {
		// Dead rewards keep drawing through their death phase and stop only once shouldRemove is
		// set.
		if ( !shouldRemove ) {
			sprite.draw( batch );
		}
	}

	public enum RewardType {
		/**
		 * The second value is the bonus getBonus reports: 5 for a coin, 50 for either crate.
		 */
		LIFE_RING( 0, 0 ),
		COIN( 0, 5 ),
		CRATE_FALL( 0, 50 ),
		CRATE_RISE( 0, 50 ),
		NONE( 0, 0 );

		private final int frames;
		private final int bonus;

		private RewardType( int frames, int bonus ) {
			this.frames = frames;
			this.bonus = bonus;
		}

		public final int getFrames() {
			return frames;
		}

		public final int getBonus() {
			return bonus;
		}

		public final boolean isAnimated() {
			return frames > 0;
		}

		/**
		 * Matches by name prefix, so CRATE_FALL and CRATE_RISE are the crate types.
		 */
		public final boolean isCrate() {
			return this.toString().startsWith( "CRATE" );
		}
	}
}
