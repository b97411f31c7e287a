package com.draberia.baseproject.iNet.callback;

import java.io.File;

/**
 * A download of url into target, reported on the main thread: onStart, onProgress as bytes
 * arrive, then onSuccess with the target's path or onError, then onFinish.
 */
public abstract class DownloadCallback {
	public final String url;
	public final File target;

	public DownloadCallback(String url, File target) {
		this.url = url;
		this.target = target;
	}

	public abstract void onStart();

	public abstract void onProgress(long current, long total);

	public abstract void onSuccess(String result);

	public abstract void onError(String error);

	public abstract void onFinish();
}
