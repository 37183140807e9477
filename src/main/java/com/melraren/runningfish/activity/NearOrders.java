/*
 * Shows a pull-to-refresh list of nearby points, fetched from a server for the latitude and
 * longitude passed in the launching Intent. onCreate reads those extras, wires up the XListView
 * and makes a first request. Each pull calls onRefresh or onLoadMore, which set the paging window
 * and call reqData with an action tag. On success reqData parses the Details array into pointList,
 * and setData merges that page into cacheList, the list the adapter shows. stopAnima ends the
 * list's refresh and load-more indicators after most outcomes.
 */
package com.melraren.runningfish.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.adpater.NearorderAdapter;
import com.melraren.runningfish.bean.PointInfo;
import com.melraren.runningfish.bean.RequestPoints;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.utils.DialogUtils;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.LogUtils;
import com.melraren.runningfish.utils.TimeUtils;
import com.melraren.runningfish.view.XListView;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearOrders extends BaseActivity implements XListView.IXListViewListener {
	private LinearLayout ll_warning;
	private ImageView iv_back;
	private XListView xlv;
	private NearorderAdapter adapter;

	/**
	 * Action tags pass from the list callbacks through reqData to setData. They choose the paging
	 * window and whether a page replaces or extends cacheList.
	 */
	private static final String INIT="0";
	private static final String REFRESH="1";
	private static final String LOAD_MORE="2";

	private String latitude;
	private String longitude;

	private List<PointInfo> pointList;

	private static final String ACTION_TAG="0";
	/**
	 * Current page window of ten rows, 1-based and inclusive; pullCounte counts the pages loaded
	 * beyond the first.
	 */
	private int startIndex=1;
	private int endIndex=10;
	private int pullCounte=0;

	/**
	 * The adapter is built on this list, so setData changes it in place and then notifies or
	 * rebuilds the adapter.
	 */
	private List<PointInfo> cacheList=new ArrayList<PointInfo>();

	protected static final String TAG="NearOrders";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearorder);
		getIntentData();
		initView();
		reqData(INIT);
	}

	/**
	 * The Intent must carry extras holding "lat" and "lng"; if it has no extras, getExtras()
	 * returns null and this line throws.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		latitude=intent.getExtras().getString("lat");
		longitude=intent.getExtras().getString("lng");
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_warning=(LinearLayout)findViewById(R.id.ll_warning);
		xlv = (XListView) findViewById(R.id.xlv_nearorder);
		xlv.setPullRefreshEnable(true);
		xlv.setPullLoadEnable(true);
		xlv.setXListViewListener(this);

		// Seeds the list's last-refreshed label with the current time as formatted by TimeUtils.
		xlv.setRefreshTime(TimeUtils.converTime(System.currentTimeMillis()));
		
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onRefresh() {
		// Returns paging to the first page, rows 1 to 10.
		pullCounte=0;
		startIndex=1;
		endIndex=10;
		reqData(REFRESH);
	}

	@Override
	public void onLoadMore() {
		// Advances one page of ten rows: the first pull gives pullCounte 1, so startIndex 11 and
		// endIndex 20; the second gives 21 to 30.
		pullCounte+=1;
		startIndex=pullCounte*10+1;
		endIndex=(pullCounte+1)*10;
		reqData(LOAD_MORE);
	}

	/**
	 * 请求网络获取订单数据
	 * @param action 从哪个Action过来
	 */
	protected void reqData(final String action){
		// A progress dialog is shown for every request, and both callbacks close it first.
		final ProgressDialog dialog=DialogUtils.showProgressDialog(NearOrders.this);
		RequestPoints rq=new RequestPoints();
		RunningFishApplication app=(RunningFishApplication) getApplication();
		rq.initUser(app.user); // 初始化登陆用户信息
		rq.latitude=latitude;
		rq.longitude=longitude;

		// Only LOAD_MORE sends the computed window; REFRESH and INIT always ask for rows 1 to 10.
		if(action.equals(LOAD_MORE)){
			rq.getstartindex=startIndex;
			rq.getendindex=endIndex;
		}else if(action.equals(REFRESH)){
			rq.getstartindex=1;
			rq.getendindex=10;
		}else{
			rq.getstartindex=1;
			rq.getendindex=10;
		}
		String s="Latitude "+latitude+"  Longitude"+longitude+"  StationId "+
				rq.stationId+"  UserId"+rq.userId;
		
		HttpUtils.getInstance().post("https://api.example/api/dms/shake/getnearbywaitbackstationdata", rq, new AjaxCallBack<Response>() {
			@Override
			public void onSuccess(Response t) {
				DialogUtils.closeDialog(dialog);
				// If the response or its head is missing, the callback returns without changing
				// the list or its indicators.
				if(t==null||t.mobileHead==null||t.mobileHead.code==null){
					return;
				}
				if("AK_001".equals(t.mobileHead.code)){
					try {
						// mobileBodyStr must be a JSON object. If Details is absent, getJSONArray
						// throws, and the JSONException is only printed.
						JSONObject jo=new JSONObject(t.mobileBodyStr);
						String result=jo.toString();
						Log.i("result",result);
						JSONArray ja= jo.getJSONArray("Details");
						if(ja!=null && ja.length()>0){
							// pointList is replaced on each response, so it holds only this page.
							// sortnum is the index within the page until setData renumbers it.
							pointList=new ArrayList<PointInfo>();
							for(int i=0;i<ja.length();i++){
								PointInfo pointInfo=new PointInfo();
								JSONObject o=ja.getJSONObject(i);
								pointInfo.deliverCode=o.getString("DeliverCode");
								pointInfo.merchantName=o.getString("MerchantName");
								pointInfo.goodsNum=o.getInt("GoodsNum");
								pointInfo.waybillType=o.getString("WaybillType");
								pointInfo.receiveBy=o.getString("ReceiveBy");
								pointInfo.receiveAddress=o.getString("ReceiveAddress");
								pointInfo.latitude=String.valueOf(o.getDouble("Latitude"));
								pointInfo.longitude=String.valueOf(o.getDouble("Longitude"));
								pointInfo.distance=o.getDouble("Distance");
								pointInfo.sortnum=i;
								pointList.add(pointInfo);
							}
							if(action.equals(LOAD_MORE)){
								setData(LOAD_MORE);
							}else if(action.equals(REFRESH)){
								setData(REFRESH);
							}else{
								setData(INIT);
							}
						}
						else{//没有更多数据
							Toast.makeText(NearOrders.this, "没有更多数据", Toast.LENGTH_LONG).show();
							stopAnima();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else{
					Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
					stopAnima();
					// Undoes the page advance from onLoadMore, so the next load-more asks for the
					// same window again.
					if(action.equals(LOAD_MORE)){pullCounte-=1;}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				DialogUtils.closeDialog(dialog);
				if (t != null) {
					t.printStackTrace();
				}
				LogUtils.i(TAG, "errorNO=" + errorNo);
				stopAnima();
				if(action.equals(LOAD_MORE)){pullCounte-=1;}
				// HTTP 500 is checked first; after that the throwable's type picks the message,
				// and any other failure shows no toast. SocketTimeoutException and
				// ConnectException are subclasses of IOException, so the IOException test alone
				// would match them.
				if (errorNo == 500) {
					Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
				} else if (t instanceof SocketTimeoutException || t instanceof ConnectException || t instanceof IOException) {
					Toast.makeText(getApplicationContext(), "网络错误，请检查网络！", Toast.LENGTH_LONG).show();
				} else if (t instanceof JsonParseException || t instanceof JSONException) {
					Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
				}
			}
		},true);
	}

	/**
	 * 加载数据
	 */
	protected void setData(String action) {
		// ll_warning is visible whenever the current page has rows.
		if(pointList!=null && pointList.size()>0){
			ll_warning.setVisibility(View.VISIBLE);
		}else{
			ll_warning.setVisibility(View.GONE);
		}
		if(action.equals(LOAD_MORE)){
			// Appends the page and renumbers sortnum over the whole list; for example, the rows of
			// a second ten-row page become 10 to 19.
			cacheList.addAll(pointList);
			for(int i=0; i<cacheList.size();i++){
				cacheList.get(i).sortnum=i;
			}
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}else{
				adapter=new NearorderAdapter(NearOrders.this,cacheList);
				xlv.setAdapter(adapter);
			}
			stopAnima();
		}else if(action.equals(REFRESH)){
			// Clears the list in place and sets a new adapter, so after a refresh the list shows
			// only the first page.
			if(cacheList!=null){
				cacheList.clear();
			}
			cacheList.addAll(pointList);
			adapter=new NearorderAdapter(NearOrders.this,cacheList);
			xlv.setAdapter(adapter);
			stopAnima();
		}else{
			// First load, appended to the still-empty cacheList; unlike the other branches it does
			// not call stopAnima.
			cacheList.addAll(pointList);
			adapter=new NearorderAdapter(NearOrders.this,cacheList);
			xlv.setAdapter(adapter);
		}
	}
	
	/**
	 * 停止动画
	 */
	private void stopAnima() {
		// Stops both indicators, whichever one was running.
		xlv.stopLoadMore();
		xlv.stopRefresh();
	}
}
