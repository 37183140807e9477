/*
 * Lets a courier mark several waybills as retained in one request: it reads the waybill numbers,
 * code type, location and a JSON rule set from the launching Intent, then shows two cascading
 * reason spinners and a description field according to those rules. The spinner listeners write
 * the chosen reason codes into shared fields, and the confirm button reads them back through
 * validation before posting them to the server. onCreate must find the views, then parse the
 * Intent, then prepare sounds, then build the spinners, then attach the button listener, because
 * each step uses state set by the one before. A success response plays a sound, vibrates, sets a
 * result and closes the screen.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.adpater.StringAdapter;
import com.melraren.runningfish.bean.Reason;
import com.melraren.runningfish.bean.RequestGetSubRemainReason;
import com.melraren.runningfish.bean.RequestMoreOrderDoRemain;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.bean.WaybillRemainInfo;
import com.melraren.runningfish.bean.WaybillRemainInfoCheckModules;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreOrderRemainActivity extends BaseActivity {

	// 滞留原因
	private WaybillRemainInfo waybillRemainInfo; // 从上个页面获取滞留信息
	private View ll_sign_remain_first_reason;
	private View ll_sign_remain_second_reason;
	private Spinner sp_sign_remain_first_reason;
	private Spinner sp_sign_remain_second_reason;
	/**
	 * First-level reason picked in the first spinner; null while the placeholder entry is
	 * selected.
	 */
	private Reason reason4Remain;

	private View rl_sign_remain_third_reason;
	private EditText et_sign_remain_third_reason;
	// 分割线
	private View sign_remain_divider1;
	private View sign_remain_divider2;
	private View sign_remain_divider3;
	private View sign_remain_divider4;

	private View tv_sign_remain_btn; // 滞留按钮

	/**
	 * Written only by the spinner listeners and read by validation and doRemain; null means no
	 * first-level reason is chosen.
	 */
	private String firstReasonCode4Remain;
	/**
	 * Reset to null whenever the first-level choice changes, so a sub-reason of an earlier parent
	 * is never submitted.
	 */
	private String secondReasonCode4Remain;
	/**
	 * Trimmed description, captured only after validation passes.
	 */
	private String descript4Remain;
	// 音效
	private boolean playSound = true;
	/**
	 * Stays null when the ringer is not in normal mode or the sound fails to load; the play
	 * methods check for null before starting.
	 */
	private MediaPlayer mpSuccess;
	private MediaPlayer mpFailure;
	/**
	 * Duration in milliseconds, passed to Vibrator.vibrate(long).
	 */
	private static final long VIBRATE_DURATION = 200L;
	// 播放结束后回到开头，以便下次播放
	private final MediaPlayer.OnCompletionListener mpListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * Waybill numbers from the "DeliverCodes" extra, sent unchanged; validation rejects an empty
	 * array.
	 */
	private String[] deliverCodes;
	private String longitude;
	private String latitude;
	/**
	 * Defaults to 0 when the extra is absent; forwarded as the request's delivercodetype.
	 */
	private int codeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_order_remain);
		initTitle("多单滞留");

		findView();
		initData();
		initSound();
		initShowView();
		setListener();
	}

	private void findView() {
		sign_remain_divider1 = this.findViewById(R.id.sign_remain_divider1);
		sign_remain_divider2 = this.findViewById(R.id.sign_remain_divider2);
		sign_remain_divider3 = this.findViewById(R.id.sign_remain_divider3);
		sign_remain_divider4 = this.findViewById(R.id.sign_remain_divider4);

		ll_sign_remain_first_reason = this
				.findViewById(R.id.ll_sign_remain_first_reason);
		ll_sign_remain_second_reason = this
				.findViewById(R.id.ll_sign_remain_second_reason);
		sp_sign_remain_first_reason = (Spinner) this
				.findViewById(R.id.sp_sign_remain_first_reason);
		sp_sign_remain_second_reason = (Spinner) this
				.findViewById(R.id.sp_sign_remain_second_reason);

		rl_sign_remain_third_reason = this
				.findViewById(R.id.rl_sign_remain_third_reason);
		et_sign_remain_third_reason = (EditText) this
				.findViewById(R.id.et_sign_remain_third_reason);

		tv_sign_remain_btn = this.findViewById(R.id.tv_sign_remain_btn);
	}

	private void setListener() {
		// 确认滞留
		tv_sign_remain_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检查滞留信息是否符合条件 and 获取滞留原因
				boolean canRemain = checkSignRemainAndSetRequest();
				if (canRemain) {
					doRemain();
				}
			}
		});
	}

	/**
	 * Copies the Intent extras into fields and builds waybillRemainInfo from the JSON string; on a
	 * JSONException the stack trace is printed and parsing stops at the key that failed.
	 */
	private void initData() {
		Intent intent = this.getIntent();
		codeType = intent.getIntExtra("codeType", 0);
		latitude = intent.getStringExtra("latitude");
		longitude = intent.getStringExtra("longitude");
		deliverCodes = intent.getStringArrayExtra("DeliverCodes");

		String mobileBodyStr = intent.getStringExtra("waybillRemainInfo");
		JSONObject json;
		try {
			// The JSON must hold a "CheckModules" object with three booleans and an int
			// "WaitBackStationCount"; getBoolean and getInt throw JSONException if a key is
			// missing or mistyped.
			json = new JSONObject(mobileBodyStr);
			// 详细滞留信息
			JSONObject checkModules = json.getJSONObject("CheckModules");
			waybillRemainInfo = new WaybillRemainInfo();
			waybillRemainInfo.checkModules = new WaybillRemainInfoCheckModules();
			waybillRemainInfo.checkModules.isInputDescript = checkModules
					.getBoolean("IsInputRemainDescript");
			waybillRemainInfo.checkModules.isInputFirstReason = checkModules
					.getBoolean("IsInputFirstReason");
			waybillRemainInfo.checkModules.isInputSecondReason = checkModules
					.getBoolean("IsInputSecondReason");
			waybillRemainInfo.waitBackStationCount = json
					.getInt("WaitBackStationCount");
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * 初始化显示的滞留情况
	 */
	private void initShowView() {
		if (waybillRemainInfo.checkModules.isInputFirstReason) {
			initSpinners();
		} else {
			ll_sign_remain_first_reason.setVisibility(View.GONE);
			ll_sign_remain_second_reason.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化所有的spinner
	 */
	private void initSpinners() {
		final RunningFishApplication app = (RunningFishApplication) getApplication();

		// With no cached reasons the first spinner gets no adapter, so firstReasonCode4Remain
		// stays null.
		if (app.data.remainReasons == null || app.data.remainReasons.isEmpty()) {
			return;
		}
		// The array is one longer than the list because slot 0 holds the prompt; with 3 reasons it
		// has 4 entries, and spinner position 2 maps to remainReasons.get(1).
		String[] strArray = new String[app.data.remainReasons.size() + 1];
		strArray[0] = "请选择";
		for (int i = 0; i < app.data.remainReasons.size(); i++) {
			strArray[i + 1] = app.data.remainReasons.get(i).statusName;
		}
		List<String> list = Arrays.asList(strArray);
		StringAdapter adapter = new StringAdapter(MoreOrderRemainActivity.this,
				list);
		sp_sign_remain_first_reason.setAdapter(adapter);
		sp_sign_remain_first_reason
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// The placeholder clears every selection field and hides the second row.
						if (position == 0) {
							reason4Remain = null;
							firstReasonCode4Remain = null;
							secondReasonCode4Remain = null;
							ll_sign_remain_second_reason
									.setVisibility(View.GONE);
							sign_remain_divider2.setVisibility(View.GONE);
						} else {
							reason4Remain = app.data.remainReasons
									.get(position - 1);
							firstReasonCode4Remain = reason4Remain.statusNo;
							// A new parent has different sub-reasons, so any earlier second-level
							// code is dropped.
							secondReasonCode4Remain = null;

							if (waybillRemainInfo.checkModules.isInputSecondReason) {
								// 有二级原因
								if (reason4Remain.subReasons != null
										&& !reason4Remain.subReasons.isEmpty()) {
									sign_remain_divider3
											.setVisibility(View.VISIBLE);
									ll_sign_remain_second_reason
											.setVisibility(View.VISIBLE);

									// Sub-reasons already stored on the Reason object are reused,
									// so picking the same reason again makes no request.
									setSecondRemainReasonSpinner(reason4Remain);
								} else {
									ll_sign_remain_second_reason
											.setVisibility(View.GONE);
									sign_remain_divider3
											.setVisibility(View.GONE);

									// The row stays hidden while the list loads;
									// setSecondRemainReasonSpinner shows it only if the reply
									// holds at least one sub-reason.
									getSecondReasonList(reason4Remain);
								}
							}
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	/**
	 * 获取下属原因列表
	 * 
	 * @param parentReason
	 *            订单滞留原因
	 */
	private void getSecondReasonList(final Reason parentReason) {

		// The request combines the logged-in user's distribution code with the parent reason's
		// statusNo.
		RunningFishApplication app = (RunningFishApplication) getApplication();

		RequestGetSubRemainReason request = new RequestGetSubRemainReason();

		request.distributionCode = app.user.distributionCode;
		request.statusNo = parentReason.statusNo;

		HttpUtils.getInstance().post(
				"https://api.courier.example/api/pms/StatusInfo/GetStatusInfoByParentStatusTypeNo",
				request, new AjaxCallBack<Response>() {

					@Override
					public void onSuccess(Response t) {

						// Replies without a head or with an empty code are ignored.
						if (t != null && t.mobileHead != null
								&& !TextUtils.isEmpty(t.mobileHead.code)) {
							// Only AD_002 parses the list and GL_000 shows the server message; any
							// other code, and onFailure, leave the second row hidden.
							if ("AD_002".equals(t.mobileHead.code)) {
								try {
									// 获取json数据
									String statusInfos = JsonUtils
											.getJsonString(t.mobileBodyStr,
													"StatusInfo");
									Gson gson = new GsonBuilder()
											.excludeFieldsWithoutExposeAnnotation()
											.create();
									// This Gson instance fills only Reason fields marked with
									// @Expose.
									ArrayList<Reason> subReasons = gson
											.fromJson(
													statusInfos,
													new TypeToken<ArrayList<Reason>>() {
													}.getType());

									// Storing the list on the parent caches it for the branch that
									// reuses sub-reasons.
									parentReason.subReasons = subReasons;
									// 二级原因列表不为空时才显示选择框

									if (parentReason.subReasons != null
											&& !parentReason.subReasons
													.isEmpty()) {
										setSecondRemainReasonSpinner(parentReason);
									}

								} catch (JSONException e) {

									e.printStackTrace();
								}

							} else if ("GL_000".equals(t.mobileHead.code)) {
								Toast.makeText(getApplicationContext(),
										t.mobileHead.message, Toast.LENGTH_LONG)
										.show();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {

					}
				}, true);

	}

	/**
	 * Uses the same placeholder-at-slot-0 layout as the first spinner, so position n maps to
	 * subReasons.get(n - 1); it sets the row visible itself because the fetch callback reaches it
	 * while the row is hidden.
	 */
	private void setSecondRemainReasonSpinner(final Reason parentReason) {
		ll_sign_remain_second_reason.setVisibility(View.VISIBLE);
		String[] strArray = new String[parentReason.subReasons.size() + 1];
		strArray[0] = "请选择";
		for (int i = 0; i < parentReason.subReasons.size(); i++) {
			strArray[i + 1] = parentReason.subReasons.get(i).statusName;
		}
		List<String> list = Arrays.asList(strArray);
		StringAdapter adapter = new StringAdapter(MoreOrderRemainActivity.this,
				list);
		sp_sign_remain_second_reason.setAdapter(adapter);
		sp_sign_remain_second_reason
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The placeholder gives a null code, so validation reports a missing
						// second-level reason.
						if (position == 0) {
							secondReasonCode4Remain = null;
						} else {
							secondReasonCode4Remain = parentReason.subReasons
									.get(position - 1).statusNo;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	/**
	 * Runs the checks in a fixed order and shows only the first failing message; returns true only
	 * when every check passes, and only then stores descript4Remain.
	 */
	private boolean checkSignRemainAndSetRequest() {
		boolean canRemain = false;// 是否可以执行滞留
		// 单号为空
		if (deliverCodes.length <= 0) {
			Toast.makeText(getApplicationContext(), "单号为空！", Toast.LENGTH_LONG)
					.show();
			// 配置一级不为空，且一级原因为空，提示请选择一级原因
		} else if (waybillRemainInfo.checkModules.isInputFirstReason
				&& TextUtils.isEmpty(firstReasonCode4Remain)) {
			Toast.makeText(getApplicationContext(), "请选择一级原因！",
					Toast.LENGTH_LONG).show();
			// 需要填写二级原因，而二级原因为空
		} else if (waybillRemainInfo.checkModules.isInputSecondReason
				&& TextUtils.isEmpty(secondReasonCode4Remain)) {
			Toast.makeText(getApplicationContext(), "请选择二级原因！",
					Toast.LENGTH_LONG).show();
		} else if (waybillRemainInfo.checkModules.isInputDescript
				&& TextUtils.isEmpty(et_sign_remain_third_reason.getText()
						.toString().trim())) {
			Toast.makeText(getApplicationContext(), "请输入详细说明！",
					Toast.LENGTH_LONG).show();
		} else {
			// The description is captured even when it is not required, possibly as an empty
			// string.
			descript4Remain = et_sign_remain_third_reason.getText().toString()
					.trim();
			canRemain = true;
		}
		return canRemain;
	}

	/**
	 * 执行滞留动作
	 */
	private void doRemain() {

		// Builds the request from the fields filled by initData, the spinner listeners and
		// checkSignRemainAndSetRequest.
		RequestMoreOrderDoRemain request = new RequestMoreOrderDoRemain();
		RunningFishApplication app = (RunningFishApplication) this
				.getApplication();

		request.initUser(app.user);
		request.version = "1";
		// String concatenation turns a null into the text "null", so these fields are never null;
		// secondReasonCode is passed as is and may be null.
		request.firstReasonCode = firstReasonCode4Remain + "";
		request.secondReasonCode = secondReasonCode4Remain;
		request.descript = descript4Remain + "";
		request.deliverCodes = deliverCodes;
		request.delivercodetype = codeType;
		request.latitude = latitude + "";
		request.longitude = longitude + "";

		// The dialog is closed in both callbacks, so it never outlives the request.
		final ProgressDialog dialog = this.showProgressDialog();
		HttpUtils.getInstance().post(
				"https://api.courier.example/api/dms/backstation/doremainlist", request,
				new AjaxCallBack<Response>() {

					@Override
					public void onSuccess(Response t) {
						closeProgressDialog(dialog);

						if (t != null && t.mobileHead != null
								&& !TextUtils.isEmpty(t.mobileHead.code)) {
							// 滞留成功
							if ("AZ_009".equals(t.mobileHead.code)) {
								playSuccessSoundAndVibrate();
								// Gives the caller result code 400 through onActivityResult; this
								// happens only on the success code, after which the screen closes.
								setResult(400);
								finish();
							} else {
								// Any other code shows the server message and the failure sound,
								// and the screen stays open for another try.
								Toast.makeText(getApplicationContext(),
										t.mobileHead.message, Toast.LENGTH_LONG)
										.show();
								playFailureSoundAndVibrate();
							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A transport failure shows a generic message with no sound or vibration.
						Toast.makeText(getApplicationContext(), "滞留失败，请检查网络",
								Toast.LENGTH_LONG).show();
						closeProgressDialog(dialog);

					}
				}, false);

	}

	/************************* 弹出等待的窗口 *****************************************/
	private ProgressDialog showProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("请稍候 ...");
		dialog.show();
		// progressDialog点击屏幕不消失
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	private void closeProgressDialog(ProgressDialog p) {
		// Skips a null or already dismissed dialog.
		if (p != null && p.isShowing()) {
			p.dismiss();
		}
	}

	/************************* 音效代码 *****************************************/
	private void initSound() {
		// Sound is disabled for this screen when the ringer is silent or on vibrate; this is
		// checked only once, at creation.
		AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playSound = false;
		}
		// The null check keeps a second call from creating another player.
		if (playSound && mpSuccess == null) {
			// Volume keys then adjust the ring stream, the same stream both players use.
			setVolumeControlStream(AudioManager.STREAM_RING);
			mpSuccess = new MediaPlayer();
			mpSuccess.setAudioStreamType(AudioManager.STREAM_RING);
			mpSuccess.setOnCompletionListener(mpListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.success);
			try {
				// A raw resource is a slice of the APK file, so the descriptor's offset and length
				// select just that sound.
				mpSuccess.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				// Prepared synchronously so a later start() plays at once.
				mpSuccess.prepare();
			} catch (IOException ioe) {
				// A load failure drops the player; the play method then skips the sound but still
				// vibrates.
				mpSuccess = null;
			}
		}

		if (playSound && mpFailure == null) {
			setVolumeControlStream(AudioManager.STREAM_RING);
			mpFailure = new MediaPlayer();
			mpFailure.setAudioStreamType(AudioManager.STREAM_RING);
			mpFailure.setOnCompletionListener(mpListener);
			AssetFileDescriptor file2 = getResources().openRawResourceFd(
					R.raw.failure);
			try {
				mpFailure.setDataSource(file2.getFileDescriptor(),
						file2.getStartOffset(), file2.getLength());
				file2.close();
				mpFailure.prepare();
			} catch (IOException ioe) {
				mpFailure = null;
			}
		}

	}

	/**
	 * Vibration happens even when sound is off or the player failed to load.
	 */
	private void playSuccessSoundAndVibrate() {
		if (playSound && mpSuccess != null) {
			mpSuccess.start();
		}

		/** 短暂振动提示滞留结果 */
		((Vibrator) getSystemService(VIBRATOR_SERVICE))
				.vibrate(VIBRATE_DURATION);
	}

	private void playFailureSoundAndVibrate() {
		if (playSound && mpFailure != null) {
			mpFailure.start();
		}
		/** 短暂振动提示滞留结果 */
		((Vibrator) getSystemService(VIBRATOR_SERVICE))
				.vibrate(VIBRATE_DURATION);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both players are handed over here, and either may be null if sound was disabled or
		// failed to load.
		releasePlayers(mpSuccess, mpFailure);
	}
}
