package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//按员工号查询司机请求体
public class RequestDriverInfo extends RequestBase {

	//员工号
	@Expose
	@SerializedName("UserCode")
	public String usercode;
}
