package com.misarel.hei.adapter.callback;

/**
 * A channel adapter's answer: result 1 success, 0 failure, 2 cancel; code is the channel's own.
 */
public interface ChannelSDKCallback {
    void onResult(int result, int code, String data);
}
