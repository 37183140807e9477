/*
 * Holds one flag that Gson fills from the IsShowAcceptType key, deciding whether the
 * acceptance-type choice is shown.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WaybillShowModules {
    /**
     * 是否显示选择受理方式true表示显示选择受理方式，false表示不显示
     */
    @Expose
    @SerializedName("IsShowAcceptType")
    public boolean isShowAcceptType;
}
