/*
 * Serializable code and name pair read from the keys Code and Name.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Distribution implements Serializable {
	@SerializedName("Code")
	@Expose
  public String code ;
	@SerializedName("Name")
	@Expose
  public String name ;
}
