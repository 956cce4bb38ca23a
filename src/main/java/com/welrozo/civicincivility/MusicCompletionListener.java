/*
 * Restarts the menu or in-game music when that track ends, as long as the screen mode still
 * matches, then frees the finished player.
 */
package com.welrozo.civicincivility;

import android.media.MediaPlayer;

class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
	private final Game game;

	MusicCompletionListener(Game game) {
		this.game = game;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Menu music repeats in any mode but 2, and game music only in mode 2.
		if (mp.equals(game.menuMusic) && game.screenMode != 2) {
			game.menuMusic = game.playSound(R.raw.menumusic, game.fadeAlpha);
		} else if (mp.equals(game.backgroundMusic) && game.screenMode == 2) {
			game.backgroundMusic = game.playSound(R.raw.gamemusic, game.fadeAlpha);
		}
		// The replacement is stored before this player is released.
		mp.stop();
		mp.release();
	}
}
