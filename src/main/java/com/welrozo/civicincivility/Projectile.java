package com.welrozo.civicincivility;

public class Projectile {
	/**
	 * A shot or effect of a special move; type picks its behaviour and picture. velocityY is
	 * positive upwards.
	 */
	public int type;
	public int team;
	public float x, y;
	public float velocityX, velocityY;
	public float animFrame;
	public float count;
	final Game game;

	public Projectile(Game gam) {
		super();
		game = gam;
	}
}
