package com.melraren.runningfish.rfdinterface;

public interface Dial {
	/**
	 * 拨打电话 
	 * @param type
	 * @param number
	 */
	public void dial(String type,String number );
}
