package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 响应数据
 */
public class WaybillRemainInfoCheckModules {
    /**
     * 是否输入拒签备注true表示需要输入备注，false表示不需要
     */
    @Expose
    @SerializedName("IsInputDescription")
    public boolean isInputDescript;
    /**
     * 是否输入一级原因true表示需要输入一级原因，false表示不需要
     */
    @Expose
    @SerializedName("IsInputFirstReason")
    public boolean isInputFirstReason;
    /**
     * 是否输入二级原因true表示需要输入二级原因，false表示不需要
     */
    @Expose
    @SerializedName("IsInputSecondReason")
    public boolean isInputSecondReason;
}
