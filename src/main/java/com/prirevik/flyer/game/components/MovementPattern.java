package com.prirevik.flyer.game.components;

/**
 * How an obstacle moves on its own, on top of the scrolling of its tile. Both velocities are in
 * pixels per second; the separations are the obstacle's position less the player's.
 */
public interface MovementPattern {

	float getHorizontalVelocity(float horizontalSeparation, float verticalSeparation, float timeElapsed);

	/**
	 * Implementations may keep state. Hover advances its clock on each call here, so call this
	 * once per frame.
	 */
	float getVerticalVelocity(float horizontalSeparation, float verticalSeparation, float timeElapsed);
}
