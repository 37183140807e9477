/*
 * Adds a carrier id and name to what Response carries. The id is an Integer, so it stays null when
 * the key is absent.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CarrierInfo extends Response  implements Serializable{


	@SerializedName(value="CarrierId")
	@Expose
     public Integer carrierid;
	
	
	@SerializedName(value="CarrierName")
	@Expose
	public String carriername;

	
	
}
