/*
 * Carries the fields of an outbound-station scan request on top of RequestBase. Gson writes each
 * @Expose field under its @SerializedName key, for example OrderNo for the waybill or package
 * number.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//出站扫描请求体（新）
public class RequestOutStationInfoNew extends RequestBase
{
    //发件快递员ID
    @Expose
    @SerializedName("ToDeliverManId")
    public int toDeliverManId;

    /**
     * 快递公司营业点Id
     */
    @Expose
    @SerializedName("MerchantId")
    public int merchantId;

    //揽件类型，-1为非手机号码揽单，其他值为包括手机号码揽单在内的手机号码类型
    @Expose
    @SerializedName("OrderNoType")
    public Integer orderNoType;

    //运单号或者包裹号
    @Expose
    @SerializedName("OrderNo")
    public String orderNo;

    //分站名称
    @Expose
    @SerializedName("StationName")
    public String stationName;

    /**
     * A primitive boolean, so an unset value is sent as false rather than left out.
     */
    @Expose
    @SerializedName("IsSendSms")
    public boolean isSendSms;
}
