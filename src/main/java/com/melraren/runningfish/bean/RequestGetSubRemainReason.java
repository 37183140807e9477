package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//获取滞留二级原因请求体（分公司编码取自父类）
public class RequestGetSubRemainReason extends RequestBase {

	//一级原因编号
	@Expose
	@SerializedName("StatusNo")
	public String statusNo;
}
