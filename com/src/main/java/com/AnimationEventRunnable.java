/*
 * Notifies the Lua animation callback, with no arguments, when run.
 */
package com;

final class AnimationEventRunnable implements Runnable {

	public void run() {
		MainActivity.callLuaFunction("android_enevt_animation", null);
	}

}
