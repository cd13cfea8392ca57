/*
 * A Vulnerability whose hit check returns false for every projectile type, so hits never kill.
 */
package com.prirevik.flyer.game.components;

import com.prirevik.flyer.game.components.pooled.Projectile;

/**
 * Nothing kills it.
 */
public class Invulnerable implements Vulnerability {

	public Invulnerable() {
	}

	@Override
	public boolean shouldDieOnHit(Projectile.ProjectileType type) {
		return false;
	}
}
