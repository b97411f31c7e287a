/*
 * Wraps a Bitmap with its size and keeps a global registry, imagemap, from string keys to weak
 * references, so live images can be found by key without being kept alive by it. Images come from
 * an existing bitmap, a blank buffer of a given size, or a path loaded from a file under the app
 * directory and otherwise from assets. getImage returns the registered image for a key or, failing
 * that, loads the key as a path. imgClear recycles the pixels, and getSrc reloads them later for
 * images that know their path.
 */
package com;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UIImage {
	/**
	 * Entries are never removed in this class, so a key whose image was collected keeps an entry
	 * holding an empty reference.
	 */
	public static HashMap imagemap = new HashMap();
	public Bitmap    mBitmap;
	protected int        width=-1;
	protected boolean        is3D=false;
	protected int       height=-1;
	protected String		key= null;
	protected boolean		hasBuffer = false;
	public	   boolean 		mIsNine=false;
	
	public String mFilePath = null;
	
	/**
	 * Not registered in imagemap and given no key.
	 */
	public UIImage(Bitmap src) {
		mBitmap =src;
		width = mBitmap.getWidth();
		height = mBitmap.getHeight();
	}

	public UIImage(int width, int height, boolean hasBuffer) {
		try {
			this.width = width;
			this.height = height;
			key = Integer.toString(this.hashCode());
			WeakReference wr = new WeakReference(this);
			imagemap.put(key, wr);
			// A 1x1 image is registered but gets no bitmap and no buffer flag.
			if ((width == 1) && (height == 1)) {
				return;
			}

			if (hasBuffer) {
				this.hasBuffer = true;
			} else {
				// ARGB_8888 uses 4 bytes a pixel, so 100x50 takes 20000 bytes.
				mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Registry keys are hash strings, while the fallback treats key as a file path; the newly
	 * loaded image is registered under its own hash, not under the key passed in.
	 */
	public static UIImage getImage(String key) {
		if (imagemap.containsKey(key))  {
			WeakReference wr = (WeakReference) imagemap.get(key);
			if (wr.get() != null) {
				return (UIImage) wr.get();
			}
		}
		return new UIImage(key);
	}
	
	public static UIImage CreateImage(String key) {
		return new UIImage(key);
	}
	
	
	
	public static void clearAllImageCache() {
		Iterator it = imagemap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			UIImage img = (UIImage)((WeakReference)entry.getValue()).get();
			if (img != null) {
				img.imgClear();
			}
		}
	}
	
	public Bitmap getSrc() {
		if ((mBitmap == null) && (mFilePath != null)) {
			// Greater than 0 so a name must have text before ".9."; "btn.9.png" is marked
			// nine-patch.
			if (mFilePath.indexOf(".9.") > 0) {
				mIsNine = true;
			}
			try {
				File file = new File(MainActivity.appDir+'/'+mFilePath);
				if (file.isFile()) {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					mBitmap = BitmapFactory.decodeFile(file.getPath(), opt);
				} else {
					InputStream inst = MainActivity.activity.getAssets().open(mFilePath);
					if (inst != null) {
						mBitmap = BitmapFactory.decodeStream(inst);
						inst.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mBitmap;
	}
	
	public UIImage(String key) {
		this.mFilePath = key;
		if (mFilePath.indexOf(".9.") > 0) {
			mIsNine = true;
		}
		try {	
			File file = new File(MainActivity.appDir+'/'+mFilePath);
			if (file.isFile()) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				mBitmap = BitmapFactory.decodeFile(file.getPath(), opt);
				mBitmap.getConfig();
				// Sizes come from the options filled in by the decode.
				width = opt.outWidth;
				height = opt.outHeight;
			} else {
				InputStream inst = MainActivity.activity.getAssets().open(key);
				if (inst != null) {
					mBitmap = BitmapFactory.decodeStream(inst);
					inst.close();
					width = mBitmap.getWidth();
					height = mBitmap.getHeight();				
				}
			}
			// Registration runs only when loading got this far; an exception before it leaves the
			// image out of imagemap.
			this.key = Integer.toString(this.hashCode());
			WeakReference wr = new WeakReference(this);
			imagemap.put(this.key,wr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void imgClear() {
		if (mBitmap != null) {
			// After recycle the bitmap is unusable and is dropped, so getSrc can reload it from
			// mFilePath.
			mBitmap.recycle();
			mBitmap=null;
			System.gc();
		}
	}

	/**
	 * 获取图片的高度
	 * 
	 * @return 返回的是图片的高度
	 */
	public Double imgGetHeight() {
		return (double)height;
	}

	/**
	 * 获取图片的宽度
	 * 
	 * @return 返回的是图片的宽度
	 */
	public Double imgGetWidth() {
		return (double)width;
	}

}
