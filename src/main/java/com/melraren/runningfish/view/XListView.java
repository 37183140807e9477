package com.melraren.runningfish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView
 * 列表顶部下拉超过一定距离后松开触发刷新；点击底部“加载更多”或滑到底部触发加载
 * 头部占一行，条目的position从1开始
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private TextView headerText;
	private TextView footerText;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing = false;
	private boolean loading = false;
	private String refreshTime = "";
	private float lastY = -1;
	// 松开即刷新的下拉高度、刷新中头部的高度
	private int threshold;
	private int refreshingHeight;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		threshold = (int) (60 * density);
		refreshingHeight = (int) (50 * density);

		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setText("加载更多");
		footerText.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText("加载更多");
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		lp.height = height;
		headerText.setLayoutParams(lp);
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		footerText.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pullRefreshEnable && !refreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (lastY == -1) {
					lastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				int height = headerText.getLayoutParams().height;
				// 在顶部往下拉，或头部已拉出时，改变头部高度
				if (getFirstVisiblePosition() == 0 && (deltaY > 0 || height > 0)) {
					height = Math.max(0, height + (int) (deltaY / 1.8f));
					setHeaderHeight(height);
					headerText.setText((height > threshold ? "松开刷新" : "下拉刷新") + "\n最后更新：" + refreshTime);
					setSelection(0);
					return true;
				}
				break;
			default:
				// 松开：超过阈值则刷新，否则收回头部
				lastY = -1;
				if (headerText.getLayoutParams().height > threshold) {
					refreshing = true;
					setHeaderHeight(refreshingHeight);
					headerText.setText("正在刷新...");
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滑动时已到底部则加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
