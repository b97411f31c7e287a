/*
 * Scrolls a vertical list whose rows are UIViewGroup children of one background group, mBgView,
 * which this view wraps. Child index 0 of mBgView is never treated as a row: insertions at 0 go to
 * 1, deleting index 0 is refused, and restacking starts at 1. mListHeight holds the summed row
 * heights, and mBgView is kept mListHeight + tempPadding tall after each change. Position and size
 * come from setFrame_2 and are forced onto the layout and measure passes, while onScrollChanged
 * records the offset that listGetScrollPos reports.
 */
package com;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

public class UIListView extends ScrollView{
	/**
	 * Set once the visible bottom reaches the end of the scroll range, and cleared when the view
	 * scrolls back.
	 */
	boolean hasOverScroll;
	int height;
	boolean lockSize;
	UIViewGroup mBgView = null;
	int mListHeight;
	int mOffset = 0;
	int posx;
	int posy;
	int rightPadding;
	int tempPadding;
	int width;

	public UIListView(int width, int height) {
		super(MainActivity.activity);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// mBgView is still null here, so setFrame_2 only stores the frame; the background group is
		// sized when it is created below.
		setFrame_2(0, 0, width, height);
		mBgView = new UIViewGroup(width,height);
		mBgView.setPadding(0, 0, 0, tempPadding);	
		addView(mBgView);
	}

	public UIListView(Context context) {
		super(context);
	}

	public void autoSizeChild() {
		int ccount = mBgView.getChildCount();
		mListHeight = 0;
		// Restacks rows from y 0 with no gaps and rebuilds mListHeight from their heights;
		// children that are not UIViewGroup are skipped.
		for (int i = 1; i < ccount; i++) {
			View child = mBgView.getChildAt(i);
			if (child != null && (child instanceof UIViewGroup)) {
				UIViewGroup group = (UIViewGroup) child;
				group.setFrame_2(0, mListHeight, group.width, group.height);
				mListHeight += group.height;
			}
		}
		mBgView.setFrame_2(0, 0, width, mListHeight + tempPadding);
		mBgView.requestLayout();
		this.requestLayout();
	}
	public int listAddChild(UIViewGroup child, int index) {
		int result = 0;
		int childHeight = child.height;
		int ccount = mBgView.getChildCount();
		// 0 is moved to 1 so nothing goes before the index-0 child; -1 means append.
		if (index==0) {
			index=1;
		}
		if (index==-1) {
			index=ccount;
		}
		// Middle insert example: with rows of height 50 at y 0 and 50 (indices 1 and 2, ccount 3),
		// adding a 30-high row at index 2 places it at y 50 and moves the old index-2 row, now at
		// 3, to y 80; mListHeight goes from 100 to 130.
		if (index > 0 && index < ccount) {
			mListHeight += childHeight;
			mBgView.setFrame_2(0, 0, width, mListHeight + tempPadding);
			UIViewGroup nextChild = (UIViewGroup) mBgView.getChildAt(index);
			mBgView.groupAddChild(child, index, 0, nextChild.y);
			// After the insert there are ccount + 1 children, so this bound reaches the last one.
			for (int i = index+1; i < ccount+1; i++) {
				UIViewGroup childAt = (UIViewGroup) mBgView.getChildAt(i);
				childAt.setFrame_2(0, childAt.y + childHeight, childAt.width,
						childAt.height);
			}
		} else {
			// Only the append path passes on groupAddChild's result; a middle insert returns 0.
			result = mBgView.groupAddChild(child, index, 0, mListHeight);
			mListHeight += childHeight;
			mBgView.setFrame_2(0, 0, width, mListHeight + tempPadding);
		}

		mBgView.requestLayout();
		this.requestLayout();

		child.mParentList = this;
		return result;
	}

	public void listDelAll() {
		mBgView.setFrame_2(0, 0, width, tempPadding);
		mBgView.groupDelAll();
		// autoSizeChild recomputes mListHeight from whatever children remain after the clear.
		autoSizeChild();
		listSetScrollPos(0);
		this.requestLayout();
	}

	public void listDelChild(UIViewGroup child) {
		if (child != null && (child instanceof UIViewGroup)) {
			mListHeight -= child.height;
			mBgView.setFrame_2(0, 0, width, mListHeight + tempPadding);
			mBgView.removeView(child);
			// Restacking closes the gap and recomputes mListHeight, replacing the value subtracted
			// above.
			autoSizeChild();
			this.requestLayout();
		}
	}

	public boolean listDelChildIndex(int childIndex) {
		// A negative index selects the last child.
		if (childIndex < 0) {
			childIndex = mBgView.getChildCount() - 1;
		}
		if (childIndex != 0) {
			View child = mBgView.getChildAt(childIndex);
			if (child != null && (child instanceof UIViewGroup)) {
				UIViewGroup group = (UIViewGroup) child;
				final int ccount = mBgView.getChildCount();
				for (int i = childIndex + 1; i < ccount; i++) {
					UIViewGroup childAt = (UIViewGroup) mBgView.getChildAt(i);
					childAt.setFrame_2(0, childAt.x - group.height,
							childAt.width, childAt.height);
				}
				mListHeight -= group.height;
				mBgView.setFrame_2(0, 0, width, mListHeight + tempPadding);
				mBgView.removeView(child);
				// autoSizeChild then repositions every remaining row from y 0; true is returned
				// only when a UIViewGroup was removed.
				autoSizeChild();
				this.requestLayout();
				return true;
			}
		}
		return false;
	}

	public int listGetScrollPos() {
		return mOffset;
	}

	public void listSetScrollPos(int offset) {
		Log.d(MainActivity.logTag, ("SetScrollPos->offset=" + offset));
		this.scrollTo(0, offset);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The bounds handed in by the parent are ignored; the frame from setFrame_2 is used
		// instead.
		super.onLayout(changed, this.posx, this.posy, this.posx + this.width,
				this.posy + this.height);
		if (changed) {
			this.layout(this.posx, this.posy, this.posx + this.width
					+ this.rightPadding, this.posy + this.height
					+ this.tempPadding);
			mBgView.layout(0, 0, this.width, mListHeight + tempPadding);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured size ignores the specs; super still runs so the content child gets
		// measured.
		this.setMeasuredDimension(this.width + this.rightPadding, this.height
				+ this.tempPadding);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		mOffset = t;
		Log.d(MainActivity.logTag, ("offset=" + t));
		// Example: height 400, scroll range 1000 and offset 600 reach the end.
		if (this.getHeight() + t >= this.computeVerticalScrollRange()) {
			if (!hasOverScroll) {
				hasOverScroll = true;
			}
		} else {
			hasOverScroll = false;
		}
	}

	void setFrame_2(int sx, int sy, int sw, int sh) {
		// A negative width or height keeps the current value.
		if (sw < 0) {
			sw = this.width;
		}
		if (sh < 0) {
			sh = this.height;
		}

		// The view is shifted by the difference from the previous position, so repeated calls
		// don't accumulate.
		final int offsetLeft = (sx - this.posx);
		this.offsetLeftAndRight(offsetLeft);
		final int offsetTop = (sy - this.posy);
		this.offsetTopAndBottom(offsetTop);

		this.posx = sx;
		this.posy = sy;
		this.width = sw;
		this.height = sh;
		if (mBgView != null) {
			mBgView.setFrame_2(0, 0, this.width + this.rightPadding,
					mListHeight + tempPadding);
			mBgView.requestLayout();
		}
		this.requestLayout();
	}
}
