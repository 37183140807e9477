/*
 * Asks to transfer a package to a sorting center or one of its stations. It gives target ids and
 * names, the reason, the current address, and the package code with its type.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//转往分拨中心或分拨分站中心的参数Request
public class RequestTurnToSortingCenterInfo extends RequestBase {

    /**
     * A primitive int, so an unset target id goes out as 0 rather than being omitted.
     */
    @Expose
    @SerializedName("ToSortingCenterId")
    public int toSortingCenterId;

    @Expose
    @SerializedName("ToSortingCenterName")
    public String toSortingCenterName;

    @Expose
    @SerializedName("ToStationId")
    public int toStationId;

    @Expose
    @SerializedName("ToStationName")
    public String toStationName;

    @Expose
    @SerializedName("Reason")
    public String reason;

    @Expose
    @SerializedName("Address")
    public String address;

    /**
     * Package code; DeliverCodeType below says which kind of code this string holds.
     */
    @Expose
    @SerializedName("DeliverCode")
    public String deliverCode;

    /**
     * A boxed Integer, so a null type is left out of the JSON under Gson's default null handling.
     */
    @Expose
    @SerializedName("DeliverCodeType")
    public Integer delivercodetype;
    
}
