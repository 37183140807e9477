/*
 * One address book entry from the server: person name, province, city, area and address, all as
 * strings.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserAddressBook {

	@Expose
    @SerializedName("ManName")
   public  String manName;
   
   @Expose
   @SerializedName("Province")
   public  String province;
   
   @Expose
   @SerializedName("City")
   public  String city;
   
   @Expose
   @SerializedName("Area")
   public  String area;
   
   @Expose
   @SerializedName("Address")
   public  String address;
}
