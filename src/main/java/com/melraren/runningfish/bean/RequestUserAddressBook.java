/*
 * Request that looks up address book entries by cell phone number.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestUserAddressBook extends RequestBase {

	@Expose
    @SerializedName("CellPhone")
   public String cellPhone;
}
