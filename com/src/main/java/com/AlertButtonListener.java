/*
 * Handles an alert dialog button click by sending 0 to the Lua alert callback, then repainting the
 * view group.
 */
package com;

import android.content.DialogInterface;

final class AlertButtonListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
		MainActivity.callLuaFunction("android_enevt_alert", new Object[] { Integer.valueOf(0) });
		MainActivity.viewGroup.groupRepaint();
	}
}
