/*
 * Handles an alert confirm click by sending 1 to the Lua alert callback, then repainting the view
 * group.
 */
package com;

import android.content.DialogInterface;

final class AlertConfirmListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
		MainActivity.callLuaFunction("android_enevt_alert", new Object[] { Integer.valueOf(1) });
		MainActivity.viewGroup.groupRepaint();
	}
}
