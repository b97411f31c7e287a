/*
 * View whose layout pass stores its height and right edge in MainActivity as the view dimensions.
 */
package com;

import android.content.Context;
import android.view.View;

final class MainLayoutView extends View {
	final MainActivity activity;

	MainLayoutView(MainActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		MainActivity.viewHeight = bottom - top;
		// The right coordinate equals the width only when left is 0.
		MainActivity.viewWidth = right;
		super.onLayout(changed, left, top, right, bottom);
	}
}
