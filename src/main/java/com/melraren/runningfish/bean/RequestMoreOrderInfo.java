package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//多单签收、拒收、滞留的请求体：取信息和提交共用的字段
public class RequestMoreOrderInfo extends RequestBase {

	//运单号列表
	@Expose
	@SerializedName("DeliverCodes")
	public String[] deliverCodes;

	//单号类型
	@Expose
	@SerializedName("DeliverCodeType")
	public Integer delivercodetype;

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
}
