/*
 * Loads the pending-outbound details page by page from the server, shows them in a list, and opens
 * OutStationActivity for the row the user picks. onCreate finds the views, adds the footer,
 * attaches the scroll listener and asks for the first page. When the list stops at its last row,
 * the scroll listener asks for the next page unless noMore is set. getDetialsData works out the
 * index range from startIIndex, and its callback appends the rows and updates startIIndex and
 * noMore. The loading flag allows only one request at a time.
 */
package com.melraren.runningfish.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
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
import com.melraren.runningfish.bean.RequestWaitOutStationDetails;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.bean.WaitOutStationDetails;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

/**
 * 待出站明细
 */
public class WaitOutStationDetailsActivity extends BaseActivity {
	private ListView listView;
	private View progressBar; // ProgressBar 进度条
	private View footerView; // 底部
	private View loadingLoading;
	private View loadingDone;
	/**
	 * Stays null until the first non-empty page arrives; after that the adapter reads this same
	 * list, and later pages are appended to it.
	 */
	private List<WaitOutStationDetails> waitOutStationDetailsList;
	/**
	 * Null until the first non-empty page, so the scroll listener does nothing before any data
	 * exists.
	 */
	private Adapter adapter;
	/** 返回的列表为空或不足一页时,设置为true */
	private boolean noMore;
	/** 每页请求的数量 */
	private static final int PAGE_SIZE = 10;
	/** 已加载的条数 */
	private int startIIndex;
	/** 请求未返回时为true，不再请求同一页 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_out_station_details);
		initTitle("待分配明细");
		findView();
		initView();
		setListener();
		getDetialsData();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer added in initView sits at the position equal to the list size, so
				// this check stops a footer click from reading past the data.
				if (position < waitOutStationDetailsList.size()) {
					WaitOutStationDetails bean = waitOutStationDetailsList.get(position);
					String delverCode = bean.deliverCode;
					Intent intent = new Intent(getApplication(), OutStationActivity.class);
					intent.putExtra("delverCode", delverCode);
					intent.putExtra("MerchantName", bean.merchantName);
					intent.putExtra("MerchantId", bean.merchantId);
					startActivity(intent);
					// This activity closes after opening the outbound screen, while the row button
					// in getView leaves it open.
					finish();
				}
			}
		});
	}

	private void findView() {
		listView = (ListView) findViewById(R.id.lv_data_list);
		progressBar = findViewById(R.id.pb_loading);
	}

	private void initView() {
		// The footer is inflated once and added to the list once; after that it is only shown or
		// hidden, here and in the request callback.
		footerView = View.inflate(this, R.layout.listview_footer_view, null);
		loadingDone = footerView.findViewById(R.id.lv_footer_view_done);
		loadingLoading = footerView.findViewById(R.id.lv_footer_view_loading);
		listView.addFooterView(footerView);
	}

	private void setListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter == null) {
					return;
				}
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount counts data rows only, while the last visible position also counts
					// the footer. With 20 rows, the check passes once row 19 or the footer at 20
					// is visible.
					if (listView.getLastVisiblePosition() >= adapter.getCount() - 1) {
						// noMore means the last reply was short or empty, so the footer shows the
						// "done" view instead of starting another request.
						if (noMore) {
							footerView.setVisibility(View.VISIBLE);
							loadingDone.setVisibility(View.VISIBLE);
							loadingLoading.setVisibility(View.GONE);
						} else {
							footerView.setVisibility(View.VISIBLE);
							loadingDone.setVisibility(View.GONE);
							loadingLoading.setVisibility(View.VISIBLE);
							// Repeated idle events while a request is still pending are ignored,
							// because getDetialsData returns early while loading is true.
							getDetialsData();
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * 分页获取待出站明细
	 */
	private void getDetialsData() {
		if (loading) {
			return;
		}
		loading = true;
		RequestWaitOutStationDetails request = new RequestWaitOutStationDetails();
		RunningFishApplication application = (RunningFishApplication) getApplication();
		request.initUser(application.user);
		// The range starts just after the rows already loaded. With startIIndex 10 it asks for
		// 11..20; after a 10-row page it asks for 21..30.
		request.detailsDataStartIndex = startIIndex + 1;
		request.detailsDataEndIndex = startIIndex + PAGE_SIZE;
		HttpUtils.getInstance().post("https://api.example/api//dms/outstation/getwaitoutstationdetails", request,
				new AjaxCallBack<Response>() {
					@Override
					public void onSuccess(Response response) {
						// The flag is cleared before the reply is parsed, so any path through this
						// method lets the next scroll ask again.
						loading = false;
						footerView.setVisibility(View.GONE);
						if (null != response && null != response.mobileHead && !TextUtils.isEmpty(response.mobileHead.code)) {
							// Only "AG_002" counts as a data reply; any other code shows the
							// server's message and leaves the list and indices unchanged.
							if ("AG_002".equals(response.mobileHead.code)) {
								try {
									String jsonString = JsonUtils.getJsonString(response.mobileBodyStr, "Details");
									// Only fields marked with @Expose are filled from the
									// "Details" array.
									Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
									List<WaitOutStationDetails> bean = gson.fromJson(jsonString, new TypeToken<ArrayList<WaitOutStationDetails>>() {
									}.getType());
									if (null != bean && !bean.isEmpty()) {
										// A page shorter than PAGE_SIZE ends paging; for example,
										// 3 rows set noMore and advance startIIndex by 3. A full
										// page keeps paging on, and an empty reply after it sets
										// noMore in the else branch below.
										if (bean.size() != PAGE_SIZE) {
											noMore = true;
										} else {
											noMore = false;
										}
										startIIndex = startIIndex + bean.size();
										// The first non-empty page becomes the backing list and
										// creates the adapter. Later pages are added to that list,
										// so notifyDataSetChanged is enough to show them.
										if (listView.getAdapter() == null) {
											waitOutStationDetailsList = bean;
											listView.setAdapter(adapter = new Adapter());
										} else {
											waitOutStationDetailsList.addAll(bean);
											if (adapter != null) {
												adapter.notifyDataSetChanged();
											}
										}
									} else {
										noMore = true;
									}
								} catch (JSONException e) {
									// A failure reading the body shows a generic message, and
									// startIIndex stays the same, so a later scroll asks for the
									// same range.
									e.printStackTrace();
									Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getApplicationContext(), response.mobileHead.message, Toast.LENGTH_LONG).show();
							}
							progressBar.setVisibility(View.GONE); // 设置进度条不显示
						} else {
							progressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Clearing the flag without moving startIIndex means the next scroll to
						// the bottom retries the same page.
						loading = false;
						progressBar.setVisibility(View.GONE);
						footerView.setVisibility(View.GONE);
					}
				}, true);
	}

	/**
	 * Reads the activity's list directly. getItem and getItemId return fixed values, so click
	 * handlers look rows up in the list by position.
	 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return waitOutStationDetailsList == null ? 0 : waitOutStationDetailsList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			TextView orderCode;
			TextView deliverCode;
			TextView merchantName;
			TextView waybillType;
			TextView num;
			Button btn;
			TextView receiveBy;
			// A new row inflates its layout and caches its text views in a holder stored as the
			// tag. The button is not in the holder, so a reused row looks it up again with
			// findViewById.
			if (convertView == null) {
				convertView = View.inflate(WaitOutStationDetailsActivity.this, R.layout.item_wait_out_station_details, null);
				orderCode = (TextView) convertView.findViewById(R.id.tv_order_num);
				deliverCode = (TextView) convertView.findViewById(R.id.tv_delivercode_value);
				merchantName = (TextView) convertView.findViewById(R.id.tv_merchantname_value);
				waybillType = (TextView) convertView.findViewById(R.id.tv_waybilltype_value);
				num = (TextView) convertView.findViewById(R.id.tv_num_value);
				btn = (Button) convertView.findViewById(R.id.btn_out_station);
				receiveBy = (TextView) convertView.findViewById(R.id.tv_receiveby_value);
				holder = new ViewHolder();
				holder.orderCode = orderCode;
				holder.deliverCode = deliverCode;
				holder.merchantName = merchantName;
				holder.waybillType = waybillType;
				holder.num = num;
				holder.receiveBy = receiveBy;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				orderCode = holder.orderCode;
				deliverCode = holder.deliverCode;
				merchantName = holder.merchantName;
				waybillType = holder.waybillType;
				num = holder.num;
				btn = (Button) convertView.findViewById(R.id.btn_out_station);
				receiveBy = holder.receiveBy;
			}
			// Both branches above set every local view, so the binding below works the same for
			// new and reused rows.
			final WaitOutStationDetails ordersDetailsBean = waitOutStationDetailsList.get(position);
			orderCode.setText(ordersDetailsBean.formcode);
			deliverCode.setText(ordersDetailsBean.deliverCode);
			merchantName.setText(ordersDetailsBean.merchantName);
			waybillType.setText(ordersDetailsBean.waybillType);
			num.setText(ordersDetailsBean.goodsNum + "");
			receiveBy.setText(ordersDetailsBean.receiveBy);
			// The receiver text is made bold in two ways: through a bold typeface and through the
			// fake-bold flag on the paint.
			receiveBy.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			TextPaint tp = receiveBy.getPaint();
			tp.setFakeBoldText(true);
			// The listener is set again on every bind, so the position it captures belongs to the
			// row being shown, not the one the view was first made for.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WaitOutStationDetails bean = waitOutStationDetailsList.get(position);
					String delverCode = bean.deliverCode;
					Intent intent = new Intent(getApplication(), OutStationActivity.class);
					intent.putExtra("delverCode", delverCode);
					intent.putExtra("MerchantName", bean.merchantName);
					intent.putExtra("MerchantId", bean.merchantId);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the text views of one row so a reused row does not look them up again; the button is
	 * looked up separately in getView.
	 */
	static class ViewHolder {
		TextView orderCode = null;
		TextView deliverCode = null;
		TextView merchantName = null;
		TextView waybillType = null;
		TextView num = null;
		TextView receiveBy = null;
	}
}
