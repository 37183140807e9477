/*
 * Request that sends the RfClientId string to the server.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 向服务端上传clientId
 */
public class UploadClientId extends RequestBase{
    @Expose
    @SerializedName("RfClientId")
   public String rfclientid;

}
