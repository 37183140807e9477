package com.melraren.runningfish.wheel.widget;

/**
 * Wheel clicked listener interface.
 * <p>
 * 当点击事件执行时触发点击事件监听接口
 * 
 * The onItemClicked() method is called whenever a wheel item is clicked
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     *
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
