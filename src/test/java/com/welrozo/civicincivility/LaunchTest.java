/*
 * Checks the launch path: the first-launch agreement, refusal finishing the activity, a saved
 * settings file skipping the dialog, a second launcher start finishing, landscape being held, and
 * the scaling on a near-square screen. Each test makes its own GameHost, and the After step
 * destroys the surface so the game's loop thread stops before the next test.
 */
package com.welrozo.civicincivility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class LaunchTest {
	GameHost host;

	@After
	public void stop() {
		// destroySurface itself returns early when no game or loop thread exists, so tests that
		// never created a surface pass through.
		if (host != null) host.destroySurface();
	}

	@Test
	public void firstLaunchAgreesAndReachesTheMenuWithEveryBitmap() throws Exception {
		host = GameHost.launch();
		assertTrue(host.dialog().isShowing());
		// Not cancelable, so Back cannot dismiss it without an answer.
		assertFalse(shadowOf(host.dialog()).isCancelable());
		String eula = ((TextView) host.dialog().findViewById(android.R.id.message)).getText().toString();
		assertTrue(eula, eula.startsWith("END-USER LICENSE AGREEMENT"));
		// Until agreement the content view holds no Game.
		assertNull(host.findGame());
		host.answer(true);
		assertNotNull(host.findGame());
		host.createSurface();
		Game game = host.game;
		// A loaded menuBack marks loading done; more than three posts show the loop is drawing.
		assertTrue(host.waitFor(() -> game.menuBack != null && game.screenMode == 1 && host.holder.posts > 3, 20000));
		// an 800x480 screen is used whole, at scale 1
		assertEquals(0, game.scrollOffset);
		assertEquals(480, game.screenHeight);
		assertEquals(1f, game.scaleX, 0);
		assertEquals(1f, game.scaleY, 0);
		// every picture loadAssets loads; the rest are loaded later (sponsor, help, level) or never used
		java.util.List<String> later = java.util.Arrays.asList("playerSprite", "playerFrames", "carImage",
				"backButtonImage", "scratchBitmap", "currentBitmap", "background");
		// getFields lists public fields only; any public Bitmap or Bitmap array not named above
		// must be loaded, and each array entry must be non-null and not recycled.
		for (Field f : Game.class.getFields()) {
			if (later.contains(f.getName())) continue;
			if (f.getType() == Bitmap.class) assertNotNull(f.getName(), f.get(game));
			if (f.getType() == Bitmap[].class) {
				Bitmap[] frames = (Bitmap[]) f.get(game);
				assertNotNull(f.getName(), frames);
				for (Bitmap b : frames) assertTrue(f.getName(), b != null && !b.isRecycled());
			}
		}
	}

	@Test
	public void disagreeFinishesWithoutAGame() {
		host = GameHost.launch();
		host.answer(false);
		assertTrue(host.activity.isFinishing());
		assertNull(host.findGame());
	}

	@Test
	public void savedSettingsSkipTheDialogAndStartTheGame() throws Exception {
		// An empty sound.data in the app's files directory is enough for the launch to skip the
		// dialog.
		RuntimeEnvironment.getApplication().openFileOutput("sound.data", 0).close();
		host = GameHost.launch();
		assertNull(host.dialog());
		assertNotNull(host.findGame());
		host.createSurface();
		assertTrue(host.waitFor(() -> host.game.fadeDirection == 1 && host.holder.posts > 3, 20000));
	}

	@Test
	public void duplicateLauncherStartFinishesAndConfigurationChangeKeepsLandscape() {
		// Built without setup so isTaskRoot can be overridden before onCreate runs.
		ActivityController<CivicIncivility> duplicate = Robolectric.buildActivity(CivicIncivility.class, GameHost.launcherIntent());
		shadowOf(duplicate.get()).setIsTaskRoot(false); // another activity of the task runs below it
		duplicate.setup();
		assertTrue(duplicate.get().isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		host = GameHost.launch();
		// Portrait is requested and then the configuration changes; the activity must end up
		// requesting landscape again.
		host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Configuration portrait = new Configuration(host.activity.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		host.controller.configurationChange(portrait); // the manifest's configChanges keep the activity
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());
	}

	@Test
	@Config(qualifiers = "w600dp-h560dp-land-mdpi")
	public void nearSquareScreenIsLetterboxed() {
		host = GameHost.start();
		Game game = host.game;
		assertTrue(host.waitFor(() -> game.menuBack != null, 20000));
		assertEquals(600, game.screenWidth);
		assertEquals(359, game.screenHeight); // 600 / 1.67
		assertEquals(100, game.scrollOffset); // (560 - 359.3) / 2
		// 600 wide against the 800-wide layout gives 0.75.
		assertEquals(0.75f, game.scaleX, 1e-6);
		assertEquals(359 / 480f, game.scaleY, 1e-6);
	}
}
