/*
 * Times code sections in the verbose log: start optionally logs a message and returns a record of
 * the tag and start time in milliseconds; complete logs its message under that tag with the
 * elapsed time appended. When LOG_STOPWATCH is false, neither logs.
 */
package com.tencent.huatuo.tool.log;

import com.tencent.huatuo.tool.util.StringExt;

/**
 * 计时器
 */
public class Stopwatch 
{
	private Stopwatch()
	{
	}//end Stopwatch()
	
	public static StopwatchRecord start(String tag)
	{
		return start(tag, null);
	}//end start(String)
	
	public static StopwatchRecord start(String tag, String message)
	{
		if (LogConfig.LOG_STOPWATCH)
		{
			if (!StringExt.isNullOrEmpty(message))
				CLog.v(tag, message);
			
			return new StopwatchRecord(tag);
		}//end if
		return StopwatchRecord.sNull;
	}//end start(String, String)

	public static void complete(StopwatchRecord stopwatchRecord, String message)
	{
		if (LogConfig.LOG_STOPWATCH)
		{
			if (stopwatchRecord == null)
				return;

			if (LogConfig.LOG_STOPWATCH_TIME)
				CLog.v(stopwatchRecord.mTag, String.format("%s Time: %sms", message, stopwatchRecord.getElapsedTime()));
			else
				CLog.v(stopwatchRecord.mTag, message);
		}//end if
	}//end complete(StopwatchRecord, String)
	
	public static class StopwatchRecord 
	{
		private final String mTag;
		private final long mRecordTime;
		
		StopwatchRecord(String tag)
		{
			mTag = tag;
			mRecordTime = System.currentTimeMillis();
		}//end StopwatchRecord(String)

		/**
		 * Shared record returned when stopwatch logging is off; its null tag would make CLog drop
		 * any line logged with it.
		 */
		private static final StopwatchRecord sNull = new StopwatchRecord(null);
		
		long getElapsedTime()
		{
			return System.currentTimeMillis() - mRecordTime;
		}//end getElapsedTime()
	}//end class StopwatchRecord
	
}//end class Stopwatch
