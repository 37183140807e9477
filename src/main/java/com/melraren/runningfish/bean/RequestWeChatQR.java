/*
 * Asks for a WeChat QR code for a package, giving its code, its code type and the total amount
 * due.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestWeChatQR extends RequestBase {

    @Expose
    @SerializedName("DeliverCode")
    public String deliverCode;

    @Expose
    @SerializedName("DeliverCodeType")
    public int deliverCodeType;

    @Expose
    @SerializedName("NeedTotalAmount")
    public Double needTotalAmount;

}
