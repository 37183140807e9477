package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 转向分站
 * 分拨分站
 */

public class StationInfo implements Serializable {

    //ID
    @Expose
    @SerializedName( "StationId")
    public int stationId;

    //name
    @Expose
    @SerializedName( "StationName")
    public String stationName;
}
