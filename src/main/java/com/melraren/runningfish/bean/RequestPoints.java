/*
 * Asks for points near a location. The coordinates are sent as strings, and a start and an end
 * index bound which results come back.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The index fields are boxed Integers that may stay null; Gson leaves null fields out of the JSON
 * unless serializeNulls is enabled.
 */
public class RequestPoints extends RequestBase
{
    /**
     * 纬度 ,以 26... 形式的字符串
     */
    @Expose
    @SerializedName("Latitude")
    public String latitude;
    /**
     * 经度 ,以 119... 形式的字符串
     */
    @Expose
    @SerializedName("Longitude")
    public String longitude;
    /**
     * 起始索引
     */
    @Expose
    @SerializedName("GetStartIndex")
    public Integer getstartindex;
    /**
     * 结束索引
     */
    @Expose
    @SerializedName("GetEndIndex")
    public Integer getendindex;
}
