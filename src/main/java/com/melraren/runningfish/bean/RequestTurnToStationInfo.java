/*
 * Asks to transfer a package to another station. It gives the target, the reason, the current
 * address, and the package code with its type.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//转往分站的参数Request
public class RequestTurnToStationInfo extends RequestBase
{

    // 转往分站ID
    @Expose
    @SerializedName("ToStationId")
    public int toStationId;

    // 转往分站名称
    @Expose
    @SerializedName("ToStationName")
    public String toStationName;

    // 转运原因
    @Expose
    @SerializedName("Reason")
    public String reason;

    // 目前位置地址
    @Expose
    @SerializedName("Address")
    public String address;

    /**
     * Package code; DeliverCodeType below tells which kind of code this string holds.
     */
    @Expose
    @SerializedName("DeliverCode")
    public String deliverCode;

    /**
     * A boxed Integer, so a null type is left out of the JSON instead of being sent as 0.
     */
    @Expose
    @SerializedName("DeliverCodeType")
    public Integer delivercodetype;



}
