package com.melraren.runningfish.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.adpater.TextWatcherAdapter;
import com.melraren.runningfish.bean.RequestUnloadCar;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.LogUtils;
import com.melraren.runningfish.utils.SoftKeyWindowUtils;

import java.io.IOException;

import net.tsz.afinal.http.AjaxCallBack;

public class DownCarActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_scan_btn;
	private ImageView iv_clear_input;
	private EditText et_batch_code;
	private TextView unload_car_btn;
	private TextView count_unload_car;
	private View rl_unload_car_count_area;
	public final String unLoadCarURL = "https://api.courier.example/api/tms/unloading/dounloading";
	private boolean playSound = true;
	private MediaPlayer mpSuccess;
	private MediaPlayer mpFailure;

	private TextView btn_clear_count_unload_car;
	private static final String str_already_unload_car_count_sp = "unload_car_count";
	private static final String have_unload_car_count_key = "count";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_car);
		initTitle(getResources().getString(R.string.str_down_car));
		findView();
		setListener();
		initSound();
		getHaveUnloadCarCount();
	}

	private void getHaveUnloadCarCount() {
		SharedPreferences sp = getSharedPreferences(str_already_unload_car_count_sp, Activity.MODE_PRIVATE);
		int count = sp.getInt(have_unload_car_count_key, 0);
		count_unload_car.setText(count + "");
	}

	private void findView() {
		iv_scan_btn = (ImageView) findViewById(R.id.iv_scan_btn);
		iv_clear_input = (ImageView) findViewById(R.id.iv_clear_input);
		et_batch_code = (EditText) findViewById(R.id.et_batch_code);
		unload_car_btn = (TextView) findViewById(R.id.unload_car_btn);
		count_unload_car = (TextView) findViewById(R.id.tv_unload_car_count);
		btn_clear_count_unload_car = (TextView) findViewById(R.id.tv_clear_unload_car_count);
		rl_unload_car_count_area = findViewById(R.id.rl_unload_car_count_area);

	}

	private void setListener() {
		et_batch_code.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable editable) {
				super.afterTextChanged(editable);
				if (TextUtils.isEmpty(editable.toString())) {
					iv_clear_input.setVisibility(View.INVISIBLE);
				} else {
					iv_clear_input.setVisibility(View.VISIBLE);
				}
			}
		});

		et_batch_code.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					doUnLoadCar();
				}
				return false;
			}
		});

		iv_scan_btn.setOnClickListener(this);
		iv_clear_input.setOnClickListener(this);
		unload_car_btn.setOnClickListener(this);
		btn_clear_count_unload_car.setOnClickListener(this);
		rl_unload_car_count_area.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_unload_car_count_area:
			createAleartDialog();
			break;
		case R.id.tv_clear_unload_car_count:
			createAleartDialog();
			break;
		case R.id.iv_clear_input:
			et_batch_code.setText("");
			break;
		case R.id.unload_car_btn:
			doUnLoadCar();

			break;
		case R.id.iv_scan_btn:
			Intent startScan = new Intent(this, CaptureActivityPortrait.class);
			startActivityForResult(startScan, R.id.start_to_capture);
			break;
		}
	}

	private void createAleartDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要将已扫描清零吗？(此值仅用于计数)");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences sp = getSharedPreferences(str_already_unload_car_count_sp, Activity.MODE_PRIVATE);
				Editor edit = sp.edit();
				edit.putInt(have_unload_car_count_key, 0);
				edit.commit();
				count_unload_car.setText("0");
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		switch (requestCode) {
		case R.id.start_to_capture:
			if (resultData != null) {
				String result = resultData.getStringExtra("result");
				LogUtils.i("CAPTURE", result + "");
				if (result != null && result.length() > 0) {
					et_batch_code.setText(result);
					doUnLoadCar();
				} else {
					Toast.makeText(getApplicationContext(), "没有扫描到批次号！", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "没有扫描到批次号！", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private void doUnLoadCar() {
		SoftKeyWindowUtils.hideSoftKeyWindow(DownCarActivity.this);
		if (checkInput()) {
			String trim = et_batch_code.getText().toString().trim();
			requestUnLoadCar(trim);
		}
	}

	private void requestUnLoadCar(String trim) {

		final ProgressDialog dialog = showProgressDialog();
		RequestUnloadCar request = new RequestUnloadCar();
		final RunningFishApplication app = (RunningFishApplication) getApplication();
		request.initUser(app.user);
		request.BatchNo = et_batch_code.getText().toString().trim();
		HttpUtils.getInstance().post(unLoadCarURL, request, new AjaxCallBack<Response>() {
			@Override
			public void onSuccess(Response t) {
				closeDialog(dialog);
				if (t != null && t.mobileHead != null && t.mobileHead.code != null) {
					et_batch_code.setText("");
					if ("AL_001".equals(t.mobileHead.code)) {
						Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
						
						SharedPreferences sp = getSharedPreferences(str_already_unload_car_count_sp,
								Activity.MODE_PRIVATE);
						int count = sp.getInt(have_unload_car_count_key, 0);
						Editor edit = sp.edit();
						count += 1;
						edit.putInt(have_unload_car_count_key, count);
						edit.commit();

						count_unload_car.setText("" + count);
						playSuccessSoundAndVibrate();
					} else {
						Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
						playFailureSoundAndVibrate();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				closeDialog(dialog);
				Toast.makeText(getApplicationContext(), "卸车失败!请检查网络...", Toast.LENGTH_LONG).show();
			}
		}, false);
	}

	private ProgressDialog showProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(DownCarActivity.this);
		dialog.setMessage("请稍候 ...");
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	private void closeDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private boolean checkInput() {
		boolean isSucess = true;
		String trim = et_batch_code.getText().toString().trim();
		if (TextUtils.isEmpty(trim)) {
			isSucess = false;
			Toast.makeText(getApplicationContext(), "请输入批次号!", Toast.LENGTH_LONG).show();
		}
		return isSucess;
	}

	/**
	 * Prepares the success and failure sounds when the ringer is in normal
	 * mode.
	 */
	private void initSound() {
		AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playSound = false;
		}
		if (playSound && mpSuccess == null) {
			setVolumeControlStream(AudioManager.STREAM_RING);
			mpSuccess = new MediaPlayer();
			mpSuccess.setAudioStreamType(AudioManager.STREAM_RING);
			mpSuccess.setOnCompletionListener(mpListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.success);
			try {
				mpSuccess.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mpSuccess.prepare();
			} catch (IOException e) {
				mpSuccess = null;
			}
		}
		if (playSound && mpFailure == null) {
			setVolumeControlStream(AudioManager.STREAM_RING);
			mpFailure = new MediaPlayer();
			mpFailure.setAudioStreamType(AudioManager.STREAM_RING);
			mpFailure.setOnCompletionListener(mpListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.failure);
			try {
				mpFailure.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mpFailure.prepare();
			} catch (IOException e) {
				mpFailure = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final OnCompletionListener mpListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			player.seekTo(0);
		}
	};

	private void playSuccessSoundAndVibrate() {
		if (playSound && mpSuccess != null) {
			mpSuccess.start();
		}
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(200L);
	}

	private void playFailureSoundAndVibrate() {
		if (playSound && mpFailure != null) {
			mpFailure.start();
		}
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(200L);
	}
}
