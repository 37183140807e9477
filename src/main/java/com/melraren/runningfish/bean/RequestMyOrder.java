package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

//我的订单请求体，只带用户信息
public class RequestMyOrder extends RequestBase {
}
