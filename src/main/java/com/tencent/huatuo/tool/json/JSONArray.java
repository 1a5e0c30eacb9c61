package com.tencent.huatuo.tool.json;

/**
 * JSON数组
 * <li>委托平台的org.json实现，错误以受检的JSONException抛出</li>
 */
public class JSONArray
{
	final org.json.JSONArray mArray;

	public JSONArray()
	{
		mArray = new org.json.JSONArray();
	}//end JSONArray()

	JSONArray(org.json.JSONArray array)
	{
		mArray = array;
	}//end JSONArray(org.json.JSONArray)

	public int length()
	{
		return mArray.length();
	}//end length()

	public JSONArray put(Object value)
	{
		mArray.put(JSONObject.unwrap(value));
		return this;
	}//end put(Object)

	public String getString(int index) throws JSONException
	{
		try
		{
			return mArray.getString(index);
		}//end try
		catch (org.json.JSONException e)
		{
			throw new JSONException(e.getMessage());
		}//end catch
	}//end getString(int)

	public JSONObject getJSONObject(int index) throws JSONException
	{
		try
		{
			return new JSONObject(mArray.getJSONObject(index));
		}//end try
		catch (org.json.JSONException e)
		{
			throw new JSONException(e.getMessage());
		}//end catch
	}//end getJSONObject(int)

	@Override
	public String toString()
	{
		return mArray.toString();
	}//end toString()
}//end class JSONArray
