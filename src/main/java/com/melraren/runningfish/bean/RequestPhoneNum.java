package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestPhoneNum extends RequestBase
{

    /**
     * 揽件类型
     * 0	手机号码
     * 1	取件码(电子单号)
     * 2	电子运单面单条码
     * 3	包裹条形码(快递公司单号)
     * 4	取件码(快递公司单号)
     * 5	订单号
     * 6	nfc标记
     * 7	粉单号
     * 8	整包裹号
     * 9	分派单号——大码头调度
     * 10	分拨的批次号
     * 11	京东揽包码
     * 12	B2C的揽包码
     * 13	二维码拆包错误
     * 14	二维码，包裹号
     */
    @Expose
    @SerializedName("DeliverCodeType")
    public Integer delivercodetype;

    /**
     * 	后台对应的值
     * 0	手机号码
     * 1	取件码(电子单号)
     * 2	电子运单面单条码
     * 3	包裹条形码(快递公司单号)
     * 4	取件码(快递公司单号)
     * 5	订单号
     * 6	nfc标记
     * 7	粉单号
     * 8	整包裹号
     * 9	分派单号——大码头调度
     * 11	京东揽包码
     * 12	B2C的揽包码
     */
    @Expose
    @SerializedName("DeliverCodeKey")
    public String delivercodekey;
    /**
     * 手机唯一标识
     */
    @Expose
    @SerializedName("MobileMac")
    public String MobileMac;
}
