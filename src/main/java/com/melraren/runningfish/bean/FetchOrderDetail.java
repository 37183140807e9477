/*
 * Gson model of one fetch order line: sender name, phones and address parts, times kept as plain
 * strings, a status code and a waybill number.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FetchOrderDetail {
	@SerializedName(value="AssignDeliverTime" )     //派单时间
	@Expose
	public String assignDeliverTime;
	@SerializedName(value="CreateTime" )
	@Expose
	public String createTime;
	@SerializedName(value="FetchOrderNo" )
	@Expose
	public String fetchOrderNo;
	/**
	 * This is a primitive int, so a missing key reads as 0 rather than null.
	 */
	@SerializedName(value="FetchStatus" )       //揽件状态
	@Expose
	public int fetchStatus;
	@SerializedName(value="IsComplement" )
	@Expose
	public boolean isComplement;
	@SerializedName(value="MobilePhone" )
	@Expose
	public String mobilePhone;
	@SerializedName(value="RequireFetchTime" )  //要求领取他时间
	@Expose
	public String requireFetchTime;
	@SerializedName(value="SendAddress" )
	@Expose
	public String sendAddress;
	@SerializedName(value="SendAreaName" )
	@Expose
	public String sendAreaName;
	@SerializedName(value="SendBy" )
	@Expose
	public String sendBy;
	@SerializedName(value="SendCityName" )
	@Expose
	public String sendCityName;
	@SerializedName(value="SendProvinceName" )
	@Expose
	public String sendProvinceName;
	@SerializedName(value="TelePhone" )
	@Expose
	public String telePhone;
	/**
	 * This is a Long wrapper, so the waybill number stays null when the key is absent.
	 */
	@SerializedName(value="WaybillNo" )
	@Expose
	public Long waybillNo;
}
