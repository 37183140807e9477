/*
 * Serializable reason with a status name and number. subReasons lets reasons nest into a tree, and
 * since it has no annotations, Gson maps it by field name unless @Expose is required.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Reason implements Serializable {
	@SerializedName(value = "StatusName")
	@Expose
    public String statusName;
    
    @SerializedName(value = "StatusNo")
    @Expose
    public String statusNo;
    
    public ArrayList<Reason> subReasons; 

}
