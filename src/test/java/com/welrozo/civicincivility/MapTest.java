/*
 * Drives the character picker and the campaign map with real taps and checks the drawn frames:
 * each stop name is rendered with textPaint2 and compared pixel by pixel, the bus marker and the
 * visited colour are sampled at fixed points, and the plane is found by scanning for pure white.
 * STOPS and BUS are indexed by level minus one.
 */
package com.welrozo.civicincivility;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The character picker and the campaign map (runStartScreen). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class MapTest {
	/**
	 * Must match the drawn text exactly, spelling included, since showsText renders each string
	 * and compares pixels.
	 */
	static final String[] STOPS = {"First Stop: Orlando, Florida", "Next Stop: Columbus, Ohio", "Next Stop: Roanoke, Virginia",
			"Next Stop: Las Vegas, Nevada", "Next Stop: St. Louis, Missouri", "Next Stop: Philadelphia, Pennslyvania",
			"Final Stop: Washington, D.C."};
	/**
	 * Top-left of the bus marker for each level; the check samples 5 pixels right and down from
	 * it.
	 */
	static final int[][] BUS = {{578, 320}, {539, 158}, {569, 192}, {164, 190}, {447, 187}, {604, 140}, {591, 167}};
	GameHost host;
	Game game;

	@After
	public void stop() {
		if (host != null) host.destroySurface();
	}

	/** Starts the game and presses Play on its menu. */
	void picker() {
		host = GameHost.start();
		game = host.game;
		host.menu();
		// The Play button on the menu.
		host.tap(400, 320);
		assertTrue(host.waitFor(() -> game.screenMode == 4, 10000));
		host.frames(3);
	}

	/**
	 * Panels are tapped at y 250; waiting on characterChoice confirms the tap landed.
	 */
	void pick(int x, int choice) {
		host.tap(x, 250);
		assertTrue(host.waitFor(() -> game.characterChoice == choice, 10000));
		host.frames(3);
	}

	/** The white plane on the map: centre x, centre y, width, height. */
	int[] plane() {
		// Reads rows 45 to 399 of the 800-wide frame; index i maps back to x = i % 800 and y = i /
		// 800 + 45, so white pixels spanning x 600 to 606 and y 340 to 346 give centre 603, 343,
		// size 6 by 6.
		Bitmap f = host.holder.lastFrame();
		int[] px = new int[800 * 355];
		f.getPixels(px, 0, 800, 0, 45, 800, 355);
		int l = 800, t = 480, r = -1, b = -1;
		for (int i = 0; i < px.length; i++) {
			if (px[i] != Color.WHITE) continue;
			l = Math.min(l, i % 800);
			r = Math.max(r, i % 800);
			t = Math.min(t, i / 800 + 45);
			b = Math.max(b, i / 800 + 45);
		}
		return new int[] {(l + r) / 2, (t + b) / 2, r - l, b - t};
	}

	/**
	 * Only the centre counts, within 3 pixels on each axis.
	 */
	static boolean near(int[] p, int x, int y) {
		return Math.abs(p[0] - x) <= 3 && Math.abs(p[1] - y) <= 3;
	}

	@Test
	public void pickedFighterFliesToTheFirstStopAndTheCentreButtonStartsTheLevel() {
		picker();
		pick(190, 1);
		assertTrue(host.showsText(STOPS[0], game.textPaint2, Color.WHITE, Paint.Align.CENTER, 400, 32));
		// An array so the lambda can set it; the OR keeps it true once a wider-than-tall plane was
		// seen near 616, 191.
		boolean[] turned = {false};
		assertTrue(host.waitFor(() -> {
			int[] p = plane();
			turned[0] |= near(p, 616, 191) && p[2] > p[3];
			return near(p, 603, 343);
		}, 20000));
		assertTrue("the plane turns on the spot before it flies", turned[0]);
		// The centre button below the map.
		host.tap(400, 437);
		assertTrue(host.waitFor(() -> game.screenMode == 2, 10000));
		assertEquals(1, game.fadeDirection);
	}

	@Test
	public void eachPanelPicksItsFighterAndTheMenuButtonGoesByScore() {
		picker();
		// x 400 lies between the two panels, so no fighter is chosen.
		host.tap(400, 250);
		host.frames(5);
		assertEquals("between the panels", 0, game.characterChoice);
		pick(600, 2);
		// The corner button leads to the menu at the starting score, and to screenMode 3 once
		// score is 5000.
		host.tap(50, 455);
		assertTrue(host.waitFor(() -> game.screenMode == 1, 10000));
		host.menu();
		host.tap(400, 320);
		assertTrue(host.waitFor(() -> game.screenMode == 4, 10000));
		host.frames(3);
		pick(190, 1);
		game.score = 5000;
		host.tap(50, 455);
		assertTrue(host.waitFor(() -> game.screenMode == 3, 10000));
	}

	@Test
	public void theMapNamesEachStopAndMarksTheVisitedOnes() {
		picker();
		pick(190, 1);
		for (int level = 1; level <= 7; level++) {
			// Changed on the running game; three frames let the loop redraw the map for the new
			// level.
			game.level = level;
			host.frames(3);
			Bitmap f = host.holder.lastFrame();
			assertTrue(STOPS[level - 1], host.showsText(STOPS[level - 1], game.textPaint2, Color.WHITE, Paint.Align.CENTER, 400, 32));
			assertEquals("bus at level " + level, Color.YELLOW, f.getPixel(BUS[level - 1][0] + 5, BUS[level - 1][1] + 5));
			// From level 2 on, the first stop's point shows the visited colour.
			if (level > 1) assertEquals("first stop visited", Color.rgb(40, 90, 200), f.getPixel(583, 325));
		}
	}
}
