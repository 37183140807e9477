package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//多单签收请求体
public class RequestMoreOrderDoSign extends RequestMoreOrderInfo {

	//签收方式
	@Expose
	@SerializedName("SignType")
	public int signType;

	//签收人
	@Expose
	@SerializedName("SignCustomer")
	public String signCustomer;

	//支付方式
	@Expose
	@SerializedName("AcceptType")
	public int acceptType;

	//支付原因编码
	@Expose
	@SerializedName("PayReasonCode")
	public String payReasonCode;

	//月结编码
	@Expose
	@SerializedName("PeriodAccountCode")
	public String periodAccountCode;
}
