/*
 * Fields for an image upload: waybill number, station, creator and the image file. Unlike most
 * requests here, it does not extend RequestBase.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;

public class RequestUpLoadImage{

	@Expose
	@SerializedName("WaybillNo")
    public Long waybillNo;
    @Expose
    @SerializedName("StationId")
    public int stationId;
    @Expose
    @SerializedName("CreateBy")
    public String createBy;

    @Expose
    @SerializedName("name")
    public File image;
}
