package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//获取已录入运单信息请求体
public class RequestGetExpressOrderInfo extends RequestBase {

	//运单号
	@Expose
	@SerializedName("WaybillNo")
	public Long waybillNo;

	//分站名称
	@Expose
	@SerializedName("StationName")
	public String stationName;
}
