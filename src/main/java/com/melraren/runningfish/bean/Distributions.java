/*
 * Wraps the Distribution list read from Distributions. selectedItem has no annotations, so Gson
 * maps it by field name, and a Gson that requires @Expose skips it.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Distributions implements Serializable {
	@SerializedName("Distributions")
	@Expose
	public ArrayList<Distribution> distributions ;
	public int selectedItem;
}
