package com;

/**
 * One-shot timer made from Lua. Each start fires once, after the given milliseconds, as
 * android_enevt_timer with this timer's hashCode.
 */
public class Timer {
	private java.util.Timer timer;

	public synchronized void StartTimer(Number ms) {
		PauseTimer();
		timer = new java.util.Timer();
		timer.schedule(new PauseTimerTask(this), ms.longValue());
	}

	public synchronized void PauseTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
