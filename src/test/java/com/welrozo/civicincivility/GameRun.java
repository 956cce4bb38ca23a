package com.welrozo.civicincivility;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs CivicIncivility in its host on a landscape 800x480 screen with the
 * stand-in server, playing the input file named by -Dgame.input, one line each:
 *   agree | disagree          answer the agreement dialog (a first launch shows it)
 *   wait MS                   let the game run
 *   tap X Y | hold X Y MS | drag X1 Y1 X2 Y2 MS | back
 *   away MS                   leave (surface destroyed), then come back after MS (surface created)
 *   server on | server off    start or stop the stand-in server
 *   frame NAME                save the last posted frame as target/frames/NAME.png
 *   set FIELD N               sets a public int field of Game (e.g. level), as the game's own screens do
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class GameRun {
	@Test
	public void run() throws Exception {
		File frames = new File(System.getProperty("game.frames", "target/frames"));
		GameHost.startServer();
		GameHost host = GameHost.launch();
		try {
			if (host.dialog() == null) host.createSurface();
			for (String line : Files.readAllLines(new File(System.getProperty("game.input")).toPath())) {
				String[] w = line.trim().split("\\s+");
				if (w[0].isEmpty() || w[0].startsWith("#")) continue;
				System.out.println("> " + line.trim());
				switch (w[0]) {
					case "agree": host.answer(true); host.createSurface(); break;
					case "disagree": host.answer(false); break;
					case "wait": host.sleep(Long.parseLong(w[1])); break;
					case "tap": host.tap(f(w[1]), f(w[2])); break;
					case "hold": host.hold(f(w[1]), f(w[2]), Long.parseLong(w[3])); break;
					case "drag": host.drag(f(w[1]), f(w[2]), f(w[3]), f(w[4]), Long.parseLong(w[5])); break;
					case "back": host.back(); break;
					case "away": host.destroySurface(); host.sleep(Long.parseLong(w[1])); host.createSurface(); break;
					case "server": if (w[1].equals("on")) GameHost.startServer(); else GameHost.stopServer(); break;
					case "set": Game.class.getField(w[1]).setInt(host.game, Integer.parseInt(w[2])); break;
					case "frame": host.saveFrame(new File(frames, w[1] + ".png")); break;
					default: throw new IllegalArgumentException("unknown input line: " + line);
				}
			}
			System.out.println("finishing: " + host.activity.isFinishing());
		} finally {
			host.destroySurface();
			GameHost.stopServer();
		}
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}
}
