/*
 * Never moves sideways and returns a vertical velocity of +200 or -200. The sign flips once more
 * than 3 seconds have accumulated in one direction.
 */
package com.prirevik.flyer.game.components;

public class BounceMovement implements MovementPattern {
	
	private boolean goingDown = false;
	private float timeInCurrentDirection = 0f;
	
	private static final float BOUNCE_TIME = 3f;
	private static final float VELOCITY = 200f;

	public BounceMovement() {
	}

	@Override
	public float getHorizontalVelocity(float horizontalSeparation,
			float verticalSeparation, float timeElapsed) {
		return 0f;
	}

	@Override
	public float getVerticalVelocity(float horizontalSeparation, float verticalSeparation, float timeElapsed) {
		float velocity = VELOCITY;
		if (goingDown) {
			velocity = -VELOCITY;
		}
		// The velocity is chosen before the timer advances, so the frame that crosses 3 seconds
		// still returns the old direction. The next call returns the flipped one.
		timeInCurrentDirection += timeElapsed;
		if (timeInCurrentDirection > BOUNCE_TIME) {
			goingDown = !goingDown;
			timeInCurrentDirection = 0f;
		}
		return velocity;
	}
}
