/*
 * Sends user-center requests (login, verification code, real-name check, game-action reporting) as
 * POSTs to a login host chosen from bundled config, each carrying the same set of device and app
 * header values. Every call builds its URL from getLoginHost plus an api path and takes its
 * headers from getHeSDKHeader. Both results are computed once and cached on the singleton, so the
 * Context and settings seen on the first call decide them. Three methods turn a JSON body with
 * code, ret and message fields into SUCCESS or FAILED on the HeSDKNetCallback; updateGameData
 * sends and ignores the reply.
 */
package com.misarel.hei.net.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import org.json.JSONObject;

public class HeSDKUserCenterHelper {
    private static final String TAG = "[HeSDKUserCenterHelper] ";
    private static final String LOGIN_OVERSEA = "https://accountus.login-global.example/";
    private static final String LOGIN_SG = "https://accountsg.login-global.example/";
    private static final String LOGIN_CN = "https://account.login-cn.example/";
    private static final String LOGIN_TEST = "https://account-master-tp.login-cn.example/";
    private static final String LOGIN_TW = "https://accountus.login-global.example/";
    private static final String LOGIN_KO = "https://accountkr.login-ko.example/";
    /**
     * Cached result of getLoginHost; empty means not yet resolved, and once set it is returned as
     * is, version suffix included.
     */
    private String loginHost = "";
    /**
     * Optional path segment added to the host, e.g. version "v2" turns a host ending in "/" into
     * one ending in "v2/"; it only takes effect if set before the first getLoginHost call.
     */
    private String version = "";

    private HeSDKUserCenterHelper() {
    }

    private static HeSDKUserCenterHelper mInstance;

    public static HeSDKUserCenterHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKUserCenterHelper();
        }
        return mInstance;
    }
    public void setAccountVersion(final String version) {
        this.version = version;
    }
    private Parameter parameter = null;
    /**
     * On the first call this fills the header from the device's Android ID, the app version name
     * and three bundled config values. Later calls return the same object, so a different Context
     * or changed config is never picked up.
     */
    private Parameter getHeSDKHeader(Context context) {
        if (parameter == null) {
            parameter = new Parameter();
            parameter.add("sdk-udid", UDIDUtils.getAndroidId(context));
            parameter.add("sdk-appid", PropertiesUtils.getInstance()
                    .getBasicConfigValueFromAssets(context, "appId"));
            parameter.add("sdk-channelname",
                    PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_channel_name"));
            parameter.add("sdk-gameversion", SysUtils.getVersionName(context));
            parameter.add("sdk-platform", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dc_platform"));

        }
        return parameter;
    }

    /**
     * An explicit gsp_login_host from config wins; otherwise gsp_dc_serverNode picks a host, and
     * an empty or unrecognised node falls back to the CN host. Callers append paths such as
     * "api/login" directly, so the result has to end with a slash.
     */
    public String getLoginHost(Context context) {
        if (!TextUtils.isEmpty(loginHost)) {
            return loginHost;
        }
        loginHost = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context,"gsp_login_host");
        if (TextUtils.isEmpty(loginHost)) {
            String serverNode = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dc_serverNode");
            // Matching is exact and case-sensitive, so a node of "tw" falls through to the CN
            // host.
            if (!TextUtils.isEmpty(serverNode)) {
                if (serverNode.equals("TW")) {
                    loginHost = LOGIN_TW;
                } else if (serverNode.equals("OVERSEA")) {
                    loginHost = LOGIN_OVERSEA;
                } else if (serverNode.equals("TEST")){
                    loginHost = LOGIN_TEST;
                } else if (serverNode.equals("KO")) {
                    loginHost = LOGIN_KO;
                } else if (serverNode.equals("SG")) {
                    loginHost = LOGIN_SG;
                } else {
                    loginHost = LOGIN_CN;
                }
            } else {
                loginHost = LOGIN_CN;
            }

        }
        // Reached only on the first resolution because of the early return above, so the suffix is
        // never appended twice.
        if (!TextUtils.isEmpty(version)) {
            loginHost += version + "/";
        }
        return loginHost;
    }

    /**
     * On code 0 the callback gets the ret field as a string, and on any other code it gets the
     * server's message. On a transport error, an empty body or unparseable JSON it gets the raw
     * response, which may be null.
     */
    public void loginUserCenter(Context context, Parameter parameter, final HeSDKNetCallback callback) {
        HttpRequest.POST(context, getLoginHost(context) + "api/login", getHeSDKHeader(context), parameter, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG + "loginUserCenter response 请求失败: " + response);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    return;
                }
                HeLog.d(TAG + "loginUserCenter response : " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt yields 0 when code is absent, so a JSON body without a code field
                    // counts as success.
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        String ret = jsonObject.optString("ret");
                        callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, ret);
                    } else {
                        String message = jsonObject.optString("message");
                        HeLog.e(TAG + "loginUserCenter response 请求失败: " + response);
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                    }
                } catch (Exception ex) {
                    HeLog.e(TAG , "loginUserCenter failed " + response,ex);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }

    /**
     *
     * 获取验证码
     * @param parameter 需要parameter里 提交
     */
    public void getVerifyCode(final Context context, final Parameter parameter, final HeSDKNetCallback callback) {
        HttpRequest.POST(context, getLoginHost(context) + "api/code", getHeSDKHeader(context), parameter, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG + "getVerifyCode response 请求失败: " + response);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        String ret = jsonObject.optString("ret");
                        callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, ret);
                    } else {
                        HeLog.e(TAG + "getVerifyCode response 请求失败: " + response);
                        String message = jsonObject.optString("message");
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                    }
                } catch (Exception ex) {
                    HeLog.e(TAG , "getVerifyCode failed " + response,ex);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }

    /**
     * On code 0 this reports the integer age from the ret object as a decimal string, e.g. age 18
     * becomes "18".
     */
    public void getRealName(final Context context, final Parameter parameter, final HeSDKNetCallback callback) {
        HttpRequest.POST(context, getLoginHost(context) + "api/realName", getHeSDKHeader(context), parameter, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG + "getRealName response 请求失败: " + response);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        // If ret is missing or has no integer age, the exception lands in the
                        // catch below and the callback gets FAILED with the raw response.
                        JSONObject ret = jsonObject.optJSONObject("ret");
                        int age = ret.getInt("age");
                        callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, "" + age);
                    } else {
                        HeLog.e(TAG + "getRealName response 请求失败: " + response);
                        String message = jsonObject.optString("message");
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                    }
                } catch (Exception ex) {
                    HeLog.e(TAG , "getRealName failed " + response,ex);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }
    /**
     * The listener discards both the response and the error, so callers learn nothing about the
     * outcome.
     */
    public void updateGameData(final Context context, final Parameter parameter) {
        HttpRequest.POST(context, getLoginHost(context) + "api/userActionCollect", getHeSDKHeader(context), parameter, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {

            }
        });
    }

}
