package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//出站扫描请求体
public class RequestOutStationInfo extends RequestBase {

	//运单号或订单号
	@Expose
	@SerializedName("DeliverCode")
	public String deliverCode;

	//单号类型
	@Expose
	@SerializedName("DeliverCodeType")
	public Integer delivercodetype;

	//配送员ID
	@Expose
	@SerializedName("AssignUserId")
	public int assignUserId;

	//配送员姓名
	@Expose
	@SerializedName("AssignUserName")
	public String assignUserName;

	//是否发送短信
	@Expose
	@SerializedName("IsSendSms")
	public boolean isSendSms;
}
