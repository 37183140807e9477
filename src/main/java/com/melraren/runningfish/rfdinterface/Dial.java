package com.melraren.runningfish.rfdinterface;

public interface Dial {
	/**
	 * 拨打电话 
	 * @param phoneNo
	 */
	public void dial(String phoneNo,String tag );
}
