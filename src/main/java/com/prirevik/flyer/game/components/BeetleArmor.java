/*
 * Counts hits of any projectile type. Every fifteenth hit reports death and resets the counter to
 * 0, so the same armor needs fifteen more hits after a kill.
 */
package com.prirevik.flyer.game.components;

import com.prirevik.flyer.game.components.pooled.Projectile;

public class BeetleArmor implements Vulnerability {
	
	private static final int HITS_TO_KILL = 15;
	private int hitsTaken = 0;
	
	@Override
	public boolean shouldDieOnHit(Projectile.ProjectileType type) {
		boolean dies = false;
		hitsTaken++;
		if (hitsTaken >= HITS_TO_KILL) {
			dies = true;
			hitsTaken = 0;
		}
		return dies;
	}

}
