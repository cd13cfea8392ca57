package com.prirevik.flyer.structures.pool;

import com.prirevik.flyer.structures.GameComponent;

/**
 * A component kept in a ComponentPool. It starts free (disabled); its reset takes it into use and
 * disable hands it back to the pool.
 */
public abstract class PooledComponent extends GameComponent {

	/**
	 * Starts true, so a new component is free and is skipped by update and draw.
	 */
	protected boolean disabled = true;

	public PooledComponent() {
	}

	public void disable() {
		disabled = true;
	}

	public boolean enabled() {
		return !disabled;
	}
}
