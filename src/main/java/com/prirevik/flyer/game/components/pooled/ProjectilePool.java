/*
 * Keeps a growing set of reusable Projectile objects for one player, starting with four built up
 * front. get hands out a free one reset to the requested type, or builds, stores and logs a new
 * one when all are in use.
 */
package com.prirevik.flyer.game.components.pooled;

import com.badlogic.gdx.Gdx;
import com.prirevik.flyer.game.components.PlayerCharacter;
import com.prirevik.flyer.game.components.pooled.Projectile.ProjectileType;
import com.prirevik.flyer.structures.pool.ComponentPool;
import com.prirevik.flyer.structures.pool.PooledComponent;

import java.util.ArrayList;

public class ProjectilePool extends ComponentPool {

	private static final int	PROJECTILE_POOL_DEFAULT_SIZE	= 4;
	
	private final PlayerCharacter player;

	public ProjectilePool( PlayerCharacter player ) {
		super( new ArrayList< PooledComponent >( PROJECTILE_POOL_DEFAULT_SIZE ) );
		this.player = player;

		for ( int i = 0; i < PROJECTILE_POOL_DEFAULT_SIZE; i++ ) {
			pool.add( new Projectile( player ) );
		}
	}

	/**
	 * When the base pool has no free entry it returns null. The new projectile is added before
	 * reset so the pool tracks it, and the log shows the new size, e.g. 5 after the first growth.
	 */
	public Projectile get( ProjectileType type ) {
		Projectile projectile = ( Projectile ) super.get();
		if ( projectile != null ) {
			projectile.reset( type );
		} else {
			projectile = new Projectile( player );
			pool.add( projectile );
			Gdx.app.log( "Expanding Projectile Pool", String.valueOf( pool.size() ) );
			projectile.reset( type );
		}
		return projectile;
	}

	@Override
	public void reset() {
		super.reset();
	}
}
