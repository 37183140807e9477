/*
 * Holds the fetch order array from Datas and a Percent value. Percent is a Double, so it stays
 * null when the key is absent.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FetchOrders {
	@SerializedName(value="Datas")
	@Expose
    public FetchOrder[] datas;
	
	@SerializedName(value="Percent")
	@Expose
    public Double percent;
}
