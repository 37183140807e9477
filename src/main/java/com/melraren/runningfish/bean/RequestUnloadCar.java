/*
 * Request that carries the batch number of a truck load to unload.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestUnloadCar extends RequestBase {
	@Expose
	@SerializedName("BatchNo")
	public String BatchNo;
}
