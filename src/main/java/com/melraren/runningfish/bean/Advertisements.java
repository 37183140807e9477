/*
 * Gson model holding a list of strings read from the JSON key list.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Advertisements {
	@SerializedName(value = "list")
	@Expose
	public List<String> list;
}
