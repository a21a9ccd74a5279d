package com.misarel.hei.net.callback;

/**
 * A server request's outcome: SUCCESS with the answer's data, otherwise the message.
 */
public interface HeSDKNetCallback {
    enum ResultCode {
        SUCCESS, FAILED, RETRY, GAME_SERVER_FAILURE
    }

    void onResult(ResultCode resultCode, String data);
}
