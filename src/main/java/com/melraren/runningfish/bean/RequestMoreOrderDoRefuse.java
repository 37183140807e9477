package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//多单拒收请求体
public class RequestMoreOrderDoRefuse extends RequestMoreOrderInfo {

	//接口版本
	@Expose
	@SerializedName("Version")
	public String version;

	//纬度
	@Expose
	@SerializedName("Latitude")
	public String latitude;

	//经度
	@Expose
	@SerializedName("Longitude")
	public String longitude;

	//描述
	@Expose
	@SerializedName("Descript")
	public String descript;

	//拒收原因编码
	@Expose
	@SerializedName("FirstReasonCode")
	public String firstReasonCode;
}
