/*
 * Shows one image in a matrix-scaled ImageView, loading it from a file under the app directory or,
 * when no such path exists, from the app's assets, and lets the user drag it with one finger and
 * pinch-zoom it with two. Touch handling is a small state machine over mode: a first finger starts
 * a drag, a second finger far enough away starts a zoom, each move rebuilds the matrix from the
 * snapshot taken when the gesture began, and lifting fingers ends the gesture. Each gesture's zoom
 * factor is folded into curScale once the last finger lifts.
 */
package com;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UIBrowseImage extends UIViewGroup{

	public static float MAX_SCALE = 4f;
	public static float MIN_SCALE = 0.25f;
	public static int OFFSET = 20;// 图片与屏幕距离

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private int mode = NONE;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	

	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;
	private float scale = 1f;
	private float curScale = 1f;
	
	private ImageView view;
	
	public UIBrowseImage(int w, int h, String name)
	{
		super(w, h);
		
		Bitmap bm = null;
		
		// If the path exists but is a directory, bm stays null and the view shows no image.
		File  file = new File(MainActivity.appDir+"/"+name);
		try {
			if (file.exists()) {
				if (file.isFile()) {
						bm = BitmapFactory.decodeFile(MainActivity.appDir+"/"+name);
				}
			} else {
				InputStream inst = MainActivity.activity.getAssets().open(name);
				if(inst != null) {
					bm = BitmapFactory.decodeStream(inst);
					inst.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		view = new ImageView(MainActivity.activity);
		view.setImageBitmap(bm);
		view.setScaleType(ImageView.ScaleType.MATRIX);
		addView(view, w, h);
		
	}
	
	private void midPoint(PointF point, MotionEvent event) {
	      float x = event.getX(0) + event.getX(1);
	      float y = event.getY(0) + event.getY(1);
	      point.set(x / 2, y / 2);
	   }
	  
	private float spacing(MotionEvent event) {
	      float x = event.getX(0) - event.getX(1);
	      float y = event.getY(0) - event.getY(1);
	      return (float) Math.sqrt(x * x + y * y);
	   }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		System.out.println("xirtam " + scale + " " + curScale);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 单点触控
		case MotionEvent.ACTION_DOWN:
			// Each move starts again from this snapshot, so translations are measured from the
			// touch-down point and never pile up.
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// On ACTION_POINTER_UP the count still includes the lifting finger, so a two-finger
			// pinch folds its scale only on the final ACTION_UP; e.g. a pinch from 100 px to 200
			// px gives scale 2 and curScale goes from 1 to 2.
			if(event.getPointerCount() == 1){
				curScale *= scale;
				scale = 1f;
			}
			// The finger left after a pinch does not drag until a new ACTION_DOWN.
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers closer than 10 px do not start a zoom, which keeps oldDist well away from
			// zero before it is used as a divisor.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {	
					matrix.set(savedMatrix);
					scale = newDist / oldDist; // 缩放比例。
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		// The matrix is applied after every event, and returning true keeps the rest of the
		// gesture coming to this view.
		view.setImageMatrix(matrix);
		return true;

	}	

}
