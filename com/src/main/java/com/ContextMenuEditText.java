/*
 * EditText whose context-menu handler catches any exception from the base handling, prints it, and
 * reports the item as not consumed.
 */
package com;

import android.content.Context;
import android.widget.EditText;

final class ContextMenuEditText extends EditText {
	

	ContextMenuEditText(UIInputBox inputBox, Context context) {
		super(context);
		this.inputBox = inputBox;
	}

	final UIInputBox inputBox;

	public boolean onTextContextMenuItem(int id) {
	    boolean consumed = false;
	    try { 
	        consumed = super.onTextContextMenuItem(id);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return consumed;
	}
}
