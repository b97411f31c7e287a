/*
 * Click listener that asks InstallActivity to retry the install for its activity.
 */
package com;

import android.view.View;

final class InstallRetryListener implements View.OnClickListener {
	final InstallActivity activity;

	InstallRetryListener(InstallActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		InstallActivity.retryInstall(this.activity);
	}
}
