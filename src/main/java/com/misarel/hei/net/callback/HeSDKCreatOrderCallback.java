/*
 * Receives an order request's result: order id and answer, or the failure message.
 */
package com.misarel.hei.net.callback;

public interface HeSDKCreatOrderCallback {
    void onSuccess(String orderId, String ret);

    void onFailed(String message);
}
