package com.melraren.runningfish.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melraren.runningfish.R;

/**
 * 界面基类：标题栏
 */
public class BaseActivity extends Activity {

	/**
	 * 设置标题，返回键关闭当前界面
	 */
	public void initTitle(String title) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
