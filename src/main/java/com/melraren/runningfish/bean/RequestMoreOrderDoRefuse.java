package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//多单拒收请求体
public class RequestMoreOrderDoRefuse extends RequestMoreOrderInfo {

	//拒收原因编码
	@Expose
	@SerializedName("FirstReasonCode")
	public String firstReasonCode;
}
