/*
 * Exercises three game data structures through their public calls alone. A moving mean over a
 * fixed window is checked against hand-worked averages. An eviction cache is driven by lambda
 * policies and listeners to show which keys leave and in what order. A component pool hands out
 * free parts, updates only enabled ones, and frees them again on disable or reset.
 */
package com.prirevik.flyer.structures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.prirevik.flyer.structures.cache.Cache;
import com.prirevik.flyer.structures.cache.DuplicateKey;
import com.prirevik.flyer.structures.pool.ComponentPool;
import com.prirevik.flyer.structures.pool.PooledComponent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The moving mean that smooths frame times, the sound cache's eviction, and pool reuse. */
public class StructuresTest {

	@Test
	public void meanCoversOnlyTheLastWindow() {
		// Window of three values: the mean is reported only once three values have arrived.
		SmartMean mean = new SmartMean(3);
		mean.addValue(1);
		mean.addValue(2);
		assertFalse(mean.hasEnoughData());
		mean.addValue(3);
		assertTrue(mean.hasEnoughData());
		// (1 + 2 + 3) / 3 = 2.
		assertEquals(2f, mean.getMean(), 1e-6);
		mean.addValue(10);
		// The oldest value drops out: the window now holds 2, 3 and 10, so 15 / 3 = 5.
		assertEquals(5f, mean.getMean(), 1e-6);
	}

	@Test
	public void evictsLeastRecentlyTouchedWhilePolicySaysSo() throws Exception {
		List<Object> evicted = new ArrayList<>();
		// Single-element arrays let the lambdas read a limit and a cache that are assigned only
		// after the lambdas are created.
		int[] limit = { 2 };
		Cache[] cache = new Cache[1];
		// Like the sound cache: evict while more than `limit` entries stay, checking again from
		// the listener.
		cache[0] = new Cache((pause, users, inactive) -> cache[0].size() >= limit[0] ? 1 : 0, false, key -> {
			// The listener re-runs the check, so eviction repeats until the policy returns 0.
			evicted.add(key);
			cache[0].checkAndDoEviction();
		}, 1, 4);
		cache[0].add("a", "A");
		cache[0].add("b", "B");
		cache[0].add("c", "C");
		// Touching "a" makes it the most recent entry, which leaves "b" and "c" as the oldest;
		// touching an absent key must not throw.
		cache[0].touch("a", 0);
		cache[0].touch("unknown", 0);
		// Three entries against a limit of 2: the test expects "b" and then "c" to go, stopping
		// once only "a" is left.
		cache[0].checkAndDoEviction();
		assertEquals(List.of("b", "c"), evicted);
		assertEquals("A", cache[0].get("a"));
		try {
			// A second add under an existing key must throw DuplicateKey and leave the stored
			// value untouched.
			cache[0].add("a", "again");
			throw new AssertionError("duplicate key accepted");
		} catch (DuplicateKey expected) {
			assertEquals("A", cache[0].get("a"));
		}
	}

	@Test
	public void automaticCacheChecksOnAdd() throws Exception {
		List<Object> evicted = new ArrayList<>();
		// With the automatic flag set, add runs the check itself: a policy result of 1 leaves the
		// single entry, while 2 evicts it.
		Cache cache = new Cache((pause, users, inactive) -> 1, true, evicted::add, 2, 4);
		cache.add("a", "A");
		assertEquals(0, evicted.size());
		cache = new Cache((pause, users, inactive) -> 2, true, evicted::add, 2, 4);
		cache.add("a", "A");
		assertEquals(List.of("a"), evicted);
	}

	/**
	 * A minimal pooled part that counts its updates; use() clears the inherited disabled flag to
	 * mark it as taken.
	 */
	static class Part extends PooledComponent {
		int updates;

		void use() {
			disabled = false;
		}

		@Override
		public void update(float delta) {
			updates++;
		}

		@Override
		public void draw(SpriteBatch batch) {
		}
	}

	@Test
	public void poolHandsOutFreePartsAndUpdatesOnlyUsedOnes() {
		List<Part> parts = new ArrayList<>(List.of(new Part(), new Part()));
		ComponentPool pool = new ComponentPool(parts) {
		};
		// get returns free parts in list order.
		Part first = (Part) pool.get();
		assertSame(parts.get(0), first);
		first.use();
		Part second = (Part) pool.get();
		assertSame(parts.get(1), second);
		second.use();
		// Both parts are taken, so the pool has nothing to give.
		assertNull(pool.get());
		// The first update reaches both parts, but the second reaches only the first because the
		// second part was disabled in between: 2 updates against 1.
		pool.update(0.1f);
		second.disable();
		pool.update(0.1f);
		assertEquals(2, first.updates);
		assertEquals(1, second.updates);
		// A disabled part counts as free again.
		assertSame(second, pool.get());
		// reset disables every part, so the first part in the list is handed out first once more.
		pool.reset();
		assertFalse(first.enabled());
		assertSame(first, pool.get());
	}
}
