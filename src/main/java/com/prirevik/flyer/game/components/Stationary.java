/*
 * A MovementPattern that returns zero for both velocities whatever the separations or elapsed
 * time, so only the tile's scrolling moves it.
 */
package com.prirevik.flyer.game.components;

/**
 * The obstacle stays where its tile puts it.
 */
public class Stationary implements MovementPattern {

	public Stationary() {
	}

	@Override
	public float getHorizontalVelocity(float horizontalSeparation, float verticalSeparation, float timeElapsed) {
		return 0f;
	}

	@Override
	public float getVerticalVelocity(float horizontalSeparation, float verticalSeparation, float timeElapsed) {
		return 0f;
	}
}
