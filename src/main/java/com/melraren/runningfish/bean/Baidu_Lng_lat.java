package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//采集的百度坐标
public class Baidu_Lng_lat {

	@Expose
	@SerializedName("Guid")
	public String guid;

	//采集时间
	@Expose
	@SerializedName("CollectionTime")
	public String collectionTime;

	//经度
	@Expose
	@SerializedName("BaiduLng")
	public String baiduLng;

	//纬度
	@Expose
	@SerializedName("BaiduLat")
	public String baiduLat;

	public String getGuid() {
		return guid;
	}

	public String getCollectionTime() {
		return collectionTime;
	}

	public String getBaiduLng() {
		return baiduLng;
	}

	public String getBaiduLat() {
		return baiduLat;
	}
}
