/*
 * Shows a paged list of sign-off details fetched from the server and lets the user open one entry
 * in SignGetActivity. onCreate wires the views and requests the first page, and the scroll
 * listener requests each next page when the list comes to rest at its end. getSignedDetials builds
 * the requested row range from startIIndex and PAGE_SIZE. Its callback appends rows to
 * signDetaisList, advances startIIndex and sets noMore, and the scroll listener reads all three.
 * The loading flag keeps one request in flight at a time, and the row tap and the row button both
 * send the same three extras before finishing this activity.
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

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

public class SignDetailsActivity extends BaseActivity {
	private ListView lv;
	/**
	 * Progress view, hidden once a response or failure arrives.
	 */
	private View pb;
	/**
	 * Footer row below the data rows; it shows either loadingDone or loadingLoading.
	 */
	private View footerView;
	private View loadingDone;
	private View loadingLoading;
	// 每次加载的条数
	private static final int PAGE_SIZE = 10;
	// 签收明细列表
	private List<SignDetails> signDetaisList;
	/**
	 * Stays null until the first non-empty page arrives, and the scroll listener does nothing
	 * while it is null.
	 */
	private Adapter adapter;
	// 当前从数据库的第几条数据开始读取
	private int startIIndex = 0;

	// 没有更多
	private boolean noMore;
	// 正在加载一页
	private boolean loading;

	/** 创建 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_not_signed_details);

		initTitle("待归班明细");
		// Must run first: initView, setListener and the first request all use lv and pb.
		findView();
		initView();
		setListener();
		// First request covers rows 1 to 10, since startIIndex is still 0.
		getSignedDetials();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer sits at the position equal to the list size, so this check ignores
				// taps on it.
				if (position < signDetaisList.size()) {
					SignDetails signDetails = signDetaisList
							.get(position);
					String delverCode = signDetails.deliverCode;
					String MerchantName = signDetails.merchantName;
					int MerchantId = signDetails.merchantId;
					Intent intent = new Intent(getApplication(),
							SignGetActivity.class);
					intent.putExtra("delverCode", delverCode);
					intent.putExtra("MerchantName", MerchantName);
					intent.putExtra("MerchantId", MerchantId);
					startActivity(intent);
					SignDetailsActivity.this.finish();
				}
			}
		});
	}

	private void initView() {
		footerView = View.inflate(this, R.layout.listview_footer_view, null);
		loadingDone = footerView.findViewById(R.id.lv_footer_view_done);
		loadingLoading = footerView.findViewById(R.id.lv_footer_view_loading);
		// Added before setAdapter is ever called, so the ListView places the footer after the data
		// rows at position getCount().
		lv.addFooterView(footerView);
	}

	private void setListener() {
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter != null) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// getLastVisiblePosition counts the footer but getCount does not; with 10
						// rows the footer is position 10, so this passes once row 9 or the footer
						// is on screen.
						if (lv.getLastVisiblePosition() >= adapter.getCount() - 1) {
							// When the last page has come back short, the footer shows the done
							// view instead of sending another request.
							if (!noMore) {
								footerView.setVisibility(View.VISIBLE);
								loadingDone.setVisibility(View.GONE);
								loadingLoading.setVisibility(View.VISIBLE);
								// 加载数据
								getSignedDetials();
							} else {
								footerView.setVisibility(View.VISIBLE);
								loadingDone.setVisibility(View.VISIBLE);
								loadingLoading.setVisibility(View.GONE);
							}
						}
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
	 * 获取待归班明细
	 */
	private void getSignedDetials() {
		if (loading) { // 上一页还在加载，不重复请求
			return;
		}
		// Set before posting and cleared in both callbacks, so the next scroll at the end can load
		// again.
		loading = true;
		final String urlsSignDetails = "https://api.example/api/dms/BackStation/GetWaitBackStationDetails";
		RequestSignDetails signdetails = new RequestSignDetails();
		RunningFishApplication application = (RunningFishApplication) getApplication();
		signdetails.initUser(application.user);
		// 从数据库第几条数据开始
		signdetails.detailsDataStartIndex = startIIndex + 1;
		// 到结束行
		signdetails.detailsDataEndIndex = startIIndex + PAGE_SIZE;
		// Worked range: with startIIndex 20 the request asks for rows 21 to 30.
		HttpUtils.getInstance().post(urlsSignDetails, signdetails,
				new AjaxCallBack<Response>() {
					@Override
					public void onSuccess(Response t) {
						// The footer is hidden on any response; the scroll listener shows it again
						// for the next page.
						loading = false;
						footerView.setVisibility(View.GONE);
						if (t != null && t.mobileHead != null
								&& !TextUtils.isEmpty(t.mobileHead.code)) {
							// Only code AE_002 leads to parsing; any other non-empty code shows
							// the server's message as a toast.
							if ("AE_002".equals(t.mobileHead.code)) {
								try {
									// A JSONException here skips the page and leaves startIIndex
									// and noMore unchanged.
									String detailsStr = JsonUtils
											.getJsonString(t.mobileBodyStr,
													"Details");
									// 从返回体中只取出明细列表的JSON字符串来解析
									Gson gson = new GsonBuilder()
											.excludeFieldsWithoutExposeAnnotation()
											.create();
									// The local list shadows the field, so the field is reached
									// through SignDetailsActivity.this below; only @Expose fields
									// of SignDetails are filled.
									List<SignDetails> signDetaisList = gson
											.fromJson(
													detailsStr,
													new TypeToken<ArrayList<SignDetails>>() {
													}.getType());
									if (signDetaisList != null
											&& !signDetaisList.isEmpty()) {
										// A short page ends paging: 7 rows against PAGE_SIZE 10
										// sets noMore, while a full 10 keeps it false, and a
										// following empty page sets it in the else branch.
										if (signDetaisList.size() != PAGE_SIZE) {
											noMore = true;
										} else {
											noMore = false;
										}
										// Worked value: pages of 10 and then 7 rows move
										// startIIndex from 0 to 10 to 17.
										startIIndex = startIIndex
												+ signDetaisList.size();
										// The first non-empty page becomes the shared list behind
										// a new adapter; later pages are appended to that same
										// list.
										if (lv.getAdapter() == null) {
											SignDetailsActivity.this.signDetaisList = signDetaisList;
											lv.setAdapter(adapter = new Adapter());
										} else {
											SignDetailsActivity.this.signDetaisList
													.addAll(signDetaisList);
											// BaseAdapter有这个方法，通过这个方法就可以更新adapter中的内容了
											if (adapter != null) {
												adapter.notifyDataSetChanged();
											}
										}
									} else {
										noMore = true;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										t.mobileHead.message, Toast.LENGTH_LONG)
										.show();
							}
							// The progress view is hidden on every response that carries a head
							// code, whatever the outcome.
							pb.setVisibility(View.GONE);
						} else {
							pb.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// startIIndex is not advanced, so the next idle scroll at the end asks for
						// the same rows again.
						loading = false;
						pb.setVisibility(View.GONE);
						footerView.setVisibility(View.GONE);
					}
				}, true);
	}

	// 签收明细适配器
	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports zero rows until the first page has been assigned.
			return signDetaisList == null ? 0 : signDetaisList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId are placeholders; the click handlers read signDetaisList
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TextView signOrderCode = null;
			TextView signDeliverCode = null;
			TextView signType = null;
			TextView signDeliverName = null;
			TextView signDeliverNum = null;
			TextView signReceiveBy = null;
			Button btn = null;
			// 没有可复用的缓存对象时新建
			if (convertView == null) {
				convertView = View.inflate(SignDetailsActivity.this,
						R.layout.item_not_signed_details, null);
				// 订单号
				signOrderCode = (TextView) convertView
						.findViewById(R.id.tv_order_num);
				// 配送单号
				signDeliverCode = (TextView) convertView
						.findViewById(R.id.tv_signed_delivercode);
				// 单号类型
				signType = (TextView) convertView
						.findViewById(R.id.tv_signed_delivercode_type);
				// 配送商家
				signDeliverName = (TextView) convertView
						.findViewById(R.id.tv_signed_delivercode_distribute_name);
				// 商品数量
				signDeliverNum = (TextView) convertView
						.findViewById(R.id.tv_signed_delivercode_num);
				signReceiveBy = (TextView) convertView
						.findViewById(R.id.tv_signed_delivercode_receiveby);
				// 签收
				btn = (Button) convertView.findViewById(R.id.btn_weit_return);
				// 把view里的对象保存起来
				ViewHolder holder = new ViewHolder();
				holder.signOrderCode = signOrderCode;
				holder.signDeliverCode = signDeliverCode;
				holder.signDeliverName = signDeliverName;
				holder.signDeliverNum = signDeliverNum;
				holder.signType = signType;
				holder.signReceiveBy = signReceiveBy;
				// 绑定holder
				convertView.setTag(holder);
			} else {
				// A recycled row keeps the holder set as its tag when it was inflated.
				ViewHolder holder = (ViewHolder) convertView.getTag();
				// 从缓存中取出数据赋值给临时变量
				signOrderCode = holder.signOrderCode;
				signDeliverCode = holder.signDeliverCode;
				signDeliverName = holder.signDeliverName;
				signDeliverNum = holder.signDeliverNum;
				signType = holder.signType;
				// The button is not kept in the holder, so it is looked up again on every reuse.
				btn = (Button) convertView.findViewById(R.id.btn_weit_return);
				signReceiveBy = holder.signReceiveBy;
			}
			// position is always below getCount(), because the ListView asks the adapter only for
			// data rows.
			final SignDetails signDetails = signDetaisList.get(position);
			signOrderCode.setText(signDetails.formcode);
			signDeliverCode.setText(signDetails.deliverCode);
			signDeliverName.setText(signDetails.merchantName);
			signType.setText(signDetails.waybillType);
			signDeliverNum.setText(signDetails.goodsNum + "");
			signReceiveBy.setText(signDetails.receiveBy);
			// 设置加粗显示
			signReceiveBy.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			signReceiveBy.getPaint().setFakeBoldText(true);
			// The listener is replaced on every bind, so a recycled row's button opens the entry
			// it now shows.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SignDetails signDetails = signDetaisList.get(position);
					String delverCode = signDetails.deliverCode;
					String MerchantName = signDetails.merchantName;
					int MerchantId = signDetails.merchantId;
					Intent intent = new Intent(getApplication(),
							SignGetActivity.class);
					intent.putExtra("delverCode", delverCode);
					intent.putExtra("MerchantName", MerchantName);
					intent.putExtra("MerchantId", MerchantId);
					startActivity(intent);
					SignDetailsActivity.this.finish();
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches a row's text views in its tag so rebinding skips findViewById; the button is not
	 * among them.
	 */
	static class ViewHolder {
		TextView signOrderCode = null;
		TextView signDeliverCode = null;
		TextView signType = null;
		TextView signDeliverName = null;
		TextView signDeliverNum = null;
		TextView signReceiveBy = null;
	}

	/**
	 * Must run before initView and setListener, which use lv.
	 */
	private void findView() {
		lv = (ListView) findViewById(R.id.lv_not_signed);
		pb = findViewById(R.id.pb_loading);
	}
}
