/*
 * Crash handler that logs the throwable's stack trace under the crash tag, flushes and closes all
 * log targets, then passes the crash to the handler it wrapped, if any.
 */
package com.tencent.huatuo.tool.log;

import com.tencent.huatuo.tool.LogTags;

import java.lang.Thread.UncaughtExceptionHandler;

public final class CUncaughtExceptionHandler implements UncaughtExceptionHandler 
{
	private final UncaughtExceptionHandler mDefaultHandler;
	
	public CUncaughtExceptionHandler(UncaughtExceptionHandler defaultHandler)
	{
		mDefaultHandler = defaultHandler;
	}//end CUncaughtExceptionHandler(UncaughtExceptionHandler)

	@Override
	public void uncaughtException(Thread thread, Throwable ex) 
	{
		// 记录崩溃日志并保存到文件
		CLog.e(LogTags.LOG_TAG_CRASH, ex);
		// Flush before close so buffered lines reach the log file.
		CLog.flush();
		CLog.close();
		
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}//end uncaughtException(Thread, Throwable)
}//end class CUncaughtExceptionHandler
