/*
 * Gson model of a courier's statistics, with counts as ints and money values as floats. All fields
 * are primitives except image, so a missing numeric key leaves 0 rather than null.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyInfos {
	
	@SerializedName(value="SignCount")
	@Expose
	public int signCount;
	@SerializedName(value="AverageScore")
	@Expose
	public int averageScore;
	@SerializedName(value="FlowersCount")
	@Expose
	public int flowersCount;
	@SerializedName(value="MonthCommission")
	@Expose
	public float monthCommission;
	@SerializedName(value="RefuseCount")
	@Expose
	public int refuseCount;
	@SerializedName(value="SingleVolume")
	@Expose
	public int singleVolume;
	@SerializedName(value="CommonOrder")
	@Expose
	public float commonOrder;
	/**
	 * The key OTwoO fills oTwoO. The annotation fixes the key, so the Java name can change without
	 * breaking parsing.
	 */
	@SerializedName(value="OTwoO")
	@Expose
	public float oTwoO;
	@SerializedName(value="ReturnGoodsOrder")
	@Expose
	public float returnGoodsOrder;
	@SerializedName(value="FetchOrder")
	@Expose
	public float fetchOrder;
	/**
	 * This is the only text field, and it stays null when its key is absent.
	 */
	@SerializedName(value="Image")
	@Expose
	public String image;
	@SerializedName(value="PickUpAmount")
	@Expose
	public float pickUpAmount;
	@SerializedName(value="RealBackAmount")
	@Expose
	public float realBackAmount;
	@SerializedName(value="DepositAmount")
	@Expose
	public float depositAmount;
	@SerializedName(value="ShitCount")
	@Expose
	public int shitCount;
	@SerializedName(value="WaitBackStationCount")
	@Expose
	public int waitBackStationCount;
	@SerializedName(value="RemainCount")
	@Expose
	public int remainCount;
	@SerializedName(value="RealAmount")
	@Expose
	public float realAmount;



	
}
