package com.draberia.baseproject.iNet.request;

import android.os.Handler;
import android.os.Looper;

import com.draberia.baseproject.iNet.callback.DownloadCallback;
import com.draberia.baseproject.iNet.callback.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one HTTP request off the UI thread, a GET or, with a body, a POST; its outcome reaches the
 * ResultCallback, or the DownloadCallback for a download, on the main thread.
 */
public final class RequestRunner extends Thread {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final String url;
	private final String contentType;
	private final byte[] body;
	final ResultCallback callback;
	final DownloadCallback download;

	private RequestRunner(String url, String contentType, byte[] body, ResultCallback callback,
			DownloadCallback download) {
		this.url = url;
		this.contentType = contentType;
		this.body = body;
		this.callback = callback;
		this.download = download;
	}

	/** A GET when body is null, else a POST of body with contentType. */
	public static void request(String url, String contentType, byte[] body, ResultCallback callback) {
		new RequestRunner(url, contentType, body, callback, null).start();
	}

	/** Downloads the callback's url into its target. */
	public static void download(DownloadCallback download) {
		new RequestRunner(download.url, null, null, null, download).start();
	}

	private void post(int kind, String text, long current, long total) {
		mainHandler.post(new CallbackRunnable(this, kind, text, current, total));
	}

	@Override
	public void run() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream os = connection.getOutputStream();
				os.write(body);
				os.close();
			}
			int code = connection.getResponseCode();
			if (code / 100 != 2)
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
			InputStream in = connection.getInputStream();
			OutputStream out = download != null ? new FileOutputStream(download.target) : new ByteArrayOutputStream();
			if (download != null)
				post(CallbackRunnable.START, null, 0, 0);
			long total = connection.getContentLength(), current = 0;
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				current += n;
				if (download != null)
					post(CallbackRunnable.PROGRESS, null, current, total);
			}
			in.close();
			out.close();
			post(CallbackRunnable.SUCCESS, download != null ? download.target.getAbsolutePath()
					: ((ByteArrayOutputStream) out).toString("UTF-8"), 0, 0);
		} catch (IOException e) {
			post(CallbackRunnable.FAILURE, e.toString(), 0, 0);
		}
		post(CallbackRunnable.FINISH, null, 0, 0);
	}
}
