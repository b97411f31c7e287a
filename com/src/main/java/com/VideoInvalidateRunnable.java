/*
 * UI-thread step that prints a trace line and redraws the root view group.
 */
package com;

final class VideoInvalidateRunnable implements Runnable {
    final VideoDelayThread thread;

	VideoInvalidateRunnable(VideoDelayThread thread) {
		this.thread = thread;
	}

	@Override
	public final void run() {
		System.out.println("xirtam start pcall");
		MainActivity.viewGroup.invalidate();
	}
}
