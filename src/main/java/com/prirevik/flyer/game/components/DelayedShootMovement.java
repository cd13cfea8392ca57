/*
 * While delaying, it records the horizontal separation the first time it drops below six tile
 * widths. From then on it returns the velocity that cancels any change from that recorded value.
 * Once more than 4 seconds have passed since the first call, it returns -1000 on every call.
 */
package com.prirevik.flyer.game.components;

import com.prirevik.flyer.game.components.pooled.Tile;

public class DelayedShootMovement implements MovementPattern {

	private static final float SHOOT_VELOCITY = -1000f;
	private static final float DELAY = 4.0f;
	private static final int TILE_SEPARATION = 6;
	private float timeInCurrentMotion = 0;
	private float initialHorizontalSeparation = 0f;
	
	private boolean delaying = true;
	
	public DelayedShootMovement() {
	}

	@Override
	public float getHorizontalVelocity(float horizontalSeparation,
			float verticalSeparation, float timeElapsed) {
		float velocity = 0;
		timeInCurrentMotion += timeElapsed;
		if (delaying) {
			// A separation of 0f marks "not yet captured", so the velocity stays 0 until the
			// target comes within range.
			if (initialHorizontalSeparation == 0f) {
				if (horizontalSeparation < TILE_SEPARATION * Tile.TILE_WIDTH) {
					initialHorizontalSeparation = horizontalSeparation;
				}
			} else {
				// The change in separation is divided by the frame time. For example, a recorded
				// 300 and a current 290 over 0.5 seconds give (300 - 290) / 0.5 = 20.
				velocity = (initialHorizontalSeparation - horizontalSeparation) / timeElapsed;
			}
			// The delay timer counts from the first call, not from when the separation was
			// captured.
			if (timeInCurrentMotion > DELAY) {
				delaying = false;
			}
		} else {
			velocity = SHOOT_VELOCITY;
		}
		return velocity;
	}

	@Override
	public float getVerticalVelocity(float horizontalSeparation,
			float verticalSeparation, float timeElapsed) {
		return 0f;
	}

}
