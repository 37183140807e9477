package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//登录请求体
public class RequestLogin {

	//用户名
	@Expose
	@SerializedName("UserName")
	public String userName;

	//MD5后的密码
	@Expose
	@SerializedName("PassWord")
	public String password;

	//所选分公司编码
	@Expose
	@SerializedName("DistributionCode")
	public String distributionCode;
}
