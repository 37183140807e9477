/*
 * Order lookup result: its log entries from logs, the merchant name and the receive address.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuickSelectOrderInfo {
	@SerializedName(value="logs")
	@Expose
    public List<OrderLog> logs;
    
    @SerializedName(value="MerchantName")
    @Expose
    public String merchantName;
    
    @SerializedName(value="ReceiveAddress")
    @Expose
    public String receiveAddress;
}
