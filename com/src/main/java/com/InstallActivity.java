package com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.draberia.baseproject.iNet.request.RequestRunner;

import java.io.File;

/**
 * Downloads the package at the intent's "url" with a progress bar, then opens the package
 * installer with it. A failed download closes the screen; the retry button starts it again.
 */
public class InstallActivity extends Activity {
	/** Gets download failures. */
	Handler messageHandler;
	private Handler progressHandler;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageHandler = new InstallFailHandler(this);
		progressHandler = new InstallMessageHandler(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		layout.addView(progressBar);
		Button retry = new Button(this);
		retry.setText("重试");
		retry.setOnClickListener(new InstallRetryListener(this));
		layout.addView(retry);
		setContentView(layout);
		progressHandler.post(new InstallStartRunnable(this));
	}

	/** Back asks before leaving the install. */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setMessage("取消安装?")
				.setPositiveButton("确定", new InstallCancelListener(this)).show();
	}

	void sendProgress(int percent) {
		progressHandler.sendMessage(progressHandler.obtainMessage(0, percent, 0));
	}

	void handleMessage(Message msg) {
		progressBar.setProgress(msg.arg1);
	}

	static void startInstall(InstallActivity activity) {
		RequestRunner.download(new InstallDownloadListener(activity, activity.getIntent().getStringExtra("url"),
				new File(activity.getExternalFilesDir(null), "install.apk")));
	}

	static void retryInstall(InstallActivity activity) {
		activity.progressBar.setProgress(0);
		startInstall(activity);
	}

	static void onDownloadSuccess(InstallActivity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		activity.startActivity(intent);
		activity.finish();
	}
}
