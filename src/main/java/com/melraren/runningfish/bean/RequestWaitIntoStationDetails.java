/*
 * Paged request for detail rows of packages waiting to enter the station, bounded by int start and
 * end indexes.
 */
package com.melraren.runningfish.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestWaitIntoStationDetails extends RequestBase {

	//细项内容起始索引
	@Expose
	@SerializedName("DetailsDataStartIndex")
    public  int detailsDataStartIndex;
	
	//细项内容结束索引
	@Expose
	@SerializedName("DetailsDataEndIndex")
    public  int detailsDataEndIndex;
	
	
}
