package com.welrozo.civicincivility;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class LaunchTest {
	GameHost host;

	@After
	public void stop() {
		if (host != null) host.destroySurface();
	}

	@Test
	public void firstLaunchAgreesAndReachesTheMenuWithEveryBitmap() throws Exception {
		host = GameHost.launch();
		assertTrue(host.dialog().isShowing());
		String eula = ((TextView) host.dialog().findViewById(android.R.id.message)).getText().toString();
		assertTrue(eula, eula.startsWith("END-USER LICENSE AGREEMENT"));
		assertNull(host.findGame());
		host.answer(true);
		assertNotNull(host.findGame());
		host.createSurface();
		Game game = host.game;
		assertTrue(host.waitFor(() -> game.menuBack != null && game.screenMode == 1 && host.holder.posts > 3, 20000));
		// every picture loadAssets loads; the rest are loaded later (sponsor, help, level) or never used
		java.util.List<String> later = java.util.Arrays.asList("playerSprite", "playerFrames", "carImage",
				"backButtonImage", "scratchBitmap", "currentBitmap", "background");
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
}
