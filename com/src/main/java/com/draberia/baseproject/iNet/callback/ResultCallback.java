package com.draberia.baseproject.iNet.callback;

/**
 * Outcome of a request, on the main thread: the response body goes to onSuccess, a failure (I/O
 * or a non-2xx status) to onFailure(String), then onFinish. Override what is needed.
 */
public class ResultCallback {
	public void onSuccess(String result) {
	}

	public void onFailure(String result) {
	}

	public void onFailure() {
	}

	public void onError(String result) {
	}

	public void onFinish() {
	}
}
