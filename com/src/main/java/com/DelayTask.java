/*
 * Timer task that runs android_Delay(args) as a script, so args "3" yields android_Delay(3).
 */
package com;

import java.util.TimerTask;

final class DelayTask extends TimerTask {
	private final String args;

	DelayTask(String args) {
		this.args = args;
	}

	public void run() {
		String script = "android_Delay(" + this.args + ")";
		MainActivity.runScript(script);
	}
}
