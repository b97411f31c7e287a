/*
 * Installs itself as the process-wide handler for uncaught exceptions. When one arrives, it starts
 * a thread that shows the exception message as a toast, waits three seconds so the toast can
 * appear, then kills the process.
 */
package com.draberia.baseproject.iNet.exception.copy;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException 处理器
 * 
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler
{
	// 程序的 Context 对象 
	Context context;
	// 系统默认的 UncaughtException 处理类
	private Thread.UncaughtExceptionHandler defaultHandler;
	// CrashHandler 实例
	private static CrashHandler instance = new CrashHandler();
	// 用来存储设这些信息和异常信息
	private Map crashInfos = new HashMap();
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	/** 保证只有一个 CrashHandler 实例 */
	private CrashHandler ()
	{
	}

	/** 获取 CrashHandler 实例 ，单例模式 */
	public static CrashHandler getInstance ()
	{
		return instance;
	}

	public final void init (Context c)
	{
		context = c;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// After this call, every thread without its own handler reports uncaught exceptions here,
		// so init must run before the crash it is meant to catch.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当 UncaughtException 发生时会转入该函数来处理
	 */
	@Override
	public final void uncaughtException (Thread thread, Throwable ex)
	{
		if (ex != null)
		{
			// 使用 Toast 来显示异常信息
			new CrashToastThread(this, ex.getMessage()).start();
		}
		try
		{
			// The pause gives the toast thread time to display; an interruption only shortens it
			// and is logged, and the process is still killed.
			Thread.sleep(3000);
		}
		catch (InterruptedException e)
		{
			Log.e("CrashHandler", "error : ", e);
		}
		// 结束应用程序
		Process.killProcess(Process.myPid());
		System.exit(1);
	}
}
