/*
 * Runnable that calls b() on the activity's locationClient when run.
 */
package com;

final class ActivityRunnable implements Runnable {
    final MainActivity activity;

	ActivityRunnable( MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
	this.activity.locationClient.b();
  }
}
