/*
 * Builds the main screen: it records whether a status bar shows, sets an absolute layout as the
 * content view, places a white UIViewGroup sized from MainActivity's stored dimensions at the
 * origin, and then starts Lua.
 */
package com;

import android.graphics.Color;
import android.graphics.Rect;
import android.widget.AbsoluteLayout;

final class MainInitRunnable implements Runnable {
	final MainActivity activity;

	MainInitRunnable(MainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		Rect rect = new Rect();
		this.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// a visible frame starting at 0 means no status bar is shown
		if (rect.top == 0)
			MainActivity.extraCounter = 1;
		else
			MainActivity.extraCounter = 0;
		AbsoluteLayout layout = new AbsoluteLayout(this.activity);
		this.activity.setContentView(layout);
		// The group is sized from viewWidth and viewHeight, so those values must be set before
		// this runs.
		MainActivity.viewGroup = new UIViewGroup(MainActivity.viewWidth, MainActivity.viewHeight);

		MainActivity.viewGroup.setBackgroundColor(Color.WHITE);
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(MainActivity.viewWidth,
				MainActivity.viewHeight, 0, 0);
		layout.addView(MainActivity.viewGroup, params);
		// Lua starts last, after viewGroup has been assigned and attached to the layout.
		this.activity.initLua();
	}
}
