package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XiaoMiTodayOrderNum {
    @Expose
    @SerializedName("A")
    public String A;
    @Expose
    @SerializedName("B")
    public String B;
    @Expose
    @SerializedName("C")
    public String C;
}
