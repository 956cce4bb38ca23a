/*
 * Loads the high-score list on a background thread. It clears the 100-slot message, label and
 * score arrays and downloads scorelist.dat to private storage. It then parses a count line
 * followed by that many message|label|score lines. Progress and outcome are reported through the
 * game's scoreCount and scoresLoaded fields.
 */
package com.welrozo.civicincivility;

import java.io.DataInputStream;
import java.io.FileInputStream;

class ScoreListLoadThread extends Thread {
	private final Game game;
	
	public ScoreListLoadThread(Game gam) {
		super();
		game = gam;
	}
	
	@Override
	public void run() {
		// scoreCount is -1 while loading, -2 on failure, and otherwise the entry count.
		// scoresLoaded becomes true only after a full parse.
		game.scoresLoaded = false;
		game.scoreCount = -1;
		// Clearing first means a failed load leaves blank slots rather than an older list.
		for (int a = 0; a < 100; a++) {
			game.messages[a] = "";
			game.scores[a] = 0;
			game.labels[a] = "";
		}
		
		if (!game.downloadFile("http://gamehost.example/civicprg/scorelist.dat", "scorelist.dat")) {
			game.scoreCount = -2;
		} else {
			FileInputStream fis = null;
			try {
				fis = CivicIncivility.activity.openFileInput("scorelist.dat");
				DataInputStream dis = new DataInputStream(fis);
				String rawline, message, label, scoreStr;
				int subStart, subEnd;
				game.scoreCount = Integer.valueOf(game.readServerLine(dis));
				for (int a = 0; a < game.scoreCount; a++) {
					rawline = game.readServerLine(dis);
					// For example, "Nice|Bob|120" gives message Nice, label Bob and score 120,
					// while a line missing a bar throws and marks the load failed.
					subStart = rawline.indexOf("|", 0);
					subEnd = rawline.indexOf("|", subStart + 1);
					message = rawline.substring(0, subStart);
					label = rawline.substring(subStart + 1, subEnd);
					scoreStr = rawline.substring(subEnd + 1);
					game.messages[a] = message;
					game.labels[a] = label;
					game.scores[a] = Integer.valueOf(scoreStr);
				}
				fis.close();
				game.scoresLoaded = true;
			} catch (Exception err) {
				game.scoreCount = -2;
				try { if (fis != null) fis.close(); } catch (Exception e) { }
			}
		}
	}
}
