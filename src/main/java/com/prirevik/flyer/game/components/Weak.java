/*
 * A Vulnerability whose hit check returns true for every projectile type, ignoring the type.
 */
package com.prirevik.flyer.game.components;

import com.prirevik.flyer.game.components.pooled.Projectile;

/**
 * One hit of anything kills.
 */
public class Weak implements Vulnerability {

	public Weak() {
	}

	@Override
	public boolean shouldDieOnHit(Projectile.ProjectileType type) {
		return true;
	}
}
