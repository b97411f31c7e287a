/*
 * Timer task that runs android_Loop(args) as a script whenever it fires.
 */
package com;

import java.util.TimerTask;

final class LoopTask extends TimerTask {
	private final String args;

	LoopTask(String args) {
		this.args = args;
	}

	public void run() {
		String script = "android_Loop(" + this.args + ")";
		MainActivity.runScript(script);
	}
}
