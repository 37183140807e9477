package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

//上传采集的百度坐标
public class RequestUploadCoordinate extends RequestBase {

	@Expose
	@SerializedName("Coordinates")
	public List<Baidu_Lng_lat> coordinates;
}
