/*
 * Gson model of an upload check result: a failure flag, an id and a detail message, read from
 * FailedCheck, Guid and MessageDetial.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FailureUploadBaidu {
	@SerializedName(value="FailedCheck")
    @Expose
	public boolean failedCheck;
	
	@SerializedName(value="Guid")
    @Expose
	public String guid;
	
	@SerializedName(value="MessageDetial")
    @Expose
	public String messageDetial;
}
