/*
 * Background thread that shows the crash message as a long toast, using the context that
 * CrashHandler.init stored.
 */
package com.draberia.baseproject.iNet.exception.copy;

import android.os.Looper;
import android.widget.Toast;

final class CrashToastThread extends Thread
{

	final CrashHandler handler;
	private final String message;

	CrashToastThread (CrashHandler crashHandler, String message)
	{
		super();
		this.handler = crashHandler;
		this.message = message;
	}

	@Override
	public final void run ()
	{
		// Toast needs a Looper on the thread that creates it; loop() then keeps this thread
		// handling the toast's messages until the process is killed.
		Looper.prepare();
		Toast toast = Toast.makeText(handler.context, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:" + this.message,
				Toast.LENGTH_LONG);
		toast.show();
		Looper.loop();
	}
}
