/*
 * Request to change the password, sending the new password with a check code.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfoUpdatePwd extends RequestBase {

	@Expose
	@SerializedName("PassWord")
   public String password;

	@Expose
	@SerializedName("CheckCode")
	public String checkCode;

}
