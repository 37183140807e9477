/*
 * Queries per-center counts of orders already out and not yet out for a range of days the user
 * types, and lists them with running totals. onCreate only fills both day fields with today's day.
 * Nothing loads until the query button passes checkInput, which clears the shared list, resets
 * startIIndex and calls getDetialsData. Each request asks for the next PAGE_SIZE rows, and its
 * callback appends them, sets noMore and recomputes the totals over every row loaded so far. The
 * scroll listener asks for the next page when the list rests at its end, and each request gets its
 * own progress dialog, closed in both callbacks.
 */
package com.melraren.runningfish.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.bean.RequestXiaoMi;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.bean.XiaoMiTodayOrderNum;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

/**
 * 今日小米节接单量
 */
public class TodayXiaoMiActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView lv;
	private View pb;
	private View footerView;
	private View loadingDone;
	private View loadingLoading;
	// 每次加载的条数
	private static final int PAGE_SIZE = 30;
	// 今日小米节接单数量
	private List<XiaoMiTodayOrderNum> xiaoMiTodayOrderDetailsList;
	// 已出库
	private TextView tv_already_out_order;
	// 未出库
	private TextView tv_not_out_order;
	/**
	 * Stays null until the first non-empty page, so scroll loading waits for a query to succeed
	 * once.
	 */
	private xiaomiAdapter adapter;
	// 当前从数据库的第几条数据开始读取
	private int startIIndex = 0;
	// 没有更多
	private boolean noMore;
	// 查询按钮
	private View btn_select_today_xiaomi_order;
	// 开始时间
	private EditText et_start_day;
	// 结束时间
	private EditText et_end_day;
	// 当前日期
	private String date2;
	// 添加显示的title
	private View ll_title_today_xiaomi_order;
	/**
	 * Container for the two total text views, made visible with the title on a matching response.
	 */
	private View ll_all_xiaomi_order;

	/** 创建 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_xiaomi_order);

		initTitle("米粉节接单量");
		findView();
		initView();
		setListener();
		// 获取当前时间
		getCurrentTime();
	}

	/**
	 * Pads the day of month to two digits: 5 becomes "05", 17 stays "17"; both fields get the same
	 * value.
	 */
	private void getCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (Integer.valueOf(day).toString().length() == 1) {
			date2 = "0" + day;
		} else {
			date2 = day + "";
		}
		et_start_day.setText(date2);
		et_end_day.setText(date2);
		// Places the cursor at the end of the start field.
		et_start_day.setSelection(date2.length());

	}

	// 小米数据接口地址
	private final String XiaoMiURL = "https://api.example/api/Other/Common/GetXiaomiDataTemp";

	private void findView() {
		et_start_day = (EditText) findViewById(R.id.et_start_day);
		et_end_day = (EditText) findViewById(R.id.et_end_day);
		btn_select_today_xiaomi_order = findViewById(R.id.btn_select_today_xiaomi_order);
		// 数据列表
		lv = (ListView) findViewById(R.id.lv_data_list_xiaomi);
		// 加载进度
		pb = findViewById(R.id.pb_loading_xiaomi);
		// Hidden from the start; afterwards only the response callbacks touch it.
		pb.setVisibility(View.GONE);

		// 列表的标题
		ll_title_today_xiaomi_order = findViewById(R.id.ll_title_today_xiaomi_order);
		// 已出库与未出库
		ll_all_xiaomi_order = findViewById(R.id.ll_all_xiaomi_order);
		// 已出库的总数
		tv_already_out_order = (TextView) findViewById(R.id.tv_all_already_out_order);
		// 未出库的总数
		tv_not_out_order = (TextView) findViewById(R.id.tv_all_not_out_order);

	}

	private void initView() {
		footerView = View.inflate(this, R.layout.listview_footer_view, null);
		loadingDone = footerView.findViewById(R.id.lv_footer_view_done);
		loadingLoading = footerView.findViewById(R.id.lv_footer_view_loading);
		// Footer row after the data rows, at the position equal to the adapter's count.
		lv.addFooterView(footerView);
	}

	private void setListener() {
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter != null) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// With 30 rows the footer is position 30, so this passes once row 29 or
						// the footer is visible.
						if (lv.getLastVisiblePosition() >= adapter.getCount() - 1) {
							if (!noMore) {
								footerView.setVisibility(View.VISIBLE);
								loadingDone.setVisibility(View.GONE);
								loadingLoading.setVisibility(View.VISIBLE);
								// 加载数据
								getDetialsData();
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
		// The activity handles the button itself; see onClick.
		btn_select_today_xiaomi_order.setOnClickListener(this);

	}

	private void getDetialsData() {
		// Each call opens its own dialog, and that dialog is handed to the callbacks to close.
		final ProgressDialog pd = showProgressDialog();
		RequestXiaoMi request = new RequestXiaoMi();
		RunningFishApplication application = (RunningFishApplication) getApplication();
		request.initUser(application.user);
		// The typed day is appended to a fixed prefix; the end value also gets " 23:59:59" so the
		// end day counts up to its last second.
		String strStart = "2015-4-" + et_start_day.getText().toString();
		request.Start = strStart;
		String strEnd = "2015-4-" + et_end_day.getText().toString() + " 23:59:59";
		request.End = strEnd;
		// Worked range: startIIndex 0 asks for rows 1 to 30, and after a full page of 30 it asks
		// for 31 to 60.
		request.detailsDataStartIndex = startIIndex + 1;
		request.detailsDataEndIndex = startIIndex + PAGE_SIZE;
		HttpUtils.getInstance().post(XiaoMiURL, request,
				new AjaxCallBack<Response>() {
					@Override
					public void onSuccess(Response t) {
						// closeDialog checks isShowing, so the second call in the non-matching
						// branch has no effect.
						closeDialog(pd);
						footerView.setVisibility(View.GONE);
						if (t != null && t.mobileHead != null
								&& !TextUtils.isEmpty(t.mobileHead.code)) {
							// Only code AI_003 leads to parsing; any other non-empty code shows
							// the server's message as a toast.
							if ("AI_003".equals(t.mobileHead.code)) {
								try {
									// 标题内容
									ll_title_today_xiaomi_order.setVisibility(View.VISIBLE);
									// 已出库与未出库
									ll_all_xiaomi_order.setVisibility(View.VISIBLE);
									// The title rows are already visible, so a JSONException here
									// leaves them shown with the previous totals.
									String DatasStr = JsonUtils
											.getJsonString(t.mobileBodyStr,
													"Datas");
									Gson gson = new GsonBuilder()
											.excludeFieldsWithoutExposeAnnotation()
											.create();
									// The local list shadows the field, so the field is reached
									// through TodayXiaoMiActivity.this below.
									List<XiaoMiTodayOrderNum> xiaoMiTodayOrderDetailsList = gson
											.fromJson(
													DatasStr,
													new TypeToken<ArrayList<XiaoMiTodayOrderNum>>() {
													}.getType());
									if (xiaoMiTodayOrderDetailsList != null
											&& !xiaoMiTodayOrderDetailsList.isEmpty()) {
										// A short page ends paging: 12 rows against PAGE_SIZE 30
										// sets noMore.
										if (xiaoMiTodayOrderDetailsList.size() != PAGE_SIZE) {
											noMore = true;
										} else {
											noMore = false;
										}

										startIIndex = startIIndex
												+ xiaoMiTodayOrderDetailsList
														.size();
										// After a new query the list object is kept and the
										// adapter stays set, so its rows arrive through addAll.
										if (lv.getAdapter() == null) {
											TodayXiaoMiActivity.this.xiaoMiTodayOrderDetailsList = xiaoMiTodayOrderDetailsList;
											lv.setAdapter(adapter = new xiaomiAdapter());
										} else {
											TodayXiaoMiActivity.this.xiaoMiTodayOrderDetailsList
													.addAll(xiaoMiTodayOrderDetailsList);
											// BaseAdapter有这个方法，通过这个方法就可以更新adapter中的内容了
											if (adapter != null) {
												adapter.notifyDataSetChanged();
											}
										}
									} else {
										noMore = true;
									}
									// 合计本次查询已取到的全部片区
									List<XiaoMiTodayOrderNum> all = TodayXiaoMiActivity.this.xiaoMiTodayOrderDetailsList;
									int alreadyOut = 0;
									int notOut = 0;
									// The totals cover every row loaded so far, not just this
									// page: pages of 30 and 12 rows sum over 42 rows. With no list
									// yet, both totals are 0.
									for (int i = 0; all != null && i < all.size(); i++) {
										alreadyOut+=Integer.valueOf(all.get(i).alreadyOut);
										notOut+=Integer.valueOf(all.get(i).notOut);
									}
									tv_already_out_order.setText(alreadyOut+"");
									tv_not_out_order.setText(notOut+"");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								closeDialog(pd);
								Toast.makeText(getApplicationContext(),
										t.mobileHead.message, Toast.LENGTH_LONG)
										.show();
							}
							pb.setVisibility(View.GONE);
						} else {
							pb.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// startIIndex is not advanced, so the next end-of-list scroll retries the
						// same range.
						closeDialog(pd);
						pb.setVisibility(View.GONE);
						footerView.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "失败",
								Toast.LENGTH_LONG).show();
					}
				}, true);
	}

	class xiaomiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the activity's list directly, so clearing or appending to it changes what the
			// list shows after notifyDataSetChanged.
			return xiaoMiTodayOrderDetailsList == null ? 0
					: xiaoMiTodayOrderDetailsList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView center = null;
			TextView alreadyOut = null;
			TextView notOut = null;
			// A fresh holder is filled for a new row; for a reused row it is replaced by the one
			// stored in the tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = View.inflate(TodayXiaoMiActivity.this,
						R.layout.item_today_xiaomi_order, null);
				// 内容
				center = (TextView) convertView.findViewById(R.id.tv_center);
				// 已出库
				alreadyOut = (TextView) convertView
						.findViewById(R.id.tv_already_out);
				// 未出库
				notOut = (TextView) convertView.findViewById(R.id.tv_not_out);
				// 把view里的对象保存起来
				holder.center = center;
				holder.alreadyOut = alreadyOut;
				holder.notOut = notOut;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			XiaoMiTodayOrderNum xiaomi = xiaoMiTodayOrderDetailsList
					.get(position);

			holder.center.setText(xiaomi.center);
			holder.alreadyOut.setText(xiaomi.alreadyOut);
			holder.notOut.setText(xiaomi.notOut);
			return convertView;
		}
	}

	/**
	 * Caches a row's three text views in its tag so rebinding skips findViewById.
	 */
	static class ViewHolder {
		TextView center = null;
		TextView alreadyOut = null;
		TextView notOut = null;
	}

	@Override
	public void onClick(View v) {
		// The query button is the only view handled here.
		switch (v.getId()) {
		case R.id.btn_select_today_xiaomi_order:
			if (checkInput()) {
				if (xiaoMiTodayOrderDetailsList != null
						&& xiaoMiTodayOrderDetailsList.size() > 0) {
					// The list is cleared in place because the adapter reads this same object; the
					// notify makes the ListView drop the old rows before new ones arrive.
					xiaoMiTodayOrderDetailsList.clear();
					// 列表已清空，须通知ListView
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				startIIndex = 0; // 新的查询从第一条取起
				getDetialsData();
			} else {
				Toast.makeText(getApplicationContext(), "您输入的时间不正确，请检查输入",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Passes only when both fields are non-empty, each day is 1 to 30 and start is not after end:
	 * 3 and 9 pass, while 9 and 3, or 31 as either day, fail.
	 */
	private boolean checkInput() {
		boolean result = false;
		if (et_start_day.getText().length() > 0
				&& et_end_day.getText().length() > 0) {
			int start = Integer.valueOf(et_start_day.getText().toString());
			int end = Integer.valueOf(et_end_day.getText().toString());
			if (start > 0 && start <= 30 && end > 0 && end <= 30 && start <= end) {
				result = true;
			}
		}
		return result;
	}

	/** 显示加载框 */
	private ProgressDialog showProgressDialog() {
		// A new dialog is made on every call; callers keep the reference to close it.
		ProgressDialog loading = new ProgressDialog(this);
		loading.setMessage("请稍候 ...");
		loading.show();
		// 设为false后，点击Dialog以外的地方，进度窗不会消失
		loading.setCanceledOnTouchOutside(false);
		return loading;
	}

	/** 关闭加载框 */
	private void closeDialog(ProgressDialog pd) {
		// A null or already dismissed dialog is ignored, so callers may close the same dialog more
		// than once.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
}
