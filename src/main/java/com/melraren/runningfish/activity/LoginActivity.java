/*
 * Runs the login screen. It checks the account and password fields, posts the account with an MD5
 * hash of the password, and branches on the result code the server sends back. One result code
 * carries a distributor list instead of logging in: the list is kept in distributions and shown in
 * a spinner whose first entry is a prompt, and the next attempt must pick a distributor so the
 * request goes to the distributor endpoint with that distributor's code. A successful login
 * completes the parsed UserInfo with the form values, stores it on the application object (and in
 * a file when auto login is checked), starts HomeActivity and finishes this screen. When the
 * screen is recreated, the form comes back from a serialized UserInfo in the saved-instance
 * bundle; on a fresh start it is prefilled from the application's user only if that user has auto
 * login set.
 */
package com.melraren.runningfish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.adpater.TextWatcherAdapter;
import com.melraren.runningfish.bean.Distribution;
import com.melraren.runningfish.bean.Distributions;
import com.melraren.runningfish.bean.RequestLogin;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.bean.UploadClientId;
import com.melraren.runningfish.bean.UserInfo;
import com.melraren.runningfish.utils.EncryptUtils;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.JsonUtils;
import com.melraren.runningfish.utils.LogUtils;
import com.melraren.runningfish.utils.SPUtils;
import com.melraren.runningfish.utils.SoftKeyWindowUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    /**
     * Bundle key under which saveStateToBundle stores the serialized UserInfo and
     * restoreStateFromBundle reads it back.
     */
    private static final String FORM_STATE = "FORM_STATE";
    private View btnLogin;
    private CheckBox cbLogin;
    private EditText etPassword;
    private EditText etUser;
    private View clearUserName;
    private View clearPassword;
    /**
     * Distributor picked in the spinner. It is null while the prompt entry at position 0 is
     * selected or when there is no list; checkInput requires it whenever a list exists, and
     * login() sends its code.
     */
    private Distribution currentDistribution;
    /**
     * Distributor list taken from a result-code AC_003 response or from the application user. Null
     * or empty means checkInput picks the simple login endpoint and the spinner area stays hidden.
     */
    private Distributions distributions;
    private View distributionsArea;
    private Spinner distributionsSp;
    private View pbLogin;
    /**
     * Clickable text that opens ForgetPasswordActivity rather than a checkbox.
     */
    private TextView cbPwssword;
    /**
     * Endpoint chosen by checkInput on each attempt. login() compares it with the distributor URL
     * to decide whether distributionCode is sent.
     */
    private String loginUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // findView must run first, because setListener and restoreState both use the view fields
        // it assigns. Listeners are attached before state is restored, so restoring text also
        // updates the clear buttons through the text watchers.
        findView();
        setListener();
        restoreState(savedInstanceState);
        // Umeng calls: refresh online configuration and run the update check on every creation of
        // this screen.
        MobclickAgent.updateOnlineConfig(this);
        UmengUpdateAgent.update(this);
    }

    private void restoreState(Bundle savedInstanceState) {
        // A non-null bundle means the activity is being recreated, so the in-progress form wins
        // over the application's stored user.
        if (savedInstanceState != null) {
            restoreStateFromBundle(savedInstanceState);
        } else {
            restoreStateFromApplication();
        }
    }

    private void restoreStateFromBundle(Bundle savedInstanceState) {
        // Only the account, password and auto-login flag are read back here. Setting the user name
        // fires the user-name watcher, which clears distributions, currentDistribution and the
        // spinner area.
        UserInfo user = (UserInfo) savedInstanceState.getSerializable(FORM_STATE);
        if (user != null) {
            etUser.setText(user.userNameForm);
            etPassword.setText(user.password);
            cbLogin.setChecked(user.autoLogin);
        }
    }
    
    /**
     * Example: with 3 distributors the array holds 4 names, and spinner position 2 maps to list
     * index 1. An empty or missing list just hides the area.
     */
    private void initDistribution(){
        if(distributions==null||distributions.distributions==null||distributions.distributions.isEmpty()){
            distributionsArea.setVisibility(View.GONE);
            return;
        }
        distributionsArea.setVisibility(View.VISIBLE);
        // first entry is a placeholder prompt, the real distributions follow it
        String[] disName = new String[distributions.distributions.size() + 1];
        disName[0]="请选择配送商";
        for (int i = 0; i < distributions.distributions.size(); i++) {
            disName[i + 1] = distributions.distributions.get(i).name;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoginActivity.this, android.R.layout.simple_spinner_item, disName);
        distributionsSp.setAdapter(adapter);
        distributionsSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking the prompt clears the selection but leaves distributions.selectedItem
                // unchanged, so only a real pick is remembered for the next initDistribution call.
                if(position==0){
                    currentDistribution=null;
                }else{
                    currentDistribution = distributions.distributions.get(position - 1);
                    distributions.selectedItem=position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Only positions 1..size point at a real distributor. Calling setSelection fires
        // onItemSelected, which sets currentDistribution again from the remembered position; 0 or
        // an out-of-range value leaves the prompt showing.
        if(distributions.selectedItem>0&&distributions.selectedItem<distributions.distributions.size()+1){
            distributionsSp.setSelection(distributions.selectedItem);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the current form into the bundle so restoreStateFromBundle can refill it after
        // recreation.
        if (outState != null) {
            saveStateToBundle(outState);
        }
    }

    private void restoreStateFromApplication() {
        RunningFishApplication app = (RunningFishApplication) getApplication();
        // Prefills only a user saved with auto login; otherwise the form stays empty.
        if (app.user != null&&app.user.autoLogin==true) {
            etUser.setText(app.user.userNameForm);
            etPassword.setText(app.user.password);
            cbLogin.setChecked(app.user.autoLogin);
            // The distributor data is assigned after setText, because the user-name watcher fired
            // by setText sets both fields to null.
            distributions = app.user.distributions;
            currentDistribution = app.user.currentDistribution;
        }
        // Runs even without a stored user, and then only hides the area because distributions is
        // still null.
        initDistribution();
    }

    // writes the user to internal storage when auto login is checked, then keeps it in the application
    private void saveUser(UserInfo user) {
        // The file named "user" in internal storage is overwritten on each checked login. Write or
        // close errors are only printed, so app.user is still set below even if the file was not
        // written.
        if (cbLogin.isChecked()) {
            File userFile = new File(getFilesDir(), "user");
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(userFile)));
                oos.writeObject(user);
            } catch (Exception e) {
                e.printStackTrace();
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
        RunningFishApplication app = (RunningFishApplication) getApplication();
        app.user = user;
    }

    private void saveStateToBundle(Bundle outState) {
        UserInfo user = new UserInfo();
        // The trimmed form values are taken at save time and stored with the auto-login flag and
        // distributor data under FORM_STATE.
        user.userNameForm = etUser.getText().toString() == null ? "" : etUser.getText().toString().trim();
        user.password = etPassword.getText().toString() == null ? "" : etPassword.getText().toString().trim();
        user.autoLogin = cbLogin.isChecked();
        user.distributions=distributions;
        user.currentDistribution=currentDistribution;
        outState.putSerializable(FORM_STATE, user);
    }

    /**
     * Checks in a fixed order: account, then password, then distributor, and shows one toast for
     * the first failure. loginUrl is assigned only on the paths that return true. Trimming before
     * the emptiness test rejects input made only of spaces.
     */
    private boolean checkInput() {
        boolean result = false;
        String userNameForm = etUser.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        if (userNameForm == null || TextUtils.isEmpty(userNameForm.trim())) {
            Toast.makeText(getApplicationContext(), "请输入登录帐号！", Toast.LENGTH_LONG).show();
        } else if (password == null || TextUtils.isEmpty(password.trim())) {
            Toast.makeText(getApplicationContext(), "请输入登录密码！", Toast.LENGTH_LONG).show();
        } else {
            // No distributor list means the simple endpoint. With a list, a distributor must be
            // selected and the distributor endpoint is used.
            if(distributions==null||distributions.distributions==null||distributions.distributions.isEmpty()){
                loginUrl = "https://api.dispatch.example/api/pms/Login/LoginForSimple";
                result=true;
            }else{
                if(currentDistribution==null){
                    Toast.makeText(getApplicationContext(), "请选择配送商！", Toast.LENGTH_LONG).show();
                }else{
                    loginUrl = "https://api.dispatch.example/api/pms/Login/LoginForDistribution";
                    result=true;
                }
            }
        }
        return result;
    }

    private void findView() {
        clearPassword = findViewById(R.id.btn_clear_password);
        clearUserName = findViewById(R.id.btn_clear_username);
        cbLogin = (CheckBox) findViewById(R.id.cb_auto_login);
        cbPwssword = (TextView) findViewById(R.id.cb_auto_password);
        etUser = (EditText) findViewById(R.id.et_user);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.btn_login);
        distributionsArea=findViewById(R.id.ll_choose_distribution);
        distributionsSp=(Spinner) findViewById(R.id.spinner_distributions);
        pbLogin=findViewById(R.id.pb_login);
    }

    private void setListener() {
        // Tapping the row containers moves focus into their fields through onClick.
        findViewById(R.id.ll_login_user).setOnClickListener(this);
        findViewById(R.id.ll_login_password).setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        clearUserName.setOnClickListener(this);
        clearPassword.setOnClickListener(this);
        etUser.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is text.
                if (TextUtils.isEmpty(s.toString())) {
                    clearUserName.setVisibility(View.INVISIBLE);
                } else {
                    clearUserName.setVisibility(View.VISIBLE);
                }
                // Any change to the account text drops the distributor list and selection,
                // including changes made by setText during restore or by the clear button.
                currentDistribution = null;
                distributions = null;
                distributionsArea.setVisibility(View.GONE);
            }
        });
        etPassword.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearPassword.setVisibility(View.INVISIBLE);
                } else {
                    clearPassword.setVisibility(View.VISIBLE);
                }
            }
        });
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action hides the keyboard and goes through performClick, so
                // it follows the same onClick and login() path as tapping the button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SoftKeyWindowUtils.hideSoftKeyWindow(LoginActivity.this);
                    btnLogin.performClick();
                    return true;
                } else {
                    return false;
                }

            }

        });
        
        cbPwssword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                // Passes the typed account name to the password screen only when the field is not
                // empty.
                if(!TextUtils.isEmpty(etUser.getText().toString())){
                    intent.putExtra("userName", etUser.getText().toString());
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_login:
            LogUtils.i(TAG, "login");
            login();
            break;
        case R.id.ll_login_user:
            etUser.requestFocus();
            break;
        case R.id.btn_clear_username:
            etUser.setText("");
            break;
        case R.id.ll_login_password:
            etPassword.requestFocus();
            break;
        case R.id.btn_clear_password:
            etPassword.setText("");
            break;
        }
    }

    /**
     * Nothing is sent unless checkInput passes; that call also sets loginUrl.
     */
    private void login() {
        if (!checkInput()) {
            return;
        }
        SoftKeyWindowUtils.hideSoftKeyWindow(LoginActivity.this);
        // The progress indicator stays visible until one of the callbacks hides it.
        pbLogin.setVisibility(View.VISIBLE);
        final RequestLogin ql = new RequestLogin();
        final String userNameForm = etUser.getText().toString().trim();
        ql.userName = userNameForm;
        // The trimmed plain password is kept apart from the hashed value in ql so onLoginSuccess
        // can store it on the user.
        final String password = etPassword.getText().toString().trim();
        ql.password = EncryptUtils.md5(password);
        // For the distributor endpoint checkInput has already required currentDistribution, so
        // reading its code here cannot hit null.
        if(loginUrl.equals("https://api.dispatch.example/api/pms/Login/LoginForDistribution")){
            ql.distributionCode=currentDistribution.code;
        }
        LogUtils.i(TAG, "loginUrl="+loginUrl);
        HttpUtils.getInstance().post(loginUrl, ql, new AjaxCallBack<Response>() {

            @Override
            public void onSuccess(Response response) {
                GsonBuilder builder = new GsonBuilder();
                // This Gson maps only fields marked with @Expose. It is used both for the
                // distributor list and for the UserInfo body.
                Gson gson = builder.excludeFieldsWithoutExposeAnnotation().create();
                // AC_001 finishes the login and then uploads the client id. AC_004 finishes the
                // login without the upload. AC_003 carries a distributor list. The remaining
                // listed codes show the server message, or the default busy message when it is
                // empty, and an unlisted code only hides the progress indicator.
                if ("AC_001".equals(response.mobileHead.code)) {
                    onLoginSuccess(ql,response,gson,userNameForm,password);
                    uploadClientId();
                } else if ("AC_002".equals(response.mobileHead.code)) {
                    Toast.makeText(getApplicationContext(), TextUtils.isEmpty(response.mobileHead.message) ? "服务器繁忙，请稍候再试！" : response.mobileHead.message, Toast.LENGTH_LONG).show();
                } else if("AC_003".equals(response.mobileHead.code)) {
                    if(!TextUtils.isEmpty(response.mobileBodyStr)){
                        try {
                            Distributions ds = gson.fromJson(response.mobileBodyStr, new TypeToken<Distributions>() {
                            }.getType());
                            // A body that parses to null hides the progress indicator here,
                            // because the return skips the shared hide at the end.
                            if (ds == null) {
                                pbLogin.setVisibility(View.GONE);
                                return;
                            }
                            distributions = ds;
                            Toast.makeText(getApplicationContext(), TextUtils.isEmpty(response.mobileHead.message) ? "服务器繁忙，请稍候再试！" : response.mobileHead.message, Toast.LENGTH_LONG).show();
                            // Shows the spinner with the new list. The user then has to pick a
                            // distributor and press login again, which now takes the distributor
                            // endpoint.
                            initDistribution();
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                } else if ("AC_004".equals(response.mobileHead.code)) {
                    onLoginSuccess(ql,response,gson,userNameForm,password);
                } else if("AC_005".equals(response.mobileHead.code)) {
                    Toast.makeText(getApplicationContext(), TextUtils.isEmpty(response.mobileHead.message) ? "服务器繁忙，请稍候再试！" : response.mobileHead.message, Toast.LENGTH_LONG).show();
                } else if ("AC_006".equals(response.mobileHead.code)) {
                    Toast.makeText(getApplicationContext(), TextUtils.isEmpty(response.mobileHead.message) ? "服务器繁忙，请稍候再试！" : response.mobileHead.message, Toast.LENGTH_LONG).show();
                } else if ("GL_000".equals(response.mobileHead.code)) {
                    Toast.makeText(getApplicationContext(), TextUtils.isEmpty(response.mobileHead.message) ? "服务器繁忙，请稍候再试！" : response.mobileHead.message, Toast.LENGTH_LONG).show();
                }
                // Reached by every branch except the early return above, so the indicator never
                // stays on after a response.
                pbLogin.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                pbLogin.setVisibility(View.GONE);
                if (t != null)
                    t.printStackTrace();
                LogUtils.i(TAG, "errorNO=" + errorNo);
                // The status 500 check comes first, then connection, timeout and other IOException
                // failures, then JSON parse errors; any other failure shows no toast.
                if (errorNo == 500) {
                    Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
                } else if (t != null && (t.getClass() == SocketTimeoutException.class || t.getClass() == ConnectException.class || (t instanceof IOException))) {
                    Toast.makeText(getApplicationContext(), "网络错误，请检查网络！", Toast.LENGTH_LONG).show();
                } else if (t instanceof JsonParseException || t instanceof JSONException) {
                    Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
                }
            }
        }, true);
    }
    
    /**
     * Reads the "UserInfo" object from the response body and drops the result silently when it is
     * null, has a zero userId or deptId, or has no distributionCode. In that case the user stays
     * on this screen and only the caller hides the progress indicator.
     */
    private void onLoginSuccess(RequestLogin ql,Response response,Gson gson,String userNameForm,String password){
        if (!TextUtils.isEmpty(response.mobileBodyStr)) {
            try {
                String userInfoStr = JsonUtils.getJsonString(response.mobileBodyStr, "UserInfo");
                UserInfo userInfo = gson.fromJson(userInfoStr, new TypeToken<UserInfo>() {
                }.getType());
                if (userInfo == null || userInfo.userId == 0 || userInfo.deptId == 0
                        || TextUtils.isEmpty(userInfo.distributionCode))
                    return;
                
                RunningFishApplication app = (RunningFishApplication) getApplication();
                // app.user and userInfo are the same object, so the form values set on the
                // following lines are visible through the application as well.
                app.user = userInfo;
                app.user.userNameForm=userNameForm;
                userInfo.password = password;
                userInfo.autoLogin = cbLogin.isChecked();
                // A distributor chosen on this screen replaces the distributionCode that came from
                // the server.
                if (currentDistribution!=null) {
                    userInfo.distributionCode = currentDistribution.code;
                }
                userInfo.currentDistribution=currentDistribution;
                userInfo.distributions=distributions;                
                // Persists the user when auto login is checked and stores it on the application
                // again. The activity then finishes, so back from HomeActivity does not return to
                // the login form.
                saveUser(userInfo);
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intent);
                LoginActivity.this.finish();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }      
    }

    /**
     * Posts the client id stored under key "cid" in the "rfd" preferences, together with user
     * fields taken from app.user by initUser. The id is null when never stored. The success
     * branches take no action, and failures show the same toasts as a login failure.
     */
    private void uploadClientId() {
        SoftKeyWindowUtils.hideSoftKeyWindow(LoginActivity.this);
        RunningFishApplication app = (RunningFishApplication) getApplication();
        String cid = SPUtils.getStringPreference(LoginActivity.this, "rfd", "cid", null);
        UploadClientId uci = new UploadClientId();
        uci.initUser(app.user);
        uci.rfclientid = cid;
        LogUtils.i("url", "https://api.dispatch.example/api/Other/Common/UpdateClientId");
        HttpUtils.getInstance().post("https://api.dispatch.example/api/Other/Common/UpdateClientId", uci, new AjaxCallBack<Response>() {

            @Override
            public void onSuccess(Response response) {
                GsonBuilder builder = new GsonBuilder();
                builder.excludeFieldsWithoutExposeAnnotation().create();
                if ("AI_007".equals(response.mobileHead.code)) {

                } else if ("AI_006".equals(response.mobileHead.code)) {

                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (t != null)
                    t.printStackTrace();
                LogUtils.i(TAG, "errorNO=" + errorNo);
                if (errorNo == 500) {
                    Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
                } else if (t != null && (t.getClass() == SocketTimeoutException.class || t.getClass() == ConnectException.class || (t instanceof IOException))) {
                    Toast.makeText(getApplicationContext(), "网络错误，请检查网络！", Toast.LENGTH_LONG).show();
                } else if (t instanceof JsonParseException || t instanceof JSONException) {
                    Toast.makeText(getApplicationContext(), "系统错误请稍后重试", Toast.LENGTH_LONG).show();
                }
            }
        }, true);

    }
}
