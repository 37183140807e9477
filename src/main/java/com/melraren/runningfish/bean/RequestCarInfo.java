package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//查询车辆信息请求体
public class RequestCarInfo extends RequestBase {

	//车辆编码
	@Expose
	@SerializedName("TruckId")
	public String truckid;
}
