package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//入站扫描请求体
public class RequestIntoStationInfo extends RequestBase {

	//运单号或订单号
	@Expose
	@SerializedName("DeliverCode")
	public String deliverCode;

	//单号类型
	@Expose
	@SerializedName("DeliverCodeType")
	public Integer delivercodetype;
}
