package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 签收剩余信息
 */
public class WaybillRemainInfo {
    /**
     * 签收剩余单量
     */
    @Expose
    @SerializedName("WaitBackStationCount")
    public int waitBackStationCount;
    /**
     * 签收弹窗
     */
    @Expose
    @SerializedName("CheckModules")
    public WaybillRemainInfoCheckModules checkModules;
}
