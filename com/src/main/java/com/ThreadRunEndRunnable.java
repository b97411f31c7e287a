/*
 * UI-thread runnable that tells Lua a thread run has ended, passing no arguments.
 */
package com;

final class ThreadRunEndRunnable implements Runnable {
	final ThreadRunStartRunnable runnable;

	ThreadRunEndRunnable(ThreadRunStartRunnable runnable) {
		this.runnable = runnable;
	}

	public void run() {
		MainActivity.callLuaFunction("android_enevt_thead_run_end", new Object[0]);
	}
}
