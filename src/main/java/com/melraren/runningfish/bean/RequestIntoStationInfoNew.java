package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//入站扫描请求体（新）
public class RequestIntoStationInfoNew extends RequestBase {

	//单号类型，-1为自动识别
	@Expose
	@SerializedName("OrderNoType")
	public Integer orderNoType;

	//运单号或者包裹号
	@Expose
	@SerializedName("OrderNo")
	public String orderNo;

	//商家ID
	@Expose
	@SerializedName("MerchantId")
	public int merchantId;

	//分站名称
	@Expose
	@SerializedName("StationName")
	public String stationName;
}
