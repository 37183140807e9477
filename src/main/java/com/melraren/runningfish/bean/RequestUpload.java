/*
 * Asks to dispatch batches on a truck, naming the truck, its driver and the transport time.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RequestUpload extends RequestBase {

	/**
	 * Several batch numbers go out in one request. Transit time is TransHour plus TransMin, for
	 * example 2 and 30 for two and a half hours.
	 */
	@Expose
	@SerializedName("BatchNos")
	public List<String> batchnos;

	/**
	 * 车辆ID
	 */
	@Expose
	@SerializedName("TruckId")
	public String truckid;
	/**
	 * 车牌号
	 */
	@Expose
	@SerializedName("TruckNo")
	public String truckno;
	/**
	 * 承运人ID
	 */
	@Expose
	@SerializedName("DriverUserId")
	public Integer driveruserid;
	/**
	 * 承运人名称
	 */
	@Expose
	@SerializedName("DriverUserName")
	public String driverusername;
	/**
	 * 运输时长小时部分
	 */
	@Expose
	@SerializedName("TransHour")
	public Integer transhour;
	/**
	 * 运输时长分钟部分
	 */
	@Expose
	@SerializedName("TransMin")
	public Integer transmin;
}
