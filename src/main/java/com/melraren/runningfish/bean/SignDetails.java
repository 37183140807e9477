/*
 * One sign-off detail row from the server: merchant, waybill type, package code, status, receiver,
 * package count and return-form code.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Per the field notes, DeliverCode holds a package number when WaybillType is 0 and a converted
 * waybill number when it is 1. WaybillType arrives as a String, so compare it with "0" and "1",
 * not ints.
 */
public class SignDetails {

	//商家ID
    @Expose
    @SerializedName("MerchantId")
    public int merchantId;
    
    //商家名称
    @Expose
    @SerializedName("MerchantName")
    public String merchantName;
	
    //0：普通运单，1：转换运单
    @Expose
    @SerializedName("WaybillType")
    public String waybillType;
    
    /*当WaybillType=0，校验包裹号；
    当WaybillType=1，校验转换单号

    否则，返回的不正确！*/
    @Expose
    @SerializedName("DeliverCode")
    public String deliverCode;
    
    //交货状态
    @Expose
    @SerializedName("WaybillStatus")
    public String waybillStatus;
    
    //接收人，注意空字符串的处理
    @Expose
    @SerializedName("ReceiveBy")
    public String receiveBy;
	
	//包裹数量
    @Expose
    @SerializedName("GoodsNum")
    public int goodsNum;
    
    //回单号码
    @Expose
    @SerializedName("FormCode")
    public String formcode;

}
