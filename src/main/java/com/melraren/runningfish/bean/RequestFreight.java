package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//运费查询请求体
public class RequestFreight {

	//寄件区县ID
	@Expose
	@SerializedName("SendAreaId")
	public String sendAreaId;

	//收件区县ID
	@Expose
	@SerializedName("ReceiveAreaId")
	public String receiveAreaId;

	//重量
	@Expose
	@SerializedName("Weight")
	public String weight;
}
