package com.tencent.huatuo.tool;

/**
 * 日志标签定义
 * <li>日志标签统一定义于此</li>
 */
public final class LogTags
{
	/**
	 * Log
	 */
	public static final String LOG_TAG_LOG = "com.qq.tool.log";
	/**
	 * Shell
	 */
	public static final String LOG_TAG_SHELL = "shell";
	/**
	 * Io
	 */
	public static final String LOG_TAG_IO = "io";
	/**
	 * Crash
	 */
	public static final String LOG_TAG_CRASH = "crash";
	/**
	 * Util
	 */
	public static final String LOG_TAG_UTIL = "util";

	/**
	 * Holds only tag constants; the private constructor keeps the class from being instantiated.
	 */
	private LogTags()
	{
	}//end LogTags()
}//end class LogTags
