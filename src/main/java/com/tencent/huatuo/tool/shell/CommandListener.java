package com.tencent.huatuo.tool.shell;

/**
 * 监听Shell返回结果
 */
public interface CommandListener 
{
	/**
	 * Called once per standard output line, with the newline removed, on the thread running exec.
	 */
	void reportLine(String line);
}//end interface CommandListener
