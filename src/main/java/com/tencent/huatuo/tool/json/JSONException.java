package com.tencent.huatuo.tool.json;

/**
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
public class JSONException extends Exception
{
	public JSONException(String message)
	{
		super(message);
	}//end JSONException(String)
	
}//end JSONException
