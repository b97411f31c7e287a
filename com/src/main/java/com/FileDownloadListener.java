/*
 * Download callback that reports a file download's outcome to Lua as the DownloadFile's hash code,
 * a success flag and the result string; the start is only logged, and progress and finish are
 * ignored.
 */
package com;

import android.util.Log;

import com.draberia.baseproject.iNet.callback.DownloadCallback;

import java.io.File;

final class FileDownloadListener extends DownloadCallback {
	final DownloadFile downloadFile;

	FileDownloadListener(DownloadFile downloadFile, String url, File target) {
		super(url, target);
		this.downloadFile = downloadFile;
	}

	@Override
	public void onStart() {
		Log.i("DOWNLAOD:", "onStart");
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onProgress(long current, long total) {
	}

	@Override
	public void onSuccess(String result) {
		Log.i("DOWNLAOD", "onSuccess");
		// Arguments are id, true and result; onError sends the same three values with false, so
		// Lua tells outcomes apart by the flag.
		MainActivity.callLuaFunction("android_enevt_LoadFile",
				new Object[] { Integer.valueOf(this.downloadFile.hashCode()), Boolean.valueOf(true), result });
	}

	@Override
	public void onError(String result) {
		MainActivity.callLuaFunction("android_enevt_LoadFile",
				new Object[] { Integer.valueOf(this.downloadFile.hashCode()), Boolean.valueOf(false), result });
	}
}
