package com;

import android.util.Log;

/**
 * Runs a Lua chunk on the UI thread, where every other Lua call runs.
 */
final class ScriptRunnable implements Runnable {
	private final String chunk;

	ScriptRunnable(String chunk) {
		this.chunk = chunk;
	}

	public void run() {
		if (MainActivity.luaState.LdoString(this.chunk) != 0) {
			Log.e(MainActivity.logTag, MainActivity.luaState.toString(-1));
			MainActivity.luaState.pop(1);
		}
	}
}
