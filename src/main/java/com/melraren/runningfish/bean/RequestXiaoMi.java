/*
 * Request with Start and End strings, plus start and end indexes sent as ints to page the detail
 * rows returned.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 小米速递
 */
public class RequestXiaoMi extends RequestBase {

	@Expose
	@SerializedName("Start")
	public String Start;
	
	@Expose
	@SerializedName("End")
	public String End;

	@Expose
	@SerializedName("DetailsDataStartIndex")
	public int detailsDataStartIndex;

	@Expose
	@SerializedName("DetailsDataEndIndex")
	public int detailsDataEndIndex;
	
}
