package com;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648, with padding, no line breaks) for AppSystem's text encoding.
 */
public final class Base64Codec {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
