/*
 * Serializable province with its id, its name and its cities, read from Citys, ProvinceId and
 * ProvinceName. With City and Area it forms a province, city and area tree.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Province implements Serializable{
	@SerializedName(value = "Citys")
	@Expose
	public  List<City> citys;
	
	@SerializedName(value = "ProvinceId")
	@Expose
	public  String provinceId;
	
	@SerializedName(value = "ProvinceName")
	@Expose
	public String provinceName;
}
