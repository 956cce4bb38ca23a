package com.welrozo.civicincivility;

import static org.junit.Assert.*;

import android.media.MediaPlayer;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The five bonus buttons start the fighter's specials by level and bonus. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class PowerUpTest {
	static final int[] BUTTON_X = {743, 671, 597, 526, 452};
	static final int[] COST = {48, 119, 192, 265, 340};
	GameHost host;

	@After
	public void stop() {
		if (host != null) host.destroySurface();
	}

	@Test
	public void bonusButtonStartsTheSpecialItsVoiceThenItsShot() {
		host = GameHost.startLevel(2, 1000);
		Game g = host.game;
		assertTrue(host.waitFor(() -> g.state == 1, 20000));
		Actor player = g.actors.get(0);
		player.stun = 1e9f; // the computer can't interrupt
		player.lastHit = Long.MAX_VALUE / 2; // no taunt either

		g.bonus = 47;
		host.tap(671 + 24, 438);
		host.sleep(300);
		assertEquals(0, player.state);
		assertEquals(47, g.bonus);

		g.bonus = 48;
		host.tap(671 + 24, 438);
		assertTrue(host.waitFor(() -> player.state == 10 && player.sound != null && player.sound.isPlaying(), 5000));
		MediaPlayer voice = player.sound;
		long talking = System.currentTimeMillis();
		assertEquals(0, g.bonus);
		assertEquals(1, player.soundStarted);
		assertTrue(host.waitFor(() -> shot(g, 2), 10000));
		assertEquals(0, player.soundStarted);
		assertNull(player.sound);
		assertTrue(player.lastHit >= talking);
		assertEquals(ShadowMediaPlayer.State.END, org.robolectric.Shadows.shadowOf(voice).getState());
	}

	static boolean shot(Game g, int type) {
		try {
			return g.projectiles.stream().anyMatch(p -> p != null && p.type == type && p.team == 1);
		} catch (RuntimeException e) { // the loop changed the list meanwhile
			return false;
		}
	}

	/** Loop stopped at the menu, fighters placed as a match places them. */
	Game stoppedWithFighters(int choice) {
		host = GameHost.start();
		Game g = host.game;
		assertTrue(host.waitFor(() -> g.screenMode == 1 && g.menuBack != null && host.holder.posts > 3, 20000));
		host.destroySurface();
		g.characterChoice = choice;
		g.initSprites(0);
		return g;
	}

	int press(Game g, int buttonX, int bonus) {
		Actor player = g.actors.get(0);
		player.state = 0;
		player.action = 0;
		g.bonus = bonus;
		g.touchX = buttonX + 24;
		g.touchY = 438;
		g.frameFlag = 1;
		g.handleTouch();
		assertEquals(bonus, g.bonus); // the button only queues; the special charges
		return player.action;
	}

	@Test
	public void eachButtonGivesItsTierByLevelOnlyWithEnoughBonus() {
		Game g = stoppedWithFighters(1);
		for (int choice = 1; choice <= 2; choice++) {
			g.characterChoice = choice;
			g.initSprites(0);
			int kind = g.actors.get(0).kind;
			for (int level = 1; level <= 6; level++) {
				g.level = level;
				int top = Math.min(5, Math.max(2, level)); // tier of the rightmost button
				for (int b = 0; b < 5; b++) {
					int tier = top - b;
					String at = "kind " + kind + " level " + level + " button " + BUTTON_X[b];
					g.state = 1;
					if (tier < 1) {
						assertEquals(at, 0, press(g, BUTTON_X[b], 340));
						continue;
					}
					int special = tier == 5 ? 14 : (kind == 1 ? 9 : 14) + tier;
					assertEquals(at, special, press(g, BUTTON_X[b], COST[tier - 1]));
					assertEquals(at, 0, press(g, BUTTON_X[b], COST[tier - 1] - 1));
					g.state = 2; // countdown: buttons are off
					assertEquals(at, 0, press(g, BUTTON_X[b], 340));
				}
			}
		}
	}

	@Test
	public void specialsChargeOnlyThePlayerAndSpawnTheirEffects() {
		Game g = stoppedWithFighters(1);
		Actor player = g.actors.get(0), enemy = g.actors.get(1);
		AtomicInteger players = new AtomicInteger();
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.incrementAndGet());
		g.muted = 1; // no voice to wait for: phase two follows at once
		// state, cost, projectile type
		int[][] specials = {{10, 48, 2}, {15, 48, 3}, {11, 119, 4}, {12, 192, 5}, {17, 192, 6}, {13, 265, 7}, {18, 265, 8}, {14, 339, 9}};
		for (int[] s : specials) {
			g.projectiles.clear();
			player.state = s[0];
			player.counter = 0;
			player.attacked = 1; // the wind-up frames are done
			g.bonus = 340;
			g.applyUnitAction(player);
			assertEquals("state " + s[0], 340 - s[1], g.bonus);
			g.applyUnitAction(player);
			assertFalse("state " + s[0], g.projectiles.isEmpty());
			for (Projectile p : g.projectiles) {
				assertEquals("state " + s[0], s[2], p.type);
				assertEquals(1, p.team);
			}
		}
		assertEquals(0, players.get()); // muted: no voice, no effect music

		// the computer's specials cost the player nothing
		g.projectiles.clear();
		enemy.state = 12;
		g.bonus = 100;
		g.applyUnitAction(enemy);
		g.applyUnitAction(enemy);
		assertEquals(100, g.bonus);
		assertEquals(0, g.projectiles.get(0).team);

		// "you're fired" needs the enemy close: out of range it ends free with a message
		player.state = 16;
		player.counter = 0;
		player.nearEnemy = 0;
		g.bonus = 119;
		g.applyUnitAction(player);
		assertEquals("TOO FAR AWAY TO USE", g.message);
		assertEquals(0, player.state);
		assertEquals(119, g.bonus);
		// in range it costs 119 and hits the enemy after the wind-up
		player.state = 16;
		player.nearEnemy = 1;
		player.attacked = 0;
		g.level = 4;
		g.health[1] = 100;
		g.score = 0;
		enemy.state = 0;
		enemy.counter = 0;
		enemy.stun = 0;
		g.applyUnitAction(player);
		assertEquals(0, g.bonus);
		player.attacked = 1;
		g.applyUnitAction(player);
		assertEquals(100 - 8 / 3, g.health[1], 0.001);
		assertEquals(1250, g.score);
		assertEquals(40, enemy.stun, 0.001);
		assertEquals(0, player.state);
	}
}
