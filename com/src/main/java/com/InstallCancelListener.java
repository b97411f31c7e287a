/*
 * Dialog click listener that closes the install activity when its button is pressed.
 */
package com;

import android.content.DialogInterface;

final class InstallCancelListener implements DialogInterface.OnClickListener {
	final InstallActivity activity;

	InstallCancelListener(InstallActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
