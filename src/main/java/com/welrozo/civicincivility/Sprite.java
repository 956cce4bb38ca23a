package com.welrozo.civicincivility;

public class Sprite {
	/**
	 * Bounds and alpha start at 0 until callers set them.
	 */
	public float left, top;
	public float right, bottom;
	public float alpha;
	final Game game;
	
	public Sprite(Game gam) {
		super();
		game = gam;
	}
}
