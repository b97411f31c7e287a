/*
 * Records drawing commands for a view group as cell objects (images, lines, outlined and filled
 * rectangles, plain and styled text) in one list and asks the group to redraw. Each drawing call
 * appends one item and then calls invalidate. The isUpdate flag lets only the first call after it
 * was last cleared invalidate and re-lay out the group; later calls just append.
 */
package com;

import com.evnelia.cell.ImageItem;
import com.evnelia.cell.LineCell;
import com.evnelia.cell.RectCell;
import com.evnelia.cell.StyledTextItem;
import com.evnelia.cell.TextItem;

import java.util.ArrayList;
import java.util.List;

public class UIDrawCell {
	public  UIImage			mDrawBgImg		= null;
	public int				mBgColor		= 0xffffffff;
	public  boolean isUpdate = false;
	public  UIViewGroup mVg;

	/**
	 * Raw list mixing every item type, so code that reads it has to check each element's class.
	 */
	List mDrawCell = new ArrayList();

	public UIDrawCell(UIViewGroup vg){
		mVg = vg;
		isUpdate = false;
	}
	
	public void DrawImage(UIImage img, int x, int y,int w,int h)
	{
		ImageItem item = new ImageItem();
		item.image = img;
		item.left = x;
		item.top = y;
		item.right = w;
		item.bottom = h;
		mDrawCell.add(item);
		invalidate();
	}
	
	/**
	 * 画线
	 */
	public void  DrawLine(int startx,int starty,int endx,int endy, int width,int nstyle, int ncolor)
	{
		LineCell line = new LineCell ();
		line.x1 = startx;
		line.y1 = starty;
		line.x2 = endx;
		line.y2 = endy;
		line.lineWidth = width;
		line.style = nstyle;
		line.color = ncolor;
		mDrawCell.add(line);
		invalidate();
	}

	/**
	 * 画矩形
	 */
	public void DrawRect(int left,int top,int right,int bottom, int width,int nstyle, int ncolor)
	{
		RectCell rect = new RectCell ();
		rect.x = left;
		rect.y = top;
		// Converts edges to a size: left 10 and right 50 give width 40; a right edge left of the
		// left edge gives a negative width.
		rect.width = right - left;
		rect.height = bottom - top;
		rect.lineWidth = width;
		rect.style = nstyle;
		rect.color = ncolor;
		rect.filled = false;
		mDrawCell.add(rect);
		invalidate();
	}

	/**
	 * 画文本
	 */
	public void DrawString(String str, int x, int y, int h, int ncolor, int isVerCenter)
	{
		TextItem text = new TextItem();
		
		text.text = str;
		text.left = x;
		text.top = y;
		text.right = ncolor;
		text.bottom = h;
		mDrawCell.add(text);
		invalidate();
	}
	
	/**
	 * 填充矩形
	 */
	public void FillRect(int left,int top, int right, int bottom, int width, int nstyle,int ncolor)
	{
		RectCell rect = new RectCell ();
		rect.x = left;
		rect.y = top;
		rect.width = right - left;
		rect.height = bottom - top;
		rect.lineWidth = width;
		rect.style = nstyle;
		rect.color = ncolor;
		rect.filled = true;
		mDrawCell.add(rect);
		invalidate();
	}

	public void drawClear()
	{
		// A fresh list is assigned rather than the old one emptied, so anything still holding the
		// old list keeps its items; no redraw is requested here.
		mDrawCell = new ArrayList();
	}

	public void drawMultiString(String str, int x, int y, int center, int centerVer, int w, int h, int ncolor)
	{
		StyledTextItem text = new StyledTextItem();
		text.text = str;
		text.x = x;
		text.y = y;
		text.style = center;
		text.color = centerVer;
		text.width = w;
		text.height = h;
		mDrawCell.add(text);
		invalidate();
	}

	public void invalidate() {
		// This class sets isUpdate to true and never back to false after the constructor, so
		// another redraw request depends on the flag being cleared elsewhere.
		if(!isUpdate) {
			mVg.view.invalidate();
			// Lays the group out again at its current stored position and size.
			mVg.layout(mVg.x, mVg.y, mVg.x+mVg.width, mVg.y+mVg.height);
		}
		isUpdate = true;
	}

}
