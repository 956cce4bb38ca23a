/*
 * Runs the game's main loop, runGame, on its own thread.
 */
package com.welrozo.civicincivility;

public class GameLoopThread extends Thread {
	private final Game game;
	
	public GameLoopThread(Game gam) {
		super();
		game = gam;
	}
	
	@Override
	public void run() {
		game.runGame();
	}
}
