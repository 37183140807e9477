package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//请求体基类，携带登录用户信息
public class RequestBase {

	//员工ID
	@Expose
	@SerializedName("UserId")
	public int userId;

	//分站ID
	@Expose
	@SerializedName("StationId")
	public int stationId;

	//分公司编码
	@Expose
	@SerializedName("DistributionCode")
	public String distributionCode;

	//系统分配编码
	@Expose
	@SerializedName("SystemDistributionCode")
	public String systemDistributionCode;

	//用登录用户填充
	public void initUser(UserInfo user) {
		userId = user.userId;
		stationId = user.deptId;
		distributionCode = user.distributionCode;
		systemDistributionCode = user.systemDistributionCode;
	}
}
