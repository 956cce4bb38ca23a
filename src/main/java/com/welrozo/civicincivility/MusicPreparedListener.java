package com.welrozo.civicincivility;

import android.media.MediaPlayer;

class MusicPreparedListener implements MediaPlayer.OnPreparedListener {
	private final Game game;

	MusicPreparedListener(Game game) {
		this.game = game;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback starts only when bonusCount is 0 and state is 1 or 2. Otherwise the player is
		// discarded.
		if (game.bonusCount == 0) {
			if (game.state == 1 || game.state == 2) {
				mp.start();
				return;
			}
		}
		for (int a = 0; a < game.actors.size(); a++) {
			Actor actor = (Actor) game.actors.get(a);
			// soundStarted 1 marks the actor waiting on this player. At most one is freed, with its
			// stop time.
			if (actor.soundStarted == 1 && actor.sound.equals(mp)) {
				actor.sound = null;
				actor.soundStarted = 0;
				actor.lastHit = System.currentTimeMillis();
				break;
			}
		}
		mp.release();
	}
}
