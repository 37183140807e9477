package com.melraren.runningfish.net;

import org.apache.http.Header;

/**
 * AsyncHttpClient 的回调，在主线程执行
 */
public abstract class AsyncHttpResponseHandler {

	public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

	/** 连接失败时 statusCode 为 0，headers 和 responseBody 为 null */
	public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
