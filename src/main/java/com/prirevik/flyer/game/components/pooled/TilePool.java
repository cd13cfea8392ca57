/*
 * Keeps a reusable set of Tile components laid edge to edge, together with the reward and obstacle
 * pools that supply each tile's contents. reset recycles all three pools and covers the screen
 * with plain grass tiles. add places each later tile one TILE_WIDTH to the right of the tile added
 * before it, tracked in lastTile. updateGrountHeight lets the first enabled tile under the player
 * set its ground height.
 */
package com.prirevik.flyer.game.components.pooled;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.prirevik.flyer.game.components.MovementPattern;
import com.prirevik.flyer.game.components.PlayerCharacter;
import com.prirevik.flyer.game.components.Vulnerability;
import com.prirevik.flyer.structures.pool.ComponentPool;

import java.util.ArrayList;

public class TilePool extends ComponentPool {

    private static final int TILE_POOL_DEFAULT_SIZE = 24;

    private final ObstaclePool obstaclePool;
    private final PlayerCharacter player;
    private final RewardPool rewardPool;

    private Tile lastTile;

    public TilePool(PlayerCharacter player) {
        super(new ArrayList<>(TILE_POOL_DEFAULT_SIZE));

        this.player = player;
        rewardPool = new RewardPool(player);
        obstaclePool = new ObstaclePool(player);
        // reset must run before the next line because Tile.ELEVATION_HEIGHT is a static that only
        // the Tile constructor sets, and reset builds the first tiles when the pool is empty.
        reset();

        player.setInitialGroundHeight(Tile.ELEVATION_HEIGHT);
    }

    @Override
    public void reset() {
        obstaclePool.reset();
        rewardPool.reset();
        lastTile = null;
        
        if (pool.size() == 0) {
            //Initialize the pool of spawned components to re-use.
            for (int index = 0; index < TILE_POOL_DEFAULT_SIZE; index++) {
                pool.add(new Tile(player));
            }
        } else {
            super.reset();
        }

        //Fill the visible screen width with plain grass tiles without obstacles or rewards.
        for (int xPos = 0; xPos < MathUtils.ceil(DEVICE_HELPER.getScreenWidth() / Tile.TILE_WIDTH) + 1; xPos++) {
            // The loop bound is ceil(screenWidth / TILE_WIDTH) + 1, so 800 / 50 gives 16 + 1 = 17
            // tiles alternating GRASS_1 and GRASS_2, and the extra tile covers the partial gap as
            // tiles scroll left.
            add(xPos % 2 == 0 ? Tile.ElevationType.GRASS_1 : Tile.ElevationType.GRASS_2, Obstacle.ObstacleType.NONE, null,
                    null, Reward.RewardType.NONE, 0);
        }
    }

    public void add(Tile.ElevationType elevationType, Obstacle.ObstacleType obstacleType, Reward.RewardType rewardType, int rewardHeight){
        add(elevationType, obstacleType, null, null, rewardType, rewardHeight);
    }

    public void add(Tile.ElevationType elevationType, Obstacle.ObstacleType obstacleType, MovementPattern movementPattern,
                    Vulnerability vulnerability, Reward.RewardType rewardType, float rewardHeight) {
        float x;

        // The first tile after a reset starts at x = -4, and every later one starts TILE_WIDTH
        // past the previous tile, e.g. 96 + 50 = 146.
        if (lastTile == null) {
            x = -4F;
        } else {
            //The tile spawned should be right after the previously added tile to blend the level map smoothly.
            x = lastTile.getX() + Tile.TILE_WIDTH;
        }

        Tile component;

        component = (Tile) super.get();

        // When the pool's get returns null, a new Tile is built and appended, so the pool grows by
        // one tile rather than dropping the spawn.
        if (component != null) {
            component.reset(elevationType, rewardPool.get(rewardType),
                    obstaclePool.get(obstacleType, movementPattern, vulnerability),
                    x, rewardHeight);
        } else {
            //Allow the pool to increase in size if the limit is too small.
            component = new Tile(player);
            pool.add(component);

            Gdx.app.log("Expanding Tile Pool", String.valueOf(pool.size()));
            component.reset(elevationType, rewardPool.get(rewardType),
                    obstaclePool.get(obstacleType, movementPattern, vulnerability),
                    x, rewardHeight);
        }

        lastTile = component;
    }

    public void updateGrountHeight() {
        for (Tile tile : (ArrayList<Tile>) pool) {
            if (tile.enabled()) {
                // Only the first enabled tile in pool order that the player overlaps sets the
                // ground height.
                if (tile.updateGroundHeight()) {
                    break;
                }
            }
        }
    }
}
