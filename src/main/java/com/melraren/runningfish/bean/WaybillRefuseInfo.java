/*
 * Result of a refusal check: the check modules returned by the server, and how many waybills wait
 * to go back after refusal.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//拒收检查，返回的中的具体内容
public class WaybillRefuseInfo {

    @Expose
    @SerializedName("CheckModules")
    public WaybillSignRefuseCheckModules checkModules;

    //拒收后待退货的运单数
    @Expose
    @SerializedName("WaitBackStationCount")
    public int waitBackStationCount;
}
