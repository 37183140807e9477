package com.melraren.runningfish.rfdinterface;

/**
 * 通过接口更新进度条
 */
public interface ChangeProgressBar {

	/**
	 * @param statStr  title内容
	 * @param progress progress
	 */

	public void changeProgressBar(String statStr, int progress);
}
