package com.melraren.runningfish.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从JSON文本中取某个键的值（对象或数组的值返回其JSON文本）
 */
public class JsonUtils {

	public static String getJsonString(String json, String key) throws JSONException {
		return new JSONObject(json).getString(key);
	}

	public static int getJsonInt(String json, String key) throws JSONException {
		return new JSONObject(json).getInt(key);
	}

	public static boolean getJsonBoolean(String json, String key) throws JSONException {
		return new JSONObject(json).getBoolean(key);
	}
}
