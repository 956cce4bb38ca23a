/*
 * Runs on the UI thread and decides whether the agreement must be shown. If the private file
 * sound.data opens, the game starts at once. Otherwise a dialog that cannot be cancelled shows the
 * agreement text, with Agree and Disagree buttons.
 */
package com.welrozo.civicincivility;

import android.app.AlertDialog;

import java.io.FileInputStream;

class EulaDialogRunner implements Runnable {
	final CivicIncivility owner;
	
	EulaDialogRunner(CivicIncivility thatActivity) {
		owner = thatActivity;
	}
	
	@Override
	public void run() {
		FileInputStream fis = null;
		try {
			// A missing file throws here, which leaves fis null and sends control to the dialog
			// branch.
			fis = CivicIncivility.activity.openFileInput("sound.data");
		} catch (Exception ioe) {
		}
		if (fis != null) {
			try {
				fis.close();
			} catch (Exception e) {
			}
			owner.startGame();
		} else {
			AlertDialog.Builder dlg = new AlertDialog.Builder(CivicIncivility.activity);
			dlg.setMessage(owner.readEula())
				.setCancelable(false)
				.setPositiveButton("Agree", new AgreeClickListener(this))
				.setNegativeButton("Disagree", new DisagreeClickListener(this));
			dlg.create();
			dlg.show();
		}
	}
}
