/*
 * Describes a truck load ready for dispatch. It holds the available carriers, destination station,
 * order and package counts, batch code, and whether a carrier is present.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseUploadCar extends Response {

	@Expose
	@SerializedName("CarrierInfos")
	public List<CarrierInfo> carrierinfos;
	/**
	 * 目的地分站ID
	 */
	@Expose
	@SerializedName("DestinationId")
	public Integer destinationid;
	/**
	 * 目的地分站名称
	 */
	@Expose
	@SerializedName("DestinationName")
	public String destinationname;
	
	/**
	 * A boxed Integer, so an absent OrderCount stays null; check for null before unboxing it into
	 * arithmetic.
	 */
	@Expose
	@SerializedName("OrderCount")
	public Integer ordercount;
	/**
	 * 包裹数
	 */
	@Expose
	@SerializedName("PackageCount")
	public Integer packagecount;
	/**
	 * 班次代码
	 */
	@Expose
	@SerializedName("BatchNo")
	public String batchno;
	/**
	 * 是否有承运人
	 */
	@Expose
	@SerializedName("IsHaveCarrier")
	public boolean ishavecarrier;
	
	
	
}
