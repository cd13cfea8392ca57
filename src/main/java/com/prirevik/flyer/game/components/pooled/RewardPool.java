/*
 * Keeps reusable Reward objects for one player, building 24 up front. get returns a free one reset
 * to the requested type, or adds and logs a new one when all are in use.
 */
package com.prirevik.flyer.game.components.pooled;

import com.badlogic.gdx.Gdx;
import com.prirevik.flyer.game.components.PlayerCharacter;
import com.prirevik.flyer.game.components.pooled.Reward.RewardType;
import com.prirevik.flyer.structures.pool.ComponentPool;
import com.prirevik.flyer.structures.pool.PooledComponent;

import java.util.ArrayList;

public class RewardPool extends ComponentPool {

	private static final int	REWARD_POOL_DEFAULT_SIZE	= 24;
	
	private final PlayerCharacter player;

	
	public RewardPool( PlayerCharacter player) {
		super( new ArrayList< PooledComponent >( REWARD_POOL_DEFAULT_SIZE ) );
		this.player = player;

		for ( int i = 0; i < REWARD_POOL_DEFAULT_SIZE; i++ ) {
			pool.add( new Reward( player ) );
		}
	}

	public Reward get( RewardType type ) {
		// NONE never takes a reward from the pool; callers get null and must check for it.
		if(type == RewardType.NONE) return null;
		
		Reward reward = ( Reward ) super.get();
		if ( reward != null ) {
			reward.reset( type );
		} else {
			reward = new Reward( player );
			pool.add( reward );
			// The log shows the pool's size after growing, e.g. 25 the first time.
			Gdx.app.log( "Expanding Reward Pool", String.valueOf( pool.size() ) );
			reward.reset( type );
		}
		return reward;
	}

	@Override
	public void reset() {
		super.reset();
	}
}
