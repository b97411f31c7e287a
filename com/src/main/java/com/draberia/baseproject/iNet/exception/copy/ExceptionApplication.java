/*
 * Application subclass whose onCreate installs the singleton CrashHandler with the application
 * context, so crash handling covers the whole process.
 */
package com.draberia.baseproject.iNet.exception.copy;

import android.app.Application;

public class ExceptionApplication extends Application
{
	/**
	 * 这里覆写onCreate处理 UncaughtException 线程中的异常
	 */
	@Override
	public void onCreate ()
	{
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 这里初始化 CrashHandler ，进入入口哦亲
		crashHandler.init(getApplicationContext());
	}
}
