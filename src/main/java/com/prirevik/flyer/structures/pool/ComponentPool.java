package com.prirevik.flyer.structures.pool;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.prirevik.flyer.structures.GameComponent;

import java.util.List;

/**
 * Reuses components: get hands out a free one, and only the enabled ones are updated and drawn.
 */
public abstract class ComponentPool extends GameComponent {

	protected final List pool;

	/**
	 * The list is used as given, not copied; its components make up the whole pool.
	 */
	protected ComponentPool(List pool) {
		this.pool = pool;
	}

	/**
	 * Returns the first free component, or null when all are in use.
	 */
	public PooledComponent get() {
		// get leaves the component disabled, so calling get again before the caller takes it into
		// use returns the same one.
		for (int i = 0; i < pool.size(); i++) {
			PooledComponent component = (PooledComponent) pool.get(i);
			if (!component.enabled()) {
				return component;
			}
		}
		return null;
	}

	/**
	 * Components stay in the list; they are only skipped by update and draw until taken into use
	 * again.
	 */
	public void reset() {
		for (int i = 0; i < pool.size(); i++) {
			((PooledComponent) pool.get(i)).disable();
		}
	}

	@Override
	public void update(float delta) {
		for (int i = 0; i < pool.size(); i++) {
			PooledComponent component = (PooledComponent) pool.get(i);
			if (component.enabled()) {
				component.update(delta);
			}
		}
	}

	@Override
	public void draw(SpriteBatch batch) {
		// Enabled components are drawn in list order, so later ones appear on top of earlier ones.
		for (int i = 0; i < pool.size(); i++) {
			PooledComponent component = (PooledComponent) pool.get(i);
			if (component.enabled()) {
				component.draw(batch);
			}
		}
	}
}
