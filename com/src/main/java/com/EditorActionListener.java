/*
 * Reports editor actions from a UIInputBox to Lua as android_enevt_edit_action, passing only the
 * box's id; the listener keeps no state beyond that box.
 */
package com;

import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {
	EditorActionListener(UIInputBox inputBox) {
		this.inputBox = inputBox;
	}

	final UIInputBox inputBox;

	/**
	 * actionId and event are ignored, so every action key sends the same Lua call.
	 */
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Log.d("luanative", "onEditorAction");
		// Returning false lets the default editor action run as well.
		MainActivity.callLuaFunction("android_enevt_edit_action", 
				new Object[]{
				this.inputBox.editGetHashcode()
				});
		return false;
	}
}
