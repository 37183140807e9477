/*
 * Serializable delivery point holding delivery code, merchant, receiver, address, coordinates,
 * distance, goods count, sort number and waybill type. The numbers use wrapper types, so each one
 * stays null when its key is absent.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PointInfo implements Serializable {
	@SerializedName(value="DeliverCode")
	@Expose
    public String deliverCode;
	
	
	@SerializedName(value="Distance")
	@Expose
    public Double distance;
	
	
	@SerializedName(value="GoodsNum")
	@Expose
    public Integer goodsNum;
	
	/**
	 * Latitude and longitude arrive as strings and must be parsed before any numeric use.
	 */
	@SerializedName(value="Latitude")
	@Expose
    public String latitude;
	
	@SerializedName(value="Longitude")
	@Expose
    public String longitude;
	
	@SerializedName(value="MerchantName")
	@Expose
    public String merchantName;
	
	@SerializedName(value="ReceiveAddress")
	@Expose
    public String receiveAddress;
	
	@SerializedName(value="ReceiveBy")
	@Expose
    public String receiveBy;
	
	@SerializedName(value="Sortnum")
	@Expose
    public Integer sortnum;
	
	@SerializedName(value="WaybillType")
	@Expose
    public String waybillType;
	
}
