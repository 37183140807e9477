/*
 * Serializable city with its id, its name and the areas inside it, read from Areas, CityId and
 * CityName.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class City implements Serializable{
	@SerializedName(value = "Areas")
	@Expose
    public List<Area> areas;
    
    @SerializedName(value = "CityId")
    @Expose
    public String cityId;
    
    @SerializedName(value = "CityName")
    @Expose
    public String cityName;
}
