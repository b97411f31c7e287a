package com.draberia.baseproject.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class DeviceUtil {
	/**
	 * The phone's device id (IMEI), as the telephony service reports it.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
