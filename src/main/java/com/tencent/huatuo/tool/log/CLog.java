package com.tencent.huatuo.tool.log;

import android.util.Log;

import com.tencent.huatuo.tool.util.StringExt;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志类
 * <li>支持多个日志输出目标</li>
 */
public class CLog
{
	/**
	 * Null until initialize runs, and until then every logging, flush and close call does nothing.
	 */
	private static List<LogTarget> sLogTargets;

	private CLog()
	{
	}//end CLog()
	
	/**
	 * Replaces any earlier target list, with logcat first and then the daily file. LogFileTarget
	 * reads the context that LogConfig must already hold.
	 */
	static void initialize()
	{
		sLogTargets = new ArrayList<LogTarget>();
		sLogTargets.add(new LogCatTarget());
		sLogTargets.add(new LogFileTarget());
	}//end initialize()
	
	public static void v(String tag, String log)
	{
		// A call with a null or empty tag or message is dropped before it reaches any target.
		if (StringExt.isNullOrEmpty(tag) || StringExt.isNullOrEmpty(log))
			return;
		
		if (sLogTargets != null)
		{
			for (LogTarget lt : sLogTargets)
			{
				if (lt != null)
					lt.v(tag, log);
			}//end for
		}//end if
	}//end v(String, String)

	
	public static void i(String tag, String log)
	{
		if (StringExt.isNullOrEmpty(tag) || StringExt.isNullOrEmpty(log))
			return;
		
		if (sLogTargets != null)
		{
			for (LogTarget lt : sLogTargets)
			{
				if (lt != null)
					lt.i(tag, log);
			}//end for
		}//end if
	}//end i(String, String)
	
	public static void d(String tag, String log)
	{
		if (StringExt.isNullOrEmpty(tag) || StringExt.isNullOrEmpty(log))
			return;
		
		if (sLogTargets != null)
		{
			for (LogTarget lt : sLogTargets)
			{
				if (lt != null)
					lt.d(tag, log);
			}//end for
		}//end if
	}//end d(String, String)
	
	public static void w(String tag, String log)
	{
		if (StringExt.isNullOrEmpty(tag) || StringExt.isNullOrEmpty(log))
			return;

		if (sLogTargets != null)
		{
			for (LogTarget lt : sLogTargets)
			{
				if (lt != null)
					lt.w(tag, log);
			}//end for
		}//end if
	}//end w(String, String)
	
	public static void e(String tag, String log)
	{
		if (StringExt.isNullOrEmpty(tag) || StringExt.isNullOrEmpty(log))
			return;
		
		if (sLogTargets != null)
		{
			for (LogTarget lt : sLogTargets)
			{
				if (lt != null)
					lt.e(tag, log);
			}//end for
		}//end if
	}//end e(String, String)
	
	public static void e(String tag, Throwable e)
	{
		// A null throwable logs nothing; otherwise its full stack trace text goes out at error
		// level through e(String, String).
		if (e != null)
		{
			e(tag, Log.getStackTraceString(e));
		}//end if
	}//end e(String, Throwable)
	
	/**
	 * File output is buffered, so lines reach the disk only after flush or close.
	 */
	static void flush()
	{
		if (sLogTargets != null)
		{
			for (LogTarget lt : sLogTargets)
			{
				if (lt != null)
					lt.flush();
			}//end for
		}//end if
	}//end flush()
	
	static void close()
	{
		if (sLogTargets != null)
		{
			for (LogTarget lt : sLogTargets)
			{
				if (lt != null)
					lt.close();
			}//end for
		}//end if
	}//end close()
}//end class CLog
