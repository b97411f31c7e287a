/*
 * UI-thread step of a timer tick: it sends the timer's hash code to Lua's android_enevt_timer,
 * then redraws the root view group.
 */
package com;

final class PauseTimerRunnable implements Runnable {
	final PauseTimerTask timerTask;
	
	PauseTimerRunnable(PauseTimerTask pauseTimerTask) {
		this.timerTask = pauseTimerTask;
	}
	@Override
	public final void run() {
	MainActivity.callLuaFunction("android_enevt_timer", new Object[]{this.timerTask.timer.hashCode()});
	MainActivity.viewGroup.invalidate();
	}
}
