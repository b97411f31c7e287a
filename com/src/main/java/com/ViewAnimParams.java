/*
 * Records one queued animation request: the target view, a kind code, and the values for that
 * kind. Type 1 stores a position, type 2 a scale pair and type 3 an alpha. Fields of the other
 * kinds stay 0, and any other type stores no values.
 */
package com;

import android.view.View;

public final class  ViewAnimParams{
	
	private View view;
	private float posX;
	private float posY;
	private float scaleX;
	private float scaleY;
	private float alpha;
	
	private int   type = 0;
			
	public ViewAnimParams(View view, float x, float y,int type){
		this.view = view;
		this.type = type;
		if (type == 1){
			posX = x;
			posY = y;
		}
		else if (type == 2){
			scaleX = x;
			scaleY = y;
		}
		else if (type == 3){
			alpha = x;
		}
	}

	public final float getAlpha() {
		return alpha;
	}

	public final float getScaleX() {
		return scaleX;
	}

	public final float getScaleY() {
		return scaleY;
	}

	public final int getType() {
		return type;
	}

	public final View getView() {
		return view;
	}

	public final float getPosX() {
		return posX;
	}

	public final float getPosY() {
		return posY;
	}
}
