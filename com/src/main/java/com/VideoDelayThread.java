/*
 * Waits one second off the UI thread, then posts a redraw of the root view group; an interrupt
 * only shortens the wait.
 */
package com;

final class VideoDelayThread extends Thread {
    final UIVideoView videoView;

	VideoDelayThread(UIVideoView uiVideoView) {
		this.videoView = uiVideoView;
	}

	@Override
    public final void run() {
		try {
			sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MainActivity.activity.runOnUiThread(new VideoInvalidateRunnable(this));
	}
}
