/*
 * Collects a refusal reason for a batch of waybill codes and posts it to the back-station refuse
 * endpoint. onCreate binds the views and then reads the codes, location and a JSON settings string
 * from the launching Intent. It then prepares the sound players and, last, shows or hides the
 * reason spinner and description box according to the parsed check flags. A tap on the button
 * checks the inputs against those same flags and sends the request while a progress dialog is
 * shown. The reply leads either to a success sound, vibration and finishing with result 400, or to
 * a toast and a failure sound.
 */
package com.melraren.runningfish.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.adpater.StringAdapter;
import com.melraren.runningfish.bean.Reason;
import com.melraren.runningfish.bean.RequestMoreOrderDoRefuse;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.bean.WaybillRefuseInfo;
import com.melraren.runningfish.bean.WaybillSignRefuseCheckModules;
import com.melraren.runningfish.utils.HttpUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreOrderRefuseActivity extends BaseActivity {

	private String latitude;
	private String longitude;
	/**
	 * Waybill codes from the Intent; an empty array blocks submission in
	 * checkSignRefuseAndSetRequest.
	 */
	private String[] deliverCodes;
	private int codeType;
	private WaybillRefuseInfo waybillRefuseInfo;
	private View sign_refuse_divider1;
	private View sign_refuse_divider2;
	private View sign_refuse_divider3;
	private View ll_sign_refuse_first_reason;
	private Spinner sp_sign_refuse_first_reason;
	private View rl_sign_refuse_second_reason;
	private EditText et_sign_refuse_second_reason;
	private TextView tv_sign_refuse_btn;
	
	/**
	 * Code of the chosen spinner reason, null while the placeholder row is selected.
	 */
	private String firstReasonCode4Refuse;
	/**
	 * Trimmed text of the description box, filled in only when validation passes.
	 */
	private String descript4Refuse;
	private Reason refuseReason;
	
	/**
	 * Starts true; initSound clears it when the ringer is not in normal mode, which also stops the
	 * players from being created.
	 */
	private boolean playSound = true;
	private MediaPlayer mpSuccess;
	private MediaPlayer mpFailure;
	/** Milliseconds to vibrate after a refuse result */
	private static final long VIBRATE_DURATION = 200L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of these calls matters: initShowView reads waybillRefuseInfo set by initData
		// and the views bound by findView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_order_refuse);
		initTitle("多单拒收");
		findView();
		initData();
		initSound();
		initShowView();
		setListener();
	}

	private void setListener() {
		tv_sign_refuse_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is sent only when validation passes, which is also the step that
				// copies the description into descript4Refuse.
				if (checkSignRefuseAndSetRequest()) {
					doRefuse();
				}
			}
		});
	}
	
	protected void doRefuse() {
		RequestMoreOrderDoRefuse request = new RequestMoreOrderDoRefuse();
		request.initUser(((RunningFishApplication)getApplication()).user);
		request.version = "1";
		request.firstReasonCode = firstReasonCode4Refuse+"";
		request.descript = descript4Refuse+"";
		// The codes, codeType, latitude and longitude are passed through as received from the
		// launching Intent.
		request.deliverCodes = deliverCodes;
		request.delivercodetype = codeType;
		request.latitude = latitude+"";
		request.longitude = longitude+"";
		// The dialog reference is captured so that either callback can close it.
		final ProgressDialog dialog = showProgressDialog();
		HttpUtils.getInstance().post("https://api.example/api/dms/backstation/dorefuselist", request,
				new AjaxCallBack<Response>() {

					@Override
					public void onSuccess(Response response) {
						// An empty or malformed reply closes the dialog and returns with no toast,
						// sound or vibration.
						closeProgressDialog(dialog);
						if (response == null || response.mobileHead == null
								|| TextUtils.isEmpty(response.mobileHead.code)) {
							return;
						}
						// Only the code BA_009 takes the success path; any other code shows the
						// server's message.
						if ("BA_009".equals(response.mobileHead.code)) {
							playSuccessSoundAndVibrate();
							// The caller gets result code 400 only on this path; no other branch
							// sets a result.
							setResult(400);
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									response.mobileHead.message,
									Toast.LENGTH_LONG).show();
							playFailureSoundAndVibrate();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A network failure shows a fixed message and plays no sound.
						Toast.makeText(getApplicationContext(), "拒收失败，请检查网络",
								Toast.LENGTH_LONG).show();
						closeProgressDialog(dialog);
					}
				}, false);
	}
	
	private boolean checkSignRefuseAndSetRequest() {
		boolean checkResult = false;
		// The checks run in order and stop at the first failure, so each tap shows at most one
		// toast.
		if (deliverCodes.length <= 0) {
			Toast.makeText(getApplicationContext(), "单号为空！", Toast.LENGTH_LONG)
					.show();
		} else if (waybillRefuseInfo.checkModules.isInputFirstReason
				&& firstReasonCode4Refuse == null) {
			Toast.makeText(getApplicationContext(), "请选择原因", Toast.LENGTH_LONG)
					.show();
		} else if (waybillRefuseInfo.checkModules.isInputDescript
				&& TextUtils.isEmpty(et_sign_refuse_second_reason.getText()
						.toString().trim())) {
			Toast.makeText(getApplicationContext(), "请输入详细原因", Toast.LENGTH_LONG)
					.show();
		} else {
			// Even when a description is not required, whatever was typed is trimmed and sent.
			descript4Refuse = et_sign_refuse_second_reason.getText().toString()
					.trim();
			checkResult = true;
		}
		return checkResult;
	}

	private void initShowView() {
		if (waybillRefuseInfo.checkModules.isInputFirstReason) {
			initSpinners();
		} else {
			// Hiding the reason row leaves the code null, which validation accepts because this
			// same flag is false.
			ll_sign_refuse_first_reason.setVisibility(View.GONE);
		}
		if (waybillRefuseInfo.checkModules.isInputDescript) {
			rl_sign_refuse_second_reason.setVisibility(View.VISIBLE);
		}
	}

	private void initSpinners() {
		final RunningFishApplication app = (RunningFishApplication) getApplication();
		// With no reasons loaded, the spinner stays empty and firstReasonCode4Refuse stays null,
		// so validation fails because a reason is required here.
		if (app.data.refuseReasons == null
				|| app.data.refuseReasons.isEmpty()) {
			return;
		}
		// One extra slot holds the placeholder at index 0, so three reasons give a four-entry
		// array.
		final String[] strArray = new String[app.data.refuseReasons.size() + 1];
		strArray[0] = "请选择";
		for (int i = 0; i < app.data.refuseReasons.size(); i++) {
			strArray[i + 1] = app.data.refuseReasons.get(i).statusName;
		}
		List<String> list = Arrays.asList(strArray);
		StringAdapter adapter = new StringAdapter(this, list);
		sp_sign_refuse_first_reason.setAdapter(adapter);
		sp_sign_refuse_first_reason
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Positions are shifted by the placeholder: position 2 maps to
						// refuseReasons.get(1).
						if (position == 0) {
							refuseReason = null;
							firstReasonCode4Refuse = null;
						} else {
							refuseReason = app.data.refuseReasons
									.get(position - 1);
							firstReasonCode4Refuse = refuseReason.statusNo;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// Starting on the placeholder means no reason code is set until the user picks one.
		sp_sign_refuse_first_reason.setSelection(0);
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener mpListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			// Rewinding after each play lets the same prepared player start again from the
			// beginning.
			player.seekTo(0);
		}
	};

	/**
	 * 初始化声音
	 */
	private void initSound() {
		AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Silent or vibrate mode turns sound off for the whole life of this activity; the play
		// methods still vibrate.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playSound = false;
		}

		// The null check keeps an existing player from being created again.
		if (playSound && mpSuccess == null) {
			// The hardware volume keys then adjust the ring stream that these players use.
			setVolumeControlStream(AudioManager.STREAM_RING);
			mpSuccess = new MediaPlayer();
			mpSuccess.setAudioStreamType(AudioManager.STREAM_RING);
			mpSuccess.setOnCompletionListener(mpListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.success);
			try {
				mpSuccess.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor is closed once the player has taken its data source.
				file.close();
				mpSuccess.prepare();
			} catch (IOException e) {
				// A failed load leaves the player null, and the play methods skip a null player,
				// so the result is then signalled by vibration alone.
				mpSuccess = null;
			}
		}

		if (playSound && mpFailure == null) {

			setVolumeControlStream(AudioManager.STREAM_RING);
			mpFailure = new MediaPlayer();
			mpFailure.setAudioStreamType(AudioManager.STREAM_RING);
			mpFailure.setOnCompletionListener(mpListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.failure);
			try {
				mpFailure.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mpFailure.prepare();
			} catch (IOException e) {
				mpFailure = null;
			}
		}
	}

	private void initData() {
		final Intent intent = getIntent();
		codeType = intent.getIntExtra("codeType", 0);
		latitude = intent.getStringExtra("latitude");
		longitude = intent.getStringExtra("longitude");
		deliverCodes = intent.getStringArrayExtra("DeliverCodes");
		final String mobileBodyStr = intent.getStringExtra("waybillRefuseInfo");
		try {
			// Parse errors are only logged here.
			final JSONObject json = new JSONObject(mobileBodyStr);
			// A missing CheckModules falls back to requiring the first reason
			final JSONObject checkModules = json.optJSONObject("CheckModules");
			// The check flags are set before WaitBackStationCount is read, so if that count is
			// missing the flags already set stay in place.
			waybillRefuseInfo = new WaybillRefuseInfo();
			waybillRefuseInfo.checkModules = new WaybillSignRefuseCheckModules();
			if (checkModules == null) {
				// Without CheckModules the reason is required and isInputDescript keeps the value
				// the new object starts with.
				waybillRefuseInfo.checkModules.isInputFirstReason = true;
			} else {
				// getBoolean throws when either key is absent, which ends the parse at that point.
				waybillRefuseInfo.checkModules.isInputDescript = checkModules
						.getBoolean("IsInputRefuseDescript");
				waybillRefuseInfo.checkModules.isInputFirstReason = checkModules
						.getBoolean("IsInputFirstReason");
			}
			waybillRefuseInfo.waitBackStationCount = json
					.getInt("WaitBackStationCount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		sign_refuse_divider1 = findViewById(R.id.sign_refuse_divider1);
		sign_refuse_divider2 = findViewById(R.id.sign_refuse_divider2);
		sign_refuse_divider3 = findViewById(R.id.sign_refuse_divider3);
		ll_sign_refuse_first_reason = findViewById(R.id.ll_sign_refuse_first_reason);
		sp_sign_refuse_first_reason = (Spinner) findViewById(R.id.sp_sign_refuse_first_reason);
		rl_sign_refuse_second_reason = findViewById(R.id.rl_sign_refuse_second_reason);
		et_sign_refuse_second_reason = (EditText) findViewById(R.id.et_sign_refuse_second_reason);
		tv_sign_refuse_btn = (TextView) findViewById(R.id.tv_sign_refuse_btn);
	}
	
	/**
	 * Plays beep sound and vibrates the device, indicating a successful refuse.
	 */
	private void playSuccessSoundAndVibrate() {
		// Sound plays only when it is enabled and loaded, but the vibration below runs every time.
		if (playSound && mpSuccess != null) {
			mpSuccess.start();
		}
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}

	private void playFailureSoundAndVibrate() {
		if (playSound && mpFailure != null) {
			mpFailure.start();
		}
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}

	private ProgressDialog showProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("请稍候 ...");
		dialog.show();
		// Touches outside the dialog do not close it while the request is running.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	private void closeProgressDialog(ProgressDialog dialog) {
		// Because only a showing dialog is dismissed, both callbacks can call this without
		// checking first.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Either player may still be null here if sound was off or loading failed.
		releasePlayers(mpSuccess, mpFailure);
	}
}
