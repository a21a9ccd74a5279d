/*
 * Wraps the payment server's HTTP endpoints behind one lazily created shared instance: each public
 * method resolves a base host, attaches a header set, POSTs a form and turns the JSON reply into a
 * callback result. The host comes from assets configuration, either an explicit custom host or a
 * regional URL chosen by the server node key, and is cached with an optional version path segment.
 * The header Parameter is built once and reused by every request except the netCreateOrder
 * overload that takes its own headers. Replies are read as an integer code where 0 means success,
 * a message, and a ret payload.
 */
package com.misarel.hei.net.payment;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.hei.net.callback.HeSDKCreatOrderCallback;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import org.json.JSONObject;

public class HeSDKPaymentHelper {

    /**
     * Each base URL ends with a slash because getPaymentHost appends the version segment and every
     * endpoint path ("apiv3/...") directly after it.
     */
    private static final String PAYMENT_CN = "https://payment-cn.example/";   //大陆
    private static final String PAYMENT_OVERSEA = "https://payment-global.example/"; //海外
    private static final String PAYMENT_TW = "https://payment-global.example/";  //台湾
    private static final String PAYMENT_SG = "https://payment-global.example/";  //新加坡
    private static final String PAYMENT_KO = "https://payment-global.example/";  //韩国
    private static final String PAYMENT_TEST = "http://payment-test.example:8090/";  //测试地址

    public static HeSDKPaymentHelper mInstance = null;

    private static final String TAG = "[HeSDKPaymentHelper] ";
    /**
     * Cached resolved host; empty means not yet resolved. Once filled it already includes any
     * version segment, so later calls return it unchanged.
     */
    private String payHost = "";
    /**
     * Optional path segment placed between host and endpoint; empty means none is added.
     */
    private String version = "";

    /**
     * Cached header set, null until the first request builds it.
     */
    private Parameter parameter = null;

    private HeSDKPaymentHelper() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static HeSDKPaymentHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKPaymentHelper();
        }
        return mInstance;
    }

    /**
     * Only takes effect if called before the first getPaymentHost call, because the host is cached
     * with the version already appended; for example version "v2" makes every endpoint URL start
     * with the host followed by "v2/".
     */
    public void setPaymentVersion(String version) {
        this.version = version;
    }

    /**
     * Built once from the Context passed on the first request; later calls return the same
     * Parameter whatever Context they pass, so the device id, assets values and app version
     * reflect that first caller.
     */
    private Parameter getHeSDKHeader(Context activity) {
        if (this.parameter == null) {
            this.parameter = new Parameter();
            this.parameter.add("sdk-udid", UDIDUtils.getAndroidId(activity));
            this.parameter.add("sdk-appid", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "appId"));
            this.parameter.add("sdk-channelname",
                    PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_channel_name"));
            this.parameter.add("sdk-platform", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_dc_platform"));
            this.parameter.add("sdk-gameversion", SysUtils.getVersionName(activity));
        }

        return this.parameter;
    }

    /**
     * Resolution order: cached value, then the custom host key in assets, then a regional URL
     * picked by the server node key, with the CN URL as fallback. Example: node "SG" and version
     * "v2" give PAYMENT_SG + "v2/", and each method then appends its endpoint path to that.
     */
    public String getPaymentHost(Context activity) {
        if (!TextUtils.isEmpty(payHost)) {
            return payHost;
        }

        //自定义支付接口域名
        payHost = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_payment_host");
        // A custom host skips region selection but is still concatenated directly with the version
        // and paths, so it needs its own trailing slash for the URLs to join correctly.
        if (TextUtils.isEmpty(payHost)) {
            String serverNode = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_dc_serverNode");


            if (!TextUtils.isEmpty(serverNode)) {
                // Node matching is exact and case-sensitive; for example "tw" or any unknown value
                // falls through to the CN URL.
                if (serverNode.equals("TW")) {
                    payHost = PAYMENT_TW;
                } else if (serverNode.equals("OVERSEA")) {
                    payHost = PAYMENT_OVERSEA;
                } else if (serverNode.equals("TEST")) {
                    payHost = PAYMENT_TEST;
                } else if (serverNode.equals("KO")) {
                    payHost = PAYMENT_KO;
                } else if (serverNode.equals("SG")) {
                    payHost = PAYMENT_SG;
                } else {
                    //大陆
                    payHost = PAYMENT_CN;
                }
            } else {
                payHost = PAYMENT_CN;
            }
        }

        // Appended only on the call that resolves the host; the early return at the top keeps
        // later calls from appending it again.
        if (!TextUtils.isEmpty(version)) {
            payHost = payHost + version + "/";
        }
        return payHost;
    }


    /**
     * 取消订单
     */
    public void cancelOrders(Context activity, Parameter parameter) {
        // The reply is only logged; neither a result nor an error reaches the caller.
        HttpRequest.POST(activity, getPaymentHost(activity) + "apiv3/payment/cancel", getHeSDKHeader(activity), parameter, new ResponseListener() {

            @Override
            public void onResponse(String response, Exception reason) {
                HeLog.d(TAG + "cancelOrders : " + response);

            }
        });
    }

    /**
     * 尝试拉取未返回订单
     */
    public void queryMissOrders(Context context, Parameter param, final HeSDKNetCallback callback) {

        // Reports FAILED with the raw response on a transport error or empty body, FAILED with the
        // server message on a nonzero code, and SUCCESS with ret.checkOrderResults as a string
        // otherwise.
        HttpRequest.POST(context, getPaymentHost(context) + "apiv3/service/order/check", getHeSDKHeader(context), param, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception reason) {

                if (reason != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG + "order/check response 请求失败: " + response);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    return;
                }

                try {
                    JSONObject json = new JSONObject(response);

                    // 返回错误
                    if (json.optInt("code") != 0) {
                        HeLog.e(TAG + "order/check response 请求失败: " + response);

                        String message = json.optString("message");

                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                        return;
                    }

                    // When ret is absent optJSONObject returns null, and the NullPointerException
                    // on the next line is caught below and reported as FAILED with the raw
                    // response.
                    JSONObject ret = json.optJSONObject("ret");
                    String checkOrderResults = ret.optString("checkOrderResults");

                    callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, checkOrderResults);
                    return;
                } catch (Exception e) {
                    HeLog.e(TAG, "queryMissOrders failed " + response, e);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    return;
                }

            }
        });
    }

    /**
     * 去服务器校验订单
     * Action:apiv3/payment/pay
     */
    public void netValidateOrder(Context activity, Parameter parameter, final HeSDKNetCallback callback) {

        // Failures are split three ways: transport or parse problems map to GAME_SERVER_FAILURE,
        // server code 38 maps to RETRY with the server message, and any other nonzero code maps to
        // FAILED with the message.
        HttpRequest.POST(activity, getPaymentHost(activity) + "apiv3/payment/pay", getHeSDKHeader(activity), parameter, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception reason) {
                if (reason == null && !TextUtils.isEmpty(response)) {

                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        String message = json.optString("message");
                        if (code == 0) {
                            // optString hands ret over as text whether the server sent it as a
                            // JSON object or a string.
                            String ret = json.optString("ret");
                            callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, ret);
                            return;
                        } else if (code == 38) {
                            callback.onResult(HeSDKNetCallback.ResultCode.RETRY, message);
                        } else {
                            HeLog.e(TAG + "payment/pay response 请求失败: " + response);
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                        }
                        // Shared exit for the RETRY and FAILED branches; the success branch
                        // returns on its own.
                        return;
                    } catch (Exception e) {
                        HeLog.e(TAG, "netValidateOrder  response Exception " + response, e);
                        callback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                        return;
                    }
                } else {
                    HeLog.e(TAG + "payment/pay response 请求失败: " + response);
                    callback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    return;
                }


            }
        });
    }

    /**
     * 创建订单
     * Action:apiv3/payment/init
     */
    public void netCreateOrder(Context activity, Parameter parameter, final HeSDKCreatOrderCallback callback) {

        // Success needs both code 0 and a nonempty orderId inside ret; onSuccess receives that id
        // plus the whole ret text, so the caller can read the other order fields itself.
        HttpRequest.POST(activity, getPaymentHost(activity) + "apiv3/payment/init", getHeSDKHeader(activity), parameter, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception reason) {
                if (reason == null && !TextUtils.isEmpty(response)) {

                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optInt("code") == 0) {
                            String ret = json.optString("ret");
                            // ret is parsed a second time as JSON; if it is missing, optString
                            // gives an empty string, this constructor throws, and the catch
                            // reports a parse failure.
                            JSONObject object = new JSONObject(ret);
                            String orderId = object.optString("orderId");
                            // Code 0 without an orderId still counts as a failure, passing the
                            // server message, which may be empty.
                            if (!TextUtils.isEmpty(orderId)) {
                                callback.onSuccess(orderId, ret);
                            } else {
                                HeLog.e(TAG + "payment/init response 请求失败: " + response);
                                String message = json.optString("message");
                                callback.onFailed(message);
                            }
                            return;
                        } else {
                            String message = json.optString("message");
                            callback.onFailed(message);
                            return;
                        }

                    } catch (Exception e) {
                        HeLog.e(TAG, "netCreateOrder failed " + response, e);
                        // Unlike the server-code branch, this failure text carries the tag and the
                        // raw response instead of a server message.
                        callback.onFailed(TAG + "netCreateOrder 解析异常: " + response);
                        return;
                    }
                } else {
                    HeLog.e(TAG + "payment/init response 请求失败: " + response);
                    // On a transport failure or empty body the raw response itself becomes the
                    // failure message, so it may be empty.
                    callback.onFailed(response);
                    return;
                }


            }
        });
    }

    /**
     * 创建订单
     * Action:apiv3/payment/init
     */
    public void netCreateOrder(Context activity, Parameter parameter, Parameter extraHeader, final HeSDKCreatOrderCallback callback) {

        // Unlike the other requests, this overload does not use the cached SDK header: the caller's
        // extraHeader goes out as the headers and parameter as the form.
        HttpRequest.POST(activity, getPaymentHost(activity) + "apiv3/payment/init", extraHeader, parameter, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception reason) {
                // Handling matches the three-argument overload branch for branch: code 0 with an
                // orderId succeeds, code 0 without one or any nonzero code fails with the server
                // message, a parse error fails with the tagged raw response, and a transport error
                // fails with the raw response.
                if (reason == null && !TextUtils.isEmpty(response)) {

                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optInt("code") == 0) {
                            String ret = json.optString("ret");
                            JSONObject object = new JSONObject(ret);
                            String orderId = object.optString("orderId");
                            if (!TextUtils.isEmpty(orderId)) {
                                callback.onSuccess(orderId, ret);
                            } else {
                                String message = json.optString("message");
                                callback.onFailed(message);
                                HeLog.e(TAG + "payment/init response 请求失败: " + response);
                            }
                            return;
                        } else {
                            String message = json.optString("message");
                            callback.onFailed(message);
                            return;
                        }

                    } catch (Exception e) {
                        HeLog.e(TAG, "netCreateOrder failed " + response, e);
                        callback.onFailed(TAG + "netCreateOrder 解析异常: " + response);
                        return;
                    }
                } else {
                    HeLog.e(TAG + "payment/init response 请求失败: " + response);
                    callback.onFailed(response);
                    return;
                }


            }
        });
    }

    /**
     * 更新商品配置
     * Action:apiv3/service/config/client
     */
    public void getPaymentConfig(final Context activity, Parameter parameter, final HeSDKNetCallback callback) {

        // Products come back as JSON text; a nonzero code, transport error or parse error all map
        // to FAILED, so the caller cannot tell these cases apart by result code alone.
        HttpRequest.POST(activity, getPaymentHost(activity) + "apiv3/service/config/client", getHeSDKHeader(activity), parameter, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception reason) {
                if (reason == null && !TextUtils.isEmpty(response)) {

                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.optInt("code") == 0) {
                            // A missing ret makes the following opt call throw, which the catch
                            // reports as FAILED with the raw response.
                            JSONObject ret = json.optJSONObject("ret");

                            Object products = ret.opt("products");
                            // Stored under he_payconfig_version before products is checked, so the
                            // saved version changes even when the reply carries no products; a
                            // missing version saves an empty string.
                            String version = ret.optString("version");

                            //写入SharedPreferences
                            HeSharedPreferences.put(activity, "he_payconfig_version", version);

                            // No products means the locally stored configuration remains in use;
                            // this is reported as FAILED with a fixed message rather than SUCCESS,
                            // while on success the products value, array or object, is passed as
                            // its JSON text.
                            if (products == null || TextUtils.isEmpty(products.toString())) {
                                callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "无新版本,以本地为准");
                                return;
                            }

                            callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, products.toString());
                            return;
                        } else {
                            HeLog.e(TAG + "config/client getPaymentConfig response 请求失败: " + response);
                            String message = json.optString("message");
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                            return;
                        }

                    } catch (Exception e) {
                        HeLog.e(TAG, "getPaymentConfig failed " + response, e);
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                        return;
                    }
                } else {
                    HeLog.e(TAG + "config/client getPaymentConfig response 请求失败: " + response);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    return;
                }


            }
        });
    }

    /**
     * Action:apiv3/payment/getinfo
     */
    public void getInfoEspriseTime(Context activity, Parameter parameter, final HeSDKNetCallback callback) {

        // On code 0 returns ret.data as a string; transport and parse failures map to
        // GAME_SERVER_FAILURE and a nonzero code maps to FAILED with the server message, matching
        // netValidateOrder's split apart from the RETRY case.
        HttpRequest.POST(activity, getPaymentHost(activity) + "apiv3/payment/getinfo", getHeSDKHeader(activity), parameter, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception reason) {
                if (reason == null && !TextUtils.isEmpty(response)) {

                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        String message = json.optString("message");
                        if (code == 0) {
                            // A missing ret makes the next line throw, and the catch then reports
                            // GAME_SERVER_FAILURE with the raw response.
                            JSONObject ret = json.optJSONObject("ret");
                            String data = ret.optString("data");

                            callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, data);
                            return;
                        } else {
                            HeLog.e(TAG + "payment/getinfo response 请求失败: " + response);
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                            return;
                        }

                    } catch (Exception e) {
                        HeLog.e(TAG, "getInfoEspriseTime  response Exception " + response, e);
                        callback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                        return;
                    }
                } else {
                    HeLog.e(TAG + "payment/getinfo response 请求失败: " + response);
                    callback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    return;
                }


            }
        });
    }
}
