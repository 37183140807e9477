/*
 * One log line of an order: an operation time kept as a string and a result text.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderLog {
	@SerializedName(value="OperationTime")
	@Expose
    public String operationTime;
	@SerializedName(value="Result")
	@Expose
    public String result;
}
