/*
 * Output contract that CLog forwards every log call to; flush and close come from LogConfig and
 * the crash handler.
 */
package com.tencent.huatuo.tool.log;

/**
 * 日志接口
 */
public interface LogTarget 
{
	void v(String tag, String log);
	void i(String tag, String log);
	void d(String tag, String log);
	void w(String tag, String log);
	void e(String tag, String log);

	void flush();
	void close();
}//end interface LogTarget
