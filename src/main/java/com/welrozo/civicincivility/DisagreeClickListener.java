/*
 * Handles the agreement dialog's Disagree button by finishing the activity held by the runner, so
 * the game never starts.
 */
package com.welrozo.civicincivility;

import android.content.DialogInterface;

class DisagreeClickListener implements DialogInterface.OnClickListener {
	final EulaDialogRunner owner;

	DisagreeClickListener(EulaDialogRunner runner) {
		owner = runner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
			owner.owner.finish();
		}
}
