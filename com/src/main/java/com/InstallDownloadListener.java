/*
 * Download callback for the install activity: progress becomes a percentage sent to the activity,
 * success goes to InstallActivity.onDownloadSuccess, and errors are posted to the activity's
 * handler, if one is set, as a message with what -1 and the error text.
 */
package com;

import android.os.Message;
import android.util.Log;

import com.draberia.baseproject.iNet.callback.DownloadCallback;

import java.io.File;

final class InstallDownloadListener extends DownloadCallback {
	final InstallActivity activity;

	InstallDownloadListener(InstallActivity activity, String url, File target) {
		super(url, target);
		this.activity = activity;
	}

	@Override
	public void onStart() {
		Log.i("DOWNLAOD:", "onStart");
	}

	@Override
	public void onFinish() {
		Log.i("DOWNLAOD:", "onFinish");
	}

	@Override
	public void onProgress(long current, long total) {
		// Float division keeps the fraction: 512 of 2048 bytes gives 25; with a total of 0 the
		// cast yields 0 or Integer.MAX_VALUE.
		int percent = (int) ((float) current / total * 100.0F);
		this.activity.sendProgress(percent);
	}

	@Override
	public void onSuccess(String result) {
		Log.i("DOWNLAOD", "onSuccess");
		InstallActivity.onDownloadSuccess(this.activity, result);
	}

	@Override
	public void onError(String error) {
		// A null error becomes an empty string, so the log call and the bundle receive text.
		if (error == null) {
			error = "";
		}
		Log.i("DOWNLAOD:Error", error);
		Message msg = new Message();
		msg.what = -1;
		msg.getData().putString("error", error);
		if (this.activity.messageHandler != null)
			this.activity.messageHandler.sendMessage(msg);
	}
}
