/*
 * Drives the high-score table through a running game and a local HTTP server, checking what is
 * loaded, drawn and sent. table() reaches the table either as a plain view from the menu or, with
 * a score set, from the map so that a beaten score opens the entry keyboard; keyboard() and type()
 * then read and press that keyboard by screen position. serve() rewrites the list the server
 * returns, and requests() reads the server's log from a given index, so each test counts only its
 * own requests. The last test calls the cipher methods on a bare Game with no surface.
 */
package com.welrozo.civicincivility;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The score table (showHighscores, ScoreListLoadThread) and a new high score's entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class, qualifiers = "w800dp-h480dp-land-mdpi")
public class ScoreTableTest {
	/**
	 * Key rows as laid out on screen: type() taps column i of row r at x = 45 + 79 * i, so 'p'
	 * (column 9 of the top row) is tapped at x = 756, y = 169.
	 */
	static final String[] ROWS = {"qwertyuiop", "asdfghjkl", "zxcvbnm", "0123456789"};
	static final int GREY = Color.rgb(170, 170, 170);
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	GameHost host;
	Game game;

	@After
	public void stop() throws Exception {
		// The server is stopped after each test so the next test's startServer or serve runs
		// against a fresh log and root.
		if (host != null) host.destroySurface();
		GameHost.stopServer();
	}

	/** Opens the table: from the menu's button without a score, else from the map's bottom-left button. */
	void table(int score) {
		// A second call reuses the running host, so a test can leave the table and open it again
		// with the same game.
		if (host == null) {
			host = GameHost.start();
			game = host.game;
		}
		host.menu();
		if (score > 0) {
			host.tap(400, 320);
			assertTrue(host.waitFor(() -> game.screenMode == 4, 10000));
			// The frame wait lets the map's loop see the next tap, which picks the fighter before
			// the score is set.
			host.frames(3);
			host.tap(190, 250);
			assertTrue(host.waitFor(() -> game.characterChoice == 1, 10000));
			game.score = score;
			host.tap(50, 455);
		} else {
			host.tap(100, 360);
		}
		assertTrue(host.waitFor(() -> game.screenMode == 3, 10000));
	}

	boolean keyboard() {
		host.frames(2);
		// Only the keyboard is taken to paint this light grey at (20, 150), so this pixel tells
		// whether the entry is showing.
		return host.holder.lastFrame().getPixel(20, 150) == Color.rgb(200, 200, 200);
	}

	/** Taps keys: letters and digits, ' ' space, '<' backspace, '!' confirm (the x=14 key), '^' cancel (x=566). */
	void type(String keys) {
		for (char c : keys.toCharArray()) {
			if (c == ' ') host.tap(400, 432);
			else if (c == '<') host.tap(757, 266);
			else if (c == '!') host.tap(220, 432);
			else if (c == '^') host.tap(675, 432);
			else for (int r = 0; r < 4; r++)
				if (ROWS[r].indexOf(c) >= 0) host.tap(45 + 79 * ROWS[r].indexOf(c), new int[] {169, 235, 300, 365}[r]);
		}
	}

	/** Serves body as the scorelist: the stand-in, run in a temp folder, serves its stubs/scorelist.dat. */
	void serve(String body) throws Exception {
		File list = new File(tmp.getRoot(), "stubs/scorelist.dat");
		// Without the stubs folder the file could not be written on a fresh temporary root.
		list.getParentFile().mkdirs();
		Files.write(list.toPath(), body.getBytes());
		GameHost.startServer(tmp.getRoot());
	}

	static List<String> requests(String file, int from) {
		try {
			// Log lines begin with the requested file name and a space, so "scorelist.dat "
			// matches that file only, not other paths that share its start.
			return GameHost.serverLog().stream().skip(from).filter(l -> l.startsWith(file + " ")).collect(Collectors.toList());
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	@Test
	public void theTableListsTheServerRowsInOrderScrollsWithinBoundsAndGoesBack() throws Exception {
		GameHost.startServer();
		table(0);
		// The server's default list: a row count on the first line, then one "message|label|score"
		// line per row.
		List<String> lines = Files.readAllLines(new File("stubs/scorelist.dat").toPath());
		int count = Integer.parseInt(lines.get(0));
		// Waiting until the last row's score is set keeps the check from racing the loading
		// thread.
		assertTrue(host.waitFor(() -> game.scoreCount == count && game.scores[count - 1] > 0, 10000));
		for (int i = 1; i < lines.size(); i++)
			assertEquals(lines.get(i), game.messages[i - 1] + "|" + game.labels[i - 1] + "|" + game.scores[i - 1]);
		host.frames(3);
		assertTrue(host.showsText("1. " + game.messages[0], game.textPaint2, GREY, Paint.Align.LEFT, 208, 94));
		Bitmap top = host.holder.lastFrame();
		host.drag(500, 100, 500, 450, 300);
		host.frames(3);
		// Dragging down at the top must not move the table, so the frame stays identical.
		assertTrue("not above the first row", top.sameAs(host.holder.lastFrame()));
		for (int i = 0; i < 9; i++) host.drag(500, 450, 500, 100, 300);
		host.frames(3);
		// The table shows 100 numbered rows, with a "-" where the server sent none.
		assertTrue("down to the last row", host.showsText("100. -", game.textPaint2, GREY, Paint.Align.LEFT, 208, 434));
		for (int i = 0; i < 6; i++) host.drag(500, 100, 500, 450, 300);
		host.frames(3);
		assertTrue("not below the last row", top.sameAs(host.holder.lastFrame()));
		host.tap(100, 440);
		assertTrue(host.waitFor(() -> game.screenMode == 1, 10000));
	}

	@Test
	public void withoutTheServerOrWithAMalformedLineTheLoadFails() throws Exception {
		table(0);
		assertTrue(host.waitFor(() -> game.scoreCount == -2, 10000));
		host.frames(3);
		assertTrue(host.showsText("Error Connecting Online", game.textPaint2, Color.WHITE, Paint.Align.CENTER, 477, 240));
		// With the loop stopped, run() executes on the test thread and its result can be read
		// straight after.
		host.destroySurface();
		ScoreListLoadThread load = new ScoreListLoadThread(game);
		// Only the first body is well formed; the others lack the separators, a field or a numeric
		// score, or declare more rows than they send, and each must leave scoreCount at -2 with
		// scoresLoaded false.
		for (String body : new String[] {"1\nAda|Oslo|5\n", "1\nAda Oslo 5\n", "1\nAda|Oslo\n", "1\nAda|Oslo|many\n", "2\nAda|Oslo|5\n"}) {
			serve(body);
			load.run();
			boolean good = body.startsWith("1\nAda|Oslo|5");
			assertEquals(body, good ? 1 : -2, game.scoreCount);
			assertEquals(body, good, game.scoresLoaded);
		}
	}

	@Test
	public void aBeatenScoreOpensTheKeyboardAndConfirmSendsTheEncodedEntry() throws Exception {
		serve("1\nBob|Rome|4000\n");
		int from = GameHost.serverLog().size();
		table(4321);
		assertTrue(host.waitFor(this::keyboard, 10000));
		// The typed "x" is erased and the name comes out as "Ada Lo" followed by "w"s until the
		// width limit stops more from being added.
		type("ada lx<owwwwwwwwwwww!");
		assertTrue("location asked", keyboard());
		Paint face = new Paint(game.textPaint2);
		String name = "Ada Lo", location = "New York";
		while (face.measureText(name + "w") <= 151) name += "w";
		assertTrue("cut at the width limit", name.length() < 18);
		// Served before the location is confirmed, so the reload after sending finds the player's
		// row second.
		serve("2\nBob|Rome|9000\n" + name + "|New York|4321\n");
		type("new york!");
		assertTrue("reloaded", host.waitFor(() -> requests("scorelist.dat", from).size() == 2 && game.scoreCount == 2 && game.scores[1] == 4321, 10000));
		assertFalse(keyboard());
		assertTrue("the player's row in red", host.showsText("2. " + name, face, Color.RED, Paint.Align.LEFT, 208, 124));
		List<String> sent = requests("updatescore.php", from);
		assertEquals(1, sent.size());
		// Substring(16) skips "updatescore.php?", leaving four encoded values joined by "&".
		String[] fields = URLDecoder.decode(sent.get(0).substring(16), "UTF-8").split("&");
		assertArrayEquals(new String[] {game.cipherText(name, location, 1), game.cipherText(name, location, 2),
				game.cipherText(name, "4321", 2), game.cipherText(name, game.encryptText(name, location, "4321"), 2)}, fields);
	}

	@Test
	public void cancelOrABlankNameClosesTheEntryWithoutSending() throws Exception {
		GameHost.startServer();
		int from = GameHost.serverLog().size();
		table(4321);
		assertTrue(host.waitFor(this::keyboard, 10000));
		type("ab^");
		assertFalse(keyboard());
		host.tap(100, 440);
		assertTrue(host.waitFor(() -> game.screenMode == 1, 10000));
		// Cancelling clears the score, so returning to the menu does not offer the entry again.
		assertEquals("an entry closed is not offered again", 0, game.score);
		table(4321);
		assertTrue(host.waitFor(this::keyboard, 10000));
		// Both letters are erased and a space is typed, so confirming sends a blank name, which
		// closes the entry without a request.
		type("ab<< !");
		assertFalse(keyboard());
		assertEquals(3, game.screenMode);
		assertEquals(0, requests("updatescore.php", from).size());
	}

	@Test
	public void theEntryFieldsShiftAsTheServerDecodesThem() {
		// The cipher methods need only a context, so no host or loop is started.
		Game g = new Game(RuntimeEnvironment.getApplication());
		assertEquals("capitals and a space, shifted by 14", "Op!q", g.cipherText("Ab c", "", 1));
		assertEquals("wrapped above 126", ")2", g.cipherText("qz", "", 1));
		assertEquals("shifted by the name's length", ")!>", g.cipherText("Abcde", "z 9", 2));
		assertEquals("at most 93", "~", g.cipherText(new String(new char[100]).replace('\0', 'a'), "!", 2));
		assertEquals("by both lengths, then its own", "=B", g.encryptText("Ada", "Oslo", "49"));
		assertEquals("wrapped at each step", "*", g.encryptText(new String(new char[60]), new String(new char[10]), "9"));
	}
}
