/*
 * Fetches a sponsor image in the background. The server reply gives an index stored in
 * lastTouchedSprite, an image URL and a page name, and the image is then downloaded at sizes
 * scaled from 800 and 430.
 */
package com.welrozo.civicincivility;

import java.io.DataInputStream;

class SponsorFetchThread extends Thread {
	private final Game game;
	
	public SponsorFetchThread(Game gam) {
		super();
		game = gam;
	}
	
	@Override
	public void run() {
		DataInputStream dis = game.openServerStream("civicprg/getsponsor.php", "", false);
		if (dis != null) {
			String sponsorUrl = null;
			try {
				game.lastTouchedSprite = Integer.valueOf(game.readServerLine(dis));
				sponsorUrl = game.readServerLine(dis);
				game.pageName = game.readServerLine(dis);
				dis.close();
			} catch (Exception e) {
				game.lastTouchedSprite = -1;
				try { dis.close(); } catch (Exception e2) { }
				return;
			}
			game.scratchBitmap = game.downloadBitmap(sponsorUrl, game.scaleByDisplay(800, 1),
					game.scaleByDisplay(430, 2));
			// As with a bad reply, a failed download sets lastTouchedSprite to -1, while success
			// records fadeStartTime.
			if (game.scratchBitmap == null) {
				game.lastTouchedSprite = -1;
			} else {
				game.fadeStartTime = System.currentTimeMillis();
			}
		}
	}
}
