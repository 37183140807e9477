/*
 * Pairs a fetch order number with its detail entries, which are read as an array from the key
 * Detials.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FetchOrder {
	@SerializedName(value="Detials")
	@Expose
    public FetchOrderDetail[] detials;
	@SerializedName(value="FetchOrderNo")
	@Expose
    public String fetchOrderNo;
}
