package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//商家信息
public class Merchant implements Serializable {

	//商家ID
	@Expose
	@SerializedName("MerchantId")
	public int merchantId;

	//商家名称
	@Expose
	@SerializedName("MerchantName")
	public String merchantName;

	public int getMerchantId() {
		return merchantId;
	}

	public String getMerchantName() {
		return merchantName;
	}
}
