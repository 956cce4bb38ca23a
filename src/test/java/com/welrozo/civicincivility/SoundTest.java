package com.welrozo.civicincivility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Music loops on its own screen, a voice's end or error frees its fighter, mute silences. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class SoundTest {
	GameHost host;

	@After
	public void stop() {
		if (host != null) host.destroySurface();
	}

	/** Taps until the condition holds (a tap in a fade or a slide is ignored). */
	boolean tapUntil(int x, int y, BooleanSupplier condition) {
		return host.waitFor(() -> {
			if (!condition.getAsBoolean()) host.tap(x, y);
			return condition.getAsBoolean();
		}, 20000);
	}

	static State state(MediaPlayer mp) {
		return shadowOf(mp).getState();
	}

	@Test
	public void menuAndGameMusicStartAgainAtTheirEnd() {
		host = GameHost.start(); // every clip plays 1 s
		Game g = host.game;
		assertTrue(host.waitFor(() -> g.menuMusic != null, 20000));
		MediaPlayer first = g.menuMusic;
		assertTrue(host.waitFor(() -> g.menuMusic != first && g.menuMusic != null, 5000));
		assertEquals(State.END, state(first));
		assertEquals(State.STARTED, state(g.menuMusic));

		tapUntil(100, 100, () -> g.fadeDirection == 0 && g.bannerY == 12); // skip the banner
		assertTrue(tapUntil(399, 324, () -> g.screenMode == 4)); // PLAY
		assertTrue(tapUntil(190, 250, () -> g.characterChoice == 1)); // first fighter
		assertTrue(tapUntil(399, 437, () -> g.screenMode == 2)); // START
		assertTrue(host.waitFor(() -> g.backgroundMusic != null, 20000));
		assertNull(g.menuMusic); // released on leaving the map
		assertTrue(host.waitFor(() -> g.state == 4, 20000)); // level 1 opens paused on the help picture
		assertTrue(tapUntil(400, 200, () -> g.state != 4));
		MediaPlayer game = g.backgroundMusic;
		assertTrue(host.waitFor(() -> g.backgroundMusic != game && g.backgroundMusic != null, 5000));
		assertEquals(State.END, state(game));
		assertEquals(State.STARTED, state(g.backgroundMusic));
	}

	@Test
	public void voiceEndOrErrorFreesOnlyItsFighter() {
		host = GameHost.start();
		Game g = host.game;
		assertTrue(host.waitFor(() -> g.screenMode == 1 && g.menuBack != null, 20000));
		host.destroySurface(); // the loop is stopped; listeners run as the main thread idles
		g.characterChoice = 2;
		g.initSprites(0);
		g.bonusCount = 0;
		g.state = 1;
		Actor a = g.actors.get(0), b = g.actors.get(1);
		for (Actor actor : g.actors) {
			actor.sound = g.createMusicPlayer(R.raw.romneytaunt1);
			actor.soundStarted = 1;
		}
		MediaPlayer voiceA = a.sound, voiceB = b.sound;
		host.idle(); // prepared: both play
		assertTrue(voiceA.isPlaying() && voiceB.isPlaying());

		long before = System.currentTimeMillis();
		shadowOf(voiceB).invokeCompletionListener();
		assertEquals(0, b.soundStarted);
		assertNull(b.sound);
		assertTrue(b.lastHit >= before);
		assertEquals(State.END, state(voiceB));
		assertEquals(1, a.soundStarted); // the other fighter still talks
		assertSame(voiceA, a.sound);

		shadowOf(voiceA).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(0, a.soundStarted);
		assertNull(a.sound);
		assertTrue(a.lastHit >= before);
		assertEquals(State.END, state(voiceA));

		// effect music is forgotten at its end, so the next effect can start its own
		g.gameMusic = g.createMusicPlayer(R.raw.birds);
		host.idle();
		shadowOf(g.gameMusic).invokeCompletionListener();
		assertNull(g.gameMusic);

		// a voice ready while paused (or after leaving) is dropped and frees its fighter
		g.state = 4;
		a.sound = g.createMusicPlayer(R.raw.romneytaunt2);
		a.soundStarted = 1;
		MediaPlayer late = a.sound;
		host.idle();
		assertEquals(State.END, state(late));
		assertEquals(0, a.soundStarted);
		assertNull(a.sound);
	}

	@Test
	public void musicOffItsScreenEndsAndMutedMakesNoPlayers() {
		host = GameHost.start();
		Game g = host.game;
		assertTrue(host.waitFor(() -> g.screenMode == 1 && g.menuBack != null, 20000));
		host.destroySurface();
		g.menuMusic = g.playSound(R.raw.menumusic, 1f);
		MediaPlayer menu = g.menuMusic;
		g.screenMode = 2; // menu music ending in a match
		shadowOf(menu).invokeCompletionListener();
		assertSame(menu, g.menuMusic);
		assertEquals(State.END, state(menu));
		g.backgroundMusic = g.playSound(R.raw.gamemusic, 1f);
		MediaPlayer game = g.backgroundMusic;
		g.screenMode = 3; // game music ending on the table
		shadowOf(game).invokeCompletionListener();
		assertSame(game, g.backgroundMusic);
		assertEquals(State.END, state(game));

		g.muted = 1;
		assertNull(g.playSound(R.raw.menumusic, 1f));
		assertNull(g.createMusicPlayer(R.raw.healthlaw));
	}
}
