package com.misarel.hei.android.okhttp.listener;

/**
 * The body on success (reason null), or the exception that stopped the request (response null).
 */
public interface ResponseListener {
    void onResponse(String response, Exception reason);
}
