/*
 * Signs off several waybills in one step. onCreate reads the intent extras and decodes the JSON
 * bundle into waybills plus show and check flags. It then shows or hides the optional areas, fills
 * the recipient spinner and the summed amounts, and wires the click handlers. Tapping a payment
 * button sets payType and may reveal the period-account-code or pay-reason input. The submit
 * button runs checkRequestData, which also fills signCustomer and periodAccountCode, and only then
 * does doMoreOrderSign post every deliver code in one request. A reply plays a preloaded sound and
 * vibrates, and on the success code the activity returns result 400 and finishes.
 */
package com.melraren.runningfish.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.adpater.StringAdapter;
import com.melraren.runningfish.bean.MoreWaybillInfo;
import com.melraren.runningfish.bean.MoreWaybillSignInfo;
import com.melraren.runningfish.bean.Reason;
import com.melraren.runningfish.bean.RequestMoreOrderDoSign;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.bean.WaybillShowModules;
import com.melraren.runningfish.bean.WaybillSignOkCheckModules;
import com.melraren.runningfish.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

@SuppressWarnings("unused")
public class MoreOrderSignActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Read from the "codeType" extra with a default of 0, and checkRequestData refuses to submit
     * while it is still 0.
     */
    private int codeType;

    /**
     * Waybills from the decoded bundle. They are set only when the extra is non-empty, and the
     * count, receivers, amounts and deliver codes are all derived from this array.
     */
    private MoreWaybillInfo[] infos;
    private String latitude;
    private String longitude;
    private int waitBackStationCount;
    private MoreWaybillSignInfo moreWaybillSignInfo = null;

    private TextView tv_show_num;
    private TextView tv_show_order_details;
    private View rl_sign_custom_name;
    private TextView tv_et_sign_name;
    private View sign_ok_divider_6;

    private View rl_sign_needamount_area;
    private TextView tv_et_sign_needamount_value;
    private View sign_ok_divider0;

    private View rl_sign_needbackamount_area;
    private TextView tv_et_sign_needbackamount_value;
    private View sign_ok_divider1;

    private View rl_sign_type_area;
    private Spinner sp_sign_receiveby;
    /**
     * Receiver choices built by getReceiveBy: a prompt at index 0, the distinct receivers, then
     * "他人签收" last. The spinner listener and checkRequestData test index 0 and index size-1 against
     * this layout.
     */
    List<String> list = null;
    private View sign_ok_divider2;

    private View rl_sign_sign_area;
    private EditText et_sign_sign;
    private View sign_ok_divider3;

    private View rt_sign_detail_area;
    private EditText et_sign_detail_desc;
    private View sign_ok_divider4;

    private View ll_sign_pay_type_area;
    private View tv_sign_way_pay_money;
    private View tv_sign_way_pay_pos;
    private View tv_sign_way_pay_month;
    private View tv_sign_way_pay_wechat;
    private View tv_sign_way_pay_alipay;
    private View sign_ok_divider5;

    private View fr_month_and_pay_reason_area;
    private View ll_month_pay_code_area;
    private EditText et_month_pay_code;

    private View ll_pay_reason_area;
    private Spinner sp_pay_reason;
    private View sign_ok_divider6;

    private View ll_photo;
    private View iv_take_photo;
    private TextView tv_upload_hint;

    private View tv_sign_get_btn;

    /**
     * Both are set by the pay-reason spinner and are null while its prompt entry is selected. A
     * null code fails the pay-reason check when a reason is required.
     */
    private Reason payReason;
    private String payReasonCode;

    private String signCustomer;

    /**
     * 0 means no recipient chosen yet, and checkRequestData accepts only 1 or 2.
     */
    private int signType = 0; // 签收方式
    /**
     * Stays 0 until a payment button is clicked, then holds 1 to 5 by that button's position.
     */
    private int payType = 0; // 支付方式
    /**
     * Assigned only inside checkRequestData, when the month payment type 3 is chosen and the code
     * is required.
     */
    private String periodAccountCode;

    /**
     * Totals over all waybills, recomputed each time getNeedAmount or getNeedBackAmount runs.
     */
    private float needAmount;
    private float needBackAmount;

    /**
     * Vibration length in milliseconds, used for both success and failure feedback.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Cleared by initSound when the ringer is not in normal mode. In that case no players are
     * created and feedback is vibration only.
     */
    private boolean playSound = true;
    private MediaPlayer mpSuccess;
    private MediaPlayer mpFailure;

    private AlertDialog showOrderDetailsDialog;
    private Window showOrderDetailsDialogWindow;
    /**
     * Passed to setResult after the server accepts the sign, so the caller can tell this outcome
     * apart.
     */
    private static final int resultCode = 400;

    private WaybillShowModules showModules;
    private WaybillSignOkCheckModules checkModules;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // findView must run before the other init steps because they all dereference the view
        // fields. initModule must also come before initViewByModules and initData, since those
        // read checkModules, showModules and infos.
        setContentView(R.layout.activity_more_order_sign);
        initTitle("多单妥投");
        findView();

        initModule();
        initViewByModules();
        initData();
        setListener();

        initSound();
    }

    /**
     * Reads the order type and coordinates, then decodes the bundle. The Gson instance skips
     * fields without the Expose annotation, so only annotated bean fields are filled from the
     * JSON.
     */
    private void initModule()
    {
        Intent intent = getIntent();
        codeType = intent.getIntExtra("codeType", 0);
        latitude = intent.getStringExtra("latitude");
        longitude = intent.getStringExtra("longitude");
        String temp = intent.getStringExtra("moreWaybillSignInfo");
        // The bundle is decoded only for a non-empty extra. Otherwise infos and both module
        // objects stay null.
        if (temp.length() > 0)
        {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            moreWaybillSignInfo = gson.fromJson(temp, new TypeToken<MoreWaybillSignInfo>()
            {
            }.getType());
            infos = moreWaybillSignInfo.waybillinfo;
            checkModules = moreWaybillSignInfo.checkModules;
            showModules = moreWaybillSignInfo.showModules;
            waitBackStationCount = moreWaybillSignInfo.waitBackStationCount;
        }
    }

    /**
     * Applies the check flags to the layout. If both the period-code and pay-reason flags are set,
     * the second block runs last, so the pay-reason area ends up visible and the code area hidden.
     * The photo row follows isInputSignPic and the payment row follows
     * showModules.isShowAcceptType. When checkModules is null, every area keeps its layout
     * default.
     */
    private void initViewByModules()
    {
        if (checkModules != null)
        {
            // 月结
            if (checkModules.isInputPeriodAccountCode)
            {
                fr_month_and_pay_reason_area.setVisibility(View.VISIBLE);
                ll_month_pay_code_area.setVisibility(View.VISIBLE);
                ll_pay_reason_area.setVisibility(View.GONE);
                sign_ok_divider6.setVisibility(View.VISIBLE);
            }
            // 支付原因
            if (checkModules.isInputPayReason)
            {
                fr_month_and_pay_reason_area.setVisibility(View.VISIBLE);
                ll_month_pay_code_area.setVisibility(View.GONE);
                ll_pay_reason_area.setVisibility(View.VISIBLE);
                sign_ok_divider6.setVisibility(View.VISIBLE);
            }
            // 拍照
            if (checkModules.isInputSignPic)
            {
                ll_photo.setVisibility(View.VISIBLE);
            }
            else
            {
                ll_photo.setVisibility(View.GONE);
            }
            // 付款方式
            if (showModules.isShowAcceptType)
            {
                ll_sign_pay_type_area.setVisibility(View.VISIBLE);
                sign_ok_divider5.setVisibility(View.VISIBLE);
            }
            else
            {
                ll_sign_pay_type_area.setVisibility(View.GONE);
                sign_ok_divider5.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the pay-reason spinner from the application's payReasons, with a prompt at index 0, so
     * spinner position p maps to payReasons.get(p - 1). For example, three reasons give four
     * entries, and picking position 2 selects the reason at index 1. With no reasons loaded it
     * returns early and leaves the spinner untouched.
     */
    private void setPayReasonArea()
    {
        // 获取支付原因
        final RunningFishApplication app = (RunningFishApplication) getApplication();
        if (app.data.payReasons == null || app.data.payReasons.isEmpty())
        {
            return;
        }
        else
        {
            // The array is one longer than the reason list to make room for the prompt entry in
            // slot 0.
            String[] datas = new String[app.data.payReasons.size() + 1];
            datas[0] = "请选择原因";
            for (int i = 0; app.data.payReasons != null && i < app.data.payReasons.size(); i++)
            {
                datas[i + 1] = app.data.payReasons.get(i).statusName;
            }
            List<String> data_list = Arrays.asList(datas);
            StringAdapter array_adapter = new StringAdapter(MoreOrderSignActivity.this, data_list);
            sp_pay_reason.setAdapter(array_adapter);
            sp_pay_reason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {

                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    if (position == 0)
                    {
                        payReason = null;
                        payReasonCode = null;
                    }
                    else
                    {
                        payReason = app.data.payReasons.get(position - 1);
                        payReasonCode = payReason.statusNo;
                    }
                }

                public void onNothingSelected(AdapterView<?> parent)
                {
                }

            });
            // Every repopulation, which happens on each qualifying payment click, puts the
            // selection back on the prompt.
            sp_pay_reason.setSelection(0);

        }
    }

    private void initData()
    {
        // Shows how many waybills are being signed together.
        tv_show_num.setText(infos.length + "");
        StringAdapter array_adapter = new StringAdapter(MoreOrderSignActivity.this, getReceiveBy());
        sp_sign_receiveby.setAdapter(array_adapter);
        sp_sign_receiveby.setSelection(0);
        // 签收人
        sp_sign_receiveby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            // Position 0 clears the choice. The last entry means someone else signs: signType
            // becomes 2 and the name field is shown, and signCustomer is read from that field
            // later. A middle entry is a real receiver. Its signType is 2 when the list has more
            // than three entries, meaning more than one distinct receiver, and 1 otherwise. For
            // example, receivers A, A, B give [prompt, A, B, other], a size of 4, so picking A
            // yields signType 2 and signCustomer "A". A lone receiver A gives a size of 3 and
            // signType 1.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (position == 0)
                {
                    signType = 0;
                    signCustomer = null;
                    rl_sign_sign_area.setVisibility(View.GONE);
                    sign_ok_divider2.setVisibility(View.GONE);
                }
                else if (position == list.size() - 1)
                {
                    signType = 2;
                    signCustomer = null;
                    rl_sign_sign_area.setVisibility(View.VISIBLE);
                    sign_ok_divider2.setVisibility(View.VISIBLE);
                }
                else
                {
                    if (list.size() > 3)
                    {
                        signType = 2;
                    }
                    else
                    {
                        signType = 1;
                    }
                    signCustomer = "" + list.get(position);
                    rl_sign_sign_area.setVisibility(View.GONE);
                    sign_ok_divider2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }

        });

        // The name row shows only the first waybill's receiver, even when the batch has several.
        tv_et_sign_name.setText(getName());
        // The summed floats are turned into text by string concatenation. For example, 12.5 and
        // 7.5 display as "20.0".
        tv_et_sign_needamount_value.setText(getNeedAmount() + "");
        tv_et_sign_needbackamount_value.setText(getNeedBackAmount() + "");
    }

    /**
     * Rebuilds the list field as well as returning it, and the spinner listener reads that field.
     * contains() drops repeated receivers while keeping the order in which each was first seen.
     */
    private List<String> getReceiveBy()
    {
        list = new ArrayList<String>();
        list.add("请选择签收人");
        for (int i = 0; i < infos.length; i++)
        {
            MoreWaybillInfo waybillInfo = infos[i];
            if (!list.contains(waybillInfo.receiveBy))
            {
                list.add(waybillInfo.receiveBy);
            }
        }
        list.add("他人签收");
        return list;
    }

    /**
     * Requires infos to hold at least one waybill, because it reads index 0.
     */
    private String getName()
    {
        MoreWaybillInfo waybillInfo = infos[0];
        return waybillInfo.receiveBy;
    }

    /**
     * Adds every waybill's needAmount, stores the sum in the field and returns it. An empty array
     * yields 0.0.
     */
    private float getNeedAmount()
    {
        needAmount = 0.0f;
        for (int i = 0; i < infos.length; i++)
        {
            MoreWaybillInfo waybillInfo = infos[i];
            needAmount = needAmount + waybillInfo.needAmount;
        }
        return needAmount;
    }

    /**
     * Works the same way as getNeedAmount, but sums needBackAmount.
     */
    private float getNeedBackAmount()
    {
        needBackAmount = 0.0f;
        for (int i = 0; i < infos.length; i++)
        {
            MoreWaybillInfo waybillInfo = infos[i];
            needBackAmount = needBackAmount + waybillInfo.needBackAmount;
        }
        return needBackAmount;
    }

    /**
     * Binds every view field. The sign input is an AutoCompleteTextView kept in an EditText field,
     * which the subclass relationship allows.
     */
    private void findView()
    {
        tv_show_num = (TextView) findViewById(R.id.tv_show_num);

        tv_show_order_details = (TextView) findViewById(R.id.tv_show_order_details);
        // 加下划线
        tv_show_order_details.setText(Html.fromHtml("<u>查看明细</u>"));

        rl_sign_custom_name = findViewById(R.id.rl_sign_custom_name);
        tv_et_sign_name = (TextView) findViewById(R.id.tv_et_sign_name);
        sign_ok_divider_6 = findViewById(R.id.sign_ok_divider_6);

        rl_sign_needamount_area = findViewById(R.id.rl_sign_needamount_area);
        tv_et_sign_needamount_value = (TextView) findViewById(R.id.tv_et_sign_needamount_value);
        sign_ok_divider0 = findViewById(R.id.sign_ok_divider0);

        rl_sign_needbackamount_area = findViewById(R.id.rl_sign_needbackamount_area);
        tv_et_sign_needbackamount_value = (TextView) findViewById(R.id.tv_et_sign_needbackamount_value);
        sign_ok_divider1 = findViewById(R.id.sign_ok_divider1);

        rl_sign_type_area = findViewById(R.id.rl_sign_type_area);
        sign_ok_divider2 = findViewById(R.id.sign_ok_divider2);

        rl_sign_sign_area = findViewById(R.id.rl_sign_sign_area);
        et_sign_sign = (AutoCompleteTextView) findViewById(R.id.et_sign_sign);
        sign_ok_divider3 = findViewById(R.id.sign_ok_divider3);

        rt_sign_detail_area = findViewById(R.id.rt_sign_detail_area);
        et_sign_detail_desc = (EditText) findViewById(R.id.et_sign_detail_desc);
        sign_ok_divider4 = findViewById(R.id.sign_ok_divider4);

        ll_sign_pay_type_area = findViewById(R.id.ll_sign_pay_type_area);
        tv_sign_way_pay_money = findViewById(R.id.tv_sign_way_pay_money);
        tv_sign_way_pay_pos = findViewById(R.id.tv_sign_way_pay_pos);
        tv_sign_way_pay_month = findViewById(R.id.tv_sign_way_pay_month);
        tv_sign_way_pay_wechat = findViewById(R.id.tv_sign_way_pay_wechat);
        tv_sign_way_pay_alipay = findViewById(R.id.tv_sign_way_pay_alipay);
        sign_ok_divider5 = findViewById(R.id.sign_ok_divider5);

        fr_month_and_pay_reason_area = findViewById(R.id.fr_month_and_pay_reason_area);
        ll_month_pay_code_area = findViewById(R.id.ll_month_pay_code_area);
        et_month_pay_code = (EditText) findViewById(R.id.et_month_pay_code);

        ll_pay_reason_area = findViewById(R.id.ll_pay_reason_area);
        sp_pay_reason = (Spinner) findViewById(R.id.sp_pay_reason);

        sp_sign_receiveby = (Spinner) findViewById(R.id.sp_sign_receiveby);
        sign_ok_divider6 = findViewById(R.id.sign_ok_divider6);

        // 拍照
        ll_photo = findViewById(R.id.ll_photo);
        iv_take_photo = findViewById(R.id.iv_take_photo);
        tv_upload_hint = (TextView) findViewById(R.id.tv_upload_hint);

        tv_sign_get_btn = findViewById(R.id.tv_sign_get_btn);
    }

    /**
     * Clicks on the details link, the five payment buttons and the submit button all go through
     * onClick. The spinners get their own listeners in initData and setPayReasonArea.
     */
    private void setListener()
    {
        tv_show_order_details.setOnClickListener(this);
        tv_sign_way_pay_money.setOnClickListener(this);
        tv_sign_way_pay_pos.setOnClickListener(this);
        tv_sign_way_pay_month.setOnClickListener(this);
        tv_sign_way_pay_wechat.setOnClickListener(this);
        tv_sign_way_pay_alipay.setOnClickListener(this);
        tv_sign_get_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_show_order_details:
                // 显示运单明细列表
                showOrderDetails();
                break;
            case R.id.tv_sign_way_pay_money:
            case R.id.tv_sign_way_pay_pos:
            case R.id.tv_sign_way_pay_month:
            case R.id.tv_sign_way_pay_wechat:
            case R.id.tv_sign_way_pay_alipay:
                // 现金 1，POS 2，月结 3，微信 4，支付宝 5
                View[] ways = { tv_sign_way_pay_money, tv_sign_way_pay_pos, tv_sign_way_pay_month, tv_sign_way_pay_wechat, tv_sign_way_pay_alipay };
                for (View way : ways)
                {
                    // All buttons are reset to grey first, so only the newly tapped one carries
                    // the selected background.
                    way.setBackgroundColor(0xFFE0E0E0);
                }
                // For example, tapping the WeChat button finds index 3, so payType becomes 4.
                payType = Arrays.asList(ways).indexOf(v) + 1;
                v.setBackgroundResource(R.drawable.sign_sign_btn_selected_bg);
                if (checkModules != null)
                {
                    // The period-code input appears only for payType 3 when the flag is set. Any
                    // other choice falls back to the pay-reason area when that flag is set, and
                    // the reason spinner is refilled on each such click. With neither flag set,
                    // the areas keep whatever state they had.
                    if (payType == 3 && checkModules.isInputPeriodAccountCode)
                    {
                        fr_month_and_pay_reason_area.setVisibility(View.VISIBLE);
                        ll_month_pay_code_area.setVisibility(View.VISIBLE);
                        ll_pay_reason_area.setVisibility(View.GONE);
                        sign_ok_divider6.setVisibility(View.VISIBLE);
                    }
                    else if (checkModules.isInputPayReason)
                    {
                        fr_month_and_pay_reason_area.setVisibility(View.VISIBLE);
                        ll_month_pay_code_area.setVisibility(View.GONE);
                        ll_pay_reason_area.setVisibility(View.VISIBLE);
                        sign_ok_divider6.setVisibility(View.VISIBLE);
                        setPayReasonArea();
                    }
                }
                break;
            case R.id.tv_sign_get_btn:
                // Validation runs first because it also fills signCustomer and periodAccountCode,
                // which the request then reads.
                if (checkRequestData())
                {
                    doMoreOrderSign();
                }
                break;
            default:
                break;
        }
    }

    private void showOrderDetails()
    {
        showOrderDetailsDialog(infos);
    }

    /**
     * The dialog is built once and reused on later taps. On the first tap it is shown before its
     * window content is set, so that the dialog's own layout, installed on the first show, does
     * not override the custom one.
     */
    private void showOrderDetailsDialog(MoreWaybillInfo[] infos)
    {
        if (showOrderDetailsDialog != null)
        {
            showOrderDetailsDialog.show();
        }
        else
        {
            showOrderDetailsDialog = new AlertDialog.Builder(this).create();
            showOrderDetailsDialog.setCanceledOnTouchOutside(true);
            showOrderDetailsDialog.show();
            initshowOrderDetailsDialogWindow(infos);
        }
    }

    private void initshowOrderDetailsDialogWindow(MoreWaybillInfo[] infos)
    {
        if (showOrderDetailsDialogWindow == null && showOrderDetailsDialog != null)
        {
            Window window = showOrderDetailsDialog.getWindow();

            window.setContentView(R.layout.dialog_more_order_sign_show_order_details);

            ListView lv = (ListView) window.findViewById(R.id.lv_show_order_details);
            // Deliver codes are listed in the same order as infos.
            String[] deliverCodes = new String[infos.length];
            for (int i = 0; i < deliverCodes.length; i++)
            {
                deliverCodes[i] = infos[i].deliverCode;
            }
            lv.setAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, deliverCodes));
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing a toast. Along the
     * way the method copies the typed proxy name into signCustomer and the month code into
     * periodAccountCode. It reads the checkModules and showModules fields directly.
     */
    private boolean checkRequestData()
    {
        // 签收人
        if (signType == 1 || signType == 2)
        {}
        else
        {
            Toast.makeText(getApplicationContext(), "请选择签收人", Toast.LENGTH_LONG).show();
            return false;
        }
        // 代签人
        if (signType == 2 && sp_sign_receiveby.getSelectedItemPosition() == list.size() - 1)
        {
            if (TextUtils.isEmpty(et_sign_sign.getText().toString().trim()))
            {
                Toast.makeText(getApplicationContext(), "请填写代签人！", Toast.LENGTH_LONG).show();
                return false;
            }
            else
            {
                signCustomer = et_sign_sign.getText().toString().trim();
            }
        }
        // 单号类别
        if (codeType == 0)
        {
            Toast.makeText(getApplicationContext(), "订单类型错误", Toast.LENGTH_LONG).show();
            return false;
        }
        // 详细说明
        if (checkModules.isInputDescript && et_sign_detail_desc.getText().toString().equals(""))
        {
            Toast.makeText(getApplicationContext(), "请输入详细说明", Toast.LENGTH_LONG).show();
            return false;
        }
        // 支付
        if (showModules.isShowAcceptType && payType == 0)
        {
            Toast.makeText(getApplicationContext(), "请选择支付类型", Toast.LENGTH_LONG).show();
            return false;
        }
        // 支付原因
        if (showModules.isShowAcceptType && checkModules.isInputPayReason)
        {
            if (payType == 4 || payType == 1 || payType == 6)
            {
                if (TextUtils.isEmpty(payReasonCode))
                {
                    Toast.makeText(getApplicationContext(), "请选择支付原因！", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        // 月结
        if (showModules.isShowAcceptType && checkModules.isInputPeriodAccountCode && payType == 3)
        {
            if (TextUtils.isEmpty(et_month_pay_code.getText().toString().trim()))
            {
                Toast.makeText(getApplicationContext(), "请输入月结编码！", Toast.LENGTH_LONG).show();
                return false;
            }
            else
            {
                periodAccountCode = et_month_pay_code.getText().toString().trim();
            }
        }

        return true;
    }

    /**
     * Builds one request covering every waybill from the state gathered on screen. The progress
     * dialog opens before the post and is closed in both callbacks.
     */
    private void doMoreOrderSign()
    {
        final ProgressDialog dialog = showProgressDialog();
        final RunningFishApplication ra = (RunningFishApplication) getApplication();
        RequestMoreOrderDoSign request = new RequestMoreOrderDoSign();
        request.initUser(ra.user);
        request.version = "1";
        request.delivercodetype = codeType;
        request.signType = signType;
        // All deliver codes are sent in infos order, so the server signs the whole batch in one
        // call.
        request.deliverCodes = getDeliverCodes(infos);
        request.signCustomer = signCustomer + "";
        request.acceptType = payType;
        request.latitude = latitude;
        request.longitude = longitude;
        request.descript = et_sign_detail_desc.getText().toString().trim() + "";
        request.payReasonCode = payReasonCode;
        request.periodAccountCode = periodAccountCode;
        HttpUtils.getInstance().post("https://logistics-api.example/api/dms/backstation/dosignlist", request, new AjaxCallBack<Response>()
        {

            @Override
            public void onSuccess(Response t)
            {
                closeProgressDialog(dialog);
                // Without a mobileHead the dialog just closes: there is no toast and no sound, and
                // the screen stays open for another try.
                if (t.mobileHead != null)
                {
                    // Only this exact code counts as success. Any other code plays the failure
                    // feedback and shows the server's message.
                    if (!"AY_010".equals(t.mobileHead.code))
                    {
                        playFailureSoundAndVibrate();
                        Toast.makeText(getApplicationContext(), t.mobileHead.message, Toast.LENGTH_LONG).show();

                    }
                    else
                    {
                        playSuccessSoundAndVibrate();
                        // The success path returns result code 400 to the caller and then closes
                        // the screen.
                        setResult(resultCode);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                // A transport failure gets a fixed network toast rather than a server message.
                closeProgressDialog(dialog);
                playFailureSoundAndVibrate();
                Toast.makeText(getApplicationContext(), "请求失败，请检查网络", Toast.LENGTH_LONG).show();
            }
        }, true);
    }

    /**
     * Returns null for an empty array. Otherwise it returns a new array holding each waybill's
     * deliverCode at the same index.
     */
    private String[] getDeliverCodes(MoreWaybillInfo[] infos)
    {
        if (infos.length > 0)
        {
            String[] deliverCodes = new String[infos.length];
            for (int i = 0; i < infos.length; i++)
            {
                MoreWaybillInfo moreWaybillInfo = infos[i];
                deliverCodes[i] = moreWaybillInfo.deliverCode;
            }
            return deliverCodes;
        }
        return null;
    }

    /**
     * The dialog cannot be dismissed by touching outside it, so it stays up until
     * closeProgressDialog runs.
     */
    private ProgressDialog showProgressDialog()
    {
        ProgressDialog p = new ProgressDialog(this);
        p.setMessage("请稍候 ...");
        p.show();
        p.setCanceledOnTouchOutside(false);
        return p;
    }

    /**
     * Dismisses only a dialog that is still showing, so calling it twice or with null does
     * nothing.
     */
    private void closeProgressDialog(ProgressDialog p)
    {
        if (p != null && p.isShowing())
        {
            p.dismiss();
        }
    }

    /**
     * Each player is created once, guarded by its null check, and prepared synchronously from a
     * raw resource on the ring stream. An IOException leaves that player null, so later feedback
     * skips its sound but still vibrates. setVolumeControlStream ties the hardware volume keys to
     * the ring stream while this screen is shown.
     */
    private void initSound()
    {
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
        {
            playSound = false;
        }

        if (playSound && mpSuccess == null)
        {
            setVolumeControlStream(AudioManager.STREAM_RING);
            mpSuccess = new MediaPlayer();
            mpSuccess.setAudioStreamType(AudioManager.STREAM_RING);
            mpSuccess.setOnCompletionListener(mpListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.success);
            try
            {
                mpSuccess.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mpSuccess.prepare();
            }
            catch (IOException ioe)
            {
                mpSuccess = null;
            }
        }

        if (playSound && mpFailure == null)
        {
            setVolumeControlStream(AudioManager.STREAM_RING);
            mpFailure = new MediaPlayer();
            mpFailure.setAudioStreamType(AudioManager.STREAM_RING);
            mpFailure.setOnCompletionListener(mpListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.failure);
            try
            {
                mpFailure.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mpFailure.prepare();
            }
            catch (IOException ioe)
            {
                mpFailure = null;
            }
        }
    }

    // 播放结束后回到开头，便于下次重播
    private final MediaPlayer.OnCompletionListener mpListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            mp.seekTo(0);
        }
    };

    /**
     * Sound plays only when allowed and the player was prepared, while the vibration always
     * happens.
     */
    private void playSuccessSoundAndVibrate()
    {
        if (playSound && mpSuccess != null)
        {
            mpSuccess.start();
        }
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }

    /**
     * Mirrors the success feedback, but uses the failure player.
     */
    private void playFailureSoundAndVibrate()
    {
        if (playSound && mpFailure != null)
        {
            mpFailure.start();
        }
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }

    @Override
    protected void onDestroy()
    {
        // Both players are handed to releasePlayers when the activity is destroyed.
        super.onDestroy();
        releasePlayers(mpSuccess, mpFailure);
    }
}
