package com.welrozo.civicincivility;

import android.media.MediaPlayer;

public class Actor {
	/**
	 * One fighter. x, y are the feet; vy is positive upwards. scale is the facing, +1 or -1, and
	 * also the draw mirror. team 1 is the player, 0 the computer. kind is the fighter (1, 2, or 3
	 * for the third one). state is the running move, action the queued one.
	 */
	public float x, y;
	public float vx, vy;
	public int scale = 1;
	public int team;
	public int kind;
	public int state;
	public int action;
	public float frame;
	public int counter;
	public int attacked;
	public int nearEnemy;
	public float speed;
	public float shakeTimer;
	public int jumping;
	public float stun;
	public float targetX, targetY;
	public int soundStarted;
	public MediaPlayer sound;
	public long lastHit;
	public long lastActionTime;
	public long hitStamp;
	final Game game;

	public Actor(Game gam) {
		super();
		game = gam;
	}
}
