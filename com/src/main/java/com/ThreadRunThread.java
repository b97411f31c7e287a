/*
 * Thread that posts the Lua thread-run start notification onto the UI thread.
 */
package com;

final class ThreadRunThread extends Thread {

	public void run() {
		MainActivity.activity.runOnUiThread(new ThreadRunStartRunnable(this));
	}
}
