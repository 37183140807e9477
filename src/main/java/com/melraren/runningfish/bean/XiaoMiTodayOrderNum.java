/*
 * Holds three string values that Gson fills from the short JSON keys A, B and C.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XiaoMiTodayOrderNum {
    @Expose
    @SerializedName("A")
    public String center;
    @Expose
    @SerializedName("B")
    public String alreadyOut;
    @Expose
    @SerializedName("C")
    public String notOut;
}
