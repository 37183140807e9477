/*
 * Shows the logged-in user's messages and unread total, loaded from the server when the screen is
 * created and again whenever the task screen it opened returns. Tapping an unread row hides that
 * row's tips view, posts a mark-read request for its MessageId, and sets the local HasRead flag.
 * Tapping a type-1 row also opens MyTaskActivity with request code 1, and its return reloads the
 * list. The back icon and the back key both start HomeActivity and finish this screen instead of
 * just popping it.
 */
package com.melraren.runningfish.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.adpater.MessageAdapter;
import com.melraren.runningfish.bean.RequestChangeMessageState;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.bean.ResponseMsg;
import com.melraren.runningfish.utils.DialogUtils;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.JsonUtils;
import com.melraren.runningfish.utils.LogUtils;
import com.melraren.runningfish.utils.SoftKeyWindowUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 */
public class MyMessageActivity extends BaseActivity {
    /**
     * Log tag for the error-number lines in both network callbacks.
     */
    protected static final String TAG = "MyMessageActivity";
    private ListView lv_msg;
    /**
     * Replaced as a whole on each successful load. The same list instance goes to MessageAdapter,
     * so HasRead set in the click listener changes the objects the adapter holds, and row
     * positions index straight into it.
     */
    private List<ResponseMsg> msgList; // 消息列表
    private Gson gson;
    private ImageView iv_back;
    private TextView tv_total_num;
    // 未读消息总数
    private int totalNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        mInitTitle();
        // Must be built before reqMessage runs, because the success callback parses with it.
        gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        initView();
        reqMessage();
    }

    // 初始化标题控件
    private void mInitTitle() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMessageActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        tv_total_num = (TextView) findViewById(R.id.tv_total_num);
    }

    private void initView() {
        lv_msg = (ListView) findViewById(R.id.lv_msg);

        lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // 消息类型为1时跳转到我的任务
                if (msgList.get(position).messageType == 1) {
                    if (msgList.get(position).HasRead == true) {
                        Intent intent = new Intent(MyMessageActivity.this, MyTaskActivity.class);
                        startActivityForResult(intent, 1);
                    } else {
                        if (msgList.get(position).HasRead == false) {
                            // Hides the unread marker on the tapped row right away, without
                            // waiting for the mark-read reply.
                            view.findViewById(R.id.tv_tips).setVisibility(View.GONE);
                            changeHasRead(msgList.get(position).MessageId);
                            Intent intent = new Intent(MyMessageActivity.this, MyTaskActivity.class);
                            startActivityForResult(intent, 1);
                        }
                    }
                } else {
                    // 其他类型的消息
                    if (msgList.get(position).HasRead == false) {
                        if (msgList.get(position).HasRead == false) {
                            view.findViewById(R.id.tv_tips).setVisibility(View.GONE);
                            changeHasRead(msgList.get(position).MessageId);
                        }
                    }
                }
                // Runs after every branch, so a second tap on the same row skips changeHasRead. A
                // type-1 row still opens the task screen on that tap.
                msgList.get(position).HasRead = true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means holding the key down triggers the home navigation only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(MyMessageActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only item clicks use code 1, and the result code is ignored. Any return from the task
        // screen refetches the list and the unread count, which undoes nothing because the server
        // was already told.
        if (requestCode == 1) {
            reqMessage();
        }
    }

    // 改变消息为已读状态
    private void changeHasRead(long messageId) {
        RequestChangeMessageState request = new RequestChangeMessageState();
        RunningFishApplication app = (RunningFishApplication) getApplication();
        // initUser copies the identity of the current user onto the request, and messageId selects
        // the row to mark.
        request.initUser(app.user);
        request.messageId = messageId;
        // The reply body is ignored on success, since the row was already updated locally. Only
        // failures surface, as toasts.
        HttpUtils.getInstance().post("https://api.courier.example/api/Other/Common/SetMessageHasRead", request, new AjaxCallBack<Response>() {

            @Override
            public void onSuccess(Response t) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (t != null) {
                    t.printStackTrace();
                }
                LogUtils.i(TAG, "errorNO=" + errorNo);
                // Error number 500 is tested first, so it gets the system-error toast whatever the
                // throwable's type. SocketTimeoutException and ConnectException are both
                // IOException subclasses, so the IOException test alone would cover them. A
                // failure matching none of the three branches shows no message.
                if (errorNo == 500) {
                    Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
                } else if (t.getClass() == SocketTimeoutException.class || t.getClass() == ConnectException.class || t instanceof IOException) {
                    Toast.makeText(getApplicationContext(), "网络错误，请检查网络！", Toast.LENGTH_LONG).show();
                } else if (t instanceof JsonParseException || t instanceof JSONException) {
                    Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
                }

            }

        }, true);
    }

    // 网络请求消息
    private void reqMessage() {
        // Hides the keyboard before the blocking progress dialog appears.
        SoftKeyWindowUtils.hideSoftKeyWindow(this);
        final ProgressDialog dialog = DialogUtils.showProgressDialog(this);
        RunningFishApplication app = (RunningFishApplication) getApplication();
        LogUtils.i("url", "https://api.courier.example/api/Other/Common/GetMyMessage");
        // Sends the user object itself as the request body.
        HttpUtils.getInstance().post("https://api.courier.example/api/Other/Common/GetMyMessage", app.user, new AjaxCallBack<Response>() {

            // 请求成功后的回调
            @Override
            public void onSuccess(Response response) {
                // Closed before the code check, so the dialog goes away whatever code comes back.
                DialogUtils.closeDialog(dialog);

                // Only this code updates the screen. Codes other than AI_011 and AI_010 leave the
                // list and count unchanged and show nothing.
                if ("AI_011".equals(response.mobileHead.code)) {

                    JSONObject obj;
                    try {
                        obj = new JSONObject(response.mobileBodyStr);
                        // A missing or non-numeric count throws JSONException. The catch then also
                        // skips the label and list update, so the old data stays shown.
                        totalNum = obj.getInt("count");
                        tv_total_num.setText("未读：" + totalNum);
                        // Datas is pulled out as a raw JSON string and then handed to Gson with a
                        // TypeToken for ArrayList of ResponseMsg.
                        String msgListStr = JsonUtils.getJsonString(response.mobileBodyStr, "Datas");
                        msgList = gson.fromJson(msgListStr, new TypeToken<ArrayList<ResponseMsg>>() {
                        }.getType());
                        success(msgList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if ("AI_010".equals(response.mobileHead.code)) { // 服务器繁忙
                    Toast.makeText(getApplicationContext(), TextUtils.isEmpty(response.mobileHead.message) ? "服务器繁忙，请稍候再试！" : response.mobileHead.message, Toast.LENGTH_LONG).show();
                }

            }

            // 错误回调
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                DialogUtils.closeDialog(dialog);
                if (t != null) {
                    t.printStackTrace();
                }
                LogUtils.i(TAG, "errorNO=" + errorNo);
                if (errorNo == 500) {
                    Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
                } else if (t.getClass() == SocketTimeoutException.class || t.getClass() == ConnectException.class || t instanceof IOException) {
                    Toast.makeText(getApplicationContext(), "网络错误，请检查网络！", Toast.LENGTH_LONG).show();
                } else if (t instanceof JsonParseException || t instanceof JSONException) {
                    Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
                }

            }

        }, true);
    }

    protected void success(List<ResponseMsg> msgList) {
        // On a null or empty list the adapter is not replaced. For example, a reload that returns
        // zero messages leaves the previous rows on screen while the unread label shows 0.
        if (msgList != null && msgList.size() > 0) {
            MessageAdapter adapter=new MessageAdapter(this,msgList);
            lv_msg.setAdapter(adapter);

        }
    }
}
