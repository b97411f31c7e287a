/*
 * A horizontal scroll list whose whole content is one UIViewGroup, mBgView, with children placed
 * side by side; mListWidth holds their total width and mBgView is resized to match after every
 * change. Child slot 0 of mBgView is kept out of the list: inserts at 0 go to 1, deleting index 0
 * is refused and re-packing starts at 1. The list's own frame is kept in posx, posy, width and
 * height through setFrame_2 and is enforced in onMeasure and onLayout, in place of what the parent
 * passes in. The last horizontal scroll offset is recorded in onScrollChanged for
 * hlistGetScrollPos.
 */
package com;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;

public class UIHListView extends HorizontalScrollView{
	int width, height;
	int posx, posy;
	int rightPadding, tempPadding;
	boolean hasOverScroll;

	int mListWidth;
	boolean lockSize;
	UIViewGroup mBgView = null;
	
	int mOffset = 0;
	
	public UIHListView(int w, int h) {
		super(MainActivity.activity);
		this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		setFrame_2(0, 0, w, h);
		mBgView = new UIViewGroup(w, h);
		// tempPadding still holds its default 0 here.
		mBgView.setPadding(0, 0, 0, tempPadding);
		this.addView(mBgView);
	}

	public UIHListView(Context context) {
		super(context);
	}

	public int hlistAddChild(UIViewGroup vg, int index) {
		int offset, childWidth;
		offset = 0;
		childWidth = vg.width;
		int count = mBgView.getChildCount();
		if(index == 0){
			index = 1;
		}
		// -1 means append after the last child.
		if(index == -1){
			index = count;
		}
		// Middle insert: the new child takes the x of the child now at index, then every later
		// child moves right by its width; e.g. width 30 inserted at 2 puts it at the old child's x
		// and shifts the rest by 30.
		if ((index > 0) && (index < count)) {
			offset = childWidth;
			mListWidth += offset;
			mBgView.setFrame_2(0, 0, mListWidth, this.height);
			UIViewGroup nextChild = (UIViewGroup) mBgView.getChildAt(index);
			this.mBgView.groupAddChild(vg, index, nextChild.x, 0);
			// The bound is count+1 because the insert has just added one child.
			for (int i = index + 1; i < count+1 ; i++) {
				UIViewGroup child = (UIViewGroup) mBgView.getChildAt(i);
				child.setFrame_2(child.x + offset, 0, child.width, child.height);
			}
			// Middle inserts report 0; appends report what groupAddChild returns.
			index = 0;
		} else {
			// Any other index, including one past the end, places the child at x = mListWidth.
			index = this.mBgView.groupAddChild(vg, index, mListWidth, 0);
			mListWidth += childWidth;
			mBgView.setFrame_2(0, 0, mListWidth, this.height);
		}
		mBgView.requestLayout();
		this.requestLayout();
		// Back-reference so the child can reach the list holding it.
		vg.mParentHList = this;
		return index;
	}

	public void hlistDelAll() {
		mBgView.setFrame_2(0, 0, width, tempPadding);
		mBgView.groupDelAll();
		// Rebuilds mListWidth from whatever children groupDelAll leaves.
		autoSizeChild();
		this.requestLayout();
	}

	public void hlistDelChild(UIViewGroup vg) {
		if ((vg != null) && (vg instanceof UIViewGroup)) {
			int offset = vg.width;
			mListWidth = mListWidth-offset;
			mBgView.setFrame_2(0, 0, mListWidth, this.height);
			mBgView.removeView(vg);
			// Re-packs the remaining children from x 0 so the removed child's gap closes.
			autoSizeChild();
			requestLayout();
		}
	}

	public boolean hlistDelChildIndex(int index) {
		// A negative index means the last child.
		if (index < 0) {
			index = mBgView.getChildCount() - 1;
		}
		if(index == 0){
			return false;
		}
		View view = mBgView.getChildAt(index);
		if ((view != null) && (view instanceof UIViewGroup)) {
			UIViewGroup vg = (UIViewGroup) view;
			int offset = vg.height;
			int count = mBgView.getChildCount();
			for (int i = index + 1; i < count; i++) {
				UIViewGroup child = (UIViewGroup) mBgView.getChildAt(i);
				child.setFrame_2(0, child.x - offset, child.width, child.height);
			}
			mListWidth = mListWidth-vg.width;
			mBgView.setFrame_2(0, 0, mListWidth, this.height);
			mBgView.removeView(view);
			autoSizeChild();
			this.requestLayout();
			return true;
		}
		return false;
	}

	public int hlistGetScrollPos() {
		return mOffset;
	}

	public void hlistSetScrollPos(int offset) {
		Log.d(MainActivity.logTag, "SetScrollPos->offset=" + offset);
		this.scrollTo(offset, 0);
	}

	public void autoSizeChild(){
		int count = this.mBgView.getChildCount();
		mListWidth = 0;
		// Starts at 1 so child 0 is neither moved nor counted; children of width 40 and 60 land at
		// x 0 and 40, giving mListWidth 100.
		for (int index = 1; index < count; index++) {
			View view = mBgView.getChildAt(index);
			if ((view != null) && (view instanceof UIViewGroup)) {
				UIViewGroup vg = (UIViewGroup) view;
				vg.setFrame_2(mListWidth, 0, vg.width, vg.height);
				mListWidth += vg.width;
			}
		}
		mBgView.setFrame_2(0, 0, mListWidth, height);
		mBgView.requestLayout();
		this.requestLayout();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The bounds the parent passes are ignored in favour of the stored frame.
		super.onLayout(changed, posx, posy, posx + width, posy + height);
		// When the frame is unchanged the pass stops here, so the nested layout() below ends
		// after one round.
		if (!changed) {
			return;
		}
		
		this.layout(posx, posy, posx + width + rightPadding, posy + height + tempPadding);
		this.mBgView.layout(0, 0, mListWidth, height);
	}

	@Override
	protected void onMeasure(int ws, int hs) {
		super.onMeasure(ws, hs);
		// Measured size comes from the stored frame whatever the measure specs say.
		this.setMeasuredDimension(width + rightPadding, height + tempPadding);
	}

	@Override
  	protected void onScrollChanged(int l, int top, int  oldl, int oldt) {
		super.onScrollChanged(l,top,oldl,oldt);
		this.mOffset = l;
		Log.d(MainActivity.logTag, "offset="+top);
		if (this.getHeight() + top >= computeVerticalScrollRange()) {
			if (!hasOverScroll) {
				hasOverScroll = true;
			}
		} else {
			hasOverScroll = false;
		}
	}

	 void setFrame_2(int l, int t, int w, int h) {
		// A negative width or height keeps the current value.
		int newWidth = ((w<0)?width:w);
		int newHeight = ((h<0)?height:h);
		// Offsets by the change from the old position so the view moves at once, before the next
		// layout pass.
		this.offsetLeftAndRight(l - posx);
		this.offsetTopAndBottom(t - posy);

		posx = l;
		posy = t;
		width = newWidth;
		height = newHeight;
		if (mBgView != null) {
			mBgView.setFrame_2(0, 0, mListWidth, height);
			mBgView.requestLayout();
		}
		this.requestLayout();
	}

}
