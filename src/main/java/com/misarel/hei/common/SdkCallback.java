/*
 * The game-side listener that SdkClient reports to. Most methods carry a numeric outcome with
 * text. SdkClient also queries onGetLevel and onGetCoin to attach the game's level and coin to
 * each event it sends.
 */
package com.misarel.hei.common;

/**
 * Every result the SDK hands to the game. Codes: 1 success, 0 failure, 2 cancel.
 */
public interface SdkCallback {
    void onLogin(int userState, String message, String userinfo);

    void onSwitchAccount(int userState, String message, String userinfo);

    void onPayResult(int code, String orderId, String message, String paymentExtend);

    void onRequestPermissionResult(int requestCode, String results);

    void onBindAccount(int resultType, String errorMsg, String channelUserId);

    void onLimitNotify(String antiAddictInfo);

    String onGetLevel();

    String onGetCoin();

    void onLogout(int code);

    /**
     * override is true only when the channel ran its own exit flow; without one, resultCode is 0.
     */
    void onExit(int resultCode, boolean override);

    void onShareResult(int result, String message);

    void onNotificationResult(String result);

    void onDownloadResult(int result, int percent);

    /**
     * SdkClient reports a stored or entered age here: status 1 for an adult, 0 for a minor, and
     * (false, 0, 0) when the dialog is closed.
     */
    void onVerifiedResult(boolean isSuccess, int verifiedStatus, int age);

    void onQueryMissOrder(int code, String productInfos);

    void onQueryPurchaseHistory(int code, String productInfos);

    void onQueryAllProducts(int code, String productInfos);
}
