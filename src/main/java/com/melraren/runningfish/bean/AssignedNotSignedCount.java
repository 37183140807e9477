/*
 * Gson model for a single count; a missing key leaves it at 0.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AssignedNotSignedCount {
	@SerializedName(value = "count")
	@Expose
	public int count;
}
