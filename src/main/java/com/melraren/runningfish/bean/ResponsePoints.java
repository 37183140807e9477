/*
 * Response that carries a list of PointInfo entries; the list itself has no Gson annotations.
 */
package com.melraren.runningfish.bean;

import java.util.List;

public class ResponsePoints extends Response {

    public List<PointInfo> pointList;

}
