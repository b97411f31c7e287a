/*
 * Hides the soft keyboard when the watched view loses focus, using the input method manager and
 * the view's window token; gaining focus does nothing.
 */
package com;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class InputFocusListener implements View.OnFocusChangeListener {
    final UIInputBox inputBox;

	InputFocusListener(UIInputBox uiInputBox) {
		this.inputBox = uiInputBox;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus){
		if (!hasFocus){
			 InputMethodManager imm = (InputMethodManager)
					 MainActivity.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			 imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
