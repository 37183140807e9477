package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//设置消息已读请求体
public class RequestChangeMessageState extends RequestBase {

	//消息ID
	@Expose
	@SerializedName("MessageId")
	public long messageId;
}
