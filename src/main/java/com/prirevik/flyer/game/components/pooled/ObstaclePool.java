/*
 * Pools obstacles for one player, starting with six. `get` hands out a reset obstacle and grows
 * the pool by one when the base pool has none free.
 */
package com.prirevik.flyer.game.components.pooled;

import com.badlogic.gdx.Gdx;
import com.prirevik.flyer.game.components.MovementPattern;
import com.prirevik.flyer.game.components.PlayerCharacter;
import com.prirevik.flyer.game.components.Vulnerability;
import com.prirevik.flyer.structures.pool.ComponentPool;

import java.util.ArrayList;

public class ObstaclePool extends ComponentPool {

    private final static int OBSTACLE_POOL_DEFAULT_SIZE = 6;

    private final PlayerCharacter player;

    public ObstaclePool(PlayerCharacter player) {
        super(new ArrayList(OBSTACLE_POOL_DEFAULT_SIZE));
        this.player = player;
        for (int i = 0; i < OBSTACLE_POOL_DEFAULT_SIZE; ++i) {
            pool.add(new Obstacle(player));
        }
    }

    /**
     * `NONE` yields null without touching the pool. A null from `super.get` means no free
     * obstacle, so a new one is appended, the new pool size is logged and the obstacle is reset
     * like a reused one.
     */
    public Obstacle get(Obstacle.ObstacleType type, MovementPattern movementPattern, Vulnerability vulnerability) {
        if (type == Obstacle.ObstacleType.NONE) {
            return null;
        }
        Obstacle obstacle = (Obstacle) super.get();
        if (obstacle != null) {
            obstacle.reset(type, movementPattern, vulnerability);
        } else {
            obstacle = new Obstacle(player);
            pool.add(obstacle);
            Gdx.app.log("Expanding Obstacle Pool", String.valueOf(pool.size()));
            obstacle.reset(type, movementPattern, vulnerability);
        }
        return obstacle;
    }

    @Override
    public void reset() {
        super.reset();
    }
}
