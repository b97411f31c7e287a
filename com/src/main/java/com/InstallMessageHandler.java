/*
 * Handler that passes each received message on to the install activity's handleMessage.
 */
package com;

import android.os.Handler;
import android.os.Message;

final class InstallMessageHandler extends Handler {
	final InstallActivity activity;

	InstallMessageHandler(InstallActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		this.activity.handleMessage(msg);
	}
}
