package com.welrozo.civicincivility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Pausing a match, and leaving the game and coming back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class PauseTest {
	GameHost host;
	Game game;

	@After
	public void stop() {
		if (host != null) host.destroySurface();
	}

	/** Starts a level 2 match (no help picture) and waits for the fight, as a campaign saved in mode 2 does. */
	void startMatch() {
		host = GameHost.startLevel(2, 60000);
		game = host.game;
		assertTrue(host.waitFor(() -> game.state == 1, 20000));
	}

	/** Gives the player a voice clip, as a taunt does, and waits until it plays. */
	MediaPlayer talk(Actor actor) {
		actor.lastHit = System.currentTimeMillis(); // no taunt of its own for 4 s
		MediaPlayer voice = game.createMusicPlayer(R.raw.obamataunt1);
		actor.sound = voice;
		actor.soundStarted = 1;
		assertTrue(host.waitFor(() -> voice.isPlaying() && actor.sound == voice, 3000));
		return voice;
	}

	@Test
	public void pauseButtonStopsVoicesAndMusicATapResumesTheCentreButtonQuits() {
		startMatch();
		Actor player = game.actors.get(0);
		MediaPlayer voice = talk(player);
		MediaPlayer music = game.backgroundMusic;
		host.tap(45, 439);
		assertTrue(host.waitFor(() -> game.state == 4, 5000));
		assertNull(player.sound);
		assertEquals(0, player.soundStarted);
		assertEquals(State.END, shadowOf(voice).getState());
		assertEquals(State.PAUSED, shadowOf(music).getState());

		host.tap(400, 200);
		assertTrue(host.waitFor(() -> game.state == 1, 5000));
		assertTrue(music.isPlaying());

		host.tap(45, 439);
		assertTrue(host.waitFor(() -> game.state == 4, 5000));
		host.tap(400, 445);
		// faded out to the table
		assertTrue(host.waitFor(() -> game.screenMode == 3 && game.backgroundMusic == null, 10000));
		assertEquals(State.END, shadowOf(music).getState());
	}

	@Test
	public void pauseScreenTouchRules() {
		host = GameHost.start(60000);
		game = host.game;
		assertTrue(host.waitFor(() -> game.screenMode == 1 && game.menuBack != null, 20000));
		host.destroySurface(); // the rules are called directly, with the loop stopped
		game.initSprites(0);

		// a pending help picture pauses with the countdown (2) to come back to
		game.state = 2;
		game.errorCode = 1;
		game.currentBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		game.frameFlag = 0;
		game.handleTouch();
		assertEquals(4, game.state);
		assertEquals(0, game.errorCode);
		game.frameFlag = 1;
		// with the help picture up, the centre button resumes instead of quitting
		Bitmap help = game.currentBitmap;
		touch(400, 445);
		assertEquals(2, game.state);
		assertNull(game.currentBitmap);
		assertTrue(help.isRecycled());

		// outside the pause button nothing pauses; the button pauses the countdown and a tap resumes it
		touch(100, 200);
		assertEquals(2, game.state);
		touch(45, 439);
		assertEquals(4, game.state);
		touch(700, 100);
		assertEquals(2, game.state);

		// the centre button takes back a second round win, so quitting never advances the level
		game.state = 1;
		game.buttonStates[0] = 2;
		touch(45, 439);
		touch(400, 445);
		assertEquals(5, game.state);
		assertEquals(-1, game.fadeDirection);
		assertEquals(1, game.buttonStates[0]);
	}

	void touch(int x, int y) {
		game.touchX = x;
		game.touchY = y;
		game.handleTouch();
	}

	@Test
	public void leavingAMatchStopsTheLoopAndSavesComingBackShowsItPaused() throws Exception {
		startMatch();
		Actor player = game.actors.get(0);
		MediaPlayer voice = talk(player);
		MediaPlayer music = game.backgroundMusic;
		Thread loop = game.gameThread;
		Bitmap menu = game.menuBack;
		host.destroySurface();
		assertFalse(loop.isAlive());
		assertNull(game.gameThread);
		assertEquals(State.END, shadowOf(voice).getState());
		assertEquals(State.PAUSED, shadowOf(music).getState());
		try (DataInputStream saved = new DataInputStream(host.activity.openFileInput("sound.data"))) {
			saved.readShort();
			assertEquals(2, saved.readInt()); // screen mode
			assertEquals(2, saved.readInt()); // characterChoice + 1
		}
		comeBackPaused();
		assertSame(menu, game.menuBack); // nothing loaded again
		assertSame(player, game.actors.get(0));
		assertTrue(music.isPlaying());

		// left while paused: coming back still resumes the fight
		host.tap(45, 439);
		assertTrue(host.waitFor(() -> game.state == 4, 5000));
		host.destroySurface();
		comeBackPaused();
	}

	void comeBackPaused() {
		int posts = host.holder.posts;
		host.createSurface();
		assertTrue(host.waitFor(() -> host.holder.posts > posts + 5, 10000));
		assertEquals(4, game.state);
		host.tap(400, 200);
		assertTrue(host.waitFor(() -> game.state == 1, 5000));
	}

	@Test
	public void menuTableAndMapComeBackAfterLeaving() {
		host = GameHost.start(60000);
		game = host.game;
		assertTrue(host.waitFor(() -> { host.tap(400, 200); return game.bannerY == 12; }, 20000)); // skips the banner
		awayAndBack(1, 400, 320);
		host.tap(100, 360);
		assertTrue(host.waitFor(() -> game.screenMode == 3, 5000));
		awayAndBack(3, 100, 200);
		host.tap(100, 440);
		assertTrue(host.waitFor(() -> game.screenMode == 1, 5000));
		host.tap(399, 324);
		assertTrue(host.waitFor(() -> game.screenMode == 4, 5000));
		host.tap(192, 250);
		assertTrue(host.waitFor(() -> game.characterChoice == 1, 5000));
		awayAndBack(4, 400, 437);
	}

	/** Waits for the screen to settle, leaves and comes back: the same screen shows again. */
	void awayAndBack(int screenMode, int x, int y) {
		host.sleep(2000);
		int seen = host.pixel(x, y);
		Bitmap menu = game.menuBack;
		host.destroySurface();
		host.createSurface();
		assertTrue(host.waitFor(() -> host.pixel(x, y) == seen, 10000));
		assertEquals(screenMode, game.screenMode);
		assertSame(menu, game.menuBack);
	}
}
