package com.welrozo.civicincivility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The main menu (runGameLoop) and the saved progress in sound.data (saveProgress, loadSettings). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuTest {
	GameHost host;
	Game game;

	@After
	public void stop() {
		if (host != null) host.destroySurface();
	}

	/** muted, second flag, mode, fighter, bonus, level, score */
	static int[] progress(Game g) {
		return new int[] {g.muted, g.musicFlag, g.screenMode, g.characterChoice, g.bonus, g.level, g.score};
	}

	static void setProgress(Game g, int... p) {
		g.muted = p[0]; g.musicFlag = p[1]; g.screenMode = p[2]; g.characterChoice = p[3]; g.bonus = p[4]; g.level = p[5]; g.score = p[6];
	}

	File settings() {
		return host.activity.getFileStreamPath("sound.data");
	}

	/** Starts the game and skips the banner with a tap: the finished menu shows at once. */
	void menu() {
		host = GameHost.start();
		game = host.game;
		assertTrue(host.waitFor(() -> game.fadeDirection == 1, 20000));
		frames(3);
		host.tap(400, 200);
		assertTrue(host.waitFor(() -> game.fadeDirection == 0 && game.bannerY == 12 && game.fadeAlpha == 1, 5000));
	}

	/** Waits until the loop has posted n more frames, so that it sees the next tap. */
	void frames(int n) {
		int posts = host.holder.posts;
		assertTrue(host.waitFor(() -> host.holder.posts >= posts + n, 20000));
	}

	/** Leaves and comes back, as after closing: the loop runs the menu again. */
	void comeBack() {
		shadowOf(host.activity).resetIsFinishing();
		host.destroySurface();
		host.createSurface();
		frames(4); // the loading splash, then the menu
	}

	@Test
	public void bannerSlidesInAfterNineSecondsThenTheMenuFadesInAndPlayStartsACampaign() {
		host = GameHost.launch();
		assertFalse(settings().exists());
		host.answer(true);
		host.createSurface();
		game = host.game;
		assertTrue(host.waitFor(() -> game.fadeDirection == 1, 20000));
		long start = System.currentTimeMillis();
		// without a file the defaults stay and the menu writes one
		assertTrue(settings().exists());
		assertArrayEquals(new int[] {0, 1, 1, 0, 0, 1, 0}, progress(game));

		assertTrue(host.waitFor(() -> game.bannerY > -210, 20000));
		assertTrue(System.currentTimeMillis() - start >= 9000);
		assertTrue(host.waitFor(() -> game.bannerY == 12 && game.fadeAlpha > 0 && game.fadeAlpha < 1, 20000));
		assertTrue(host.waitFor(() -> game.fadeDirection == 0 && game.fadeAlpha == 1, 20000));

		setProgress(game, 0, 1, 1, 2, 200, 5, 9000);
		host.tap(400, 320);
		assertTrue(host.waitFor(() -> game.screenMode == 4, 5000));
		assertArrayEquals(new int[] {0, 1, 4, 0, 0, 1, 0}, progress(game));
	}

	@Test
	public void aTapSkipsTheBannerAndHighScoresOpensTheTable() {
		menu();
		game.score = 500;
		host.tap(100, 360);
		assertTrue(host.waitFor(() -> game.screenMode == 3, 5000));
		assertEquals(0, game.score);
	}

	@Test
	public void soundButtonTogglesMutedAndSavesItAtOnceForTheNextStart() {
		menu();
		for (int muted : new int[] {1, 0, 1}) {
			host.tap(398, 430);
			assertTrue(host.waitFor(() -> game.muted == muted && savedMuted() == muted, 5000));
		}
		host.destroySurface();
		host = GameHost.launch();
		host.createSurface();
		assertTrue(host.waitFor(() -> host.game.fadeDirection == 1, 20000));
		assertEquals(1, host.game.muted);
	}

	int savedMuted() {
		try {
			return Files.readAllBytes(settings().toPath())[0];
		} catch (Exception e) {
			return -1;
		}
	}

	@Test
	public void exitAndBackFinishThroughBonusCount2() {
		menu();
		host.tap(100, 430);
		assertTrue(host.waitFor(() -> host.activity.isFinishing(), 10000));
		assertEquals(2, game.bonusCount);
		comeBack();
		host.back();
		assertTrue(host.waitFor(() -> host.activity.isFinishing(), 10000));
		assertEquals(2, game.bonusCount);
	}

	@Test
	public void eachStoreButtonOpensItsAppsPageAndFinishes() {
		menu();
		String[] apps = {"com.example.firstapp", "com.example.secondapp"};
		int[][] buttons = {{640, 410}, {740, 340}};
		for (int i = 0; i < 2; i++) {
			if (i > 0) comeBack();
			host.tap(buttons[i][0], buttons[i][1]);
			assertTrue(host.waitFor(() -> host.activity.isFinishing(), 10000));
			Intent intent = shadowOf(host.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("market://details?id=" + apps[i], intent.getDataString());
		}
	}

	@Test
	public void aRestartResumesTheSavedCampaign() {
		GameHost first = GameHost.launch();
		first.answer(true);
		setProgress(first.findGame(), 1, 0, 4, 2, 120, 4, 7000);
		first.findGame().saveProgress();

		host = GameHost.launch(); // the file is there: no dialog
		host.createSurface();
		game = host.game;
		assertTrue(host.waitFor(() -> game.menuBack != null && host.holder.posts > 3, 20000));
		assertArrayEquals(new int[] {1, 0, 4, 2, 120, 4, 7000}, progress(game));
	}

	@Test
	public void saveProgressThenLoadSettingsRestoresModes2And4AndAFailedCheckResetsTheCampaign() throws Exception {
		host = GameHost.launch();
		host.answer(true);
		game = host.findGame(); // no surface: no loop thread
		assertFalse(game.loadSettings());
		assertArrayEquals(new int[] {0, 1, 1, 0, 0, 1, 0}, progress(game));

		// in a match the score saved is the one at the round's start
		setProgress(game, 1, 0, 2, 1, 150, 5, 12345);
		game.levelIndex2 = 12000;
		game.saveProgress();
		setProgress(game, 0, 1, 1, 0, 0, 1, 0);
		assertTrue(game.loadSettings());
		assertArrayEquals(new int[] {1, 0, 2, 1, 150, 5, 12000}, progress(game));

		setProgress(game, 0, 1, 4, 2, 100, 3, 4321);
		game.saveProgress();
		setProgress(game, 1, 0, 1, 0, 0, 1, 0);
		assertTrue(game.loadSettings());
		assertArrayEquals(new int[] {0, 1, 4, 2, 100, 3, 4321}, progress(game));

		// the check value (float 3, after 2 bytes, 3 ints and the factor) no longer matches
		try (RandomAccessFile file = new RandomAccessFile(settings(), "rw")) {
			file.seek(2 + 12 + 4 + 3 * 4);
			file.writeFloat(1f);
		}
		assertTrue(game.loadSettings());
		assertArrayEquals(new int[] {0, 1, 4, 2, 0, 1, 0}, progress(game));
	}
}
