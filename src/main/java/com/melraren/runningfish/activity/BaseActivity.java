package com.melraren.runningfish.activity;

import android.app.Activity;
import android.media.MediaPlayer;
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

	/**
	 * 界面销毁时释放提示音，正在播放的播完再释放
	 */
	protected void releasePlayers(MediaPlayer... players) {
		for (MediaPlayer mp : players) {
			if (mp != null && mp.isPlaying()) {
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
			} else if (mp != null) {
				mp.release();
			}
		}
	}
}
