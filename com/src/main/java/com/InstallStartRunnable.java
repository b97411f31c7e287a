/*
 * Runnable that starts the install for its activity when run.
 */
package com;

final class InstallStartRunnable implements Runnable {
	final InstallActivity activity;

	InstallStartRunnable(InstallActivity activity) {
		this.activity = activity;
	}

	public void run() {
		InstallActivity.startInstall(this.activity);
	}
}
