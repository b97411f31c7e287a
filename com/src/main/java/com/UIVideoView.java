/*
 * Plays a video inside a frame set through setFrame_2 rather than by the parent layout. videoPlay
 * looks for the path under MainActivity.appDir and falls back to one of two packaged raw resources
 * when nothing exists there. Each call then starts a VideoDelayThread with this view, and playback
 * stops when the view leaves the window.
 */
package com;

import android.net.Uri;
import android.widget.VideoView;

import java.io.File;

public class UIVideoView extends VideoView {
	public int mHeight = 0;
	public int mWidth = 0;
	public int mX = 0;
	public int mY = 0;

	public UIVideoView(int width, int height) {
		super(MainActivity.activity);
		this.mHeight = height;
		this.mWidth = width;
	}

	@Override
	protected void onDetachedFromWindow() {
		stopPlayback();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, mX, mY, mX + mWidth, mY + mHeight);
		if (changed) {
			this.layout(mX, mY, mX + mWidth, mY + mHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.setMeasuredDimension(mWidth, mHeight);
	}

	void setFrame_2(int ax, int ay, int aw, int ah) {
		mX = ax;
		mY = ay;
		mWidth = aw;
		mHeight = ah;
		this.requestLayout();
	}
	public void videoPause() {
		stopPlayback();
	}
	public void videoPlay(String path) {
		Uri uri = null;
		final File file = new File(MainActivity.appDir + "/" + path);
		// An existing directory matches neither branch, so nothing is set or started for it,
		// though the thread below still runs.
		if (file.exists()) {
			if (file.isFile()) {
				uri = Uri.parse("file://" + MainActivity.appDir + "/" + path);
				setVideoURI(uri);
				setMediaController(null);
				this.start();
			}
		} else {// 从res中读取
			// Any missing path containing "1.mp4" picks the first resource; every other missing
			// path picks the second.
			if (path.indexOf("1.mp4")!=-1) {
				uri = Uri.parse("android.resource://"
						+ MainActivity.activity.getPackageName() + "/"
						+ R.raw.heshangmushui);
			}else {
				uri = Uri.parse("android.resource://"
						+ MainActivity.activity.getPackageName() + "/"
						+ R.raw.huoyinglieyan);
			}
			setVideoURI(uri);
			setMediaController(null);
			this.start();
		}
		new VideoDelayThread(this).start();
	}
}
