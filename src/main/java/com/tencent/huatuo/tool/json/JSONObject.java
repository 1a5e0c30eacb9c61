package com.tencent.huatuo.tool.json;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * JSON对象
 * <li>委托平台的org.json实现，错误以受检的JSONException抛出</li>
 */
public class JSONObject
{
	final org.json.JSONObject mObject;

	public JSONObject()
	{
		mObject = new org.json.JSONObject();
	}//end JSONObject()

	public JSONObject(String json) throws JSONException
	{
		try
		{
			mObject = new org.json.JSONObject(json);
		}//end try
		catch (org.json.JSONException | NullPointerException e)
		{
			throw new JSONException(String.valueOf(e.getMessage()));
		}//end catch
	}//end JSONObject(String)

	JSONObject(org.json.JSONObject object)
	{
		mObject = object;
	}//end JSONObject(org.json.JSONObject)

	/**
	 * Unwraps this package's objects so the platform tree holds only its own types.
	 */
	static Object unwrap(Object value)
	{
		if (value instanceof JSONObject)
			return ((JSONObject) value).mObject;
		if (value instanceof JSONArray)
			return ((JSONArray) value).mArray;
		return value;
	}//end unwrap(Object)

	static Object wrap(Object value)
	{
		if (value instanceof org.json.JSONObject)
			return new JSONObject((org.json.JSONObject) value);
		if (value instanceof org.json.JSONArray)
			return new JSONArray((org.json.JSONArray) value);
		return value;
	}//end wrap(Object)

	public JSONObject put(String name, Object value) throws JSONException
	{
		try
		{
			mObject.put(name, unwrap(value));
			return this;
		}//end try
		catch (org.json.JSONException e)
		{
			throw new JSONException(e.getMessage());
		}//end catch
	}//end put(String, Object)

	public boolean has(String name)
	{
		return mObject.has(name);
	}//end has(String)

	public Object get(String name) throws JSONException
	{
		try
		{
			return wrap(mObject.get(name));
		}//end try
		catch (org.json.JSONException e)
		{
			throw new JSONException(e.getMessage());
		}//end catch
	}//end get(String)

	public String getString(String name) throws JSONException
	{
		try
		{
			return mObject.getString(name);
		}//end try
		catch (org.json.JSONException e)
		{
			throw new JSONException(e.getMessage());
		}//end catch
	}//end getString(String)

	public int getInt(String name) throws JSONException
	{
		try
		{
			return mObject.getInt(name);
		}//end try
		catch (org.json.JSONException e)
		{
			throw new JSONException(e.getMessage());
		}//end catch
	}//end getInt(String)

	public long getLong(String name) throws JSONException
	{
		try
		{
			return mObject.getLong(name);
		}//end try
		catch (org.json.JSONException e)
		{
			throw new JSONException(e.getMessage());
		}//end catch
	}//end getLong(String)

	public double getDouble(String name) throws JSONException
	{
		try
		{
			return mObject.getDouble(name);
		}//end try
		catch (org.json.JSONException e)
		{
			throw new JSONException(e.getMessage());
		}//end catch
	}//end getDouble(String)

	public boolean getBoolean(String name) throws JSONException
	{
		try
		{
			return mObject.getBoolean(name);
		}//end try
		catch (org.json.JSONException e)
		{
			throw new JSONException(e.getMessage());
		}//end catch
	}//end getBoolean(String)

	public JSONObject getJSONObject(String name) throws JSONException
	{
		try
		{
			return new JSONObject(mObject.getJSONObject(name));
		}//end try
		catch (org.json.JSONException e)
		{
			throw new JSONException(e.getMessage());
		}//end catch
	}//end getJSONObject(String)

	public JSONArray getJSONArray(String name) throws JSONException
	{
		try
		{
			return new JSONArray(mObject.getJSONArray(name));
		}//end try
		catch (org.json.JSONException e)
		{
			throw new JSONException(e.getMessage());
		}//end catch
	}//end getJSONArray(String)

	public Set<String> keySet()
	{
		Set<String> keys = new LinkedHashSet<String>();
		Iterator<String> it = mObject.keys();
		while (it.hasNext())
			keys.add(it.next());
		return keys;
	}//end keySet()

	public String toString(int indentSpaces) throws JSONException
	{
		try
		{
			return mObject.toString(indentSpaces);
		}//end try
		catch (org.json.JSONException e)
		{
			throw new JSONException(e.getMessage());
		}//end catch
	}//end toString(int)

	@Override
	public String toString()
	{
		return mObject.toString();
	}//end toString()
}//end class JSONObject
