package com.melraren.runningfish.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melraren.runningfish.bean.UploadImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 待上传图片列表与JSON互转（存数据库用）
 */
public class MyJSONUtils {

	public static String listToJson(List<UploadImage> list) {
		return new Gson().toJson(list == null ? new ArrayList<UploadImage>() : list);
	}

	public static List<UploadImage> jsonToList(String json) {
		return new Gson().fromJson(json, new TypeToken<List<UploadImage>>() {
		}.getType());
	}
}
