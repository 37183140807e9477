/*
 * Gson model of one fetch order's full details. It holds sender and receiver names and phones,
 * with each address split into province, city, area and street. It also carries a goods mark, a
 * remark, the required fetch time, a delete flag and a total weight.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FetchOrderInfo {
	@SerializedName(value ="FetchOrderNo")
	@Expose
    public String fetchOrderNo;
    
    @SerializedName(value ="GoodMark")
    @Expose
    public String goodMark;
    
    /**
     * This is a primitive boolean, so it is false when the key is missing.
     */
    @SerializedName(value ="IsDelete")
    @Expose
    public boolean isDelete;
    
    @SerializedName(value ="Remark")
    @Expose
    public String remark;
    
    /**
     * The time is kept as a raw string, and nothing here parses it as a date.
     */
    @SerializedName(value ="RequireFetchTime")
    @Expose
    public String requireFetchTime;
    
    @SerializedName(value ="SendAddress")
    @Expose
    public String sendAddress;
    
    @SerializedName(value ="SendArea")
    @Expose
    public String sendArea;
    
    @SerializedName(value ="SendBy")
    @Expose
    public String sendBy;
    
    @SerializedName(value ="SendCity")
    @Expose
    public String sendCity;
    
    @SerializedName(value ="SendMobilePhone")
    @Expose
    public String sendMobilePhone;
    
    @SerializedName(value ="SendProvince")
    @Expose
    public String sendProvince;
    
    @SerializedName(value ="SendTelePhone")
    @Expose
    public String sendTelePhone;
    
    @SerializedName(value ="ToAddress")
    @Expose
    public String toAddress;
    
    @SerializedName(value ="ToArea")
    @Expose
    public String toArea;
    
    @SerializedName(value ="ToCity")
    @Expose
    public String toCity;
    
    @SerializedName(value ="ToMobile")
    @Expose
    public String toMobile;
    
    @SerializedName(value ="ToName")
    @Expose
    public String toName;
    
    @SerializedName(value ="ToPhone")
    @Expose
    public String toPhone;
    
    @SerializedName(value ="ToProvince")
    @Expose
    public String toProvince;
    
    /**
     * The weight is a whole number. A fractional JSON value such as 1.5 fails to parse into an
     * int.
     */
    @SerializedName(value ="TotalWeight")
    @Expose
    public int totalWeight;
}
