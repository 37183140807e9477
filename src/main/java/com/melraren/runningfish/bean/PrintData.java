/*
 * Gson model of the data for printing a waybill. It holds sender and receiver names, companies,
 * phones and addresses, plus station, sorting center, site and zone codes. It also carries goods
 * name and count, fee amounts and the waybill number. Every number is a primitive, so an absent
 * key reads as 0 instead of null.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrintData {
	@SerializedName(value="AcceptAmount")
	@Expose
	public double acceptAmount;
	/**
	 * The fee type is an int code, and this class gives no meaning to its values.
	 */
	@SerializedName(value="DeliverFeeType")
	@Expose
	public int deliverFeeType;
	@SerializedName(value="DeliverStationName")
	@Expose
	public String deliverStationName;
	@SerializedName(value="DistributeName")
	@Expose
	public String distributeName;
	@SerializedName(value="ExpressPackageType")
	@Expose
	public int expressPackageType;
	@SerializedName(value="Factorage")
	@Expose
	public double factorage;
	@SerializedName(value="FinaciaWeight")
	@Expose
	public double finaciaWeight;
	@SerializedName(value="MerchantNo")
	@Expose
	public String merchantNo;
	@SerializedName(value="ProtectedFee")
	@Expose
	public double protectedFee;
	@SerializedName(value="ReceiveAddress")
	@Expose
	public String receiveAddress;
	@SerializedName(value="ReceiveCompany")
	@Expose
	public String receiveCompany;
	@SerializedName(value="ReceiveName")
	@Expose
	public String receiveName;
	@SerializedName(value="ReceivePhone")
	@Expose
	public String receivePhone;
	@SerializedName(value="ReceiveTelPhone")
	@Expose
	public String receiveTelPhone;
	@SerializedName(value="Remark")
	@Expose
	public String remark;
	@SerializedName(value="SendAddress")
	@Expose
	public String sendAddress;
	@SerializedName(value="SendCompany")
	@Expose
	public String sendCompany;
	@SerializedName(value="SendGoodsName")
	@Expose
	public String sendGoodsName;
	@SerializedName(value="SendGoodsNum")
	@Expose
	public int sendGoodsNum;
	@SerializedName(value="SendName")
	@Expose
	public String sendName;
	@SerializedName(value="SendPhone")
	@Expose
	public String sendPhone;
	@SerializedName(value="SendTelPhone")
	@Expose
	public String sendTelPhone;
	@SerializedName(value="SiteNo")
	@Expose
	public String siteNo;
	@SerializedName(value="SortingCenterName")
	@Expose
	public String sortingCenterName;
	/**
	 * Fees are doubles, so their sums can carry binary rounding; for example, 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	@SerializedName(value="TotalFee")
	@Expose
	public double totalFee;
	/**
	 * This is a long, so waybill numbers beyond the int range stay whole; a fractional JSON value
	 * fails to parse.
	 */
	@SerializedName(value="WaybillNo")
	@Expose
	public long waybillNo;
	@SerializedName(value="ZoneCode")
	@Expose
	public String zoneCode;
}
