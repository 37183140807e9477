package com.melraren.runningfish.rfdinterface;

/**
 * 代收货款AutoCompleteTextView被点击后传递的值
 *
 */
public interface AutoCompleteTextViewSelected {

	/**
	 * @param name
	 * @param id
	 * 
	 */
	public void autoCompleteTextViewSelected(String name, int id);
}
