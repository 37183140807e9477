/*
 * Base for server responses. It pairs an exposed mobileHead with mobileBodyStr, which carries no
 * Gson annotations.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Response implements ResponseTag {

    @Expose
    @SerializedName("mobileHead")
    public MobileHead mobileHead;

    public String mobileBodyStr;

}
