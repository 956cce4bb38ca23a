package com.welrozo.civicincivility;

public class Sprite {
	/**
	 * Position, speed and alpha start at 0 until callers set them.
	 */
	public float x, y;
	public float dx, dy;
	public float alpha;
	final Game game;
	
	public Sprite(Game gam) {
		super();
		game = gam;
	}
}
