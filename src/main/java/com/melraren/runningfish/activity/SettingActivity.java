/*
 * Settings screen that stores the upload-network preference, opens other screens, shows the app
 * version, checks for updates and logs the user out. The toggle writes the boolean "wifi" key in
 * the "setting" preferences and then starts PhotoUpLoadService. Logout resets user and data state
 * held on the application object and turns push off. It then overwrites the stored user and
 * basic_data files with a serialized null and opens HomeActivity carrying a "logout" extra.
 */
package com.melraren.runningfish.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.igexin.sdk.PushManager;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.service.PhotoUpLoadService;
import com.melraren.runningfish.utils.MyVersionUtils;
import com.melraren.runningfish.utils.SPUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_receive_activity;
    private Button btn_call_phone;
    private Button btn_version_message;
    private Button btn_check_update;
    private Button btn_cancel_account;
    private Button btn_my_task;
    private ToggleButton mTogBtn;
    private TextView tv_switch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTitle(getResources().getString(R.string.str_setting));
        findView();
        setListener();
        // The default true makes a fresh install WiFi-only. setChecked runs after setListener, so
        // restoring a checked state fires onCheckedChanged, which sets the label and starts the
        // service. An unchanged unchecked state fires nothing and tv_switch keeps its layout text.
        boolean wifiOnly = SPUtils.getBooleanPreference(getApplicationContext(),
                "setting", "wifi", true);
        mTogBtn.setChecked(wifiOnly);
    }

    private void findView() {
        btn_cancel_account = (Button) findViewById(R.id.btn_cancel_account);
        btn_receive_activity = (Button) findViewById(R.id.btn_receive_activity);
        btn_call_phone = (Button) findViewById(R.id.btn_call_phone);
        btn_version_message = (Button) findViewById(R.id.btn_version_message);
        btn_check_update = (Button) findViewById(R.id.btn_check_update);
        btn_my_task = (Button) findViewById(R.id.btn_my_task);
        mTogBtn = (ToggleButton) findViewById(R.id.mTogBtn);
        tv_switch = (TextView) findViewById(R.id.tv_switch);
    }

    private void setListener() {
        btn_cancel_account.setOnClickListener(this);
        btn_receive_activity.setOnClickListener(this);
        btn_call_phone.setOnClickListener(this);
        btn_version_message.setOnClickListener(this);
        btn_check_update.setOnClickListener(this);
        btn_my_task.setOnClickListener(this);

        mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Both branches save the choice and then start the service, so every change of the
                // toggle causes a service start.
                if (isChecked) {
                    tv_switch.setText("仅在WiFi下上传图片");
                    SPUtils.setBooleanPreferences(getApplicationContext(),
                            "setting", "wifi", true);
                } else {
                    tv_switch.setText("在WiFi和数据网络下上传图片");
                    SPUtils.setBooleanPreferences(getApplicationContext(),
                            "setting", "wifi", false);
                }
                startService(new Intent(SettingActivity.this,
                        PhotoUpLoadService.class));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_receive_activity:
                Intent intent = new Intent(SettingActivity.this,
                        PhotoUpLoadActivity.class);
                // A constant code is passed as deliverCode, so every photo taken from this entry
                // is saved under the same file name and overwrites the previous one.
                intent.putExtra("deliverCode", "12345678910");
                startActivity(intent);
                break;
            case R.id.btn_my_task:// 我的任务
                Intent toPrint = new Intent(this, MyPrintActivity.class);
                startActivity(toPrint);
                break;
            case R.id.btn_call_phone:
                startActivity(new Intent(SettingActivity.this,
                        OrderCallPhoneActivity.class));
                break;
            case R.id.btn_version_message:
                // Shows the value from MyVersionUtils in a dialog with a single button that only
                // dismisses it.
                String VersionNum = MyVersionUtils.getVersion(SettingActivity.this);
                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle("当前版本号为：").setMessage(VersionNum)
                        .setPositiveButton("确定", null).show();
                break;
            case R.id.btn_check_update:
                checkUpdate();
                break;
            case R.id.btn_cancel_account:
                createDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 创建Dialog询问是否退出登录
     */
    private void createDialog() {
        // Nothing is cleared unless the user confirms. The negative button has no listener, so it
        // only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage("确定要注销吗？");

        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // In-memory state is reset and push turned off before the files are
                        // overwritten, and HomeActivity is started only after both files hold
                        // null.
                        RunningFishApplication rfApplication = (RunningFishApplication) getApplication();
                        // 重置当前用户资料
                        rfApplication.resetUserInfo();
                        // 重置data
                        rfApplication.resetData();
                        PushManager.getInstance().turnOffPush(
                                getApplicationContext());
                        // 在文件中,清除用户资料
                        clearUserInfoFile();
                        // 在文件中,清除数据
                        clearDataFile();
                        Intent i = new Intent();
                        i.setClass(SettingActivity.this, HomeActivity.class);
                        Bundle bundle = new Bundle();
                        // The "logout" extra is what marks this start as a logout. This activity
                        // does not call finish, so it stays on the back stack.
                        bundle.putString("logout", "return LoginActivity");
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                });
        builder.setNegativeButton("取消",
                null);
        builder.show();
    }

    /**
     * 初始化在文件中用户资料为空
     */
    private void clearUserInfoFile() {
        // Overwrites files/user with a serialized null, so a later read gets null back instead of
        // a missing file. Any error is only printed, and the old contents may then remain.
        ObjectOutputStream oos = null;
        try {
            try {
                oos = new ObjectOutputStream(new BufferedOutputStream(
                        new FileOutputStream(new File(getFilesDir(), "user"))));
                oos.writeObject(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (oos != null) {
                try {
                    // Closing flushes the buffered stream. Without it the null object might never
                    // reach the file.
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 清空data文件
     */
    private void clearDataFile() {
        // Same as clearUserInfoFile, but for files/basic_data.
        ObjectOutputStream oos = null;
        try {
            try {
                oos = new ObjectOutputStream(new BufferedOutputStream(
                        new FileOutputStream(new File(getFilesDir(),
                                "basic_data"))));
                oos.writeObject(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 检测版本是否有更新
     */
    public void checkUpdate() {
        // With auto popup off, the listener below decides what the user sees. The listener is set
        // before forceUpdate so the check's result is delivered to it.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        // The dialog is given the application context rather than this activity.
                        UmengUpdateAgent.showUpdateDialog(
                                getApplicationContext(), updateInfo);
                        break;
                    case 1: // has no update
                        Toast.makeText(getApplicationContext(), "当前已是最新版本",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 2: // none wifi
                        Toast.makeText(getApplicationContext(),
                                "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 3: // time out
                        Toast.makeText(getApplicationContext(), "超时",
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });
        UmengUpdateAgent.forceUpdate(this);
    }
}
