package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 根据父级的Parents获取联动列表
 */

public class SortingCenterInfo implements Serializable {

    //父级Id
    @Expose
    @SerializedName( "SortingCenterId")
    public int sortingCenterId;

    //父级名称
    @Expose
    @SerializedName( "SortingCenterName")
    public String sortingCenterName;

    //父级下所有节点
    public ArrayList<StationInfo> subStationInfos;
}
