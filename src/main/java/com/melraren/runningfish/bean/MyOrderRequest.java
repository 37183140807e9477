/*
 * Request body with distribution codes plus station and user ids. By Gson's default, null strings
 * are left out, while the int ids are always written, as 0 if never set.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyOrderRequest   {
	
	@SerializedName(value="DistributionCode")
	@Expose
    public String distributionCode;

	@SerializedName(value="StationId")
	@Expose
	public int StationId;
    
	@SerializedName(value="SystemDistributionCode")
	@Expose
    public String SystemDistributionCode;

	@SerializedName(value="UserId")
	@Expose
    public int UserId;
    
}
