/*
 * The constructor loads the settings, builds one adapter per function area from the Mi channel's
 * classes by reflection, registers push, and delivers any notification the app was launched with.
 * Login, switch and bind share one path: channel sign-in, then the user centre, then the stored
 * user and the push account. Payment creates a server order, runs channel billing, and then
 * validates or cancels the order. Events, role data and crash reports all go through sendEvent,
 * which attaches the user, the game state and the data-collection values the game set earlier.
 */
package com.misarel.hei.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKPushCallback;
import com.misarel.hei.adapter.callback.HeSDKResultCallback;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.adapter.function.PayAdapterBase;
import com.misarel.hei.adapter.function.PushAdapterBase;
import com.misarel.hei.adapter.function.UIAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.helper.HeSDKAccountHelper;
import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.hei.android.view.NameVarifyDialog;
import com.misarel.hei.channel.ChannelAdapterMi;
import com.misarel.hei.net.callback.HeSDKCreatOrderCallback;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.payment.HeSDKPaymentHelper;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Joins the game's calls to the channel adapters and the SDK servers, and reports every result
 * through SdkCallback. Unity calls from its own thread, so UI work goes through runOnUiThread.
 */
public class SdkClient {
    private static final String TAG = "[SdkClient] ";
    /**
     * Holds "true" or "false" once the user answers, and "" when unset or reset; hasPrivacyDialog
     * reads "" as no answer yet.
     */
    private static final String KEY_CONSENT = "he_consent";
    /**
     * Preference key for the payment config version sent with product queries; it is read with ""
     * as the default.
     */
    private static final String KEY_PAYCONFIG_VERSION = "he_payconfig_version";
    /**
     * Caches the last successful product list, so requestAllProductInfo can answer from it when
     * the server call fails.
     */
    private static final String KEY_PRODUCTS = "he_products";
    private static final String PERMISSION_FRAGMENT_TAG = "he_permission";
    /**
     * Request code for both the runtime permission request and the immediate answer given when
     * everything is already granted.
     */
    public static final int PERMISSION_REQUEST_CODE = 1001;
    /**
     * Selects which SdkCallback method reportLogin uses, and whether channelLogin sends bindUserId
     * and stores the user.
     */
    private static final int LOGIN = 0;
    private static final int SWITCH_ACCOUNT = 1;
    private static final int BIND_ACCOUNT = 2;

    private final Activity activity;
    private final SdkCallback callback;
    private final ChannelAdapterBase channel;
    private final BasicAdapterBase basicAdapter;
    private final PayAdapterBase payAdapter;
    private final AccountAdapterBase accountAdapter;
    private final UIAdapterBase uiAdapter;
    private final PushAdapterBase pushAdapter;
    /**
     * Push registration id, set by the register callback on success and reported in
     * getDcCommonInfo; it stays "" until then.
     */
    private String regId = "";
    /**
     * Set by initDc and setGameUserIdForGSP and attached to every event; each is "" until the game
     * sets it.
     */
    private String dcParam = "";
    private String gameUserId = "";
    private String ruleId = "";

    public SdkClient(Activity activity, final SdkCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // init must run before the adapters or any request read appId, since the fields hold ""
        // until then.
        HeSDKBuilder.getInstance().init(activity);
        channel = new ChannelAdapterMi();
        // Each adapter comes from a class the channel names; a class without an accessible
        // no-argument constructor makes this constructor throw IllegalStateException.
        basicAdapter = (BasicAdapterBase) create(channel.getBasicAdapterClass());
        payAdapter = (PayAdapterBase) create(channel.getPayAdapterClass());
        accountAdapter = (AccountAdapterBase) create(channel.getAccountAdapterClass());
        uiAdapter = (UIAdapterBase) create(channel.getUIAdapterClass());
        pushAdapter = (PushAdapterBase) create(channel.getPushAdapterClass());
        // The application hook runs here, once per SdkClient, after all adapters exist.
        basicAdapter.onCreateApplication(activity.getApplication());
        pushAdapter.register(activity, new HeSDKResultCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                HeLog.d(TAG + "push register: " + resultCode + " " + data);
                if (resultCode == ResultCode.Success) {
                    // On success the data string is taken as the registration id; any other
                    // outcome leaves regId unchanged.
                    regId = data;
                }
            }
        });
        pushAdapter.handleNotification(null, null, new ChannelSDKPushCallback() {
            @Override
            public void onNotificationMessageClicked(Map<String, String> message) {
                // Clicked and arrived messages reach the game the same way, as a JSON object of
                // the map's entries.
                callback.onNotificationResult(new JSONObject(message).toString());
            }

            @Override
            public void onNotificationMessageArrived(Map<String, String> message) {
                callback.onNotificationResult(new JSONObject(message).toString());
            }
        });
        // A notification clicked while the game was in the background started it with the
        // message in the launch intent's extras.
        Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
        // Only extras with a messageId key count as a notification. Each value is turned into
        // text, e.g. extras {messageId: "m1", x: 5} become {"messageId":"m1","x":"5"}.
        if (extras != null && extras.containsKey("messageId")) {
            JSONObject message = new JSONObject();
            try {
                for (String key : extras.keySet()) {
                    message.put(key, String.valueOf(extras.get(key)));
                }
            } catch (Exception e) {
                // A put error stops the loop, but the keys copied so far are still delivered.
                HeLog.e(TAG, e.getMessage(), e);
            }
            callback.onNotificationResult(message.toString());
        }
    }

    private static Object create(Class<?> adapterClass) {
        try {
            return adapterClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + adapterClass, e);
        }
    }

    // ---- account ----

    public void login(String param) {
        channelLogin(param, LOGIN);
    }

    public void switchAccount(String param) {
        channelLogin(param, SWITCH_ACCOUNT);
    }

    public void bindAccount(String param) {
        channelLogin(param, BIND_ACCOUNT);
    }

    public void logout() {
        // Clears the stored user and the ids that requests and events use, then reports success.
        // No channel call or server call is made.
        HeSDKAccountHelper.getInstance().setUser(null);
        HeSDKBuilder.getInstance().setUserId("");
        HeSDKBuilder.getInstance().setLoginChannelName("");
        callback.onLogout(1);
    }

    /**
     * Mi sign-in, then the user centre. A bind also sends the logged-in userId as bindUserId.
     */
    private void channelLogin(final String param, final int kind) {
        accountAdapter.login(activity, new ChannelSDKCallback() {
            @Override
            public void onResult(int result, int code, String data) {
                HeLog.d(TAG + "channel login result: " + result + ", code: " + code);
                // Cancel (2) and failure (0) pass straight to the game with the channel's message
                // and empty user fields.
                if (result != 1) {
                    reportLogin(kind, result, data, "", "");
                    return;
                }
                final String channelUid;
                Parameter p = new Parameter();
                try {
                    JSONObject account = new JSONObject(data);
                    // optString yields "" when uid is missing, so a success without a uid still
                    // goes to the user centre with an empty channelUid.
                    channelUid = account.optString("uid");
                    p.add("appId", HeSDKBuilder.getInstance().getAppId());
                    p.add("channel", channel.getChannelName());
                    p.add("channelUid", channelUid);
                    p.add("token", account.optString("session"));
                    if (kind == BIND_ACCOUNT) {
                        // bindUserId is the id of the user currently logged in, or "" if nobody is
                        // logged in.
                        p.add("bindUserId", HeSDKBuilder.getInstance().getUserId());
                    }
                    // The game's fields are added last, and Parameter keeps one entry per key. So
                    // a param key such as "channel" overwrites the SDK's value in its original
                    // position.
                    addJsonFields(p, param);
                } catch (Exception e) {
                    HeLog.e(TAG, "channel login data", e);
                    reportLogin(kind, 0, e.getMessage(), "", "");
                    return;
                }
                HeSDKUserCenterHelper.getInstance().loginUserCenter(activity, p, new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode resultCode, String data) {
                        // Any non-success answer counts as a failure, and the user centre's text
                        // in data becomes the message.
                        if (resultCode != ResultCode.SUCCESS) {
                            reportLogin(kind, 0, data, "", channelUid);
                            return;
                        }
                        // A bind reports success with the channel uid only and leaves the
                        // logged-in user unchanged.
                        if (kind == BIND_ACCOUNT) {
                            reportLogin(kind, 1, "", "", channelUid);
                            return;
                        }
                        JSONObject userinfo = new JSONObject();
                        try {
                            // An answer {"userId":"u1","unionid":"n1"} becomes the stored user and
                            // the JSON handed to the game, with channelUid added; a missing field
                            // becomes "".
                            JSONObject ret = new JSONObject(data);
                            UserInfo user = new UserInfo(ret.optString("userId"), channelUid, ret.optString("unionid"));
                            HeSDKAccountHelper.getInstance().setUser(user);
                            HeSDKBuilder.getInstance().setUserId(user.getUserID());
                            HeSDKBuilder.getInstance().setLoginChannelName(channel.getChannelName());
                            userinfo.put("userId", user.getUserID());
                            userinfo.put("channelUid", user.getChannelUid());
                            userinfo.put("unionid", user.getUnionid());
                        } catch (Exception e) {
                            HeLog.e(TAG, "user centre answer", e);
                            reportLogin(kind, 0, data, "", channelUid);
                            return;
                        }
                        // This runs only after the user is stored: push binds the new userId, the
                        // game hears of the login, and then unfinished orders are queried with
                        // that userId.
                        pushAdapter.bindAccount(activity, HeSDKBuilder.getInstance().getUserId());
                        reportLogin(kind, 1, "", userinfo.toString(), channelUid);
                        queryMissOrders();
                    }
                });
            }
        });
    }

    private void reportLogin(int kind, int code, String message, String userinfo, String channelUid) {
        if (kind == LOGIN) {
            callback.onLogin(code, message, userinfo);
        } else if (kind == SWITCH_ACCOUNT) {
            callback.onSwitchAccount(code, message, userinfo);
        } else {
            // Bind results go to onBindAccount with the channel uid in place of user info.
            callback.onBindAccount(code, message, channelUid);
        }
    }

    /** Adds the fields of json, when it is a JSON object, to p. */
    private static void addJsonFields(Parameter p, String json) {
        // An empty or null param adds nothing. Text that is not a JSON object fails before any
        // add, so it is logged and p is left as it was.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // opt returns the raw value, which Parameter turns into text: a nested object is
                // sent as its JSON text, and a JSON null as the text "null".
                p.add(key, object.opt(key));
            }
        } catch (Exception e) {
            HeLog.d(TAG + "param is not a JSON object: " + json);
        }
    }

    /** appId and the logged-in userId, which most requests start with. */
    private static Parameter userParameter() {
        // Current values are read on each call, so a request built before login carries userId "".
        return new Parameter()
                .add("appId", HeSDKBuilder.getInstance().getAppId())
                .add("userId", HeSDKBuilder.getInstance().getUserId());
    }

    private void queryMissOrders() {
        Parameter p = userParameter();
        // Runs after each successful login or switch; a failure reaches the game as code 0 with
        // empty data.
        HeSDKPaymentHelper.getInstance().queryMissOrders(activity, p, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                if (resultCode == ResultCode.SUCCESS) {
                    callback.onQueryMissOrder(1, data);
                } else {
                    callback.onQueryMissOrder(0, "");
                }
            }
        });
    }

    // ---- real name and anti-addiction ----

    public void getVerifiedInfo() {
        // Ages are stored with the user id as the key and -1 as the absent default. A stored age
        // of 0 or more skips the dialog: 18 or more gives status 1, and less gives 0, e.g. 16
        // gives (true, 0, 16).
        int age = (Integer) HeSharedPreferences.get(activity, HeSDKBuilder.getInstance().getUserId(), -1);
        if (age >= 0) {
            callback.onVerifiedResult(true, age >= 18 ? 1 : 0, age);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built inside runOnUiThread, since the game may call from its own
                // thread.
                final NameVarifyDialog dialog = new NameVarifyDialog(activity);
                dialog.setOnConfirmclickListener(new NameVarifyDialog.onConfrimClickListener() {
                    @Override
                    public void onConfrimClick(boolean isLowAge, int age) {
                        dialog.dismiss();
                        // isLowAge picks the status: a minor gets 0 plus an onLimitNotify with the
                        // age, e.g. {"age":15}, and an adult gets 1.
                        callback.onVerifiedResult(true, isLowAge ? 0 : 1, age);
                        if (isLowAge) {
                            callback.onLimitNotify("{\"age\":" + age + "}");
                        }
                    }
                });
                dialog.setOnCancelClickListener(new NameVarifyDialog.onCancelClickListener() {
                    @Override
                    public void onCloseClick() {
                        dialog.dismiss();
                        // Closing the dialog reports unverified, with status and age both 0.
                        callback.onVerifiedResult(false, 0, 0);
                    }
                });
                dialog.show();
            }
        });
    }

    public void reportAntiAddictExecute() {
        // Sends the event with empty data.
        reportAntiAddictExecute("");
    }

    public void reportAntiAddictExecute(String param) {
        sendEvent("antiAddictExecute", param);
    }

    // ---- payment ----

    public void callPay(String param) {
        final String productId;
        final String price;
        Parameter p = userParameter();
        try {
            // Malformed param ends the payment at once with code 0 and no order id; a missing
            // field is sent as "".
            JSONObject json = new JSONObject(param);
            productId = json.optString("productId");
            price = json.optString("price");
            p.add("productId", productId);
            p.add("productName", json.optString("productName"));
            p.add("price", price);
            p.add("channelAppId", payAdapter.getChannelAppId());
        } catch (Exception e) {
            callback.onPayResult(0, "", "bad pay param: " + e.getMessage(), "");
            return;
        }
        HeSDKPaymentHelper.getInstance().netCreateOrder(activity, p, new HeSDKCreatOrderCallback() {
            @Override
            public void onSuccess(final String orderId, String ret) {
                PaymentInfo info = new PaymentInfo(orderId, productId, price);
                // The stored user is null if nobody has logged in, and it is passed to the adapter
                // as it is.
                payAdapter.pay(activity, info, HeSDKAccountHelper.getInstance().getUser(), new ChannelSDKCallback() {
                    @Override
                    public void onResult(int result, int code, String data) {
                        HeLog.d(TAG + "channel pay result: " + result + ", order: " + orderId);
                        if (result == 1) {
                            // A payment the channel reports is not final: the server validates the
                            // order before the game hears code 1.
                            validateOrder(userParameter().add("orderId", orderId), orderId);
                        } else if (result == 2) {
                            // A cancel sends a cancel request with only appId and orderId, and
                            // reports 2 without waiting for an answer.
                            Parameter order = new Parameter().add("appId", HeSDKBuilder.getInstance().getAppId());
                            HeSDKPaymentHelper.getInstance().cancelOrders(activity, order.add("orderId", orderId));
                            callback.onPayResult(2, orderId, "pay cancelled", "");
                        } else {
                            callback.onPayResult(0, orderId, "pay failed", "");
                        }
                    }
                });
            }

            @Override
            public void onFailed(String message) {
                // No order exists at this point, so the order id is empty.
                callback.onPayResult(0, "", message, "");
            }
        });
    }

    private void validateOrder(Parameter order, final String orderId) {
        HeSDKPaymentHelper.getInstance().netValidateOrder(activity, order, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                if (resultCode == ResultCode.SUCCESS) {
                    // On success the server's answer reaches the game as paymentExtend.
                    callback.onPayResult(1, orderId, "", data);
                } else {
                    callback.onPayResult(0, orderId, data, "");
                }
            }
        });
    }

    public void requestAllProductInfo() {
        Parameter p = new Parameter();
        p.add("appId", HeSDKBuilder.getInstance().getAppId());
        // version is read from preferences with "" as the default.
        p.add("version", HeSharedPreferences.get(activity, KEY_PAYCONFIG_VERSION, ""));
        HeSDKPaymentHelper.getInstance().getPaymentConfig(activity, p, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                if (resultCode == ResultCode.SUCCESS) {
                    // The fresh list is cached before the game sees it.
                    HeSharedPreferences.put(activity, KEY_PRODUCTS, data);
                    callback.onQueryAllProducts(1, data);
                    return;
                }
                HeLog.d(TAG + "getPaymentConfig: " + data);
                String stored = (String) HeSharedPreferences.get(activity, KEY_PRODUCTS, "");
                // On failure any cached list is reported with code 1, so the game cannot tell a
                // cached answer from a fresh one; with no cache it gets 0.
                if (TextUtils.isEmpty(stored)) {
                    callback.onQueryAllProducts(0, "");
                } else {
                    callback.onQueryAllProducts(1, stored);
                }
            }
        });
    }

    public void queryPurchaseHistory() {
        Parameter p = userParameter();
        HeSDKPaymentHelper.getInstance().getInfoEspriseTime(activity, p, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String data) {
                // A failure gives code 0 with empty data.
                if (resultCode == ResultCode.SUCCESS) {
                    callback.onQueryPurchaseHistory(1, data);
                } else {
                    callback.onQueryPurchaseHistory(0, "");
                }
            }
        });
    }

    // ---- push ----

    public void setPushTopics(String[] topics) {
        // LinkedHashSet drops duplicate topics and keeps their order, e.g. [a, b, a] becomes {a,
        // b}.
        pushAdapter.setTags(activity, new LinkedHashSet<>(Arrays.asList(topics)));
    }

    // ---- consent and exit ----

    public void setConsent(boolean consent) {
        // Stored as the text "true" or "false", so hasPrivacyDialog can treat "" as unanswered. A
        // refusal is stored too, so the dialog is not shown again after it.
        HeSharedPreferences.put(activity, KEY_CONSENT, String.valueOf(consent));
        if (consent) {
            basicAdapter.onUserAgreed(activity);
        }
    }

    public boolean hasPrivacyDialog() {
        // True only when no answer is stored, which includes the state after gdprSetting.
        return TextUtils.isEmpty((String) HeSharedPreferences.get(activity, KEY_CONSENT, ""));
    }

    public void gdprSetting() {
        // Resetting to "" makes hasPrivacyDialog true again; onUserAgreed is not undone.
        HeSharedPreferences.put(activity, KEY_CONSENT, "");
    }

    public void exit() {
        if (!uiAdapter.hasExit()) {
            // With no channel exit flow, the game gets 0 with override false.
            callback.onExit(0, false);
            return;
        }
        uiAdapter.exit(activity, new ChannelSDKCallback() {
            @Override
            public void onResult(int result, int code, String data) {
                // The channel's result is passed on unchanged, with override true.
                callback.onExit(result, true);
            }
        });
    }

    public void killProcess() {
        activity.finish();
        // The process is killed right after finish, without waiting for the activity to close.
        Process.killProcess(Process.myPid());
    }

    // ---- data collection ----

    public void initDc(String param) {
        // Stored as given and attached as "dc" to every later event; events sent before this call
        // went without it.
        dcParam = param;
    }

    public void setGameUserIdForGSP(String gameUserId, String ruleId) {
        this.gameUserId = gameUserId;
        // Both are attached to every later event, replacing the earlier pair.
        this.ruleId = ruleId;
    }

    public void submitRoleData(String param) {
        sendEvent("roleData", param);
    }

    public void dc(String eventId, String param) {
        sendEvent(eventId, param);
    }

    public void saveCrashInfo(String dumpId, String summary, String stackTrace) {
        JSONObject crash = new JSONObject();
        try {
            crash.put("dumpId", dumpId);
            crash.put("summary", summary);
            crash.put("stackTrace", stackTrace);
        } catch (Exception e) {
            HeLog.e(TAG, e.getMessage(), e);
        }
        // A put error still sends the event with the fields added so far.
        sendEvent("crash", crash.toString());
    }

    /** One event to the user centre's action collection, with the game's state beside it. */
    private void sendEvent(String eventId, String data) {
        Parameter p = userParameter();
        p.add("eventId", eventId);
        p.add("data", data);
        // The game's callback is queried on the calling thread for level and coin each time an
        // event is sent.
        p.add("level", callback.onGetLevel());
        p.add("coin", callback.onGetCoin());
        p.add("gameUserId", gameUserId);
        p.add("ruleId", ruleId);
        p.add("dc", dcParam);
        // No callback is passed, so the game gets no result for events.
        HeSDKUserCenterHelper.getInstance().updateGameData(activity, p);
    }

    public void saveLogInfo(String level, String tag, String message) {
        // error and warn both log at error level with no throwable, info logs at info level, and
        // anything else, null included, logs at debug level.
        if ("error".equals(level) || "warn".equals(level)) {
            HeLog.e(tag, message, null);
        } else if ("info".equals(level)) {
            HeLog.i(tag + message);
        } else {
            HeLog.d(tag + message);
        }
    }

    public String getDcPlatform() {
        return HeSDKBuilder.getInstance().getDcPlatform();
    }

    public String getDcCommonInfo() {
        // Gathers the ids and versions that describe this install and session; userId and regId
        // are "" before login and before push registration.
        JSONObject info = new JSONObject();
        try {
            info.put("udid", UDIDUtils.getAndroidId(activity));
            info.put("appId", HeSDKBuilder.getInstance().getAppId());
            info.put("channel", channel.getChannelName());
            info.put("platform", HeSDKBuilder.getInstance().getDcPlatform());
            info.put("gameVersion", SysUtils.getVersionName(activity));
            info.put("sdkVersion", channel.getSDKVersion());
            info.put("userId", HeSDKBuilder.getInstance().getUserId());
            info.put("regId", regId);
        } catch (Exception e) {
            HeLog.e(TAG, e.getMessage(), e);
        }
        return info.toString();
    }

    // ---- permissions ----

    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            // An empty array never enters the check, so it counts as granted.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(final String[] permissions) {
        if (hasPermissions(permissions)) {
            // When everything is already granted, the game is answered at once with each
            // permission true, e.g. {"android.permission.CAMERA":true}, and no fragment is added.
            int[] granted = new int[permissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            callback.onRequestPermissionResult(PERMISSION_REQUEST_CODE, permissionResults(permissions, granted));
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionFragment fragment = new PermissionFragment();
                // The fields are set before the fragment is added, because its onCreate reads them
                // to start the request.
                fragment.permissions = permissions;
                fragment.callback = callback;
                // commitNow attaches the fragment immediately on the UI thread, so its onCreate
                // starts the system request right away.
                activity.getFragmentManager().beginTransaction().add(fragment, PERMISSION_FRAGMENT_TAG).commitNow();
            }
        });
    }

    private static String permissionResults(String[] permissions, int[] grantResults) {
        JSONObject results = new JSONObject();
        try {
            for (int i = 0; i < permissions.length; i++) {
                // A permission without a matching grant entry reads as false, which covers an
                // empty grantResults array.
                results.put(permissions[i], i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        } catch (Exception e) {
            HeLog.e(TAG, e.getMessage(), e);
        }
        return results.toString();
    }

    /**
     * Headless fragment that asks for permissions and removes itself once answered.
     */
    public static class PermissionFragment extends Fragment {
        /**
         * These are plain fields rather than arguments, so a fragment the system recreates comes
         * back without them.
         */
        String[] permissions;
        SdkCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system without its request: nothing to ask.
                getFragmentManager().beginTransaction().remove(this).commit();
                return;
            }
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Answers the game with the system's requestCode and the per-permission results, then
            // removes itself.
            callback.onRequestPermissionResult(requestCode, permissionResults(permissions, grantResults));
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    public void openAppPermissionSetting() {
        // Opens this app's details page in the system settings; no result is reported.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    // ---- share and links ----

    public void share(String param) {
        try {
            JSONObject json = new JSONObject(param);
            String text = json.optString("text");
            // A non-empty url is appended after a space, e.g. text "Play now" with url "u" becomes
            // "Play now u".
            if (!TextUtils.isEmpty(json.optString("url"))) {
                text = text + " " + json.optString("url");
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, json.optString("title"));
            send.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(Intent.createChooser(send, json.optString("title")));
            // Success means only that the chooser was started, not that anything was shared.
            callback.onShareResult(1, "");
        } catch (Exception e) {
            HeLog.e(TAG, "share", e);
            callback.onShareResult(0, String.valueOf(e.getMessage()));
        }
    }

    public void showCommunity(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void openStoreReview() {
        // The market scheme opens the store page for this package through the same view intent
        // that showCommunity uses.
        showCommunity("market://details?id=" + activity.getPackageName());
    }

    // ---- update ----

    /**
     * override: downloads url into the app's files and opens the package installer; otherwise
     * opens url.
     */
    public void gameUpdate(boolean override, String url) {
        if (!override) {
            showCommunity(url);
            return;
        }
        // The file is named after the url's last path segment, e.g. "a/b/game.apk" gives game.apk,
        // or update.apk when there is no segment.
        String name = Uri.parse(url).getLastPathSegment();
        final File file = new File(activity.getFilesDir(), TextUtils.isEmpty(name) ? "update.apk" : name);
        HttpRequest.GET(activity, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HeLog.e(TAG, "gameUpdate failed", e);
                // Download results are -1 for failure, 0 for progress with a percent, and 1 for
                // done at 100.
                callback.onDownloadResult(-1, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int percent = 0;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is handled like a read error and reported as -1 with
                        // the progress so far.
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = body.contentLength();
                    long read = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            read += n;
                            // Progress is reported only when the whole percent changes and stays
                            // below 100, e.g. 257 of 1000 bytes gives 25. With an unknown length
                            // every step computes 0, so only the final result appears.
                            int now = total > 0 ? (int) (read * 100 / total) : 0;
                            if (now != percent && now < 100) {
                                percent = now;
                                callback.onDownloadResult(0, percent);
                            }
                        }
                    }
                } catch (IOException e) {
                    HeLog.e(TAG, "gameUpdate failed", e);
                    callback.onDownloadResult(-1, percent);
                    return;
                }
                // Reached only after the stream and the file have closed without an error.
                callback.onDownloadResult(1, 100);
                Intent install = new Intent(Intent.ACTION_VIEW);
                // The installer is opened with a file uri pointing into the app's private files
                // directory.
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(install);
            }
        });
    }

    // ---- device ----

    public void setDefaultLanguage(String language) {
        Locale locale = Locale.forLanguageTag(language);
        // The language tag, e.g. "zh-CN", sets the JVM default locale and this activity's resource
        // configuration.
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public void setClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is labelled "text" and holds the given string as plain text.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
