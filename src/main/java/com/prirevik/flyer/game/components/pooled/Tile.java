package com.prirevik.flyer.game.components.pooled;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.prirevik.flyer.game.CollisionHandler;
import com.prirevik.flyer.game.Game;
import com.prirevik.flyer.game.Spawner;
import com.prirevik.flyer.game.components.PlayerCharacter;
import com.prirevik.flyer.structures.pool.PooledComponent;

/**
 * A pooled ground tile that scrolls left each update and may carry one obstacle and one reward;
 * reset() reuses the instance for a new tile type and position.
 */
public class Tile extends PooledComponent {

    private static final String ELEVATION_FILE = "images/elevation/elevation.pack";

    /**
     * Set again by every constructor from the device scale factors, so both stay 0 until the first
     * Tile is built.
     */
    public static float TILE_WIDTH;
    public static float ELEVATION_HEIGHT;

    /**
     * Set by load(); the atlas must have finished loading before the first Tile is constructed,
     * since the constructor reads it here.
     */
    private static AssetManager ASSET_MANAGER;

    private final Sprite elevationSprite;
    private final TextureAtlas elevationTextureAtlas;
    //Rectangle for the x.
    private final Rectangle rectangle;
    //Second rectangle to measure how high the player is from the ground.
    private final Rectangle elevationRectangle;

    private final PlayerCharacter player;

    private Obstacle obstacle;
    private Reward reward;

    private ElevationType elevationType;
    private float deltaX;
    private boolean passedObstacle;

    public Tile(PlayerCharacter player) {
        // With an x scale factor of 2, a tile is 50 * 2 = 100 wide.
        TILE_WIDTH = 50F * DEVICE_HELPER.getTextureXScaleFactor();
        ELEVATION_HEIGHT = 12F * DEVICE_HELPER.getTextureYScaleFactor();

        elevationTextureAtlas = ASSET_MANAGER.get(ELEVATION_FILE, TextureAtlas.class);
        // Atlas region names are the lower-cased enum names, so every ElevationType needs a
        // matching region.
        elevationSprite = elevationTextureAtlas.createSprite(ElevationType.GRASS_1.toString().toLowerCase());
        // A bottom-left origin makes the scale grow the sprite right and up from its position, so
        // x stays the tile's left edge.
        elevationSprite.setOrigin(0, 0);
        elevationSprite.setScale(DEVICE_HELPER.getTextureXScaleFactor(), DEVICE_HELPER.getTextureYScaleFactor());

        this.player = player;
        rectangle = new Rectangle();
        elevationRectangle = new Rectangle(elevationSprite.getX(), elevationSprite.getY(), TILE_WIDTH, DEVICE_HELPER.getScreenHeight());
    }

    public float getX() {
        return elevationSprite.getX();
    }

    /**
     * Makes this elevation component into a different type.
     *
     * @param elevationType
     * @param reward (can be NULL)
     * @param obstacle (can be NULL)
     * @param x
     */
    public void reset(ElevationType elevationType, Reward reward, Obstacle obstacle, float x, float rewardSpawnHeight) {
        this.reward = reward;
        this.obstacle = obstacle;
        deltaX = 0;
        // elevationType starts null, so the first reset always takes this branch; later resets
        // only rebuild the region and rectangles when the type changes.
        if (this.elevationType != elevationType) {
            this.elevationType = elevationType;
            TextureRegion elevationRegion = elevationTextureAtlas.findRegion(elevationType.toString().toLowerCase());
            elevationSprite.setRegion(elevationRegion);
            elevationSprite.setBounds(x, 0F, elevationRegion.getRegionWidth(), elevationRegion.getRegionHeight());

            rectangle.set(elevationSprite.getX(), elevationSprite.getY(), TILE_WIDTH, DEVICE_HELPER.getScreenHeight());
            //Set the elevation height.
            elevationRectangle.set(elevationSprite.getX(), elevationSprite.getY(), TILE_WIDTH * 0.25F, this.elevationType.getLevel() * ELEVATION_HEIGHT * 0.75F);
        } else {
            elevationSprite.setPosition(x, 0);
            elevationRectangle.setX(elevationSprite.getX());
        }
        //Rectangle must match the elevation sprite's horizontal position.
        rectangle.setX(elevationSprite.getX());
        //Reset whether the player has passed over this tile's obstacle.
        passedObstacle = false;
        // Marks the reused pooled tile as active again.
        disabled = false;

        if (reward != null) {
            reward.setX(x);
            reward.setHeight(rewardSpawnHeight);
        }
        if (obstacle != null) {
            //All houses must go on the ground.
            if (obstacle.getType().isHouse()) {
                obstacle.setPosition(x, 0F);
            } else {
                //Move the obstacle up by the elevation's level.
                obstacle.setPosition(x, elevationType.getLevel() * ELEVATION_HEIGHT);
            }
        }
        if (reward != null && obstacle != null) {
            //First handle the case if the previous tile component's obstacle overlapped with this tile component's reward.
            if (Spawner.avoidedObstacle != null) {
                // Spawner.avoidedObstacle is shared static state, so this check depends on the
                // order in which tiles are spawned.
                CollisionHandler.fixRewardPlacement(reward, Spawner.avoidedObstacle);
            }

            //Make sure the reward doesn't line up with the position of the obstacle otherwise the player will never get the reward.
            CollisionHandler.fixRewardPlacement(reward, obstacle);
        }
    }

    /**
     * Only queues the atlas; it must be fully loaded before any Tile is constructed.
     */
    public static void load(AssetManager manager) {
        ASSET_MANAGER = manager;
        manager.load(ELEVATION_FILE, TextureAtlas.class);
    }

    @Override
    public void update(float delta) {
        //Move the objects to the left at the game's speed.
        deltaX = -MathUtils.ceil(Game.SPEED * delta);
        // The sprite and both rectangles move by the same amount so they stay aligned.
        elevationSprite.translateX(deltaX);

        rectangle.setX(rectangle.getX() + deltaX);
        elevationRectangle.setX(elevationRectangle.getX() + deltaX);
        //Handle rewards.
        if (reward != null) {
            reward.translateX(deltaX);
            reward.update(delta);

            //Have the player handle the reward.
            CollisionHandler.handleCollision(reward, player);

            if (reward.shouldRemove()) {
                disableReward();
            }
        }
        //Handle obstacles.
        if (obstacle != null) {
            // A detonated bomb releases the obstacle at once, without moving or colliding it.
            if (player.detonatedBomb()) {
                //The player destroyed everything obstacle components on screen.
                disableObstacle();
            } else {
                obstacle.translateX(deltaX);
                obstacle.update(delta);
                //Have the obstacle handle the player's collision.
                CollisionHandler.handleCollision(player, obstacle);
                if (obstacle.shouldRemove()) {
                    disableObstacle();
                }
            }
        }
        //The elevation sprite has completely disappeared at this point.
        if (elevationSprite.getX() < -(elevationSprite.getWidth() * DEVICE_HELPER.getTextureXScaleFactor())
                //There's no obstacle or it has completely disappeared from the screen.
                && (obstacle == null || obstacle.pastScreen())) {
            disable();
            if (reward != null) {
                disableReward();
            }
            if (obstacle != null) {
                disableObstacle();
            }
        }

        //Count a kill once when the player passes over this tile's obstacle.
        if (updateGroundHeight() && obstacle != null) {
            if (!passedObstacle) {
                player.increaseKills();
                //Stop adding kills from this obstacle because it has already been passed.
                passedObstacle = true;
            }

            obstacle.playSound();
        }
    }

    /**
     * Returns whether the player overlaps this tile's full-height column; when it does, the
     * player's ground height is set to this tile's elevation.
     */
    public boolean updateGroundHeight() {
        if (player.overlaps(rectangle)) {
            player.setGroundHeight(elevationType.getLevel() * ELEVATION_HEIGHT);
            return true;
        }

        return false;
    }

    @Override
    public void draw(SpriteBatch batch) {
        // The ground is drawn first, then the obstacle, so the reward appears on top of it.
        elevationSprite.draw(batch);
        if (obstacle != null) {
            obstacle.draw(batch);
        }
        if (reward != null) {
            reward.draw(batch);
        }
    }

    /**
     * The reward is always released, but the obstacle only once it is past the screen.
     */
    @Override
    public void disable() {
        super.disable();

        if (reward != null) {
            disableReward();
        }
        if (obstacle != null && obstacle.pastScreen()) {
            disableObstacle();
        }
    }

    /**
     * Requires a non-null reward; clearing the field keeps it from being released to its pool
     * twice.
     */
    public void disableReward() {
        reward.disable();
        reward = null;
    }

    /**
     * Requires a non-null obstacle; clearing the field keeps it from being released twice.
     */
    public void disableObstacle() {
        obstacle.disable();
        obstacle = null;
    }

    public enum ElevationType {

        /**
         * Levels are ground steps: grass 1, cliffs 2, spike 0.
         */
        GRASS_1(1), GRASS_2(1), CLIFF_1(2), CLIFF_2(2), CLIFF_LEFT(2), CLIFF_RIGHT(2), SPIKE(0);

        /**
         * How high this elevation is, in elevation levels.
         */
        private final int level;

        ElevationType(int level){
            this.level = level;
        }

        public final int getLevel() {
            return level;
        }
    }
}
