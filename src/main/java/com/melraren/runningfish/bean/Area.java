/*
 * Serializable area entry: an id and a name, read from AreaId and AreaName.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Area implements Serializable {
	@SerializedName(value = "AreaId")
	@Expose
	public String areaId;
	@SerializedName(value = "AreaName")
	@Expose
	public String areaName;
}
