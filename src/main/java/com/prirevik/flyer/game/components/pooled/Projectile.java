/*
 * A pooled shot fired by a player character. reset picks the sprite and animation for a
 * ProjectileType from atlases queued by load. update moves the shot each frame and keeps its hit
 * rectangle and bounding-box sprite in step. The shot hands itself back through
 * player.removeProjectile and disable when it passes the right edge, when a bomb lands, or when
 * die is called. The static load must run, and the asset manager must finish loading, before any
 * reset, because reset reads atlases from the shared ASSET_MANAGER.
 */
package com.prirevik.flyer.game.components.pooled;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.prirevik.flyer.game.SoundManager;
import com.prirevik.flyer.game.components.PlayerCharacter;
import com.prirevik.flyer.structures.pool.PooledComponent;

public class Projectile extends PooledComponent {

	/**
	 * Horizontal speed in units per second; update multiplies it by delta, so at delta 0.016 a
	 * shot moves 16 units per frame.
	 */
	private static final float	DEFAULT_PROJECTILE_SPEED	= 1000f;
	private static final float	BOMB_SPEED					= 50f;

	/**
	 * Shared by every instance; set by load and read in reset.
	 */
	private static AssetManager	ASSET_MANAGER;

	private static final String	PROJECTILE_PATH				= "images/projectiles/";

	/**
	 * Cached once so randomProjectile does not copy the enum array on each call.
	 */
	private static final ProjectileType[] VALUES = ProjectileType.values();
	private static final int		SIZE		= VALUES.length;

	private final PlayerCharacter player;
	private ProjectileType	projectileType;
	
	private Sprite sprite;
	private Sprite boundingBoxSprite;
	
	private final Rectangle rectangle;

	private boolean dead;
	private float elevationY;
	
	// animations
	private Animation animation;
	/**
	 * Seconds since the last reset; drives the looping animation frame and the bomb's growing
	 * fall.
	 */
	private float stateTime;

	public Projectile( PlayerCharacter player ) {
		super();
		this.player = player;
		rectangle = new Rectangle();
	}

	public void translateX( float xAmount ) {
		sprite.translateX( xAmount );
	}

	/**
	 * Moves the hit rectangle so it starts half a sprite width left and half a height below the
	 * sprite's corner, the same offset reset uses.
	 */
	public void setPosition( float x, float y ) {
		sprite.setPosition( x, y );
		rectangle.setX( sprite.getX() - sprite.getWidth() / 2 );
		rectangle.setY( sprite.getY() - sprite.getHeight() / 2 );
		elevationY = y;
	}

	/**
	 * Picks uniformly among all nine types, NONE and PLAYER included.
	 */
	public static ProjectileType randomProjectile() {
		return VALUES[MathUtils.random.nextInt( SIZE )];
	}

	/**
	 * Reuses this pooled object for a new shot; the sprite is rebuilt only when the type changes,
	 * so firing the same type again keeps the existing sprite.
	 */
	public void reset( ProjectileType projectileType ) {
		stateTime = 0;
		dead = false;

		if ( this.projectileType != projectileType ) {
			// A fresh sprite is built on first use, or when the old or the new type has its own
			// atlas. Only a change between two types that both live in projectiles.pack takes the
			// region swap below.
			if ( this.projectileType == null || this.projectileType.isAnimated() || this.projectileType.isNew() || projectileType.isAnimated() || projectileType.isNew() ) {
				// always dump animated sprites
				if ( projectileType.isAnimated() || projectileType.isNew() ) {
					// Types with their own atlas load <type>.pack and use every region of the same
					// name as a frame, 0.1 s each.
					sprite = ASSET_MANAGER.get( PROJECTILE_PATH + projectileType.toString().toLowerCase() + ".pack", TextureAtlas.class ).createSprite( projectileType.toString().toLowerCase() );
					animation = new Animation( 0.10f, ASSET_MANAGER.get( PROJECTILE_PATH + projectileType.toString().toLowerCase() + ".pack", TextureAtlas.class ).findRegions( projectileType.toString().toLowerCase() ) );
				} else {
					sprite = ASSET_MANAGER.get( PROJECTILE_PATH + "projectiles.pack", TextureAtlas.class ).createSprite( projectileType.toString().toLowerCase() );
					animation = null;
				}
				
				// set the origin to its bottom left corner
				sprite.setOrigin( 0, 0 );

				// Scaling about the bottom-left origin keeps the sprite's corner in place while it
				// is scaled to the device's texture factors.
				sprite.setScale( DEVICE_HELPER.getTextureXScaleFactor(), DEVICE_HELPER.getTextureYScaleFactor() );
			} else {
				TextureRegion region = ASSET_MANAGER.get( PROJECTILE_PATH + "projectiles.pack", TextureAtlas.class ).findRegion( projectileType.toString().toLowerCase() );
				
				// reset the sprite's texture region
				sprite.setRegion( region );
				// setBounds also moves the sprite to 0,0 and sizes it to the new region.
				sprite.setBounds( 0, 0, region.getRegionWidth(), region.getRegionHeight() );
			}

			this.projectileType = projectileType;
		}

		Rectangle headRectangle = player.getHeadRectangle();
		// The hit box takes its x from the player's head and is twice the sprite's size, shifted
		// back by half a sprite; a 20x10 sprite with the head at x 100 gives a box at x 90, 40
		// wide and 20 high.
		rectangle.set( headRectangle.getX() - sprite.getWidth() / 2, sprite.getY() - sprite.getHeight() / 2, sprite.getWidth() * 2, sprite.getHeight() * 2 );
		
		// get bounding box sprite
		boundingBoxSprite = ASSET_MANAGER.get( PROJECTILE_PATH + "boundingbox.pack", TextureAtlas.class ).createSprite( "box" );
		boundingBoxSprite.setOrigin( 0, 0 );
		// With the origin at the corner, scaling by the rectangle's size grows the box image up
		// and right from the rectangle's position.
		boundingBoxSprite.setScale( rectangle.getWidth(), rectangle.getHeight() );
		boundingBoxSprite.setPosition( rectangle.getX(), rectangle.getY() );

		// Clearing disabled last marks the object active only after all its state is set.
		disabled = false;
	}

	public void playSound() {
	}

	/**
	 * Queues every atlas reset may ask for: one per animated or new type, plus the shared
	 * projectile and bounding-box atlases. Queuing does not load them; loading must complete
	 * before reset runs.
	 */
	public static void load( AssetManager assetManager, SoundManager soundManager ) {
		ASSET_MANAGER = assetManager;
		for ( int i = 0; i < SIZE; i++ ) {
			ProjectileType projectileType = VALUES[i];
			if ( projectileType.isAnimated() || projectileType.isNew() ) {
				assetManager.load( PROJECTILE_PATH + projectileType.toString().toLowerCase() + ".pack", TextureAtlas.class );
			}
		}
		assetManager.load( PROJECTILE_PATH + "projectiles.pack", TextureAtlas.class );
		assetManager.load( PROJECTILE_PATH + "boundingbox.pack", TextureAtlas.class );
	}

	@Override
	public void update( float delta ) {
		// move the projectile forward
		float amountToMove = delta * DEFAULT_PROJECTILE_SPEED;
		// Bombs do not move sideways; once the sprite reaches y 0 or below, they detonate through
		// the player and leave play.
		if(projectileType == ProjectileType.BOMB) {
			amountToMove = 0;
			if(sprite.getY() <= 0) {
				player.detonateBomb();
				player.removeProjectile( this );
				disable();
			}
		}
		sprite.translateX( amountToMove );
		rectangle.setX( this.sprite.getX() - this.sprite.getWidth() / 2 );
		

		stateTime += delta;

		// The animation loops by stateTime: at 0.25 s with 0.1 s frames, the third frame shows.
		if ( animation != null ) {
			sprite.setRegion( (TextureRegion) animation.getKeyFrame( stateTime, true ) );
		}

		float speedModifier = 0;
		switch ( projectileType ) {
			// SHOTGUN_DOWN sets a negative factor and falls into SHOTGUN_UP, which supplies +0.10
			// only when nothing was set. Either way the factor times delta times 1000 gives a
			// tenth of the forward speed, e.g. 1.6 units down or up at delta 0.016.
			case SHOTGUN_DOWN:
				speedModifier = -0.10f;
				// falls through with the downward modifier
			case SHOTGUN_UP:
				speedModifier = speedModifier == 0 ? 0.10f : speedModifier;
				speedModifier *= delta * DEFAULT_PROJECTILE_SPEED;
				
				break;
			case BOMB:
				// The bomb's drop grows with time alive: at stateTime 0.5 and delta 0.016 it falls
				// 4 units this frame, and at 1.0 s it falls 8.
				speedModifier = -500 * stateTime * delta;
				break;
			default:
				speedModifier = 0;
				break;
		}

		// Only shots that changed height update the rectangle's y, so straight shots keep the y
		// set at reset.
		if ( speedModifier != 0 ) {
			sprite.translateY( speedModifier );
			rectangle.setY( sprite.getY() - sprite.getHeight() / 2 );
		}
		
		boundingBoxSprite.setPosition( rectangle.x, rectangle.y);
		
		// Only the right edge is checked; a shot is removed once its x passes the screen width.
		if ( pastScreen() ) {
			player.removeProjectile( this );
			disable();
		}
	}

	public boolean pastScreen() {
		return sprite.getX() > DEVICE_HELPER.getScreenWidth();
	}

	public ProjectileType getType() {
		return projectileType;
	}

	public Rectangle getRectangle() {
		return rectangle;
	}

	public PlayerCharacter getPlayer() {
		return player;
	}

	/**
	 * Marks the shot dead so draw skips it, and hands it back to the player and the pool at once.
	 */
	public void die() {
		dead = true;
		player.removeProjectile( this );
		disable();
	}

	public boolean isDead() {
		return dead;
	}

	@Override
	public void draw( SpriteBatch batch ) {
		if ( !dead ) {
			sprite.draw( batch );
		}
	}

	/**
	 * A frames value above zero marks a type as animated; together with isNew, this decides
	 * whether a type gets its own atlas in load and reset.
	 */
	public enum ProjectileType {
		NONE( 0 ),
		BULLET( 0 ),
		SHOTGUN( 0 ),
		SHOTGUN_UP( 0 ),
		SHOTGUN_DOWN( 0 ),
		CLOUD_BUSTER( 0 ), 
		WAVE_BEAM( 4 ),
		PLAYER( 0 ),
		BOMB( 0 );

		private final int frames;

		private ProjectileType( int frames ) {
			this.frames = frames;
		}

		public final int getFrames() {
			return frames;
		}

		public final boolean isAnimated() {
			return frames > 0;
		}

		/**
		 * Types listed here also get their own <type>.pack atlas, as animated ones do.
		 */
		public final boolean isNew() {
			switch(this) {
			case CLOUD_BUSTER:
			case BOMB:
			case SHOTGUN:
			case SHOTGUN_DOWN:
			case SHOTGUN_UP:
			case BULLET:
				return true;
			default:
				return false;
			}
		}

		/**
		 * Bombs pass through every obstacle and the cloud buster through none; any other type
		 * passes only through obstacles whose type reports isSwarm.
		 */
		public final boolean piercesThrough(Obstacle.ObstacleType obstacleType) {
			switch(this) {
			case BOMB:
				return true;
			case CLOUD_BUSTER:
				return false;
			default:
				if(obstacleType.isSwarm()) {
					return true;
				}
			}
			return false;
		}
	}
}
