package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//多单滞留请求体
public class RequestMoreOrderDoRemain extends RequestMoreOrderInfo {

	//一级滞留原因编码
	@Expose
	@SerializedName("FirstReasonCode")
	public String firstReasonCode;

	//二级滞留原因编码
	@Expose
	@SerializedName("SecondReasonCode")
	public String secondReasonCode;
}
