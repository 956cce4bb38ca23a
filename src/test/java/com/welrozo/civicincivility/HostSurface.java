/*
 * Gives a SurfaceView an in-memory double buffer so the game's loop thread can draw without a
 * display. lockCanvas wraps the back bitmap; unlockCanvasAndPost swaps back and front, bumps posts
 * and sleeps until at least 16 ms have passed since the previous post. Tests read the front bitmap
 * through lastFrame or saveFrame and wait on posts. setSize must run before the first lockCanvas
 * or getSurfaceFrame, as both bitmaps are null until then, and the registered callbacks are fired
 * by the test host, never by the holder.
 */
package com.welrozo.civicincivility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a SurfaceView: its holder hands out a Canvas on a screen-sized Bitmap, keeps
 * the last posted frame and paces posts like a display (about 60 a second).
 */
@Implements(SurfaceView.class)
public class HostSurface extends ShadowSurfaceView {
	/**
	 * Final, so every getHolder call on a view returns this same holder and the callbacks the game
	 * adds stay reachable by the host.
	 */
	public final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public static class Holder implements SurfaceHolder {
		public final List<Callback> callbacks = new ArrayList<>();
		private Bitmap back, front;
		/**
		 * Starts at 0, so the first post never waits.
		 */
		private long lastPost;
		/**
		 * Volatile because the loop thread bumps it while the test thread polls it without the
		 * lock.
		 */
		public volatile int posts;

		public synchronized void setSize(int width, int height) {
			back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			front = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		/**
		 * A fresh Canvas on whatever is back now; the caller must post before locking again for
		 * its drawing to reach front.
		 */
		@Override public synchronized Canvas lockCanvas() { return new Canvas(back); }
		@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }

		@Override public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (this) {
				Bitmap shown = back;
				back = front;
				front = shown;
				posts++;
			}
			// Sleeps outside the lock so lastFrame and saveFrame are not held up; a post 5 ms
			// after the last one waits 11 ms.
			long wait = lastPost + 16 - System.currentTimeMillis();
			try {
				if (wait > 0) Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			lastPost = System.currentTimeMillis();
		}

		/** The last posted frame, copied. */
		public synchronized Bitmap lastFrame() { return front.copy(Bitmap.Config.ARGB_8888, false); }

		public synchronized void saveFrame(File file) throws IOException {
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				front.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}

		@Override public void addCallback(Callback callback) { callbacks.add(callback); }
		@Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
		@Override public boolean isCreating() { return false; }
		@Override public void setType(int type) { }
		@Override public void setFixedSize(int width, int height) { }
		@Override public void setSizeFromLayout() { }
		@Override public void setFormat(int format) { }
		@Override public void setKeepScreenOn(boolean screenOn) { }
		/**
		 * Reflects the size from the last setSize.
		 */
		@Override public synchronized Rect getSurfaceFrame() { return new Rect(0, 0, back.getWidth(), back.getHeight()); }
		@Override public Surface getSurface() { return null; }
	}
}
