package com.welrozo.civicincivility;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of a run: starts CivicIncivility as the launcher does, answers the agreement,
 * creates and destroys the game's surface, and feeds it taps, holds, drags and the Back key.
 */
public class GameHost {
	public final ActivityController<CivicIncivility> controller;
	public final CivicIncivility activity;
	public Game game;
	public HostSurface.Holder holder;
	public List<DataSource> clips;

	private GameHost(ActivityController<CivicIncivility> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	public static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/** Starts the activity from the launcher; the agreement dialog shows on a first launch. */
	public static GameHost launch() {
		return launch(1000);
	}

	/** Launches with every clip (res/raw) preparing at once and playing clipMs long, as on a device. */
	public static GameHost launch(int clipMs) {
		List<DataSource> clips = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			clips.add(source);
			return new ShadowMediaPlayer.MediaInfo(clipMs, 0);
		});
		GameHost host = new GameHost(Robolectric.buildActivity(CivicIncivility.class, launcherIntent()).setup());
		host.clips = clips;
		host.idle();
		return host;
	}

	/** Whether a player was made for the clip. */
	public boolean played(int raw) {
		return clips.contains(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + raw));
	}

	/** Launches, agrees if asked, and creates the surface. */
	public static GameHost start() {
		return start(1000);
	}

	public static GameHost start(int clipMs) {
		GameHost host = launch(clipMs);
		if (ShadowAlertDialog.getLatestAlertDialog() != null) host.answer(true);
		host.createSurface();
		return host;
	}

	/** Launches, agrees and starts straight into a level with the first fighter, as a campaign saved in mode 2 does. */
	public static GameHost startLevel(int level, int clipMs) {
		GameHost host = launch(clipMs);
		host.answer(true);
		Game game = host.findGame();
		game.characterChoice = 1;
		game.level = level;
		game.screenMode = 2;
		host.createSurface();
		return host;
	}

	/** A pixel of the last posted frame. */
	public int pixel(int x, int y) {
		return holder.lastFrame().getPixel(x, y);
	}

	public AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	public void answer(boolean agree) {
		dialog().getButton(agree ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	/** The game view, once it is the content view. */
	public Game findGame() {
		if (game == null) {
			android.view.View content = activity.findViewById(android.R.id.content);
			if (content instanceof android.view.ViewGroup && ((android.view.ViewGroup) content).getChildCount() > 0
					&& ((android.view.ViewGroup) content).getChildAt(0) instanceof Game) {
				game = (Game) ((android.view.ViewGroup) content).getChildAt(0);
				holder = ((HostSurface) Shadow.extract(game)).holder;
			}
		}
		return game;
	}

	public void createSurface() {
		findGame();
		idle();
		holder.setSize(game.getWidth(), game.getHeight());
		for (SurfaceHolder.Callback callback : holder.callbacks) callback.surfaceCreated(holder);
	}

	/** Stops the loop thread: the surface is destroyed, as when leaving the game. */
	public void destroySurface() {
		if (game == null || game.gameThread == null) return;
		for (SurfaceHolder.Callback callback : holder.callbacks) callback.surfaceDestroyed(holder);
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets real time pass; the main looper's clock (media players, handlers) follows it. */
	public void sleep(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			long step = Math.min(10, Math.max(1, end - System.currentTimeMillis()));
			try {
				Thread.sleep(step);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step));
		}
	}

	/** Waits until the condition holds, at most ms; returns whether it held. */
	public boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			sleep(10);
		}
		return true;
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		game.dispatchTouchEvent(event);
		event.recycle();
	}

	public void hold(float x, float y, long ms) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		sleep(ms);
		touch(MotionEvent.ACTION_UP, x, y);
		sleep(80);
	}

	/** A tap lasts long enough for the loop, slowed by a busy machine too, to see the finger down, then up. */
	public void tap(float x, float y) {
		hold(x, y, 200);
	}

	public void drag(float x1, float y1, float x2, float y2, long ms) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		int steps = (int) Math.max(1, ms / 20);
		for (int i = 1; i <= steps; i++) {
			sleep(ms / steps);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		sleep(80);
	}

	/** Waits until the loop has posted n more frames. */
	public void frames(int n) {
		int until = holder.posts + n;
		waitFor(() -> holder.posts >= until, 10000);
	}

	/** Taps an empty spot until the menu's banner and fade are done and its buttons answer. */
	public void menu() {
		if (!waitFor(() -> { tap(400, 100); return game.screenMode == 1 && game.bannerY == 12 && game.fadeDirection == 0; }, 30000))
			throw new IllegalStateException("menu not reached");
		frames(3);
	}

	/** Whether the last frame shows text in color, drawn with face's size and typeface, aligned on x at baseline y. */
	public boolean showsText(String text, Paint face, int color, Paint.Align align, int x, int y) {
		Bitmap frame = holder.lastFrame(), expected = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		Paint p = new Paint(face);
		p.setAntiAlias(true);
		p.setTextAlign(align);
		new Canvas(expected).drawText(text, x, y, p);
		Paint.FontMetricsInt fm = p.getFontMetricsInt();
		int w = (int) p.measureText(text), left = align == Paint.Align.CENTER ? x - w / 2 : x, ink = 0, miss = 0;
		for (int px = Math.max(0, left - 4); px < Math.min(frame.getWidth(), left + w + 4); px++)
			for (int py = Math.max(0, y + fm.ascent); py < Math.min(frame.getHeight(), y + fm.descent); py++) {
				int c = frame.getPixel(px, py);
				boolean want = Color.alpha(expected.getPixel(px, py)) > 200;
				if (want) ink++;
				if (want != (Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
						+ Math.abs(Color.blue(c) - Color.blue(color)) < 120)) miss++;
			}
		return ink > 0 && miss < ink / 5;
	}

	public void back() {
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		sleep(80);
	}

	public void saveFrame(File file) throws java.io.IOException {
		holder.saveFrame(file);
	}

	public static final File SERVER_LOG = new File("target/stub-server.log");
	private static Process server;

	/**
	 * Starts the stand-in server (stubs/GameServer.java) on port 80 of the address that stubs/hosts
	 * gives the server names, and waits until it answers.
	 */
	public static void startServer() throws Exception {
		startServer(new File("."));
	}

	/** The same, run in dir: the stand-in then serves the files under dir/stubs. */
	public static void startServer(File dir) throws Exception {
		if (server != null) return;
		String address = java.nio.file.Files.readAllLines(new File("stubs/hosts").toPath()).get(0).split("\\s+")[0];
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", new File("stubs/GameServer.java").getAbsolutePath(), "80",
				SERVER_LOG.getAbsolutePath(), address).directory(dir).inheritIO().start();
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try (java.net.Socket socket = new java.net.Socket(address, 80)) {
				return;
			} catch (java.io.IOException e) {
				if (System.currentTimeMillis() > end || !server.isAlive()) throw new IllegalStateException("stand-in server did not start", e);
				Thread.sleep(100);
			}
		}
	}

	public static void stopServer() throws InterruptedException {
		if (server == null) return;
		server.destroy();
		server.waitFor();
		server = null;
	}

	/** The lines the stand-in server has logged so far. */
	public static java.util.List<String> serverLog() throws java.io.IOException {
		return SERVER_LOG.exists() ? java.nio.file.Files.readAllLines(SERVER_LOG.toPath()) : new java.util.ArrayList<>();
	}
}
