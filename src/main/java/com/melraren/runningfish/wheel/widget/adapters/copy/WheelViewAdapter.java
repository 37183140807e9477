package com.melraren.runningfish.wheel.widget.adapters.copy;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Означает адаптер для Wheel view
 */
public interface WheelViewAdapter {
	/**
	 * Получить количество элементов
	 * @return количество элементов
	 *  获取项目计数
	 */
	public int getItemsCount();

	/**
	 * 获取wheel item 根据index 
	 * Get a View that displays an item 
	 * @param index the item index
	 * @param cachedView the old view item
	 * @param parent the parent view
	 * @return the view for item
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);
	
	/**
	 * Возвращает элемент view
	 * @param cachedView старый view элемента
	 * @param parent parent элемента
	 * @return the empty item view
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);
	
	/**
	 * 注册观察者对象
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the object that gets notified when the data set changes.
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 注销一个观察者接口
	 * Unregister an observer that has previously been registered with this adapter via
	 * {@link #registerDataSetObserver}.
	 * @param observer the object to unregister.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
