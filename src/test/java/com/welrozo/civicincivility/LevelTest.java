/*
 * Starts levels through GameHost.startLevel, which sets the campaign mode, fighter and level
 * before the surface exists, and follows what the level start shows: the sponsor picture fetched
 * from the server and its click report, the level 1 help picture, a level 2 start with no server,
 * and the level 7 cutscene. The After step also stops the server, so no test leaves one running
 * for the next.
 */
package com.welrozo.civicincivility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Level loading with its sponsor and help picture, and the level 7 cutscene. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class LevelTest {
	GameHost host;
	Game game;

	@After
	public void stop() throws Exception {
		if (host != null) host.destroySurface();
		GameHost.stopServer();
	}

	void startLevel(int level) {
		// Clips last 60 s, longer than any wait here, so no clip ends on its own during a test.
		host = GameHost.startLevel(level, 60000);
		game = host.game;
	}

	@Test
	public void sponsorShowsATapOpensItsPageThenLevelOneOpensOnTheHelpPicture() throws Exception {
		// Clears earlier runs' lines so the click count below covers this run only.
		GameHost.SERVER_LOG.delete();
		GameHost.startServer();
		startLevel(1);
		// Waits for the sponsor picture and for lastTouchedSprite 7, the number the click report
		// later carries.
		assertTrue(host.waitFor(() -> game.scratchBitmap != null && game.lastTouchedSprite == 7, 20000));
		// the picture fills the screen under the notice band
		assertTrue(host.waitFor(() -> host.pixel(20, 100) != Color.BLACK && host.pixel(20, 5) == Color.BLACK, 5000));
		host.tap(400, 10); // the notice band takes no click
		host.sleep(300);
		// getNextStartedActivity consumes the intent, so nothing here means the band tap started
		// nothing.
		assertNull(shadowOf(host.activity).getNextStartedActivity());
		host.tap(400, 200);
		// peek leaves the intent queued for the get that follows.
		assertTrue(host.waitFor(() -> shadowOf(host.activity).peekNextStartedActivity() != null, 10000));
		Intent page = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://game-server.example/civicprg/sponsor.html", page.getDataString());
		assertEquals(1, GameHost.serverLog().stream().filter(l -> l.startsWith("clicksponsor.php")).count());
		assertTrue(GameHost.serverLog().contains("clicksponsor.php 7"));

		assertTrue(host.waitFor(() -> game.state == 4 && game.currentBitmap != null, 20000));
		// Once the level has loaded, the sponsor picture is dropped and the help picture sits in
		// currentBitmap.
		assertNull(game.scratchBitmap);
		assertNotNull(game.background);
		assertFalse(host.played(R.raw.cutmusic));
		host.tap(400, 200);
		assertTrue(host.waitFor(() -> game.state == 1, 10000)); // countdown, then the fight
		assertNull(game.currentBitmap);
	}

	@Test
	public void aSponsorPictureAlreadyAtTheAskedSizeIsKept() throws Exception {
		GameHost.startServer();
		host = GameHost.launch();
		host.answer(true);
		// Asked for 400 by 215; the returned picture must keep width 400 and be usable, not
		// recycled.
		Bitmap picture = host.findGame().downloadBitmap("http://game-server.example/civicprg/sponsor.png", 400, 215);
		assertEquals(400, picture.getWidth());
		assertFalse(picture.isRecycled());
	}

	@Test
	public void withoutTheServerTheLoadingScreenStillEndsAndLaterLevelsShowNoHelp() {
		long start = System.currentTimeMillis();
		startLevel(2);
		assertTrue(host.waitFor(() -> game.state == 2 && game.actors.size() == 2, 20000));
		assertTrue(System.currentTimeMillis() - start >= 4000); // LOADING LEVEL stays 4 s
		// Stays -1 because no sponsor picture arrived without the server.
		assertEquals(-1, game.lastTouchedSprite);
		assertNull(game.currentBitmap);
		assertNotNull(game.background);
		assertTrue(host.waitFor(() -> game.state == 1, 10000));
	}

	@Test
	public void levelSevenPlaysTheCutsceneATapEndsItAndTheMatchFollows() {
		startLevel(7);
		// played checks that a player was made for the clip's resource address.
		assertTrue(host.waitFor(() -> host.played(R.raw.cutmusic), 20000));
		assertNull(game.backgroundMusic); // the match's music starts after the cutscene
		host.tap(400, 200);
		// the tap ends it well before its 17 s
		assertTrue(host.waitFor(() -> game.backgroundMusic != null && game.actors.size() == 2, 12000));
		assertTrue(host.waitFor(() -> game.state == 1, 10000));
		assertNull(game.currentBitmap);
	}
}
