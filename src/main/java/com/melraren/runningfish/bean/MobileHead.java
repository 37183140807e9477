/*
 * Gson model of a response head with a string message and code. toString prints them, so message
 * ok and code 0 give MobileHead [message=ok, code=0].
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MobileHead {
	@SerializedName(value="Message")
	@Expose
	public String message;
	@SerializedName(value="Code")
	@Expose
	public String code;
	@Override
	public String toString() {
		return "MobileHead [message=" + message + ", code=" + code + "]";
	}
	
}
