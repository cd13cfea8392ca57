package com.prirevik.flyer.game;

import com.prirevik.flyer.game.components.PlayerCharacter;
import com.prirevik.flyer.game.components.pooled.Obstacle;
import com.prirevik.flyer.game.components.pooled.Obstacle.ObstacleType;
import com.prirevik.flyer.game.components.pooled.Projectile;
import com.prirevik.flyer.game.components.pooled.Projectile.ProjectileType;
import com.prirevik.flyer.game.components.pooled.Reward;
import com.prirevik.flyer.game.components.pooled.Reward.RewardType;

/**
 * Handles collisions between the player and the obstacles, rewards, and
 * projectiles
 * 
 */
public class CollisionHandler {

	/**
	 * Checks for collisions between PlayerCharacter & Obstacle.
	 * 
	 * @param playerCharacter
	 *            The player involved in the collision.
	 * @param obstacle
	 *            The obstacle involved in the collision.
	 */
	public static void handleCollision(PlayerCharacter playerCharacter, Obstacle obstacle) {
		// Either side already dead means this pair was resolved earlier, so a second hit can
		// neither kill the player twice nor change the cause of death.
		if (playerCharacter.isDead() || obstacle.isDead()) return;
		// check if obstacle collided with player rectangle
		if (obstacle.getPlayerRectangle().overlaps(playerCharacter.getHeadRectangle())
				|| obstacle.getPlayerRectangle().overlaps(playerCharacter.getTailRectangle())) {
			ObstacleType type = obstacle.getType();
			// Without a shield any contact is fatal; with one, only single bugs are destroyed and
			// every other obstacle, swarms included, passes through harmlessly.
			if (!playerCharacter.hasShield()) {
				// The cause is recorded before die() so it is already set when the death is
				// processed.
				playerCharacter.updateCauseOfDeath(type);
				playerCharacter.die();
			}
			else if (obstacle.getType().isBug() && !obstacle.getType().isSwarm()) {
				obstacle.die();
			}
		}
	}

	/**
	 * 
	 * Checks for collisions between a Projectile & Obstacle.
	 * 
	 * @param projectile
	 *            The projectile involved in the collision.
	 * @param obstacle
	 *            The obstacle involved in the collision.
	 */
	public static void handleCollision(Projectile projectile, Obstacle obstacle) {
	    // Skipping dead pairs stops one projectile from scoring the same kill twice within a
	    // frame.
	    if (projectile.isDead() || obstacle.isDead()) return;
		
		// check if the projectile collided with the obstacle
		if (projectile.getRectangle().overlaps(obstacle.getBulletRectangle())
				&& obstacle.fullyOnScreen()) {
			ProjectileType projectileType = projectile.getType();
			ObstacleType obstacleType = obstacle.getType();
			
			// A kill awards a kill count and the obstacle type's bonus to the player who fired.
			if (obstacle.getVulnerability().shouldDieOnHit(projectileType)) {
				obstacle.die();
				projectile.getPlayer().increaseKills();
				projectile.getPlayer().increaseScore(obstacleType.getBonus(), true);
			}
			else if (!projectile.getRectangle().overlaps(obstacle.getPlayerRectangle())) {
				return;
			}
			// Reached after a kill or a solid non-lethal hit; piercing types keep going through
			// this obstacle type.
			if (!projectileType.piercesThrough(obstacleType)) {
				projectile.die();
			}
		}
	}

	/**
	 * 
	 * Checks for collisions between Reward & PlayerCharacter.
	 * 
	 * @param reward
	 *            The reward involved in the collision.
	 * @param playerCharacter
	 *            The player involved in the collision.
	 */
	public static void handleCollision(Reward reward, PlayerCharacter playerCharacter) {
		// The dead check keeps a reward from being collected twice while it is still overlapping.
		if (playerCharacter.overlaps(reward.getRectangle()) && !reward.isDead()) {
			// The reward is marked dead before the bonus is paid, so a repeat call in the same
			// frame finds it dead.
			reward.die();
			RewardType rewardType = reward.getType();
			switch (rewardType) {
				case COIN: {
					reward.handleCoins();
					break;
				}
				default:{
					break;
				}
			}
			playerCharacter.increaseCoins(rewardType.getBonus(), rewardType);
		}
	}

	/**
	 * If reward overlaps with last known obstacle, set last known 'obstacle to
	 * avoid' to that obstacle.
	 * 
	 * @param reward
	 *            Reward
	 * @param avoidedObstacle
	 *            Obstacle
	 */
	public static void fixRewardPlacement(Reward reward, Obstacle avoidedObstacle) {
		// update rectangles/bounds
		reward.updateRectangle();
		// Both rectangles are refreshed first so the overlap test uses current positions, not last
		// frame's.
		avoidedObstacle.updateRewardRectangle();
		
		// if overlapping -> save and move the reward out of the way
		if (reward.getRectangle().overlaps(avoidedObstacle.getRewardRectangle())) {
			// The obstacle is stored so the spawner can keep later rewards clear of it; with no
			// overlap it is cleared to null.
			Spawner.avoidedObstacle = avoidedObstacle;
			reward.setHeight(Spawner.calculateFixedRewardHeight(reward.getY()));
		} else {
			Spawner.avoidedObstacle = null;
		}
	}
}
