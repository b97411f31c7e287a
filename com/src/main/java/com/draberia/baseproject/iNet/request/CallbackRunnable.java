package com.draberia.baseproject.iNet.request;

/**
 * Hands one step of a request's outcome to its callback on the main thread.
 */
final class CallbackRunnable implements Runnable {
	static final int START = 0, PROGRESS = 1, SUCCESS = 2, FAILURE = 3, FINISH = 4;

	private final RequestRunner runner;
	private final int kind;
	private final String text;
	private final long current, total;

	CallbackRunnable(RequestRunner runner, int kind, String text, long current, long total) {
		this.runner = runner;
		this.kind = kind;
		this.text = text;
		this.current = current;
		this.total = total;
	}

	public void run() {
		if (runner.download != null) {
			switch (kind) {
			case START: runner.download.onStart(); break;
			case PROGRESS: runner.download.onProgress(current, total); break;
			case SUCCESS: runner.download.onSuccess(text); break;
			case FAILURE: runner.download.onError(text); break;
			default: runner.download.onFinish();
			}
		} else {
			switch (kind) {
			case SUCCESS: runner.callback.onSuccess(text); break;
			case FAILURE: runner.callback.onFailure(text); break;
			case FINISH: runner.callback.onFinish(); break;
			}
		}
	}
}
