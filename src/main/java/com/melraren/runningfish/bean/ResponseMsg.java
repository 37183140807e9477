/*
 * Response for one message: its text, id, title, creation time, type, an extra TypeJson string,
 * and whether it has been read.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseMsg extends Response {

    @Expose
    @SerializedName("Message")
    public String Message;

    /**
     * 	DataList以内容的MessageId=DataList/MessageId
     */
    @Expose
    @SerializedName("MessageId")
    public long MessageId;

    /**
     * DataList以内容的Title=DataList/Title
     */
    @Expose
    @SerializedName("Title")
    public String Title;

    /**
     * DataList以内容的CreateTime=DataList/CreateTime
     */
    @Expose
    @SerializedName("CreateTime")
    public String createTime;

    /**
     * DataList以内容的MessageType=DataList/MessageType
     */
    @Expose
    @SerializedName("MessageType")
    public int messageType;


    /**
     * DataList以内容的MessageType=DataList/MessageType内图片的话，就是直接url
     */
    @Expose
    @SerializedName("TypeJson")
    public String TypeJson;

    /**
     * DataList以内容的MessageType=DataList/HasRead是否已读
     */
    @Expose
    @SerializedName("HasRead")
    public boolean HasRead;
}
