/*
 * Forwards a picked date to the Lua date-picker callback as year, month and day.
 */
package com;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// DatePicker months run from 0 to 11, so March arrives as 2 and is passed as 3.
		MainActivity.callLuaFunction("android_enevt_datePicker", new Object[] { Integer.valueOf(year),
				Integer.valueOf(monthOfYear + 1), Integer.valueOf(dayOfMonth) });
	}
}
