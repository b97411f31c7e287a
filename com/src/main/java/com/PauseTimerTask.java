/*
 * TimerTask that pauses its Timer on the timer thread, then hands the Lua notification to the UI
 * thread.
 */
package com;

import java.util.TimerTask;

final class PauseTimerTask extends TimerTask {
    final Timer timer;

	PauseTimerTask(Timer timer) {
		super();
		this.timer = timer;
	}

	@Override
	public final void run() {
		this.timer.PauseTimer();
		MainActivity.activity.runOnUiThread(new PauseTimerRunnable(this));
	}
  
}
