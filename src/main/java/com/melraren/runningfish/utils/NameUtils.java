package com.melraren.runningfish.utils;

import com.melraren.runningfish.adpater.SearchAdapter;

/**
 * 商家名称联想的 adapter，进程内缓存，各页面共用
 */
public class NameUtils {

	private static SearchAdapter adapter;

	public static SearchAdapter getAdapter() {
		return adapter;
	}

	public static void setAdapter(SearchAdapter searchAdapter) {
		adapter = searchAdapter;
	}
}
