package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//取件单揽件请求体
public class RequestAddFetchOrder extends RequestBase {

	//取件单号
	@Expose
	@SerializedName("FetchOrderNo")
	public String fetchOrderNo;

	//运单号
	@Expose
	@SerializedName("WaybillNo")
	public Long waybillNo;

	//物品名称
	@Expose
	@SerializedName("SustenanceName")
	public String sustenanceName;

	//收件人
	@Expose
	@SerializedName("ReceiveName")
	public String receiveName;

	//收件人电话
	@Expose
	@SerializedName("ReceiveTelePhone")
	public String receiveTelePhone;

	//收件省
	@Expose
	@SerializedName("ReceiveProvince")
	public String receiveProvince;

	//收件市
	@Expose
	@SerializedName("ReceiveCity")
	public String receiveCity;

	//收件区县
	@Expose
	@SerializedName("ReceiveArea")
	public String receiveArea;

	//收件详细地址
	@Expose
	@SerializedName("ReceiveAddress")
	public String receiveAddress;

	//寄件人
	@Expose
	@SerializedName("SendName")
	public String sendName;

	//寄件人电话
	@Expose
	@SerializedName("SendTelePhone")
	public String sendTelePhone;

	//寄件省
	@Expose
	@SerializedName("SendProvince")
	public String sendProvince;

	//寄件市
	@Expose
	@SerializedName("SendCity")
	public String sendCity;

	//寄件区县
	@Expose
	@SerializedName("SendArea")
	public String sendArea;

	//寄件详细地址
	@Expose
	@SerializedName("SendAddress")
	public String sendAddress;

	//备注
	@Expose
	@SerializedName("Remark")
	public String remark;

	//要求取件时间
	@Expose
	@SerializedName("RequireFetchTime")
	public String requireFetchTime;

	//重量
	@Expose
	@SerializedName("Weight")
	public int weight;
}
