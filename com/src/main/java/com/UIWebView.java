/*
 * A WebView with a fixed frame that it imposes on Android's measuring and layout, with zoom
 * controls and JavaScript switched on. LoadFile loads a path from the app directory when it names
 * an existing file, and otherwise falls back to the packaged assets; LoadHtml takes the same path.
 */
package com;

import android.webkit.WebView;

import java.io.File;

public class UIWebView extends  WebView{
	public int mWidth = 0, mHeight = 0,mX = 0,mY = 0;
	public UIWebView(int w,int h)
	{
		super(MainActivity.activity);
		mHeight = h;
		mWidth = w;		
		
		this.getSettings().setBuiltInZoomControls(true);// 显示zoom控制
        this.getSettings().setSupportZoom(true);// 支持缩放
       
        this.getSettings().setJavaScriptEnabled(true);			
	}
	
	public void LoadFile(String url)
	{
		File newFile = new File(MainActivity.appDir+"/"+url);
		// An existing directory under appDir loads nothing, and it does not fall back to the
		// assets either.
		if(newFile.exists())
		{
			if(newFile.isFile())
				super.loadUrl("file://"+MainActivity.appDir+"/"+url);
		}
		else
		{
			super.loadUrl("file:///android_asset/" + url);
		}
		
		
	}
	
	public void LoadHtml(String html)
	{
		// The argument is a file path, not HTML markup; it goes through LoadFile.
		this.LoadFile(html);
	}
	
	public void LoadUrl(String url)
	{
		super.loadUrl(url);
	}

	
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// The parent's bounds are ignored in favour of mX, mY, mWidth and mHeight.
		super.onLayout(changed, mX, mY, mX + mWidth, mY + mHeight);
		if (changed)
		{
			this.layout(mX, mY, mX + mWidth, mY + mHeight);
		}
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(mWidth, mHeight);
	}
	
	void setFrame_2(int x,int y,int w,int h)
	{
		// Only stores the frame and asks for layout; onLayout and onMeasure then apply it.
		mX = x;mY = y;mWidth = w;mHeight = h;
		this.requestLayout();
	}
	
}
