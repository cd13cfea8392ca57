/*
 * Runs one reusable obstacle, either a bug or a house, for the flying game. `load` must run first:
 * the constructor reads the static asset and sound managers it stores. `reset` picks a sprite from
 * the bug or house atlas and sizes three hit rectangles. `update` then moves the sprite by its
 * movement pattern, re-anchors the rectangles, disables the obstacle past the left edge and tests
 * each player projectile against it. After `die`, `update` only plays the death display until
 * `MAX_DEATH_TIME` passes, then flags the obstacle for removal.
 */
package com.prirevik.flyer.game.components.pooled;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.prirevik.flyer.GameActivity;
import com.prirevik.flyer.game.CollisionHandler;
import com.prirevik.flyer.game.Game;
import com.prirevik.flyer.game.SoundManager;
import com.prirevik.flyer.game.components.MovementPattern;
import com.prirevik.flyer.game.components.PlayerCharacter;
import com.prirevik.flyer.game.components.Vulnerability;
import com.prirevik.flyer.structures.pool.PooledComponent;

import java.util.LinkedList;

public class Obstacle extends PooledComponent {
	private static final String OBSTACLE_PATH = "images/obstacles/";
	/**
	 * Seconds of death display; `update` sets `shouldRemove` on the first call where the summed
	 * delta exceeds 0.6.
	 */
	private static final float MAX_DEATH_TIME = 0.6f;

	private static AssetManager ASSET_MANAGER;
	private static SoundManager SOUND_MANAGER;

	/**
	 * Template effect loaded once in `load`; each obstacle copies it lazily in `reset`.
	 */
	private static ParticleEffect EFFECT;

	/**
	 * Includes `NONE`, so `randomObstacleType` can return it, and `ObstaclePool.get` answers that
	 * with null.
	 */
	private static final ObstacleType[] VALUES = ObstacleType.values();
	private static final int SIZE = VALUES.length;

	private Animation animation;

	private Sprite sprite;
	/**
	 * Hit areas handed out through the getters and re-anchored to the sprite on every `update`
	 * step, while their sizes are fixed in `reset`.
	 */
	private final Rectangle playerRectangle;
	private final Rectangle bulletRectangle;
	private final Rectangle rewardRectangle;
	/**
	 * Keeps the requested y even when `setPosition` raises the sprite to the type's floor.
	 */
	private float elevationY;

	private ObstacleType obstacleType;
	private Vulnerability vulnerability;
	private boolean playerHit;
	private float stateTime;
	private MovementPattern movementPattern;

	/**
	 * Outline sprites that mirror the player and bullet rectangles; the colour shows whether a
	 * bullet kills this obstacle.
	 */
	private Sprite boundingBoxSprite;
	private Sprite bulletBBSprite;

	private final TextureAtlas bugTextureAtlas;
	private final TextureAtlas houseTextureAtlas;
	private final Animation deathAnimation;

	private boolean shouldRemove;
	private float deadTime;
	private boolean dead;
	private LinkedList bugSplats;

	private ParticleEffect effect;

	private final PlayerCharacter player;
	/**
	 * Wall-clock millis of the last `update` step; `reset` zeroes it so the first step always
	 * runs.
	 */
	private long lastUpdated;

	/**
	 * Needs `load` to have run and its assets to be loaded, because it fetches both atlases and
	 * the ten splat sounds. The death animation plays the `bug_death` regions at 0.10 s per frame.
	 */
	public Obstacle(PlayerCharacter player) {
		this.player = player;
		this.playerRectangle = new Rectangle();
		this.bulletRectangle = new Rectangle();
		this.rewardRectangle = new Rectangle();
		this.bugTextureAtlas = ASSET_MANAGER.get(OBSTACLE_PATH + "bugs.pack", TextureAtlas.class);
		this.houseTextureAtlas = ASSET_MANAGER.get(OBSTACLE_PATH + "houses.pack", TextureAtlas.class);
		this.deathAnimation = new Animation(0.10f, bugTextureAtlas.findRegions("bug_death"));
		bugSplats = new LinkedList();
		for(int i = 0; i < 10; i++) {
			bugSplats.add(SOUND_MANAGER.get("sounds/bug_splat_" + i + ".ogg", Sound.class));
		}
	}

	/**
	 * Uses the same 3 ms throttle as `update`, so a shift within 3 ms of the last step is dropped.
	 */
	public void translateX(float xAmount) {
		if (System.currentTimeMillis() - lastUpdated >= 3) {
			sprite.translateX(xAmount);
		}
	}

	/**
	 * Never puts the sprite below the type's starting height. For example, with a max height of
	 * 600, a `MED_HIGH` type has a floor of 300, so `setPosition(x, 100)` places the sprite at
	 * 300. The rectangles catch up on the next `update`.
	 */
	public void setPosition(float x, float y) {
		if (y > obstacleType.getInitialVerticalPosition()) {
			sprite.setPosition(x, y);
		} else {
			sprite.setPosition(x, obstacleType.getInitialVerticalPosition());
		}
		elevationY = y;
	}
	
	/**
	 * True when the right edge of the scaled sprite is within the screen width.
	 */
	public boolean fullyOnScreen()
	{
		return	sprite.getX() + sprite.getWidth() * DEVICE_HELPER.getTextureXScaleFactor() <= DEVICE_HELPER.getScreenWidth();
	}

	public static ObstacleType randomObstacleType() {
		return VALUES[MathUtils.random.nextInt(SIZE)];
	}

	/**
	 * Geometry is rebuilt only when the type changes. Within the same family (bug to bug, house to
	 * house) the sprite is kept and only its region and bounds are swapped. Across families a new
	 * scaled sprite is created. Houses get a null animation, so `update` never changes their
	 * region.
	 */
	public void reset(ObstacleType type, MovementPattern movementPattern, Vulnerability vulnerability) {
		deadTime = 0;
		stateTime = 0;
		shouldRemove = false;
		dead = false;
		playerHit = false;
		String fileName = type.getFileName();
		if (type != obstacleType) {
			if (type.isBug()) {
				if (obstacleType == null || !obstacleType.isBug()) {
					sprite = bugTextureAtlas.createSprite(fileName);
					sprite.setOrigin(0, 0);
					sprite.setScale(DEVICE_HELPER.getTextureXScaleFactor(), DEVICE_HELPER.getTextureYScaleFactor());
				} else {
					TextureRegion region = bugTextureAtlas.findRegion(fileName);
					sprite.setRegion(region);
					sprite.setBounds(0, 0, region.getRegionWidth(), region.getRegionHeight());
				}
				animation = new Animation(0.10f, bugTextureAtlas.findRegions(fileName));
			}
			if (type.isHouse()) {
				if (obstacleType == null || !obstacleType.isHouse()) {
					sprite = houseTextureAtlas.createSprite(fileName);
					sprite.setOrigin(0, 0);
					sprite.setScale(DEVICE_HELPER.getTextureXScaleFactor(), DEVICE_HELPER.getTextureYScaleFactor());
					animation = null;
				} else {
					TextureRegion region = houseTextureAtlas.findRegion(fileName);
					sprite.setRegion(region);
					sprite.setBounds(0, 0, region.getRegionWidth(), region.getRegionHeight());
				}
				// This copies the previous type's player rectangle, and the else below overwrites it
				// for houses anyway.
				bulletRectangle.set(playerRectangle);
			}
			// A centred strip 1/4 of the scaled width and 3/4 of the height. For a scaled width of
			// 80 it starts 30 in from the sprite and is 20 wide.
			playerRectangle.set((sprite.getWidth() * 3 * DEVICE_HELPER.getTextureXScaleFactor())/ 8 + sprite.getX(), sprite.getY(), 
					sprite.getWidth() * 0.25f * DEVICE_HELPER.getTextureXScaleFactor(), sprite.getHeight() * 0.75f * DEVICE_HELPER.getTextureYScaleFactor());
			// `HIGH` types get 1.5 times the sprite height instead.
			if (type.position == Position.HIGH) {
				playerRectangle.setHeight(sprite.getHeight() * 1.5f * DEVICE_HELPER.getTextureYScaleFactor());
			}
			if (type.isBug()) {
				// Bugs keep the same x and width but start 10% of the height below the sprite and
				// are 1.2 times as tall.
				bulletRectangle.set((sprite.getWidth() * 3 * DEVICE_HELPER.getTextureXScaleFactor()) / 8 + sprite.getX(), 
										   sprite.getY() - (sprite.getHeight() * 0.1f), sprite.getWidth() * 0.25f * DEVICE_HELPER.getTextureXScaleFactor(),
									   	   sprite.getHeight() * 1.2f * DEVICE_HELPER.getTextureYScaleFactor());
			}
			else {
				bulletRectangle.set(playerRectangle);
			}
			// The sprite bounds grown by `Reward.SHIFT_HEIGHT` on every side.
			rewardRectangle.set(sprite.getX() - Reward.SHIFT_HEIGHT, sprite.getY() - Reward.SHIFT_HEIGHT, 
								sprite.getWidth() + Reward.SHIFT_HEIGHT * 2, sprite.getHeight() + Reward.SHIFT_HEIGHT * 2);
			// Assigned only after the checks above, so they compare against the previous type.
			obstacleType = type;
			
			// Swarms shift the player rectangle right by 5% of the width and up by 5% of the
			// height.
			if (type.isSwarm)
			{
				playerRectangle.set((sprite.getWidth() * 3 * DEVICE_HELPER.getTextureXScaleFactor())/ 8 + sprite.getX() + sprite.getWidth() * 0.05f, 
						sprite.getY() + sprite.getHeight() * 0.05f, sprite.getWidth() * 0.25f * DEVICE_HELPER.getTextureXScaleFactor(), 
						sprite.getHeight() * 0.75f * DEVICE_HELPER.getTextureYScaleFactor());
			}
		}
		// One effect per obstacle, reused across resets.
		if (effect == null) {
			effect = new ParticleEffect(EFFECT);
		}
		effect.setPosition(sprite.getX() + sprite.getWidth() / 2, sprite.getY() + sprite.getHeight() / 2);

		if (this.movementPattern == null || !this.movementPattern.equals(movementPattern)) this.movementPattern = movementPattern;
		if (this.vulnerability == null || !this.vulnerability.equals(vulnerability)) this.vulnerability = vulnerability;

		boundingBoxSprite = ASSET_MANAGER.get(OBSTACLE_PATH + "boundingbox.pack", TextureAtlas.class).createSprite("box");
		boundingBoxSprite.setOrigin(0, 0);
		boundingBoxSprite.setScale(playerRectangle.getWidth(), playerRectangle.getHeight());
		boundingBoxSprite.setPosition(playerRectangle.getX(), playerRectangle.getY());

		bulletBBSprite = new Sprite(boundingBoxSprite);
		bulletBBSprite.setScale(bulletRectangle.getWidth(), bulletRectangle.getHeight());
		bulletBBSprite.setPosition(bulletRectangle.getX(), bulletRectangle.getY());
		bulletBBSprite.setColor(Color.CYAN);

		// Red when a bullet kills this obstacle, yellow otherwise; the bullet box is always cyan.
		if (vulnerability.shouldDieOnHit(Projectile.ProjectileType.BULLET)) {
			boundingBoxSprite.setColor(Color.RED);
		} else {
			boundingBoxSprite.setColor(Color.YELLOW);
		}

		// Clears the inherited flag that `disable` sets, putting the obstacle back in use.
		disabled = false;
		lastUpdated = 0;
	}

	public void playSound() {

	}

	/**
	 * Queues the three atlases and ten splat sounds on the managers and keeps both managers for
	 * later constructors. The particle effect is loaded at once from internal files.
	 */
	public static void load(AssetManager assetManager, SoundManager soundManager) {
		ASSET_MANAGER = assetManager;
		SOUND_MANAGER = soundManager;
		assetManager.load(OBSTACLE_PATH + "houses.pack", TextureAtlas.class);
		assetManager.load(OBSTACLE_PATH + "bugs.pack", TextureAtlas.class);
		assetManager.load(OBSTACLE_PATH + "boundingbox.pack", TextureAtlas.class);
		for(int i = 0; i < 10; i++)
		{
			soundManager.load("sounds/bug_splat_" + i + ".ogg", Sound.class);
		}
		EFFECT = new ParticleEffect();
		EFFECT.load(Gdx.files.internal("particles/splat.p"), Gdx.files.internal("particles/"));
	}

	/**
	 * While alive, the body runs at most once per 3 ms of wall-clock time, yet each run moves by
	 * the full frame delta. The collision loop still runs on the step that disables the obstacle.
	 */
	@Override
	public void update(float delta) {
		if (dead) {
			showDeath(delta);
			if (deadTime > MAX_DEATH_TIME) shouldRemove = true;
		} else {
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastUpdated >= 3) {
				lastUpdated = currentTime;
				if (animation != null) {
					stateTime += delta;
					sprite.setRegion((TextureRegion) animation.getKeyFrame(stateTime, true));
				}
				move(delta);
				// Only the positions change here; widths and heights keep the values set in
				// `reset`.
				playerRectangle.setX((sprite.getWidth() * 3 * DEVICE_HELPER.getTextureXScaleFactor()) / 8 + sprite.getX());
				playerRectangle.setY(sprite.getY());
				if (obstacleType.isSwarm)
				{
					playerRectangle.setX((sprite.getWidth() * 3 * DEVICE_HELPER.getTextureXScaleFactor()) / 8 + 
							sprite.getX() + sprite.getWidth() * 0.05f);
					playerRectangle.setY(sprite.getY() + sprite.getHeight() * 0.05f);
				}
				bulletRectangle.setX(playerRectangle.getX());
				bulletRectangle.setY(sprite.getY() - (sprite.getHeight() * 0.1f) * DEVICE_HELPER.getTextureYScaleFactor());

				updateRewardRectangle();

				boundingBoxSprite.setPosition(playerRectangle.getX(), playerRectangle.getY());
				bulletBBSprite.setPosition(bulletRectangle.getX(), bulletRectangle.getY());

				if (pastScreen()) disable();

				Projectile[] projectiles = player.getProjectiles();
				for (Projectile projectile : projectiles) {
					CollisionHandler.handleCollision(projectile, this);
				}
			}
		}
	}

	/**
	 * Only non-swarm bugs show the splat and the death frames. Other types just count time until
	 * removal. The animation does not loop, so it holds its last frame.
	 */
	private void showDeath(float delta) {
		deadTime += delta;
		if (obstacleType.isBug() && !obstacleType.isSwarm()) {
			effect.setPosition(sprite.getX() + sprite.getWidth() / 2, sprite.getY() + sprite.getHeight() / 2);
			effect.update(delta);
			sprite.setRegion((TextureRegion) deathAnimation.getKeyFrame(deadTime, false));
		}
	}
	
	/**
	 * Plays one of the ten preloaded splat sounds, chosen at random, unless sounds are muted.
	 */
	private void playBugSplat()
	{
		if(!GameActivity.SOUNDS_MUTE)
		{
			((Sound)(bugSplats.get(MathUtils.random.nextInt(10)))).play();
		}
	}

	/**
	 * Both velocities depend on the offset from the player. Vertical motion is stopped, not
	 * clamped, when the sprite is below 0 moving down or above 520 times the y scale moving up, so
	 * one step can overshoot the bound.
	 */
	public void move(float delta) {
		float horizontalVelocity = movementPattern.getHorizontalVelocity(sprite.getX() - player.getX(), sprite.getY() - player.getY(), delta);
		float verticalVelocity = movementPattern.getVerticalVelocity(sprite.getX() - player.getX(), sprite.getY() - player.getY(), delta);
		if (sprite.getY() < 0 && verticalVelocity < 0) {
			verticalVelocity = 0;
		} else if (sprite.getY() > 520 * DEVICE_HELPER.getTextureYScaleFactor() && verticalVelocity > 0) {
			verticalVelocity = 0;
		}
		sprite.translateX(horizontalVelocity * delta);
		sprite.translateY(verticalVelocity * delta);
	}

	/**
	 * True once the right edge of the scaled sprite is left of x = 0.
	 */
	public boolean pastScreen() {
		return sprite.getX() < -(sprite.getWidth() * DEVICE_HELPER.getTextureXScaleFactor());
	}

	/**
	 * Only non-swarm bugs start the splat and play a sound. Every type is marked dead and
	 * disabled, which sends `update` into the death branch.
	 */
	public void die() {
		if (obstacleType.isBug() && !obstacleType.isSwarm()) {
			effect.start();
			playBugSplat();
		}
		dead = true;
		disable();
	}

	public boolean isDead() {
		return dead;
	}

	public boolean shouldRemove() {
		return shouldRemove;
	}

	public Vulnerability getVulnerability() {
		return vulnerability;
	}

	public ObstacleType getType() {
		return obstacleType;
	}

	public Rectangle getPlayerRectangle() {
		return playerRectangle;
	}

	public Rectangle getBulletRectangle() {
		return bulletRectangle;
	}

	public Rectangle getRewardRectangle() {
		return rewardRectangle;
	}

	/**
	 * Moves the reward rectangle with the sprite; its size stays as set in `reset`.
	 */
	public void updateRewardRectangle() {
		rewardRectangle.setX(sprite.getX() - Reward.SHIFT_HEIGHT);
		rewardRectangle.setY(sprite.getY() - Reward.SHIFT_HEIGHT);
	}

	/**
	 * Draws nothing once flagged for removal; the splat effect is drawn only while dead.
	 */
	@Override
	public void draw(SpriteBatch sb) {
		if (!shouldRemove) {
			sprite.draw(sb);
			if (dead) effect.draw(sb);
		}
	}

	public enum ObstacleType {
		SWARM_MED_LOW(2, Position.MED_LOW), SWARM_MED_HIGH(2, Position.MED_HIGH), SWARM_HIGH(2, Position.HIGH), 
		MOSQUITO_MED_LOW(2, Position.MED_LOW), MOSQUITO_MED_HIGH(2, Position.MED_HIGH), MOSQUITO_HIGH(2, Position.HIGH), 
		BEETLE(2, Position.MED_HIGH), BEE(2, Position.LOW), TALL_KYLES(0, Position.LOW), TALL_SILO_1(0, Position.LOW), 
		TALL_SILO_2(0, Position.LOW), TALL_SILO_3(0, Position.LOW), TALL_BARN(0, Position.LOW), TALL_WINDMILL(0, Position.LOW), 
		SHORT_RANCH(0, Position.LOW), SHORT_SHACK(0, Position.LOW), SHORT_HOUSE(0, Position.LOW),
		NONE(0, Position.LOW);

		final Position position;
		final boolean isSwarm;
		private final boolean isMosquito;
		private final boolean isHouse;
		private final int frames;

		ObstacleType(int frames, Position position) {
			this.frames = frames;
			this.position = position;
			// The kind flags come from the constant-name prefixes, so renaming a constant changes
			// how it is classified.
			this.isSwarm = this.toString().startsWith("SWARM");
			this.isMosquito = this.toString().startsWith("MOSQUITO");
			this.isHouse = this.toString().startsWith("TALL") || this.toString().startsWith("SHORT");
		}

		public final int getBonus() {
			return 60;
		}

		/**
		 * Anything that is not a house counts as a bug, `NONE` included.
		 */
		public final boolean isBug() {
			return !isHouse();
		}

		public final boolean isSwarm() {
			return isSwarm;
		}

		public final boolean isHouse() {
			return isHouse;
		}

		public final int getFrames() {
			return frames;
		}

		public final boolean isAnimated() {
			return frames > 0;
		}

		/**
		 * Returns a fraction of `Game.getMaxHeight`; `HIGH` falls to the default case at 0.75.
		 */
		public final int getInitialVerticalPosition() {
			switch (position) {
			case LOW:
				return 0;
			case MED_LOW:
				return (int)(Game.getMaxHeight() * .25f);
			case MED_HIGH:
				return (int)(Game.getMaxHeight() * .50f);
			default:
				return (int)(Game.getMaxHeight() * .75f);
			}
		}

		/**
		 * Gives the lowercase constant name, except that all mosquito and swarm variants share one
		 * name each. For example, `MOSQUITO_HIGH` gives "mosquito" and `TALL_SILO_2` gives
		 * "tall_silo_2".
		 */
		public final String getFileName() {
			String fileName = this.toString().toLowerCase();
			fileName = this.isMosquito() ? "mosquito" : fileName;
			fileName = this.isSwarm ? "swarm" : fileName;
			return fileName;
		}
		
		public final boolean isMosquito()
		{
			return isMosquito;
		}
	}

	public enum Position {
		HIGH,
		MED_HIGH,
		MED_LOW,
		LOW;
	}
}
