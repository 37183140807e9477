package com.melraren.runningfish.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melraren.runningfish.bean.Merchant;
import com.melraren.runningfish.bean.RequestBase;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.bean.UserInfo;
import com.melraren.runningfish.db.DBHelper;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * 获取商家列表并存入数据库
 */
public class GetMerchantListUtils {
	private static final String URL = "https://api.example/api/pms/Merchant/GetMerchantList";
	private Context context;
	private UserInfo user;

	private GetMerchantListUtils(Context context, UserInfo user) {
		this.context = context.getApplicationContext();
		this.user = user;
	}

	public static GetMerchantListUtils getInstence(Context context, UserInfo user) {
		return new GetMerchantListUtils(context, user);
	}

	public void getMerchant(long now) {
		// 记录启动时是否没有用户：为真时入库、出库等页面登录后再获取商家
		context.getSharedPreferences("user_is_null", Context.MODE_PRIVATE).edit()
				.putBoolean("user", user == null).commit();
		if (user == null) {
			return;
		}
		RequestBase request = new RequestBase();
		request.initUser(user);
		HttpUtils.getInstance().post(URL, request, new AjaxCallBack<Response>() {

			@Override
			public void onSuccess(Response t) {
				if (t == null || t.mobileHead == null || TextUtils.isEmpty(t.mobileHead.code)) {
					return;
				}
				if ("AM_001".equals(t.mobileHead.code)) {
					try {
						String merchantsStr = JsonUtils.getJsonString(t.mobileBodyStr, "Merchants");
						Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
						ArrayList<Merchant> merchants = gson.fromJson(merchantsStr, new TypeToken<ArrayList<Merchant>>(){}.getType());
						if (merchants != null) {
							DBHelper.getInstance(context).createMerchantListTable(merchants);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					LogUtils.i("GetMerchantListUtils", "获取商家列表失败：" + t.mobileHead.message);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LogUtils.i("GetMerchantListUtils", "获取商家列表失败：" + strMsg);
			}
		}, false);
	}
}
