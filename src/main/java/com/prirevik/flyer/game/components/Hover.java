package com.prirevik.flyer.game.components;

import com.badlogic.gdx.math.MathUtils;

/**
 * The obstacle bobs a few pixels up and down around the height it was spawned at.
 */
public class Hover implements MovementPattern {

	private static final float AMPLITUDE = 8f;
	private static final float PERIOD = 1.5f;
	/**
	 * This clock belongs to the instance, so each obstacle needs its own Hover. A shared one would
	 * advance once per caller.
	 */
	private float time = 0f;

	public Hover() {
	}

	@Override
	public float getHorizontalVelocity(float horizontalSeparation, float verticalSeparation, float timeElapsed) {
		return 0f;
	}

	@Override
	public float getVerticalVelocity(float horizontalSeparation, float verticalSeparation, float timeElapsed) {
		// Derivative of AMPLITUDE * sin(2 pi t / PERIOD), so the height returns to where it started
		// after every period.
		float omega = MathUtils.PI2 / PERIOD;
		// Velocity uses the time before this step, then the clock advances. Peak speed is 8 * 2pi
		// / 1.5, about 33.5 px/s.
		float velocity = AMPLITUDE * omega * MathUtils.cos(omega * time);
		time += timeElapsed;
		return velocity;
	}
}
