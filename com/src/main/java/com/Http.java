package com;

import com.draberia.baseproject.iNet.request.RequestRunner;

import java.io.UnsupportedEncodingException;

/**
 * HTTP requests made from Lua; each result reaches android_enevt_onHttp with this object's
 * hashCode.
 */
public class Http {
	public void httpGet(String url) {
		RequestRunner.request(url, null, null, new HttpCallback(this));
	}

	public void httpPost(String url, String body) throws UnsupportedEncodingException {
		RequestRunner.request(url, "application/x-www-form-urlencoded", body.getBytes("UTF-8"),
				new HttpCallback(this));
	}
}
