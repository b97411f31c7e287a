/*
 * Calls the Lua thread-run callback, then runs the end notification on the UI thread, so the end
 * follows the start.
 */
package com;

final class ThreadRunStartRunnable implements Runnable {
	final ThreadRunThread thread;

	ThreadRunStartRunnable(ThreadRunThread thread) {
		this.thread = thread;
	}

	public void run() {
		MainActivity.callLuaFunction("android_enevt_thead_run", new Object[0]);
		MainActivity.activity.runOnUiThread(new ThreadRunEndRunnable(this));
	}
}
