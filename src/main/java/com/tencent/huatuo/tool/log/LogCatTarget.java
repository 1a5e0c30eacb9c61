package com.tencent.huatuo.tool.log;

import android.util.Log;

/**
 * Logcat日志
 */
public final class LogCatTarget implements LogTarget
{
	@Override
	public void v(String tag, String log)
	{
		Log.v(tag, log);
	}//end v(String, String)

	@Override
	public void i(String tag, String log)
	{
		Log.i(tag, log);
	}//end i(String, String)

	@Override
	public void d(String tag, String log)
	{
		Log.d(tag, log);
	}//end d(String, String)

	@Override
	public void w(String tag, String log)
	{
		Log.w(tag, log);
	}//end w(String, String)

	@Override
	public void e(String tag, String log)
	{
		Log.e(tag, log);
	}//end e(String, String)

	@Override
	public void flush()
	{
		// Logcat is not buffered here.
	}//end flush()

	@Override
	public void close()
	{
	}//end close()
}//end class LogCatTarget
