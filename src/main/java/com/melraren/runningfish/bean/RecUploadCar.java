package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//装车扫描批次请求体
public class RecUploadCar extends RequestBase {

	//批次号
	@Expose
	@SerializedName("BatchNo")
	public String batchno;

	//已扫描的批次号
	@Expose
	@SerializedName("ExistBatchNo")
	public String existbatchno;

	//是否有承运商
	@Expose
	@SerializedName("IsHaveCarrier")
	public boolean ishavecarrier;

	//承运商ID
	@Expose
	@SerializedName("CarrierId")
	public Integer carrierid;

	//承运商名称
	@Expose
	@SerializedName("CarrierName")
	public String carriername;
}
