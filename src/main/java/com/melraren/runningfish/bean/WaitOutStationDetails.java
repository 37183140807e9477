/*
 * One detail row for a package waiting to leave the station: merchant, waybill type, package code,
 * status, receiver, package count and return-form code.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Shares its JSON keys and field types with WaitIntoStationDetails and SignDetails. WaybillType
 * and WaybillStatus arrive as strings, while GoodsNum and MerchantId are ints that default to 0.
 */
public class WaitOutStationDetails {

	//商家ID
    @Expose
    @SerializedName("MerchantId")
    public int merchantId;
    
    //商家名称
    @Expose
    @SerializedName("MerchantName")
    public String merchantName;
	
    //面单类型
    @Expose
    @SerializedName("WaybillType")
    public String waybillType;
    
    //包裹号
    @Expose
    @SerializedName("DeliverCode")
    public String deliverCode;
    
    //包裹状态
    @Expose
    @SerializedName("WaybillStatus")
    public String waybillStatus;
    
    //接收人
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
