package com.welrozo.civicincivility;

import android.media.MediaPlayer;

class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
	private final Game game;

	SoundCompletionListener(Game game) {
		this.game = game;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// The actor owning this player is reset to soundState 0 with its stop time. Only the first
		// match is changed.
		for (int a = 0; a < game.actors.size(); a++) {
			Actor actor = (Actor) game.actors.get(a);
			if (actor.soundState == 1 && actor.soundPlayer.equals(mp)) {
				actor.soundPlayer = null;
				actor.soundState = 0;
				actor.soundStopTime = System.currentTimeMillis();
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
