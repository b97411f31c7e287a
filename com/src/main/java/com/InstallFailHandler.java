/*
 * Handler that, on any message, shows a long toast to the user and then finishes the install
 * activity.
 */
package com;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class InstallFailHandler extends Handler {
	final InstallActivity activity;

	InstallFailHandler(InstallActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		Toast.makeText(this.activity, "下载失败", Toast.LENGTH_LONG).show();
		this.activity.finish();
	}
	
	
}
