/*
 * Serializable list of provinces. It has no annotations, so Gson maps it under its own field name,
 * provinces.
 */
package com.melraren.runningfish.bean;

import java.io.Serializable;
import java.util.List;

public class Provinces implements Serializable {
	public List<Province> provinces;
}
