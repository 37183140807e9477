/*
 * Waybill summary with its number, amount receivable, amount to refund and receiver.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * WaybillNo is a boxed Long that may be null, while the two double amounts default to 0.0 when
 * absent.
 */
public class WaybillInfo {

    //运单号
    @Expose
    @SerializedName("WaybillNo")
    public Long waybillNo;

    //应收
    @Expose
    @SerializedName("NeedAmount")
    public double needAmount;

    //应退
    @Expose
    @SerializedName("NeedBackAmount")
    public double needBackAmount;

    //接收人
    @Expose
    @SerializedName("ReceiveBy")
    public String receiveBy;
}
