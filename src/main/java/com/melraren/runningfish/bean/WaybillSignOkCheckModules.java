package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 响应数据
 */
public class WaybillSignOkCheckModules {
    /**
     * 是否输入照片true表示需要输入照片，false表示不需要输入照片
     */
    @Expose
    @SerializedName("IsInputSignPic")
    public boolean isInputSignPic;
    /**
     * 是否输入备注true表示需要输入备注false表示不需要
     */
    @Expose
    @SerializedName("IsInputDescript")
    public boolean isInputDescript;
    /**
     * 是否输入统计归属id true表示需要输入统计归属id false表示不需要
     */
    @Expose
    @SerializedName("IsInputPeriodAccountCode")
    public boolean isInputPeriodAccountCode;
    /**
     * 是否输入付款原因 true表示需要输入付款原因false表示不需要
     */
    @Expose
    @SerializedName("IsInputPayReason")
    public boolean isInputPayReason;

}
