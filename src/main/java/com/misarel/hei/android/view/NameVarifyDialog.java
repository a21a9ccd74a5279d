/*
 * Collects a name and ID number in a dialog, checks them locally, then submits them for real-name
 * verification. onCreate inflates the layout, binds the views in initView and wires the buttons in
 * initEvent. A submit that passes the checks goes to realName. realName shows a loading dialog and
 * calls getRealName. On success it parses the returned data as an age, stores it under the user
 * id, notifies the confirm listener and passes the details to addNameInfo. The close button only
 * forwards to the cancel listener, and the dialog never dismisses itself.
 */
package com.misarel.hei.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.helper.HeSDKAccountHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.RegexUtils;
import com.misarel.hei.android.utils.UIUtils;
import com.misarel.hei.core.R;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.certification.HeSDKUserCertHelper;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NameVarifyDialog extends Dialog {
    private ImageButton close;
    private EditText name, idNum;
    private TextView submit;
    /**
     * Kept as an Activity rather than a plain Context because realName calls runOnUiThread and
     * addNameInfo takes an Activity.
     */
    private Activity context;
    /**
     * Both listeners are optional; while one is null, its event is dropped.
     */
    private onCancelClickListener noOnclickListener;
    private onConfrimClickListener yesOnclickListener;
    private static final String TAG = "[NameVarifyDialog]  ";

    public interface onCancelClickListener {
        public void onCloseClick();
    }

    public interface onConfrimClickListener {
        /**
         * isLowAge is computed as age < 18, so for age 17 it is true and for age 18 it is false.
         */
        public void onConfrimClick(boolean isLowAge, int age);
    }

    public void setOnCancelClickListener(onCancelClickListener noOnclickListener) {
        this.noOnclickListener = noOnclickListener;
    }

    public void setOnConfirmclickListener(onConfrimClickListener yesOnclickListener) {
        this.yesOnclickListener = yesOnclickListener;
    }

    public NameVarifyDialog(Activity context) {
        super(context, R.style.HeDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.he_nameverify);
        // Touches outside the dialog do not dismiss it, so it is closed through the close button's
        // listener.
        this.setCanceledOnTouchOutside(false);
        // initView must run before initEvent, because initEvent sets click listeners on the fields
        // that initView assigns.
        initView();
        initEvent();


    }

    private void initEvent() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputName = name.getText().toString();
                String id = idNum.getText().toString();
                // The checks run in order (empty, then name characters, then ID format), and the
                // first one that fails returns. Every failure shows the same toast, and only the
                // log says which check failed.
                if (TextUtils.isEmpty(inputName) || TextUtils.isEmpty(id)) {
                    Toast.makeText(context, "请输入正确的身份信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!RegexUtils.checkChinese(inputName)) {
                    HeLog.d(TAG + "请输入中文汉字");
                    Toast.makeText(context, "请输入正确的身份信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!RegexUtils.checkIdCard(id)) {
                    HeLog.d(TAG + "身份证号格式不正确");
                    Toast.makeText(context, "请输入正确的身份信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                realName(id, inputName);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noOnclickListener != null) {
                    noOnclickListener.onCloseClick();
                }
            }
        });
    }

    private void initView() {
        name = findViewById(R.id.he_verify_et_name);
        idNum = findViewById(R.id.he_verify_et_id);
        close = findViewById(R.id.he_verify_btn_close);
        submit = findViewById(R.id.he_verify_btn_confirm);

    }

    /**
     * The parameters are the ID number first and the name second, matching the call realName(id,
     * inputName).
     */
    private void realName(final String idNum, final String name) {
        UIUtils.showLoadingDialog(context);
        Parameter param = new Parameter();
        param.add("appId", HeSDKBuilder.getInstance().getAppId());
        param.add("idNum", idNum);
        param.add("name", name);
        HeSDKUserCenterHelper.getInstance().getRealName(context, param, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                // The loading dialog is hidden before branching, so both the success and the
                // failure path clear it.
                UIUtils.hideLoadingDialog(context);
                if (resultCode == ResultCode.SUCCESS) {
                    HeLog.d(TAG + "实名成功 " + data);
                    // The data is expected to be a decimal age; for example "16" gives age 16,
                    // which is stored and reported with isLowAge true.
                    int age = Integer.valueOf(data);
                    // The age is stored with the current user id as the key.
                    HeSharedPreferences.put(context, HeSDKBuilder.getInstance().getUserId(), age);
                    if (yesOnclickListener != null) {
                        yesOnclickListener.onConfrimClick(age < 18, age);
                    }
                    // This runs after the confirm listener, so the listener is notified before the
                    // details are forwarded.
                    addNameInfo(context, idNum, name);
                } else {
                    HeLog.d(TAG + "实名失败");
                    // The failure toast is posted through runOnUiThread.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "实名失败,请检查您的实名信息", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        });
    }

    /**
     * Static, so it can be called without a dialog instance. If no certification key is
     * configured, it logs and returns without sending anything. Otherwise it builds login_type,
     * open_id, union_id, gid and app_id with a nested user_info object holding id_card and name,
     * and passes that object with the key to addInfo.
     */
    public static void addNameInfo(final Activity activity, String idCard, String realName) {
        if (TextUtils.isEmpty(HeSDKBuilder.getInstance().getCertification())) {
            HeLog.e(TAG + "统一账户认证服务密钥未配置");
            return;
        }
        UserInfo userInfo = HeSDKAccountHelper.getInstance().getUser();
        JSONObject userObj = new JSONObject();
        JSONObject userDetailInfo = new JSONObject();
        try {
            userObj.put("login_type", HeSDKBuilder.getInstance().getLoginChannelName());
            userObj.put("open_id", userInfo.getChannelUid());
            userObj.put("union_id", userInfo.getUnionid());
            userObj.put("gid", HeSDKBuilder.getInstance().getUserId());
            userObj.put("app_id",HeSDKBuilder.getInstance().getDcAppId());
            userDetailInfo.put("id_card", idCard);
            userDetailInfo.put("name", realName);
            userObj.put("user_info", userDetailInfo);
        } catch (JSONException e) {
            // If a put fails, the stack trace is printed and whatever fields were already added
            // are still sent below.
            e.printStackTrace();
        }
        HeLog.d(TAG + "addNameInfo gid " + userObj.optString("gid"));
        HeSDKUserCertHelper.getInstance().addInfo(activity, userObj, HeSDKBuilder.getInstance().getCertification());
    }

}
