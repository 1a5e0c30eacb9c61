package com.tencent.huatuo.tool.shell;

/**
 * Shell返回结果
 */
public final class CommandResult 
{
	private String mText;
	private long mTime;
	private int mExitCode;
	
	CommandResult(String result, long time, int exitCode)
	{
		mText = result;
		mTime = time;
		mExitCode = exitCode;
	}//end CommandResult(String, long, int)
	
	public String getText()
	{
		return mText;
	}//end getText()
	
	/**
	 * 获取返回执行时间(ms)
	 */
	public double getTime()
	{
		// mTime is in nanoseconds; for example, 2,500,000 ns becomes 2.5 ms.
		return mTime / 1000000.0;
	}//end getTime()
	
	public int getExitCode()
	{
		return mExitCode;
	}//end getExitCode()
}//end class CommandResult
