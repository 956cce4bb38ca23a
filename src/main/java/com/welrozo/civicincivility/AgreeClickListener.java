/*
 * Handles the agreement dialog's Agree button by starting the game through the activity held by
 * the runner.
 */
package com.welrozo.civicincivility;

import android.content.DialogInterface;

class AgreeClickListener implements DialogInterface.OnClickListener {
	final EulaDialogRunner owner;
	
	AgreeClickListener(EulaDialogRunner runner) {
		owner = runner;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		owner.owner.startGame();
		}
}
