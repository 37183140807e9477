package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//获取基础数据请求体
public class RequestBasicData extends RequestBase {

	//客户端版本号
	@Expose
	@SerializedName("Version")
	public int version;
}
