/*
 * Each test starts from a playing GameHost whose game @Before pauses and resets. The tests build
 * pooled components by hand and collide them directly through CollisionHandler rather than waiting
 * for the level to bring them. onPlayer places a stationary obstacle at the player's x and moves
 * the player's ground to the obstacle's rectangle, so the two overlap. shotAt places a projectile
 * just inside that rectangle and runs one collision. Results are read from the components, from
 * GameActivity's static item counts, or from HUD TextViews after one frame.
 */
package com.prirevik.flyer.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.prirevik.flyer.GameActivity;
import com.prirevik.flyer.GameHost;
import com.prirevik.flyer.R;
import com.prirevik.flyer.ShadowGLES20;
import com.prirevik.flyer.ShadowLegacyContextImpl;
import com.prirevik.flyer.ShadowLoopingMediaPlayer;
import com.prirevik.flyer.game.components.BeetleArmor;
import com.prirevik.flyer.game.components.Invulnerable;
import com.prirevik.flyer.game.components.PlayerCharacter;
import com.prirevik.flyer.game.components.PlayerCharacter.Level;
import com.prirevik.flyer.game.components.Stationary;
import com.prirevik.flyer.game.components.SwarmVulnerability;
import com.prirevik.flyer.game.components.Vulnerability;
import com.prirevik.flyer.game.components.Weak;
import com.prirevik.flyer.game.components.pooled.Obstacle;
import com.prirevik.flyer.game.components.pooled.Obstacle.ObstacleType;
import com.prirevik.flyer.game.components.pooled.Projectile;
import com.prirevik.flyer.game.components.pooled.Projectile.ProjectileType;
import com.prirevik.flyer.game.components.pooled.Reward;
import com.prirevik.flyer.game.components.pooled.Tile;
import com.prirevik.flyer.game.components.pooled.Tile.ElevationType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules under a run, on the loaded game with GameActivity as its host: vulnerabilities and
 * collisions, levels by score, the coin's value, item durations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowGLES20.class, ShadowLegacyContextImpl.class, ShadowLoopingMediaPlayer.class }, qualifiers = "w800dp-h480dp-land")
public class GameRulesTest {

	private GameHost host;
	private PlayerCharacter player;

	@Before
	public void loadGame() {
		host = new GameHost().playing();
		// Paused before reset so the run does not move on between setup and the hand-built
		// collisions.
		GameActivity.game.pause();
		GameActivity.game.reset();
		player = GameActivity.game.getPlayerCharacter();
	}

	private String text(int id) {
		return ((TextView) host.activity.findViewById(id)).getText().toString();
	}

	/** An obstacle at its type's height, right on the player. */
	private Obstacle onPlayer(ObstacleType type, Vulnerability vulnerability) {
		Obstacle obstacle = new Obstacle(player);
		obstacle.reset(type, new Stationary(), vulnerability);
		obstacle.setPosition(player.getX(), 0);
		obstacle.update(0);
		// Matching the ground to the rectangle's y makes the player overlap the obstacle in height
		// as well as at x.
		player.setInitialGroundHeight(obstacle.getPlayerRectangle().y);
		return obstacle;
	}

	private Projectile shotAt(Obstacle obstacle, ProjectileType type) {
		Projectile projectile = new Projectile(player);
		projectile.reset(type);
		// Two units inside the rectangle's corner, so the projectile overlaps the obstacle.
		projectile.setPosition(obstacle.getPlayerRectangle().x + 2, obstacle.getPlayerRectangle().y + 2);
		CollisionHandler.handleCollision(projectile, obstacle);
		return projectile;
	}

	@Test
	public void vulnerabilities() {
		assertTrue(new Weak().shouldDieOnHit(ProjectileType.BULLET));
		assertFalse(new Invulnerable().shouldDieOnHit(ProjectileType.BOMB));
		SwarmVulnerability swarm = new SwarmVulnerability();
		assertFalse(swarm.shouldDieOnHit(ProjectileType.BULLET));
		assertFalse(swarm.shouldDieOnHit(ProjectileType.SHOTGUN_UP));
		assertTrue(swarm.shouldDieOnHit(ProjectileType.BOMB));
		assertTrue(swarm.shouldDieOnHit(ProjectileType.CLOUD_BUSTER));
		BeetleArmor armor = new BeetleArmor();
		// Fourteen bullets (hit 1 to 14) leave the armor intact; the fifteenth kills.
		for (int hit = 1; hit < 15; hit++) {
			assertFalse(armor.shouldDieOnHit(ProjectileType.BULLET));
		}
		assertTrue(armor.shouldDieOnHit(ProjectileType.BULLET));
	}

	@Test
	public void shotsKillWhatTheyMayAndPayTheBonus() {
		Obstacle mosquito = onPlayer(ObstacleType.MOSQUITO_MED_LOW, new Weak());
		shotAt(mosquito, ProjectileType.BULLET);
		assertTrue(mosquito.isDead());
		assertEquals(60f, player.getScore(), 0f);
		// The bonus HUD picks up the 60 points only on a frame, so one frame runs before its text
		// is read.
		host.frame();
		assertEquals("+60", text(R.id.bonusHud));

		Obstacle swarm = onPlayer(ObstacleType.SWARM_HIGH, new SwarmVulnerability());
		Projectile bullet = shotAt(swarm, ProjectileType.BULLET);
		assertFalse(swarm.isDead());
		// A bullet neither kills the swarm nor dies, so it passes through; only the bomb that
		// follows kills the swarm.
		assertFalse(bullet.isDead());
		shotAt(swarm, ProjectileType.BOMB);
		assertTrue(swarm.isDead());

		Obstacle house = onPlayer(ObstacleType.TALL_BARN, new Invulnerable());
		bullet = shotAt(house, ProjectileType.BULLET);
		assertFalse(house.isDead());
		// Against an Invulnerable barn it is the bullet that dies, so houses stop shots.
		assertTrue(bullet.isDead());
	}

	@Test
	public void shieldPassesHousesAndKillsBugsElseTheRunEnds() {
		GameActivity.SHIELDS = 1;
		// Spends the one shield set just above; with it up, touching a house leaves the player
		// alive and touching a bee kills the bee.
		player.useShield();
		Obstacle house = onPlayer(ObstacleType.SHORT_HOUSE, new Invulnerable());
		CollisionHandler.handleCollision(player, house);
		Obstacle bee = onPlayer(ObstacleType.BEE, new Weak());
		CollisionHandler.handleCollision(player, bee);
		assertFalse(player.isDead());
		assertTrue(bee.isDead());

		// After reset the shield is gone, and the same house collision ends the run.
		GameActivity.game.reset();
		house = onPlayer(ObstacleType.SHORT_HOUSE, new Invulnerable());
		CollisionHandler.handleCollision(player, house);
		assertTrue(player.isDead());
	}

	@Test
	public void levelsFollowTheScore() {
		// Scores add up to running totals of 399, 400, 1000, 2000 and 3000. Those totals give
		// INFANT, ONE, TWO, THREE and FOUR. The step from 399 to 400 pins the first boundary
		// exactly.
		int[] scores = { 399, 1, 600, 1000, 1000 };
		Level[] levels = { Level.INFANT, Level.ONE, Level.TWO, Level.THREE, Level.FOUR };
		for (int i = 0; i < scores.length; i++) {
			player.increaseScore(scores[i], false);
			assertEquals(levels[i], player.getLevel());
		}
	}

	@Test
	public void aCoinIsWorthFiveOnce() {
		int coins = GameActivity.getCoins();
		Reward coin = new Reward(player);
		coin.reset(Reward.RewardType.COIN);
		coin.setX(player.getX());
		coin.setHeight(player.getY());
		coin.updateRectangle();
		CollisionHandler.handleCollision(coin, player);
		// A second collision with the same coin pays nothing, so the total rises by 5, not 10.
		CollisionHandler.handleCollision(coin, player);
		// The coins HUD shows the new total only after a frame.
		host.frame();
		assertEquals(coins + 5, GameActivity.getCoins());
		assertEquals(String.valueOf(coins + 5), text(R.id.coinsHud));
	}

	@Test
	public void itemsLastTheirTimeOneAtATime() {
		GameActivity.SHIELDS = 1;
		GameActivity.SHOTGUNS = 1;
		GameActivity.AUTOMATICS = 1;
		GameActivity.BOMBS = 1;
		player.useShield();
		// A shield lasts 15; while it runs, useShotgun is refused and the shotgun stays unspent.
		assertEquals(15f, player.getTimeLeft(), 0f);
		player.useShotgun();
		assertFalse(player.hasShotgun());
		assertEquals(1, GameActivity.SHOTGUNS);
		player.update(15f);
		// 15 and then 0.01 more runs the clock just past the shield's 15, so it ends.
		player.update(0.01f);
		assertFalse(player.hasShield());

		player.useShotgun();
		// Shotgun lasts 25 and automatic 20; a reset between items ends the one in use, so the
		// next is accepted.
		assertEquals(25f, player.getTimeLeft(), 0f);
		GameActivity.game.reset();
		player.useAutomatic();
		assertEquals(20f, player.getTimeLeft(), 0f);
		GameActivity.game.reset();
		player.useBomb();
		assertTrue(player.hasBomb());
		// A bomb is held with no timer until detonateBomb starts a 3-second one.
		assertEquals(0f, player.getTimeLeft(), 0f);
		player.detonateBomb();
		assertEquals(3f, player.getTimeLeft(), 0f);
		// Each of the four items was spent once, leaving every count at 0.
		assertEquals(0, GameActivity.SHIELDS + GameActivity.SHOTGUNS + GameActivity.AUTOMATICS + GameActivity.BOMBS);
	}

	@Test
	public void groundTilesAreDrawnAndHoldThePlayerAtTheirLevel() {
		Tile cliff = new Tile(player);
		cliff.reset(ElevationType.CLIFF_1, null, null, player.getX(), 0);
		assertTrue(cliff.updateGroundHeight());
		player.update(0.01f);
		// One update sets the player on the CLIFF_1 tile at its x, two ELEVATION_HEIGHTs up.
		assertEquals(2 * Tile.ELEVATION_HEIGHT, player.getY(), 0.01f);

		final List<Texture> drawn = new ArrayList<>();
		// A SpriteBatch that records textures instead of drawing shows that the tile draws with
		// exactly one texture.
		cliff.draw(new SpriteBatch() {
			@Override
			public void draw(Texture texture, float[] vertices, int offset, int count) {
				drawn.add(texture);
			}
		});
		assertEquals(1, drawn.size());
	}

	@Test
	public void aReusedProjectileShowsItsNewType() throws Exception {
		Projectile reused = new Projectile(player);
		reused.reset(ProjectileType.BULLET);
		// Reset from BULLET to PLAYER on one instance, as a pool reuses it. After an update, its
		// sprite must match a fresh PLAYER projectile's texture and its U and V, so a leftover
		// bullet region would fail.
		reused.reset(ProjectileType.PLAYER);
		reused.update(0.1f);
		Projectile fresh = new Projectile(player);
		fresh.reset(ProjectileType.PLAYER);
		Field sprite = Projectile.class.getDeclaredField("sprite");
		sprite.setAccessible(true);
		Sprite shown = (Sprite) sprite.get(reused), expected = (Sprite) sprite.get(fresh);
		assertEquals(expected.getTexture(), shown.getTexture());
		assertEquals(expected.getU(), shown.getU(), 0f);
		assertEquals(expected.getV(), shown.getV(), 0f);
	}
}
