package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//获取取件单详情请求体
public class RequestGetFetchOrderInfo extends RequestBase {

	//取件单号
	@Expose
	@SerializedName("FetchOrderNo")
	public String fetchOrderNo;
}
