/*
 * Draws and scrolls a layered parallax background: a tiled sky, paired stars, hills and ground
 * strips, a row of ten powerline tiles, three drifting clouds and seven dust particles. The static
 * load must run, and the queued assets must finish loading, before any constructor call, because
 * the constructor reads every texture from ASSET_MANAGER. While the player is alive, update moves
 * each layer left at its own fraction of Game.SPEED and wraps or respawns whatever leaves the
 * screen. draw then paints the layers back to front. Every size and position is scaled by
 * DEVICE_HELPER's texture factors.
 */
package com.prirevik.flyer.game.components;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.prirevik.flyer.game.Game;
import com.prirevik.flyer.structures.GameComponent;

public class Background extends GameComponent {
	/**
	 * Checked each update, so all scrolling freezes once isDead is true.
	 */
	private PlayerCharacter player;

	private static final String SKY_FILE = "images/background/sky_tile.png";
	private static final String GROUND_FILE = "images/background/ground.png";
	private static final String MOON_FILE = "images/background/moon.png";
	private static final String HILLS_FILE = "images/background/hills_tile.png";
	private static final String POWERLINE_FILE = "images/background/powerline_tile.png";
	private static final String HAZY_CLOUD_FILE = "images/background/clouds.pack";
	private static final String STARS_FILE = "images/background/stars.png";
	private static final String DUST_FILE = "images/background/dust.png";

	private static final int NUM_DUST_PARTICLES = 7;

	private final TextureAtlas cloudTextureAtlas;

	/**
	 * Each cloud velocity is a multiplier on Game.SPEED, not a speed in its own right.
	 */
	private Sprite cloudSprite1;
	private float cloud1Velocity;
	private Sprite cloudSprite2;
	private float cloud2Velocity;
	private Sprite cloudSprite3;
	private float cloud3Velocity;

	private Sprite skySprite;
	private final float SKY_WIDTH;
	/**
	 * Computed as ceil(screenWidth / SKY_WIDTH) + 1. For example, a screen 800 wide with tiles 480
	 * wide gives ceil(1.67) + 1 = 3 tiles.
	 */
	private final int NUMBER_SKY_TILES;

	private Sprite groundSprite;
	private final float GROUND_WIDTH;
	private Sprite groundSprite2;
	/**
	 * Kept in (-GROUND_WIDTH, 0] by the modulo in update. The second ground sprite always sits one
	 * GROUND_WIDTH to its right.
	 */
	private float groundPositionX;

	private Sprite hillsSprite;
	private final float HILLS_WIDTH;
	private Sprite hillsSprite2;
	private float hillsPositionX;
	
	private Sprite starsSprite;
	private final float STARS_WIDTH;
	private Sprite starsSprite2;
	private float starsPositionX;

	private Sprite dustSprite;
	/**
	 * Copies of the dustSprite template. The template itself is never drawn.
	 */
	private final Sprite[] dustSprites;
	private float dustSpriteSpeeds[];

	private Sprite powerlineSprite;
	private final Sprite powerlineSprites[];
	private float powerlineX;
	private final float POWERLINE_WIDTH;

	/**
	 * Static and set only by load(), so every instance shares the manager from the most recent
	 * load call.
	 */
	private static AssetManager ASSET_MANAGER;

	/**
	 * @param player the player whose death stops the scrolling
	 */
	public Background(PlayerCharacter player) {
		this.player = player;
		
		cloudTextureAtlas = ASSET_MANAGER.get(HAZY_CLOUD_FILE, TextureAtlas.class);
		
		SKY_WIDTH = Math.round(480 * DEVICE_HELPER.getTextureXScaleFactor());
		NUMBER_SKY_TILES = MathUtils.ceil(DEVICE_HELPER.getScreenWidth() / SKY_WIDTH) + 1;
		skySprite = new Sprite(ASSET_MANAGER.get(SKY_FILE, Texture.class));
		skySprite.setOrigin(0, 0);
		skySprite.setScale(DEVICE_HELPER.getTextureXScaleFactor(), DEVICE_HELPER.getTextureYScaleFactor());
		// Anchors the sky to the top edge: y = screen height minus the scaled texture height.
		skySprite.setY(DEVICE_HELPER.getScreenHeight() - skySprite.getHeight() * DEVICE_HELPER.getTextureYScaleFactor());

		groundSprite = new Sprite(ASSET_MANAGER.get(GROUND_FILE, Texture.class));
		groundSprite.setOrigin(0, 0);
		groundSprite.setScale(DEVICE_HELPER.getTextureXScaleFactor(), DEVICE_HELPER.getTextureYScaleFactor());
		// These hard-coded widths, times the X scale, are the tiling strides: each second copy
		// starts exactly one stride after the first.
		GROUND_WIDTH = 800 * DEVICE_HELPER.getTextureXScaleFactor();
		groundSprite2 = new Sprite(groundSprite);

		hillsSprite = new Sprite(ASSET_MANAGER.get(HILLS_FILE, Texture.class));
		hillsSprite.setOrigin(0, 0);
		hillsSprite.setY(-50 * DEVICE_HELPER.getTextureYScaleFactor());
		hillsSprite.setScale(DEVICE_HELPER.getTextureXScaleFactor(), DEVICE_HELPER.getTextureYScaleFactor());
		HILLS_WIDTH = 1600 * DEVICE_HELPER.getTextureXScaleFactor();
		hillsSprite2 = new Sprite(hillsSprite);
		
		starsSprite = new Sprite(ASSET_MANAGER.get(STARS_FILE, Texture.class));
		starsSprite.setOrigin(0, 0);
		starsSprite.setY(DEVICE_HELPER.getScreenHeight() - starsSprite.getHeight() * DEVICE_HELPER.getTextureYScaleFactor());
		starsSprite.setScale(DEVICE_HELPER.getTextureXScaleFactor(), DEVICE_HELPER.getTextureYScaleFactor());
		STARS_WIDTH = 1500 * DEVICE_HELPER.getTextureXScaleFactor();
		starsSprite2 = new Sprite(starsSprite);
		
		dustSprite = new Sprite(ASSET_MANAGER.get(DUST_FILE, Texture.class));
		dustSprite.setOrigin(0, 0);
		dustSprite.setScale(DEVICE_HELPER.getTextureXScaleFactor(), DEVICE_HELPER.getTextureYScaleFactor());
		dustSprites = new Sprite[NUM_DUST_PARTICLES];
		dustSpriteSpeeds = new float[NUM_DUST_PARTICLES];
		for (int i = 0; i < NUM_DUST_PARTICLES; ++i) {
			Sprite dustSprite = new Sprite(this.dustSprite);
			// Starts the particle left of the screen, provided its scaled width is under 1000.
			// That way the respawn check treats it as gone and gives it its first position and
			// speed.
			dustSprite.setX(-1000);
			dustSprites[i] = dustSprite;
		}
		
		powerlineSprite = new Sprite(ASSET_MANAGER.get(POWERLINE_FILE, Texture.class));
		powerlineSprite.setOrigin(0, 0);
		powerlineSprite.setScale(DEVICE_HELPER.getTextureXScaleFactor(), DEVICE_HELPER.getTextureYScaleFactor());
		powerlineSprite.setY(-50 * DEVICE_HELPER.getTextureYScaleFactor());
		POWERLINE_WIDTH = 155 * DEVICE_HELPER.getTextureXScaleFactor();
		// Ten tiles, each placed 155 scaled units after the previous one.
		powerlineSprites = new Sprite[10];
		for(int i=0; i<powerlineSprites.length; i++){
			powerlineSprites[i] = new Sprite(powerlineSprite);
		}
		
		reset();
	}


	public void reset() {
		starsPositionX = 0;
		hillsPositionX = 0;
		groundPositionX = 0;
		powerlineX = 0;
		
		groundSprite.setX(groundPositionX);
		groundSprite2.setX(groundPositionX + GROUND_WIDTH);

		hillsSprite.setX(hillsPositionX);
		hillsSprite2.setX(hillsPositionX + HILLS_WIDTH);

		starsSprite.setX(starsPositionX);
		starsSprite2.setX(starsPositionX + STARS_WIDTH);
		
		for(int i=0; i<powerlineSprites.length; i++){
			powerlineSprites[i].setX(powerlineX + i*POWERLINE_WIDTH);
		}

		resetCloud1();
		resetCloud2();
		resetCloud3();
		// Only particles already off the left edge are respawned, so a reset leaves visible dust
		// where it is.
		resetDustSprites();
	}
	
	private void resetDustSprites() {
		for (int i = 0; i < NUM_DUST_PARTICLES; ++i) {
			Sprite sprite = dustSprites[i];
			// A sprite counts as gone once its scaled right edge, x + width * scale, is below 0.
			if (sprite.getX() + sprite.getWidth() * DEVICE_HELPER.getTextureXScaleFactor() < 0) {
				// Particles respawn between one and two screen widths to the right. Their speed is
				// between SPEED and 2 * SPEED, so dust is never slower than the ground.
				int x = MathUtils.random(DEVICE_HELPER.getScreenWidth(), DEVICE_HELPER.getScreenWidth() * 2);
				int y = MathUtils.random(0, DEVICE_HELPER.getScreenHeight());
				sprite.setPosition(x, y);
				dustSpriteSpeeds[i] = MathUtils.random(Game.SPEED, Game.SPEED * 2);
			}
		}
	}
	
	private void updateDustSprites(float timeElapsed) {
		for (int i = 0; i < NUM_DUST_PARTICLES; ++i) {
			// Dust speeds are absolute values, unlike the cloud and layer multipliers.
			dustSprites[i].translateX(-timeElapsed * dustSpriteSpeeds[i]);
		}
	}
	
	private void drawDustSprites(SpriteBatch batch) {
		for (int i = 0; i < NUM_DUST_PARTICLES; ++i) {
			dustSprites[i].draw(batch);
		}		
	}

	
	private void resetCloud1() {
		// Picks region cloud_1 to cloud_4 at random; both bounds are inclusive.
		cloudSprite1 = cloudTextureAtlas.createSprite("cloud_" + MathUtils.random(1, 4));
		int x = MathUtils.random(DEVICE_HELPER.getScreenWidth(), DEVICE_HELPER.getScreenWidth() * 2);
		// bright blue sky level: 250-350
		float y = 250 * DEVICE_HELPER.getTextureYScaleFactor() + MathUtils.random(0, 100 * DEVICE_HELPER.getTextureYScaleFactor());		
		cloudSprite1.setPosition(x, y);
		// With the 0.03 to 0.08 multiplier, this cloud is the slowest of the three.
		cloud1Velocity = MathUtils.random(0.03f, 0.08f);
	}
	
	private void resetCloud2() {
		cloudSprite2 = cloudTextureAtlas.createSprite("cloud_" + MathUtils.random(1, 4));
		// Unlike the other two clouds, this one always respawns exactly at the right edge.
		int x = DEVICE_HELPER.getScreenWidth();
		// lower cloud level: 200-300
		float y = 200 * DEVICE_HELPER.getTextureYScaleFactor() + MathUtils.random(0, 100 * DEVICE_HELPER.getTextureYScaleFactor());	
		cloudSprite2.setPosition(x, y);
		cloud2Velocity = MathUtils.random(0.05f, 0.15f);
	}
	
	private void resetCloud3() {
		cloudSprite3 = cloudTextureAtlas.createSprite("cloud_" + MathUtils.random(1, 4));
		int x = MathUtils.random(DEVICE_HELPER.getScreenWidth(), DEVICE_HELPER.getScreenWidth() * 2);
		// lowest cloud level: 150-250
		float y = 150 * DEVICE_HELPER.getTextureYScaleFactor() + MathUtils.random(0, 100 * DEVICE_HELPER.getTextureYScaleFactor());		
		cloudSprite3.setPosition(x, y);
		cloud3Velocity = MathUtils.random(0.1f, 0.2f);
	}
	
	/**
	 * Only queues the assets. They must be finished, for example by the manager's update or
	 * finishLoading, before a Background is constructed.
	 */
	public static void load(AssetManager manager){
		ASSET_MANAGER = manager;
		
		manager.load(SKY_FILE, Texture.class);
		manager.load(HILLS_FILE, Texture.class);
		manager.load(MOON_FILE, Texture.class);
		manager.load(STARS_FILE, Texture.class);
		manager.load(GROUND_FILE, Texture.class);
		manager.load(HAZY_CLOUD_FILE, TextureAtlas.class);
		manager.load(DUST_FILE, Texture.class);
		manager.load(POWERLINE_FILE, Texture.class);
	}

	public void update(float timeElapsed) {
		if (!player.isDead()) {      
	
			// Respawn checks run before this frame's movement, so a cloud leaves the screen on one
			// frame and is replaced on the next.
			if (cloudSprite1.getX() + cloudSprite1.getWidth() * DEVICE_HELPER.getTextureXScaleFactor() < 0) {
				resetCloud1();
			}
			
			if (cloudSprite2.getX() + cloudSprite2.getWidth() * DEVICE_HELPER.getTextureXScaleFactor() < 0) {
				resetCloud2();
			}
			
			if (cloudSprite3.getX() + cloudSprite3.getWidth() * DEVICE_HELPER.getTextureXScaleFactor() < 0) {
				resetCloud3();
			}
			
			resetDustSprites();
			updateDustSprites(timeElapsed);
			
			cloudSprite1.translateX(-timeElapsed * Game.SPEED * cloud1Velocity);
			cloudSprite2.translateX(-timeElapsed * Game.SPEED * cloud2Velocity);
			cloudSprite3.translateX(-timeElapsed * Game.SPEED * cloud3Velocity);
	
			groundPositionX -= Game.SPEED * timeElapsed;
			// Java's float % keeps the sign of the dividend, so the position stays between
			// -GROUND_WIDTH and 0. For example, a width of 800 and a position of -790 moved by 20
			// gives -810 % 800 = -10.
			groundPositionX %= GROUND_WIDTH;
	
			groundSprite.setX(groundPositionX);
			groundSprite2.setX(groundPositionX + GROUND_WIDTH);
			
			float maxPowerlineX = 0;
			// Here powerlineX holds this frame's shift (0.82 of the ground speed), not an absolute
			// position.
			powerlineX = -(Game.SPEED * timeElapsed * 0.82f);
			for(int i=0; i<powerlineSprites.length;i++){
				float tempX = powerlineSprites[i].getX()+powerlineX;
				powerlineSprites[i].setX(tempX);
				// maxPowerlineX starts at 0, so recycled tiles are never placed left of x = 0.
				maxPowerlineX=Math.max(tempX, maxPowerlineX);
			}
			int offset = 0;
			for(int i=0; i<powerlineSprites.length; i++){
				// A tile whose x is below -POWERLINE_WIDTH has fully left the screen. It moves to
				// the right of the rightmost tile, and offset stacks several recycled tiles in one
				// frame. For example, with a max of 1240 and a width of 155, two tiles land at
				// 1395 and 1550.
				if(powerlineSprites[i].getX()<-POWERLINE_WIDTH){
					++offset;
					powerlineSprites[i].setX(maxPowerlineX + POWERLINE_WIDTH*offset);
				}
			}

			// Hills move at 0.75 and stars at 0.002 of the ground speed, so the slower layers read
			// as farther away.
			hillsPositionX -= Game.SPEED * timeElapsed * 0.75f;
			hillsPositionX %= HILLS_WIDTH;

			hillsSprite.setX(hillsPositionX);
			hillsSprite2.setX(hillsPositionX + HILLS_WIDTH);

			starsPositionX -= Game.SPEED * timeElapsed * 0.002f;
			starsPositionX %= STARS_WIDTH;

			starsSprite.setX(starsPositionX);
			starsSprite2.setX(starsPositionX + STARS_WIDTH);
		}
	}

	public void draw(SpriteBatch batch) {
		// The sky never scrolls. One sprite is moved to each tile position and drawn again.
		for (int i = 0; i < NUMBER_SKY_TILES; i++) {
			skySprite.setX(i * SKY_WIDTH);
			skySprite.draw(batch);
		}
		
		starsSprite.draw(batch);
		
		// Only draw starsSprite2 if it is visible
		if (starsPositionX < DEVICE_HELPER.getScreenWidth()) {
			starsSprite2.draw(batch);
		}
		
		cloudSprite1.draw(batch);
		cloudSprite2.draw(batch);
		cloudSprite3.draw(batch);
		hillsSprite.draw(batch);
		
		// Only draw hillsSprite2 if it is visible
		if (hillsPositionX < DEVICE_HELPER.getScreenWidth()) {
			hillsSprite2.draw(batch);
		}
		
		// Drawn after the hills and before the ground, so the ground covers the lower part of the
		// powerlines.
		for(int i=0; i<powerlineSprites.length; i++){
			powerlineSprites[i].draw(batch);
		}

		groundSprite.draw(batch);

		// Only draw groundSprite2 if it is visible
		if (groundPositionX < DEVICE_HELPER.getScreenWidth()) {
			groundSprite2.draw(batch);
		}
		// Dust is drawn last, on top of every other layer.
		drawDustSprites(batch);
	}
}
