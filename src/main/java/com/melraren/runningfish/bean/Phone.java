/*
 * Adds a CellPhone string to what RequestBase carries.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Phone  extends RequestBase{
	@SerializedName(value="CellPhone")
	@Expose
	public String CellPhone;
}
