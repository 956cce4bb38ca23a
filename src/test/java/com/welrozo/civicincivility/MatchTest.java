package com.welrozo.civicincivility;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A match: the rounds played from the menu, then the rules the match rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class MatchTest {
	GameHost host;
	Game game;

	@After
	public void stop() {
		if (host != null) host.destroySurface();
	}

	private void tapUntil(float x, float y, BooleanSupplier done) {
		assertTrue(host.waitFor(() -> { if (!done.getAsBoolean()) host.tap(x, y); return done.getAsBoolean(); }, 20000));
	}

	private void await(BooleanSupplier condition) {
		assertTrue(host.waitFor(condition, 20000));
	}

	@Test
	public void matchIsPlayedFromTheMenuToTheMap() {
		host = GameHost.start();
		Game g = game = host.game;
		await(() -> g.screenMode == 1 && host.holder.posts > 3);
		tapUntil(400, 320, () -> g.screenMode == 4); // banner skipped, then PLAY
		tapUntil(190, 250, () -> g.characterChoice == 1); // first fighter
		tapUntil(399, 437, () -> g.screenMode == 2); // START on the map
		await(() -> g.state == 4 && g.currentBitmap != null); // level 1 opens on the help picture
		tapUntil(400, 200, () -> g.state != 4);
		await(() -> g.state == 1);
		Actor p = g.actors.get(0), e = g.actors.get(1);
		assertEquals(370, p.y, 0);
		assertEquals(370, e.y, 0);
		assertEquals(1, p.scale); // facing each other
		assertEquals(-1, e.scale);
		assertEquals(1, p.kind);
		assertEquals(2, e.kind);
		host.tap(600, 300); // far ahead: a throw
		await(() -> g.health[1] < 100 && !g.particles.isEmpty());
		assertEquals(150, g.score);
		assertEquals(4, g.bonus);
		await(() -> e.x < 960); // the computer runs in
		host.hold(300, 300, 1000); // hold ahead: run
		assertTrue(p.x > 200);
		p.x = e.x - 60;
		await(() -> g.health[0] < 100); // the computer attacks at close range
		assertTrue(p.x >= g.cameraLeft && e.x <= g.cameraRight);
		int posts = host.holder.posts;
		await(() -> host.holder.posts > posts + 10); // still drawing
		await(() -> { if (g.state == 1) g.health[1] = 0; return g.buttonStates[0] == 2; });
		await(() -> "YOU WIN!".equals(g.message));
		await(() -> g.screenMode == 4);
		assertEquals(2, g.level);
	}

	/** Assets loaded and the loop thread stopped, so the rules can be called directly. */
	private Game stoppedGame(int level) {
		host = GameHost.start();
		Game g = game = host.game;
		await(() -> g.screenMode == 1 && host.holder.posts > 3);
		host.destroySurface();
		g.muted = 1;
		g.fadeDirection = 0;
		g.characterChoice = 1;
		g.difficulty = 1;
		duel(level, 300, 600);
		return g;
	}

	private void duel(int level, float px, float ex) {
		game.level = level;
		game.state = 1;
		game.initSprites(0);
		game.health[0] = game.health[1] = 100;
		game.score = game.bonus = 0;
		game.particles.clear();
		p().x = px;
		e().x = ex;
		p().scale = px < ex ? 1 : -1;
		e().scale = -p().scale;
		e().lastHit = p().lastHit = System.currentTimeMillis(); // no taunts
	}

	private Actor p() { return game.actors.get(0); }
	private Actor e() { return game.actors.get(1); }

	private void ticks(int n, BooleanSupplier until) {
		for (int i = 0; i < n && !until.getAsBoolean(); i++) { game.updateObjects(); game.updateEntities(); }
	}

	@Test
	public void roundsMakeTheMatchAndAnAdvanceFromLevel3IsSaved() {
		Game g = stoppedGame(2);
		Canvas c = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		g.health[1] = 0;
		g.updateRound(c);
		assertEquals(3, g.state);
		assertEquals(1, g.buttonStates[0]);
		assertEquals(1000, g.score);
		g.startTime -= 2001;
		g.updateRound(c);
		assertEquals(2, g.state); // next round counted down
		assertEquals("ROUND 2", g.message);
		g.state = 1;
		g.health[0] = g.health[1] = 0; // both down: the computer takes the round
		g.updateRound(c);
		assertEquals(1, g.buttonStates[1]);
		g.state = 1;
		g.health[0] = 100;
		g.health[1] = 0.00005f; // a residue just above zero ends the round and counts as down
		g.updateRound(c);
		g.startTime -= 2001;
		g.updateRound(c);
		assertEquals("YOU WIN!", g.message);
		assertEquals(5, g.state);
		assertEquals(4000, g.score);
		g.startTime -= 3001;
		g.updateRound(c);
		assertEquals(-1, g.fadeDirection);
		endMatch(g);
		assertEquals(4, g.screenMode); // the map, at the next level
		assertEquals(3, g.level);
		g.level = 0;
		assertTrue(g.loadSettings());
		assertEquals(3, g.level); // saved
		// an advance from level 1 is not saved; two lost rounds give GAME OVER and the table
		g.screenMode = 1;
		g.saveProgress();
		g.level = 1;
		g.buttonStates[0] = 2;
		endMatch(g);
		assertEquals(2, g.level);
		g.level = 0;
		assertTrue(g.loadSettings());
		assertEquals(0, g.level);
		g.level = 2;
		g.state = 1;
		g.buttonStates[0] = 0;
		g.buttonStates[1] = 1;
		g.health[0] = 0;
		g.updateRound(c);
		g.startTime -= 2001;
		g.updateRound(c);
		assertEquals("GAME OVER", g.message);
		endMatch(g);
		assertEquals(3, g.screenMode);
		assertEquals(2, g.level);
		// at level 7 the second win brings a third fighter down from above
		duel(7, 300, 600);
		g.buttonStates[0] = 1;
		g.buttonStates[1] = 0;
		g.difficulty = 1;
		g.health[1] = 0;
		g.updateRound(c);
		g.startTime -= 2001;
		g.updateRound(c);
		assertEquals("NEW CHALLENGER!", g.message);
		assertEquals(2, g.state);
		assertEquals(3, g.actors.size());
		Actor third = g.actors.get(2);
		assertEquals(3, third.kind);
		assertEquals(0, third.team);
		assertTrue(third.y < 0);
		ticks(400, () -> third.jumping == 0);
		assertEquals(370, third.y, 0);
	}

	private void endMatch(Game g) {
		g.bonusCount = 0;
		g.gamePhase = 4; // the round as it stands
		g.state = 5;
		g.fadeDirection = -1;
		g.fadeAlpha = 0.01f;
		g.background = Bitmap.createBitmap(1120, 560, Bitmap.Config.ARGB_8888);
		g.runGameLoop2();
	}

	@Test
	public void hitsLowerHealthStunPushBackAndScore() {
		Game g = stoppedGame(1);
		duel(1, 500, 560);
		p().action = 1; // combo at close range
		ticks(30, () -> g.health[1] < 100);
		assertEquals(97, g.health[1], 0);
		assertEquals(150, g.score);
		assertEquals(4, g.bonus);
		assertTrue(e().stun > 0 && e().frame < 0 && e().vx > 0 && e().jumping == 1);
		assertEquals(30, g.particles.size());
		ticks(15, () -> false);
		assertEquals(97, g.health[1], 0); // no second hit while stunned
		// from level 5 a combo hit costs 1, and the bonus grows less
		duel(5, 500, 560);
		p().action = 1;
		ticks(30, () -> g.health[1] < 100);
		assertEquals(99, g.health[1], 0);
		assertEquals(2, g.bonus);
		// a blocking target takes nothing and both are pushed apart
		duel(1, 500, 560);
		e().state = 4;
		p().action = 1;
		ticks(10, () -> e().vx != 0);
		assertEquals(100, g.health[1], 0);
		assertTrue(e().vx > 0 && p().vx < 0);
		// the computer's combo costs the player 3 and scores nothing
		duel(1, 500, 560);
		e().action = 1;
		ticks(30, () -> g.health[0] < 100);
		assertEquals(97, g.health[0], 0);
		assertEquals(0, g.score);
		// a dive costs 10; the bonus is capped by level
		duel(1, 500, 560);
		p().state = 8;
		p().jumping = 1;
		p().y = 300;
		g.bonus = 200;
		g.updateObjects();
		assertEquals(90, g.health[1], 0);
		assertEquals(122, g.bonus);
	}

	/** A duel at the level, the computer free to choose, every random roll giving roll (or its top). */
	private void setUp(int level, int difficulty, float ex, int roll) {
		duel(level, 300, ex);
		game.difficulty = difficulty;
		game.random = new Random() {
			@Override public int nextInt(int n) { return Math.min(roll, n - 1); }
		};
	}

	private int choice() {
		e().lastActionTime = 0;
		game.updateAi();
		return e().action;
	}

	@Test
	public void computerMovesByLevel() {
		Game g = stoppedGame(1);
		setUp(1, 1, 1000, 1);
		assertEquals(5, choice()); // far: run in
		g.updateObjects();
		assertTrue(e().state == 5 && e().vx < 0);
		setUp(1, 1, 700, 1);
		assertEquals(0, choice()); // no throw in round 1 of level 1
		setUp(1, 2, 700, 1);
		assertEquals(2, choice());
		setUp(1, 1, 350, 1);
		e().lastActionTime = System.currentTimeMillis() - 1900;
		g.updateAi();
		assertEquals(0, e().action); // 2 s between choices at level 1
		assertEquals(1, choice()); // close: combo
		setUp(2, 1, 700, 1);
		assertEquals(15, choice()); // from level 2 a special now and then
		setUp(2, 1, 700, 99);
		Projectile shot = new Projectile(g);
		shot.team = 1;
		shot.x = 600;
		g.projectiles.add(shot);
		assertEquals(7, choice()); // a shot coming: jump straight up
		assertEquals(-30, e().targetY, 0);
		setUp(5, 1, 350, 99);
		assertEquals(3, choice()); // level 5 close: uppercut
		setUp(5, 1, 400, 99);
		g.health[1] = 10;
		assertEquals(6, choice()); // low health: back off
		setUp(7, 1, 700, 99);
		assertEquals(2, choice());
		// the third fighter keeps behind the second, faces as it does and fires when the player is ahead
		setUp(7, 1, 800, 1);
		g.initSprites(1);
		Actor third = g.actors.get(2);
		third.y = 370;
		third.jumping = 0;
		third.vy = 0;
		third.lastActionTime = 0;
		third.lastHit = System.currentTimeMillis();
		g.updateAi();
		assertEquals(-1, third.scale);
		assertEquals(19, third.action);
		assertEquals(1, third.jumping);
	}

	@Test
	public void projectilesFlyHitAndAreBlocked() {
		Game g = stoppedGame(1);
		p().action = 2;
		ticks(20, () -> !g.projectiles.isEmpty());
		Projectile shot = g.projectiles.get(0);
		assertEquals(1, shot.type);
		assertEquals(1, shot.team);
		assertEquals(25, shot.velocityX, 0);
		float y0 = shot.y;
		g.updateEntities();
		assertTrue(shot.x > p().x && shot.y < y0); // flies ahead and up
		ticks(40, () -> g.health[1] < 100);
		assertEquals(98, g.health[1], 0);
		assertEquals(150, g.score);
		assertTrue(e().stun > 0);
		// a blocking target sends it back unharmed
		duel(1, 300, 600);
		p().action = 2;
		ticks(20, () -> !g.projectiles.isEmpty());
		shot = g.projectiles.get(0);
		for (int i = 0; i < 40 && shot.velocityX > 0; i++) { e().state = 4; g.updateEntities(); }
		assertEquals(-25, shot.velocityX, 0);
		assertEquals(100, g.health[1], 0);
		// the pause freezes shots; below the ground they are gone
		g.state = 4;
		float x = shot.x;
		g.updateEntities();
		assertEquals(x, shot.x, 0);
		g.state = 1;
		shot.y = 420;
		g.updateEntities();
		assertTrue(g.projectiles.isEmpty());
	}

	private int touch(int x, int y, boolean hold) {
		p().action = 0;
		game.dragState = hold ? 2 : 1;
		game.rightPressed = hold ? 1 : 0;
		game.touchX = x;
		game.touchY = y;
		game.updatePlayerInput();
		return p().action;
	}

	@Test
	public void tapsAndHoldsBecomeMoves() {
		Game g = stoppedGame(1);
		g.cameraLeft = 0;
		g.zoom = 1;
		assertEquals(3, touch(350, 350, false)); // close and low: uppercut
		assertEquals(1, touch(330, 250, false)); // close: combo
		assertEquals(2, touch(700, 250, false)); // far: throw
		assertEquals(7, touch(400, 150, false)); // high: jump to the point
		assertEquals(400, p().targetX, 0);
		assertEquals(150, p().targetY, 0);
		assertEquals(4, touch(200, 250, false)); // behind: block
		assertEquals(0, touch(330, 450, false)); // the HUD strip
		assertEquals(5, touch(500, 250, true)); // hold ahead: run
		assertEquals(6, touch(100, 250, true)); // hold behind: walk back
		p().state = 5;
		g.frameFlag = 1; // released
		touch(0, 0, false);
		assertEquals(0, p().state);
		g.frameFlag = 0;
		g.projectiles.add(new Projectile(g)); // one shot of its own in flight
		g.projectiles.get(0).team = 1;
		assertEquals(0, touch(700, 250, false));
		g.projectiles.clear();
		p().jumping = 1;
		p().y = 300;
		assertEquals(8, touch(330, 250, false)); // in the air: dive
		p().jumping = 0;
		p().y = 370;
		g.cameraLeft = 100; // zoomed out: screen 300,300 is world 520,260
		g.zoom = 1.4f;
		assertEquals(2, touch(300, 300, false));
		g.state = 2;
		assertEquals(0, touch(300, 300, false)); // only while playing
	}
}
