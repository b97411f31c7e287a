/*
 * Result callback that passes an HTTP reply to android_enevt_onHttp as the Http object's hash
 * code, a success flag and the response text.
 */
package com;

import android.util.Log;

import com.draberia.baseproject.iNet.callback.ResultCallback;

final class HttpCallback extends ResultCallback {
	final Http http;

	HttpCallback(Http http) {
		this.http = http;
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onFailure(String result) {
		MainActivity.callLuaFunction("android_enevt_onHttp",
				new Object[] { Integer.valueOf(this.http.hashCode()), Boolean.valueOf(false), result });
	}

	@Override
	public void onSuccess(String result) {
		Log.d("HTTP->onSuccess", result);
		// Same argument order as onFailure, with true in place of false.
		MainActivity.callLuaFunction("android_enevt_onHttp",
				new Object[] { Integer.valueOf(this.http.hashCode()), Boolean.valueOf(true), result });
	}
}
