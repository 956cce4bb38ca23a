package com.welrozo.civicincivility;

import android.media.MediaPlayer;

class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
	private final Game game;

	SoundCompletionListener(Game game) {
		this.game = game;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// The actor owning this player is reset to soundStarted 0 with its stop time. Only the first
		// match is changed.
		for (int a = 0; a < game.actors.size(); a++) {
			Actor actor = (Actor) game.actors.get(a);
			if (actor.soundStarted == 1 && actor.sound.equals(mp)) {
				actor.sound = null;
				actor.soundStarted = 0;
				actor.lastHit = System.currentTimeMillis();
				break;
			}
		}
		// gameMusic is cleared so it never refers to a released player.
		if (game.gameMusic != null && mp.equals(game.gameMusic)) {
			game.gameMusic = null;
		}
		mp.stop();
		mp.release();
	}
}
