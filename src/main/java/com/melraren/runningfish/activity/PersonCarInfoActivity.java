/*
 * Lets the user attach a truck and a driver to a list of batch numbers passed in by the caller,
 * then posts them with a delivery time to a loading endpoint. The truck and the driver are each
 * found by a code, either typed or scanned through CaptureActivityPortrait. Either way the code
 * goes to reqNumInfo, whose response fills carId, carNum, driverId and driverName and shows them
 * on screen. Submit checks those fields, batList and the hour/minute inputs before reqUpload sends
 * them. Each request shows a modal progress dialog that both callbacks close, and response codes
 * trigger the sounds and vibration prepared in initSound.
 */
package com.melraren.runningfish.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.adpater.TextWatcherAdapter;
import com.melraren.runningfish.bean.RequestCarInfo;
import com.melraren.runningfish.bean.RequestDriverInfo;
import com.melraren.runningfish.bean.RequestUpload;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.LogUtils;
import com.melraren.runningfish.utils.SoftKeyWindowUtils;

import java.io.IOException;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the looked-up truck and driver in fields between requests, so the lookups and the final
 * submit can happen in any order before submit.
 */
public class PersonCarInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String HAVE_INTO_STATION_COUNT_SP = "into_station_count";
    private static final String HAVE_INTO_STATION_COUNT_KEY = "count";
    private EditText etDeliveryCode;
    private EditText etDeliveryCode2;
    private View btnScan2;
    private View tv_enter2;
    private View clearInput;
    private View clearInput2;
    private View btnScan;
    private TextView btnClearEnterStationCount;
    private TextView tv_name_carrier;

    private View tv_enter;
    private LinearLayout llWaitIntoStationCountArea;
    private RelativeLayout rlIntoStationCountArea;
    private TextView tv_car_num;

    private TextView tv_drivername;
    /**
     * Length in milliseconds of the vibration used for both success and failure feedback.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Starts true and is cleared by initSound when the ringer is not in normal mode; the play
     * methods check it before starting a sound, but they vibrate regardless.
     */
    private boolean playSound = true;

    /**
     * Built and prepared once in initSound; either stays null when sound is off or loading its raw
     * resource failed.
     */
    private MediaPlayer mpSuccess;
    private MediaPlayer mpFailure;
    private View btn_submit;
    private View btn_back;
    /**
     * carId and carNum are set only by a successful truck lookup and keep their values until the
     * next one; submit needs at least one of them to be non-empty.
     */
    private String carId;
    private String carNum;
    /**
     * driverId and driverName are filled the same way by the driver lookup; reqUpload parses
     * driverId with Integer.valueOf, so the server's UserId has to be numeric text.
     */
    private String driverId;
    private String driverName;
    private LinearLayout ll_carrier_perinfo;
    private String carrierName;
    /**
     * Batch numbers from the launching intent's nested "bundle" extra; stays null when that bundle
     * is absent, and submit refuses to send while it is null.
     */
    private List<String> batList;
    /**
     * Delivery time inputs, parsed to integers in reqUpload; for example "2" and "30" become
     * transhour 2 and transmin 30.
     */
    private EditText et_hour;
    private EditText et_min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView has to run before setListener and getIntentData, because both dereference the
        // view fields it assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personcarinfo);
        initTitle(getResources().getString(R.string.batchno_upload));
        findView();
        setListener();
        //加载声音音频
        initSound();
       getIntentData();
    }

    /**
     * Reads the batch list from the nested bundle and the carrier name from the extras; the
     * carrier row is shown only when a name was passed, and is otherwise removed from the layout
     * with GONE.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            batList = (List<String>) bundle.getSerializable("batList");
        }
        carrierName = getIntent().getExtras().getString("carrierName");
        if (carrierName != null) {
            ll_carrier_perinfo.setVisibility(View.VISIBLE);
            tv_name_carrier.setText(carrierName);
        } else {
            ll_carrier_perinfo.setVisibility(View.GONE);
        }
    }

    private void findView() {
        this.ll_carrier_perinfo = (LinearLayout) findViewById(R.id.ll_carrier_perinfo);
        this.tv_name_carrier = (TextView) findViewById(R.id.tv_name_carrier);

        etDeliveryCode = (EditText) findViewById(R.id.et_delivery_code);
        clearInput = findViewById(R.id.iv_clear_input);
        btnScan = findViewById(R.id.iv_scan_btn);
        tv_enter = findViewById(R.id.tv_enter);
        etDeliveryCode2 = (EditText) findViewById(R.id.et_delivery_code2);
        clearInput2 = findViewById(R.id.iv_clear_input2);
        btnScan2 = findViewById(R.id.iv_scan_btn2);
        tv_enter2 = findViewById(R.id.tv_enter2);

        this.tv_car_num = (TextView) findViewById(R.id.tv_car_num);
        this.tv_drivername = (TextView) findViewById(R.id.tv_drivername);

        this.btn_submit = findViewById(R.id.btn_submit);
        this.btn_back = findViewById(R.id.btn_back);
        this.et_hour = (EditText) findViewById(R.id.et_hour);
        this.et_min = (EditText) findViewById(R.id.et_min);
    }

    private void setListener() {
        // Each code field shows its clear button only while it holds text, so clearing the field
        // also hides the button.
        etDeliveryCode.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearInput.setVisibility(View.INVISIBLE);
                } else {
                    clearInput.setVisibility(View.VISIBLE);
                }
            }
        });

        // Returns false for every key, Enter included, so all key events continue to the field's
        // default handling.
        etDeliveryCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                }
                return false;
            }
        });

        etDeliveryCode2.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearInput2.setVisibility(View.INVISIBLE);
                } else {
                    clearInput2.setVisibility(View.VISIBLE);
                }
            }
        });

        etDeliveryCode2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                }
                return false;
            }
        });

        // Every clickable view routes to onClick, which tells them apart by comparing the clicked
        // view with the stored fields.
        clearInput.setOnClickListener(this);
        btnScan.setOnClickListener(this);
        clearInput2.setOnClickListener(this);
        btnScan2.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        tv_enter.setOnClickListener(this);
        tv_enter2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(clearInput)) {
            etDeliveryCode.setText("");
        } else if (v.equals(clearInput2)) {
            etDeliveryCode2.setText("");
        } else if (v.equals(btnScan)) {
            Intent intent = new Intent(this, CaptureActivityPortrait.class);
            // The request codes are view id resources, and onActivityResult matches on them to
            // tell a truck scan from a driver scan.
            startActivityForResult(intent, R.id.start_to_capture);
        } else if (v.equals(btnScan2)) {
            Intent intent = new Intent(this, CaptureActivityPortrait.class);
            startActivityForResult(intent, R.id.start_to_capture2);
        } else if (v.equals(tv_enter)) {
            String code = etDeliveryCode.getText().toString();
            if (!TextUtils.isEmpty(code)) {
                // The enter buttons send the field text untrimmed, while the scan path goes
                // through requCarInfo, which trims it.
                reqNumInfo(code, "car");
            } else {
                Toast.makeText(this, "请输入车辆编号点确定", Toast.LENGTH_SHORT).show();
            }
        } else if (v.equals(tv_enter2)) {
            String code = etDeliveryCode2.getText().toString();
            if (!TextUtils.isEmpty(code)) {
                reqNumInfo(code, "person");
                // Only the driver enter button hides the soft keyboard here; the truck lookup
                // later moves focus to the driver field and opens the keyboard.
                SoftKeyWindowUtils.hideSoftKeyWindow(this);
            } else {
                Toast.makeText(this, "请输入司机编号点确定", Toast.LENGTH_SHORT).show();
            }
        } else if (v.equals(btn_submit)) {
            // Checks run in this order and the first one that fails shows a toast and sends
            // nothing; the truck needs an id or a number, and the driver needs an id or a name.
            if (batList == null) {
                Toast.makeText(this, "批次号不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(carId) && TextUtils.isEmpty(carNum)) {
                Toast.makeText(this, "请先获得车牌号", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(driverId) && TextUtils.isEmpty(driverName)) {
                Toast.makeText(this, "请先获得司机姓名", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(et_hour.getText().toString()) || TextUtils.isEmpty(et_min.getText().toString())) {
                Toast.makeText(this, "送货时间不能为空", Toast.LENGTH_SHORT).show();
            } else {
                reqUpload();
            }
        } else if (v.equals(btn_back)) {
            finish();
        }
    }

    /**
     * Builds a RequestUpload from the application's user, the batch list, the truck and driver
     * fields and the parsed delivery time, then posts it while a progress dialog is shown.
     */
    private void reqUpload() {
        String hours = et_hour.getText().toString();
        String mins = et_min.getText().toString();
        final ProgressDialog dialog = showProgressDialog();
        RunningFishApplication app = (RunningFishApplication) getApplication();
        RequestUpload rq = new RequestUpload();
        rq.initUser(app.user);
        rq.batchnos = batList;
        rq.truckid = carId;
        rq.truckno = carNum;
        rq.driveruserid = Integer.valueOf(driverId);
        rq.driverusername = driverName;
        if (hours != null && mins != null) {
            rq.transhour = Integer.valueOf(hours);
            rq.transmin = Integer.valueOf(mins);
        } else {
            rq.transhour = 1;
            rq.transmin = 50;
        }
        String url = "https://api.example/api/tms/loading/doloading";
        // On code AO_004 it shows the server message, plays the success feedback, broadcasts the
        // upload-success action so receivers can react, and finishes. Any other code shows the
        // message and plays the failure feedback.
        HttpUtils.getInstance().post(url, rq, new AjaxCallBack<Response>() {
            @Override
            public void onSuccess(Response t) {
                closeDialog(dialog);
                // A response without a head or code only closes the dialog, with no message.
                if (null != t && t.mobileHead != null && null != t.mobileHead.code) {
                    etDeliveryCode.setText("");
                    if ("AO_004".equals(t.mobileHead.code)) {
                        Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
                        playSuccessSoundAndVibrate();
                        // 发出对应的广播
                        sendBroadcast(new Intent("com.melraren.runningfish.upload.success"));
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
                        playFailureSoundAndVibrate();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A transport failure only dismisses the dialog; nothing is shown to the user.
                closeDialog(dialog);
            }
        }, true);
    }

    /**
     * The dialog ignores touches outside it, and setCancelable is left unchanged, so the back key
     * can still cancel it. It is returned so each request's callbacks close that same instance.
     */
    private ProgressDialog showProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(PersonCarInfoActivity.this);
        dialog.setMessage("请稍候 ...");
        // 让ProgressDialog显示
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Tolerates null and dialogs that are already dismissed, so both callbacks can call it without
     * checks.
     */
    private void closeDialog(ProgressDialog dialog) {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /*
      * 请求车信息或者司机信息
      */
    private void requCarInfo(String type) {
        // Used for scan results: it hides the keyboard, validates the scanned text with
        // checkInput, shows the trimmed code in a toast, then starts the same lookup as the enter
        // buttons.
        SoftKeyWindowUtils.hideSoftKeyWindow(this);
        if (type.equals("car")) {
            if (checkInput("car")) {
                String carCode = etDeliveryCode.getText().toString().trim();
                Toast.makeText(this, carCode, Toast.LENGTH_SHORT).show();
                reqNumInfo(carCode, "car");
            }
        } else {
            if (checkInput("person")) {
                String driverCode = etDeliveryCode2.getText().toString().trim();
                Toast.makeText(this, driverCode, Toast.LENGTH_SHORT).show();
                reqNumInfo(driverCode, "person");
            }
        }
    }

    /*
     * check 车编号或者司机编号   type --- 车或者人员
     */
    private boolean checkInput(String type) {
        // Returns true only when the trimmed field for the given type is non-empty, and shows a
        // toast otherwise. Any type other than "car" checks the driver field.
        boolean flag = false;
        if (type.equals("car")) {
            if (TextUtils.isEmpty(etDeliveryCode.getText().toString().trim())) {
                Toast.makeText(getApplicationContext(), "请输入车辆编号!", Toast.LENGTH_LONG).show();
            } else
                flag = true;
        } else {
            if (TextUtils.isEmpty(etDeliveryCode2.getText().toString().trim())) {
                Toast.makeText(getApplicationContext(), "请输入司机编号!", Toast.LENGTH_LONG).show();
            } else
                flag = true;
        }
        return flag;
    }

    /*
   * 请求 carInfo or driverInfo
   */
    private void reqNumInfo(String code, String type) {
        // The type "car" posts a truck lookup by truckid, and any other type posts a driver lookup
        // by usercode; both share one dialog and the same response handling.
        final ProgressDialog dialog = showProgressDialog();
        RunningFishApplication app = (RunningFishApplication) getApplication();
        if (type.equals("car")) {
            RequestCarInfo rq = new RequestCarInfo();
            rq.initUser(app.user);
            rq.truckid = code;
            String url = "https://api.example/api/tms/truck/gettruckinfo";
            HttpUtils.getInstance().post(url, rq, new AjaxCallBack<Response>() {
                @Override
                public void onSuccess(Response t) {
                    closeDialog(dialog);
                    if (null != t && t.mobileHead != null && null != t.mobileHead.code) {
                        // The code field is cleared on any response that carries a code, whether
                        // or not the lookup succeeded, so a retry needs the code entered again.
                        etDeliveryCode.setText("");
                        if ("AP_001".equals(t.mobileHead.code)) {
                            Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
                            playSuccessSoundAndVibrate();
                            try {
                                // Expects mobileBodyStr to be a JSON object with a TruckInfo
                                // object holding TruckId and TruckNo strings.
                                JSONObject jo = new JSONObject(t.mobileBodyStr);
                                JSONObject truckInfo = jo.getJSONObject("TruckInfo");
                                carId = truckInfo.getString("TruckId");
                                carNum = truckInfo.getString("TruckNo");
                                tv_car_num.setText(carNum);
                                // After a truck is found, focus moves to the driver field and the
                                // soft keyboard is requested on it about a second later.
                                etDeliveryCode2.requestFocus(); //获取焦点
                                etDeliveryCode2.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        InputMethodManager inputManager = (InputMethodManager) etDeliveryCode2.getContext().getSystemService(INPUT_METHOD_SERVICE);
                                        inputManager.showSoftInput(etDeliveryCode2, 0);
                                    }
                                },998);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
                            playFailureSoundAndVibrate();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    closeDialog(dialog);
                }
            }, true);
        } else {
            RequestDriverInfo rq = new RequestDriverInfo();
            rq.initUser(app.user);
            rq.usercode = code;
            String url = "https://api.example/api/employee/getemployeeinfobyusercode";
            HttpUtils.getInstance().post(url, rq, new AjaxCallBack<Response>() {
                @Override
                public void onSuccess(Response t) {
                    closeDialog(dialog);
                    if (null != t && t.mobileHead != null && null != t.mobileHead.code) {
                        // Mirrors the truck branch: success code AA_002 reads UserInfo.UserId and
                        // UserInfo.UserName into the driver fields and shows the name.
                        etDeliveryCode2.setText("");
                        if ("AA_002".equals(t.mobileHead.code)) {
                            Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
                            playSuccessSoundAndVibrate();
                            try {
                                JSONObject jo = new JSONObject(t.mobileBodyStr);
                                JSONObject userInfo = jo.getJSONObject("UserInfo");
                                driverId = userInfo.getString("UserId");
                                driverName = userInfo.getString("UserName");
                                tv_drivername.setText(driverName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();
                            playFailureSoundAndVibrate();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    closeDialog(dialog);
                }
            }, true);
        }
    }

    /**
     * 处理二维码扫描结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case R.id.start_to_capture:
                //处理扫描结果（在界面上显示）
                if (null != data) {
                    String result = data.getStringExtra("result");
                    LogUtils.i("CAPTURE", result + "");
                    if (result != null && result.length() > 0) {
                        // The scanned text replaces the field, then requCarInfo validates it and
                        // starts the lookup.
                        etDeliveryCode.setText(result);
                        requCarInfo("car");
                    } else {
                        Toast.makeText(getApplicationContext(), "没有扫描到车辆编号！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "没有扫描到车辆编号！", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.start_to_capture2:
                if (null != data) {
                    String result2 = data.getStringExtra("result");
                    LogUtils.i("CAPTURE", result2 + "");
                    if (result2 != null && result2.length() > 0) {
                        etDeliveryCode2.setText(result2);
                        requCarInfo("person");
                    } else {
                        Toast.makeText(getApplicationContext(), "没有扫描到司机编号！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "没有扫描到司机编号！", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断手机是否是在正常模式，因为正常模式手机是有声音的，所以播放声音提示，然后加载对应的音频
     */
    private void initSound() {
        // Sound is enabled only when the ringer is in normal mode; otherwise no players are
        // created and playSound stays false for the activity's life.
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playSound = false;
        }


        if (playSound && mpSuccess == null) {
            // Nothing is playing, prepare the media player
            setVolumeControlStream(AudioManager.STREAM_RING);
            mpSuccess = new MediaPlayer();
            mpSuccess.setAudioStreamType(AudioManager.STREAM_RING);
            mpSuccess.setOnCompletionListener(mpListener);
            // The raw resource is opened as a descriptor with an offset and length. It is closed
            // right after setDataSource, and prepare then loads the sound synchronously.
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.success);
            try {
                mpSuccess.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mpSuccess.prepare();
            } catch (IOException e) {
                mpSuccess.release();
                mpSuccess = null;
            }
        }

        if (playSound && mpFailure == null) {
            // Nothing is playing, prepare the media player
            setVolumeControlStream(AudioManager.STREAM_RING);
            mpFailure = new MediaPlayer();
            mpFailure.setAudioStreamType(AudioManager.STREAM_RING);
            mpFailure.setOnCompletionListener(mpListener);
            // Same setup as the success player, using the failure raw resource.
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.failure);
            try {
                mpFailure.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mpFailure.prepare();
            } catch (IOException e) {
                mpFailure.release();
                mpFailure = null;
            }

        }


    }

    /**
     * Shared by both players; it rewinds to the start when playback ends, so the next start()
     * replays the whole sound.
     */
    private final MediaPlayer.OnCompletionListener mpListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Plays the success sound only when sound is allowed and the player was prepared; the 200 ms
     * vibration happens either way.
     */
    private void playSuccessSoundAndVibrate() {
        if (playSound && mpSuccess != null) {
            mpSuccess.start();
        }
        // Vibrate
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }

    /**
     * Same as the success feedback, using the failure player.
     */
    private void playFailureSoundAndVibrate() {
        if (playSound && mpFailure != null) {
            mpFailure.start();
        }
        // Vibrate
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }

    @Override
    protected void onDestroy() {
        // Passes both players, either of which may be null, to releasePlayers when the activity is
        // destroyed.
        super.onDestroy();
        releasePlayers(mpSuccess, mpFailure);
    }
}
