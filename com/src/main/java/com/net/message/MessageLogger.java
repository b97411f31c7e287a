package com.net.message;

import android.util.Log;

/**
 * Logs channel events by code.
 */
public final class MessageLogger {
	public static void log(Object source, short code, String name, Object value) {
		Log.d("MessageLogger", code + " " + source + " " + name + " " + value);
	}
}
