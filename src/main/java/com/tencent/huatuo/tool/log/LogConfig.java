/*
 * Sets up logging: initialize stores the application context, installs a crash handler as the
 * thread default, and only then builds CLog's targets, because the file target reads this context
 * when it is constructed. flush and close just forward to CLog.
 */
package com.tencent.huatuo.tool.log;

import android.content.Context;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * 日志配置
 */
public final class LogConfig 
{
	static final boolean LOG_LOGCAT = true;
	static final boolean LOG_FILE = true;
	static final int LOG_SAVE_DAYS = 3;
	
	static final boolean LOG_STOPWATCH = true;
	static final boolean LOG_STOPWATCH_TIME = true;
	
	private static Context sContext;
	
	public static void initialize(Context context)
	{
		// Wraps the current default handler, so a crash is still passed on after it is logged.
		LogConfig.initialize(context, new CUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
	}//end initialize(Context)
	
	public static void initialize(Context applicationContext, UncaughtExceptionHandler uncaughtExceptionHandler)
	{
		sContext = applicationContext;
		
		// register crash callback
		Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
		
		CLog.initialize();
	}//end initialize(Context, UncaughtExceptionHandler)
	
	public static void flush()
	{
		CLog.flush();
	}//end flush()
	
	public static void close()
	{
		CLog.close();
	}//end close()
	
	static Context getApplicationContext()
	{
		return sContext;
	}//end getApplicationContext()
}//end class LogConfig
