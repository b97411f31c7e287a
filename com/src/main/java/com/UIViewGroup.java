/*
 * An absolutely positioned container that Lua drives through the group methods. It keeps its own
 * frame in x, y, width and height, and forces Android's measuring and layout to use those values,
 * so most setters update the fields and then lay the view out again. Child index 0 is reserved for
 * a drawing UIView sized to the group: the add methods never insert at 0, and groupDelAll puts
 * that view back. Alpha, scale and position changes go to ViewAnimator while a batch is open;
 * otherwise they apply at once.
 */
package com;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;

import java.util.HashMap;

public class UIViewGroup extends AbsoluteLayout{
	
	static public HashMap mHashCodes = null;
	
	public float alpha = 1.f;
	/**
	 * Drawing surface kept at child index 0 and sized to the group; groupClear, groupSetBgImg and
	 * groupSetDrawCell work through its drawCell.
	 */
	UIView view = null;
	Object extData = null;
	
	public int textHeight = 10;
	/**
	 * Current frame size; onMeasure and onLayout report these values whatever the parent asks for.
	 */
	int width = 0, height = 0;
	/**
	 * orgW and orgH keep the constructor size, so a scale is always relative to it; x and y are
	 * the frame origin inside the parent.
	 */
	int orgW = 0,orgH = 0, x = 0,y = 0;
	
	/**
	 * Each is set by its matching add method; onLayout stretches every one that is set to fill
	 * this group.
	 */
	UIListView mListView = null;
	UIHListView mHListView = null;
	UIWebView mWebView = null;
	UIVideoView mVideoView = null;
	UIInputBox mEditView = null;
	
	float mAlpha = 1.f;
	/**
	 * True from a press until a release, unless the finger moves too far; GroupTouchListener
	 * reports a click only while it holds.
	 */
	boolean isFocus = false;
	float touchX,touchY;	//触摸点坐标
	public float mSx = 1.f, mSy = 1.f; 	//比例缩放
	/**
	 * Owning list, if any; groupSetWH asks it to re-fit its children when this group's size
	 * changes.
	 */
	public UIListView mParentList =  null;
	public UIHListView mParentHList = null;
	
	/**
	 * Identity hash taken once at construction; Lua uses it to name this group in events.
	 */
	int mHashCode;
	
	public UIViewGroup(int w,int h)
	{
		super(MainActivity.activity);
		mHashCode = this.hashCode();
		Log.d("lua", "hashcode ="+mHashCode);
		// view is still null here, so setFrame_2 sets only the group's frame; the drawing view is
		// then created at full size and added at index 0.
		this.setFrame_2(0, 0, w, h);
		orgW = w;
		orgH = h;
		view = new UIView(MainActivity.activity, w, h);
		addView(view, 0, new LayoutParams(w,h,0,0));
		view.setFocusable(true);
		setOnTouchListener(new GroupTouchListener(this));
		
	}
	
	// add child control
	public int groupAddChild(UIViewGroup viewGroup, int index, int x, int y)
	{
		int count = this.getChildCount();
		// An index outside 0..count appends, and index 0 becomes 1 so the drawing view stays
		// first; with 3 children, index 7 becomes 3 and the child goes last.
		if (index > count || index < 0)
			index = count;
		// The child is sized from its own width and height fields, then its frame is moved to x,
		// y.
		addView(viewGroup,  index == 0 ? 1 : index, new LayoutParams(viewGroup.width, viewGroup.height, x, y));
		viewGroup.setFrame_2(x, y, viewGroup.width, viewGroup.height);
		this.requestLayout();
		// Returns the child count before the insert, not the position used.
		return count;
	}
	
	// 添加输入框控件
	public int groupAddChildEidt(UIInputBox inputBox, int index, int x, int y)
	{
		// Only the latest input box is remembered; placement follows the same index rules as
		// groupAddChild.
		this.mEditView = inputBox;
		int count = this.getChildCount();
		if (index > count || index < 0)
			index = count;
		addView(mEditView,  index == 0 ? 1 : index, 
				new LayoutParams(mEditView.width, mEditView.height, x, y));
		mEditView.setFrame_2(x, y, mEditView.width, mEditView.height);
		this.requestLayout();
		return count;
	}
	
	// 添加横向列表控件
	public int groupAddChildHList(UIHListView hListView,int index, int x, int y)
	{
		// Remembering the list lets onLayout stretch it to this group's size.
		this.mHListView = hListView;
		int count = this.getChildCount();
		if (index > count || index < 0)
			index = count;
		addView(mHListView,  index == 0 ? 1 : index, 
				new LayoutParams(mHListView.width, mHListView.height, x, y));
		mHListView.setFrame_2(x, y, mHListView.width, mHListView.height);
		this.requestLayout();
		return count;
	}
	// 添加列表控件
	public int groupAddChildList(UIListView listView, int index, int x, int y)
	{
		mListView = listView;
		int count = this.getChildCount();
		if (index > count || index < 0)
			index = count;
		addView(listView,  index == 0 ? 1 : index, 
				new LayoutParams(listView.width, listView.height, x, y));
		mListView.setFrame_2(x, y, mListView.width, mListView.height);
		this.requestLayout();
		return count;
	}
	
	//  添加视频控件
	public int groupAddChildVedio(UIVideoView videoView, int index, int x, int y)
	{
		mVideoView = videoView;
		int count = this.getChildCount();
		if (index > count || index < 0)
			index = count;
		addView(mVideoView,  index == 0 ? 1 : index, 
				new LayoutParams(mVideoView.mWidth, mVideoView.mHeight, x, y));
		// The position goes straight into mX and mY rather than through setFrame_2; the
		// requestLayout on this group follows.
		mVideoView.mX = x;
		mVideoView.mY = y;
		this.requestLayout();
		return count;
	}
	
	public int groupAddChildWeb(UIWebView webView, int index, int x, int y)
	{
		mWebView = webView;
		int count = this.getChildCount();
		if (index > count || index < 0)
			index = count;
		addView(mWebView,  index == 0 ? 1 : index, 
				new LayoutParams(mWebView.mWidth, mWebView.mHeight, x, y));
		// UIWebView lays itself out at mX, mY, so setting them places it without a layout request
		// from the child.
		mWebView.mX = x;
		mWebView.mY = y;
		this.requestLayout();
		return count;
	}
	
	public void groupClear()
	{
		// Detaches the draw cell from the drawing view and redraws it; child views are left in
		// place.
		view.drawCell = null;
		view.invalidate();
	}
	
	// 删除所有孩子
	public void groupDelAll()
	{
		// Removing everything also removes the drawing view, so it is added back at index 0 with
		// the current size.
		removeAllViews();
		addView(view, 0,new LayoutParams(width,height,0,0));
	}
	
	/** 
	 * remove child from this viewgroup
	 * @return the index of the child view in the viewgroup, or -1 if the child is null
	 */
	public int groupDelChild(UIViewGroup viewGroup)
	{
		int index = -1;
		if (viewGroup == null)
			return index;
		// indexOfChild gives -1 for a view that is not a child, so -1 is returned in that case
		// too.
		index = indexOfChild(viewGroup);
		removeView(viewGroup);
		return index; 
	}
	
	/**
	 * remove the child View at given index from this viewgroup;
	 * an index of 0 or less removes the last child
	 */
	public boolean groupDelChildIndex(int index)
	{
		// With 4 children, an index of 0 or -2 removes child 3, the last; when only the drawing
		// view is left, that view is removed.
		if (index <= 0)
			index = this.getChildCount() -1;
		// getChildAt returns null past the end, so an index that is too large gives false.
		View view = getChildAt(index);
		if (view != null)
		{
			removeView(view);
			return true;
		}
		return false;
	}
	
	//添加get hashcode
	public int groupGetHashcode()
	{
		Log.d("lua", "hashcode");
		return mHashCode;
	}
	
	public int groupGetStringWidth(String text)
	{
		return UIView.checkText(text);
	}
	
	// 刷新
	public void groupRepaint()
	{
		this.invalidate();
	}
	
	public void groupSetAlpha(float alpha)
	{
		// Below API 11, or when no batch is open, only the background drawable is faded, and a
		// group with no background shows no change; alpha 0.5 gives the drawable (int)(0.5*255) =
		// 127.
		if (Build.VERSION.SDK_INT >= 11){
			if (ViewAnimator.isEnabled()){
				ViewAnimator.addAlphaAnimation(this, alpha);
			}
			else{
				if (getBackground() != null)
					getBackground().setAlpha((int)(alpha * 255));
			}
				
		}
		else{
			if (getBackground() != null)
				getBackground().setAlpha((int)(alpha * 255));
		}
		
		// mAlpha records the request even when the change is only queued as an animation.
		mAlpha = alpha;
		// Lays the group out at its stored frame at once, the same last step most setters take.
		this.layout(x, y, x+ width, y + height);
	}

	// 设置背景色
	public void groupSetBgColor(int color)
	{
		// The alpha byte is forced to ff, so any transparency in color is ignored: 0x00336699
		// becomes an opaque 0xff336699.
		this.setBackgroundColor(0xff000000 | color);
		this.layout(x, y, x+ width, y + height);
	}
	
	// 设置背景图片
	public void groupSetBgImg(UIImage bgBitmap){
		// A draw cell must have been set with groupSetDrawCell first, since the image is stored on
		// it.
		view.drawCell.mDrawBgImg = bgBitmap;
		view.invalidate();
		this.layout(x, y, x+ width, y + height);
	}
	
	public void groupSetDrawCell(UIDrawCell drawCell)
	{
		view.drawCell = drawCell;
	}
	
	// 设置隐藏
	public void groupSetHidden(Boolean hidden){
		// hidden must not be null, since it is unboxed here.
		if (!hidden){
			this.setVisibility(VISIBLE);
		}
		else
		{
			// GONE, not INVISIBLE, so a hidden group takes no space in layout.
			this.setVisibility(GONE);
		}
		this.layout(x, y, x+ width, y + height);
		
	}
	
	public void groupSetRotate(float degrees)
	{
		// The pivot is the group's centre; each call starts again from 0 degrees and takes one
		// second.
		Animation ra = new RotateAnimation(0, degrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000); 
		// The rotated look stays after the animation ends, but only drawing turns; the frame and
		// the touch area do not.
		ra.setFillAfter(true);	  
		this.startAnimation(ra);		
	}
		
	public void groupSetScale(float scaleX, float scaleY){
		
		// Inside an open batch the scale is only queued and the frame is left as it is;
		// ViewAnimator.applyScale calls back into this method.
		if (Build.VERSION.SDK_INT >= 11){
			if (ViewAnimator.isEnabled()){
				ViewAnimator.addScaleAnimation(this, scaleX, scaleY);
			}
			else{
				// The scale applies to the size given at construction and keeps the centre fixed.
				// For width 100 and scale 0.5, the new width is 50 and x moves right by 25.
				float realScaleX = orgW*scaleX;
				float realScaleY = orgH*scaleY;
				// The offset uses the current width, so the current centre stays put: going from
				// width 50 to scale 1 with orgW 100 gives (50 - 100)/2 = -25, moving x left by 25.
				float offsetX    = (width - realScaleX)/2;
				float offsetY    = (height- realScaleY)/2;
				
				// The size is set first so that groupSetXY lays the group out with the new size.
				groupSetWH((int)realScaleX, (int)realScaleY);
				groupSetXY((int)(x+offsetX), (int)(y+offsetY));
			}
		}
		else{
			// Below API 11 only the size changes, so the group grows from its top-left corner.
			groupSetWH((int)(orgW*scaleX), (int)(orgH*scaleY));
		}
		
		mSx = scaleX;
		mSy = scaleY;
		this.layout(x, y, x+ width, y + height);
	}
	
	// 设置宽高
	public void groupSetWH(int w,int h){
		// Sizes the frame and the drawing view but keeps x and y; unlike setFrame_2, negative
		// values are stored as given.
		this.width  = w;
		this.height = h;
		view.setSize(w, h);
		this.setLayoutParams(new LayoutParams(width,height,x,y));
		if (mParentList != null)	// 更新列表控件大小
		{
			mParentList.autoSizeChild();
		}
		if (mParentHList != null)	// 更新列表控件大小
		{
			mParentHList.autoSizeChild();
		}
		this.layout(x, y, x+ width, y + height);
	}
	
	// 设置坐标
	public void groupSetXY(int x,int y){
		
		// In an open batch the move is only queued and x and y are left unchanged;
		// ViewAnimator.applyPosition calls this method to set the final place.
		if (Build.VERSION.SDK_INT >= 11){
			if (ViewAnimator.isEnabled()){
				ViewAnimator.addPositionAnimation(this, x, y);
			}
			else{
				this.x = x;
				this.y = y;
				// New layout params and a direct layout call together make the move show now and
				// hold through the parent's next layout pass.
				this.setLayoutParams(new LayoutParams(width, height, this.x, this.y));
				this.requestLayout();
				this.layout(this.x, this.y, this.x+ width, this.y + height);
			}
		}
		else{
			this.x = x;
			this.y = y;
			this.setLayoutParams(new LayoutParams(width, height, this.x, this.y));
			this.requestLayout();
			this.layout(this.x, this.y, this.x+ width, this.y + height);
		}
	}
	
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// The parent's bounds are ignored, and the stored frame is passed on instead.
		super.onLayout(changed, x, y, x+width, y+height);
		// On a change, the group lays itself out at its frame, fills the drawing view, and
		// stretches any list, horizontal list, web or video child to its full size at 0, 0.
		if (changed)
		{
			this.layout(x, y, x+ width, y + height);
			view.layout(0, 0, width, height);
			
			if (mListView != null)
			{
				this.layout(x, y, x+ width, y + height);
				mListView.setFrame_2(0, 0, width, height);
			}
			if (mHListView != null)
			{
				this.layout(x, y, x+ width, y + height);
				mHListView.setFrame_2(0, 0, width, height);
			}
			if (mWebView != null)
			{
				this.layout(x, y, x+ width, y + height);
				mWebView.setFrame_2(0, 0,width, height );
			}
			if (mVideoView != null)
			{
				this.layout(x, y, x+ width, y + height);
				mVideoView.setFrame_2(0, 0, width, height );
			}
		}
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Whatever the measure specs say, the measured size is the stored width and height, so
		// wrap or match values from the parent have no effect.
		setMeasuredDimension(width, height);
	}
	
	public void setFrame_2(int x, int y, int width, int height){
		
		// A negative width or height keeps the current value: setFrame_2(10, 20, -1, 50) changes
		// only x, y and height.
		if (width < 0)
			width = this.width;
		if (height < 0)
			height = this.height;
		
		
		// The bounds already laid out are shifted by the change in origin before it is stored, so
		// moving x from 10 to 40 shifts the view 30 pixels right at once.
		offsetLeftAndRight(x - this.x);
		offsetTopAndBottom(y - this.y);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		
		if (view != null){
			view.setSize(width, height);
			view.requestLayout();
		}
		this.requestLayout();
	}
}
