/*
 * Asks for the stations under one sorting center.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 根据分拨父级Id获取分站及集合
 */
public class RequestStationBySortingCenterInfo extends RequestBase {

    /**
     * A primitive int, so an unset id is sent as 0.
     */
    @Expose
    @SerializedName("SortingCenterId")
    public int sortingCenterId;
}
