/*
 * Express company entry holding an id, a code and a name, all kept as strings.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/* *
 * 分站列表属性
 * 
 */

public class StationId {
    /**
     * The id is a String here, so compare it as text, not as a number.
     */
    @Expose
    @SerializedName( "ExpressCompanyId")
    public  String ExpressCompanyId;

    @Expose
    @SerializedName( "ExpressCompanyCode")
    public  String ExpressCompanyCode;

    @Expose
    @SerializedName( "ExpressCompanyName")
    public  String ExpressCompanyName;
}
