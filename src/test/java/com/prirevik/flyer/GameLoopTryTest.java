package com.prirevik.flyer;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20.class)
public class GameLoopTryTest {
	@Test
	public void loads() {
		GameHost host = new GameHost();
		host.framesUntil(() -> GameActivity.game.getPlayerCharacter() != null, 400);
		GameActivity.game.reset();
		GameActivity.game.start();
		host.frames(50);
		System.out.println("distance " + GameActivity.game.getPlayerCharacter().getDistance());
	}
}
