package com.melraren.runningfish.wheel.widget;

/**
 *WheelAdapter 接口
 * Numeric Wheel adapter interface 
 * 这个类是包含多个一列文字的可以滚动选择的滚轮
 */
public interface WheelAdapter {

    // Count
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount(); //总个数

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text
     */
    public String getItem(int index);

    /**
     *
     * @return the maximum length of wheel item text
     */
    public int getMaximumLength();
}
