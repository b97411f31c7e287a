/*
 * Background thread that prepares resources for the activity and then calls finishPrepare, in that
 * order.
 */
package com;

final class MainThread extends Thread {
	final MainActivity activity;

	MainThread(MainActivity activity, String name) {
		super(name);
		this.activity = activity;
	}

	public void run() {
		MainActivity.prepareResources(this.activity);
		MainActivity.finishPrepare(this.activity);
	}
}
