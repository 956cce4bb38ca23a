/*
 * Handles a playback error by releasing the failed player after detaching it from the first actor
 * waiting on it and from gameMusic.
 */
package com.welrozo.civicincivility;

import android.media.MediaPlayer;

class SoundErrorListener implements MediaPlayer.OnErrorListener {
	private final Game game;
	
	SoundErrorListener(Game game) {
		this.game = game;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The actor owning the failed player is reset to soundStarted 0 with its stop time.
		for (int a = 0; a < game.actors.size(); a++) {
			Actor actor = (Actor) game.actors.get(a);
			if (actor.soundStarted == 1 && actor.sound.equals(mp)) {
				actor.sound = null;
				actor.soundStarted = 0;
				actor.lastHit = System.currentTimeMillis();
				break;
			}
		}
		if (game.gameMusic != null && mp.equals(game.gameMusic)) {
			game.gameMusic = null;
		}
		mp.release();
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener.
		return true;
	}
}
