package com.melraren.runningfish.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.melraren.runningfish.bean.MobileHead;
import com.melraren.runningfish.bean.Response;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：POST JSON，应答 {"MobileHead":{..},"MobileBody":{..}} 转为 Response
 */
public class HttpUtils {

	/** 连接失败（IOException）时给 onFailure 的状态码 */
	public static final int STATUS_CONNECT_FAILED = 0;

	private static HttpUtils instance;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	public static synchronized HttpUtils getInstance() {
		if (instance == null) {
			instance = new HttpUtils();
		}
		return instance;
	}

	/**
	 * 设置了系统属性 runningfish.server 时，用它替换URL的 scheme://host:port，保留路径和参数
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("runningfish.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		int slash = url.indexOf('/', url.indexOf("://") + 3);
		return server.replaceAll("/+$", "") + (slash < 0 ? "" : url.substring(slash));
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		return out.toByteArray();
	}

	public void post(String url, AjaxCallBack<Response> callBack, boolean flag) {
		post(url, null, callBack, flag);
	}

	/**
	 * @param flag 调用处看不出其作用（进度框由调用处自己显示），此处不使用
	 */
	public void post(final String url, Object body, final AjaxCallBack<Response> callBack, boolean flag) {
		final String json = body == null ? "" : gson.toJson(body);
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int status = STATUS_CONNECT_FAILED;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(json.getBytes("UTF-8"));
					out.close();
					status = conn.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						String msg = new String(readAll(conn.getErrorStream()), "UTF-8");
						conn.disconnect();
						fail(handler, callBack, new IOException("HTTP " + status), status, msg);
						return;
					}
					String text = new String(readAll(conn.getInputStream()), "UTF-8");
					conn.disconnect();
					JsonObject root = JsonParser.parseString(text).getAsJsonObject();
					final Response response = new Response();
					response.mobileHead = gson.fromJson(root.get("MobileHead"), MobileHead.class);
					JsonElement mobileBody = root.get("MobileBody");
					response.mobileBodyStr = mobileBody == null || mobileBody.isJsonNull() ? null : mobileBody.toString();
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(response);
						}
					});
				} catch (IOException e) {
					fail(handler, callBack, e, status, e.toString());
				} catch (JsonParseException | IllegalStateException e) {
					// 应答不是 JSON 对象
					fail(handler, callBack, e, status, e.toString());
				}
			}
		});
	}

	private static void fail(Handler handler, final AjaxCallBack<Response> callBack, final Throwable t,
			final int status, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, status, msg);
			}
		});
	}
}
