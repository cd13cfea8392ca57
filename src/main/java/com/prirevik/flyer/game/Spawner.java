/*
 * Builds the scrolling level one ground tile at a time as the player's distance grows, and fires
 * the player's projectiles from pools. Block holds fixed tile sequences with per-tile reward
 * offsets computed once; BlockTile gives each sequence entry a width. On each update, the player's
 * distance is turned into a tile count. A level change swaps the pool of candidate blocks and adds
 * tile-to-obstacle mappings, and each new tile is built from the current block into a pooled Tile
 * with an obstacle, movement, vulnerability and optional coin. The coin-path state is static, so
 * every Spawner shares it; reset seeds the block list with EMPTY and sets the level to ZERO.
 */
package com.prirevik.flyer.game;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.prirevik.flyer.GameActivity;
import com.prirevik.flyer.IActivityRequestHandler;
import com.prirevik.flyer.game.components.BeetleArmor;
import com.prirevik.flyer.game.components.BounceMovement;
import com.prirevik.flyer.game.components.DelayedShootMovement;
import com.prirevik.flyer.game.components.Hover;
import com.prirevik.flyer.game.components.Invulnerable;
import com.prirevik.flyer.game.components.MovementPattern;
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
import com.prirevik.flyer.game.components.pooled.ProjectilePool;
import com.prirevik.flyer.game.components.pooled.Reward;
import com.prirevik.flyer.game.components.pooled.Reward.RewardType;
import com.prirevik.flyer.game.components.pooled.Tile;
import com.prirevik.flyer.game.components.pooled.Tile.ElevationType;
import com.prirevik.flyer.game.components.pooled.TilePool;
import com.prirevik.flyer.structures.GameComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** The Spawner class spawns obstacles and environments for the flyer to fly over. */
public class Spawner extends GameComponent {
	/**
	 * Types of blocks that can be added to the level
	 *
	 */
	public enum Block {
		/**
		 * Each constant lists its tiles left to right, and an EMPTY_n entry stands for n empty
		 * tiles, so EMPTY is five tiles long and EMPTY_LONG is twenty-four.
		 */
		EMPTY(
				BlockTile.EMPTY_FIVE),
		EMPTY_LONG(
				BlockTile.EMPTY_SIX, BlockTile.EMPTY_SIX,
				BlockTile.EMPTY_SIX, BlockTile.EMPTY_SIX),
		/**
		 * Once the empty runs are expanded, INFANT_A is 32 tiles long, with its short house at
		 * index 12 and its tall house at index 19.
		 */
		INFANT_A(
				BlockTile.EMPTY_SIX, BlockTile.EMPTY_SIX, BlockTile.SHORT_HOUSE, BlockTile.EMPTY_SIX, BlockTile.TALL_HOUSE,
				BlockTile.EMPTY_SIX, BlockTile.EMPTY_SIX),
		INFANT_B(
				BlockTile.EMPTY_SIX, BlockTile.EMPTY_SIX, BlockTile.SHORT_HOUSE, BlockTile.EMPTY_SIX, BlockTile.HIGH_SWARM,
				BlockTile.EMPTY_SIX, BlockTile.EMPTY_SIX),
		INFANT_C(
				BlockTile.EMPTY_SIX, BlockTile.EMPTY_SIX, BlockTile.MED_LOW_MOSQ, BlockTile.EMPTY_SIX, BlockTile.MED_LOW_MOSQ,
				BlockTile.EMPTY_SIX, BlockTile.EMPTY_SIX),
		A(
				BlockTile.EMPTY_FIVE, BlockTile.HIGH_MOSQ, BlockTile.EMPTY_SIX, BlockTile.MED_LOW_MOSQ, BlockTile.EMPTY_SIX,
				BlockTile.TALL_HOUSE, BlockTile.EMPTY_FIVE),
		B(
				BlockTile.EMPTY_FIVE, BlockTile.SHORT_HOUSE, BlockTile.EMPTY_FOUR, BlockTile.BEE, BlockTile.EMPTY_SIX,
				BlockTile.EMPTY_TWO, BlockTile.MED_LOW_MOSQ, BlockTile.EMPTY_FIVE),
		C(
				BlockTile.EMPTY_FIVE, BlockTile.HIGH_MOSQ, BlockTile.EMPTY, BlockTile.MED_HIGH_MOSQ, BlockTile.EMPTY_FOUR,
				BlockTile.MED_LOW_MOSQ, BlockTile.EMPTY_FIVE),
		D(
				BlockTile.EMPTY_FOUR, BlockTile.MED_LOW_MOSQ, BlockTile.EMPTY_FOUR, BlockTile.SHORT_HOUSE,
				BlockTile.EMPTY_SIX, BlockTile.HIGH_MOSQ, BlockTile.EMPTY_FOUR, BlockTile.TALL_HOUSE, BlockTile.EMPTY_SIX,
				BlockTile.MED_HIGH_MOSQ, BlockTile.EMPTY_FIVE),
		E(
				BlockTile.EMPTY_FIVE, BlockTile.SHORT_HOUSE, BlockTile.EMPTY_SIX, BlockTile.HIGH_SWARM, BlockTile.EMPTY_FOUR),
		F(
				BlockTile.EMPTY_FOUR, BlockTile.MED_LOW_SWARM, BlockTile.EMPTY, BlockTile.REWARD_FALL, BlockTile.EMPTY,
				BlockTile.SHORT_HOUSE, BlockTile.EMPTY_FIVE, BlockTile.HIGH_SWARM, BlockTile.EMPTY_TWO,
				BlockTile.MED_HIGH_MOSQ, BlockTile.EMPTY_FIVE),
		G(
				BlockTile.EMPTY_THREE, BlockTile.HIGH_SWARM, BlockTile.EMPTY_FOUR, BlockTile.TALL_HOUSE, BlockTile.EMPTY_FIVE,
				BlockTile.BEE, BlockTile.EMPTY_FIVE),
		H(
				BlockTile.EMPTY_FOUR, BlockTile.TALL_HOUSE, BlockTile.EMPTY_FIVE, BlockTile.HIGH_SWARM, BlockTile.EMPTY_TWO,
				BlockTile.REWARD_RISE, BlockTile.EMPTY_TWO, BlockTile.SHORT_HOUSE, BlockTile.EMPTY_THREE, BlockTile.MED_LOW_MOSQ,
				BlockTile.EMPTY_TWO),
		I(
				BlockTile.EMPTY_THREE, BlockTile.HIGH_SWARM, BlockTile.EMPTY, BlockTile.SHORT_HOUSE, BlockTile.EMPTY_FOUR,
				BlockTile.MED_HIGH_MOSQ, BlockTile.EMPTY_TWO, BlockTile.TALL_HOUSE, BlockTile.EMPTY_FOUR),
		J(
				BlockTile.EMPTY_THREE, BlockTile.MED_LOW_MOSQ, BlockTile.EMPTY, BlockTile.SHORT_HOUSE, BlockTile.EMPTY,
				BlockTile.MED_HIGH_MOSQ, BlockTile.EMPTY, BlockTile.REWARD_RISE, BlockTile.EMPTY, BlockTile.HIGH_SWARM,
				BlockTile.EMPTY_SIX, BlockTile.TALL_HOUSE, BlockTile.EMPTY, BlockTile.MED_HIGH_MOSQ),
		K(// length 37
				BlockTile.BEETLE, BlockTile.EMPTY_TWO, BlockTile.MED_LOW_MOSQ, BlockTile.EMPTY_FOUR, BlockTile.HIGH_SWARM,
				BlockTile.EMPTY_TWO, BlockTile.TALL_HOUSE, BlockTile.EMPTY_FIVE, BlockTile.HIGH_MOSQ, BlockTile.EMPTY_FIVE,
				BlockTile.REWARD_RISE, BlockTile.EMPTY_TWO, BlockTile.SHORT_HOUSE, BlockTile.EMPTY_THREE, BlockTile.HIGH_MOSQ,
				BlockTile.EMPTY_SIX),
		AA(
				BlockTile.EMPTY_THREE, BlockTile.MED_HIGH_MOSQ, BlockTile.MED_LOW_MOSQ, BlockTile.HIGH_MOSQ,
				BlockTile.MED_LOW_MOSQ, BlockTile.EMPTY_THREE, BlockTile.TALL_HOUSE, BlockTile.EMPTY_TWO, BlockTile.EMPTY_FIVE),
		BB(
				BlockTile.EMPTY_THREE, BlockTile.MED_LOW_MOSQ, BlockTile.EMPTY, BlockTile.SHORT_HOUSE, BlockTile.EMPTY_THREE,
				BlockTile.BEE, BlockTile.EMPTY, BlockTile.REWARD_FALL, BlockTile.EMPTY_THREE, BlockTile.MED_HIGH_MOSQ,
				BlockTile.EMPTY_TWO, BlockTile.EMPTY_FIVE),
		CC(
				BlockTile.EMPTY_THREE, BlockTile.HIGH_MOSQ, BlockTile.EMPTY, BlockTile.HIGH_MOSQ, BlockTile.EMPTY,
				BlockTile.MED_HIGH_MOSQ, BlockTile.EMPTY, BlockTile.MED_HIGH_MOSQ, BlockTile.EMPTY_TWO, BlockTile.MED_LOW_MOSQ,
				BlockTile.EMPTY, BlockTile.MED_LOW_MOSQ, BlockTile.EMPTY_FIVE),
		DD(
				BlockTile.EMPTY_TWO, BlockTile.MED_LOW_MOSQ, BlockTile.EMPTY_TWO, BlockTile.SHORT_HOUSE, BlockTile.EMPTY_TWO,
				BlockTile.MED_LOW_MOSQ, BlockTile.EMPTY_THREE, BlockTile.HIGH_MOSQ, BlockTile.EMPTY, BlockTile.HIGH_SWARM,
				BlockTile.EMPTY_TWO, BlockTile.TALL_HOUSE, BlockTile.EMPTY_TWO, BlockTile.MED_HIGH_MOSQ, BlockTile.EMPTY_TWO,
				BlockTile.MED_HIGH_MOSQ, BlockTile.EMPTY_FIVE),
		EE(
				BlockTile.EMPTY_THREE, BlockTile.TALL_HOUSE, BlockTile.EMPTY_FOUR, BlockTile.BEE, BlockTile.EMPTY_TWO,
				BlockTile.HIGH_SWARM, BlockTile.EMPTY_TWO, BlockTile.BEE, BlockTile.EMPTY_TWO, BlockTile.REWARD_FALL,
				BlockTile.EMPTY_TWO, BlockTile.TALL_HOUSE, BlockTile.EMPTY_THREE, BlockTile.MED_HIGH_MOSQ, BlockTile.EMPTY_FOUR);

		/** Number of tiles to check on each side of a tile for obstacles **/
		private static final int REWARD_DISTANCE_TO_CHECK_OBSTACLE = 2;

		/** Reward height added per tile of closeness to an obstacle **/
		private static final int REWARD_HEIGHT_MULTIPLE = 16;

		/** The array of tiles that make up this block **/
		private final BlockTile[] tiles;
		/**
		 * Per-tile reward offset, indexed like tiles and filled once by the constructor.
		 */
		private final int[] rewardHeights;
		/**
		 * Sum of the listed tile widths, so it counts expanded tiles rather than constructor
		 * arguments.
		 */
		private int length;

		/**
		 * Works in three passes: sum the widths to size the arrays, expand the entries into one
		 * BlockTile per index, then score each index by its distance to the nearest non-empty tile
		 * within two tiles either side.
		 */
		Block (BlockTile... tilesArray) {
			for (int i = 0; i < tilesArray.length; i++) {
				length += tilesArray[i].getTileWidth();
			}
			tiles = new BlockTile[length];
			int tilesIndex = 0;
			for (int i = 0; i < tilesArray.length; i++) {
				BlockTile tile = tilesArray[i];
				// Among the shown BlockTiles only the EMPTY_n runs are wider than one, and each is
				// written as that many single EMPTY entries, so every index maps to exactly one
				// tile.
				if (tile.getTileWidth() > 1) {
					for (int j = 0; j < tile.getTileWidth(); j++) {
						tiles[tilesIndex] = BlockTile.EMPTY;
						tilesIndex++;
					}

				} else {
					tiles[tilesIndex] = tile;
					tilesIndex++;
				}
			}
			rewardHeights = new int[length];
			for (int i = 0; i < rewardHeights.length; i++) {
				// Starts one past the search radius (3), which means no non-empty tile has been
				// found yet.
				int minIncrement = REWARD_DISTANCE_TO_CHECK_OBSTACLE + 1;
				boolean nearObstacle = false;
				for (int j = -REWARD_DISTANCE_TO_CHECK_OBSTACLE; j <= REWARD_DISTANCE_TO_CHECK_OBSTACLE; j++) {
					// Only tiles no farther than the nearest one found so far are looked at, so
					// minIncrement can only shrink; because j runs from -2 upward, a tile at +2 is
					// skipped once a closer one has been seen.
					if (Math.abs(j) > minIncrement) {
						continue;
					}
					// Neighbours outside this block are not checked, so tiles at the block's ends
					// only see one side.
					if (j + i >= 0 && j + i < length) {
						switch (tiles[j + i]) {
						case EMPTY:
							break;
						case MED_HIGH_MOSQ:
						case MED_HIGH_SWARM:
						case MED_LOW_MOSQ:
						case MED_LOW_SWARM:
							// Medium mosquitoes and swarms set the flag and then fall through, so
							// their distance is recorded as well.
							nearObstacle = true;
						// Covers every tile other than EMPTY, including houses, high spawns,
						// beetles, bees and reward tiles.
						default:
							minIncrement = Math.abs(j);
							break;

						}
					}
				}
				if (nearObstacle) {
					rewardHeights[i] = -100;
				} else {

					// Distance 0 gives (3-0)*16 = 48, distance 1 gives 32, distance 2 gives 16,
					// and no tile in range (minIncrement 3) gives 0; in INFANT_A, index 11 next to
					// the short house scores 32.
					rewardHeights[i] = (REWARD_DISTANCE_TO_CHECK_OBSTACLE + 1 - Math.abs(minIncrement)) * REWARD_HEIGHT_MULTIPLE;
				}
			}
		}

		/**
		 * The index must be in 0..getLength()-1, or the array access throws.
		 */
		public final BlockTile getTile(int index) {
			return tiles[index];
		}

		public final int getRewardHeight(int index) {
			// Higher the closer the nearest obstacle, -100 next to a medium mosquito or swarm
			return rewardHeights[index];
		}

		public final int getLength() {
			return length;
		}
	}

	/**
	 * Types of tiles/elements that can spawn within a block
	 *
	 */
	public enum BlockTile {
		/** Primary obstacles **/
		SHORT_HOUSE(1), TALL_HOUSE(1),
		/** Specific Spawn tiles **/
		MED_LOW_MOSQ(1), MED_HIGH_MOSQ(1), HIGH_MOSQ(1), MED_LOW_SWARM(1), MED_HIGH_SWARM(1), HIGH_SWARM(1), BEETLE(1), BEE(1),
		/** empty spaces per tile count **/
		EMPTY(1), EMPTY_TWO(2), EMPTY_THREE(3), EMPTY_FOUR(4), EMPTY_FIVE(5), EMPTY_SIX(6),
		/** Reward tiles **/
		REWARD_FALL(1), REWARD_RISE(1);

		/** the number of tiles that this tile replaces **/
		private final int tileWidth;

		/**
		 * Width is the number of block indices this entry expands to.
		 */
		BlockTile (int width) {
			this.tileWidth = width;
		}

		public final int getTileWidth() {
			return tileWidth;
		}
	}

	/** tile pool object, contains all spawned tiles **/
	private final TilePool tilePool;
	/** projectile pool object, holds the projectiles fired by the player **/
	private final ProjectilePool projectilePool;
	/** list of blocks that can spawn onscreen during the level **/
	private final List levelBlocks;
	/** Map of block tiles to the obstacle types they can spawn **/
	private final Map blockObstacles;

	/**
	 * Seconds of accumulated coin time before the coin path draws a new acceleration.
	 */
	private final static float ACCELERATION_PERIOD = 2.5f;
	/**
	 * Static, so this timer and the acceleration below are shared by every Spawner and survive
	 * reset, which only redraws the acceleration.
	 */
	private static float currentAccelerationTime;
	private static float currentAcceleration;

	private final PlayerCharacter player;
	private boolean spawnCrate;
	private boolean spawnRewards;
	/**
	 * Number of tiles spawned so far, compared against the player's distance in tile widths.
	 */
	private int tiles;
	/**
	 * Null until reset sets ZERO, so the first level seen by update always counts as a change.
	 */
	private Level currentLevel;
	private Block currentBlock;
	/**
	 * Position inside currentBlock of the next tile to spawn; once it passes the block's last
	 * index a new block is drawn.
	 */
	private int currentBlockIndex;
	/**
	 * Last vertical step of the coin path, reused by calculateFixedRewardHeight; zero means there
	 * is no path to follow.
	 */
	private static float prevDeltaY;
	/**
	 * Height of the last coin; zero or less makes the next coin start at a random height.
	 */
	private static float prevRewardHeight;
	public static Obstacle avoidedObstacle;
	public static float adjustedRewardHeight;

	/**
	 * Leaves levelBlocks empty and currentLevel null; reset puts EMPTY into the block list and
	 * sets the level.
	 */
	public Spawner (PlayerCharacter player) {
		tilePool = new TilePool(player);
		projectilePool = new ProjectilePool(player);
		this.player = player;
		tiles = 0;

		levelBlocks = new ArrayList(32);
		blockObstacles = new HashMap();

		currentBlock = Block.EMPTY;
		currentBlockIndex = 0;

		currentAcceleration = getRandomAcceleration();
	}

	/**
	 * Clears the level state and both pools, but blockObstacles keeps every mapping added so far,
	 * since no shown code removes them.
	 */
	public void reset () {
		tiles = 0;
		prevDeltaY = 0;
		prevRewardHeight = 0;
		currentAcceleration = getRandomAcceleration();
		levelBlocks.clear();
		// Gives the random draw at least one block to pick before any level case fills the list.
		levelBlocks.add(Block.EMPTY);
		tilePool.reset();
		projectilePool.reset();
		currentLevel = Level.ZERO;
		currentBlock = Block.EMPTY;
		currentBlockIndex = 0;
		currentAcceleration = getRandomAcceleration();
		Reward.staticReset();
	}

	/**
	 * Static, so assets are loaded once for all Spawners before any tiles or projectiles are
	 * built.
	 */
	public static void load (AssetManager assetManager, SoundManager soundManager, IActivityRequestHandler activityRequestHandler) {
		Tile.load(assetManager);
		Reward.load(assetManager, soundManager, activityRequestHandler);
		Obstacle.load(assetManager, soundManager);
		Projectile.load(assetManager, soundManager);
	}

	@Override
	public void update (float deltaTime) {
		if (MathUtils.random() < 0.2F) {
			spawnCrate = true;
		} else {
			spawnCrate = false;
		}
		// Spawn new tile
		if (MathUtils.floor(player.getDistance() / Tile.TILE_WIDTH) >= tiles) {
			// update tiles;
			tiles++;
			// Read once per spawned tile, so a level change takes effect on the next tile
			// boundary.
			Level level = player.getLevel();

			// At most one tile is spawned per update, so if the player crosses several tile widths
			// in one frame the count catches up over later frames.
			if (level != currentLevel) {
				// start a long empty block when advancing past the infant level

				if (level != Level.INFANT) {
					// Entering any level other than INFANT starts a 24-tile empty run, dropping
					// the rest of the current block.
					currentBlock = Block.EMPTY_LONG;
					currentBlockIndex = 0;
				}
				// These lists are rebuilt on every level change and are only used to add or remove
				// blocks below.
				final List levelOneBlocks = new ArrayList() {
					{
						add(Block.A);
						add(Block.B);
						add(Block.C);
						add(Block.D);
						add(Block.E);
					}
				};

				final List levelFourBlocks = new ArrayList() {
					{
						add(Block.AA);
						add(Block.BB);
						add(Block.CC);
						add(Block.DD);
						add(Block.EE);
					}
				};

				final List infantBlocks = new ArrayList() {
					{
						add(Block.INFANT_A);
						add(Block.INFANT_B);
						add(Block.INFANT_C);
					}
				};

				// Only the case for the new level runs, and the cases build on one another: blocks
				// and mappings from earlier levels stay unless a later case clears or removes
				// them, so level FOUR keeps F through K but drops A through E.
				switch (level) {
				case FOUR:
					// Enum constants compare by identity, so removeAll takes out exactly the five
					// level-one blocks.
					levelBlocks.removeAll(levelOneBlocks);
					levelBlocks.addAll(levelFourBlocks);
					break;
				case THREE:
					levelBlocks.add(Block.H);
					levelBlocks.add(Block.I);
					List beetleObstacles = new LinkedList();
					beetleObstacles.add(ObstacleType.BEETLE);
					blockObstacles.put(BlockTile.BEETLE, beetleObstacles);
					levelBlocks.add(Block.J);
					levelBlocks.add(Block.K);
					break;
				case ONE:
					// Clearing drops the infant blocks, so level ONE draws only from A through E.
					levelBlocks.clear();
					levelBlocks.addAll(levelOneBlocks);
					List medLowSwarm = new LinkedList();
					medLowSwarm.add(ObstacleType.SWARM_MED_LOW);
					blockObstacles.put(BlockTile.MED_LOW_SWARM, medLowSwarm);
					List medHighSwarm = new LinkedList();
					medHighSwarm.add(ObstacleType.SWARM_MED_HIGH);
					blockObstacles.put(BlockTile.MED_HIGH_SWARM, medHighSwarm);
					List highMosq = new LinkedList();
					highMosq.add(ObstacleType.MOSQUITO_HIGH);
					blockObstacles.put(BlockTile.HIGH_MOSQ, highMosq);
					break;
				case TWO:
					List bee = new LinkedList();
					bee.add(ObstacleType.BEE);
					blockObstacles.put(BlockTile.BEE, bee);
					levelBlocks.add(Block.F);
					levelBlocks.add(Block.G);
					break;
				case INFANT:
					// Removes the EMPTY entry added by reset, so from here on only infant blocks
					// are drawn.
					levelBlocks.clear();
					List shortHouses = new LinkedList();
					shortHouses.add(ObstacleType.SHORT_RANCH);
					shortHouses.add(ObstacleType.SHORT_SHACK);
					shortHouses.add(ObstacleType.SHORT_HOUSE);
					blockObstacles.put(BlockTile.SHORT_HOUSE, shortHouses);

					List tallHouses = new LinkedList();
					tallHouses.add(ObstacleType.TALL_BARN);
					tallHouses.add(ObstacleType.TALL_KYLES);
					tallHouses.add(ObstacleType.TALL_SILO_1);
					tallHouses.add(ObstacleType.TALL_SILO_2);
					tallHouses.add(ObstacleType.TALL_SILO_3);
					tallHouses.add(ObstacleType.TALL_WINDMILL);
					blockObstacles.put(BlockTile.TALL_HOUSE, tallHouses);

					List swarms = new LinkedList();
					swarms.add(ObstacleType.SWARM_HIGH);
					blockObstacles.put(BlockTile.HIGH_SWARM, swarms);
					List medLowMosq = new LinkedList();
					medLowMosq.add(ObstacleType.MOSQUITO_MED_LOW);
					blockObstacles.put(BlockTile.MED_LOW_MOSQ, medLowMosq);
					List medHighMosq = new LinkedList();
					medHighMosq.add(ObstacleType.MOSQUITO_MED_HIGH);
					blockObstacles.put(BlockTile.MED_HIGH_MOSQ, medHighMosq);
					levelBlocks.addAll(infantBlocks);
					break;
				default:
					break;
				}
				currentLevel = level;
			}

			// Also true right after a level change to EMPTY_LONG is false, since the index was
			// reset to 0.
			if (currentBlockIndex > currentBlock.getLength() - 1) {

				// MathUtils.random(int) includes its bound, so size()-1 gives every index of the
				// list with equal chance.
				currentBlock = (Block)levelBlocks.get(MathUtils.random(levelBlocks.size() - 1));
				currentBlockIndex = 0;
				// Each new block has a 25% chance of carrying a coin on every one of its tiles.
				if (MathUtils.random() < 0.25F) {
					spawnRewards = true;
				} else {
					spawnRewards = false;
					// Zeroing the coin path here makes the next coin run start at a random height
					// instead of continuing the old one.
					prevDeltaY = 0;
					prevRewardHeight = 0;
				}
			}
			// get current part of block
			BlockTile blockType = currentBlock.getTile(currentBlockIndex);
			// Elevation only alternates between the two grass types by tile parity, so even counts
			// give GRASS_1.
			if (GameActivity.TUTORIAL_COMPLETED) {
				// Determine elevation
				ElevationType elevation = tiles % 2 == 0 ? ElevationType.GRASS_1 : ElevationType.GRASS_2;
				// Determine obstacle
				ObstacleType obstacle = ObstacleType.NONE;
				// A tile with no mapping, such as EMPTY or a reward tile, spawns no obstacle;
				// otherwise one type is drawn at random from its list.
				if (blockObstacles.containsKey(blockType)) {
					obstacle = (ObstacleType)((List)blockObstacles.get(blockType)).get(MathUtils.random(((List)blockObstacles.get(blockType))
							.size() - 1));

				}

				// Determine rewards
				RewardType rewardType = RewardType.NONE;
				if (spawnRewards) {
					rewardType = RewardType.COIN;
				}

				// All four movement patterns are created fresh for each tile, and only the chosen
				// one is passed on.
				Stationary stationary = new Stationary();
				BounceMovement bounceMovement = new BounceMovement();
				DelayedShootMovement delayedShootMovement = new DelayedShootMovement();
				Hover hover = new Hover();
				MovementPattern movementPattern;
				switch (obstacle) {
				case BEETLE:
					movementPattern = delayedShootMovement;
					break;
				case BEE:
					movementPattern = bounceMovement;
					break;
				default:
					movementPattern = stationary;
				}

				// Runs after the switch, so mosquitoes and swarms always hover whatever the switch
				// chose.
				if (obstacle.isMosquito() || obstacle.isSwarm()) {
					movementPattern = hover;
				}

				Weak weak = new Weak();
				Invulnerable invulnerable = new Invulnerable();
				SwarmVulnerability swarmVulnerability = new SwarmVulnerability();
				BeetleArmor beetleArmor = new BeetleArmor();
				Vulnerability vulnerabilityPattern;
				// The checks run in order and later ones win: swarm first, then houses become
				// invulnerable, then the beetle gets armour, and everything else is weak.
				if (obstacle.isSwarm()) {
					vulnerabilityPattern = swarmVulnerability;
				} else {
					vulnerabilityPattern = weak;
				}
				if (obstacle.isHouse()) {
					vulnerabilityPattern = invulnerable;
				}

				if (obstacle == ObstacleType.BEETLE) {
					vulnerabilityPattern = beetleArmor;
				}

				// Coins ignore this default and take the next point on the drifting coin path.
				float rewardHeight = Reward.getRewardHeight(rewardType);
				if (rewardType == RewardType.COIN) {
                    // Called only on frames that spawn a coin tile, so the acceleration timer
                    // grows by one frame's delta per coin, not by real elapsed time.
                    rewardHeight = calculateCoinHeight(deltaTime);
				}

				tilePool.add(elevation, obstacle, movementPattern, vulnerabilityPattern, rewardType, rewardHeight);
			} else {
				// Before the tutorial is completed, only bare ground is laid, with no obstacle or
				// reward.
				tilePool.add((tiles % 2 == 0 ? ElevationType.GRASS_1 : ElevationType.GRASS_2), ObstacleType.NONE, RewardType.NONE, 0);
			}

			// Advanced only when a tile was spawned, keeping the block index in step with the tile
			// count.
			currentBlockIndex++;
			spawnCrate = false;
		}

		ProjectileType projType = ProjectileType.NONE;

		// If the player should shoot, fire the next projectile
		if (player.shouldShoot()) {
			// The flag is cleared first, so each shoot request fires only once.
			player.setShooting(false);
			projType = player.getNextProjectileType();
			Projectile projectile = projectilePool.get(projType);
			player.fireProjectile(projectile);
			// The shotgun adds an upward and a downward shot alongside the main projectile.
			if (player.hasShotgun()) {
				projectile = projectilePool.get(ProjectileType.SHOTGUN_UP);
				player.fireProjectile(projectile);
				projectile = projectilePool.get(ProjectileType.SHOTGUN_DOWN);
				player.fireProjectile(projectile);
			}
		}
		// If the player has a bomb, drop it
		if (player.hasBomb()) {
			// A bomb is fired on every update in which the player reports having one.
			Projectile projectile = projectilePool.get(ProjectileType.BOMB);
			player.fireProjectile(projectile);
		}

		// Once the player is dead, only the ground height is updated; rewards and tiles stop
		// updating.
		if (player.isDead()) {
			tilePool.updateGrountHeight();
		} else {
			Reward.staticUpdate(deltaTime);
			tilePool.update(deltaTime);
		}

	}

	/** Generates a random acceleration value, negative or positive, for the coin path **/
	private static float getRandomAcceleration () {
		// Integer bounds are inclusive, so the result is a whole number in -100..-50 or 50..100,
		// with either sign equally likely.
		if (MathUtils.randomBoolean()) {
			return MathUtils.random(-100, - 50);
		} else {
			return MathUtils.random(50, 100);
		}
	}

	/** Calculates the height of the next coin, drifting with a random acceleration **/
	public static float calculateCoinHeight(float deltaTime) {

        // update the current acceleration time
        currentAccelerationTime += deltaTime;

        // reset the acceleration
        if (currentAccelerationTime >= ACCELERATION_PERIOD) {
            // Restarting the timer also resets deltaY to start near zero, since deltaY is
            // acceleration times time.
            currentAccelerationTime = 0;
            currentAcceleration = getRandomAcceleration();
        }

        float newY;

        //adjust the position of Y
        float maxHeight = Game.getMaxHeight() - Reward.SHIFT_HEIGHT;
        // Coins are kept between the top of the ground and the game's maximum height, each inset
        // by SHIFT_HEIGHT.
        float groundHeight = Tile.ELEVATION_HEIGHT + Reward.SHIFT_HEIGHT;

        newY = maxHeight;

        // A positive previous height means a coin path is in progress and this coin continues it.
        if (prevRewardHeight > 0) {
            // With acceleration 80, a timer of 0.5 gives a step of 40; at 1.0 the step would be
            // 80, which is capped to 50 times the texture Y scale.
            float deltaY = currentAcceleration * currentAccelerationTime;
            if (deltaY > 50 * DEVICE_HELPER.getTextureYScaleFactor()) {
                // cap it
                deltaY = 50 * DEVICE_HELPER.getTextureYScaleFactor();
            }
            if (deltaY < -50 * DEVICE_HELPER.getTextureYScaleFactor()) {
                deltaY = -50 * DEVICE_HELPER.getTextureYScaleFactor();
            }

            newY = prevRewardHeight + deltaY;
            prevDeltaY = deltaY;
            // Hitting either bound clamps the coin and flips the acceleration, so the path bounces
            // back off the top and the ground.
            if (newY > maxHeight) {
                newY = maxHeight;
                currentAcceleration = -currentAcceleration;
            }
            if (newY < groundHeight) {
                newY = groundHeight;
                currentAcceleration = -currentAcceleration;
            }
            prevRewardHeight = newY;
        } else {
            // Starts a new path at a random height within the allowed band.
            newY = MathUtils.random(groundHeight, maxHeight);
            prevRewardHeight = newY;
        }

        return newY;
	}

    /** Calculates a reward height that follows on from the previous coin movement **/
    public static float calculateFixedRewardHeight(float adjustedY) {
        // Needs a step from the coin path; after a block without rewards prevDeltaY is zero and a
        // random height is used instead.
        if (prevDeltaY != 0) {
            // With prevDeltaY 20 and adjustedY 300 the result is 250 and prevDeltaY becomes -30;
            // the next call with 300 gives 375, so each call swings the other way and 1.5 times
            // further.
            adjustedY = adjustedY - prevDeltaY * 2.5f;
            prevDeltaY = -prevDeltaY * 1.5f;
        } else {
            adjustedY = MathUtils.random(Tile.ELEVATION_HEIGHT + Reward.SHIFT_HEIGHT, Game.getMaxHeight() - Reward.SHIFT_HEIGHT);
        }
        // Stored so the next coin from calculateCoinHeight continues from this height.
        prevRewardHeight = adjustedY;
        return adjustedY;
    }

	@Override
	public void draw (SpriteBatch spriteBatch) {
		// Only the tile pool is drawn here.
		tilePool.draw(spriteBatch);
	}
}
