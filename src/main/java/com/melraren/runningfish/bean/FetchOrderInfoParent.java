/*
 * Wrapper whose Datas key holds a single FetchOrderInfo object.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FetchOrderInfoParent {
	@SerializedName(value = "Datas")
	@Expose
    public FetchOrderInfo datas;
}
