package com.melraren.runningfish.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melraren.runningfish.utils.HttpUtils;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * multipart/form-data 表单上传，后台线程请求，主线程回调
 */
public class AsyncHttpClient {

	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public void post(Context context, final String url, final RequestParams params,
			final AsyncHttpResponseHandler responseHandler) {
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int status = HttpUtils.STATUS_CONNECT_FAILED;
				Header[] headers = null;
				byte[] body = null;
				Throwable error = null;
				try {
					String boundary = "----RunningFish" + System.currentTimeMillis();
					HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtils.serverUrl(url)).openConnection();
					conn.setRequestMethod("POST");
					// 连不上或没有回复时超时，按失败回调（上传服务等回复后才传下一条）
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					for (Map.Entry<String, String> e : params.params.entrySet()) {
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
								+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
					}
					for (Map.Entry<String, File> e : params.files.entrySet()) {
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
								+ "\"; filename=\"" + e.getValue().getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						out.write(HttpUtils.readAll(new FileInputStream(e.getValue())));
						out.write("\r\n".getBytes("UTF-8"));
					}
					out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
					out.close();
					status = conn.getResponseCode();
					List<Header> list = new ArrayList<Header>();
					for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
						if (e.getKey() != null) {
							for (String value : e.getValue()) {
								list.add(new BasicHeader(e.getKey(), value));
							}
						}
					}
					headers = list.toArray(new Header[list.size()]);
					body = HttpUtils.readAll(status < 400 ? conn.getInputStream() : conn.getErrorStream());
					conn.disconnect();
					if (status / 100 != 2) {
						error = new IOException("HTTP " + status);
					}
				} catch (IOException e) {
					error = e;
				}
				final int statusCode = status;
				final Header[] responseHeaders = headers;
				final byte[] responseBody = body;
				final Throwable throwable = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (throwable == null) {
							responseHandler.onSuccess(statusCode, responseHeaders, responseBody);
						} else {
							responseHandler.onFailure(statusCode, responseHeaders, responseBody, throwable);
						}
					}
				});
			}
		});
	}
}
