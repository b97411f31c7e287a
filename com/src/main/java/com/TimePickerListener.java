/*
 * Forwards the chosen time to the Lua timer-picker callback as hour, from 0 to 23, and minute.
 */
package com;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class TimePickerListener implements TimePickerDialog.OnTimeSetListener {
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		MainActivity.callLuaFunction("android_enevt_timerPicker",
				new Object[] { Integer.valueOf(hourOfDay), Integer.valueOf(minute) });
	}
}
