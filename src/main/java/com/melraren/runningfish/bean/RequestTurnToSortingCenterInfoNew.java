/*
 * Newer form of the transfer request to a sorting center or station. Unlike
 * RequestTurnToSortingCenterInfo, it adds MerchantId for the courier company outlet. It also names
 * the package through OrderNo and OrderNoType instead of a deliver code and its type.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//转往分拨中心或分拨分站中心的参数Request（新）
public class RequestTurnToSortingCenterInfoNew extends RequestBase
{

    //转往单位ID
    @Expose
    @SerializedName("ToSortingCenterId")
    public int toSortingCenterId;

    //转往单位名称
    @Expose
    @SerializedName("ToSortingCenterName")
    public String toSortingCenterName;

    //转往单位ID
    @Expose
    @SerializedName("ToStationId")
    public int toStationId;

    /**
     * 快递公司营业点Id
     */
    @Expose
    @SerializedName("MerchantId")
    public int merchantId;

    /**
     * Sent under the plain StationName key, while the matching id uses ToStationId. Keep both keys
     * as the server expects when renaming either Java field.
     */
    @Expose
    @SerializedName("StationName")
    public String stationName;

    //转运原因
    @Expose
    @SerializedName("Reason")
    public String reason;

    //目前位置地址
    @Expose
    @SerializedName("Address")
    public String address;

    //揽件类型，-1为非手机号码揽单，其他值为包括手机号码揽单在内的手机号码类型
    @Expose
    @SerializedName("OrderNoType")
    public Integer orderNoType;

    //运单号或者包裹号
    @Expose
    @SerializedName("OrderNo")
    public String orderNo;
}
