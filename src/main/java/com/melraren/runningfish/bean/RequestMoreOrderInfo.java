package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//多单签收、拒收、滞留的请求体：运单号及其类型（取信息和提交共用）
public class RequestMoreOrderInfo extends RequestBase {

	//运单号列表
	@Expose
	@SerializedName("DeliverCodes")
	public String[] deliverCodes;

	//单号类型
	@Expose
	@SerializedName("DeliverCodeType")
	public Integer delivercodetype;
}
