/*
 * Pages through delivery points, one page per PointInfo, showing the recipient, merchant, goods
 * count, distance and address, along with call and SMS buttons. A button click reads the page
 * position from the button's tag, encrypts that point's deliverCode, and posts it with the
 * logged-in user to a server that returns the recipient's encrypted mobile number. When the
 * response code is "AK_003", the decrypted number does one of two things. For a call, it opens a
 * reusable confirmation dialog that shows the number after passing it through Utils.replaceInner,
 * dials it on confirm, and registers a call-log observer. For an SMS, it opens an SMS dialog. The
 * tel and sms view fields, the last decrypted number and the dialog are shared across all pages
 * and requests.
 */
package com.melraren.runningfish.adpater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.bean.PointInfo;
import com.melraren.runningfish.bean.RequestPhoneNum;
import com.melraren.runningfish.bean.Response;
import com.melraren.runningfish.contentObserver.CallLogObserver;
import com.melraren.runningfish.service.DialWindowService;
import com.melraren.runningfish.utils.DES3Utils;
import com.melraren.runningfish.utils.DialogUtils;
import com.melraren.runningfish.utils.HttpUtils;
import com.melraren.runningfish.utils.SmsDialogUtils;
import com.melraren.runningfish.utils.Utils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private Activity mContext;
    private List<PointInfo> mItems;
    /**
     * Overwritten each time a page is instantiated, so these fields refer to the most recently
     * built page; click handling uses the clicked view and its tag instead.
     */
    private TextView tv_tel;
    private TextView tv_sms;
    /**
     * Holds the number from the most recent successful lookup and is replaced on every later one.
     */
    private String telNumber;
    /**
     * Created the first time a number is shown and reused for every later one, with its content
     * view reset each time.
     */
    private AlertDialog _dialog;

    public PoiPagerAdapter(Activity context, List<PointInfo> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size() > 0 ? mItems.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page is identified by its root view, which instantiateItem returns and destroyItem
        // removes from the container.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_poi_order, null);
        container.addView(view);
        PointInfo info = mItems.get(position);
        tv_tel = (TextView) view.findViewById(R.id.tv_tel);
        tv_sms = (TextView) view.findViewById(R.id.tv_sms);
        TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_merchant = (TextView) view.findViewById(R.id.tv_merchant);
        TextView tv_goog_num = (TextView) view.findViewById(R.id.tv_goog_num);
        TextView tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
        TextView tv_arrive_time = (TextView) view.findViewById(R.id.tv_arrive_time);
        // sortnum is shown one-based, so a value of 0 displays as "1.".
        if (info.sortnum != null) {
            tv_num.setText((info.sortnum + 1) + ".");
        }
        if (info.receiveBy != null) {
            tv_name.setText(info.receiveBy);
        }
        if (info.merchantName != null) {
            tv_merchant.setText(info.merchantName);
        }
        if (!TextUtils.isEmpty(info.goodsNum + "")) {
            tv_goog_num.setText(info.goodsNum + "件");
        }
        // Distances below 1000 are shown in metres; larger ones are divided by 1000 and shown in
        // kilometres. For example, 2500 is passed to doubleToString2 as 2.5. A negative distance
        // leaves the text unchanged.
        if (info.distance != null) {
            if (info.distance >= 0 && info.distance < 1000) {
                tv_distance.setText("距您" + Utils.doubleToString2(info.distance) + "米");
            } else if (info.distance >= 1000) {
                tv_distance.setText("距您" + Utils.doubleToString2(info.distance / 1000) + "千米");
            }
        }
        if (info.receiveAddress != null) {
            tv_address.setText(info.receiveAddress);
        }
        // The page position is stored on both buttons so that the single shared onClick can find
        // the matching PointInfo.
        tv_tel.setTag(R.id.tag_position, position);
        tv_sms.setTag(R.id.tag_position, position);
        tv_tel.setOnClickListener(this);
        tv_sms.setOnClickListener(this);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onClick(View v) {
        // The two branches differ only in the mode string given to reqNum; if encryption throws,
        // the error is printed and no request is sent.
        if (v.getId() == R.id.tv_tel) {
            int position = (Integer) v.getTag(R.id.tag_position);
            String name = mItems.get(position).merchantName;
            String deliverCode = mItems.get(position).deliverCode;
            try {
                String encryptMode = DES3Utils.encryptMode(deliverCode);
                reqNum(encryptMode, name, "tel");
                System.out.println("加密数据：" + encryptMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.tv_sms) {
            int position = (Integer) v.getTag(R.id.tag_position);
            String name = mItems.get(position).merchantName;
            String deliverCode = mItems.get(position).deliverCode;
            try {
                String encryptMode = DES3Utils.encryptMode(deliverCode);
                reqNum(encryptMode, name, "sms");
                System.out.println("加密数据：" + encryptMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a progress dialog, builds the request from the application's current user and the
     * encrypted deliver code, and posts it. Both callbacks close the progress dialog first, so it
     * never outlives the request.
     */
    protected void reqNum(String enDeliverCode, final String name, final String from) {
        final ProgressDialog dialog = DialogUtils.showProgressDialog(mContext);
        RequestPhoneNum rq = new RequestPhoneNum();
        RunningFishApplication app = (RunningFishApplication) mContext.getApplication();
        rq.initUser(app.user);
        rq.delivercodekey = enDeliverCode;
        HttpUtils.getInstance().post("https://api.courier.example/api/dms/shake/GetReceiveMoblieByDeliverCode", rq, new AjaxCallBack<Response>() {
            @Override
            public void onSuccess(Response t) {
                DialogUtils.closeDialog(dialog);
                // A null response or a missing header code only closes the progress dialog; a code
                // other than "AK_003" shows the server's message in a toast.
                if (t != null && t.mobileHead != null && t.mobileHead.code != null) {
                    if ("AK_003".equals(t.mobileHead.code)) {
                        try {
                            // The body is parsed as JSON and read from the "ReceiveMoblie" key; a
                            // missing key or bad JSON throws and is caught below, so nothing is
                            // shown to the user.
                            JSONObject json = new JSONObject(t.mobileBodyStr);
                            String receivemoblie = json.getString("ReceiveMoblie");
                            Log.i("receivemoblie", receivemoblie);
                            if (receivemoblie != null) {
                                telNumber = DES3Utils.decryptMode(receivemoblie);
                                if (from.equals("tel")) {
                                    if (telNumber != null) {
                                        Log.i("解密数据：", telNumber);
                                        showDialogByType("tel", telNumber, name);
                                        // A new observer is registered on the call log with the
                                        // decrypted number on every call lookup, after the
                                        // confirmation dialog has been shown.
                                        mContext.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, new CallLogObserver(mContext,
                                                new Handler(), telNumber));
                                    }
                                } else if (from.equals("sms")) {
                                    // The SMS dialog opens only when the decrypted number is
                                    // non-empty, and it also receives the user's distributionName.
                                    if (telNumber.length() > 0) {
                                        RunningFishApplication app = (RunningFishApplication) mContext.getApplication();
                                        new SmsDialogUtils(mContext, app.user.distributionName, telNumber);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(mContext, t.mobileHead.message, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                DialogUtils.closeDialog(dialog);
                // An HTTP 500 gives a system-error toast, network exceptions give a network-error
                // toast, and parse exceptions give the system-error toast again; any other failure
                // shows nothing.
                if (errorNo == 500) {
                    Toast.makeText(mContext, "系统错误请稍后重试", Toast.LENGTH_LONG).show();
                } else if (t instanceof SocketTimeoutException || t instanceof ConnectException || t instanceof IOException) {
                    Toast.makeText(mContext, "网络错误，请检查网络！", Toast.LENGTH_LONG).show();
                } else if (t instanceof JsonParseException || t instanceof JSONException) {
                    Toast.makeText(mContext, "系统错误请稍后重试", Toast.LENGTH_LONG).show();
                }
            }
        }, true);
    }

    /**
     * Only the "tel" type fills in the prompt, the button text and the number. The custom layout
     * is set on the dialog window after show(), replacing the alert's own content each time the
     * dialog opens.
     */
    public void showDialogByType(final String type, final String s, String name) {
        View layout = View.inflate(mContext, R.layout.dialog_tel, null);
        TextView tv_tel_tip = (TextView) layout.findViewById(R.id.tv_tel_tip);
        TextView tv_tel_number = (TextView) layout.findViewById(R.id.tv_tel_number);
        TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_tel_cancel);
        TextView tv_ok = (TextView) layout.findViewById(R.id.tv_tel_calling);
        if (type.equals("tel")) {
            tv_tel_tip.setText(R.string.dialog_warnning_tel_calling);
            tv_ok.setText(R.string.dialog_ok_calling);
            // Only the on-screen text goes through replaceInner; the unchanged s is what gets
            // dialed on confirm.
            String replaceNum = Utils.replaceInner(s, "****");
            tv_tel_number.setText(name + "：" + replaceNum);
        }
        if (_dialog != null) {
            _dialog.show();
        } else {
            _dialog = new AlertDialog.Builder(mContext).create();
            _dialog.show();
        }
        Window window = _dialog.getWindow();
        window.setContentView(layout);
        // Cancel only dismisses the dialog and leaves the number unused.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!type.equals("firstPraise")) {

                }
                if (_dialog != null)
                    _dialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("tel")) {
                    dial(s);
                }
                if (_dialog != null)
                    _dialog.dismiss();
            }
        });
        // Returning true consumes every key. A first back press dismisses the dialog; repeated
        // back events and all other keys are swallowed without effect.
        _dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    _dialog.dismiss();
                }
                return true;
            }
        });

    }

    /**
     * For strings longer than 11 characters, everything before the first '1' is dropped. For
     * example, a 13-character string whose first '1' is at index 2 keeps the characters from index
     * 2 onward. A string with no '1' is left unchanged.
     */
    protected void dial(String phoneNum) {
        // For longer strings, start the number at the first '1'
        if (phoneNum.length() > 11) {
            for (int i = 0; i < phoneNum.length(); i++) {
                if ('1' == phoneNum.charAt(i)) {
                    phoneNum = phoneNum.substring(i);
                    break;
                }
            }
        }
        // This static flag is set before the call intent starts. ACTION_CALL places the call
        // directly and needs the CALL_PHONE permission.
        DialWindowService.isAppCall = true;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + phoneNum));
        mContext.startActivity(intent);
    }

}
