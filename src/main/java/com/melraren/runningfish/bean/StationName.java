/*
 * Station id and name pair whose id is held as a String, unlike StationInfo, which uses an int.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/* *
 * 分站列表属性
 * 
 */

public class StationName {

    @Expose
    @SerializedName( "StationId")
    public  String stationId;

    @Expose
    @SerializedName( "StationName")
    public  String stationName;

}
