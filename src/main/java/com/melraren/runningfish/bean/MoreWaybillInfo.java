/*
 * Summary of one waybill: deliver code, merchant, receiver and two amounts. The amounts are Float
 * wrappers, so each stays null when its key is missing.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MoreWaybillInfo {
	@SerializedName(value="DeliverCode")
	@Expose
	public String deliverCode;
	
	@SerializedName(value="MerchantName")
	@Expose
	public String merchantName;
	
	@SerializedName(value="NeedAmount")
	@Expose
	public Float needAmount;
	
	@SerializedName(value="NeedBackAmount")
	@Expose
	public Float needBackAmount;
	
	@SerializedName(value="ReceiveBy")
	@Expose
	public String receiveBy;
}
