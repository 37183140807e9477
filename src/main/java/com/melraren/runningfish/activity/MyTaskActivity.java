/*
 * Shows four task pages in a swipeable pager under a row of four clickable tab headers, and keeps
 * the headers and the pager in step. Clicking a header moves the pager to that page and highlights
 * the header. Swiping the pager fires onPageSelected, which highlights the matching header. The
 * list position of each fragment is the tab index that both paths use. Activity results sent with
 * the fetch-order request code are passed on to the first page, and fragments can set the first
 * header's progress bar through changeProgressBar.
 */
package com.melraren.runningfish.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melraren.runningfish.R;
import com.melraren.runningfish.fragment.FetchOrderFragment;
import com.melraren.runningfish.fragment.Fragment2;
import com.melraren.runningfish.fragment.Fragment3;
import com.melraren.runningfish.fragment.Fragment4;
import com.melraren.runningfish.rfdinterface.ChangeProgressBar;

import java.util.ArrayList;
import java.util.List;

public class MyTaskActivity extends FragmentActivity implements
		ChangeProgressBar{

	private ImageView iv_back;
	private TextView tv_title;
	private View ll_2;
	private View ll_3;
	private View ll_4;
	private TextView tv_2;
	private TextView tv_3;
	private TextView tv_4;
	private ProgressBar pb_fetch_order;
	private ProgressBar pb_2;
	private ProgressBar pb_3;
	private ProgressBar pb_4;
	private View ll_fetch_order;
	private TextView tv_fetch_order;
	private ViewPager viewPager;// 页卡内容
	/**
	 * The position of each fragment in this list is its page and tab index, from 0 to 3, and the
	 * adapter reads it directly.
	 */
	private List<Fragment> views;// Tab页面列表
	private Fragment pageView1;// tab1的fragment
	private Fragment pageView2;
	private Fragment pageView3;
	private Fragment pageView4;
	private int bmpW = 0;// 游标宽度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_task);
		// findView must run first, because setListener and setTabViewByIndex use the views it
		// fills and would throw on null fields otherwise.
		findView();
		setListener();
		// Highlights tab 0 so the headers match the page that initViewPager selects.
		setTabViewByIndex(0);
		initViewPager();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for the fetch-order request code are passed on; any other result is dropped
		// here after the super call.
		if(requestCode == FetchOrderFragment.RequestCodeToFetchOrder){
			if(pageView1 != null){
				Log.e("MyTaskActivity", resultCode+"");
				// The fragment's own handler is called directly, so the first page receives
				// results for requests made with this code.
				pageView1.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	private void findView() {
		iv_back = (ImageView)this.findViewById(R.id.iv_back);
		tv_title = (TextView)this.findViewById(R.id.tv_title);
		tv_title.setText("我的任务");
		
		pb_fetch_order = (ProgressBar)this.findViewById(R.id.pb_fetch_order);
		tv_fetch_order = (TextView)this.findViewById(R.id.tv_fetch_order);
		ll_fetch_order = this.findViewById(R.id.ll_fetch_order);

		pb_2 = (ProgressBar)this.findViewById(R.id.pb_2);
		tv_2 = (TextView)this.findViewById(R.id.tv_2);
		ll_2 = this.findViewById(R.id.ll_2);
		
		pb_3 = (ProgressBar)this.findViewById(R.id.pb_3);
		tv_3 = (TextView)this.findViewById(R.id.tv_3);
		ll_3 = this.findViewById(R.id.ll_3);
		
		pb_4 = (ProgressBar)this.findViewById(R.id.pb_4);
		tv_4 = (TextView)this.findViewById(R.id.tv_4);
		ll_4 = this.findViewById(R.id.ll_4);
		
		viewPager = (ViewPager)this.findViewById(R.id.vPager);//初始化viewPager
	}

	/**
	 * Resets all four headers to the unselected look, a white background with black text, before
	 * one header is highlighted.
	 */
	private void initTabView(){
		ll_fetch_order.setBackgroundResource(R.color.white);
		ll_2.setBackgroundResource(R.color.white);
		ll_3.setBackgroundResource(R.color.white);
		ll_4.setBackgroundResource(R.color.white);

		tv_fetch_order.setTextColor(Color.BLACK);
		tv_2.setTextColor(Color.BLACK);
		tv_3.setTextColor(Color.BLACK);
		tv_4.setTextColor(Color.BLACK);
	}

	/**
	 * Example: index 2 resets every header, then gives ll_3 a blue background and tv_3 white text.
	 * An index outside 0 to 3 leaves every header as it was.
	 */
	private void setTabViewByIndex(int index){
		switch (index) {
		case 0:
			initTabView();
			ll_fetch_order.setBackgroundResource(R.color.text_blue);
			tv_fetch_order.setTextColor(Color.WHITE);
			break;
		case 1:
			initTabView();
			ll_2.setBackgroundResource(R.color.text_blue);
			tv_2.setTextColor(Color.WHITE);
			break;
		case 2:
			initTabView();
			ll_3.setBackgroundResource(R.color.text_blue);
			tv_3.setTextColor(Color.WHITE);
			break;
		case 3:
			initTabView();
			ll_4.setBackgroundResource(R.color.text_blue);
			tv_4.setTextColor(Color.WHITE);
			break;
		default:
			break;
		}
	}

	private void initViewPager(){
		viewPager = (ViewPager)this.findViewById(R.id.vPager);//初始化viewPager
		views = new ArrayList<Fragment>();//装fragment的List
		// 重建后 ViewPager 沿用恢复的 fragment（FragmentPagerAdapter 的 tag），结果要转给它
		pageView1 = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":0");
		// Only page 0 can be reused this way; pages 1 to 3 are always created new here.
		if(pageView1 == null){
			pageView1=new FetchOrderFragment();
		}
		pageView2=new Fragment2();
		pageView3=new Fragment3();
		pageView4=new Fragment4();
		
		// The order of these calls sets the page indexes, and they must match the header indexes 0
		// to 3 given in setListener and in the switch cases.
		views.add(pageView1);
		views.add(pageView2);
		views.add(pageView3);
		views.add(pageView4);
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));//为viewPager设置适配器
		viewPager.setCurrentItem(0);//初始页卡位置
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void setListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 切换页卡要和滑动viewPager时同步进行
		ll_fetch_order.setOnClickListener(new MyOnClickListener(0));
		ll_2.setOnClickListener(new MyOnClickListener(1));
		ll_3.setOnClickListener(new MyOnClickListener(2));
		ll_4.setOnClickListener(new MyOnClickListener(3));
	}

	public class MyViewPagerAdapter extends FragmentPagerAdapter{

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// ViewPager asks only for positions from 0 to getCount() - 1, so the index is always
			// inside the list.
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views.size();
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int index) {
			// Restyles the headers for the page that a swipe or setCurrentItem landed on.
			initTabView();
			setTabViewByIndex(index);
		}
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			this.index = position;
		}
		@Override
		public void onClick(View v) {
			// When the page changes, setCurrentItem also triggers onPageSelected, so the headers
			// get restyled twice. When the page is already current, only the calls below restyle
			// them.
			viewPager.setCurrentItem(index);
			initTabView();
			setTabViewByIndex(index);
		}
	};

	@Override
	public void changeProgressBar(String from, int persent) {
		if("受理单".equals(from)){
			pb_fetch_order.setProgress(persent);
		}
	}
}
