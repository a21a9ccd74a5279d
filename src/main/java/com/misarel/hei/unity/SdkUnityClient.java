/*
 * Bridges a Unity game to the SDK in both directions. Static methods that Unity calls are
 * forwarded one-to-one to a single shared SdkClient. The callback handed to that client turns each
 * reported event into a JSON string sent back through UnityPlayer.UnitySendMessage. initSDK has to
 * run first, because every forwarder dereferences the static client, which stays null until then
 * and would throw NullPointerException. The one piece of state kept here is the player level,
 * which Unity pushes with setLevel and the SDK pulls through onGetLevel.
 */
package com.misarel.hei.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.common.SdkCallback;
import com.misarel.hei.common.SdkClient;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkUnityClient {

    private static final String TAG = "[SdkUnityClient] ";

    /**
     * Set only by initSDK; a second initSDK call replaces it, and every static forwarder below
     * goes through whichever instance is current.
     */
    private static SdkClient client;

    /**
     * Method name on the receiving Unity object that gets every event message; it must match the
     * receiving script's method name.
     */
    private static final String callbackName = "HeGameSDKCallBackResult";

    /**
     * Name of the Unity game object that receives the messages. The callbacks refer to it as
     * SdkUnityClient.object because each one builds a local JSONObject also named object, which
     * shadows this field.
     */
    private static String object = "HeGameSDK";

    /**
     * Player level reported to the SDK via onGetLevel; stays "0" until Unity calls setLevel.
     */
    private static String level = "0";

    public static void initSDK(Activity activity) {
        // Each event handler below follows the same pattern: build a JSONObject whose "resulType"
        // key names the event, add the event's fields, then send it. The key is needed because all
        // events arrive at the same Unity method.
        client = new SdkClient(activity, new SdkCallback() {
            @Override
            public void onLogin(int userState, String message, String userinfo) {
                JSONObject object = new JSONObject();
                try {
                    object.put("resulType", "onLogin");
                    object.put("code", userState);
                    object.put("message", message);
                    // A null or empty userinfo is sent as an empty string; otherwise it is parsed
                    // so it arrives as a nested object. For example, userState 0, message "ok" and
                    // userinfo {"uid":"7"} yield
                    // {"resulType":"onLogin","code":0,"message":"ok","userinfo":{"uid":"7"}}.
                    if (TextUtils.isEmpty(userinfo)) {
                        object.put("userinfo", "");
                    } else {
                        object.put("userinfo", new JSONObject(userinfo));
                    }
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                // Sent outside the try so Unity gets a message even when building it partly
                // failed.
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            // Same payload shape as onLogin, differing only in the "resulType" value.
            @Override
            public void onSwitchAccount(int userState, String message, String userinfo) {
                JSONObject object = new JSONObject();
                try {
                    object.put("resulType", "onSwitchAccount");
                    object.put("code", userState);
                    object.put("message", message);
                    if (TextUtils.isEmpty(userinfo)) {
                        object.put("userinfo", "");
                    } else {
                        object.put("userinfo", new JSONObject(userinfo));
                    }
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }
            
            @Override
            public void onPayResult(int code, String orderId, String message, String paymentExtend) {
                JSONObject object = new JSONObject();
                try {
                    object.put("resulType", "onPayResult");
                    object.put("code", code);
                    object.put("orderId", orderId);
                    object.put("message", message);
                    // paymentExtend follows the userinfo rule: empty becomes "", and anything else
                    // must parse as a JSON object or the key is dropped.
                    if (TextUtils.isEmpty(paymentExtend)) {
                        object.put("paymentExtend", "");
                    } else {
                        object.put("paymentExtend", new JSONObject(paymentExtend));
                    }
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String results) {
                JSONObject object = new JSONObject();
                try {
                    object.put("resulType", "onRequestPermissionResult");
                    object.put("code", requestCode);
                    // The permission results string is forwarded as a plain string under the key
                    // "granted", not parsed.
                    object.put("granted", results);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onBindAccount(int resultType, String errorMsg, String channelUserId) {
                JSONObject object = new JSONObject();
                try {
                    object.put("resulType", "onBindAccount");
                    object.put("code", resultType);
                    object.put("errorMsg", errorMsg);
                    // The channel user id goes out under the shorter key "channelUid".
                    object.put("channelUid", channelUserId);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onLimitNotify(String antiAddictInfo) {
                JSONObject object = new JSONObject();
                try {
                    // This event carries no code; the payload is only the anti-addiction info,
                    // nested as an object when non-empty.
                    object.put("resulType", "onLimitNotify");
                    if (TextUtils.isEmpty(antiAddictInfo)) {
                        object.put("antiAddictInfo", "");
                    } else {
                        object.put("antiAddictInfo", new JSONObject(antiAddictInfo));
                    }
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public String onGetLevel() {
                // Returns whatever setLevel last stored, or "0" if it was never called; the SDK
                // asks for the level rather than being told.
                return level;
            }

            @Override
            public String onGetCoin() {
                // The coin value is fixed at "1" whatever the game state.
                return "1";
            }

            @Override
            public void onLogout(int code) {
                JSONObject object = new JSONObject();
                try {
                    object.put("resulType", "onLogout");
                    object.put("code", code);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onExit(int resultCode, boolean override) {
                JSONObject object = new JSONObject();
                try {
                    object.put("resulType", "onExit");
                    object.put("code", resultCode);
                    // The boolean override flag is sent under the key "show".
                    object.put("show", override);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onShareResult(int result, String message) {
                JSONObject object = new JSONObject();
                try {
                    object.put("resulType", "onShareResult");
                    // Share and download events report their status under "state" instead of
                    // "code".
                    object.put("state", result);
                    object.put("message", message);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onNotificationResult(String result) {
                JSONObject object = new JSONObject();
                try {
                    object.put("resulType", "onNotificationResult");
                    object.put("message", result);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onDownloadResult(int result, int percent) {
                JSONObject object = new JSONObject();
                try {
                    object.put("resulType", "onDownloadResult");
                    object.put("state", result);
                    object.put("progress", percent);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onVerifiedResult(boolean isSuccess, int verifiedStatus, int age) {
                JSONObject object = new JSONObject();
                try {
                    object.put("resulType", "onVerifiedResult");
                    // Key names differ from parameter names: isSuccess goes under "verified" and
                    // the int verifiedStatus under "adult".
                    object.put("verified", isSuccess);
                    object.put("adult", verifiedStatus);
                    object.put("age", age);
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onQueryMissOrder(int code, String productInfos) {
                JSONObject object = new JSONObject();
                try {
                    object.put("resulType", "onQueryMissOrder");
                    object.put("code", code);
                    // Product lists are parsed as a JSON array, not an object. A string that is
                    // not an array makes the constructor throw, and the message goes out without
                    // productInfos.
                    if (TextUtils.isEmpty(productInfos)) {
                        object.put("productInfos", "");
                    } else {
                        object.put("productInfos", new JSONArray(productInfos));
                    }
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onQueryPurchaseHistory(int code, String productInfos) {
                JSONObject object = new JSONObject();
                try {
                    object.put("resulType", "onQueryPurchaseHistory");
                    object.put("code", code);
                    // Same array handling as onQueryMissOrder; only the event name differs.
                    if (TextUtils.isEmpty(productInfos)) {
                        object.put("productInfos", "");
                    } else {
                        object.put("productInfos", new JSONArray(productInfos));
                    }
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }

            @Override
            public void onQueryAllProducts(int code, String productInfos) {
                JSONObject object = new JSONObject();
                try {
                    object.put("resulType", "onQueryAllProducts");
                    object.put("code", code);
                    if (TextUtils.isEmpty(productInfos)) {
                        object.put("productInfos", "");
                    } else {
                        object.put("productInfos", new JSONArray(productInfos));
                    }
                } catch (Exception e) {
                    HeLog.e(TAG, e.getMessage(), e);
                }
                UnityPlayer.UnitySendMessage(SdkUnityClient.object, callbackName, object.toString());
            }
        });
    }

    /**
     * Each forwarder from here on passes its arguments straight to the shared client and assumes
     * initSDK has already run.
     */
    public static void initDc(String param) {
        client.initDc(param);
    }

    public static void login(String param) {
        client.login(param);
    }

    public static void bindAccount(String param) {
        client.bindAccount(param);
    }

    public static void switchAccount(String param) {
        client.switchAccount(param);
    }

    public static void logout() {
        client.logout();
    }

    /**
     * Only stores the value locally; nothing goes to the client until the SDK next calls
     * onGetLevel.
     */
    public static void setLevel(String param) {
        level = param;
    }

    public static void submitRoleData(String param) {
        client.submitRoleData(param);
    }

    /**
     * Two overloads let Unity report with or without a parameter string; each maps to the client
     * overload of the same shape.
     */
    public static void reportAntiAddictExecute() {
        client.reportAntiAddictExecute();
    }

    public static void reportAntiAddictExecute(String param) {
        client.reportAntiAddictExecute(param);
    }

    public static void setGameUserIdForGSP(String gameUserId, String ruleId) {
        client.setGameUserIdForGSP(gameUserId, ruleId);
    }

    public static void setPushTopics(String[] topics) {
        client.setPushTopics(topics);
    }

    public static void openStoreReview() {
        client.openStoreReview();
    }

    public static void callPay(String param) {
        client.callPay(param);
    }

    public static void queryPurchaseHistory() {
        client.queryPurchaseHistory();
    }

    public static void requestAllProductInfo() {
        client.requestAllProductInfo();
    }

    public static void setConsent(boolean consent) {
        client.setConsent(consent);
    }

    public static void dc(String eventId, String param) {
        client.dc(eventId, param);
    }

    public static void share(String param) {
        client.share(param);
    }

    public static void showCommunity(String param) {
        client.showCommunity(param);
    }

    public static void requestPermissions(String[] param) {
        client.requestPermissions(param);
    }

    public static void openAppPermissionSetting() {
        client.openAppPermissionSetting();
    }

    /**
     * Returns the client's answer synchronously to the Unity caller rather than through a
     * UnitySendMessage callback.
     */
    public static boolean hasPermissions(String[] param) {
        return client.hasPermissions(param);
    }

    public static void exit() {
        client.exit();
    }

    public static void gameUpdate(boolean override, String url) {
        client.gameUpdate(override, url);
    }

    public static void getVerifiedInfo() {
        client.getVerifiedInfo();
    }

    /**
     * Like hasPermissions, answers synchronously with the client's return value.
     */
    public static String getDcPlatform() {
        return client.getDcPlatform();
    }

    public static boolean hasPrivacyDialog() {
        return client.hasPrivacyDialog();
    }

    public static void gdprSetting() {
        client.gdprSetting();
    }

    public static void killProcess() {
        client.killProcess();
    }

    public static void saveCrashInfo(String dumpId, String summary, String stackTrace) {
        client.saveCrashInfo(dumpId, summary, stackTrace);
    }

    /**
     * The level parameter shadows the static player level field, so logging never changes what
     * onGetLevel reports.
     */
    public static void saveLogInfo(String level, String tag, String message) {
        // The level, tag and message are passed unchanged.
        client.saveLogInfo(level, tag, message);
    }

    public static void setDefaultLanguage(String language) {
        client.setDefaultLanguage(language);
    }

    public static void setClipboard(String text) {
        client.setClipboard(text);
    }

    /**
     * Answers synchronously, like getDcPlatform.
     */
    public static String getDcCommonInfo(){
        return client.getDcCommonInfo();
    }
}
