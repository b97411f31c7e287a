/*
 * Reports each finished text edit of a UIInputBox to Lua: after every change it calls
 * android_enevt_edit_change with the box's hash code and the full current text. The before-change
 * and on-change hooks do nothing.
 */
package com;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

final class InputTextWatcher implements TextWatcher {
    final UIInputBox inputBox;

	InputTextWatcher(UIInputBox uiInputBox) {
		this.inputBox = uiInputBox;
	}

	public final void afterTextChanged(Editable s) {
		String content = s.toString();
		Log.d("luanative","onEditorAction");
		MainActivity.callLuaFunction("android_enevt_edit_change", 
									new Object[]{
												   this.inputBox.editGetHashcode(),content,
												});
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
