/*
 * Groups sign data for several waybills: the check and show module settings, the waybill array
 * read from Waybillinfos, and a count that defaults to 0 when absent.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MoreWaybillSignInfo {
    @SerializedName(value="CheckModules")
    @Expose
    public WaybillSignOkCheckModules checkModules ;
    
    
    @SerializedName(value="ShowModules")
    @Expose
    public WaybillShowModules showModules;
	
	@SerializedName(value="Waybillinfos")
	@Expose
    public MoreWaybillInfo[] waybillinfo;
	
	@SerializedName(value="WaitBackStationCount")
	@Expose
	public int waitBackStationCount;
}
