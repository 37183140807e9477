package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 签收详情
 */
public class WaybillSignInfo {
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
    public WaybillSignOkCheckModules checkModules;
    /**
     * 运单基本信息
     */
    @Expose
    @SerializedName("Waybillinfo")
    public WaybillInfo waybillinfo;
    /**
     * 显示弹窗
     */
    @Expose
    @SerializedName("ShowModules")
    public WaybillShowModules showModules;

}
