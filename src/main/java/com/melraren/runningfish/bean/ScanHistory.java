/*
 * Pairs a scanned code with a latestVisited int.
 */
package com.melraren.runningfish.bean;

public class ScanHistory {
	public String code;
	public int latestVisited;
}
