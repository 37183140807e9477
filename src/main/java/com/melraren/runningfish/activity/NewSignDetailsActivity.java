/*
 * Lists items waiting to be returned, fetched page by page into a ListView that asks for the next
 * page when scrolled to the bottom. onCreate finds the views, adds a footer, attaches the scroll
 * listener and requests the first page. Each response is appended to signDetaisList, which Adapter
 * draws. The fields startIIndex, noMore and loading carry the paging state between the scroll
 * listener and the callbacks. loading blocks overlapping requests, startIIndex counts the rows
 * received, and noMore stops requests once a page comes back short. Tapping a row or its button
 * opens NewSignGetActivity with that row's deliverCode.
 */
package com.melraren.runningfish.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.bean.RequestSignDetails;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.bean.SignDetails;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

public class NewSignDetailsActivity extends BaseActivity {

	/**
	 * Rows asked for per request; a page shorter than this marks the end of the data.
	 */
	private static final int PAGE_SIZE = 10;

	private ListView lv;
	private View pb;
	/**
	 * Count of rows received so far. The next request asks for startIIndex+1 to
	 * startIIndex+PAGE_SIZE: 0 gives 1 to 10, and after one full page 11 to 20.
	 */
	private int startIIndex;
	private List<SignDetails> signDetaisList;
	private View footerView;
	private View loadingDone;
	private View loadingLoading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_not_signed_details);
		initTitle("待归班明细");
		// 找控件
		findView();

		initView();
		setListener();
		getSignedDetials();
		// The size check skips the footer, which sits at position signDetaisList.size(). A row tap
		// also finishes this screen, which the row button does not.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position<signDetaisList.size()){
					SignDetails signDetails = signDetaisList.get(position);
					String delverCode = signDetails.deliverCode;
					Intent intent = new Intent(getApplication(), NewSignGetActivity.class);
					intent.putExtra("delverCode", delverCode);
					startActivity(intent);
					finish();
				}
			}
		});
	}
	
	
	/**
	 * The footer holds two states, loading and done, and is added before any adapter is set, which
	 * older Android versions need for footer views.
	 */
	private void initView() {
		footerView =	
		View.inflate(this, R.layout.listview_footer_view, 	
		null);  
		loadingDone = footerView.findViewById(R.id.lv_footer_view_done);	
		loadingLoading = 	
		footerView.findViewById(R.id.lv_footer_view_loading);	
		lv.addFooterView(footerView);
	}
	private void setListener() {
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// adapter stays null until the first non-empty page arrives, so scrolling before
				// then does nothing.
				if (adapter != null) { // 判断适配器是否为空, 如果为空则不处理
					switch (scrollState) {

					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// 判断列表当前显示的最末一条是否为最后一个条目
						if (lv.getLastVisiblePosition() >= adapter.getCount() - 1) {
							// The footer shows either the loading spinner while the next page is
							// fetched, or the done state once noMore is set.
							if(!noMore){
								footerView.setVisibility(View.VISIBLE);
								loadingDone.setVisibility(View.GONE);
								loadingLoading.setVisibility(View.VISIBLE);
								getSignedDetials();
							}else{
								footerView.setVisibility(View.VISIBLE);
								loadingDone.setVisibility(View.VISIBLE);
								loadingLoading.setVisibility(View.GONE);
							}
						}
						break;

					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						break;

					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;

					default:
						break;
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * noMore is set by each parsed page. loading is true from the start of a request until either
	 * callback runs.
	 */
	private boolean noMore;
	private boolean loading; // 正在加载一页
	private Adapter adapter;

	private void getSignedDetials() {
		if (loading) { // 上一页还在加载，不重复请求
			return;
		}
		loading = true;
		RequestSignDetails request = new RequestSignDetails();
		RunningFishApplication app = (RunningFishApplication) getApplication();
		request.initUser(app.user); // 初始化登陆用户信息
		// The window is 1-based and inclusive, matching the counting in startIIndex.
		request.detailsDataStartIndex = startIIndex + 1;
		request.detailsDataEndIndex = startIIndex + PAGE_SIZE;
		HttpUtils
				.getInstance()
				.post("https://api.example/api/dms/BackStation/GetWaitBackStationDetails", request,
						new AjaxCallBack<Response>() {
							@Override
							public void onSuccess(Response t) {
								// Cleared first in both callbacks so that a later scroll can
								// request again.
								loading = false;
								footerView.setVisibility(View.GONE);
								if (t != null && t.mobileHead != null
										&& !TextUtils.isEmpty(t.mobileHead.code)) {
									// Only head code AE_002 is read as data; any other code shows
									// the head's message in a toast.
									if ("AE_002".equals(t.mobileHead.code)) {

										String jsonString;
										try {
											jsonString = JsonUtils
													.getJsonString(
															t.mobileBodyStr,
															"Details");
											// Gson fills only the SignDetails fields marked with
											// @Expose.
											Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
											// 需要反解析的类型
											Type type = new TypeToken<ArrayList<SignDetails>>() {
											}.getType();
								
											List<SignDetails> list = gson.fromJson(
													jsonString, type);
											
											// An empty page or a short page sets noMore; only a
											// full page of ten keeps further loading open.
											if (list == null || list.isEmpty()) {
												noMore = true;
											} else {
												if (list.size() != PAGE_SIZE) {
													noMore = true;
												} else {
													noMore = false;
												}
												// Advances by the rows actually received, so the
												// next window starts right after them.
												startIIndex += list.size();

												// 设置适配器
												if (lv.getAdapter() == null) {
													signDetaisList = list;
													lv.setAdapter((adapter = new Adapter()));
												} else {
													signDetaisList.addAll(list);
													if (adapter != null) {
														adapter.notifyDataSetChanged();
													}
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										Toast.makeText(
												getApplicationContext(),
												t.mobileHead.message,
												Toast.LENGTH_LONG).show();
									}
									// 隐藏progressBar
									pb.setVisibility(android.view.View.GONE);
								}
								else{
									pb.setVisibility(android.view.View.GONE);
								}
							}

						
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// A failure leaves the paging state as it was, so scrolling to the
								// end again retries the same window.
								loading = false;
								pb.setVisibility(android.view.View.GONE);
								footerView.setVisibility(View.GONE);
							}
						}, true);
	}

	private void findView() {
		lv = (ListView) findViewById(R.id.lv_not_signed);
		pb = findViewById(R.id.pb_loading);
	}

	/**
	 * Draws signDetaisList. getItem and getItemId return no data, so the click handlers read the
	 * list directly.
	 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return signDetaisList == null ? 0 : signDetaisList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TextView signOrderCode;
			TextView signDeliverCode;
			TextView signType;
			TextView signDeliverName;
			TextView signDeliverNum;
			TextView signReceiveBy;
			Button btn;
			// New rows cache their text views in a ViewHolder. The button is not stored there, so
			// on reuse it is looked up again.
			if (convertView == null) {
				convertView = View.inflate(NewSignDetailsActivity.this,
						R.layout.item_not_signed_details, null);
				signOrderCode = (TextView) convertView
						.findViewById(R.id.tv_order_num);
				signDeliverCode = (TextView) convertView
						.findViewById(R.id.tv_signed_delivercode);
				signType = (TextView) convertView
						.findViewById(R.id.tv_signed_delivercode_type);
				signDeliverName = (TextView) convertView
						.findViewById(R.id.tv_signed_delivercode_distribute_name);
				signDeliverNum = (TextView) convertView
						.findViewById(R.id.tv_signed_delivercode_num);

				signReceiveBy = (TextView) convertView
						.findViewById(R.id.tv_signed_delivercode_receiveby);

				btn = (Button) convertView.findViewById(R.id.btn_weit_return);
				ViewHolder holder = new ViewHolder();
				holder.signOrderCode = signOrderCode;
				holder.signDeliverCode = signDeliverCode;
				holder.signDeliverName = signDeliverName;
				holder.signDeliverNum = signDeliverNum;
				holder.signType = signType;
				holder.signReceiveBy = signReceiveBy;

				convertView.setTag(holder);
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				signOrderCode = holder.signOrderCode;
				signDeliverCode = holder.signDeliverCode;
				signDeliverName = holder.signDeliverName;
				signDeliverNum = holder.signDeliverNum;
				signType = holder.signType;
				btn = (Button) convertView.findViewById(R.id.btn_weit_return);
				signReceiveBy = holder.signReceiveBy;
			}

			SignDetails signDetails = signDetaisList.get(position);
			signOrderCode.setText(signDetails.formcode);
			signDeliverCode.setText(signDetails.deliverCode);
			signDeliverName.setText(signDetails.merchantName);
			signType.setText(signDetails.waybillType);
			signDeliverNum.setText(signDetails.goodsNum + "");
			signReceiveBy.setText(signDetails.receiveBy);
			// The receiver name is made bold both through the typeface and through fake-bold text
			// on the paint.
			signReceiveBy.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			signReceiveBy.getPaint().setFakeBoldText(true);
			// A new listener is set on each bind and captures this position, so a reused row opens
			// the code of the row it now shows.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SignDetails signDetails = signDetaisList.get(position);
					String delverCode = signDetails.deliverCode;
					Intent intent = new Intent(getApplication(),
							NewSignGetActivity.class);
					intent.putExtra("delverCode", delverCode);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds one row's looked-up text views, stored as that row view's tag.
	 */
	static class ViewHolder {
		TextView signOrderCode = null;
		TextView signDeliverCode = null;
		TextView signType = null;
		TextView signDeliverName = null;
		TextView signDeliverNum = null;
		TextView signReceiveBy = null;
	}

}
